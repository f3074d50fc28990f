/*
 * Bridges the cocos2d-x game (through AppActivity._instance) to billing, analytics and exit SDKs,
 * with every entry point static so native code can call it by name. A purchase starts in
 * buyRequest, which records the item id, builds an order id on the UI thread and picks one of
 * three billing paths from AppActivity's SIM operator code. Each path first fills the shared
 * _pay_code and _pay_price from its own id table, then hands the code to its SDK, whose listener
 * reports back through the native buyResult. Other calls relay mission and event statistics to
 * TalkingData, read channel and version from the package, and run the exit dialog.
 */
package com.milebex.util;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;
import com.unicom.dcLoader.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import mm.purchasesdk.Purchase;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;

public class GameJniHelper {
	/**
	 * Shared purchase state: written by buyRequest and the getPayInfo methods, then read later
	 * inside SDK callbacks, so a second purchase started before the first one answers overwrites
	 * it.
	 */
	static String _current_paying_order = "";
	/**
	 * Set on the calling thread before the UI-thread work is posted; -1 until the first purchase.
	 */
	public static int _current_paying_id = -1;
	static float _pay_price = 0;
	static String _pay_code = "";

	/**
	 * Resets both fields, then maps the game's item id to this path's code and price; for example
	 * id 9 gives "TOOL5" at 10. An id outside 0 to 11 leaves code "" and price 0.
	 */
	public static void getPayInfo_DX(int id) {
		_pay_price = 0;
		_pay_code = "";

		if (id == 0) {
			_pay_code = "TOOL1";
			_pay_price = 2;

		} else if (id == 1) {
			_pay_code = "TOOL2";
			_pay_price = 10;

		} else if (id == 2) {
			_pay_code = "TOOL3";
			_pay_price = 15;

		} else if (id == 3) {
			_pay_code = "TOOL4";
			_pay_price = 20;

		} else if (id == 9) {
			_pay_code = "TOOL5";
			_pay_price = 10;

		} else if (id == 4) {
			_pay_code = "TOOL6";
			_pay_price = 6;

		} else if (id == 10) {
			_pay_code = "TOOL7";
			_pay_price = 6;

		} else if (id == 8) {
			_pay_code = "TOOL8";
			_pay_price = 6;

		} else if (id == 7) {
			_pay_code = "TOOL9";
			_pay_price = 15;

		} else if (id == 5) {
			_pay_code = "TOOL10";
			_pay_price = 1;

		}else if (id == 11) {
			_pay_code = "TOOL12";
			_pay_price = 20;

		} else if (id == 6) {
			_pay_code = "TOOL13";
			_pay_price = 20;
		}
	}

	/**
	 * Uses the same id-to-price table as getPayInfo_DX with three-digit codes; for example id 5
	 * gives "010" at price 1.
	 */
	public static void getPayInfo_LT(int id) {
		_pay_price = 0;
		_pay_code = "";

		if (id == 0) {
			_pay_price = 2;
			_pay_code = "001";

		} else if (id == 1) {
			_pay_price = 10;
			_pay_code = "002";

		} else if (id == 2) {
			_pay_price = 15;
			_pay_code = "003";

		} else if (id == 3) {
			_pay_price = 20;
			_pay_code = "004";

		} else if (id == 9) {
			_pay_price = 10;
			_pay_code = "005";

		} else if (id == 4) {
			_pay_price = 6;
			_pay_code = "006";

		} else if (id == 10) {
			_pay_price = 6;
			_pay_code = "007";

		} else if (id == 8) {
			_pay_price = 6;
			_pay_code = "008";

		} else if (id == 7) {
			_pay_price = 15;
			_pay_code = "009";

		} else if (id == 5) {
			_pay_price = 1;
			_pay_code = "010";

		}
		else if (id == 11) {
			_pay_price = 20;
			_pay_code = "012";

		} else if (id == 6) {
			_pay_price = 20;
			_pay_code = "013";
		}
	}

	/**
	 * Uses the same prices again with long numeric codes; for example id 8 gives price 6.
	 */
	public static void getPayInfo_YDMM(int id) {
		_pay_price = 0;
		_pay_code = "";

		if (id == 0) {
			_pay_price = 2;
			_pay_code = "30000969019512";
		} else if (id == 1) {
			_pay_price = 10;
			_pay_code = "30000969019513";

		} else if (id == 2) {
			_pay_price = 15;
			_pay_code = "30000969019514";

		} else if (id == 3) {
			_pay_price = 20;
			_pay_code = "30000969019515";

		} else if (id == 9) {
			_pay_price = 10;
			_pay_code = "30000969019516";

		} else if (id == 4) {
			_pay_price = 6;
			_pay_code = "30000969019517";

		} else if (id == 10) {
			_pay_price = 6;
			_pay_code = "30000969019518";

		} else if (id == 8) {
			_pay_price = 6;
			_pay_code = "30000969019508";

		} else if (id == 7) {
			_pay_price = 15;
			_pay_code = "30000969019509";

		} else if (id == 5) {
			_pay_price = 1;
			_pay_code = "30000969019519";

		}
		else if (id == 11) {
			_pay_price = 20;
			_pay_code = "30000969019521";

		} else if (id == 6) {
			_pay_price = 20;
			_pay_code = "30000969019522";
		}
	}

	/* 订单号的生成方式：固定前缀加当前时间。 */
	public static String getOrderID() {
		String str = "123456789";
		String sRet = "";

		// The pattern yields 17 digits, so with the 9-character prefix each order id is 26
		// characters; two calls in the same millisecond return the same id.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS",
				Locale.CHINA);
		String sTime = sdf.format(new Date());
		sRet = str + sTime;
		return sRet;
	}

	/* 支付 */
	public static void buyRequest(final int id) {
		Log.e("Debug", "-----------------buyRequest-------------------");
		Log.e("Debug", "id = " + id);
		Log.e("Debug", "-----------------buyRequest-------------------");

		_current_paying_id = id;

		AppActivity._instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Made on the UI thread right before dispatch; the YDMM path later replaces it
				// with the id its SDK returns.
				_current_paying_order = getOrderID();
				// Operator code 0 selects EgamePay, 1 the Utils pay path, 2 Purchase; any other
				// value is refused.
				int sim_op = AppActivity._instance.GetSimOp();
				if (sim_op == 0) {
					buyRequest_DX(id);
				} else if (sim_op == 1) {
					buyRequest_LT(id);
				} else if (sim_op == 2) {
					buyRequest_YDMM(id);
				} else {
					// Reports failure at once so the native side is not left waiting for a result
					// that no SDK will send.
					Toast.makeText(AppActivity._instance, "不支持此运营商.",
							Toast.LENGTH_LONG).show();
					buyResult(id, false);
				}

				// Runs after the branch above, so it sees the code and price that branch's
				// getPayInfo call just stored, together with the current order id.
				TDGAVirtualCurrency.onChargeRequest(_current_paying_order, _pay_code,
						_pay_price, "CNY", 0, "NULL");
			}
		});
	}

	/* 电信计费 */
	public static void buyRequest_DX(final int id) {
		// Must run before the parameters are built, because the map and later statistics read the
		// static fields it sets.
		getPayInfo_DX(id);

		HashMap<String, String> payParams = new HashMap<String, String>();
		payParams.put("toolsAlias", _pay_code);
		// Passed to EgamePay along with the tool alias as its request options.
		payParams.put("priority", "sms");

		EgamePay.pay(AppActivity._instance, payParams, new EgamePayListener() {

			@Override
			public void paySuccess(Map<String, String> params) {
				Log.e("Debug", "道具" + params.get("toolsAlias") + "支付成功");
				// Only this callback also records a completed charge; failure and cancel below
				// just report false.
				buyResult(id, true);

				TDGAVirtualCurrency.onChargeSuccess(_current_paying_order);
			}

			@Override
			public void payFailed(Map<String, String> params, int errorInt) {
				Log.e("Debug", "道具" + params.get("toolsAlias") + "支付失败"
						+ " 错误代码:" + errorInt);
				buyResult(id, false);

			}

			@Override
			public void payCancel(Map<String, String> params) {
				Log.e("Debug", "道具" + params.get("toolsAlias") + "支付取消");
				buyResult(id, false);
			}

		});
	}

	/* 联通计费 */
	public static void buyRequest_LT(final int id) {
		getPayInfo_LT(id);

		Utils.getInstances().pay(AppActivity._instance, _pay_code,
				new Utils.UnipayPayResultListener() {

					@Override
					public void PayResult(String paycode, int flag1, int flag2,
							String flag3) {
						Log.i("Yozi", "flag1=" + flag1 + ",flag2=" + flag2);

						// flag1 carries the outcome: 1 is success, 2 and 3 are failures.
						switch (flag1) {
						case 1:
							TDGAVirtualCurrency.onChargeSuccess(_current_paying_order);
							buyResult(id, true); // 支付成功
							break;

						// No break here, so case 2 falls through to the failure handling of case
						// 3.
						case 2:

						case 3:
							buyResult(id, false); // 支付失败
							break;

						// Any other flag1 value sends nothing to buyResult.
						default:
							break;

						}
					}
				});

	}

	/* 移动计费 */
	public static void buyRequest_YDMM(final int id) {
		getPayInfo_YDMM(id);

		try {
			// The result does not come back here: Purchase delivers it to
			// AppActivity._ydmm_listener, and the returned value becomes the order id.
			_current_paying_order = Purchase.getInstance().order(
					AppActivity._instance, _pay_code,
					AppActivity._ydmm_listener);
		} catch (Exception e) {
			// Only the stack trace is printed; no buyResult is sent from this path.
			e.printStackTrace();
		}
	}

	/* 退出 */
	public static void exitRequest() {
		Log.e("Debug", "-----------------exitRequest-------------------");
		Log.e("Debug", "......");
		Log.e("Debug", "-----------------exitRequest-------------------");
		
		AppActivity._instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bundle bundle = new Bundle();
				bundle.putBoolean("screen_orientation", false);
				bundle.putString("ui_background_pictrue", "");
				bundle.putInt("function_code", 2050);
				Intent intent = new Intent(AppActivity._instance,
						ContainerActivity.class);
				intent.putExtras(bundle);
				// Matrix shows ContainerActivity with the bundle's options, and the user's choice
				// comes back as JSON in mQuitCallback.
				Matrix.invokeActivity(AppActivity._instance, intent,
						mQuitCallback);
			}
		});
	}

	/**
	 * Parses the JSON from the exit dialog; a parse error is logged and leaves the game running.
	 */
	private static IDispatcherCallback mQuitCallback = new IDispatcherCallback() {
		public void onFinished(String data) {
			Log.d("360Debug", "mLoginCallbackSupportOffline, data is " + data);
			try {
				JSONObject jsonRes = new JSONObject(data);
				// 返回值which为2时退出游戏
				final int which = jsonRes.optInt("which");

				// optInt gives 0 when "which" is missing, so a missing key, 0 and 1 all do
				// nothing; only 2 exits.
				if (which != 0 && which != 1) {
					if (which == 2) {
						// 任务统计
						Matrix.statEvent("levelUp", "userid", "开心宝贝向前冲2", "1",
								"1", "开心宝贝向前冲21区", "0", "1", "无帮派", null);
						// finish closes the activity and System.exit(0) then ends the whole
						// process, including the native game.
						AppActivity._instance.finish();
						System.exit(0);
					}
				}
			} catch (Exception e) {
				Log.e("360Debug", "mLoginCallbackSupportOffline exception", e);
			}
		}
	};

	/* 更多游戏 */
	public static void moreGame() {
		Log.e("Debug", "-----------------moreGame-------------------");
		Log.e("Debug", "......");
		Log.e("Debug", "-----------------moreGame-------------------");
		
		// Posts an empty task, so this call has no visible effect.
		AppActivity._instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	/* 获取渠道号 */
	public static String getChannel() {
		String ID = "Unkown";
		try {
			ApplicationInfo appInfo = AppActivity._instance
					.getPackageManager().getApplicationInfo(
							AppActivity._instance.getPackageName(),
							PackageManager.GET_META_DATA);
			// getInt returns 0 when the key is missing, giving "0"; "Unkown" is returned only when
			// the package lookup throws NameNotFoundException.
			ID = "" + appInfo.metaData.getInt("channel");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ID;
	}

	/* 任务统计－开始 */
	public static void onBegin(String missionId) {
		Log.e("Debug", "-----------------onBegin-------------------");
		Log.e("Debug", "missionId = " + missionId);
		Log.e("Debug", "-----------------onBegin-------------------");

		// Each mission call passes the id straight to TDGAMission, so begin, completed and failed
		// should use the same id string.
		TDGAMission.onBegin(missionId);
	}

	/* 任务统计－完成 */
	public static void onCompleted(String missionId) {
		Log.e("Debug", "-----------------onCompleted-------------------");
		Log.e("Debug", "missionId = " + missionId);
		Log.e("Debug", "-----------------onCompleted-------------------");

		TDGAMission.onCompleted(missionId);
	}

	/* 任务统计－失败 */
	public static void onFailed(String missionId, String cause) {
		Log.e("Debug", "-----------------onCompleted-------------------");
		Log.e("Debug", "missionId = " + missionId);
		Log.e("Debug", "cause = " + cause);
		Log.e("Debug", "-----------------onCompleted-------------------");

		TDGAMission.onFailed(missionId, cause);
	}

	// 事件统计
	public static void onEvent(String eventId) {
		Log.e("Debug", "-----------------onCompleted-------------------");
		Log.e("Debug", "eventId = " + eventId);
		Log.e("Debug", "-----------------onCompleted-------------------");

		Map<String, Object> m = new HashMap<String, Object>();
		// A one-entry map that attaches the value 1 under the event's own id.
		m.put(eventId, 1);
		TalkingDataGA.onEvent(eventId, m);
	}

	/* 获取游戏版本号 */
	public static String getGameVersion()
	{
		String verName = "1.0.0";
		try {
			PackageManager manager = AppActivity._instance.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					AppActivity._instance.getPackageName(), 0);
			// Any exception leaves the default "1.0.0" as the result.
			verName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return verName;
	}
	
	/* 支付返回结果。 */
	public static native void buyResult(int id, boolean success);
	/**
	 * Declared native like buyResult, so its body is bound from the game's native library at run
	 * time.
	 */
	public static native void setDeviceId(String novice_id);
}
