package cn.pp.pwdkeyboard;

/** What the keypad reports: a digit, delete, or a key that closes the keyboard (with its reason code). */
public interface KeypadCallback {
    void onCancel(int reason);

    void onDelete();

    void onDigitInput(String digit);
}
