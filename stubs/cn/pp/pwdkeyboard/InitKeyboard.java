// Stands in for the PP keyboard's native cipher library libpp_encrypt.so, encrypting with javax.crypto (AES, a key per process).
package cn.pp.pwdkeyboard;

import android.app.Activity;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class InitKeyboard {
    private static final byte[] KEY = new byte[16];
    /** masks each digit by its place */
    private static final byte[] PAD;

    static {
        new SecureRandom().nextBytes(KEY);
        PAD = aes(new byte[16]);
    }

    public int extractLibrary(String path, Activity activity) {
        return 0;
    }

    public static void loadLibrary(Activity activity, String path) {
    }

    /** Encrypts length digits from the first plain one in buffer, a byte (0x80..0x8f) each. */
    public byte[] encryptBuffer(byte[] buffer, int length) {
        int start = 0;
        while (buffer[start] < '0' || buffer[start] > '9') {
            start++;
        }
        byte[] encrypted = new byte[length];
        for (int i = 0; i < length; i++) {
            encrypted[i] = (byte) (0x80 | ((buffer[start + i] - '0') ^ (PAD[start + i] & 0x0f)));
        }
        return encrypted;
    }

    public String encryptPassword(byte[] cipherBytes) {
        return encryptInfo(cipherBytes);
    }

    /** Base64 of AES. */
    public String encryptInfo(byte[] info) {
        return Base64.getEncoder().encodeToString(aes(info));
    }

    private static byte[] aes(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
