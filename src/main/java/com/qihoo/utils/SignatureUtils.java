/*
 * Checks whether an installed package is signed with an expected certificate. Each signing
 * certificate is hashed with HashUtils.hashBytes and lower-cased. The hash is then looked up in
 * the caller's list, or in a built-in list of two digests when that list is null. The first match
 * returns true, and an unknown package or one with no signatures returns false.
 */
package com.qihoo.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class SignatureUtils {
    private static String TAG = "AndroidPermissionUtils";

    /**
     * Stored in lower case because computed hashes are lower-cased before comparison.
     */
    private final static ArrayList<String> knownSignatures = new ArrayList<String>() {
        {
            add("3093DC0F7CE2079D807D78A798231E9B".toLowerCase());
            add("CA45263BC938DA16EF1B069C95E61BA2".toLowerCase());
        }
    };

    public static boolean hasMatchingSignature(String packageName,
                                               List<String> signatures) {
        boolean ret = false;

        try {
            PackageManager pm = AppContext.getContext().getPackageManager();
            PackageInfo appInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);

            if (appInfo == null || appInfo.signatures == null) {
                ret = false;
            } else {
                for (int i = 0; i < appInfo.signatures.length; i++) {
                    String signature = HashUtils.hashBytes(appInfo.signatures[i].toByteArray()).toLowerCase();

                    // A non-null but empty list matches nothing, since the built-in list is used
                    // only when the argument is null.
                    if (signatures != null) {
                        if (signatures.contains(signature)) {
                            ret = true;
                            break;
                        }
                    } else {
                        if (knownSignatures.contains(signature)) {
                            ret = true;
                            break;
                        }
                    }
                }

            }

        } catch (PackageManager.NameNotFoundException e) {
            ret = false;
            if (LogUtils.isDebug()) {
                e.printStackTrace();
            }
        }

        return ret;
    }
}
