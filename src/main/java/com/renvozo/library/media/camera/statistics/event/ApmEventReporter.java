/*
 * A lazily created singleton that owns one statistics object for each camera event (open, quit,
 * switch camera, switch ratio, capture, take picture) and sends finished events to an
 * AbsBaseStatistics backend. The static init or initWithData must run before the first
 * getInstance, because the constructor takes the preset backend and data once and then clears
 * them. All event objects share one IEventStatisticsData. An EventLifecycleCorrector wraps them
 * and gets activity callbacks both from the registered Application and from the onX methods. The
 * reporting methods fill device and SDK fields through BaseDeviceInfo, or build JSON payloads
 * before handing them to the backend.
 */
package com.renvozo.library.media.camera.statistics.event;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.WorkerThread;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.renvozo.library.media.camera.statistics.AbsBaseStatistics;
import com.renvozo.library.media.camera.statistics.BaseDeviceInfo;
import com.renvozo.library.media.camera.statistics.StatisticsStoreUtil;
import com.renvozo.library.media.camera.statistics.StatisticsTeemoImpl;
import com.renvozo.library.media.camera.strategy.MTCameraStrategyManager;
import com.renvozo.library.media.camera.strategy.adapter.MTCameraSimpleStrategyAdapter;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.renderarch.arch.data.TimeConsumingCollector;
import com.renvozo.library.media.renderarch.arch.statistics.ChildEvent;
import com.renvozo.library.media.renderarch.arch.statistics.EventsStatisticsManager;
import com.renvozo.library.media.renderarch.arch.statistics.OnlineLogHelper;
import com.renvozo.library.media.renderarch.arch.statistics.face.IEventStatistics;
import com.renvozo.library.media.renderarch.arch.statistics.face.IEventStatisticsLoadMaterial;
import com.renvozo.library.media.renderarch.arch.statistics.face.IEventStatisticsOpenCamera;
import com.renvozo.library.media.renderarch.arch.statistics.face.IEventsStatisticsManager;
import com.renvozo.library.media.renderarch.arch.statistics.face.IStatisticsReporter;
import com.renvozo.remote.config.RemoteConfigInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ApmEventReporter implements IEventsStatisticsManager, IStatisticsReporter {
	/**
	 * Never null after construction, because the constructor falls back to the default statistics
	 * singleton.
	 */
	@NonNull
	private AbsBaseStatistics statistics;

	/**
	 * Shared by every event object built here, including each one made by
	 * createLoadMaterialStatistics.
	 */
	private final IEventStatisticsData eventData;
	private Map<Class<?>, IEventStatistics> eventStatisticsMap = new HashMap<>(2);

	private EventStatisticsOpenCameraExt openCameraExt;
	private EventStatisticsOpenCamera openCameraStats;
	private EventStatisticsQuitCamera quitCameraStats;
	private EventStatisticsSwitchCamera switchCameraStats;
	private EventStatisticsSwitchRatio switchRatioStats;
	private EventStatisticsCapture captureStats;
	private EventStatisticsTakePicture takePictureStats;
	private EventLifecycleCorrector lifecycleCorrector;

	/**
	 * Handed over once: the constructor reads it and then sets it to null, so only the first
	 * instance uses it.
	 */
	private static volatile AbsBaseStatistics presetStatistics;
	private static IEventStatisticsData presetData;
	/**
	 * Must be set before the first getInstance for lifecycle registration to happen; if it is
	 * null, the corrector gets only the manual onX calls.
	 */
	private static Application application;
	private static String reporterTag;

	public static interface IActivityTypeProxy {

		boolean shouldTrackActivity(Activity activity);

		boolean shouldIgnoreActivity(Activity activity);
	}

	/**
	 * 事件集：主事件名称，例如open_camera等。
	 */
	public final static List<String> eventNames = new ArrayList<String>() {
		{
			add("open_camera");
			add("quit_camera");
			add("switch_camera");
			add("switch_ratio");
			add("take_picture_event");
			add("capture_event");
		}
	};

	static {
		// Runs when the class loads, before any instance exists, adding every main event name to
		// the set tracked by TimeConsumingCollector.
		TimeConsumingCollector.trackedEventNames.addAll(eventNames);
	}

	/**
	 * Read only in the constructor, so a proxy set after the instance exists never reaches its
	 * corrector.
	 */
	private static IActivityTypeProxy activityTypeProxy;

	public static String getReporterTag() {
		return reporterTag;
	}

	/**
	 * The order matters: backend, then data, then data.init(), then the event objects that take
	 * the data, then the corrector that wraps them, then registration.
	 */
	public ApmEventReporter() {
		this.statistics = presetStatistics;
		if (statistics == null) {
			statistics = StatisticsTeemoImpl.getInstance();
		}
		// Cleared so that any later construction falls back to the default backend instead of
		// reusing the preset.
		presetStatistics = null;

		// 加载eventdata
		if (presetData != null) {
			eventData = presetData;
			presetData = null;
		} else {
			eventData = new EventStatisticsData();
		}

		// init() runs on preset data as well as fresh data, before any event object receives it.
		eventData.init();
		// 加载openCamera的扩展统计接口
		openCameraExt = new EventStatisticsOpenCameraExt(eventData);
		// 加载normal统计的接口
		openCameraStats = new EventStatisticsOpenCamera(eventData, openCameraExt);
		quitCameraStats = new EventStatisticsQuitCamera(eventData);
		switchCameraStats = new EventStatisticsSwitchCamera(eventData);
		switchRatioStats = new EventStatisticsSwitchRatio(eventData);
		captureStats = new EventStatisticsCapture(eventData);
		takePictureStats = new EventStatisticsTakePicture(eventData);

		// The corrector holds all seven objects, so one lifecycle call reaches each of them.
		lifecycleCorrector = new EventLifecycleCorrector(openCameraStats, quitCameraStats, switchCameraStats, switchRatioStats, captureStats, takePictureStats, openCameraExt);
		// Registration happens only here, once per instance; an application supplied after
		// getInstance is never registered.
		if (application != null) {
			application.registerActivityLifecycleCallbacks(lifecycleCorrector);
		}
		// The camera's own code reaches the same events through EventsStatisticsManager.
		EventsStatisticsManager.getInstance().putEvent("open_camera", openCameraStats);
		EventsStatisticsManager.getInstance().putEvent("take_picture", takePictureStats);
		lifecycleCorrector.setActivityTypeProxy(activityTypeProxy);
	}

	/**
	 * Passes null data, so the constructor creates a fresh EventStatisticsData.
	 */
	public static void init(Application application, IActivityTypeProxy proxy, AbsBaseStatistics statistics) {
		initWithData(application, null, proxy, statistics);
	}


	/**
	 * Only stores static values for the next constructor run; after the instance exists, only
	 * getApplication sees a change.
	 */
	public static void initWithData(Application application, IEventStatisticsData data, IActivityTypeProxy proxy, AbsBaseStatistics statistics) {
		presetData = data;
		activityTypeProxy = proxy;
		if (Logger.isEnabled()) {
			Logger.debug("ApmEventReporter", "[ApmApplicationNPE]ApmEventReporterInit,application:" + application);
		}
		ApmEventReporter.application = application;
		presetStatistics = statistics;
	}

	/**
	 * Starts a local config load and a network config load independently. Each successful
	 * completion sets up online logging, so it can happen twice.
	 */
	@WorkerThread
	public static void loadRemoteConfig(Application app) {
		// The store's app context is set before either config load is started.
		StatisticsStoreUtil.setAppContext(app);
		MTCameraStrategyManager.getInstance().loadConfigFromLocal(new OnCompleteListener<RemoteConfigInfo>() {
			@Override
			public void onComplete(@NonNull Task<RemoteConfigInfo> task) {
				if (Logger.isEnabled()) {
					Logger.debug("MTCameraSimpleStrategyAdapter", "load remote config from local complete,successful:" + task.isSuccessful());
				}

				if (task.isSuccessful()) {
					initBuglyLog();
				}
			}
		});
		MTCameraStrategyManager.getInstance().loadConfigFromNetwork(new OnCompleteListener<Boolean>() {
			@Override
			public void onComplete(@NonNull Task<Boolean> task) {
				if (Logger.isEnabled()) {
					Logger.debug("MTCameraSimpleStrategyAdapter", "load remote config from network complete,successful:" + task.isSuccessful());
				}

				if (task.isSuccessful()) {
					initBuglyLog();
				}
			}
		});
	}

	public static void setReporterTag(@NonNull String reporterTag) {
		ApmEventReporter.reporterTag = reporterTag;
	}

	private static void initBuglyLog() {
		if (Logger.isEnabled()) {
			Logger.debug("MTCameraSimpleStrategyAdapter", "initBuglyLog");
		}
		OnlineLogHelper.init(MTCameraSimpleStrategyAdapter.getInstance().getOnlineLogSwitch(), MTCameraSimpleStrategyAdapter.getInstance().getOnlineLogConfig());
	}

	public static String generateUuid() {
		// A random UUID's string holds only hex digits and hyphens, 36 characters in all, so the
		// result keeps that form.
		return UUID.randomUUID().toString().replaceAll("[\\s*\t\n\r]", "");
	}


	@Nullable
	public static Application getApplication() {
		return application;
	}

	private static volatile ApmEventReporter instance;

	/**
	 * Double-checked locking on the volatile field: only the first caller builds the instance and
	 * uses up the presets from init.
	 */
	public static ApmEventReporter getInstance() {
		if (instance == null) {
			synchronized (ApmEventReporter.class) {
				if (instance == null) {
					instance = new ApmEventReporter();
				}
			}
		}
		return instance;
	}

	@Nullable
	@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
	public AbsBaseStatistics getStatistics() {
		return statistics;
	}

	/**
	 * Manual lifecycle path; these onX methods forward to the same corrector that also gets the
	 * registered Application callbacks.
	 */
	public void onStart() {
		lifecycleCorrector.onStart();
	}


	public void onStop() {
		lifecycleCorrector.onStop();
	}


	public void onResume() {
		lifecycleCorrector.onResume();
	}


	public void onPause() {
		lifecycleCorrector.onPause();
	}


	public void onDestroy() {
		lifecycleCorrector.onDestroy();
	}


	public void onSave() {
		lifecycleCorrector.onSave();
	}


	public void onRestore() {
		lifecycleCorrector.onRestore();
	}


	/**
	 * Goes to the shared event data that every event object reads, not to CameraInfoCollector.
	 */
	public void setUseCamera2(boolean useCamera2) {
		eventData.setUseCamera2(useCamera2);
	}

	/**
	 * The BaseDeviceInfo helpers here and below fill the caller's map or JSON in place and return
	 * nothing.
	 */
	@Override
	public void putCommonParams(Map<String, String> commonParams) {
		BaseDeviceInfo.fillSdkLevels(commonParams);
	}

	@Override
	public void putGlobalParams(Map globalData) {
		BaseDeviceInfo.fillDeviceInfo(globalData);
	}

	@Override
	public void putExtraParams(Map map) {
		BaseDeviceInfo.putAiEngineLevelsToMap(map);
	}

	@Override
	public void reportWithExtras(JSONObject mainParams, @Nullable JSONObject extras) throws JSONException {
		BaseDeviceInfo.putSdkLevels(mainParams, extras);
	}

	@Override
	public void reportEvent(String tag, Map<String, String> params) {
		// Plain map events go straight to the backend without any extra parameters added.
		statistics.onEvent(tag, params);
	}

	@Override
	public void reportLog(String tag, String logKey, String logValue) {
		statistics.onLog(tag, logKey, logValue);
	}

	@Override
	public void reportJsonObject(JSONObject jsonObject) throws JSONException {
		BaseDeviceInfo.putAiEngineLevelsToJson(jsonObject);
	}

	@Override
	public IEventStatisticsOpenCamera getOpenCameraStatistics() {
		return openCameraStats;
	}

	@Override
	public EventStatisticsCapture getCaptureStatistics() {
		return captureStats;
	}

	@Override
	public EventStatisticsQuitCamera getQuitCameraStatistics() {
		return quitCameraStats;
	}

	public EventStatisticsSwitchCamera getSwitchCameraStatistics() {
		return switchCameraStats;
	}

	@Override
	public EventStatisticsSwitchRatio getSwitchRatioStatistics() {
		return switchRatioStats;
	}

	@Override
	public EventStatisticsTakePicture getTakePictureStatistics() {
		return takePictureStats;
	}

	@Override
	public IEventStatistics getOpenCameraExt() {
		return openCameraExt;
	}

	@Override
	public void reportStatisticsEvent(String eventId, Map<String, String> labelParams, Map<String, Object> metricParams, Map<String, Object> baggageParams) {
		// buildEventJson may give null, and in that case nothing is sent.
		JSONObject msg = EventsStatisticsManager.buildEventJson(eventId, labelParams, metricParams, baggageParams);
		if (msg != null) {
			statistics.onJsonEvent(null, msg, eventId);
		}
	}

	@Override
	public IEventStatisticsLoadMaterial createLoadMaterialStatistics() {
		// Each call makes a new object that shares eventData; it is added to the corrector and
		// given a reference back to it, so lifecycle calls reach it too.
		EventStatisticsLoadMaterial stat = new EventStatisticsLoadMaterial(eventData);
		lifecycleCorrector.addEventStatistics(stat);
		stat.setLifecycleCorrector(lifecycleCorrector);
		return stat;
	}

	@Override
	public void reportChildEvents(String eventId, String description,
								  Map<String, String> labelParams,
								  Map<String, Object> metricParams,
								  Map<String, Object> baggageParams,
								  List<ChildEvent> childEvents) {
		try {
			// description must parse as a JSON object holding an "actions" array, otherwise a
			// JSONException is thrown. The new action goes after the existing actions, and the
			// child events after that: [a] becomes [a, newAction, child1, child2].
			JSONObject mainJsonObject = new JSONObject(description);
			final JSONObject newAction = new JSONObject();
			final JSONObject lableJsonObject = new JSONObject();
			final JSONObject baggageJsonObject = new JSONObject();
			lableJsonObject.put("function", eventId);
			// 统一处理指标值：加入 action 级 metric
			final JSONObject metricJsonObject = new JSONObject();
			if (metricParams != null && metricParams.size() > 0) {
				for (Map.Entry<String, Object> stringObjectEntry : metricParams.entrySet()) {
					metricJsonObject.put(stringObjectEntry.getKey(), stringObjectEntry.getValue());
				}
			}
			// 统一处理标签值：加入 action 级 label
			if (labelParams != null && labelParams.size() > 0) {
				for (Map.Entry<String, String> stringObjectEntry : labelParams.entrySet()) {
					final String key = stringObjectEntry.getKey();
					final String value = stringObjectEntry.getValue();
					// Labels with null or empty values are dropped; metric and baggage entries are
					// copied without this check.
					if (TextUtils.isEmpty(value)) {
						continue;
					}
					lableJsonObject.put(key, value);
				}
			}
			// 统一处理 baggage：加入顶层 baggage
			if (baggageParams != null && baggageParams.size() > 0) {
				for (Map.Entry<String, Object> stringObjectEntry : baggageParams.entrySet()) {
					final String key = stringObjectEntry.getKey();
					final Object value = stringObjectEntry.getValue();
					baggageJsonObject.put(key, value);
				}
			}
			newAction.put("label", lableJsonObject);
			newAction.put("metric", metricJsonObject);
			// Replaces any baggage already present in description with only the entries passed in.
			mainJsonObject.put("baggage", baggageJsonObject);
			mainJsonObject.getJSONArray("actions").put(newAction);
			if (childEvents != null && childEvents.size() > 0) {
				for (int i = 0; i < childEvents.size(); i++) {
					ChildEvent childEvent = childEvents.get(i);
					final JSONObject childEventJson = childEvent.toJson();
					mainJsonObject.getJSONArray("actions").put(childEventJson);
				}
			}
			statistics.onJsonEvent(null, mainJsonObject, eventId);
		} catch (JSONException e) {
			if (Logger.isEnabled()) {
				Logger.printException("ApmEventReporter", e);
			}
			// Logged, then rethrown unchecked, so a malformed description reaches the caller
			// instead of being silently dropped.
			throw new RuntimeException(e);
		}
	}

}
