package cn.pp.pwdkeyboard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

class KeyboardShowListener implements DialogInterface.OnShowListener {

    KeyboardShowListener(PPKeyboard keyboard) {
        // the window comes with onShow
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The keyboard sits at the bottom of the screen, full width
        Window window = ((Dialog) dialogInterface).getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
