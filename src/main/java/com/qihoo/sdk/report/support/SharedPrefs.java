package com.qihoo.sdk.report.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.qihoo.sdk.report.QHStatAgent;

public class SharedPrefs {
	public static Boolean getBoolean3(Context context, String key, Boolean defaultValue) {
		return getBoolean2("QH_SDK_UserData", context, key, defaultValue);
	}

	public static Boolean getBoolean2(String file,  Context context, String key, Boolean defaultValue) {
		try {
			SharedPreferences settings = getPrefs(context, file);
			return settings.getBoolean(key, defaultValue);
		} catch (Exception localException) {
			if(LogUtil.isFlagSet(GlobalConfig.getFeedback(context),3)) {
				QHStatAgent.onError(context, LogUtil.getStackTrace(localException), "dcsdk");
			}
		}
		return defaultValue;
	}



	public static Long getLong3(Context context, String key, Long defaultValue) {
		return getLong2("QH_SDK_UserData",context, key, defaultValue );
	}

	public static Long getLong2(String file,Context context, String key, Long defaultValue) {
		try {
			SharedPreferences settings = getPrefs(context, file);
			return settings.getLong(key, defaultValue);
		} catch (Exception localException) {
			if(LogUtil.isFlagSet(GlobalConfig.getFeedback(context),3)) {
				QHStatAgent.onError(context, LogUtil.getStackTrace(localException), "dcsdk");
			}
		}
		return defaultValue;
	}

	public static String getString3(Context paramContext, String paramString1, String paramString2) {
		return  getString2("QH_SDK_UserData",paramContext, paramString1,paramString2);
	}

	public static String getString2(String file,Context paramContext, String paramString1, String paramString2) {
		try {
			SharedPreferences localSharedPreferences = getPrefs(paramContext, file);
			return localSharedPreferences.getString(paramString1, paramString2);
		} catch (Exception localException) {
			if(LogUtil.isFlagSet(GlobalConfig.getFeedback(paramContext),3)) {
				QHStatAgent.onError(paramContext, LogUtil.getStackTrace(localException), "dcsdk");
			}
		}
		return paramString2;
	}

	public static void remove(Context context, String key) {
		remove("QH_SDK_UserData",context,key);
	}


   public static void put(Context context, String key, Object value){
	   put("QH_SDK_UserData",context,key,value);
   }
	public static void remove(String file,Context paramContext, String paramString1) {
		SharedPreferences.Editor localEditor = getPrefs(paramContext, file).edit();
		localEditor.remove(paramString1);
		localEditor.commit();
	}



	public static void put(String file,Context context, String key, Object value) {
		try {
			SharedPreferences.Editor edit = getPrefs(context, file).edit();

			if (value == null) {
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
					edit.putString(key, value.toString());
				}
			}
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
		if (Build.VERSION.SDK_INT >= 11)
			return context.getApplicationContext().getSharedPreferences(file,Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS);
		return context.getApplicationContext().getSharedPreferences(file,Context.MODE_PRIVATE);

	}

}
