// Stand-in for the 360-coin pay SDK (com.qihoopp.qcoinpay): it has no resources to load from the path.
package com.qihoopp.qcoinpay;

public class QcoinUtil {
    public static void setResFullPath(String path) {
    }
}
