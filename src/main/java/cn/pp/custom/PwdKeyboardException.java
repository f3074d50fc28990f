package cn.pp.custom;

/** Thrown when the password keyboard can't be shown. */
public class PwdKeyboardException extends Exception {
    public PwdKeyboardException(String message) {
        super(message);
    }
}
