// Stand-in for the 360-coin pay SDK (com.qihoopp.qcoinpay): its pay screen answers unpaid.
package com.qihoopp.qcoinpay;

import android.app.Activity;
import android.os.Bundle;

public class QcoinActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
