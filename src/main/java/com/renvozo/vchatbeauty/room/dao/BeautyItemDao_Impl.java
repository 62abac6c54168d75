/*
 * Holds the database Room passes in and defines no queries, matching a DAO interface that has no
 * methods.
 */
package com.renvozo.vchatbeauty.room.dao;

import androidx.room.RoomDatabase;
import java.util.Collections;
import java.util.List;

public final class BeautyItemDao_Impl implements BeautyItemDao {
    private final RoomDatabase __db;

    public BeautyItemDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
