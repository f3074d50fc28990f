/*
 * Robolectric tests of the utility helpers: each test sets what a shadow answers (package manager
 * entries, permissions, the phone's device id, screen density), calls one helper and checks its
 * result. setUp puts the application back into AppContext before every test, because one test
 * clears it. Static switches a test changes, such as LogUtils.debug, are restored in a finally
 * block so that later tests see release behaviour.
 */
package com.qihoo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;

import com.qihoo.utils.app.ContextProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();

    @Before
    public void setUp() {
        // Runs before each test, since tests may run in any order and
        // appContextFallsBackToContextProvider sets the context to null.
        AppContext.setContext(app);
    }

    @Test
    public void appContextFallsBackToContextProvider() {
        AppContext.setContext(null);
        // With no context set, getContext must take it from ContextProvider, which this call
        // creates and attaches to the application.
        Robolectric.setupContentProvider(ContextProvider.class);
        assertSame(app, AppContext.getContext());
    }

    /**
     * Install is refused for a missing file, for bytes that are not a parsable archive, and when
     * no activity takes the install intent.
     */
    @Test
    public void installHandsOnlyAValidApkToTheInstaller() throws Exception {
        File apk = new File(PathUtils.getAppDataDir(app), "game.apk");
        assertFalse(ApkUtils.install(app, apk.getPath()));
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        assertFalse(ApkUtils.install(app, apk.getPath()));

        // Teaching the shadow package manager to parse this path is what makes the same three
        // bytes count as an apk.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), new PackageInfo());
        assertTrue(ApkUtils.install(app, apk.getPath()));
        assertEquals("file://" + apk.getPath(), shadowOf(app).getNextStartedActivity().getDataString());
        // With activity checking on, a start that no activity resolves fails, so install reports
        // false.
        shadowOf(app).checkActivities(true); // no installer takes it
        assertFalse(ApkUtils.install(app, apk.getPath()));
    }

    @Test
    public void packageQueriesOfInstalledAndMissingApps() {
        assertTrue(ApkUtils.isInstalled(app, pkg));
        assertEquals("开心宝贝向前冲2", ApkUtils.getAppLabel(app, pkg));
        // The test's own package has version code 1, while a package that is not installed gives
        // -1 and its label falls back to the package name.
        assertEquals(1, ApkUtils.getVersionCode(pkg));
        assertFalse(ApkUtils.isInstalled(app, "no.such.app"));
        assertEquals("no.such.app", ApkUtils.getAppLabel(app, "no.such.app"));
        assertEquals(-1, ApkUtils.getVersionCode("no.such.app"));
    }

    @Test
    public void containsValueSplitsOnCommas() {
        // Entries are trimmed and compared ignoring case, but only as whole entries, so "com" is
        // not found in "com.a,com.b".
        assertTrue(ApkUtils.containsValue("com.a, COM.B,com.c", "com.b"));
        assertFalse(ApkUtils.containsValue("com.a,com.b", "com"));
    }

    @Test
    public void safeCheckThrowsOnlyInDebug() {
        // With debug off, failing checks must return without throwing.
        SafeCheck.assertCondition(false, "release");
        SafeCheck.assertThread(-1, "release");
        LogUtils.debug = true;
        try {
            // The test thread is Robolectric's main thread, so this passes even in debug.
            SafeCheck.assertThread("main");
            assertThrows(RuntimeException.class, () -> SafeCheck.assertCondition(false));
            assertThrows(RuntimeException.class, () -> SafeCheck.assertThread(-1, "worker"));
        } finally {
            LogUtils.debug = false;
        }
    }

    @Test
    public void signatureMatchesTheGivenHashes() {
        PackageInfo signed = new PackageInfo();
        signed.packageName = "com.example.signed";
        signed.signatures = new Signature[]{new Signature("0102")};
        shadowOf(app.getPackageManager()).installPackage(signed);
        // Signature("0102") is parsed as hex into the bytes {1, 2}, so hashing those bytes gives
        // the one hash that matches.
        List<String> hashes = Arrays.asList(HashUtils.hashBytes(new byte[]{1, 2}));
        assertTrue(SignatureUtils.hasMatchingSignature(signed.packageName, hashes));
        // A null hash list never matches, and neither does a package that is not installed.
        assertFalse(SignatureUtils.hasMatchingSignature(signed.packageName, null));
        assertFalse(SignatureUtils.hasMatchingSignature("no.such.app", hashes));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void dp2pxScalesByDensity() {
        // Clearing the cached metrics makes dp2px read hdpi's density of 1.5, so 3 dp is 4.5 px,
        // which comes out as 5.
        DisplayUtils.metrics = null;
        assertEquals(5, DisplayUtils.dp2px(3));
    }

    @Test
    public void storedDeviceIdIsKept() {
        // The permission lets the telephony shadow hand out its device id.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        shadowOf(phone).setDeviceId("A1000000000001");
        String stored = DeviceUtils.getStoredImei(app);
        shadowOf(phone).setDeviceId("A1000000000002");
        // The first id read is stored, so changing the phone's id later leaves getStoredImei's
        // answer unchanged.
        assertEquals(stored, DeviceUtils.getStoredImei(app));
    }
}
