/*
 * Robolectric tests for the memory page that MainActivity shows after its menu_memory button is
 * tapped. They cover the storage and RAM figures and bar tints, the boost button (memoryButton2)
 * with and without usage access, the clean button (memoryButton) with its disclaimer dialog, and
 * the charge score kept in the chargeAlgo preferences. Each test seeds device figures through
 * Device and opens the page with openMemoryPage. It then taps views and advances time with
 * Device.runFor before reading views, the current page from Device.page, started intents or
 * preferences. The static helpers at the end are shared with the tests above: text and barTint
 * read views, and tint builds the expected filter.
 */
package com.calvadex.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.LayerDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import unnamed.CleaningFragment;
import unnamed.MemoryFragment;

@RunWith(RobolectricTestRunner.class)
public class MemoryPageTest {

    @Test
    public void memoryPageShowsFiguresAndBoostOpensCleaningInModeZero() {
        Device.standard();
        MainActivity main = openMemoryPage();
        // The first pair holds the storage figures and the second pair the RAM figures: 20 GB
        // matches availableStorage and 1.5 GB matches availableMemory below.
        assertEquals("69%", text(main, R.id.memoryPercentID));
        assertEquals("20 GB", text(main, R.id.memoryNbGBID));
        assertEquals("63%", text(main, R.id.memoryPercentID2));
        assertEquals("1.5 GB", text(main, R.id.memoryNbGBID2));
        // Bar progress is the shown whole percent times 100, so 69% reads 6900 and 63% reads 6300.
        assertEquals(6900, ((ProgressBar) main.findViewById(R.id.memoryProgressBar)).getProgress());
        assertEquals(6300, ((ProgressBar) main.findViewById(R.id.memoryProgressBar2)).getProgress());
        // The page also publishes the free figures in MemoryFragment's static fields; 3 * GB / 2
        // is the 1.5 GB shown above.
        assertEquals(3 * Device.GB / 2, MemoryFragment.availableMemory);
        assertEquals(20 * Device.GB, MemoryFragment.availableStorage);

        // With usage access granted, boost goes straight to the cleaning page; drive_ram 0 marks
        // this route, while the clean button's route passes 1.
        main.findViewById(R.id.memoryButton2).performClick();
        Device.runFor(1);
        assertTrue(Device.page(main) instanceof CleaningFragment);
        assertEquals(0, Device.page(main).getArguments().getInt("drive_ram"));
    }

    @Test
    public void boostWithoutUsageAccessOpensUsageAccessSettings() {
        Device.standard();
        Context app = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Denying usage-stats access for this app's uid and package makes boost stop at the access
        // prompt instead of cleaning.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        MainActivity main = openMemoryPage();
        View panel = main.findViewById(R.id.memoryRelative);
        View prompt = main.findViewById(R.id.backaccess);

        // The click hides the figures panel while keeping its layout space, and shows the prompt.
        main.findViewById(R.id.memoryButton2).performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, prompt.getVisibility());
        // Tapping the prompt reverses the two visibilities, with the prompt now GONE, and starts
        // the usage-access settings screen at once.
        prompt.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, prompt.getVisibility());
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // Once the prompt is tapped the end of the check animation opens nothing more; untapped,
        // it opens the settings itself.
        Device.runFor(2);
        assertNull(shadowOf(main).getNextStartedActivity());
        // A second boost, with the prompt left untapped, reaches the settings after runFor(2),
        // while the current page stays the memory page.
        main.findViewById(R.id.memoryButton2).performClick();
        Device.runFor(2);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(Device.page(main) instanceof MemoryFragment);
    }

    @Test
    public void cleanShowsDisclaimerWhosePositiveButtonOpensModeOne() {
        Device.standard();
        MainActivity main = openMemoryPage();
        main.findViewById(R.id.memoryButton).performClick();
        // getLatestAlertDialog returns the dialog shown last, so after the second click below it
        // picks the new disclaimer, not the dismissed one.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Negative dismisses the disclaimer and leaves the memory page in place.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.runFor(1);
        assertFalse(dialog.isShowing());
        assertTrue(Device.page(main) instanceof MemoryFragment);

        main.findViewById(R.id.memoryButton).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.runFor(1);
        assertTrue(Device.page(main) instanceof CleaningFragment);
        assertEquals(1, Device.page(main).getArguments().getInt("drive_ram"));
    }

    @Test
    public void barsAreTintedByBand() {
        // Each setup puts a value at a band edge. Here the storage bar goes red and the memory bar
        // green; the second setup moves each value by one unit into the middle band, where both
        // bars share one tint.
        Device.storage(100 * Device.MB, 30 * Device.MB);
        Device.memory(100 * Device.MB, 70 * Device.MB);
        MainActivity main = openMemoryPage();
        assertEquals(tint(Color.RED), barTint(main, R.id.memoryProgressBar));
        assertEquals(tint(Color.GREEN), barTint(main, R.id.memoryProgressBar2));

        Device.storage(100 * Device.MB, 69 * Device.MB);
        Device.memory(100 * Device.MB, 31 * Device.MB);
        main = openMemoryPage();
        assertEquals(tint(-25593), barTint(main, R.id.memoryProgressBar));
        assertEquals(tint(-25593), barTint(main, R.id.memoryProgressBar2));
    }

    @Test
    public void chargeSeriesFollowsTheDaysOfUse() {
        Device.standard();
        MainActivity main = openMemoryPage();
        SharedPreferences prefs = main.getSharedPreferences("chargeAlgo", Context.MODE_PRIVATE);
        // Today is the day of the year, the unit that chargeJourActuel holds.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

        // The first action counts as one more on the same day: only the date is stored.
        main.findViewById(R.id.memoryButton).performClick();
        assertEquals(today, prefs.getInt("chargeJourActuel", 0));
        assertFalse(prefs.contains("noteCharge"));
        assertFalse(prefs.contains("chargeSeries"));

        // Arguments are last day, stored score and series, then expected score and series; with a
        // one-day gap the series grows by one, 7 to 8 and 12 to 13.
        assertSeries(main, today - 1, 7, 7, 7, 8);
        assertSeries(main, today - 1, 7, 12, 10, 13);
        // Five days since the last: the series loses 5 / 2 before the score is taken.
        assertSeries(main, today - 5, 7, 7, 5, 6);
        assertSeries(main, today - 5, 3, 9, 4, 5);
    }

    /**
     * Seeds the three chargeAlgo entries with commit so they are written before the click, taps
     * clean, then checks the new score and series and that the stored day moved to today.
     */
    static void assertSeries(MainActivity main, int lastDay, int score, int series, int newScore, int newSeries) {
        SharedPreferences prefs = main.getSharedPreferences("chargeAlgo", Context.MODE_PRIVATE);
        prefs.edit().putInt("chargeJourActuel", lastDay).putInt("noteCharge", score).putInt("chargeSeries", series).commit();
        main.findViewById(R.id.memoryButton).performClick();
        assertEquals(newScore, prefs.getInt("noteCharge", 0));
        assertEquals(newSeries, prefs.getInt("chargeSeries", 0));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), prefs.getInt("chargeJourActuel", 0));
    }

    /**
     * Starts MainActivity through Device.startMain, switches to the memory page from the menu and
     * advances runFor by 2, so the page's views are in place for the caller.
     */
    static MainActivity openMemoryPage() {
        MainActivity main = Device.startMain(false);
        main.findViewById(R.id.menu_memory).performClick();
        Device.runFor(2);
        return main;
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Expected tints use SRC_IN; assertEquals compares PorterDuffColorFilter objects by colour and
     * mode.
     */
    static PorterDuffColorFilter tint(int color) {
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Reads the colour filter of layer 0 of the bar's LayerDrawable, the layer whose tint the
     * tests check.
     */
    static Object barTint(MainActivity main, int id) {
        LayerDrawable layers = (LayerDrawable) ((ProgressBar) main.findViewById(id)).getProgressDrawable();
        return layers.getDrawable(0).getColorFilter();
    }
}
