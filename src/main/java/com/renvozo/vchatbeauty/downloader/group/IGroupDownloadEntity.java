package com.renvozo.vchatbeauty.downloader.group;

import com.renvozo.vchatbeauty.downloader.IDownloadEntity;

import java.util.Map;

/**
 * An entity downloaded as part of one or more {@link Group}s, with the work done on its file once
 * it has arrived (its postprocessor).
 */
public interface IGroupDownloadEntity extends IDownloadEntity {

    /** Adds the entities that must come with this one to the group. */
    void generateExtraDownloadEntity(Group group);

    /** The groups this entity is being downloaded in, by group id. */
    Map<String, Group> getAllGroups();

    /** Run on the downloaded file (unzip, parse); false fails the download. */
    AbsPostprocessor<?> getPostprocessor();

    /** Whether the newest version of this entity is downloaded. */
    default boolean isNewDownloaded() {
        return getCommonDownloadState() == 1;
    }
}
