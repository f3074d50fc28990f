/*
 * Loads the floating-icon notice and the marquee ("lamp") entries from one WuKong config fetch and
 * picks which entry of each to show. requestNotices fetches on a new thread, parses the same reply
 * twice under the keys "notice" and "lamp", and posts both results to the caller's thread.
 * NoticeInfo.parse walks the chosen array and keeps the first entry that isShowable accepts; that
 * check looks at the URL, plugin availability, the time window and the clicked flag kept in
 * FloatIconPrefs.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.notice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.suspend.net.WuKongConfigRequest;
import com.qihoo.gamecenter.sdk.suspend.prefs.FloatIconPrefs;
import com.qihoo.gamecenter.sdk.suspend.util.SuspendLog;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.WuKongUrlParser;
import com.qihoo.gamecenter.sdk.support.utils.Log2;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 请求图标和跑马灯
 * 
 */
public class NoticeRequest {

	/**
	 * Either argument may be null when the fetch or its parse failed.
	 */
	public static interface NoticeCallback {
		void onResult(NoticeInfo iconInfo, NoticeInfo lampInfo);
	}

	/**
	 * Returns false only for a null context; the Handler binds to the calling thread, which needs
	 * a Looper.
	 */
	public static boolean requestNotices(final Context context, final NoticeCallback callback) {
		if (context == null) {
			return false;
		}
		final Handler handler = new Handler();
		new Thread(new Runnable() {

			@Override
			public void run() {
				String ret = WuKongConfigRequest.fetch(context);
                SuspendLog.debug("WuKongInfoRequest", "============ parse notice ============：" + ret);
				// Both parses read the same string, so one fetch serves both kinds.
				final NoticeInfo activeNotice = NoticeInfo.parse(context, ret, "notice");
				final NoticeInfo lampNotice = NoticeInfo.parse(context, ret, "lamp");

				handler.post(new Runnable() {

					@Override
					public void run() {
						if (callback != null) {
							callback.onResult(activeNotice, lampNotice);
						}
					}
				});
			}
		}).start();

		return true;
	}

	public static class NoticeInfo {
		public int errno = -1;
		public int noticeId = -1;
		public String imageUrl;
		public Date startDate;
		public String startTime;
		public Date endDate;
		public String endTime;
		public String url;
		public String message;

		/**
		 * Returns null for a null context, empty input or any exception, and an instance with only
		 * errno set when errno is not 0. A missing "data" object or type array, or an stime/etime
		 * not in yyyy-MM-dd HH:mm:ss form, throws and yields null.
		 */
		@SuppressLint("SimpleDateFormat")
		public static NoticeInfo parse(Context context, String noticeInfoString, String typeName) {
			if (context == null || TextUtils.isEmpty(noticeInfoString)) {
				return null;
			}
			NoticeInfo retInfo = null;
			try {
				JSONObject jsonRoot = new JSONObject(noticeInfoString);
				NoticeInfo info = new NoticeInfo();
				info.errno = jsonRoot.optInt("errno", -1);
				if (info.errno != 0) {
					return info;
				}
				JSONObject jsonData = jsonRoot.getJSONObject("data");
				if (jsonData == null) {
					return null;
				}
				// An empty typeName falls back to "notice".
				JSONArray jsonNotices = jsonData.getJSONArray(TextUtils.isEmpty(typeName) ? "notice" : typeName);
				if (jsonNotices != null) {
					int length = jsonNotices.length();
					// One instance is reused and overwritten for each entry. Stopping at the first
					// showable entry returns it; otherwise, after the loop it holds the last
					// entry's fields, or only errno 0 if the array is empty.
					for (int i = 0; i < length; ++i) {
						JSONObject jsonNotice = jsonNotices.getJSONObject(i);
						if (jsonNotice == null) {
							continue;
						}
						info.noticeId = jsonNotice.optInt("id");
						info.imageUrl = jsonNotice.optString("img");
						info.startTime = jsonNotice.optString("stime");
						info.endTime = jsonNotice.optString("etime");

						// Times are read in the device's default time zone.
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						info.startDate = format.parse(info.startTime);
						info.endDate = format.parse(info.endTime);

						info.url = jsonNotice.optString("url");
						info.message = jsonNotice.optString("msg");

						if (info.isShowable(context)) {
							retInfo = info;
							break;
						}
					}
				}
				// A reply with errno 0 but nothing showable still returns a non-null instance, so
				// callers must check isShowable or isActiveNow themselves.
				if (retInfo == null) {
					retInfo = info;
				}
			} catch (Throwable e) {
				Log2.error("WuKongInfoRequest", "parse error", e.getLocalizedMessage());
			}

			return retInfo;
		}

		/**
		 * Debug dump of the current time, the fields and the clicked flag; it changes no state.
		 */
		public void log(Context context) {
			if (context == null) {
				return;
			}
			String logString = "";

			Date now = new Date(System.currentTimeMillis());
			logString += "now=" + formatDate(now) + "\n";

			logString += "id=" + this.noticeId + ", img=" + this.imageUrl + ", stime=" + formatDate(this.startDate)
					+ ", etime=" + formatDate(this.endDate) + ", clicked=" + FloatIconPrefs.isNoticeClicked(context, noticeId)
					+ ", url=" + this.url + ", msg=" + this.message;

			Log2.debug("WuKongInfoRequest", logString);
		}

		/**
		 * True when the URL is non-empty and is either not a WuKong URL or a valid WuKong URL.
		 */
		public boolean hasValidUrl() {
			return (!TextUtils.isEmpty(url) && (!WuKongUrlParser.isWukongUrl(this.url) || WuKongUrlParser
					.isValidWuKongUrl(this.url)));
		}

		/**
		 * The URL is lower-cased before matching. Only plugin page or action URLs depend on
		 * whether the WuKong plugin loaded; any other non-empty URL counts as supported.
		 */
		@SuppressLint("DefaultLocale")
		public boolean isPluginSupported() {
			if (TextUtils.isEmpty(this.url)) {
				return false;
			}
			boolean isPluginSupported = true;
			String urlString = this.url.toLowerCase();
			if (WuKongUrlParser.isPluginPageUrl(urlString) || WuKongUrlParser.isPluginActionUrl(urlString)) {
                SuspendLog.debug("WuKongInfoRequest", "-----------------------------5---------------:" + ApkPluggingManager.getInstance().getWukongPluginIsLoadOk());
				isPluginSupported = ApkPluggingManager.getInstance().getWukongPluginIsLoadOk();
			}
			return isPluginSupported;
		}

		/**
		 * Checks run in order: URL, then plugin, then dates and the clicked flag. A start date in
		 * the future does not block showing; only an end before the start, an end before now, or a
		 * recorded click does. Calls log as a side effect.
		 */
		public boolean isShowable(Context context) {
			if (context == null) {
				return false;
			} else {
				this.log(context);
			}

			boolean isShowable = true;

			if (!this.hasValidUrl()) {
				Log2.debug("WuKongInfoRequest", "url is invalid");
				isShowable = false;
			} else if (!isPluginSupported()) {
				Log2.debug("WuKongInfoRequest", "plugin is not support");
				isShowable = false;
			} else {
				// Comparisons use minute precision through compareDate, so an end time within the
				// current minute still counts as not expired.
				Date now = new Date(System.currentTimeMillis());
				if (compareDate(this.endDate, this.startDate) < 0 || compareDate(this.endDate, now) < 0
						|| FloatIconPrefs.isNoticeClicked(context, noticeId)) {
					isShowable = false;
				}
			}

			return isShowable;
		}

		/**
		 * Unlike isShowable, this requires start <= now <= end at minute precision and no recorded
		 * click, and it ignores the URL and plugin state.
		 */
		public boolean isActiveNow(Context context) {
			if (context == null) {
				return false;
			}

			boolean isActive = false;

			Date now = new Date(System.currentTimeMillis());
			if (compareDate(this.startDate, now) <= 0 && compareDate(this.endDate, now) >= 0
					&& !FloatIconPrefs.isNoticeClicked(context, noticeId)) {
				isActive = true;
			}

			return isActive;
		}

		/**
		 * Drops seconds and milliseconds, so 10:05:59 and 10:05:01 compare equal (0). A null on
		 * either side also returns 0, which lets missing dates pass every date check above.
		 */
		protected int compareDate(Date date1, Date date2) {
			if (date1 == null || date2 == null) {
				return 0;
			}

			Calendar cal = Calendar.getInstance();

			cal.setTime(date1);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			long t1 = cal.getTimeInMillis();

			cal.setTime(date2);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			long t2 = cal.getTimeInMillis();

			return (t1 == t2 ? 0 : (t1 > t2 ? 1 : -1));
		}

		@SuppressLint("DefaultLocale")
		protected String formatDate(Date date) {
			if (date == null) {
				return "";
			}
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);

			int year = cal.get(Calendar.YEAR);
			// Calendar months count from 0, so January is 0 and prints as 01.
			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			int second = cal.get(Calendar.SECOND);
			int millisecond = cal.get(Calendar.MILLISECOND);

			// Milliseconds follow a colon, for example 09:07:03:045.
			return String.format("%04d-%02d-%02d %02d:%02d:%02d:%03d", year, month, day, hour, minute, second,
					millisecond);
		}
	}

}
