/*
 * Dialog key listener that closes the owning PPKeyboard with reason 3 when the back key arrives.
 */
package cn.pp.pwdkeyboard;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener
implements DialogInterface.OnKeyListener {
final PPKeyboard keyboard;

BackKeyListener(PPKeyboard keyboard) {
    this.keyboard = keyboard;
}

public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
    // Back key closes the keyboard
    if (keyCode == KeyEvent.KEYCODE_BACK) {
        this.keyboard.dismissKeyboard(3);
    }
    // Returning false leaves the event unconsumed, so the dialog still handles it in its default
    // way.
    return false;
}
}
