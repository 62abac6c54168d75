package com.renvozo.vchatbeauty.downloader

/**
 * Checks a downloaded entity's data (for example unzips and parses it); false fails the download.
 */
interface IDataValidateListener<T> {
    fun validate(data: T): Boolean
}
