/*
 * Drives the cleaning screen from the memory page. The boost tests register recently used apps
 * with usedApp and press Boost through startBoost. They then check the app list, the bar's
 * duration, the killed package and the end figures. The storage test confirms the dialog and
 * checks the drive result. Each test sets device figures through Device before any screen starts,
 * then advances the main looper with Device.runFor so animations and fragment transactions finish
 * before views are read.
 */
package com.calvadex.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;
import unnamed.AppItem;
import unnamed.MemoryFragment;

@RunWith(RobolectricTestRunner.class)
public class CleaningTest {

    @Test
    public void boostListsAndKillsRecentAppsThenShowsMemoryRegained() {
        Device.standard();
        usedApp("com.example.mail", "Mail");
        usedApp("com.example.maps", "Maps");
        MainActivity main = startBoost();
        ListView list = (ListView) main.findViewById(R.id.isCleaningListView);
        // The first app leaves the list at once; the bar runs 500 ms for each app listed.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1000, main.findViewById(R.id.iscleaning_progressBar).getAnimation().getDuration());
        // The app still listed is the last one killed.
        String left = ((AppItem) list.getAdapter().getItem(0)).getLabel();
        // The shadow ActivityManager keeps the package named in the last background-process kill,
        // so this compares it with the label still listed, turned back into its package name.
        assertEquals("com.example." + left.toLowerCase(), shadowOf(activityManager()).getBackgroundPackage());
        assertEquals("Boost...", MemoryPageTest.text(main, R.id.isCleaningCLEANINGTEXT));

        // Free memory rises from the standard 1.5 GB to 2 GB before the end. The freed figure
        // below is that 0.5 GB, shown as 512 MB, and 2 GB used of 4 GB gives 50%.
        Device.memory(4 * Device.GB, 2 * Device.GB);
        // Two seconds cover the 1000 ms bar, so the end state is reached before the checks.
        Device.runFor(2);
        assertEquals(0, list.getAdapter().getCount());
        GifImageView gif = (GifImageView) main.findViewById(R.id.gif_mem);
        assertFalse(((GifDrawable) gif.getDrawable()).isRunning());
        assertEquals(View.INVISIBLE, gif.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.isCleaningEnd).getVisibility());
        assertEquals("512 MB", MemoryPageTest.text(main, R.id.iscleaning_percent2));
        assertEquals("Freed", MemoryPageTest.text(main, R.id.isCleaningCLEANINGTEXT));
        assertEquals("50%", MemoryPageTest.text(main, R.id.right_lay));
        assertEquals("72min", MemoryPageTest.text(main, R.id.right_lay2));
        assertEquals("OK", MemoryPageTest.text(main, R.id.isCleaningButton));

        // OK leaves the cleaning screen. The checks match MainActivity.closeCleaning, which shows
        // the menu again and marks entry 1, memory.
        main.findViewById(R.id.isCleaningButton).performClick();
        Device.runFor(1);
        assertTrue(Device.page(main) instanceof MemoryFragment);
        assertEquals(View.VISIBLE, MainActivity.menuView.getVisibility());
        assertTrue(main.findViewById(R.id.menu_memory).isSelected());
    }

    @Test
    public void storageCleanShowsSpaceRegainedAndButtonRestoresTitle() {
        Device.standard();
        MainActivity main = MemoryPageTest.openMemoryPage();
        // Free storage rises from the standard 20 GB to 22 GB, so DriveProgressAnimation.onEnd is
        // expected to show 22 − 20 = 2 GB regained.
        Device.storage(64 * Device.GB, 22 * Device.GB);
        main.findViewById(R.id.memoryButton).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Eight seconds let the clean's animation run to its end, where the result views appear.
        Device.runFor(8);
        assertEquals("Hard drive", MainActivity.titleText.getText().toString());
        assertEquals("2 GB", MemoryPageTest.text(main, R.id.iscleaning_percent2));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iscleaning_percent2).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.iscleaning_percent).getVisibility());
        assertEquals("Freed", MemoryPageTest.text(main, R.id.isCleaningCLEANINGTEXT));
        assertEquals(View.VISIBLE, main.findViewById(R.id.isCleaningEnd).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.gif_mem).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.drive_rela).getVisibility());
        assertEquals("Hard drive", MemoryPageTest.text(main, R.id.drive_iscleaning_leftText));
        // 66% follows the end formula: 22 × 100 / 64 truncates to 34, and 100 − 34 = 66.
        assertEquals("66%", MemoryPageTest.text(main, R.id.drive_iscleaning_RightText));
        assertEquals("OK", MemoryPageTest.text(main, R.id.isCleaningButton));

        main.findViewById(R.id.isCleaningButton).performClick();
        Device.runFor(1);
        assertEquals("Memory", MainActivity.titleText.getText().toString());
        assertTrue(Device.page(main) instanceof MemoryFragment);
    }

    @Test
    public void boostSkipsSaverApps() {
        Device.standard();
        usedApp("com.example.mail", "Mail");
        usedApp("com.example.batterysaver", "Saver");
        MainActivity main = startBoost();
        // With the saver app left out, only Mail is listed, so the bar runs a single 500 ms slot
        // and Mail is the package killed.
        assertEquals(500, main.findViewById(R.id.iscleaning_progressBar).getAnimation().getDuration());
        assertEquals("com.example.mail", shadowOf(activityManager()).getBackgroundPackage());
    }

    @Test
    public void boostWithNoUsedAppEndsAtOnceAndLostMemoryShowsZero() {
        Device.standard();
        MainActivity main = startBoost();
        // Free memory drops from 1.5 GB to 1 GB, so memory is lost rather than freed. The screen
        // is expected to show zero instead of a negative figure.
        Device.memory(4 * Device.GB, Device.GB);
        Device.runFor(1);
        assertEquals(0, ((ListView) main.findViewById(R.id.isCleaningListView)).getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.isCleaningEnd).getVisibility());
        assertEquals("0 MB", MemoryPageTest.text(main, R.id.iscleaning_percent2));
        assertEquals("0min", MemoryPageTest.text(main, R.id.right_lay2));
    }

    /** Opens the memory page and presses Boost. */
    static MainActivity startBoost() {
        MainActivity main = MemoryPageTest.openMemoryPage();
        main.findViewById(R.id.memoryButton2).performClick();
        // The boost's fragment transaction is only committed, so it is run here to let callers
        // find the cleaning views at once.
        main.getFragmentManager().executePendingTransactions();
        return main;
    }

    /**
     * Installs a package with the given label and a plain icon, and adds a daily usage record last
     * used a second ago, so the boost treats it as a recently used app.
     */
    static void usedApp(String packageName, String label) {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
        long now = System.currentTimeMillis();
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(packageName).setFirstTimeStamp(now - 30000).setLastTimeStamp(now - 1000).setLastTimeUsed(now - 1000).build());
    }

    /**
     * This is the same service that Device.memory configures, and its shadow records the packages
     * whose background processes were killed.
     */
    static ActivityManager activityManager() {
        return (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
    }
}
