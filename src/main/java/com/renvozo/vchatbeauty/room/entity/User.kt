/*
 * A Room table row for a user, keyed by uid, with nullable first and last names.
 */
package com.renvozo.vchatbeauty.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class User(
    @PrimaryKey val uid: Int,
    val firstName: String?,
    val lastName: String?
)
