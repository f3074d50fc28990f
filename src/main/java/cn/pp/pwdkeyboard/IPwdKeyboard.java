package cn.pp.pwdkeyboard;

/** The caller's listener: hears each change of the password length and the dismissal. */
public interface IPwdKeyboard {
    void onPwdChange(int oldLength, int newLength);

    /**
     * @param encryptedPwd the encrypted password, empty when fewer than six digits were entered
     * @param reason       1 confirm, 2 close, 3 back key, 4 dismissed by the caller
     */
    void onDismiss(String encryptedPwd, int pwdLength, int reason);
}
