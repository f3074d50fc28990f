// Stand-in for the 360 sign-in service's account (the sign-in is not rebuilt): the access token it would have set.
package com.qihoo.gamecenter.sdk.login.plugin.protocol;

public class AccountInfo {

    private static String accessToken = "standin_access_token";

    public static String getAccessToken() {
        return accessToken;
    }
}
