/*
 * Serializes work on one file path across threads and processes: a one-permit Semaphore shared by
 * every locker for the same path guards threads in this process, and an OS FileLock on the file's
 * channel guards other processes. The constructor finds or creates the path's semaphore and opens
 * the file. tryLock and lock take the permit first and then the file lock, and unlock releases
 * them in the opposite order. When performance level 4 is configured, only the semaphore is used.
 */
package com.qihoo.sdk.report.support;

import com.qihoo.sdk.report.QHConfig;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

public class FileLocker implements Closeable {
    /**
     * Keyed by the exact path string, so two lockers see each other only when their strings match;
     * entries are never removed.
     */
    private static HashMap<String, Semaphore> semaphores = new HashMap<String, Semaphore>();
    private String path;
    private RandomAccessFile file = null;
    private FileChannel channel = null;
    private FileLock fileLock = null;
    private final Semaphore semaphore;
    /**
     * Cleared when performance level 4 is on; no file is then opened and locking is
     * semaphore-only.
     */
    private boolean enabled = true;
    /** 这个 locker 拿着共用的信号量 (只有它放开) */
    private boolean held = false;

    public FileLocker(String path) {
        this.path = path;
        this.enabled = !QHConfig.isPerformanceLevel(4);
        // Lookup and insert happen under the map's monitor so two lockers built at once for one
        // path end up with the same semaphore.
        synchronized (semaphores) {
            if (semaphores.containsKey(path)) this.semaphore = semaphores.get(path);
            else {
                this.semaphore = new Semaphore(1);
                semaphores.put(path, semaphore);
            }
        }
        open();
    }

    private void open() {
        if (!enabled) return;
        try {
            File lockFile = new File(path);
            if (!lockFile.getParentFile().exists()) {
                lockFile.getParentFile().mkdirs();
            }
            if (!lockFile.exists()) {
                try {
                    lockFile.createNewFile();
                } catch (IOException e) {
                    LogUtil.error("FL", "", e);
                }
            }
            file = new RandomAccessFile(path, "rw");
            channel = file.getChannel();
        } catch (FileNotFoundException e) {
            LogUtil.error("FL", "", e);
        }

    }

    /**
     * Blocks on the semaphore; only the file lock is attempted without waiting. Returns true at
     * once when disabled, and false, with the permit given back, when the file cannot be opened or
     * another process holds the lock.
     */
    public boolean tryLock() {
        try {
            semaphore.acquire();
            held = true;
            if (!enabled) return true;
            LogUtil.debug("FL", "tryLock");
            if (channel == null) open();
            try {
                if (channel == null) {
                    unlock();
                    return false;
                }
                fileLock = channel.tryLock();
            } catch (Exception e) {
                unlock();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null FileLock means another process holds the file, so the permit is returned here
        // rather than kept after a failed attempt.
        if (fileLock == null) unlock();
        return (fileLock != null);
    }

    /**
     * Waits for both the permit and the file lock; exceptions are printed and the caller is not
     * told.
     */
    public void lock() {
        try {
            semaphore.acquire();
            held = true;
            if (!enabled) return;
            LogUtil.debug("FL", "lock");
            if (channel == null) open();
            fileLock = channel.lock();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The held flag ensures the permit is released at most once per acquire, so repeated unlock
     * calls cannot add extra permits.
     */
    public void unlock() {

        if (fileLock != null) {
            LogUtil.debug("FL", "unlock");
            try {
                fileLock.release();
                fileLock = null;
            } catch (Exception e) {

            }
        }
        if (held) {
            held = false;
            semaphore.release();
        }
    }

    @Override
    public void close() {
        unlock();
        if (!enabled) return;
        if (channel != null) {
            LogUtil.debug("FL", "close");
            try {
                channel.close();
                channel = null;
            } catch (Exception e) {

            }
        }
        if (file != null) {
            try {
                file.close();
                file = null;
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        close();
    }
}
