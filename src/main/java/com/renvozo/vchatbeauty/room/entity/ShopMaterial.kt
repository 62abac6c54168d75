/*
 * Describes one downloadable material for Room and Gson. It tracks two version/state pairs: the
 * resource already present and a newer one. While isUpdatable is true, the state setter, save
 * path, unique key and unzip path all use the new pair. Otherwise they use the current pair. After
 * download, the lazily built postprocessor runs an injected parser, and parseConfig reads
 * albumStyle from configuration.plist under unzipPath. Payment and share-unlock checks read
 * payType, unlockType and local status.
 */
package com.renvozo.vchatbeauty.room.entity

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import com.renvozo.core.parse.MteDict
import com.renvozo.core.parse.MtePlistParser
import com.renvozo.library.application.BaseApplication
import com.renvozo.library.util.io.FileUtils
import com.renvozo.vchatbeauty.data.LocalShopMaterialHelper
import com.renvozo.vchatbeauty.downloader.IDownloadEntity
import com.renvozo.vchatbeauty.downloader.group.AbsPostprocessor
import com.renvozo.vchatbeauty.downloader.group.Group
import com.renvozo.vchatbeauty.downloader.group.IGroupDownloadEntity
import com.renvozo.vchatbeauty.inject.CommonInjectHelper
import com.renvozo.vchatbeauty.inject.parser.IBeanParser
import com.renvozo.vchatbeauty.routingcenter.ModuleSubscribesApi
import com.renvozo.vchatbeauty.routingcenter.getService
import com.renvozo.vchatbeauty.subscribe.IPayBean
import com.renvozo.vchatbeauty.utils.PathUtils
import com.renvozo.vchatbeauty.utils.sp.FrameworkSpManager
import java.io.File
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * "material_id": 10001,
 * "minversion": "2.7",
 * "zip_version": "1.1",
 * "maxversion": "5.7",
 * "name": "7300 基础地球表面",
 * "zip_url": "ssssssss",
 * "desc": "ssssssssssssssss",
 * "icon": "zzzzzzzzzzz"
 *
 * "albumStyle": 32,
 * "disable": false,
 * "link": "dfsfsdfds",
 * "pay_type": 1,      // 0: 免费, 1: 收费, 3: LTO
 * "material_icon": "style-rc-icon"
 * "preview_toast": "style-rc-icon"
 *
 * 分享解锁
 * "unlock_type": 1,       // 0: 无, 1: 分享解锁
 * "share_title":
 * "share_text":
 * "share_img":
 * "share_link":
 * */
@Entity
class ShopMaterial(@PrimaryKey @SerializedName("material_id") var materialId: String) :
	IGroupDownloadEntity,
	Serializable, IPayBean {

	/**
	 * isFree, isChargeBean and isLTO compare payType with these values, and isShareUnlock compares
	 * unlockType with UNLOCK_TYPE_SHARE.
	 */
	companion object {
		const val PAY_TYPE_FREE = 0
		const val PAY_TYPE_CHARGE = 1
		const val PAY_TYPE_LTO = 3
		//分享解锁类型 1
		const val UNLOCK_TYPE_SHARE = 1
	}

	//--------------------------------下载状态  start
	// 当前内置资源对应的下载状态 0:未下载 1:下载完成 2:下载中 3:下载暂停 5：等待下载 -1：下载失败
	var currentDownloadState = 0

	// 新增资源对应的下载状态 0:未下载 1:下载完成 2:下载中 3:下载暂停 5：等待下载 -1：下载失败
	var newDownloadState = 0
	//--------------------------------下载状态  end
	var minversion: String? = null
	var maxversion: String? = null
	var name: String? = null

	@SerializedName("zip_url")
	var zipUrl: String? = null
	var desc: String? = null
	var icon: String? = null
	var link: String? = null
	// 当前内置资源对应的版本号
	var currentZipVersion: String? = null

	// 新增资源对应的版本号
	@SerializedName("zip_version")
	var newZipVersion: String? = null

	// 相机对应的相册样式
	var albumStyle: Int? = null

	/**
	 * Room does not store this field, so progress lives only in memory. It is set through
	 * setDownloadProgress and copied by syncDownloadState.
	 */
	@Ignore
	private var mProgress = 0

	var recentUseTime: Long = 0

	@SerializedName("is_hot")
	var hasHotTag: Boolean? = null

	@SerializedName("is_new")
	var hasNewTag: Boolean? = null

	var disable = false

	//是否是本地素材
	@SerializedName("is_local")
	var local: Boolean? = null

	@SerializedName("material_icon")
	var materialIcon: String? = null

	/*
		用作排序
	 */
	var index: Int? = null

	/*
		预览提示文字
	 */
	@SerializedName("preview_toast")
	var previewToast: String? = null

	// albumStyle 为 10 时是在线素材
	val isOnline: Boolean
		get() = albumStyle != null && albumStyle == 10

	/**
	 * 获取存放sheet文件的绝对路径, 如果正在下载更新资源的话, 则获取更新的资源路径
	 * 否则就是当前资源路径
	 */
	val configurationPath: String
		get() = "$unzipPath${File.separator}configuration.plist"

	/**
	 * Room ignores this map, and getAllGroups hands out the same instance rather than a copy.
	 */
	@Ignore
	private var mGroups: ConcurrentHashMap<String, Group> = ConcurrentHashMap(16)

	/**
	 * The postprocessor fills this on its first run and reuses it afterwards.
	 */
	@Ignore
	private var parser: IBeanParser? = null
	/**
	 * Excluded from both Java serialization and Room, so a deserialized or loaded instance gets a
	 * fresh postprocessor from getPostprocessor.
	 */
	@Transient
	@Ignore
	private var mUnzipStrategy: AbsPostprocessor<*>? = null
	//------------------以下是订阅相关信息------------------------

	//付费模式
	@SerializedName("pay_type")
	var payType: Int? = null

	//0：无
	//1:分享解锁
	@SerializedName("unlock_type")
	var unlockType: Int? = 0

	@SerializedName("share_title")
	var shareTitle: String? = ""

	@SerializedName("share_text")
	var shareText: String? = ""

	@SerializedName("share_img")
	var shareImage: String? = ""

	@SerializedName("share_link")
	var shareLink: String? = ""

	@SerializedName("is_new_remind")
	var isNewRemind: Boolean? = false

	//商品ID
	@SerializedName("mt_product_id")
	var productId: String? = null

	//权益ID
	@SerializedName("permission_id")
	var permissionId: String? = null

	@SerializedName("shop_icon")
	var shopIcon: String? = null

	@SerializedName("shop_media")
	@Ignore
	var shopMedia: List<ShopMedia>? = null

	/**
	 * A null payType makes isFree, isLTO and isChargeBean all return false.
	 */
	fun isFree(): Boolean {
		return payType != null && payType == PAY_TYPE_FREE
	}

	fun isLTO(): Boolean {
		return payType != null && payType == PAY_TYPE_LTO
	}

	fun isShareUnlock(): Boolean {
		return unlockType == UNLOCK_TYPE_SHARE
	}

	// 是否新素材可以升级
	fun isUpdatable(): Boolean {
		// Example: current "1.0", new "1.1", currentDownloadState 1 and newDownloadState 0 give
		// true. Once newDownloadState becomes 1 the result is false, and it is also false when
		// both versions are null or equal.
		return !((currentZipVersion == null && newZipVersion == null) || currentZipVersion == newZipVersion) && currentDownloadState == 1 && newDownloadState != 1
	}

	fun getPayProductId(): String? {
		return productId
	}

	fun getPayPermissionId(): String? {
		return permissionId
	}

	override fun isChargeBean(): Boolean {
		return payType != null && payType == PAY_TYPE_CHARGE
	}

	//结束-----------------以下是订阅相关信息------------------------
	override fun toString(): String {
		return "albumStyle=$albumStyle materialId=$materialId name=$name downloadState=$currentDownloadState recentTime=$recentUseTime,shopMedia=${shopMedia?.size},index=$index"
	}

	override fun generateExtraDownloadEntity(group: Group?) {

	}

	override fun getAllGroups(): Map<String, Group> {
		if (mGroups == null) {
			mGroups = ConcurrentHashMap(16)
		}
		return mGroups
	}

	override fun getCommonDownloadState(): Int {
		//本地素材算作下载完成
		if (LocalShopMaterialHelper.isShopMaterialLocal(materialId)) {
			return 1
		}
		// Returns the state of whichever pair setDownloadState currently writes.
		return if (isUpdatable()) newDownloadState else currentDownloadState
	}

	override fun getDownloadProgress(): Int {
		return mProgress
	}

	override fun setDownloadProgress(progress: Int) {
		mProgress = progress
	}

	/**
	 * Unlike getCommonDownloadState, this never reports newDownloadState.
	 */
	override fun getDownloadState(): Int {
		return if (LocalShopMaterialHelper.isShopMaterialLocal(materialId)) {
			1
		} else currentDownloadState
	}

	// 可升级时写入新资源的状态, 否则写入当前资源的状态
	@Ignore
	override fun setDownloadState(state: Int) {
		// isUpdatable reads newDownloadState, so writing 1 here turns it false. From then on,
		// downloadVersion, unzipPath and later calls to this setter fall back to the current pair.
		if (isUpdatable()) {
			newDownloadState = state
		} else {
			currentDownloadState = state
		}
	}

	/**
	 * 下载地址
	 */
	override fun getDownloadUrl(): String {
		// A null zipUrl becomes "", which makes getAbsoluteSavePath return "".
		return if (zipUrl == null) "" else zipUrl!!
	}

	/**
	 * 获取zip存储的绝对路径
	 */
	override fun getAbsoluteSavePath(): String {
		if (downloadUrl.isEmpty()) {
			return ""
		}
		// Example: while updatable with newZipVersion "1.1" and id "10001", this gives zipDir +
		// "/1.1_10001_SM.zip". A null version is concatenated as the text "null".
		return PathUtils.zipDir() + File.separator + downloadVersion + "_" + id + "_SM.zip"
	}

	private val downloadVersion: String?
		get() = if (isUpdatable()) {
			newZipVersion
		} else {
			currentZipVersion
		}

	override fun getId(): String {
		return materialId
	}

	fun getMaxVersion(): String {
		return if (maxversion == null) "" else maxversion!!
	}

	fun getMinVersion(): String {
		return if (minversion == null) "" else minversion!!
	}

	/**
	 * 获取普通或者复杂类型资源处理的策略
	 */
	override fun getPostprocessor(): AbsPostprocessor<*> {
		// Built once per instance and reused on every later call.
		if (mUnzipStrategy != null) {
			return mUnzipStrategy!!
		}
		mUnzipStrategy = object : AbsPostprocessor<ShopMaterial>(this) {
			override fun process(): Boolean {
				// The parser is looked up under "ShopMaterial". If none is registered, process
				// returns false, and the lookup repeats on the next run.
				if (parser == null) {
					parser = CommonInjectHelper.parsers()["ShopMaterial"]
				}
				return if (parser != null) {
					parser!!.parse(this@ShopMaterial)
				} else false
			}
		}
		return mUnzipStrategy!!
	}

	/**
	 * 获得资源唯一文件名
	 */
	override fun getUniqueKey(): String {
		// Example: downloadVersion "1.1" and id "10001" give "SM_1.1_10001".
		return "SM_" + downloadVersion + "_" + id
	}

	/**
	 * 下载完成的资源对应的解压后的目录
	 * 根据资源是更新还是 真正的解压目录
	 */
	val unzipPath: String
		get() = if (isUpdatable()) {
			// While an update is pending, the directory is keyed by newZipVersion; otherwise it is
			// the current one.
			PathUtils.unzipDir() + File.separator + newZipVersion + "_" + id
		} else {
			currentUnZipPath
		}

	/**
	 * 获取当前内置资源文件解压后的路径
	 */
	val currentUnZipPath: String
		get() = PathUtils.unzipDir() + File.separator + currentZipVersion + "_" + id

	/**
	 * 获取当前版本内置资源索引配置给定资源路径
	 */
	val currentConfigurationPath: String
		get() = "$currentUnZipPath${File.separator}configuration.plist"

	/**
	 * True for local materials or when isNewDownloaded reports true.
	 */
	fun canUse(): Boolean {
		return LocalShopMaterialHelper.isShopMaterialLocal(materialId)
				|| isNewDownloaded()
	}

	override fun isFileLegal(): Boolean {
		return CommonInjectHelper.checkFileLegal("ShopMaterial", this)
	}

	// 2: 下载中, 5: 等待下载
	fun isDownloading(considerPendingDownload: Boolean = false): Boolean {
		// With considerPendingDownload, the check follows commonDownloadState, which counts local
		// as 1 and follows the new state while updatable. Otherwise it checks only the current
		// state.
		if (considerPendingDownload) {
			return commonDownloadState == 2
					|| commonDownloadState == 5
		}

		return downloadState == 2
				|| downloadState == 5
	}

	/**
	 * Progress is copied from any entity. States, currentZipVersion and albumStyle are copied only
	 * from another ShopMaterial, and newZipVersion is never copied.
	 */
	override fun syncDownloadState(entity: IDownloadEntity) {
		downloadProgress = entity.downloadProgress
		if (entity is ShopMaterial) {
			newDownloadState = entity.newDownloadState
			currentDownloadState = entity.currentDownloadState
			currentZipVersion = entity.currentZipVersion
			albumStyle = entity.albumStyle
		}
	}

	/**
	 * Versions and in-memory progress are left untouched.
	 */
	fun resetDownloadState() {
		albumStyle = null
		currentDownloadState = 0
		newDownloadState = 0
		recentUseTime = 0
	}

	// 从 configuration.plist 中读取 albumStyle
	fun parseConfig(isAssets: Boolean) {
		val parser = MtePlistParser()

		val configPath = configurationPath

		// Outside assets, this returns early when the FileUtils.isFileExist check on the path fails, and
		// albumStyle keeps its old value.
		if (!isAssets && !FileUtils.isFileExist(configPath)) {
			return
		}
		try {
			// The asset manager is passed only for assets. Otherwise null is passed and the path
			// is read from the file system.
			val rootDict = parser.parse(configPath, if (isAssets) BaseApplication.getApplication().assets else null)

			if (rootDict != null) {
				// Each entry overwrites albumStyle, so the last dictionary wins. An entry without
				// the key sets it to null.
				for (i in 0 until rootDict.size()) {
					val dict = rootDict.objectForIndex(i) as MteDict<Any>
					albumStyle = if (dict.objectForKey("albumStyle") != null) dict.intValueForKey("albumStyle") else null
				}
			}
		} catch (e: Exception) {
			// Parse failures are only printed, and albumStyle keeps whatever the loop had set.
			e.printStackTrace()
		}
	}

	/**
	 * Each check that can clear the need runs before the stored per-material share flag is
	 * consulted.
	 */
	fun needShare(): Boolean {
		if (!isShareUnlock()) return false //没有开启 分享解锁
		if (LocalShopMaterialHelper.isShopMaterialLocal(materialId)) return false //本地素材直接通过
		if (isNewDownloaded()) return false //已经下载完成
		if (getService(ModuleSubscribesApi::class.java).isVip()) return false //开通vip
		return !FrameworkSpManager.VChatCamera.isShareCameraSuccess(materialId)//是否分享过
	}
}
