/*
 * Hosts SDK screens and reports how they end. onCreate picks a quit dialog, a web page or nothing
 * from the intent extras. Every finish passes the stored result to Matrix.onActivityFinished,
 * which hands it to the callback given to Matrix.invokeActivity.
 */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

/**
 * SDK 界面的容器，按 function_code 显示：2050 退出对话框，2049 网页（page_url）
 */
public class ContainerActivity extends Activity {

    /**
     * Stays empty unless the quit dialog answers, so finishing from the web page or after an
     * unknown code reports an empty string.
     */
    private String result = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int functionCode = getIntent().getIntExtra("function_code", 0);
        if (functionCode == 2050) {
            showQuitDialog();
        } else if (functionCode == 2049) {
            WebView webView = new WebView(this);
            webView.setWebViewClient(new WebViewClient());
            setContentView(webView);
            webView.loadUrl(getIntent().getStringExtra("page_url"));
        } else {
            // Any other code, including the default 0 when the extra is missing, closes at once
            // and reports the empty result.
            finish();
        }
    }

    /**
     * 退出对话框，结果 {"which":n}：2 退出游戏，1 继续游戏，0 取消
     */
    private void showQuitDialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
                // Only the positive button gives 2; the negative one, the only other button set,
                // gives 1.
                answer(button == DialogInterface.BUTTON_POSITIVE ? 2 : 1);
            }
        };
        new AlertDialog.Builder(this)
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setPositiveButton("退出游戏", listener)
                .setNegativeButton("继续游戏", listener)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog, such as with the back key, gives 0.
                        answer(0);
                    }
                })
                .show();
    }

    private void answer(int which) {
        // For example, which = 2 gives {"which":2}.
        result = "{\"which\":" + which + "}";
        finish();
    }

    @Override
    public void finish() {
        // Reports after the platform finish on every call; answer sets result first, so the
        // callback sees the choice.
        super.finish();
        Matrix.onActivityFinished(result);
    }
}
