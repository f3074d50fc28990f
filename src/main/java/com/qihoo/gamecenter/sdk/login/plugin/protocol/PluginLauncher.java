/*
 * Builds plugin request URLs and opens SDK screens. A caller creates a one-time key with createKey
 * and passes it to buildUrl to encrypt the data parameters. It later uses the same key with
 * decrypt on the reply. launch hands an intent to Matrix.invokeActivity.
 */
package com.qihoo.gamecenter.sdk.login.plugin.protocol;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.support.utils.Log2;
import com.qihoo.utils.HashUtils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 插件协议：带密钥的请求（数据和应答都用一次性密钥 AES/ECB/PKCS5Padding 加密，Base64），打开 SDK 界面
 */
public class PluginLauncher {

    /**
     * Sixty-two letters and digits; each key or nonce character is drawn uniformly from them.
     */
    private static final String KEY_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private static final SecureRandom RANDOM = new SecureRandom();

    public static class NameValue {
        public String name;
        public String value;

        public NameValue(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /** 一次性密钥：16 个字母或数字 */
    public static String createKey() {
        // Sixteen ASCII characters give a 16-byte AES key in crypt.
        return randomString(16);
    }

    public static String createNonce() {
        return randomString(8);
    }

    public static String getSdkVersion() {
        return "1.0.0";
    }

    /**
     * base + url 参数 k=v&（URL 编码）+ data=加密的数据参数 k=v&k=v + &sign=签名参数 k=v&k=v 的 MD5
     */
    public static String buildUrl(String base, List<NameValue> urlParams, List<NameValue> dataParams,
            List<NameValue> signParams, String key) {
        // base is used as given, so it must already end where parameters can follow, such as with
        // ?.
        StringBuilder url = new StringBuilder(base);
        for (NameValue param : urlParams) {
            // Example: (a,1),(b,x y) add a=1&b=x+y&, each pair ending in & so that data follows.
            url.append(param.name).append('=').append(URLEncoder.encode(param.value, StandardCharsets.UTF_8)).append('&');
        }
        try {
            // The joined data text is encrypted, Base64-encoded and then URL-encoded, since Base64
            // may contain +, / and =.
            String data = Base64.getEncoder().encodeToString(
                    crypt(Cipher.ENCRYPT_MODE, key, join(dataParams).getBytes(StandardCharsets.UTF_8)));
            url.append("data=").append(URLEncoder.encode(data, StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        // The sign hash covers the joined sign parameters only, without the key, and their values
        // are not URL-encoded.
        return url.append("&sign=").append(HashUtils.hashString(join(signParams))).toString();
    }

    /** @return 解密后的文字，失败时为 null */
    public static String decrypt(String base64, String key) {
        try {
            // Bad Base64, a wrong key or broken padding all end in null rather than an exception.
            return new String(crypt(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log2.error("PluginLauncher", "decrypt error ", e);
            return null;
        }
    }

    /** 打开 SDK 界面（ContainerActivity） */
    public static void launch(Context context, Intent intent, IDispatcherCallback callback) {
        Matrix.invokeActivity(context, intent, callback);
    }

    private static byte[] crypt(int mode, String key, byte[] input) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key string's UTF-8 bytes are the raw AES key, so its byte length must be 16, 24 or
        // 32, or init throws.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher.doFinal(input);
    }

    private static String join(List<NameValue> params) {
        StringBuilder text = new StringBuilder();
        for (NameValue param : params) {
            // Pairs are joined with & and no encoding; an empty list gives an empty string.
            text.append(text.length() > 0 ? "&" : "").append(param.name).append('=').append(param.value);
        }
        return text.toString();
    }

    private static String randomString(int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; ++i) {
            text.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
        }
        return text.toString();
    }
}
