/*
 * Turns rows of the local event table into one binary upload payload, and deletes those rows once
 * they count as uploaded. buildOnceData first deletes the rows from the previous build. It then
 * queries every event by priority and then id, and passes the cursor to writeEvents. writeEvents
 * loads each row into one reused EventModel, encodes it field by field in encodeEvent, and appends
 * it with a 4-byte length prefix. The payload is a 2-byte event count followed by those records.
 * eventIds, firstEventTime and eventNames are refilled by each build and read afterwards by
 * clearUploadedEvents, getFirstEventTime and hasAppStart, so those calls always reflect the most
 * recent build.
 */
package com.renvozo.library.analytics.exitinfo

import android.content.Context
import android.database.Cursor
import android.os.Build
import android.text.TextUtils
import android.util.Log

import com.renvozo.library.analytics.base.content.PrivacyControl
import com.renvozo.library.analytics.base.content.SensitiveData
import com.renvozo.library.analytics.base.content.SensitiveDataControl
import com.renvozo.library.analytics.base.contract.Gid
import com.renvozo.library.analytics.base.crypto.DataAssemblerUtils
import com.renvozo.library.analytics.base.crypto.lightavro.Encoder
import com.renvozo.library.analytics.base.crypto.lightavro.EncoderFactory
import com.renvozo.library.analytics.base.db.EventDeviceInfoHelper
import com.renvozo.library.analytics.base.storage.Persistence
import com.renvozo.library.analytics.base.utils.AppUtil
import com.renvozo.library.analytics.base.utils.DeviceUtil
import com.renvozo.library.analytics.base.utils.IoUtil
import com.renvozo.library.analytics.base.utils.JsonUtil
import com.renvozo.library.analytics.base.utils.Md5Util
import com.renvozo.library.analytics.sdk.content.TeemoContext
import com.renvozo.library.analytics.sdk.db.EventStoreManager
import com.renvozo.library.analytics.sdk.utils.OaIdManager
import com.renvozo.library.analytics.sdk.utils.TeemoLog

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.LinkedList

/**
 * App key, signature MD5, package name and screen resolution are read once here and reused for
 * every event this instance encodes.
 */
internal class EventDataAssembler(timestamp: Long, mTeemoContext: TeemoContext) {

    companion object {
        private const val TAG = "EventDataAssembler"
        /**
         * buildCount is checked against this, so the 32nd and later calls to buildOnceData on one
         * instance return null.
         */
        private const val MAX_BUILD_COUNT = 31
        /**
         * Both retry counters live in the companion object, so all instances share them. Each
         * allows two live lookups in total; after that the counter only decreases and the fallback
         * is never tried again.
         */
        private var oaidRetryCount = 2
        private var adIdRetryCount = 2
    }

    private val teemoContext = mTeemoContext
    private val appKey: String
    private val appSign: String
    private val packageName: String
    private val resolution: String
    /**
     * Holds the log id (not the event time) of the first row read in the latest build, and is 0
     * when no row was read.
     */
    private var firstEventTime: Long = 0L
    private var buildCount: Int = 0
    /**
     * Row ids written into the latest payload. clearUploadedEvents deletes exactly these rows, so
     * an id must stay here only if its event really went into the payload.
     */
    private var eventIds: LinkedList<String> = LinkedList()
    /**
     * Event ids of exactly 9 characters from the latest build, which is enough for hasAppStart to
     * find "app_start".
     */
    private val eventNames = LinkedList<String>()

    init {
        appKey = mTeemoContext.getAppKey()
        val context: Context = mTeemoContext.getContext()
        appSign = AppUtil.getSignatureMd5(context)
        packageName = context.packageName
        resolution = DeviceUtil.HardwareUtil.getScreenResolutionIfAllowed(context, mTeemoContext)
        val sdkVersionName: String = mTeemoContext.getSdkVersionName()
        TeemoLog.debug(
            TAG, "DataAssembler with AppKey[%s] AppSign[%s] Package[%s] " +
                    "Resolution[%s] OSType[%s] SDKType[%s]",
            appKey, appSign, packageName, resolution,
            "Android", "Android"
        )
    }

    /**
     * Writes the events list into stream.
     * @param cursor Cursor
     * *
     * @param stream Stream to be written
     * *
     * @return Write count of events
     */
    private fun writeEvents(cursor: Cursor, stream: ByteArrayOutputStream): Short {
        // All per-build state is reset, so these fields never mix rows from two builds.
        eventIds.clear()
        firstEventTime = 0

        eventNames.clear()

        // One model and one scratch stream are reused for every row. encodeEvent resets the stream
        // before writing, and every model field is overwritten below, so nothing carries over from
        // the previous row.
        val model = EventModel()
        val packageStream = ByteArrayOutputStream()
        // A Byte counter caps one payload at 127 events even though the method returns a Short.
        // moveToNext runs before the cap check, so the cursor advances one extra row that is never
        // read.
        var writeCount: Byte = 0
        while (cursor.moveToNext() && writeCount < Byte.MAX_VALUE) {
            // Columns are read by fixed position, so the projection returned by
            // EventStoreManager.queryEvents must keep this column order.
            val id = cursor.getLong(0)
            val eventId = cursor.getString(1)
            val eventType = cursor.getInt(2)
            val eventCategory = cursor.getInt(3)
            val time: Long = cursor.getLong(4)
            val duration = cursor.getLong(5)
            val params = cursor.getString(6)
            val deviceInfo = cursor.getString(7)
            val logId = cursor.getLong(10)
            val switchStates = cursor.getString(11)
            val permissions = cursor.getString(12)
            val bssid = cursor.getString(13)
            val geoLocationInfo = cursor.getString(14)
            val session = cursor.getString(17)
            eventIds.add(id.toString())
            // Only the first row read sets this, even if that row is later skipped because its
            // encoding fails.
            if (firstEventTime == 0L) {
                firstEventTime = logId
            }
            // "app_start" is 9 characters long, so filtering on length keeps every name
            // hasAppStart can match.
            if (eventId.length == 9) {
                eventNames.add(eventId)
            }

            model.setId(id)
            model.setEventId(eventId)
            model.setEventType(eventType)
            model.setEventSource(eventCategory)
            model.setTime(time)
            model.setDuration(duration)
            model.setParams(params)
            model.setDeviceInfo(deviceInfo)
            model.setSession(session)
            // The log type is 2 in debug mode or in the test environment, and 1 otherwise.
            model.setLogType(if (teemoContext.isDebugMode()) 2 else 1)
            if (teemoContext.isTestEnvironment()) model.setLogType(2)
            model.setLogId(logId)
            // The log order is the row's own _id, so the receiver can restore insertion order
            // within one log id.
            model.setLogOrder(id)
            model.setSwitchStates(switchStates)
            model.setPermissions(permissions)
            model.setBssid(bssid)
            model.setGeoLocationInfo(geoLocationInfo)

            // The model is formatted only when the log level is below INFO, which avoids building
            // the long toString output.
            if (TeemoLog.getLevel() < Log.INFO) {
                TeemoLog.debug(TAG, "Assembler:%s", model)
            }
            encodeEvent(packageStream, model)
            // An empty scratch stream means encodeEvent caught an exception. The id is removed
            // again so clearUploadedEvents will not delete an event that was never sent.
            if (packageStream.size() == 0) {
                eventIds.removeLast()
                continue
            }
            // The record is appended only after encoding succeeds, so the count and the records
            // stay in step.
            writeLengthPrefixed(stream, packageStream)
            writeCount++
        }

        IoUtil.closeQuietly(packageStream)
        return writeCount.toShort()
    }

    /**
     * Writes an optional int. A negative value writes branch index 0 and nothing else; otherwise
     * it writes branch index 1 followed by the value. For example, the default -1 writes only
     * index 0, while 1 writes index 1 and then 1.
     */
    private fun encodeBackground(encoder: Encoder, value: Int) {
        if (value < 0) {
            encoder.writeIndex(0)
        } else {
            encoder.writeIndex(1)
            encoder.writeInt(value)
        }
    }

    /**
     * Writes one event as a fixed positional sequence, so the reader depends on this exact order.
     * Every privacy-gated branch writes the same number and kind of fields in both arms, which
     * keeps later fields aligned whether or not a permission is granted.
     */
    private fun encodeEvent(stream: ByteArrayOutputStream, model: EventModel) {
        stream.reset()
        val factory: EncoderFactory = EncoderFactory.get()
        val encoder = factory.binaryEncoder(stream, null)
        val context = TeemoContext.getInstance()
        try {
            // A null event id throws here. The catch below then empties the stream, and
            // writeEvents skips the row.
            encoder.writeString(model.getEventId()!!)
            encoder.writeInt(model.getEventType())
            encoder.writeInt(model.getEventSource())
            encoder.writeLong(model.getTime())
            val deviceInfo: String = model.getDeviceInfo() ?: ""
            val deviceInfoObj = JsonUtil.wrap(deviceInfo)
            val deviceModelFromHeader = deviceInfoObj.getString("device_model", "")
            // When not in basic mode and the stored header has no device model, the model, OS
            // version, language, brand, IMEI (before Android Q) and OS info are read live from the
            // system instead of from the stored header.
            val loadDeviceModelFromSystem = !teemoContext.isBasicMode() && TextUtils.isEmpty(deviceModelFromHeader)

            DataAssemblerUtils.encodeOptionalJsonObject(encoder, model.getEventType(), model.getParams())
            DataAssemblerUtils.encodeString(encoder, model.getSession()) // session_info
            DataAssemblerUtils.encodeLong(encoder, model.getDuration()) // duration

            encoder.writeString(appKey)
            encoder.writeString(deviceInfoObj.getString("app_version", ""))
            encoder.writeString("Android")
            encoder.writeString(deviceInfoObj.getString("sdk_version", ""))
            // This is evaluated once and reused for the model/resolution, OS and hardware-info
            // blocks and os_info, so all of them follow the same permission answer.
            val C_HARDWARE_ACCESSORIES = teemoContext.isAllowed(PrivacyControl.C_HARDWARE_ACCESSORIES)
            if (C_HARDWARE_ACCESSORIES) {
                val deviceModel = if (loadDeviceModelFromSystem) {
                    DeviceUtil.HardwareUtil.getModel(context)
                } else {
                    deviceModelFromHeader
                }
                encoder.writeString(deviceModel)
                encoder.writeString(resolution)
            } else {
                encoder.writeString("")
                encoder.writeString("")
            }
            encoder.writeString(deviceInfoObj.getString("channel", ""))
            if (teemoContext.isAllowed(PrivacyControl.C_NETWORK_TYPE)) {
                encoder.writeString(deviceInfoObj.getString("carrier", ""))
                encoder.writeString(deviceInfoObj.getString("network", ""))
            } else {
                encoder.writeString("")
                encoder.writeString("")
            }
            encoder.writeString("Android")
            if (C_HARDWARE_ACCESSORIES) {
                var osVersion: String
                var osLanguage: String
                if (loadDeviceModelFromSystem) {
                    osVersion = DeviceUtil.HardwareUtil.getOsVersion(context)
                    osLanguage = AppUtil.getLanguageAndCountryCombine()
                } else {
                    osVersion = deviceInfoObj.getString("os_version", "")
                    osLanguage = deviceInfoObj.getString("language", "")
                }
                encoder.writeString(osVersion)
                encoder.writeString(osLanguage)
            } else {
                encoder.writeString("")
                encoder.writeString("")
            }
            // is_root defaults to 2 when the header lacks it.
            encoder.writeInt(deviceInfoObj.getInt("is_root", 2))
            DataAssemblerUtils.encodeString(encoder, deviceInfoObj.getString("uid", null))

            if (teemoContext.isAllowed(PrivacyControl.C_TIMEZONE)) {
                DataAssemblerUtils.encodeString(encoder, deviceInfoObj.getString("timezone", null))
            } else {
                DataAssemblerUtils.encodeString(encoder, null)
            }

            if (teemoContext.isAllowed(PrivacyControl.C_GPS)) {
                DataAssemblerUtils.encodeDouble(encoder, deviceInfoObj.getDouble("latitude", 0.0))
                DataAssemblerUtils.encodeDouble(encoder, deviceInfoObj.getDouble("longitude", 0.0))
            } else {
                DataAssemblerUtils.encodeDouble(encoder, 0.0)
                DataAssemblerUtils.encodeDouble(encoder, 0.0)
            }

            DataAssemblerUtils.encodeString(encoder, appSign)
            DataAssemblerUtils.encodeString(encoder, packageName)

            if (teemoContext.isAllowed(PrivacyControl.C_IMEI)) {
                // The live IMEI lookup runs only below Android Q and only when reading from the
                // system. It writes the helper's second entry before its first, into the same two
                // slots the header branch fills with imei and current_imei.
                if (loadDeviceModelFromSystem && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    val ids: Array<String?> = EventDeviceInfoHelper.getImeis(teemoContext)
                    DataAssemblerUtils.encodeString(encoder, ids[1])
                    DataAssemblerUtils.encodeString(encoder, ids[0])
                } else {
                    DataAssemblerUtils.encodeString(encoder, deviceInfoObj.getString("imei", null))
                    DataAssemblerUtils.encodeString(encoder, deviceInfoObj.getString("current_imei", null))
                }
            } else {
                DataAssemblerUtils.encodeString(encoder, null)
                DataAssemblerUtils.encodeString(encoder, null)
            }

            if (teemoContext.isAllowed(PrivacyControl.C_ICCID)) {
                DataAssemblerUtils.encodeString(encoder, deviceInfoObj.getString("iccid", null))
                DataAssemblerUtils.encodeString(encoder, deviceInfoObj.getString("current_iccid", null))
            } else {
                DataAssemblerUtils.encodeString(encoder, null)
                DataAssemblerUtils.encodeString(encoder, null)
            }

            if (teemoContext.isAllowed(PrivacyControl.C_MAC_ADDR)) {
                DataAssemblerUtils.encodeString(encoder, deviceInfoObj.getString("mac_addr", null))
            } else {
                DataAssemblerUtils.encodeString(encoder, null)
            }

            if (teemoContext.isAllowed(PrivacyControl.C_ANDROID_ID)) {
                var androidId = deviceInfoObj.getString("android_id", null)
                val currentAndroidId = deviceInfoObj.getString("current_android_id", null)
                // An empty stored Android ID falls back to the helper's first entry. The current
                // ID then falls back to that same value when it is also empty, so both slots are
                // filled from one source.
                if (androidId.isNullOrEmpty()) {
                    androidId = EventDeviceInfoHelper.getHandledAndroidId(teemoContext)[0]
                }
                val current = if (currentAndroidId.isNullOrEmpty()) androidId else currentAndroidId
                DataAssemblerUtils.encodeString(encoder, androidId)
                DataAssemblerUtils.encodeString(encoder, current)
            } else {
                DataAssemblerUtils.encodeString(encoder, null)
                DataAssemblerUtils.encodeString(encoder, null)
            }

            if (teemoContext.isAllowed(PrivacyControl.C_ADVERTISING_ID)) {
                var advertisingId = deviceInfoObj.getString("advertising_id", null)
                // When no ad ID is stored, the helper is asked first and OaIdManager only while
                // adIdRetryCount lasts. The short-circuit means the counter drops only on calls
                // where the helper returned nothing. The looked-up value may be MD5-hashed and is
                // written to both ad ID slots.
                if (TextUtils.isEmpty(advertisingId)) {
                    advertisingId = EventDeviceInfoHelper.getAdvertisingId()
                    if (TextUtils.isEmpty(advertisingId) && adIdRetryCount-- > 0) {
                        advertisingId = OaIdManager.getInstance().getAdvertisingId()
                    }
                    if (teemoContext.getSensitiveDataControl(SensitiveData.ADVERTISING_ID) ==
                        SensitiveDataControl.MD5) advertisingId = Md5Util.md5(advertisingId)
                    DataAssemblerUtils.encodeString(encoder, advertisingId)
                } else {
                    // With a stored ad ID, the first slot gets it unhashed and the second slot
                    // gets current_advertising_id from the header.
                    DataAssemblerUtils.encodeString(encoder, advertisingId)
                    advertisingId = deviceInfoObj.getString("current_advertising_id", null)
                }
                DataAssemblerUtils.encodeString(encoder, advertisingId)
            } else {
                DataAssemblerUtils.encodeString(encoder, null)
                DataAssemblerUtils.encodeString(encoder, null)
            }

            // These two positional slots are always written as null.
            DataAssemblerUtils.encodeString(encoder, null)

            DataAssemblerUtils.encodeString(encoder, null)

            if (teemoContext.isAllowed(PrivacyControl.C_GID)) {
                var gid = deviceInfoObj.getString("gid", null)
                // A missing gid is fetched from the provider. A null provider throws, which makes
                // the event be skipped. The status is stored back into deviceInfoObj so the
                // gid_status field below can read it.
                if (gid.isNullOrEmpty()) {
                    val provider: Gid.GidProvider = teemoContext.getGidProvider()!!
                    val gidRecord: Gid.GidModel = provider.getGidModel(teemoContext, false)
                    gid = gidRecord.getId()
                    deviceInfoObj.put("gid_status", gidRecord.getStatus().toString())
                }
                DataAssemblerUtils.encodeString(encoder, gid)
            } else {
                DataAssemblerUtils.encodeString(encoder, null)
            }

            // This must run after the gid block, because that block may have just added gid_status
            // to deviceInfoObj.
            if (teemoContext.isAllowed(PrivacyControl.C_GID)) {
                DataAssemblerUtils.encodeString(encoder, deviceInfoObj.getString("gid_status", null))
            } else {
                DataAssemblerUtils.encodeString(encoder, null)
            }

            if (teemoContext.isAllowed(PrivacyControl.C_IMSI)) {
                DataAssemblerUtils.encodeString(encoder, deviceInfoObj.getString("imsi", null))
            } else {
                DataAssemblerUtils.encodeString(encoder, null)
            }

            // ab_codes为远端配置,不做敏感控制
            val abCodes = deviceInfoObj.getString("ab_codes", null)
            DataAssemblerUtils.encodeIntList(encoder, abCodes)

            if (C_HARDWARE_ACCESSORIES) {
                // cpu_info is written only when the event carries switch states; otherwise that
                // slot gets a null object.
                if (TextUtils.isEmpty(model.getSwitchStates())) {
                    DataAssemblerUtils.encodeJsonObject(encoder, null)
                } else {
                    DataAssemblerUtils.encodeJsonObject(encoder, deviceInfoObj.getString("cpu_info", null))
                }
                DataAssemblerUtils.encodeJsonObject(encoder, deviceInfoObj.getString("ram_info", null))
                DataAssemblerUtils.encodeJsonObject(encoder, deviceInfoObj.getString("rom_info", null))
                DataAssemblerUtils.encodeJsonObject(encoder, deviceInfoObj.getString("sd_card_info", null))
                DataAssemblerUtils.encodeJsonObject(encoder, deviceInfoObj.getString("battery_info", null))
                DataAssemblerUtils.encodeJsonObject(encoder, deviceInfoObj.getString("camera_info", null))
                // Brand follows the same live-versus-header choice as model and OS version.
                val brand = if (loadDeviceModelFromSystem) DeviceUtil.HardwareUtil.getBrand(context) else deviceInfoObj.getString("brand", "")
                encoder.writeString(brand)
            } else {
                DataAssemblerUtils.encodeJsonObject(encoder, null)
                DataAssemblerUtils.encodeJsonObject(encoder, null)
                DataAssemblerUtils.encodeJsonObject(encoder, null)
                DataAssemblerUtils.encodeJsonObject(encoder, null)
                DataAssemblerUtils.encodeJsonObject(encoder, null)
                DataAssemblerUtils.encodeJsonObject(encoder, null)
                encoder.writeString("")
            }

            DataAssemblerUtils.encodeAbCodes(encoder, deviceInfoObj.getString("ab_info", null))

            encoder.writeInt(model.getLogType())

            DataAssemblerUtils.encodeJsonObject(encoder, deviceInfoObj.getString("app_global_params", null))
            DataAssemblerUtils.encodeJsonObject(encoder, model.getSwitchStates())
            DataAssemblerUtils.encodeJsonObject(encoder, model.getPermissions())
            if (teemoContext.isAllowed(PrivacyControl.C_BSSID)) {
                // Characters at or below a space are trimmed from both ends of the BSSID, and a
                // null BSSID is written as an empty string rather than null.
                DataAssemblerUtils.encodeString(encoder, if (model.getBssid() != null) model.getBssid()!!.trim { it <= ' ' } else "") // currentBssId
            } else {
                DataAssemblerUtils.encodeString(encoder, null)
            }

            // logId and logOrder are written as decimal strings. For example, a row with _id 42
            // has logOrder "42".
            DataAssemblerUtils.encodeString(encoder, model.getLogId().toString()) // logId
            DataAssemblerUtils.encodeString(encoder, model.getLogOrder().toString()) // logOrder

            if (teemoContext.isAllowed(PrivacyControl.C_GPS)) {
                DataAssemblerUtils.encodeJsonObject(encoder, model.getGeoLocationInfo())
            } else {
                DataAssemblerUtils.encodeJsonObject(encoder, null)
            }
            DataAssemblerUtils.encodeString(encoder, deviceInfoObj.getString("g_uuid", null))
            if (teemoContext.isAllowed(PrivacyControl.C_MSA_IDS)) {
                var oaid = deviceInfoObj.getString("oaid", null)
                // A missing OAID is looked up only on Android P and later: first from persisted
                // storage, then live from OaIdManager while oaidRetryCount lasts. Below P an empty
                // header value is written unchanged.
                if (TextUtils.isEmpty(oaid)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // oaid in db
                        oaid = EventDeviceInfoHelper.getPersistedValue(teemoContext, Persistence.KEY_OAID, null)
                        if (TextUtils.isEmpty(oaid) && oaidRetryCount-- > 0) {
                            oaid = OaIdManager.getInstance().getOaid()
                        }
                    }
                }
                DataAssemblerUtils.encodeString(encoder, oaid)
                DataAssemblerUtils.encodeString(encoder, deviceInfoObj.getString("vaid", null))
                DataAssemblerUtils.encodeString(encoder, deviceInfoObj.getString("aaid", null))
            } else {
                DataAssemblerUtils.encodeString(encoder, null)
                DataAssemblerUtils.encodeString(encoder, null)
                DataAssemblerUtils.encodeString(encoder, null)
            }
            DataAssemblerUtils.encodeJsonObject(encoder, deviceInfoObj.getString("package_info", null))
            DataAssemblerUtils.encodeJsonArray(encoder, deviceInfoObj.getString("trace_info", null))
            DataAssemblerUtils.encodeJsonObject(encoder, deviceInfoObj.getString("id_params", null))
            // os_info is taken live from the helper or from the header, following the same rule as
            // the other hardware fields.
            if (C_HARDWARE_ACCESSORIES) {
                DataAssemblerUtils.encodeJsonObject(encoder,
                        if (loadDeviceModelFromSystem) EventDeviceInfoHelper.getOsInfo(teemoContext) else deviceInfoObj.getString("os_info", null))
            } else {
                DataAssemblerUtils.encodeJsonObject(encoder, null)
            }
            if (teemoContext.isAllowed(PrivacyControl.C_COUNTRY_CODE)) {
                DataAssemblerUtils.encodeString(encoder, deviceInfoObj.getString("country_code", null))
            } else {
                DataAssemblerUtils.encodeString(encoder, null)
            }
            encodeBackground(encoder, deviceInfoObj.getInt("is_background", -1))
            // Exceptions are logged, not rethrown, and the stream is emptied so the caller skips
            // the event.
            encoder.flush()
        } catch (e: Exception) {
            TeemoLog.exception(TAG, "", e)
            stream.reset()
        }
    }

    /**
     * Copies the 4-byte length and then the payload into one array, so each record is read back by
     * its length. For example, a 100-byte event becomes 104 bytes starting 00 00 00 64 (ByteBuffer
     * is big-endian). A write failure is only logged.
     */
    private fun writeLengthPrefixed(stream: ByteArrayOutputStream, source: ByteArrayOutputStream) {
        val sourceBytes = ByteArray(source.size() + 4)
        val buffer = ByteBuffer.wrap(sourceBytes)
        buffer.putInt(source.size())
        buffer.put(source.toByteArray())

        try {
            stream.write(sourceBytes)
        } catch (e: Exception) {
            TeemoLog.exception(TAG, "", e)
        }
    }

    /**
     * Builds once complete upload data by the data in events database.
     * @return ByteArray as the data to be uploaded
     */
    fun buildOnceData(): ByteArray? {
        // Rows from the previous build are deleted first. A second call to this method therefore
        // marks the previous payload as uploaded, so callers should call it again only after a
        // successful upload.
        clearUploadedEvents()
        // The counter is raised before the check, so calls 1 to 31 proceed. On the 32nd call the
        // previous batch has still been deleted above.
        if (++buildCount > MAX_BUILD_COUNT) {
            TeemoLog.warn(TAG, "BuildOnceData count is maximum number of MAX_BUILD_COUNT.")
            return null
        }
        eventIds = LinkedList<String>()
        // Events with higher event_priority come first, and ties keep insertion order by _id. A
        // null cursor returns null.
        val cursor = EventStoreManager.queryEvents(teemoContext.getContext(),
                null, null, null, "event_priority DESC,_id ASC") ?: return null
        val stream = ByteArrayOutputStream()
        try {
            val writeCount = writeEvents(cursor, stream)
            TeemoLog.info(TAG, "Build upload size:" + writeCount)
            // With no encodable rows the result is null, and nothing is queued for deletion.
            if (writeCount.toShort() == 0.toShort()) {
                return null
            }

            // Layout: a 2-byte big-endian count, then the length-prefixed records. For example,
            // three events of 100, 120 and 80 bytes give 2 + 3×4 + 300 = 314 bytes.
            val byteBuffer = ByteBuffer.allocate(stream.size() + 2)
            byteBuffer.putShort(writeCount)
            byteBuffer.put(stream.toByteArray())
            return byteBuffer.array()
        } catch (e: Exception) {
            TeemoLog.error(TAG, "Failed buildOnceData:" + e.message)
            // On failure the ids are dropped, so the next clear deletes nothing and the rows are
            // built again later.
            eventIds.clear()
            return null
        } finally {
            cursor.close()
            IoUtil.closeQuietly(stream)
        }

    }

    /**
     * Clear records in database as uploaded successfully.
     */
    fun clearUploadedEvents() {
        // Joins the stored ids into a SQL IN list. For ids 5, 6 and 9 the builder holds "5,6,9,",
        // the trailing comma is cut, and the clause becomes "_id IN (5,6,9)". An empty list does
        // nothing.
        val builder = StringBuilder()
        if (!eventIds.isEmpty()) {
            val iterator = eventIds.iterator()
            while (iterator.hasNext()) {
                builder.append(iterator.next()).append(",")
            }
            var where = "_id" + " IN (" + StringBuilder(
                    builder.substring(0, builder.length - 1)) + ")"
            EventStoreManager.deleteEvents(teemoContext.getContext(), where, null)
            // The list is cleared so a repeated call cannot delete the same ids twice.
            eventIds.clear()
        }
    }

    /**
     * Returns the first row's log id as text, or "0" when the latest build read no rows.
     */
    fun getFirstEventTime(): String {
        return "" + firstEventTime
    }

    fun hasAppStart(): Boolean {
        // Reports whether the latest build contained an "app_start" event. The list keeps only
        // 9-character names, which include that one.
        for (name in eventNames) {
            if (TextUtils.equals(name, "app_start")) {
                return true
            }
        }
        return false
    }

    /**
     * A mutable holder for one cursor row, reused by writeEvents for every row. Each of its fields
     * is set again for each row before encodeEvent reads it.
     */
    private inner class EventModel {
        private var id: Long = 0
        private var eventId: String? = null
        private var eventType: Int = 0
        private var eventSource: Int = 0
        private var time: Long = 0
        private var duration: Long = 0
        private var params: String? = null
        private var deviceInfo: String? = null
        private var session: String? = null
        private var logType: Int = 0
        private var switchStates: String? = null
        private var permissions: String? = null
        private var bssid: String? = null
        private var geoLocationInfo: String? = null
        private var logId: Long = 0
        private var logOrder: Long = 0

        internal fun getParams(): String? {
            return params
        }

        internal fun getPermissions(): String? {
            return permissions
        }

        internal fun getSession(): String? {
            return session
        }

        internal fun getSwitchStates(): String? {
            return switchStates
        }

        internal fun getTime(): Long {
            return time
        }

        internal fun getBssid(): String? {
            return bssid
        }

        internal fun setEventSource(eventSource: Int) {
            this.eventSource = eventSource
        }

        internal fun setDuration(duration: Long) {
            this.duration = duration
        }

        internal fun setBssid(bssid: String?) {
            this.bssid = bssid
        }

        internal fun getDeviceInfo(): String? {
            return deviceInfo
        }

        internal fun setEventType(eventType: Int) {
            this.eventType = eventType
        }

        internal fun setId(id: Long) {
            this.id = id
        }

        internal fun setDeviceInfo(deviceInfo: String?) {
            this.deviceInfo = deviceInfo
        }

        internal fun getDuration(): Long {
            return duration
        }

        internal fun setLogType(logType: Int) {
            this.logType = logType
        }

        internal fun setLogId(logId: Long) {
            this.logId = logId
        }

        internal fun setEventId(eventId: String?) {
            this.eventId = eventId
        }

        internal fun getEventId(): String? {
            return eventId
        }

        internal fun setLogOrder(logOrder: Long) {
            this.logOrder = logOrder
        }

        internal fun setGeoLocationInfo(geoLocationInfo: String?) {
            this.geoLocationInfo = geoLocationInfo
        }

        internal fun getEventSource(): Int {
            return eventSource
        }

        internal fun setTime(time: Long) {
            this.time = time
        }

        internal fun setParams(params: String?) {
            this.params = params
        }

        internal fun getEventType(): Int {
            return eventType
        }

        internal fun setPermissions(permissions: String?) {
            this.permissions = permissions
        }

        internal fun getGeoLocationInfo(): String? {
            return geoLocationInfo
        }

        internal fun setSession(session: String?) {
            this.session = session
        }

        internal fun getLogId(): Long {
            return logId
        }

        internal fun setSwitchStates(switchStates: String?) {
            this.switchStates = switchStates
        }

        internal fun getLogOrder(): Long {
            return logOrder
        }

        internal fun getLogType(): Int {
            return logType
        }

        /**
         * Used only by the debug log in writeEvents. The output includes the raw device info and
         * location strings.
         */
        override fun toString(): String {
            return "Model{" +
                    "mId=" + id +
                    ", mEventId='" + eventId + '\'' +
                    ", mEventType=" + eventType +
                    ", mEventSource=" + eventSource +
                    ", mTime=" + time +
                    ", mDuration=" + duration +
                    ", mParams='" + params + '\'' +
                    ", mDeviceInfo='" + deviceInfo + '\'' +
                    ", mSession='" + session + '\'' +
                    ", mLogType=" + logType +
                    ", mSwitchStates='" + switchStates + '\'' +
                    ", mPermissions='" + permissions + '\'' +
                    ", mBssid='" + bssid + '\'' +
                    ", mGeoLocationInfo='" + geoLocationInfo + '\'' +
                    ", mLogId=" + logId +
                    ", mLogOrder=" + logOrder +
                    '}'
        }
    }
}
