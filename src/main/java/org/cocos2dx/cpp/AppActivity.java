/*
 * The game's main activity. onCreate stores the instance in a static field and sets up the MM
 * purchase listener, which passes each result to GameJniHelper. It then initialises Matrix and
 * hands the stored IMEI to the game. onResume and onPause report sessions through QHStatAgent, and
 * onDestroy releases Matrix.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.milebex.util.GameJniHelper;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.utils.DeviceUtils;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

/**
 * 游戏的主界面：初始化 360 SDK，把设备号交给游戏
 */
public class AppActivity extends Activity {
    /**
     * This is null until the first onCreate and afterwards points to the latest instance.
     */
    public static AppActivity _instance;
    public static OnPurchaseListener _ydmm_listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = this;

        // 移动 MM 计费结果
        _ydmm_listener = new OnPurchaseListener() {
            @Override
            public void onBillingFinish(int code, String payCode) {
                // The result goes to GameJniHelper._current_paying_id, so that id must be set
                // before a purchase starts; success means exactly Purchase.ORDER_OK.
                GameJniHelper.buyResult(GameJniHelper._current_paying_id, code == Purchase.ORDER_OK);
            }
        };

        Matrix.init(this);
        GameJniHelper.setDeviceId(DeviceUtils.getStoredImei(this));
    }

    /* 运营商：0 电信，1 联通，2 移动，-1 其他 */
    public int GetSimOp() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm.getSimOperator();
        // The literal is on the left of equals, so an empty or null operator falls through to -1;
        // for example, "46001" returns 1.
        if ("46003".equals(op) || "46005".equals(op) || "46011".equals(op)) {
            return 0;
        } else if ("46001".equals(op) || "46006".equals(op) || "46009".equals(op)) {
            return 1;
        } else if ("46000".equals(op) || "46002".equals(op) || "46007".equals(op)) {
            return 2;
        }
        return -1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        QHStatAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // QHStatAgent measures the time in front from the stamp taken in onResume above.
        QHStatAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is paired with Matrix.init in onCreate.
        Matrix.destroy(this);
    }
}
