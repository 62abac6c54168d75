/*
 * Declares the Room database over five entity tables and hands out one shared instance built from
 * the application context.
 */
package com.renvozo.vchatbeauty.room

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.renvozo.library.application.BaseApplication
import com.renvozo.vchatbeauty.room.dao.BeautyItemDao
import com.renvozo.vchatbeauty.room.dao.ShopMaterialDao
import com.renvozo.vchatbeauty.room.dao.UserDao
import com.renvozo.vchatbeauty.room.dao.VChatTextureSuitBeanDao
import com.renvozo.vchatbeauty.room.entity.ArtColorInfo
import com.renvozo.vchatbeauty.room.entity.BeautyItem
import com.renvozo.vchatbeauty.room.entity.User
import com.renvozo.vchatbeauty.room.entity.VChatConfirmInfo
import com.renvozo.vchatbeauty.room.entity.VChatTextureSuitBean

/**
 * The app's database; VChatDB_Impl is its body (schema version 9).
 */
@Database(
    entities = [User::class, VChatConfirmInfo::class, ArtColorInfo::class, VChatTextureSuitBean::class, BeautyItem::class],
    version = 9
)
abstract class VChatDB : RoomDatabase() {

    abstract fun getUserDao(): UserDao

    abstract fun getShopMaterialDao(): ShopMaterialDao

    abstract fun getVChatTextureSuitBeanDao(): VChatTextureSuitBeanDao

    abstract fun getBeautyItemDao(): BeautyItemDao

    companion object {
        /**
         * The file name of the database in the app's database directory.
         */
        const val DB_NAME = "vchat_beauty.db"

        /**
         * Volatile lets a thread outside the lock see an instance that another thread published.
         */
        @Volatile
        private var instance: VChatDB? = null

        @JvmStatic
        fun getInstance(): VChatDB = instance ?: synchronized(this) {
            // Room opens the file on first DAO use, not at build(); with no migration added, it
            // throws on a file older than version 9.
            instance ?: Room.databaseBuilder(BaseApplication.getApplication(), VChatDB::class.java, DB_NAME)
                .build().also { instance = it }
        }
    }
}
