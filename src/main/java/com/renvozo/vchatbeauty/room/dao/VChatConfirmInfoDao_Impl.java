package com.renvozo.vchatbeauty.room.dao;

import androidx.room.RoomDatabase;
import java.util.Collections;
import java.util.List;

public final class VChatConfirmInfoDao_Impl implements VChatConfirmInfoDao {
    private final RoomDatabase __db;

    public VChatConfirmInfoDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
