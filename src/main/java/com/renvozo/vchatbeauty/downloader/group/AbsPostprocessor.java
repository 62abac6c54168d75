package com.renvozo.vchatbeauty.downloader.group;

/**
 * The work done on a downloaded entity's file before its download counts as done.
 */
public abstract class AbsPostprocessor<T extends IGroupDownloadEntity> {

    protected final T entity;

    public AbsPostprocessor(T entity) {
        this.entity = entity;
    }

    /** @return whether the file is usable */
    public abstract boolean process();
}
