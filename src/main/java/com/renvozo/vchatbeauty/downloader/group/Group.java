/*
 * A group keeps its entities in a copy-on-write list, so getProgress iterates a snapshot while
 * others add. getEntities returns that live list itself, and add skips an entity equal to one
 * already in it.
 */
package com.renvozo.vchatbeauty.downloader.group;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entities downloaded together: the group is done when all of them are.
 */
public class Group {

    private final String id;
    private final List<IGroupDownloadEntity> entities = new CopyOnWriteArrayList<>();

    public Group(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public List<IGroupDownloadEntity> getEntities() {
        return entities;
    }

    public void add(IGroupDownloadEntity entity) {
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
    }

    /** The mean progress of the entities, 0..100. */
    public int getProgress() {
        // An empty group reports 0 instead of dividing by zero.
        if (entities.isEmpty()) {
            return 0;
        }
        int sum = 0;
        for (IGroupDownloadEntity entity : entities) {
            // A finished entity (state 1) counts as 100 whatever its progress field holds. For
            // example, done, 50 and 0 give 150 / 3 = 50. The integer division drops any remainder,
            // so 100 and 33 give 66.
            sum += entity.getDownloadState() == 1 ? 100 : entity.getDownloadProgress();
        }
        return sum / entities.size();
    }
}
