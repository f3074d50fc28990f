/*
 * Wraps SharedPreferences reads and writes in static helpers keyed by file name, with overloads
 * that default to the QH_SDK_UserData file. The getters return the caller's default when a read
 * throws, and report the error to QHStatAgent only when a feedback flag is set. put chooses the
 * typed setter from the value's runtime class and commits at once.
 */
package com.qihoo.sdk.report.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.qihoo.sdk.report.QHStatAgent;

public class SharedPrefs {
	public static Boolean getBoolean(Context context, String key, Boolean defaultValue) {
		return getBoolean("QH_SDK_UserData", context, key, defaultValue);
	}

	/**
	 * A stored value of another type makes getBoolean throw; the exception lands in the catch and
	 * the default is returned.
	 */
	public static Boolean getBoolean(String file,  Context context, String key, Boolean defaultValue) {
		try {
			SharedPreferences settings = getPrefs(context, file);
			return settings.getBoolean(key, defaultValue);
		} catch (Exception e) {
			if(LogUtil.isFlagSet(GlobalConfig.getFeedback(context),3)) {
				QHStatAgent.onError(context, LogUtil.getStackTrace(e), "dcsdk");
			}
		}
		return defaultValue;
	}



	public static Long getLong(Context context, String key, Long defaultValue) {
		return getLong("QH_SDK_UserData",context, key, defaultValue );
	}

	public static Long getLong(String file,Context context, String key, Long defaultValue) {
		try {
			SharedPreferences settings = getPrefs(context, file);
			return settings.getLong(key, defaultValue);
		} catch (Exception e) {
			if(LogUtil.isFlagSet(GlobalConfig.getFeedback(context),3)) {
				QHStatAgent.onError(context, LogUtil.getStackTrace(e), "dcsdk");
			}
		}
		return defaultValue;
	}

	public static String getString(Context context, String key, String defaultValue) {
		return  getString("QH_SDK_UserData",context, key,defaultValue);
	}

	public static String getString(String file,Context context, String key, String defaultValue) {
		try {
			SharedPreferences settings = getPrefs(context, file);
			return settings.getString(key, defaultValue);
		} catch (Exception e) {
			if(LogUtil.isFlagSet(GlobalConfig.getFeedback(context),3)) {
				QHStatAgent.onError(context, LogUtil.getStackTrace(e), "dcsdk");
			}
		}
		return defaultValue;
	}

	public static void remove(Context context, String key) {
		remove("QH_SDK_UserData",context,key);
	}


   public static void put(Context context, String key, Object value){
	   put("QH_SDK_UserData",context,key,value);
   }
	/**
	 * Unlike the getters and put, this method does not catch failures, so they reach the caller.
	 */
	public static void remove(String file,Context context, String key) {
		SharedPreferences.Editor editor = getPrefs(context, file).edit();
		editor.remove(key);
		editor.commit();
	}



	public static void put(String file,Context context, String key, Object value) {
		try {
			SharedPreferences.Editor edit = getPrefs(context, file).edit();

			if (value == null) {
				// A null value goes through putString, and a null string removes the key.
				edit.putString(key, null);
			} else {
				if (value instanceof String) {
					edit.putString(key, (String) value);
				} else if (value instanceof Integer) {
					edit.putInt(key, ((Integer) value).intValue());
				} else if (value instanceof Boolean) {
					edit.putBoolean(key, ((Boolean) value).booleanValue());
				} else if (value instanceof Float) {
					edit.putFloat(key, ((Float) value).floatValue());
				} else if (value instanceof Long) {
					edit.putLong(key, ((Long) value).longValue());
				} else {
					// Any other type, such as Double, is stored as its toString text and must be
					// read back with getString.
					edit.putString(key, value.toString());
				}
			}
			// commit writes synchronously, so a read that follows in this process sees the value.
			edit.commit();
		} catch (Exception e) {
			if(LogUtil.isFlagSet(GlobalConfig.getFeedback(context),3)) {
				QHStatAgent.onError(context, LogUtil.getStackTrace(e), "dcsdk");
			}
			LogUtil.log("SPUtils", "", e);
		}
	}


	@SuppressLint("InlinedApi")
    private static SharedPreferences getPrefs(Context context,String file) {
		// From API 11, MODE_MULTI_PROCESS is added so that other processes reload the file when
		// they access it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			return context.getApplicationContext().getSharedPreferences(file,Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS);
		return context.getApplicationContext().getSharedPreferences(file,Context.MODE_PRIVATE);

	}

}
