/*
 * Dismiss listener bound to one PPKeyboard; when the dialog closes, it empties that keyboard's
 * cipherChunks list.
 */
package cn.pp.pwdkeyboard;

import android.content.DialogInterface;

class KeyboardDismissListener implements DialogInterface.OnDismissListener {
    final PPKeyboard keyboard;

    KeyboardDismissListener(PPKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // The next show starts with no digits
        this.keyboard.cipherChunks.clear();
    }
}
