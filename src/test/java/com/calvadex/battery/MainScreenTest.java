/*
 * Checks the main screen's status list, menu and first-run tutorial against device figures set
 * through Device, and the byte formatter used for those figures. Rows are tapped through tapRow.
 * Pages are identified by the fragment in the container, MainActivity's static currentPage, the
 * title text and the selected menu entry. Each startMain writes the firstLaunch preference before
 * building a fresh MainActivity, so a test chooses whether the tutorial runs.
 */
package com.calvadex.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CleaningFragment;
import unnamed.DataUsageFragment;
import unnamed.MemoryFragment;
import unnamed.StatusFragment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void statusRowsShowDeviceFiguresAndOpenTheirPages() {
        Device.memory(8 * Device.GB, 2 * Device.GB);
        Device.storage(32 * Device.GB, 8 * Device.GB);
        Device.traffic(0, 0);
        MainActivity main = Device.startMain(false);
        ListView rows = (ListView) main.findViewById(R.id.listV);
        // 8 GB with 2 GB free gives 75% used in the memory row. 32 GB with 8 GB free gives 75% in
        // the drive row, which also shows the 8 GB free.
        assertEquals("75%", StartTest.rowText(rows, 0, R.id.status_left_text));
        assertEquals("2 GB", StartTest.rowText(rows, 0, R.id.status_memory_mb));
        assertEquals("75%", StartTest.rowText(rows, 2, R.id.status_left_text));
        assertEquals("8 GB", StartTest.rowText(rows, 2, R.id.drive_gb_right));

        // Row 1 opens the data page, MainActivity's page 4.
        tapRow(rows, 1);
        assertTrue(Device.page(main) instanceof DataUsageFragment);
        assertEquals("Data", MainActivity.titleText.getText().toString());
        assertEquals(4, MainActivity.currentPage);
        assertTrue(main.findViewById(R.id.menu_data).isSelected());

        // Back from any page but status shows the status page again; the list is looked up anew
        // because that page is a new fragment.
        main.onBackPressed();
        Device.runFor(1);
        tapRow((ListView) main.findViewById(R.id.listV), 2);
        assertTrue(Device.page(main) instanceof MemoryFragment);
        assertEquals("Memory", MainActivity.titleText.getText().toString());
        assertTrue(main.findViewById(R.id.menu_memory).isSelected());
    }

    @Test
    public void dataRowShowsWifiTotalWhileMobileCounterReadsZeroElseMobileTotal() {
        Device.standard();
        // Stored totals are 5 MB for Wi-Fi and 2 MB for mobile. The standard mobile counter reads
        // zero, so the row is expected to show the Wi-Fi total.
        RuntimeEnvironment.getApplication().getSharedPreferences("data_info", Context.MODE_PRIVATE).edit()
                .putFloat("realWifi", 5 * Device.MB).putFloat("realMobile", 2 * Device.MB).commit();
        ListView rows = (ListView) Device.startMain(false).findViewById(R.id.listV);
        assertEquals("5 MB", StartTest.rowText(rows, 1, R.id.status_left_text));
        assertEquals("Wi-Fi data used", StartTest.rowText(rows, 1, R.id.status_text_below));

        // With the mobile counter at 100 MB, the row switches to the mobile total.
        Device.traffic(300 * Device.MB, 100 * Device.MB);
        rows = (ListView) Device.startMain(false).findViewById(R.id.listV);
        assertEquals("2 MB", StartTest.rowText(rows, 1, R.id.status_left_text));
        assertEquals("Phone data used", StartTest.rowText(rows, 1, R.id.status_text_below));

        // A 1000-byte mobile total rounds to 0 MB.
        RuntimeEnvironment.getApplication().getSharedPreferences("data_info", Context.MODE_PRIVATE).edit()
                .putFloat("realMobile", 1000).commit();
        rows = (ListView) Device.startMain(false).findViewById(R.id.listV);
        assertEquals("0 MB", StartTest.rowText(rows, 1, R.id.status_left_text));
    }

    @Test
    public void firstRunTutorialLeadsEveryRowToMemoryPageUntilACleaningStarts() {
        Device.standard();
        // startMain(true) stores firstLaunch, so MainActivity starts with tutorialMode on and the
        // menu overlay shown.
        MainActivity main = Device.startMain(true);
        ListView rows = (ListView) main.findViewById(R.id.listV);
        assertEquals(View.VISIBLE, main.findViewById(R.id.relativeMainTutostatus).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_overlay).getVisibility());
        // Only the data and drive rows carry the first-run marker; the memory row does not.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.firstTimeElemList).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.firstTimeElemList).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(2).findViewById(R.id.firstTimeElemList).getVisibility());

        // During the tutorial, row 1 (the data row at other times) leads to the memory page, page
        // 3.
        tapRow(rows, 1);
        assertTrue(Device.page(main) instanceof MemoryFragment);
        assertEquals(3, MainActivity.currentPage);
        View extraTapArea = main.findViewById(R.id.firstTimeMemTotalClick);
        assertEquals(View.VISIBLE, main.findViewById(R.id.relativeMainTutoMemory).getVisibility());
        // The extra tap area starts a cleaning. The expected flags match
        // MainActivity.launchOptimization, which clears both and stores firstLaunch as false.
        extraTapArea.performClick();
        Device.runFor(1);
        assertTrue(Device.page(main) instanceof CleaningFragment);
        assertFalse(MainActivity.tutorialMode);
        assertFalse(MainActivity.firstLaunch);
        assertEquals(View.GONE, main.findViewById(R.id.menu_overlay).getVisibility());

        // Built directly rather than through startMain, which would overwrite the stored false
        // flag.
        main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.runFor(1);
        assertFalse(MainActivity.tutorialMode);
        assertEquals(View.GONE, main.findViewById(R.id.relativeMainTutostatus).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.menu_overlay).getVisibility());
    }

    @Test
    public void menuShowsEachPageAndBackReturnsToStatusPage() {
        Device.standard();
        // The flag is static and outlives the activity, so it is reset before the start that
        // should set it.
        MainActivity.introAnimationShown = false;
        MainActivity main = Device.startMain(false);
        assertTrue(MainActivity.introAnimationShown);
        assertTrue(main.findViewById(R.id.menu_status).isSelected());

        main.findViewById(R.id.menu_memory).performClick();
        Device.runFor(1);
        assertTrue(Device.page(main) instanceof MemoryFragment);
        assertEquals("Memory", MainActivity.titleText.getText().toString());
        assertEquals(3, MainActivity.currentPage);
        assertTrue(main.findViewById(R.id.menu_memory).isSelected());
        assertFalse(main.findViewById(R.id.menu_status).isSelected());

        main.findViewById(R.id.menu_data).performClick();
        Device.runFor(1);
        assertTrue(Device.page(main) instanceof DataUsageFragment);
        assertEquals("Data", MainActivity.titleText.getText().toString());
        assertTrue(main.findViewById(R.id.menu_data).isSelected());
        assertFalse(main.findViewById(R.id.menu_memory).isSelected());

        // The intro plays on the first status page only.
        MainActivity.introView.clearAnimation();
        // Back from the data page goes through showPage(0), since currentPage is not 2.
        main.onBackPressed();
        main.getFragmentManager().executePendingTransactions();
        assertNull(MainActivity.introView.getAnimation());
        assertTrue(Device.page(main) instanceof StatusFragment);
        assertEquals("Status", MainActivity.titleText.getText().toString());
        assertEquals(2, MainActivity.currentPage);
        assertTrue(main.findViewById(R.id.menu_status).isSelected());

        // With the flag reset, the next status page plays the intro again.
        MainActivity.introAnimationShown = false;
        main.findViewById(R.id.menu_status).performClick();
        main.getFragmentManager().executePendingTransactions();
        assertNotNull(MainActivity.introView.getAnimation());

        // On the status page, back falls through to the default handling, which finishes the
        // activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void formatBytesStepsThroughUnits() {
        // Per the expected strings, 1.5 KB shows as 2 KB and 1.5 MB as 2 MB. 2.5 GB and 1.5 TB
        // keep their half, and 12.34 GB loses its decimals.
        assertEquals("512 Byte", StatusFragment.formatBytes(512));
        assertEquals("2 KB", StatusFragment.formatBytes(1536));
        assertEquals("2 MB", StatusFragment.formatBytes(3 * Device.MB / 2));
        assertEquals("2.5 GB", StatusFragment.formatBytes(5 * Device.GB / 2));
        assertEquals("12 GB", StatusFragment.formatBytes((long) (12.34 * Device.GB)));
        assertEquals("1.5 TB", StatusFragment.formatBytes(1536 * Device.GB));
    }

    static void tapRow(ListView rows, int row) {
        // Clicks the laid-out child at that position, which is that row only while the list is not
        // scrolled. It then lets a second of looper time run the page change.
        rows.performItemClick(rows.getChildAt(row), row, rows.getItemIdAtPosition(row));
        Device.runFor(1);
    }
}
