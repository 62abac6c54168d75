package com.renvozo.vchatbeauty.room.dao;

import androidx.room.RoomDatabase;
import java.util.Collections;
import java.util.List;

public final class ShopMaterialDao_Impl implements ShopMaterialDao {
    private final RoomDatabase __db;

    public ShopMaterialDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
