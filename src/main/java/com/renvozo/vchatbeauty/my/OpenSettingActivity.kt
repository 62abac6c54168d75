/*
 * Lists shortcut rows, each opening a system settings page for notifications, battery
 * optimization, the overlay permission, auto start or nearby devices, and records which row was
 * tapped. Each row gets its own listener in bindSettingItems, while the tutorial and close buttons
 * share onClick. onResume reports the current battery optimization state every time the screen
 * comes back, so a change made in system settings is recorded on return.
 */
package com.renvozo.vchatbeauty.my

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.databinding.DataBindingUtil
import com.renvozo.vchatbeauty.R
import com.renvozo.vchatbeauty.basecamera.base.BaseVchatPayActivity
import com.renvozo.vchatbeauty.databinding.ActivityOpenSettingBinding
import com.renvozo.vchatbeauty.library.baseapp.base.BaseActivity
import com.renvozo.vchatbeauty.statistic.VirtualStatistics
import com.renvozo.vchatbeauty.utils.AboutUrlUtil
import com.renvozo.vchatbeauty.utils.MobileInfoUtils
import com.renvozo.vchatbeauty.utils.NavigationUtils
import com.renvozo.vchatbeauty.utils.StatusBarUtils
import com.renvozo.vchatbeauty.utils.ToSettingUtils
import com.renvozo.vchatbeauty.utils.network.NetworkState

/**
 * 开启VChat的设置界面
 */
class OpenSettingActivity : BaseVchatPayActivity(), View.OnClickListener {

    /**
     * Set in onCreate and cleared in onDestroy. bindSettingItems receives it as nullable and does
     * nothing when it is null.
     */
    private var binding: ActivityOpenSettingBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NavigationUtils.setImmersive(this, true, false)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_open_setting)
        bindSettingItems(binding)
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        VirtualStatistics.trackBatteryOptimizationState(MobileInfoUtils.getBatteryOptimizationState(this, this.packageName))
    }

    private fun bindSettingItems(binding: ActivityOpenSettingBinding?) {
        binding?.let { binding ->
            binding.llContainer.setPadding(0, StatusBarUtils.getStatusBarHeight(), 0, 0)
            binding.messageSiv.setSettingClickListener { v ->
                ToSettingUtils.openNotificationSetting(this)
                // Each row opens its page first, then passes a fixed label to trackSettingClick.
                VirtualStatistics.trackSettingClick("\u7cfb\u7edf\u6d88\u606f\u901a\u77e5")
            }
            binding.closeBatterySiv.setSettingClickListener { v ->
                MobileInfoUtils.openBatteryOptimizationSetting(this, this.packageName)
                VirtualStatistics.trackSettingClick("\u5173\u95ed\u7535\u6c60\u4f18\u5316")
            }
            binding.openFloatWindowSiv.setSettingClickListener { v ->
                val intent = Intent()
                // Only the action is set on this intent; no package data is attached.
                intent.action = Settings.ACTION_MANAGE_OVERLAY_PERMISSION
                startActivity(intent)
                VirtualStatistics.trackSettingClick("\u6253\u5f00\u60ac\u6d6e\u7a97")
            }

            binding.autoSettingSiv.setSettingClickListener { v ->
                MobileInfoUtils.openAutoStartSetting(this)
                VirtualStatistics.trackSettingClick("\u6253\u5f00\u81ea\u542f\u52a8")
            }

            binding.openNearbyDeviceSiv.setSettingClickListener { v ->
                ToSettingUtils.openNearbyDeviceSetting(this)
                VirtualStatistics.trackSettingClick("\u9644\u8fd1\u7684\u8bbe\u5907")
            }

            binding.settingStudyBtn.setOnClickListener(this)
            binding.btnCancel.setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        // Repeated taps reported by isFastClick(500) are ignored.
        if (BaseActivity.isFastClick(500)) {
            return
        }
        when (v.id) {
            R.id.btn_cancel -> finish()
            R.id.setting_study_btn -> {
                // The tutorial needs the network. Without it, a tip is shown and nothing is opened
                // or tracked.
                if (!NetworkState.isAvailable()) {
                    getNoNetworkTip().show()
                    return
                }
                AboutUrlUtil.openSettingTutorial(this)
                VirtualStatistics.trackSettingClick("H5\u8bbe\u7f6e\u6559\u7a0b")
            }
            else -> {
            }
        }
    }
}
