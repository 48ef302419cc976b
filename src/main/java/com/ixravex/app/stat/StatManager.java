/*
 * Tracks app sessions, queues analytics events in StatCache and uploads the cached file, gzipped,
 * on a background thread. onLaunch and onExited queue a session idle past the timeout and then
 * start an upload, while onResume either restarts the session or refreshes it. During an upload,
 * cacheLock and the uploading flag divert new events into pendingTasks. These are written back
 * once the post finishes. Device info is built once and reused until both product key and udid are
 * non-empty.
 */
package com.ixravex.app.stat;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixravex.app.Activity.MyApplication;
import com.ixravex.app.image.HttpManager;
import com.ixravex.app.stat.model.ClientTimeEvent;
import com.ixravex.app.stat.model.DeviceInfo;
import com.ixravex.app.stat.model.Event;
import com.ixravex.app.stat.model.SessionEvent;
import com.ixravex.app.stat.util.DeviceUtils;
import com.ixravex.app.stat.util.Environment;
import com.ixravex.app.stat.util.Md5Util;
import com.ixravex.app.stat.util.PrefStore;
import com.ixravex.app.stat.util.StatLog;
import com.ixravex.app.stat.util.StatUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class StatManager {

	private static volatile StatManager instance = null;
	/**
	 * Last Context any entry point received; StatCache and PrefStore calls use it, so one of the
	 * entry points must set it first.
	 */
	private Context context;
	private SessionEvent session = null;
	private Object lock = new Object();
	private final Object cacheLock = new Object();
	/**
	 * While true, addTask buffers events in pendingTasks instead of appending to the file being
	 * uploaded; both fields are guarded by cacheLock.
	 */
	private boolean uploading = false;
	private final List<JSONObject> pendingTasks = new ArrayList<JSONObject>();
	private boolean enabled = true;
	private boolean paused = false;
	private long sessionTimeout = 30 * 1000;
	private DeviceInfo statInfo;

	private StatManager() {
	}

	public static StatManager getInstance() {
		if (instance == null) {
			synchronized (StatManager.class) {
				if (instance == null) {
					instance = new StatManager();
				}
			}
		}
		return instance;
	}

	/**
	 * The cache is trimmed to 262144 bytes before the launch event is added, so the trim cannot
	 * drop it. The expired session is queued next, and the upload runs last so it can include
	 * both. The first-boot preference is cleared only after it has been read into the cached
	 * device info.
	 */
	public void onLaunch(Context context) {
		StatLog.error("-------------------->onLaunch start.");
		this.context = context;
		ClientTimeEvent event = new ClientTimeEvent();
		event.clientTime = StatUtils.getCurrentTime();
		StatCache.trimCache(context, 262144);
		addTask(event);
		checkSessionExpired();
		scheduleUpload();
		if (getInstance().buildStatInfo(null).isFirstBoot()) {
			PrefStore.saveFirstBoot(MyApplication.getInstance().getApplicationContext(), false);
		}
	}

	/**
	 * The check and the write both happen under cacheLock, so upload never reads the file while an
	 * event is half written.
	 */
	public void addTask(Event task) {
		StatLog.error("-=-------------------> add Task" + task.getType());
		synchronized (cacheLock) {
			if (uploading) {
				pendingTasks.add(task.toJson());
				return;
			}
			StatCache.writeEvent(context, task.toJson());
		}
	}

	public void onExited(Context context) {
		StatLog.error("-------------------->onExited start.");
		this.context = context;
		checkSessionExpired();
		scheduleUpload();
	}

	public boolean getEnabled() {
		return enabled;
	}

	public long getSessionTimeout() {
		return sessionTimeout;
	}

	/**
	 * A session restarts when none is stored or when now minus endMillis exceeds sessionTimeout;
	 * e.g. with endMillis 10000 and now 45000, 35000 > 30000. A still-open session (endMillis 0)
	 * always passes this test but is not queued. The same object is reused with a new MD5 id built
	 * from the time string, the millis and the udid.
	 */
	public void onResume(Context context) {
		this.context = context;
		synchronized (lock) {
			if ((session == null)) {
				session = PrefStore.loadSession(context);
			}
			long currTime = System.currentTimeMillis();
			String currActivityName = DeviceUtils.getActivities(context);
			String currTimeStr = StatUtils.getCurrentTime();
			StatLog.debug("---> onResume" + currActivityName);
			if ((session == null || (currTime - session.endMillis) > getSessionTimeout())) {
				if (session != null && session.endMillis != 0 && (!getPaused())) {
					session.logSession();
					StatLog.debug("---> session timeout, add task");
					addTask(session);// expired session
				}
				if (session == null) {
					session = new SessionEvent();
					StatLog.debug("create new session:");
				}

				session.sessionId = Md5Util.md5(currTimeStr + currTime + buildStatInfo(this.context).getUdid());
				session.startTime = currTimeStr;
				session.startMillis = currTime;
				session.activities = currActivityName;
				session.endMillis = 0L;
				session.endTime = "";
				session.logSession();

				// While paused, the restarted session stays in memory only.
				if (getPaused()) {
					return;
				} else {
					PrefStore.saveSession(context, session);
					StatLog.debug("save session info");
				}
			} else {
				// Inside the timeout and not paused, the session goes on unchanged; only a paused
				// one gets fresh start fields.
				if (!getPaused()) {
					return;
				}
				session.startTime = currTimeStr;
				session.startMillis = currTime;
				session.activities = currActivityName;
				StatLog.debug("refresh session info");
			}
		}
	}

	public DeviceInfo buildStatInfo(Context context) {
		if (statInfo != null &&!TextUtils.isEmpty(statInfo.getProductKey()))
			{} ;
		// A build that left the product key or udid blank is redone on the next call.
		if (statInfo != null && !TextUtils.isEmpty(statInfo.getProductKey()) && !TextUtils.isEmpty(statInfo.getUdid()))
			return statInfo;
		// With a null argument, the stored context or else the application context is used.
		if (context != null) {
			this.context = context;
		}
		if (this.context == null) {
			this.context = MyApplication.getInstance().getApplicationContext();
		}
		statInfo = new DeviceInfo();
		statInfo.setChannelId(DeviceUtils.getChannelId(this.context));
		statInfo.setDeviceName(DeviceUtils.getDeviceName());
		statInfo.setDeviceToken(PrefStore.getDeviceToken(this.context));
		statInfo.setHaveWifi(DeviceUtils.isWifiAvailable(this.context) ? 1 : 0);
		statInfo.setImei(DeviceUtils.getImei(this.context));
		statInfo.setImsi(DeviceUtils.getImsi(this.context));
		statInfo.setIsRoot(Environment.isRoot() ? 1 : 0);
		statInfo.setLanguage(DeviceUtils.getLanguage());
		statInfo.setLatitude(PrefStore.getLatitude(this.context));
		statInfo.setLongitude(PrefStore.getLongitude(this.context));
		statInfo.setMccmnc(DeviceUtils.getMccmnc(this.context));
		statInfo.setModelName(DeviceUtils.getModelName());
		statInfo.setNetwork(DeviceUtils.getNetwork(this.context));
		statInfo.setOsVersion(DeviceUtils.getOsVersion(this.context));
		statInfo.setPlatformCode(DeviceUtils.getPlatformCode(this.context));
		statInfo.setProductKey(DeviceUtils.getProductKey(this.context));
		statInfo.setResolution(DeviceUtils.getResolution(this.context));
		statInfo.setUdid(DeviceUtils.getUdid(this.context));
		statInfo.setVersionCode(DeviceUtils.getVersionCode(this.context));
		statInfo.setVersionName(DeviceUtils.getVersionName(this.context));
		statInfo.setWifiMac(DeviceUtils.getWifiMac(this.context));
		statInfo.setBirthYear(PrefStore.getBirthYear(this.context));
		statInfo.setBirthMonth(PrefStore.getBirthMonth(this.context));
		statInfo.setBirthDay(PrefStore.getBirthDay(this.context));
		statInfo.setBirthIslunar(PrefStore.getBirthIslunar(this.context));
		statInfo.setGender(PrefStore.getGender(this.context));
		statInfo.setUserId(PrefStore.getUserId(this.context));
		statInfo.setBirthCount(PrefStore.getBirthCount(this.context));
		statInfo.setFirstBoot(PrefStore.isFirstBoot(this.context));
		Log.e("firstBoot", "StatManager" + PrefStore.isFirstBoot(this.context));
		statInfo.setCityId(PrefStore.getCityCode(this.context));
		return statInfo;
	}

	/**
	 * Only a session with a recorded end that has been idle longer than sessionTimeout is queued
	 * and then cleared from both memory and PrefStore.
	 */
	public void checkSessionExpired() {
		StatLog.debug("----> checkSessionExpired");
		synchronized (lock) {
			if (session == null) {
				session = PrefStore.loadSession(context);
			}
			if (session == null) {
				return;
			}
			session.logSession();
			if ((session.endMillis != 0)
					&& ((System.currentTimeMillis() - session.endMillis) > getSessionTimeout())) {
				StatLog.debug("session time out....");
				addTask(session);// expired session
				PrefStore.clearSession(context);
				session = null;
			}
		}
	}

	public boolean getPaused() {
		return paused;
	}

	/**
	 * Upload checks again under cacheLock, since the file may be gone by the time the thread runs.
	 */
	public void scheduleUpload() {
		if (!StatCache.hasCache(context)) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				upload();
			}
		}.start();
	}

	/**
	 * Instance-synchronized, so uploads run one at a time. cacheLock is held only while reading
	 * and finishing, not during the network call, so addTask keeps working.
	 */
	public synchronized void upload() {
		JSONArray jsonArray;
		synchronized (cacheLock) {
			if (!StatCache.hasCache(context)) {
				return;
			}
			jsonArray = StatCache.readEvents(context);
			// Set while still holding cacheLock, so no event can be appended between the read and
			// the flag.
			uploading = true;
		}
		StatLog.error("read " + jsonArray.length() + " from persist");
		String content = jsonArray.toString();
		StatLog.error("---->post:" + content);
		HttpPost package_url = new HttpPost(System.getProperty("stat.url", "https://stat.example/service/report"));
		boolean success = false;
		try {
			byte[] gzip = StatUtils.gzip(content);
			InputStream isIn = new ByteArrayInputStream(gzip);
			InputStreamEntity reqEntity = new InputStreamEntity(isIn, gzip.length);
			reqEntity.setContentType("application/octet-stream");
			package_url.setEntity(reqEntity);

			HttpResponse response = HttpManager.getInstance().getHttpClient().execute(package_url);
			int statusCode = response.getStatusLine().getStatusCode();
			String str = EntityUtils.toString(response.getEntity(), "UTF-8");
			// Only HTTP 200 counts as delivered. Any other status or an exception keeps the file,
			// so the same events are sent again next time along with newer ones.
			if (statusCode == HttpStatus.SC_OK) {
				StatLog.error("----post to server returns status:" + statusCode + " str:" + str);
				success = true;
			}
			StatLog.error("----post to server returns status:" + statusCode + " str:" + str);
		} catch (Exception e) {
			StatLog.error("---->post error:" + e.getMessage());
			e.printStackTrace();
		}
		StatLog.debug("---->post finish");
		// On success the file is deleted before the buffered events are written, so those events
		// begin the new cache; on failure they are appended after the unsent ones.
		synchronized (cacheLock) {
			if (success) {
				StatCache.deleteCache(context);
			}
			for (JSONObject task : pendingTasks) {
				StatCache.writeEvent(context, task);
			}
			pendingTasks.clear();
			uploading = false;
		}
	}
}
