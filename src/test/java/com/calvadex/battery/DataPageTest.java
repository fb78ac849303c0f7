/*
 * Checks the data page's mobile and Wi-Fi totals, which grow by the rise of the traffic counters
 * between visits, survive a counter restart and reset to zero. It also checks the six-hour chart
 * built from hourly figures stored in preferences. Each test presets the traffic counters and,
 * where needed, the stored baselines in data_info, then opens the page through openDataPage.
 */
package com.calvadex.battery;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DataPageTest {

    @Test
    public void dataPageAddsCounterGrowthAcrossVisitsAndResets() {
        Device.standard();
        Device.traffic(300 * Device.MB, 100 * Device.MB);
        MainActivity main = openDataPage();
        // Mobile shows the 100 MB mobile counter, and Wi-Fi shows the rest: 300 − 100 = 200 MB.
        assertTotals(main, "100 MB", "ON", "200 MB", "OFF");
        assertEquals(View.VISIBLE, MainActivity.staticView.getVisibility());
        assertEquals(View.GONE, MainActivity.animatedView.getVisibility());

        // Between visits mobile grows by 50 MB and the Wi-Fi share (400 − 150) also grows by 50
        // MB, so the totals become 150 MB and 250 MB.
        Device.traffic(400 * Device.MB, 150 * Device.MB);
        // Visiting the status page first makes the data page load again with the new counters.
        main.findViewById(R.id.menu_status).performClick();
        main.findViewById(R.id.menu_data).performClick();
        Device.runFor(1);
        assertTotals(main, "150 MB", "ON", "250 MB", "OFF");

        main.findViewById(R.id.button).performClick();
        assertTotals(main, "0 MB", "ON", "0 MB", "OFF");
        // The default of -1 makes a missing key fail instead of passing as zero.
        assertEquals(0, prefs("data_info").getFloat("realMobile", -1), 0);
        assertEquals(0, prefs("data_info").getFloat("realWifi", -1), 0);
    }

    @Test
    public void chartShowsStoredHoursOldestFirst() {
        Device.standard();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Mobile is stored for the current hour and Wi-Fi for five hours earlier, (hour + 19) %
        // 24, which are the two ends of the chart.
        prefs("dataMobileService").edit().putFloat("hoursSharedMobile" + hour, 3 * Device.MB)
                .putFloat("hourSharedWifi" + (hour + 19) % 24, 2 * Device.MB).commit();
        MainActivity main = openDataPage();
        ViewGroup graph = (ViewGroup) main.findViewById(R.id.activity_main_data_graph);
        LineChart chart = (LineChart) graph.getChildAt(0);
        LineData data = chart.getData();
        String[] labels = new String[6];
        for (int i = 0; i < 6; i++) {
            // Labels run from five hours ago to now: at hour 2 they are 21H, 22H, 23H, 0H, 1H and
            // 2H.
            labels[i] = (hour + 19 + i) % 24 + "H";
        }
        assertEquals(Arrays.asList(labels), data.getXVals());
        assertEquals(3 * Device.MB, valueAt(data, 0, 5), 0);
        assertEquals(0, valueAt(data, 0, 0), 0);
        assertEquals(2 * Device.MB, valueAt(data, 1, 0), 0);
        assertEquals(0, valueAt(data, 1, 5), 0);
        assertEquals("3 MB", chart.getAxisLeft().getValueFormatter().getFormattedValue(3 * Device.MB, chart.getAxisLeft()));
        assertEquals(View.GONE, main.findViewById(R.id.datatexthidd).getVisibility());
    }

    @Test
    public void counterRestartStartsFromZeroBaselines() {
        // openDataPage sets memory and storage itself, so only traffic is set here.
        Device.traffic(100 * Device.MB, 40 * Device.MB);
        // The stored total of 500 MB exceeds the 100 MB counter, so the test expects zero
        // baselines: mobile 10 + 40 = 50 MB and Wi-Fi 20 + (100 − 40) = 80 MB.
        prefs("data_info").edit().putFloat("realTotal", 500 * Device.MB).putFloat("oldTrouverMobile", 80 * Device.MB)
                .putFloat("oldTrouverWifi", 300 * Device.MB).putFloat("realMobile", 10 * Device.MB)
                .putFloat("realWifi", 20 * Device.MB).commit();
        assertTotals(openDataPage(), "50 MB", "ON", "80 MB", "OFF");
    }

    @Test
    public void wifiOnlyCountsTotalLessLastMobileCount() {
        Device.traffic(300 * Device.MB, 0);
        // Wi-Fi is counted as total less the last mobile count: 300 − 100 = 200, which is 50 past
        // the stored 150, plus the stored 10 gives 60 MB. The 1000-byte mobile total shows as 0
        // MB.
        prefs("data_info").edit().putFloat("realTotal", 200 * Device.MB).putFloat("oldTrouverMobile", 100 * Device.MB)
                .putFloat("oldTrouverWifi", 150 * Device.MB).putFloat("realWifi", 10 * Device.MB)
                .putFloat("realMobile", 1000).commit();
        assertTotals(openDataPage(), "0 MB", "OFF", "60 MB", "ON");
    }

    @Test
    public void chartWithoutRecordedTrafficShowsNoDataText() {
        Device.traffic(0, 0);
        assertEquals(View.VISIBLE, openDataPage().findViewById(R.id.datatexthidd).getVisibility());
    }

    static MainActivity openDataPage() {
        Device.memory(4 * Device.GB, 2 * Device.GB);
        Device.storage(64 * Device.GB, 20 * Device.GB);
        // Starts past the tutorial, then switches to the data entry; one second of looper time
        // lets the page transaction run.
        MainActivity main = Device.startMain(false);
        main.findViewById(R.id.menu_data).performClick();
        Device.runFor(1);
        return main;
    }

    static void assertTotals(MainActivity main, String mobile, String mobileState, String wifi, String wifiState) {
        assertEquals(mobile, MemoryPageTest.text(main, R.id.mobileData));
        assertEquals(mobileState, MemoryPageTest.text(main, R.id.onoffmobile));
        assertEquals(wifi, MemoryPageTest.text(main, R.id.wifiData));
        assertEquals(wifiState, MemoryPageTest.text(main, R.id.onoffWifi));
    }

    /**
     * Finds the entry by its x index rather than its place in the set, and fails if no entry sits
     * at that index.
     */
    static float valueAt(LineData data, int set, int x) {
        for (Entry entry : data.getDataSets().get(set).getYVals()) {
            if (entry.getXIndex() == x) {
                return entry.getVal();
            }
        }
        throw new AssertionError("no entry at " + x);
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
