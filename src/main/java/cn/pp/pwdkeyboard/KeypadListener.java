/*
 * Turns keypad callbacks into changes of PPKeyboard's shared state. Each digit is encrypted and
 * kept as one chunk in cipherChunks, and a delete drops the last chunk. Each change updates the
 * dot images, the confirm button and the listener's onPwdChange, which gets the old and new
 * counts.
 */
package cn.pp.pwdkeyboard;

class KeypadListener
implements KeypadCallback {
final PPKeyboard owner;

KeypadListener(PPKeyboard keyboard) {
    this.owner = keyboard;
}

@Override
public void onCancel(int reason) {
    this.owner.dismissIfShowing(reason);
}

@Override
public void onDelete() {
    // Any delete leaves the password incomplete, so confirm is disabled first.
    this.owner.keyboardLayout.confirmButton.setEnabled(false);
    int count = this.owner.cipherChunks.size();
    if (count > 0) {
        this.owner.keyboardLayout.pwdDots[count - 1].setImageDrawable(null);
        if (this.owner.cipherChunks.size() > 1) {
            this.owner.cipherChunks.remove(this.owner.cipherChunks.size() - 1);
            byte[] zeros = new byte[6];
            // pwdBuffer is zeroed and refilled from the remaining chunks, so the next digit is
            // encrypted against the shortened buffer.
            System.arraycopy(zeros, 0, this.owner.pwdBuffer, 0, 6);
            byte[] joined = this.owner.concatCipher();
            System.arraycopy(joined, 0, this.owner.pwdBuffer, 0, joined.length);
        } else if (this.owner.cipherChunks.size() == 1) {
            this.owner.cipherChunks.clear();
        }
        // The old count comes first, then the new one; deleting from 3 chunks reports (3, 2).
        this.owner.listener.onPwdChange(1 + this.owner.cipherChunks.size(), this.owner.cipherChunks.size());
    }
}

@Override
public void onDigitInput(String digit) {
    int count = this.owner.cipherChunks.size();
    if (count >= 6) {
        this.owner.keyboardLayout.confirmButton.setEnabled(true);
        return;
    }
    this.owner.keyboardLayout.confirmButton.setEnabled(false);
    if (count == 0) {
        byte[] zeros = new byte[6];
        System.arraycopy(zeros, 0, this.owner.pwdBuffer, count, 6);
    }
    // The digit's bytes go in at offset count and the whole six-byte buffer is passed to
    // encryptBuffer, whose result overwrites the buffer from that offset.
    System.arraycopy(digit.getBytes(), 0, this.owner.pwdBuffer, count, digit.getBytes().length);
    byte[] encrypted = this.owner.cipher.encryptBuffer(this.owner.pwdBuffer, 1);
    System.arraycopy(encrypted, 0, this.owner.pwdBuffer, count, encrypted.length);
    this.owner.cipherChunks.add(encrypted);
    this.owner.keyboardLayout.pwdDots[count].setImageDrawable(this.owner.keyboardLayout.getDotDrawable());
    this.owner.listener.onPwdChange(-1 + this.owner.cipherChunks.size(), this.owner.cipherChunks.size());
    if (this.owner.cipherChunks.size() == 6) {
        this.owner.keyboardLayout.confirmButton.setEnabled(true);
    }
}
}
