/*
 * Converts the list of payment types between the JSON cached in preferences and PayType objects,
 * with a built-in fallback list. loadPayTypes and getPayTypes read the cached JSON under a key
 * chosen by SdkConfig.isQiku() and pass it to parsePayTypes. savePayTypes writes the list back
 * through toJsonString and payTypeToJson, keeping only types equal to a built-in default.
 * parsePayTypes also stores the recharge amount options and the last_modified stamp, and rejects a
 * result that has ZFB_DAIKOU but not zfb.
 */
package com.qihoo.gamecenter.sdk.pay.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefUtils;
import com.qihoo.gamecenter.sdk.pay.PayType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayTypeUtils {
	// 功能码对应的支付类型
	public static String getPayTypeCode(int paytype) {
		String paytype_code = "";
		switch (paytype) {
			case 1035 :
				paytype_code = "zfb";
				break;
			case 1036 :
				paytype_code = "MOBILE_WEIXIN";
				break;
		}
		return paytype_code;
	}

	/**
	 * Returns null for a null or empty list, or when building the wrapper fails. last_modified is
	 * written as the string "0", and org.json's optLong coerces that to 0, so parsePayTypes always
	 * parses records read back from this cache instead of skipping them by stamp.
	 */
	private static String toJsonString(List<PayType> payTypes) {
		String ret = null;
		if (payTypes != null && !payTypes.isEmpty()) {
			List<PayType> defaultTypes = getDefaultPayTypes();
			JSONArray recordArray = new JSONArray();
			for (PayType pt : payTypes) {
				// Drops any type that is not equal, by PayType's equals, to a built-in default. If
				// none match, records is an empty array and parsePayTypes later returns null for
				// it.
				if (!defaultTypes.contains(pt)) {
					continue;
				}
				JSONObject json = payTypeToJson(pt);
				if (json != null) {
					recordArray.put(json);
				}
			}
			JSONObject resultObj = new JSONObject();
			try {
				resultObj.put("last_modified", "0");
				resultObj.put("error_code", "0");
				resultObj.put("records", recordArray);
			} catch (JSONException e) {
				PayLog.e("PayTypeUtils", e.toString());
				return null;
			}
			ret = resultObj.toString();
		}
		return ret;
	}

	/**
	 * Returns an empty list when the text does not parse or error_code is missing or not 0.
	 * Returns null when records is absent or empty, or when the ZFB_DAIKOU check fails. Otherwise
	 * it returns the parsed types.
	 */
	public static ArrayList<PayType> parsePayTypes(Context ctx, String jsonStr) {
		ArrayList<PayType> payTypes = new ArrayList<PayType>();

		JSONObject json = JsonUtils.parseObject(jsonStr);
		if (json != null && json.optInt("error_code", -1) == 0) {
			long last_modified = json.optLong("last_modified");
			JSONObject payRange = json.optJSONObject("recharge");
			if(payRange != null) {
				String payNum = "";
				// Each recharge option is followed by "#", e.g. ["10","50"] becomes "10#50#". The
				// result is saved under "qihubinums" even when no records follow.
				JSONArray  payNumJson = payRange.optJSONArray("options");
				if(payNumJson != null) {
					for (int i =0;i<payNumJson.length();i++){
						String num = payNumJson.optString(i);
						payNum += num;
						payNum += "#";
					}
					PrefUtils.putString(ctx, "qihubinums", payNum);
				}
			}
			JSONArray records = json.optJSONArray("records");
			if (records == null || records.length() == 0) {
				return null;
			}

			// When a nonzero stamp equals the stored one, no record is parsed: payTypes stays
			// empty, hasRequiredTypes passes it, and the caller gets an empty list rather than
			// null.
			if (last_modified == 0 || last_modified != PayConfigStore.getLastModified(ctx)) {
				if (records != null && records.length() > 0) {
					int nSize = records.length();
					for (int i = 0; i < nSize; i++) {
						JSONObject record = records.optJSONObject(i);
						PayType type = new PayType();
						String bankCode = record.optString("bank_code");
						bankCode = bankCode.trim();
						type.setBankCode(bankCode);
						type.setName(record.optString("name"));
						type.setMoneyType(record.optInt("money_type"));
						type.setMinMoney(record.optInt("min_money"));
						type.setMaxMoney(record.optInt("max_money"));
						type.setTip(record.optString("tip"));
						type.setActionText(record.optString("action_text"));
						type.setTpl(record.optString("tpl"));
						type.setMoreTip(record.optInt("more_tip", 0));
						String rateStr = record.optString("rate");
						// A missing or empty rate defaults to 1.0; otherwise the text is parsed as
						// a float.
						float rate = TextUtils.isEmpty(rateStr) ? 1.0F : Float.valueOf(rateStr);
						type.setRate(rate);
						type.setDefaultMoney(record.optInt("default_money"));
						type.setCouponSwitch(record.optInt("coupon_switch"));
						type.setQcoinSwitch(record.optInt("qcoin_switch"));

						PayLog.i("PayTypeUtils","parse payType_name+couponswitch:" +record.optString("name")+ record.optInt("coupon_switch"));
						JSONArray options = record.optJSONArray("options");
						if (options != null) {
							int length = options.length();
							if (length > 0) {
								List<String> optionsList = new ArrayList<String>();
								for (int j = 0; j < length; j++) {
								    String option = options.optString(j);
								    // Empty option strings are skipped, so the array can be
								    // shorter than the JSON one.
								    if(!TextUtils.isEmpty(option)){
                                        optionsList.add(option);
                                    }
								}
								type.setOptions(optionsList.toArray(new String[optionsList.size()]));
							}
						}

						JSONArray banks = record.optJSONArray("banks");
						if (banks != null) {
							int length = banks.length();
							if (length > 0) {
								List<String> banksList = new ArrayList<String>();
								for (int j = 0; j < length; j++) {
									JSONObject bank = banks.optJSONObject(j);
									if (bank != null) {
										String code = bank.optString("code");
										String bankName = bank.optString("name");
										// Each bank is packed as "code~name" and kept only when
										// both parts are non-empty; payTypeToJson splits on "~" to
										// rebuild it.
										if(!TextUtils.isEmpty(code)&&!TextUtils.isEmpty(bankName))
											banksList.add(code + "~" + bankName);
									}
								}
								type.setBanks(banksList.toArray(new String[banksList.size()]));
							}
						}

						// 360币/充值卡 在奇酷渠道下不支持
						if (SdkConfig.isQiku() && ("360bi".equalsIgnoreCase(type.getBankCode()) || "MOBILE_CARD".equalsIgnoreCase(type.getBankCode()))) {
						} else {
							// Under isQiku the "360bi" and "MOBILE_CARD" codes, compared
							// case-insensitively, are left out, matching the defaults, which omit
							// the same two types there.
							payTypes.add(type);
						}
					}

					// A zero stamp is never stored, so a reply with last_modified 0 is parsed in
					// full every time.
					if (last_modified != 0) {
						PayConfigStore.setLastModified(ctx, last_modified);
					}
				}
			}

			// A list holding ZFB_DAIKOU but no zfb is rejected as a whole.
			if (!hasRequiredTypes(payTypes)) {
				return null;
			}
		}

		return payTypes;
	}

	/**
	 * Builds a new list on each call, in a fixed order. Under isQiku the card and coin entries are
	 * omitted, leaving four entries instead of six.
	 */
	private static List<PayType> getDefaultPayTypes() {
		List<PayType> payTypes = new ArrayList<PayType>();

		String[] quickPayOptions = {"500", "1000", "2000", "5000", "10000", "20000", "50000", "100000"};
		PayType quickPay = new PayType("BANK_QUICKPAY", "银行卡", 0, 100, 500000, null, "立即支付", 1.0F,
				"360bi", quickPayOptions, null, 0, 5000, 1, 1);

		String[] zfbOptions = {"500", "1000", "2000", "5000", "10000", "20000", "50000", "100000"};
		PayType zfb = new PayType("zfb", "支付宝", 0, 100, 10000000, "确认无误后去支付宝付款",
				"去支付宝付款", 1.0F, "360bi", zfbOptions, null, 0, 5000, 1, 1);

		String[] zfbDaikouOptions = {"500", "1000", "2000", "5000", "10000", "20000", "50000", "100000"};
		PayType zfbDaikou = new PayType("ZFB_DAIKOU", "支付宝代扣", 0, 100, 6000,
				"开通支付宝小额免密支付，享受免密便捷支付体验。", "确认开通并付款", 1.0F, "ZFBDK",
				zfbDaikouOptions, null, 0, 5000, 0, 0);

		String[] weixinOptions = {"500", "1000", "2000", "5000", "10000", "20000", "50000", "100000"};
		PayType weixin = new PayType("MOBILE_WEIXIN", "微信", 0, 100, 300000, "确认无误后去微信付款",
				"去微信付款", 1.0F, "360bi", weixinOptions, null, 0, 5000, 1, 1);

		String[] cardOptions = {"1000", "2000", "3000", "5000", "10000", "30000", "50000"};
		PayType card = new PayType("MOBILE_CARD", "充值卡", 0, 100, 50000,
				"所选面值与卡实际面值不符时，卡内余额将充入360币", "立即付款", 1.0F, "CARD",
				cardOptions, null, 1, 5000, 0, 0);

		String[] coinOptions = {"500", "1000", "2000", "5000", "10000", "20000", "50000", "100000"};
		PayType coin = new PayType("360bi", "360币", 1, 100, 9999900,
				"若余额不足，请去电脑上充值：https://pay.sdkvendor.example", "用360币支付", 1.0F, "360bi",
				coinOptions, null, 0, 5000, 1, 1);

		payTypes.add(quickPay);
		payTypes.add(zfb);
		payTypes.add(zfbDaikou);
		payTypes.add(weixin);
		if (!SdkConfig.isQiku()) {
			payTypes.add(card);
			payTypes.add(coin);
		}

		return payTypes;
	}

	/**
	 * Falls back to the built-in defaults only when nothing is cached. Cached text goes to
	 * parsePayTypes, which can still return null or an empty list.
	 */
	public static List<PayType> loadPayTypes(Context ctx, Intent i) {
		String key = SdkConfig.isQiku() ? "com.qihoo.gamecenter.sdk.pay.qiku.types_v105" : "com.qihoo.gamecenter.sdk.pay.types_v105";
		String jsonStr = PrefUtils.getString(ctx, key);
		return TextUtils.isEmpty(jsonStr) ? getDefaultPayTypes() : parsePayTypes(ctx, jsonStr);
	}

	/**
	 * Writes the same keys that parsePayTypes reads, so a saved type can be read back. Returns
	 * null for a null type or if any put fails.
	 */
	private static JSONObject payTypeToJson(PayType payType) {
		JSONObject json = null;
		if (payType != null) {
			json = new JSONObject();
			try {
				json.put("bank_code", payType.getBankCode());
				json.put("name", payType.getName());
				json.put("money_type", payType.getMoneyType());
				json.put("rate", payType.getRate());
				json.put("tpl", payType.getTpl());
				json.put("min_money", payType.getMinMoney());
				json.put("max_money", payType.getMaxMoney());
				json.put("tip", payType.getTip());
				json.put("action_text", payType.getActionText());
				json.put("more_tip", payType.getMoreTip());
                json.put("coupon_switch", payType.getCouponSwitch());
                json.put("qcoin_switch", payType.getQcoinSwitch());
                json.put("default_money", payType.getDefaultMoney());

				String[] options = payType.getOptions();
				if (options != null && options.length > 0) {
					JSONArray optionsJson = new JSONArray();
					for (String str : options) {

						// Empty options are dropped, as parsePayTypes does when reading.
						if(!TextUtils.isEmpty(str)) {
						    optionsJson.put(str);
						}
					}
					json.put("options", optionsJson);
				}

				String[] banks = payType.getBanks();
				if (banks != null && banks.length > 0) {
					JSONArray banksJson = new JSONArray();
					for (String str : banks) {
						if(!TextUtils.isEmpty(str)) {
							// Only entries that split into exactly two parts are kept: "A~B"
							// becomes {"code":"A","name":"B"}, while "A~B~C" or "A" is dropped.
							String[] strarr = str.split("~");
							if (strarr.length == 2) {
								JSONObject bankJson = new JSONObject();
								bankJson.put("code", strarr[0]);
								bankJson.put("name", strarr[1]);
								banksJson.put(bankJson);
							}
						}
					}
					json.put("banks", banksJson);
				}
			} catch (JSONException e) {
				PayLog.d("PayTypeUtils", e.toString());
				return null;
			}
		}
		return json;
	}

	/**
	 * The old entry is removed first, so a null or empty list leaves no cache. After that,
	 * loadPayTypes returns the defaults and getPayTypes returns null.
	 */
	public static void savePayTypes(Context context, List<PayType> payTypes) {
	    String key = SdkConfig.isQiku() ? "com.qihoo.gamecenter.sdk.pay.qiku.types_v105" : "com.qihoo.gamecenter.sdk.pay.types_v105";
        PrefUtils.remove(context, key);

		if (payTypes != null) {
			String jsonStr = toJsonString(payTypes);
			if (!TextUtils.isEmpty(jsonStr)) {
                PrefUtils.putString(context, key, jsonStr);
			}
		}
	}

	/**
	 * Compares bank codes case-insensitively, so "ZFB" matches "zfb". The list and each type's
	 * bank code must be non-null.
	 */
	public static boolean containsPayType(String payCode, List<PayType> allowedPayTypes) {
		for (PayType payType : allowedPayTypes) {
			if (payType.getBankCode().equalsIgnoreCase(payCode)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns false only when ZFB_DAIKOU is present and zfb is not; an empty list, or one with
	 * neither code, passes.
	 */
	private static boolean hasRequiredTypes(ArrayList<PayType> payTypes) {
		boolean hasZfbDaikou = false;
		boolean hasZfb = false;
		for (PayType payType : payTypes) {
			String code = payType.getBankCode();
			if (code.equalsIgnoreCase("ZFB_DAIKOU")) {
				hasZfbDaikou = true;
			}
			if (code.equalsIgnoreCase("zfb")) {
				hasZfb = true;
			}
		}

		if (hasZfbDaikou && !hasZfb) {
			return false;
		}

		return true;
	}

	/**
	 * Uses the same cache key as loadPayTypes, but returns null rather than the defaults when
	 * nothing is cached.
	 */
	public static List<PayType> getPayTypes(Context ctx, Intent requestIntent) {
        String key = SdkConfig.isQiku() ? "com.qihoo.gamecenter.sdk.pay.qiku.types_v105" : "com.qihoo.gamecenter.sdk.pay.types_v105";
        String jsonStr = PrefUtils.getString(ctx, key);
		return TextUtils.isEmpty(jsonStr) ? null : parsePayTypes(ctx, jsonStr);
	}

}
