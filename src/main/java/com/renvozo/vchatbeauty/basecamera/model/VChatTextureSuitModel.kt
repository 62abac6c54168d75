/*
 * Keeps the texture suit list in memory and tracks which suit is selected. The list comes either
 * from three parallel inline tables or from the Room database. loadTextureSuitDatas fills the
 * cache once: it rebuilds and stores the inline suits when a preference flag is set or the
 * language differs, and otherwise reads the stored rows. It then restores each suit's alphas and
 * puts an original entry first. selectedBean is matched against the suit id kept in preferences,
 * updateDataIntx writes that id back, and clearTextureSuits drops the cache so the next load reads
 * again.
 */
package com.renvozo.vchatbeauty.basecamera.model

import androidx.annotation.WorkerThread
import com.renvozo.library.util.Debug.Debug
import com.renvozo.library.util.app.ResourcesUtils
import com.renvozo.vchatbeauty.appconfig.ConfigHelper
import com.renvozo.vchatbeauty.basecamera.R
import com.renvozo.vchatbeauty.basecamera.helper.TextureSuitPlistHelper
import com.renvozo.vchatbeauty.data.AbsUpdateDataFunction
import com.renvozo.vchatbeauty.glide.GlideExt
import com.renvozo.vchatbeauty.room.VChatDB
import com.renvozo.vchatbeauty.room.entity.VChatTextureSuitBean
import com.renvozo.vchatbeauty.utils.LanguageUtil
import com.renvozo.vchatbeauty.utils.sp.FrameworkSpManager

object VChatTextureSuitModel : AbsUpdateDataFunction<VChatTextureSuitBean>() {

    /**
     * Null means not loaded yet; loadTextureSuitDatas returns this same mutable list, so later
     * changes to it show through to callers.
     */
    private var textureSuits: MutableList<VChatTextureSuitBean>? = null
    var selectedBean: VChatTextureSuitBean? = null

    /**
     * suitIds, suitNameResIds and suitColors are parallel: entry i of each builds suit i, so all
     * three must keep the same length (21 here) and order.
     */
    private val suitIds = arrayOf(
        "Z0000", "Z0001", "Z0002", "Z0003", "Z0004", "Z0005", "Z0006", "Z0007", "Z0008", "Z0009", "Z0010",
        "Z0011", "Z0012", "Z0013", "Z0014", "Z0015", "Z0016", "Z0017", "Z0018", "Z0019", "Z0020"
    )
    private val suitNameResIds = arrayOf(
        R.string.inline_texture_default,
        R.string.inline_texture_1,
        R.string.inline_texture_2,
        R.string.inline_texture_3,
        R.string.inline_texture_4,
        R.string.inline_texture_5,
        R.string.inline_texture_6,
        R.string.inline_texture_7,
        R.string.inline_texture_8,
        R.string.inline_texture_9,
        R.string.inline_texture_10,
        R.string.inline_texture_11,
        R.string.inline_texture_12,
        R.string.inline_texture_13,
        R.string.inline_texture_14,
        R.string.inline_texture_15,
        R.string.inline_texture_16,
        R.string.inline_texture_17,
        R.string.inline_texture_18,
        R.string.inline_texture_19,
        R.string.inline_texture_20
    )
    private val suitColors = arrayOf(
        "d5dfde", "c0c2ae", "9b857d", "d9afb1", "abcced", "c3cbd9", "b9d4e4", "a2c7be", "90a9b0", "e2afc0", "ba9096",
        "b5c0a5", "c4b39d", "fab49e", "a3b096", "e0c4b9", "e9bec5", "e4c4da", "e2bdad", "e0a7ac", "70a9b7"
    )

    /**
     * Example: index 3 gives materialId "Z0003", the name from inline_texture_3 and ui_color
     * "d9afb1"; the icon is bg_cover_thumb.png in that suit's directory, and savePlist is called
     * with the finished bean.
     */
    private fun createSuit(index: Int, materialId: String, nameRes: Int, uiColor: String): VChatTextureSuitBean =
        VChatTextureSuitBean().also { suit ->
            suit.materialId = materialId
            suit.name = ResourcesUtils.getString(nameRes)
            suit.ui_color = uiColor
            suit.index = index
            val suitDir = TextureSuitPlistHelper.getSuitDir(suit.materialId)
            suit.icon = GlideExt.toIconSource("${suitDir}bg_cover_thumb.png")
            TextureSuitPlistHelper.savePlist(suit)
        }

    private fun restoreAlpha(list: List<VChatTextureSuitBean>?) {
        list?.forEach { suit ->
            suit.curFilterAlpha = suit.getFilterRecordAlphaCompat()
            suit.curMakeupAlpha = suit.getMakeupRecordTotalAlphaCompat()
        }
    }

    private fun createInlineSuits(): MutableList<VChatTextureSuitBean> =
        suitIds.indices.map { index ->
            createSuit(index, suitIds[index], suitNameResIds[index], suitColors[index])
        }.toMutableList()

    // Puts a "none" entry at the front when the loaded list has no original suit.
    private fun ensureOriginal() {
        // An empty or missing list gets no none entry, so callers still see it as empty.
        if (textureSuits.isNullOrEmpty()) {
            return
        }
        if (textureSuits?.firstOrNull { it.isOriginal } != null) {
            return
        }
        // Unlike the inline suits, this entry gets no index and no savePlist call.
        val original = VChatTextureSuitBean().also { suit ->
            suit.materialId = "original"
            suit.name = ResourcesUtils.getString(R.string.none_effect)
            suit.ui_color = "e0caba"
            val suitDir = TextureSuitPlistHelper.getSuitDir(suit.materialId)
            suit.icon = GlideExt.toIconSource("${suitDir}bg_cover_thumb.png")
        }
        textureSuits?.add(0, original)
    }

    fun hasTextureSuits(): Boolean = !textureSuits.isNullOrEmpty()

    suspend fun loadTextureSuitDatas(): List<VChatTextureSuitBean>? {
        if (textureSuits != null) {
            selectedBean = textureSuits?.firstOrNull { it.materialId == FrameworkSpManager.VChatCamera.currentTextureSuitId }
            return textureSuits
        }
        // Rebuild the inline suits when flagged or when the app language changed since the last build.
        val needUpdate = FrameworkSpManager.VChatApp.isNeedUpdateTextureDB || FrameworkSpManager.VChatApp.lastTextureLanguage != LanguageUtil.getCurrentLanguage(false)
        if (needUpdate) {
            if (ConfigHelper.isTestApiHost()) {
                Debug.verbose("VChatTextureSuitModel", "initInlineTextureSuits")
            }
            textureSuits = createInlineSuits()
            VChatDB.getInstance().getVChatTextureSuitBeanDao().replaceAll(textureSuits!!)
            FrameworkSpManager.VChatApp.isNeedUpdateTextureDB = false
            FrameworkSpManager.VChatApp.lastTextureLanguage =
                LanguageUtil.getCurrentLanguage(false)
        } else {
            textureSuits = VChatDB.getInstance().getVChatTextureSuitBeanDao().getAll()
        }
        // Fallback when the stored table is empty: the inline suits are built and written, but the
        // flag and language preferences are left as they are.
        if (textureSuits.isNullOrEmpty()) {
            textureSuits = createInlineSuits()
            VChatDB.getInstance().getVChatTextureSuitBeanDao().replaceAll(textureSuits!!)
        }
        restoreAlpha(textureSuits)
        // Runs after restoreAlpha, so the prepended none entry keeps its alphas untouched.
        ensureOriginal()
        if (textureSuits == null) {
            selectedBean = null
            return textureSuits
        }
        // selectedBean stays null if no suit's materialId equals the stored id.
        selectedBean = textureSuits?.firstOrNull { it.materialId == FrameworkSpManager.VChatCamera.currentTextureSuitId }
        return textureSuits
    }

    fun clearTextureSuits() {
        // Clearing before nulling also empties any list a caller got from loadTextureSuitDatas.
        textureSuits?.clear()
        textureSuits = null
    }

    override fun updateDataIntx() {
        // The stored id is written before super.updateDataIntx runs; with nothing selected it
        // falls back to "Z0000", the first inline suit.
        FrameworkSpManager.VChatCamera.currentTextureSuitId = selectedBean?.materialId ?: "Z0000"
        super.updateDataIntx()
    }

    // Only the changed suits are written (replacing their rows); the other stored suits stay.
    @WorkerThread
    override suspend fun updateDataToDataBase(postCategories: ArrayList<VChatTextureSuitBean>) {
        VChatDB.getInstance().getVChatTextureSuitBeanDao().insertAll(postCategories)
    }

}
