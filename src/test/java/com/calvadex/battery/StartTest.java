/*
 * A single Robolectric test of the launch path. The splash screen starts nothing while only
 * resumed; once it is visible and runFor(3) has passed, it finishes and starts MainActivity.
 * MainActivity opens on the Status page with three rows of figures and starts serviceBattery.
 * rowText reads one TextView inside a list row.
 */
package com.calvadex.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainScreenOnStatusPageWithThreeRows() {
        Device.standard();
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).create().start().resume();
        SplashScreen splash = controller.get();
        // Nothing is started before the splash becomes visible.
        assertNull(shadowOf(splash).getNextStartedActivity());
        controller.visible();
        Device.runFor(3);
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // MainActivity is built from the splash's own intent, so it starts with whatever extras
        // the splash set.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Device.runFor(1);
        assertEquals("Status", MainActivity.titleText.getText().toString());
        ListView rows = (ListView) main.findViewById(R.id.listV);
        // Row 0 holds the RAM figures, row 1 a 0 MB figure and row 2 the storage figures, matching
        // the memory page's 63%, 1.5 GB, 69% and 20 GB.
        assertEquals(3, rows.getChildCount());
        assertEquals("63%", rowText(rows, 0, R.id.status_left_text));
        assertEquals("1.5 GB", rowText(rows, 0, R.id.status_memory_mb));
        assertEquals("0 MB", rowText(rows, 1, R.id.status_left_text));
        assertEquals("69%", rowText(rows, 2, R.id.status_left_text));
        assertEquals("20 GB", rowText(rows, 2, R.id.drive_gb_right));
        // MainActivity starts the background service.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(serviceBattery.class.getName(), service.getComponent().getClassName());
    }

    /**
     * Reads a TextView by id inside the row at that child position; a ListView has children only
     * for rows it has laid out.
     */
    static String rowText(ListView rows, int row, int id) {
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }
}
