package com.renvozo.vchatbeauty.basecamera.bean.formula

/**
 * A formula part that has a material to download: its download type (the kind of material),
 * the bubble type it is shown with, and where its downloaded config lands.
 */
interface Downloadable {
    fun getDownloadType(): Int

    /**
     * Parts without a bubble of their own report 0.
     */
    fun getBubbleType(): Int = 0

    fun setDownloadConfigPath(configPath: String)
}
