package com.renvozo.vchatbeauty.downloader.group

import com.renvozo.vchatbeauty.downloader.BaseDownLoader
import com.renvozo.vchatbeauty.downloader.FailReason
import com.renvozo.vchatbeauty.downloader.IDataValidateListener
import com.renvozo.vchatbeauty.downloader.IDownLoadManagerObserver
import com.renvozo.vchatbeauty.downloader.IDownloadEntity
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Downloads the entities of a [Group] through one [BaseDownLoader], runs each entity's
 * postprocessor on its file, and tells the callbacks when the whole group is done or one of its
 * entities failed. The callbacks are the one given to [download] and those added with
 * [addCallback], which hear every group (a screen adds itself while it shows downloads). Each
 * callback that is told the end gets the iterator over the callbacks told after it.
 */
object GroupDownloader : IDownLoadManagerObserver {

    interface GroupDownloadCallback {
        fun onDownloadStarted(group: Group?)

        fun onDownloadFailed(group: Group?, iterator: ListIterator<GroupDownloadCallback?>?, reason: FailReason?)

        fun onDownloadSuccess(group: Group?, iterator: ListIterator<GroupDownloadCallback?>?)

        fun onDownloadProgress(group: Group?, progress: Int)
    }

    private val loader = BaseDownLoader<IDownLoadManagerObserver>().also { it.addObserver(this) }

    /** Callbacks that hear every group. */
    private val callbacks = CopyOnWriteArrayList<GroupDownloadCallback>()

    /** The running groups with the callbacks given for them, by group id. */
    private val running = ConcurrentHashMap<String, Pair<Group, CopyOnWriteArrayList<GroupDownloadCallback?>>>()

    private val postprocess = object : IDataValidateListener<IDownloadEntity> {
        override fun validate(data: IDownloadEntity): Boolean =
            (data as? IGroupDownloadEntity)?.postprocessor?.process() ?: true
    }

    fun addCallback(callback: GroupDownloadCallback) {
        if (!callbacks.contains(callback)) callbacks.add(callback)
    }

    fun removeCallback(callback: GroupDownloadCallback) {
        callbacks.remove(callback)
    }

    /**
     * Downloads the group's entities that are not downloaded yet (with the ones each entity adds to
     * the group). A group already running only takes the callback on.
     */
    fun download(group: Group, callback: GroupDownloadCallback?) {
        val known = running.putIfAbsent(group.id, group to CopyOnWriteArrayList(listOf(callback)))
        if (known != null) {
            known.second.add(callback)
            return
        }
        for (entity in group.entities.toList()) {
            entity.generateExtraDownloadEntity(group)
        }
        for (entity in group.entities) {
            entity.allGroups[group.id] = group
        }
        callback?.onDownloadStarted(group)
        callbacks.forEach { it.onDownloadStarted(group) }
        val missing = group.entities.filter { !(it.isNewDownloaded && it.isFileLegal) }
        if (missing.isEmpty()) {
            finish(group, null)
            return
        }
        for (entity in missing) {
            if (entity.absoluteSavePath.isNullOrEmpty()) {
                // The downloader takes no entity without a url and a path: nothing would ever end the group.
                finish(group, FailReason(-1, "no download url"))
                return
            }
        }
        for (entity in missing) {
            loader.download(entity, null, postprocess, 0)
        }
    }

    fun isDownloading(group: Group): Boolean = running.containsKey(group.id)

    /** The running groups holding the entity (or another instance of it, by its key). */
    private fun groupsOf(entity: IDownloadEntity?): List<Group> {
        if (entity == null) return emptyList()
        return running.values.map { it.first }.filter { group ->
            group.entities.any { it === entity || it.uniqueKey == entity.uniqueKey }
        }
    }

    private fun finish(group: Group, reason: FailReason?) {
        val given = running.remove(group.id)?.second ?: return
        for (entity in group.entities) {
            entity.allGroups.remove(group.id)
        }
        val told = ArrayList<GroupDownloadCallback?>(given.filterNotNull())
        told.addAll(callbacks.filter { it !in told })
        val iterator = told.listIterator()
        while (iterator.hasNext()) {
            val callback = iterator.next() ?: continue
            if (reason == null) callback.onDownloadSuccess(group, iterator) else callback.onDownloadFailed(group, iterator, reason)
        }
    }

    override fun onDownLoadWait(entity: IDownloadEntity?) {}

    override fun onDownLoadStart(entity: IDownloadEntity?) {}

    override fun onDownLoadProgress(entity: IDownloadEntity?, progress: Int) {
        for (group in groupsOf(entity)) {
            syncInto(group, entity)
            val progressOfGroup = group.progress
            running[group.id]?.second?.forEach { it?.onDownloadProgress(group, progressOfGroup) }
            callbacks.forEach { it.onDownloadProgress(group, progressOfGroup) }
        }
    }

    override fun onDownLoadSucceed(entity: IDownloadEntity?) {
        for (group in groupsOf(entity)) {
            syncInto(group, entity)
            if (group.entities.all { it.isNewDownloaded }) finish(group, null)
        }
    }

    override fun onDownLoadFail(entity: IDownloadEntity?, reason: FailReason?) {
        for (group in groupsOf(entity)) {
            syncInto(group, entity)
            finish(group, reason)
        }
    }

    /** The group's own instance of the entity takes the downloaded one's state. */
    private fun syncInto(group: Group, entity: IDownloadEntity?) {
        if (entity == null) return
        for (own in group.entities) {
            if (own !== entity && own.uniqueKey == entity.uniqueKey) own.syncDownloadState(entity)
        }
    }
}
