/*
 * Turns a downloaded ShopMaterial zip into files on disk. parse clears the unzip folder, writes
 * every entry into it, then requires the configuration file and reads it. isFileLegal checks only
 * that the configuration file exists, and any entity that is not a ShopMaterial gives false from
 * both methods.
 */
package com.renvozo.vchatbeauty.inject.parser

import com.renvozo.library.util.io.FileUtils
import com.renvozo.vchatbeauty.downloader.IDownloadEntity
import com.renvozo.vchatbeauty.room.entity.ShopMaterial
import java.io.File
import java.util.zip.ZipInputStream

/**
 * A material zip: unzipped into the material's unzip folder, then its configuration.plist read.
 */
class ShopMaterialParser : IBeanParser {

    override fun parse(entity: IDownloadEntity): Boolean {
        val material = entity as? ShopMaterial ?: return false
        val zip = File(material.absoluteSavePath)
        if (!zip.isFile) return false
        val dir = File(material.unzipPath)
        // Clearing the folder first keeps files from an earlier unzip out of the new content.
        FileUtils.deleteDirectory(dir, true)
        dir.mkdirs()
        ZipInputStream(zip.inputStream()).use { input ->
            var item = input.nextEntry
            while (item != null) {
                val out = File(dir, item.name)
                // An entry whose name resolves outside dir, such as ../x, ends parse with false.
                // The added separator also rejects a sibling folder whose name merely starts with
                // dir's name.
                if (!out.canonicalPath.startsWith(dir.canonicalPath + File.separator)) return false
                if (item.isDirectory) {
                    out.mkdirs()
                } else {
                    out.parentFile?.mkdirs()
                    // copyTo reads the stream only to the end of the current entry.
                    out.outputStream().use { input.copyTo(it) }
                }
                item = input.nextEntry
            }
        }
        if (!isFileLegal(material)) return false
        material.parseConfig(false)
        return true
    }

    override fun isFileLegal(entity: IDownloadEntity): Boolean {
        val material = entity as? ShopMaterial ?: return false
        return FileUtils.isFileExist(material.configurationPath)
    }
}
