/*
 * Builds a full-screen debug settings dialog from the AppLocalConfig entries, saves the chosen
 * values to an XML file on shared storage and restarts the app so they take effect. initViews adds
 * one row per entry (switch, spinner, text field or link), tagged with the entry name. On OK,
 * collectConfigValues reads those rows back by tag into each entry's value, saveConfigXml
 * serialises the values, and RestartAppTool relaunches the app. On the next start,
 * initConfigFromXml reads the same file back into the entries. On Android R and later the file is
 * reached through a MediaStore Uri cached in AppLocalConfig.testConfigUri, which has to be
 * resolved before any write or delete request; older versions use a plain File.
 */
package com.renvozo.vchatbeauty.appconfig

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Xml
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.ListPopupWindow
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.analytics.Teemo
import com.renvozo.library.application.BaseApplication
import com.renvozo.library.eva.Eva
import com.renvozo.library.permissions.PermissionUtils
import com.renvozo.library.util.Debug.Debug
import com.renvozo.library.util.device.DeviceUtils
import com.renvozo.library.util.ui.widgets.MTToast
import com.renvozo.vchatbeauty.framework.R
import com.renvozo.vchatbeauty.framework.databinding.ConfigDialogAppConfigBinding
import com.renvozo.vchatbeauty.restartapp.RestartAppTool
import com.renvozo.vchatbeauty.routingcenter.ModuleAppApi
import com.renvozo.vchatbeauty.routingcenter.getLotusApi
import com.renvozo.vchatbeauty.utils.ApmHelper
import com.renvozo.vchatbeauty.utils.copyToClipboard
import com.renvozo.vchatbeauty.utils.DeviceLevelUtils
import com.renvozo.vchatbeauty.utils.MediaScanUtil
import com.renvozo.vchatbeauty.utils.VersionUtils
import com.renvozo.vchatbeauty.widget.dialog.BaseDialogFragment
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import org.json.JSONObject

class AppConfigDialog : BaseDialogFragment(), View.OnClickListener {
    private var binding: ConfigDialogAppConfigBinding? = null
    /**
     * containerView is the view collectConfigValues searches by tag, so it must be set in
     * onCreateView before OK can be pressed. removeContainerView detaches it before the restart.
     */
    private var containerView: View? = null
    private var panelView: View? = null

    /**
     * Picks the row layout from configItem.clazz: primitive Boolean gives a switch row, String a
     * spinner, EditText a text field, and anything else a link that runs the item's runnable.
     * Every view that holds a value is tagged with the entry's name so collectConfigValues can
     * find it later.
     */
    private fun addConfigItemView(containerView: ViewGroup, configItem: AppLocalConfig) {
        val inflater = LayoutInflater.from(context)
        val clazz = configItem.clazz
        if (clazz == Boolean::class.javaPrimitiveType) {
            val view = inflater.inflate(R.layout.config_dialog_app_config_switch, containerView, false)
            val checkBox = view.findViewById<CheckBox>(R.id.checkBox)
            checkBox.tag = configItem.name
            checkBox.isChecked = configItem.configSwitch
            //点击整项
            view.setOnClickListener { onSwitchItemClick(checkBox, it) }
            val textView = view.findViewById<TextView>(R.id.tv_text)
            textView.text = configItem.desc
            // Inserting at index 1 keeps the child at index 0 first. Because initViews adds
            // entries in reverse, each new row lands above the earlier ones. For entries [A, B], B
            // is added first and then A, giving children [first, A, divider, B, divider].
            containerView.addView(view, 1)
        } else if (clazz == String::class.java) {
            val view = inflater.inflate(R.layout.config_dialog_app_config_spinner, containerView, false)
            val spinner = view.findViewById<Spinner>(R.id.spinner)
            disableSpinnerFocus(spinner)
            spinner.tag = configItem.name
            val adapter = ArrayAdapter<String>(
                requireContext(), R.layout.config_custom_item, configItem.option
            )
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinner.adapter = adapter
            spinner.setSelection(configItem.configOptionIndex)
            val textView = view.findViewById<TextView>(R.id.tv_text)
            textView.text = configItem.desc
            //点击整项
            view.setOnClickListener { onSpinnerItemClick(spinner, it) }
            containerView.addView(view, 1)
        } else if (clazz == EditText::class.java) {
            val view = inflater.inflate(R.layout.config_dialog_app_config_edit, containerView, false)
            val editText = view.findViewById<EditText>(R.id.et_input)
            editText.tag = configItem.name
            editText.setText(configItem.configOption)
            editText.hint = configItem.editHint
            val textView = view.findViewById<TextView>(R.id.tv_text)
            textView.text = configItem.desc
            containerView.addView(view, 1)
        } else {
            val view = inflater.inflate(R.layout.config_dialog_app_config_link, containerView, false)
            val textView = view.findViewById<TextView>(R.id.tv_text)

            textView.text = configItem.desc
            containerView.addView(view, 1)
            view.setOnClickListener { onLinkItemClick(configItem, it) }
        }
        // The 2-pixel divider goes at index 2, directly under the row just placed at index 1.
        val div = View(context)
        div.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.color_e8e8e8))
        containerView.addView(div, 2, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 2
        ))
    }

    /**
     * Tapping anywhere on the row toggles the checkbox; the new state is only read back when OK is
     * pressed.
     */
    private fun onSwitchItemClick(checkBox: CheckBox, v: View) {
        checkBox.toggle()
    }

    private fun onSpinnerItemClick(spinner: Spinner, v: View) {
        spinner.performClick()
    }

    private fun onLinkItemClick(configItem: AppLocalConfig, v: View) {
        configItem.runnable?.run()
    }

    /**
     * Asks the user, through the system dialog from MediaStore.createWriteRequest, for write
     * access to the cached config Uri. It does nothing before Android R or while no Uri has been
     * resolved. It runs from onViewCreated, after initViews has called ensureTestConfigUri.
     */
    private fun requestWriteAccess() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return
        }

        val uri = AppLocalConfig.testConfigUri ?: return

        requestWriteRequest(uri)
    }

    /**
     * Resolves the config file's MediaStore Uri once and caches it in
     * AppLocalConfig.testConfigUri. An existing entry matching the path is reused; otherwise a new
     * media entry is inserted for the path. Later calls return at once while the cache is set.
     */
    private fun ensureTestConfigUri() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return
        }

        if (AppLocalConfig.testConfigUri != null) {
            return
        }

        val configFilePath = buildConfigFilePath()

        AppLocalConfig.testConfigUri = queryConfigFileUri(configFilePath)

        if (AppLocalConfig.testConfigUri != null) {
            return
        }

        AppLocalConfig.testConfigUri = MediaScanUtil.insertMedia(configFilePath, BaseApplication.getApplication(), false)

        Debug.info(TAG, "checkTestConfigUri insertMedia uri:${AppLocalConfig.testConfigUri}")
    }

    /**
     * Removes the config file so the next start falls back to defaults. On R and later this only
     * shows the system delete-confirmation request for the cached Uri, and does nothing if no Uri
     * is cached. Earlier versions delete the file directly and show a toast.
     */
    private fun reloadConfigFile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val configFileUri = AppLocalConfig.testConfigUri ?: return
            requestDeleteAccess(configFileUri)
        } else {
            val configFile = getConfigFile()
            if (configFile.exists()) {
                configFile.delete()
            }
            MTToast.show("配置文件已删除")
        }
    }

    /**
     * Looks in the external Images collection for a row whose display name and DATA path both
     * equal the config file's, and builds a content Uri from the first row's _ID. Returns null
     * when nothing matches or the query throws; the cursor is closed in every case.
     */
    private fun queryConfigFileUri(configFilePath: String): Uri? {
        var cursor: Cursor? = null
        try {
            // The display name is the text after the last slash, e.g. ".../DCIM/Config_VChat.jpg"
            // gives "Config_VChat.jpg".
            val display = configFilePath.substring(configFilePath.lastIndexOf("/") + 1)

            Debug.info(TAG, "getConfigFileUri path: $configFilePath, fileName: $display")

            val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val idColumn: String = MediaStore.MediaColumns._ID
            val data = MediaStore.MediaColumns.DATA
            val projection = arrayOf(idColumn, data, MediaStore.MediaColumns.DISPLAY_NAME)
            val selection = MediaStore.MediaColumns.DISPLAY_NAME + " = ? and " + data + " = ?"
            val selectionArgs = arrayOf(display, configFilePath)
            cursor = BaseApplication.getApplication().contentResolver.query(uri, projection, selection, selectionArgs, null)

            var resultUri: Uri? = null
            if (cursor != null && cursor.moveToFirst()) {
                val fileId = cursor.getLong(0)
                resultUri = ContentUris.withAppendedId(uri, fileId)
                Debug.info(TAG, "getConfigFileUri $resultUri")
            }
            // This second pass over the same cursor only logs each matching row; it does not
            // change the result.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val fileId = cursor.getLong(0)
                    val fileData = cursor.getString(1)
                    val fileName = cursor.getString(2)
                    Debug.verbose(TAG, "getConfigFileUri query result id: $fileId, data: $fileData, display: $fileName")
                } while (cursor.moveToNext())
            }
            return resultUri
        } catch (e: Exception) {
            Debug.error(TAG, "getConfigFileUri exception. ", e)
            return null
        } finally {
            cursor?.close()
        }
    }

    private fun initViews(binding: ConfigDialogAppConfigBinding) {
        val containerView = binding.llContainerFirst
        val configMap = AppLocalConfig.values()
        //从后往前逐个添加
        for (i in configMap.indices.reversed()) {
            val configItem = configMap[i]
            // debug_ab_force_hit_codes never gets a row here, and collectConfigValues skips it
            // too, so its value stays as loaded.
            if (configItem == AppLocalConfig.debug_ab_force_hit_codes) {
                continue
            }
            addConfigItemView(containerView, configItem)
        }
        binding.tvModel.text = "model:" + DeviceUtils.getDeviceModel()
        binding.tvModel.setOnClickListener(this)
        binding.tvBack.visibility = View.GONE
        binding.lyAb.setOnClickListener(this)
        binding.tvOk.setOnClickListener(this)
        binding.tvCancle.setOnClickListener(this)
        binding.tvBack.setOnClickListener(this)
        binding.reloadConfigFile.setOnClickListener(this)
        binding.clickClearData.setOnClickListener(this)
        binding.toTest.setOnClickListener(this)
        binding.cameraOriImport.setOnClickListener(this)
        binding.apmReportTest.setOnClickListener(this)

        // Resolving the Uri here, during onCreateView, makes it available before onViewCreated
        // asks for write access.
        ensureTestConfigUri()
    }

    private fun confirmAndRestart() {
        saveAndRestartApp()
    }

    /**
     * Returns true so the long press counts as handled; nothing is copied if getGid returns null.
     */
    private fun copyTeemoIdToClipboard(v: View): Boolean {
        Teemo.getGid()?.let { id -> id.copyToClipboard() }
        return true
    }

    private fun removeContainerView() {
        val parent = containerView?.parent
        if (parent is ViewGroup) {
            parent.removeView(containerView)
        }
    }

    /**
     * Shows the system delete-confirmation request for the Uri via startIntentSenderForResult.
     * Without a context nothing happens, and any exception is logged, not thrown.
     */
    @SuppressLint("NewApi")
    private fun requestDeleteAccess(uri: Uri) {
        try {
            val applicationContext = context?.applicationContext
            val contentResolver = applicationContext?.contentResolver ?: return

            val pendingIntent = MediaStore.createDeleteRequest(contentResolver, listOf(uri))
            startIntentSenderForResult(pendingIntent.intentSender, 120, null, 0, 0, 0, null)
        } catch (e: Exception) {
            Debug.error(TAG, "requestWriteRequest exception.", e)
            e.printStackTrace()
        }
    }

    /**
     * Same flow as requestDeleteAccess, but uses MediaStore.createWriteRequest to ask for write
     * access to the media entry.
     */
    @SuppressLint("NewApi")
    private fun requestWriteRequest(uri: Uri) {
        try {
            val applicationContext = context?.applicationContext
            val contentResolver = applicationContext?.contentResolver ?: return

            val pendingIntent = MediaStore.createWriteRequest(contentResolver, listOf(uri))
            startIntentSenderForResult(pendingIntent.intentSender, 110, null, 0, 0, 0, null)

        } catch (e: Exception) {
            Debug.error(TAG, "requestWriteRequest exception.", e)
            e.printStackTrace()
        }
    }

    /**
     * The order matters: UI values must be copied into the entries before saveConfigXml writes
     * them, and the restart comes last so the new process can read the saved file.
     */
    private fun saveAndRestartApp() {
        collectConfigValues()
        saveConfigXml()
        removeContainerView()
        val context = requireContext()
        RestartAppTool.restartApp(context, true)
    }

    private fun collectConfigValues() {
        for (configItem in AppLocalConfig.values()) {
            if (configItem == AppLocalConfig.debug_ab_force_hit_codes) {
                continue
            }
            val clazz = configItem.clazz
            when {
                // Void entries are skipped because no widget holds a value for them.
                clazz == Void::class.java -> continue
                clazz == Boolean::class.javaPrimitiveType -> {
                    val checkBox = containerView?.findViewWithTag<CheckBox>(configItem.name)
                    // A missing checkbox counts as unchecked, and a missing text field as empty
                    // text.
                    val checked = checkBox?.isChecked ?: false
                    setConfigValue(configItem, checked)
                }

                clazz == EditText::class.java -> {
                    val editView = containerView?.findViewWithTag<EditText>(configItem.name)
                    val text = editView?.text?.toString()?.trim() ?: ""
                    setConfigValue(configItem, text)
                }

                else -> {
                    // Every other type, String included, is read from the spinner tagged with the
                    // entry name and stored as the selected item's text.
                    val spinner = containerView?.findViewWithTag<Spinner>(configItem.name)
                    val item = spinner?.selectedItem
                    setConfigValue(configItem, item.toString())
                }
            }
        }
    }

    /**
     * Reflectively reads the spinner's private mPopup field. When that field holds the imported
     * ListPopupWindow, the window's inner PopupWindow is made non-focusable, so opening the
     * dropdown does not take focus from the window. Any reflection failure leaves the spinner
     * unchanged.
     */
    @SuppressLint("WeakerAccess", "PrivateApi")
    fun disableSpinnerFocus(spinner: Spinner) {
        try {
            val spinnerClass = if (spinner is AppCompatSpinner) {
                AppCompatSpinner::class.java
            } else {
                Spinner::class.java
            }
            val spinner_mPopup_field = spinnerClass.getDeclaredField("mPopup")
            spinner_mPopup_field.isAccessible = true
            val popupWindow = spinner_mPopup_field[spinner]
            if (ListPopupWindow::class.java.isInstance(popupWindow)) {
                val mDropdownPopup = ListPopupWindow::class.java.getDeclaredField("mPopup")
                mDropdownPopup.isAccessible = true
                val mPopup = mDropdownPopup[popupWindow]
                if (mPopup is PopupWindow) {
                    (mPopup as PopupWindow).setFocusable(false)
                }
            }
        } catch (e: Exception) {
            // A failed reflective lookup is ignored; it is logged only when isTestApiHost()
            // holds.
            if (ConfigHelper.isTestApiHost()) {
                Debug.debug(TAG, "Exception:$e")
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Back returns from the second panel to the main panel and hides itself.
            R.id.tv_back -> {
                if (containerView != null) {
                    binding?.mainPanel?.visibility = View.VISIBLE
                }
                panelView?.visibility = View.GONE
                v.visibility = View.GONE
            }

            R.id.tv_cancle -> {
                // When the host is AppConfigActivity, the whole activity is finished; otherwise
                // only the dialog is dismissed.
                if (activity is AppConfigActivity) {
                    activity?.finish()
                } else {
                    dismiss()
                }
            }

            R.id.camera_ori_import -> {
                CameraOriBitmapProcessActivity.start(activity)
            }

            R.id.tv_ok -> {
                confirmAndRestart()
            }

            // Opens the second panel and shows the back button so the user can return.
            R.id.ly_ab -> {
                if (containerView != null) {
                    binding?.tvBack?.visibility = View.VISIBLE
                    binding?.mainPanel?.visibility = View.GONE
                }
                panelView?.visibility = View.VISIBLE
            }

            R.id.reload_config_file -> {
                reloadConfigFile()
            }
            R.id.click_clear_data ->{
                // clearApplicationUserData wipes all of the app's data and ends the app; no config
                // values are saved first.
                val am = v.context.getSystemService(Context.ACTIVITY_SERVICE)
                        as ActivityManager
                am.clearApplicationUserData()
            }
            R.id.to_test -> getLotusApi(ModuleAppApi::class.java).goTestActivity(activity)

            R.id.apm_report_test -> {
                // Sends a fixed one-key test event under "vchat_log". If ApmHelper.get() returns
                // null nothing is uploaded, but the toast still shows.
                val json = JSONObject()
                json.put("test_key","test_value")
                 ApmHelper.get()?.upload("vchat_log",json,null,null)
                com.renvozo.vchatbeauty.widget.toast.MTToast.show("已触发上报")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here in onCreate, before the fragment builds its dialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Config_Dialog_FullScreen)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // containerView is taken from the binding before initViews runs, so both refer to the same
        // inflated tree.
        binding = ConfigDialogAppConfigBinding.inflate(inflater, container, false)
        containerView = binding?.configContent
        binding?.let {
            initViews(it)
        }
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isInitialized = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Builds the info text from the version code, user id, gid, build number and device score;
        // long-pressing it copies the gid.
        val versionCode = VersionUtils.getVersionCode()
        val uid = MTAccount.getUserId()
        val gid = Teemo.getGid()
        val buildNo = Eva.getBuildInfo(BaseApplication.getApplication()).buildNo
        val performance = DeviceLevelUtils.getDeviceScore()
        val content = "versioncode:$versionCode \nuid:$uid\ngid:$gid\nbuildNo:$buildNo\n设备分数:$performance"
        binding?.tvAppInfo?.text = content
        binding?.tvAppInfo?.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                return copyTeemoIdToClipboard(v)
            }
        })
        // Write access is requested every time the view is created.
        requestWriteAccess()
    }

    companion object {
        private const val TAG = "AppConfigDialog"
        private var isInitialized = false
        /**
         * Builds the config path. On R and later it is the DCIM public directory plus
         * "/Config_VChat.jpg"; on older versions it is the external storage root plus
         * "/Config_VChat.xml". For example, with DCIM at "/storage/emulated/0/DCIM" the result is
         * "/storage/emulated/0/DCIM/Config_VChat.jpg".
         */
        private fun buildConfigFilePath(): String {
            val stringBuilder = StringBuilder()
            val fileName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                stringBuilder.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath)
                "/Config_VChat.jpg"
            } else {
                stringBuilder.append(Environment.getExternalStorageDirectory().absolutePath)
                "/Config_VChat.xml"
            }
            stringBuilder.append(fileName)
            return stringBuilder.toString()
        }

        private fun getConfigFileByPath(): File {
            return File(buildConfigFilePath())
        }

        private fun getConfigFile(): File {
            return getConfigFileByPath()
        }

        /**
         * Creates an empty file at the config path and shows a toast with the outcome. Returns
         * null only when createNewFile throws IOException.
         */
        private fun createConfigFile(): File? {
            val file = getConfigFile()
            try {
                file.createNewFile()
            } catch (e: IOException) {
                MTToast.show("创建配置文件失败" + e)
                return null
            }
            MTToast.show("创建配置文件成功:" + file.path)
            return file
        }

        /**
         * On R and later, writes go through the cached Uri in "rwt" mode, which truncates existing
         * content; the method returns null if no Uri is cached. Older versions open a
         * FileOutputStream, which also replaces the file's content.
         */
        private fun openConfigOutputStream(): OutputStream? {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val uri = AppLocalConfig.testConfigUri ?: return null
                BaseApplication.getApplication().contentResolver.openOutputStream(uri, "rwt") 
            } else {
                val file = getConfigFile()
                FileOutputStream(file)
            }
        }

        private fun setConfigValue(key: AppLocalConfig, value: Any?) {
            key.value = value
        }

        /**
         * Loads saved values into the entries at start-up. Returns false without touching any
         * entry when storage permission is missing or the file does not exist. Otherwise it marks
         * configFileLoaded and returns true, even if every value falls back to its default.
         */
        fun initConfigFromXml(): Boolean {
            if (!PermissionUtils.hasStoragePermission(BaseApplication.getApplication())) {
                return false
            }
            val configFile = getConfigFile()
            Debug.debug(TAG, "initConfigFromXml $configFile")
            if (!configFile.exists()) {
                return false
            }
            Debug.debug(TAG, "initConfigFromXml exits")
            AppLocalConfig.configFileLoaded = true

            val configMap = AppLocalConfig.values()
            val config = Eva.readConfig(configFile, null)
            for (configItem in configMap) {
                // An empty string falls back to the first option, or to "" when there are no
                // options. Booleans missing from the file read as false. Entries of any other type
                // keep their current value.
                val value = if (configItem.clazz == String::class.java) {
                    var value = config.getString(configItem.name)
                    if (TextUtils.isEmpty(value)) {
                        value = getOptionOrDefault(
                                configItem, if (configItem.option.isEmpty()) "" else configItem.option[0]
                        )
                    }
                    Debug.debug(TAG, "initConfigFromXml->$configItem ：$value")
                    value
                } else if (configItem.clazz == Boolean::class.javaPrimitiveType) {
                    val value = config.getBoolean(configItem.name, false)
                    Debug.debug(TAG, "initConfigFromXml->$configItem ：$value")
                    value
                } else if (configItem.clazz == EditText::class.java) {
                    var value = config.getString(configItem.name)
                    if (TextUtils.isEmpty(value)) {
                        value = if (configItem.option.isEmpty()) "" else configItem.option[0]
                    }
                    Debug.debug(TAG, "initConfigFromXml->$configItem ：$value")
                    value
                } else {
                    continue
                }
                configItem.value = value
            }
            return true
        }

        private fun getOptionOrDefault(configItem: AppLocalConfig, defaultOption: String): String {
            return defaultOption
        }

        /**
         * Writes each entry with a non-null value inside a resources element. Boolean values
         * become bool tags and all others become string tags, each with the entry name as the name
         * attribute and the value's text as content, e.g. a bool named x containing true. Any
         * exception stops the write silently, and the stream is closed in all cases.
         */
        private fun saveConfigXml() {
            var outputStream: OutputStream? = null
            try {
                val file = getConfigFile()
                // The existence check uses the File path on every version, while on R and later
                // the write itself goes through the Uri.
                if (!file.exists()) {
                    val resultFile = createConfigFile()
                    if (resultFile == null) {
                        return
                    }
                }

                outputStream = openConfigOutputStream()
                if (outputStream == null) {
                    return
                }

                val xmlSerializer = Xml.newSerializer()
                xmlSerializer.setOutput(outputStream, "UTF-8")
                xmlSerializer.startDocument("UTF-8", true)
                xmlSerializer.startTag(null, "resources")
                for (configItem in AppLocalConfig.values()) {
                    configItem.value?.let { value ->
                        val tagName = if (value is Boolean) "bool" else "string"
                        xmlSerializer.startTag(null, tagName)
                        xmlSerializer.attribute(null, "name", configItem.name)
                        xmlSerializer.text(value.toString())
                        xmlSerializer.endTag(null, tagName)
                    }
                }
                xmlSerializer.endTag(null, "resources")
                xmlSerializer.endDocument()

                outputStream.flush()
            } catch (ignored: Exception) {
                // ignore
            } finally {
                try {
                    outputStream?.close()
                } catch (e: IOException) {
                    //ignore
                }
            }
        }
    }
}
