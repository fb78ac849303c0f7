package com.calvadex.battery;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Fragment;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;

/**
 * The device's part in the start and the tests: Robolectric's device starts with no RAM, no
 * storage and no traffic, so each run sets the figures first.
 */
public final class Device {
    /**
     * Binary units: 1 MB is 1 048 576 bytes.
     */
    public static final long MB = 1024L * 1024;
    public static final long GB = 1024 * MB;

    public static void memory(long total, long available) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = total;
        info.availMem = available;
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setMemoryInfo(info);
    }

    public static void storage(long total, long available) {
        // StatFs counts whole blocks of ShadowStatFs.BLOCK_SIZE, so any remainder below one block
        // is lost.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) (total / ShadowStatFs.BLOCK_SIZE),
                (int) (available / ShadowStatFs.BLOCK_SIZE), (int) (available / ShadowStatFs.BLOCK_SIZE));
    }

    /** Bytes received since boot, in all and over mobile data. */
    public static void traffic(long total, long mobile) {
        // The shadow takes an int, so figures above Integer.MAX_VALUE bytes (about 2 GB) would
        // wrap.
        ShadowTrafficStats.setTotalRxBytes((int) total);
        ShadowTrafficStats.setMobileRxBytes((int) mobile);
    }

    /** 4 GB of RAM with 1.5 GB free, 64 GB of storage with 20 GB free, 300 MB received over Wi-Fi. */
    public static void standard() {
        // 3 * GB / 2 is exactly 1.5 GB.
        memory(4 * GB, 3 * GB / 2);
        storage(64 * GB, 20 * GB);
        traffic(300 * MB, 0);
    }

    /** Lets the main looper run for the given seconds of the device's clock. */
    public static void runFor(int seconds) {
        // idleFor moves the looper's clock forward and runs every task due by then, including
        // posted fragment commits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Starts the main screen, past the first-run tutorial unless firstRun. */
    public static MainActivity startMain(boolean firstRun) {
        // Written with commit before the activity is built, so its onCreate reads this value.
        RuntimeEnvironment.getApplication().getSharedPreferences("main", Context.MODE_PRIVATE).edit()
                .putBoolean("firstLaunch", firstRun).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the first page's commit and its views settle.
        runFor(1);
        return main;
    }

    /** The page shown in the main screen's fragment container. */
    public static Fragment page(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
