/*
 * Tests the report support helpers: GlobalConfig loading, paths, device id and sampling,
 * HeaderBuilder field selection, FileLocker, and TimeCache. The FileLocker tests reach one lock
 * file through two path spellings, the plain path and one with "/./" added. A locker opened on the
 * second spelling can probe the OS file lock without waiting on lockers opened on the plain path.
 * Every locker a test opens is unlocked and closed before the test ends.
 */
package com.qihoo.sdk.report.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatSupportTest {

    @Test
    public void configIsLoadedKeptAndReadBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String key = LogUtil.getPackageKey(context);
        GlobalConfig.init(context);
        SharedPrefs.put(context, "timeInterval_Config", 48L);
        // 48 is written straight into prefs and read back only after loadConfig, so loading must
        // pick it up.
        GlobalConfig.loadConfig(context);
        assertEquals(48L, GlobalConfig.getTimeIntervalConfig(context));
        // The update URL and the log path both end with the package key from LogUtil.
        assertTrue(GlobalConfig.updateUrl.endsWith("?p=" + key));
        assertTrue(GlobalConfig.getLogPath().endsWith("/360Log/" + key + ".txt"));

        String id = GlobalConfig.generateDeviceId(context);
        // The device id is 32 characters and the same on a second call.
        assertEquals(32, id.length());
        assertEquals(id, GlobalConfig.generateDeviceId(context));
    }

    @Test
    public void samplingZeroLeavesTheAppOutAndFullSamplingTakesItBack() {
        Context context = RuntimeEnvironment.getApplication();
        // Sampling 0 leaves the app out and 100 takes it back in.
        GlobalConfig.setSampling(context, "app", 0L);
        assertFalse(GlobalConfig.isSamplingHit(context, "app"));
        GlobalConfig.setSampling(context, "app", 100L);
        assertTrue(GlobalConfig.isSamplingHit(context, "app"));
    }

    @Test
    public void headerFieldsFollowLimiterBitsUnlessFullAndFeedbackBits() {
        Context context = RuntimeEnvironment.getApplication();
        // With no limiter or feedback bits set, the header has k, pa and mo but not im or sf;
        // passing true for full adds im.
        JSONObject header = HeaderBuilder.getHeader(context, "default-key", false);
        assertEquals("default-key", header.optString("k"));
        assertEquals(context.getPackageName(), header.optString("pa"));
        assertTrue(header.has("mo"));
        assertFalse(header.has("im"));
        assertFalse(header.has("sf"));
        assertTrue(HeaderBuilder.getHeader(context, "full-key", true).has("im"));

        // With LimitItems at 512 and feedback 2, the header gains im and sf, which holds the
        // device id, and loses mo.
        SharedPrefs.put(context, "LimitItems", 1L << 9);
        GlobalConfig.setFeedback(context, 2L);
        header = HeaderBuilder.getHeader(context, "limited-key", false);
        // Feedback changes to 16 only after the header is built, so the assertions still check the
        // header built under feedback 2.
        GlobalConfig.setFeedback(context, 16L);
        assertTrue(header.has("im"));
        assertFalse(header.has("mo"));
        assertEquals(GlobalConfig.generateDeviceId(context), header.optString("sf"));
    }

    @Test
    public void secondLockerOnTheSameFileFailsWhileItIsHeld() {
        Context context = RuntimeEnvironment.getApplication();
        String path = GlobalConfig.getLockPath(context, "Test");
        FileLocker first = new FileLocker(path);
        // 同一路径的两个 locker 在进程内共用一个信号量 (tryLock 会等待), 所以用同一文件的另一种写法
        FileLocker second = new FileLocker(path.replace("/lock/", "/lock/./"));
        // While first holds the lock, second's tryLock fails; unlocking second after that failure
        // is allowed, and once first lets go, second gets the lock.
        first.lock();
        assertFalse(second.tryLock());
        second.unlock();
        first.unlock();
        assertTrue(second.tryLock());
        first.close();
        second.close();
    }

    @Test
    public void lockIsHandedToTheWaitingThreadOnlyWhenLetGo() throws Exception {
        String path = GlobalConfig.getLockPath(RuntimeEnvironment.getApplication(), "HandOver");
        FileLocker probe = new FileLocker(path.replace("/lock/", "/lock/./"));
        // 一直用这两个 locker
        FileLocker first = new FileLocker(path);
        FileLocker second = new FileLocker(path);
        // Each round: first locks, a thread blocks in second.lock until it is parked, first
        // unlocks, and the waiter finishes. probe then fails to lock, proving the handed-over lock
        // also holds the OS file lock.
        for (int i = 0; i < 100; i++) { // 交接时的竞争不是每次都出现, 所以多交接几次
            first.lock();
            AtomicBoolean locked = new AtomicBoolean();
            Thread waiter = new Thread(() -> {
                second.lock();
                locked.set(true);
            });
            waiter.start();
            // The loop spins until the waiter is parked, or ends if the thread has already
            // finished.
            while (waiter.isAlive() && waiter.getState() != Thread.State.WAITING) {
                Thread.yield();
            }
            assertFalse(locked.get());
            first.unlock();
            waiter.join();
            assertFalse(probe.tryLock()); // 第二个 locker 真的拿着文件锁
            probe.unlock();
            second.unlock();
        }
        first.close();
        second.close();
        probe.close();
    }

    @Test
    public void onlyTheHolderLetsGoAndAFailedTryLockHoldsNothing() throws Exception {
        String path = GlobalConfig.getLockPath(RuntimeEnvironment.getApplication(), "Holder");
        FileLocker holder = new FileLocker(path);
        holder.lock();
        new FileLocker(path).close(); // 没拿锁的 locker 关闭时不放开共用的信号量
        // The thread stays blocked, which shows that closing a locker that never locked did not
        // free holder's lock.
        Thread waiter = new Thread(() -> new FileLocker(path).lock());
        waiter.start();
        while (waiter.isAlive() && waiter.getState() != Thread.State.WAITING) {
            Thread.yield();
        }
        assertTrue(waiter.isAlive());

        FileLocker probe = new FileLocker(path.replace("/lock/", "/lock/./"));
        // probe fails on the file lock while holder has it; a second tryLock on another thread
        // must return within 5 s rather than wait.
        assertFalse(probe.tryLock());
        Thread again = new Thread(probe::tryLock); // 失败的 tryLock 已还回信号量, 不会一直等
        again.setDaemon(true);
        again.start();
        again.join(5000);
        assertFalse(again.isAlive());
        // Once holder unlocks, the blocked thread gets the lock and ends, so the join returns.
        holder.unlock();
        waiter.join();
    }

    @Test
    public void timeCacheTellsElapsedIntervalsAndTheSameDate() {
        Context context = RuntimeEnvironment.getApplication();
        String sent = TimeCache.TimeKey.SurvivalSendTime.name();
        String date = TimeCache.TimeKey.LastSendDate.name();
        TimeCache.saveCurrentTime(context, sent);
        // After the time is saved, an interval of 60 has not passed but 0 has; isSameDate is false
        // until setCurrentDate stores today.
        assertFalse(TimeCache.isIntervalElapsed(context, sent, 60L));
        assertTrue(TimeCache.isIntervalElapsed(context, sent, 0L));
        assertFalse(TimeCache.isSameDate(context, date));
        TimeCache.setCurrentDate(context, date);
        assertTrue(TimeCache.isSameDate(context, date));
    }
}
