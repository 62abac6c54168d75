/*
 * Lets the user switch preview-image import on or off and choose the image for it, saving both to
 * FrameworkSpManager only when OK is pressed. originalEnabled and imagePath start from the stored
 * values, and the switch and the album picker change only these fields and the preview; the OK
 * button writes them back and closes. The preview and path button show or hide with
 * originalEnabled.
 */
package com.renvozo.vchatbeauty.appconfig

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.renvozo.library.util.bitmap.BitmapUtils
import com.renvozo.vchatbeauty.data.bean.album.OptionalArgs
import com.renvozo.vchatbeauty.framework.R
import com.renvozo.vchatbeauty.framework.databinding.SettingPreviewOriTextureActivityBinding
import com.renvozo.vchatbeauty.library.baseapp.base.BaseActivity
import com.renvozo.vchatbeauty.routingcenter.ModuleAlbumApi
import com.renvozo.vchatbeauty.routingcenter.getLotusApi
import com.renvozo.vchatbeauty.utils.AlbumImportHelper
import com.renvozo.vchatbeauty.utils.sp.FrameworkSpManager

class CameraOriBitmapProcessActivity : BaseActivity(), View.OnClickListener {

    companion object {
        @JvmStatic
        fun start(activity: Activity?) {
            if (activity == null) return
            activity.startActivity(Intent(activity, CameraOriBitmapProcessActivity::class.java))
        }
    }

    private var binding: SettingPreviewOriTextureActivityBinding? = null
    private val mediaTag = "AlbumMedia"
    /**
     * Working copies of the stored settings; changes stay here until the OK button persists them.
     */
    private var originalEnabled = FrameworkSpManager.VChatApp.isSupportPreviewImportPic
    private var imagePath: String? = FrameworkSpManager.VChatApp.getPreviewImportPicPath()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SettingPreviewOriTextureActivityBinding.inflate(layoutInflater).also {
            setContentView(it.root)
        }
        findViewById<View>(R.id.ib_back)?.setOnClickListener(this)
        initViews()
    }

    private fun initViews() {
        binding?.let { binding ->
            binding.btnSettingPath.setOnClickListener(this)
            // The switch is seeded before its listener is attached, so setting isChecked here does
            // not run updatePreviewVisibility through the listener.
            binding.switchPreviewImport.isChecked = FrameworkSpManager.VChatApp.isSupportPreviewImportPic
            binding.switchPreviewImport.setOnCheckedChangeListener { _, isChecked ->
                originalEnabled = isChecked
                updatePreviewVisibility()
            }
            binding.btnSettingOk.setOnClickListener(this)
        }
        updatePreviewVisibility()
        loadPreview(imagePath)
    }

    private fun loadPreview(path: String?) {
        if (TextUtils.isEmpty(path)) return
        val bitmap = BitmapUtils.loadScaledBitmap(path, 1200, 1200)
        binding?.ivPreview?.setImageBitmap(bitmap)
    }

    private fun updatePreviewVisibility() {
        binding?.let {
            val visibility = if (originalEnabled) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
            it.ivPreview.visibility = visibility
            it.btnSettingPath.visibility = visibility
        }
    }

    override fun onClick(v: View?) {
        // Clicks that isFastClick(500) reports as too fast are dropped entirely, including back
        // and OK.
        if (!BaseActivity.isFastClick(500)) {
            when (v?.id) {
                R.id.ib_back -> finish()
                R.id.btn_setting_ok -> {
                    FrameworkSpManager.VChatApp.isSupportPreviewImportPic = originalEnabled
                    // A null path, meaning none was stored and none was picked, leaves the stored
                    // path unchanged.
                    imagePath?.let { FrameworkSpManager.VChatApp.setPreviewImportPicPath(it) }
                    finish()
                }
                R.id.btn_setting_path -> {
                    // Opens the album picker limited to exactly one item; the selection is read
                    // from AlbumImportHelper rather than from the returned intent, which only
                    // signals whether a result came back.
                    getLotusApi(ModuleAlbumApi::class.java).goAlbumMainActivityForResult(
                        this,
                        OptionalArgs.Builder().setMaxSelected(1)
                            .setMinSelected(1).build(),
                        null
                    ) { _, intent ->
                        if (intent == null) return@goAlbumMainActivityForResult
                        // Takes the first selected media, so an empty or null list leaves
                        // imagePath and the preview as they were.
                        AlbumImportHelper.getSelectedMediaList()?.firstOrNull()?.let {
                            this@CameraOriBitmapProcessActivity.imagePath = it.imagePath
                            loadPreview(it.imagePath)
                        }
                    }
                }
            }
        }
    }
}
