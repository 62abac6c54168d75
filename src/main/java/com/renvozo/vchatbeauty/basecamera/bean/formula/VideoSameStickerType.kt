/*
 * Declares an annotation kept only in source, not in compiled classes.
 */
package com.renvozo.vchatbeauty.basecamera.bean.formula

@Retention(AnnotationRetention.SOURCE)
annotation class VideoSameStickerType {
    companion object
}
