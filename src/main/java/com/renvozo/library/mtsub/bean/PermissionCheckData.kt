/*
 * Gson-mapped permission-check response; has_permission stays false unless set to true.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class PermissionCheckData(@SerializedName("has_permission") var has_permission: Boolean = false) {}
