package com.renvozo.vchatbeauty.inject.parser

import com.renvozo.vchatbeauty.downloader.IDownloadEntity

/**
 * Makes a downloaded material usable (unzips and reads it) and tells whether its files are.
 */
interface IBeanParser {
    fun parse(entity: IDownloadEntity): Boolean

    fun isFileLegal(entity: IDownloadEntity): Boolean
}
