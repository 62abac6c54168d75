package com.renvozo.vchatbeauty.room.dao

import androidx.room.Dao

/**
 * The VChatConfirmInfo table's DAO (no queries are made on it yet).
 */
@Dao
interface VChatConfirmInfoDao
