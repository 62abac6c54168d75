package com.renvozo.vchatbeauty.room.dao

import androidx.room.Dao

/**
 * The BeautyItem table's DAO (no queries are made on it yet).
 */
@Dao
interface BeautyItemDao
