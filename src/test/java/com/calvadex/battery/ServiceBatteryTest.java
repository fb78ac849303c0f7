/*
 * Robolectric tests for serviceBattery, the service that MainActivity starts. They cover its
 * hourly mobile and wifi traffic records in the dataMobileService preferences, its low and charged
 * battery notifications, its boost reminder cycle in the longCycle preferences, and what remains
 * once it is destroyed. startService builds the service from the intent MainActivity actually
 * started, so each test runs it as the app does. Device sets traffic totals and advances time with
 * runFor, and battery sends a level broadcast and returns the notification under id 1. Preference
 * keys take their hour or day from the test machine's clock through HOUR and OTHER_DAY.
 */
package com.calvadex.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ServiceBatteryTest {
    /**
     * Read once when the class loads, in the default time zone then in force; keys for the current
     * hour are built from it.
     */
    static final int HOUR = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    /**
     * A day of month from 1 to 28 that never equals today's: days 1 to 27 map to the next day, 28
     * maps to 1, and 31 maps to 4.
     */
    static final int OTHER_DAY = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) % 28 + 1;

    @Test
    public void serviceStartedByMainActivityRecordsTheHoursTraffic() {
        Device.traffic(300 * Device.MB, 100 * Device.MB);
        startService();
        SharedPreferences hours = DataPageTest.prefs("dataMobileService");
        // Start baselines for this hour are 100 MB for mobile and, for wifi, 200 MB: the 300 less
        // the 100.
        assertEquals(100 * Device.MB, hours.getFloat("depValueMobile" + HOUR, 0), 0);
        assertEquals(200 * Device.MB, hours.getFloat("depValueWifi" + HOUR, 0), 0);

        Device.traffic(350 * Device.MB, 130 * Device.MB);
        // After runFor(50) the hour's use is the rise since the baselines: 130 − 100 = 30 MB
        // mobile and 350 − 130 − 200 = 20 MB wifi.
        Device.runFor(50);
        assertEquals(30 * Device.MB, hours.getFloat("hoursSharedMobile" + HOUR, 0), 0);
        assertEquals(20 * Device.MB, hours.getFloat("hourSharedWifi" + HOUR, 0), 0);
    }

    @Test
    public void lowBatteryIsPostedOnceAndRearmedAtForty() {
        startService();
        // Level 20 posts the low-battery notification, whose tap opens MainActivity.
        Notification low = battery(20);
        assertEquals("Battery low", low.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(), shadowOf(low.contentIntent).getSavedIntent().getComponent().getClassName());
        // Levels 15, 39 and 40 post nothing; after 40 the next 20 posts again.
        assertNull(battery(15));
        assertNull(battery(39));
        assertNull(battery(40));
        assertEquals("Battery low", battery(20).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void chargedIsPostedOnceAndRearmedAtEighty() {
        startService();
        // Level 100 posts the charged notification; 81 and a second 100 post nothing, and after 80
        // the next 100 posts again.
        assertEquals("Battery charged", battery(100).extras.getString(Notification.EXTRA_TITLE));
        assertNull(battery(81));
        assertNull(battery(100));
        assertNull(battery(80));
        assertEquals("Battery charged", battery(100).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void withMobileOffWifiComesFromTheLastMobileCount() {
        // Stores today as sharedDay and 100 MB as the last mobile count; commit writes both before
        // the service starts.
        DataPageTest.prefs("dataMobileService").edit().putInt("sharedDay", Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
                .putFloat("mobileDataBefore", 100 * Device.MB).commit();
        Device.traffic(300 * Device.MB, 0);
        startService();
        Device.traffic(350 * Device.MB, 0);
        Device.runFor(50);
        SharedPreferences hours = DataPageTest.prefs("dataMobileService");
        // With the mobile total at 0, the wifi baseline subtracts the stored 100 MB, giving 300 −
        // 100 = 200 MB, and the later rise to 350 gives 50 MB.
        assertEquals(200 * Device.MB, hours.getFloat("depValueWifi" + HOUR, 0), 0);
        assertEquals(50 * Device.MB, hours.getFloat("hourSharedWifi" + HOUR, 0), 0);
    }

    @Test
    public void newDayClearsTheHours() {
        // (HOUR + 1) % 24 names an hour other than the current one (0 when HOUR is 23), so only
        // the day change can remove that entry.
        DataPageTest.prefs("dataMobileService").edit().putInt("sharedDay", OTHER_DAY)
                .putFloat("hoursSharedMobile" + (HOUR + 1) % 24, 5).commit();
        Device.traffic(0, 0);
        startService();
        SharedPreferences hours = DataPageTest.prefs("dataMobileService");
        assertFalse(hours.contains("hoursSharedMobile" + (HOUR + 1) % 24));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), hours.getInt("sharedDay", 0));
    }

    @Test
    public void boostReminderCycleStepsThreeFiveTen() {
        Device.traffic(0, 0);
        SharedPreferences cycle = DataPageTest.prefs("longCycle");
        // A day count of 2 with a stored day that differs from today, so starting the service
        // counts a new day.
        cycle.edit().putInt("numberDayLong", 2).putInt("actualDaySharedLong", OTHER_DAY).commit();
        startService();
        // The reminder waits for 10:00 on the machine's clock.
        boolean due = HOUR >= 10;
        // Before 10:00 the count only rises to 3 and the cycle stays 3. From 10:00 a count of 3
        // against cycle 3 resets the count to 0, steps the cycle to 5 and posts notification 3.
        assertEquals(due ? 0 : 3, cycle.getInt("numberDayLong", -1));
        assertEquals(due ? 5 : 3, cycle.getInt("cycle", 3));
        Notification reminder = shadowOf(notificationManager()).getNotification(3);
        assertEquals(due ? "Boost your phone's lifetime" : null, reminder == null ? null : reminder.extras.getString(Notification.EXTRA_TITLE));
        // Each round seeds a count one short of its cycle. From 10:00 a cycle of 5 steps to 10 and
        // a cycle of 10 stays 10, so the cycle goes 3, 5, 10.
        for (int length : new int[] {5, 10}) {
            cycle.edit().putInt("numberDayLong", length - 1).putInt("actualDaySharedLong", OTHER_DAY).putInt("cycle", length).commit();
            Device.runFor(50);
            assertEquals(due ? 10 : length, cycle.getInt("cycle", 3));
        }
    }

    @Test
    public void restartedThenDestroyedServiceLeavesNoReceiverOrTimer() {
        Device.traffic(300 * Device.MB, 100 * Device.MB);
        // A second start command and then destroy; afterwards neither a battery broadcast nor
        // runFor(100) with new traffic records anything.
        startService().startCommand(0, 2).destroy();
        assertNull(battery(20));
        Device.traffic(350 * Device.MB, 130 * Device.MB);
        Device.runFor(100);
        // The -1 default is not returned, so the hour's entry exists, yet it holds 0 rather than
        // the 30 MB that the first test's running service records.
        assertEquals(0, DataPageTest.prefs("dataMobileService").getFloat("hoursSharedMobile" + HOUR, -1), 0);
    }

    @Test
    public void boostReminderComesWhenTheDayCountPassedTheCycle() {
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Moves the default zone so that the local hour is 12, past the 10:00 gate: for a UTC hour
        // of 3 the zone is GMT+09:00, and for 20 it is GMT-08:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)));
        try {
            Device.traffic(0, 0);
            SharedPreferences cycle = DataPageTest.prefs("longCycle");
            cycle.edit().putInt("numberDayLong", 4).putInt("actualDaySharedLong", OTHER_DAY).commit();
            startService();
            // A count of 4 plus the new day passes cycle 3, so the count resets to 0, the cycle
            // steps to 5 and notification 3 is posted.
            assertEquals(0, cycle.getInt("numberDayLong", -1));
            assertEquals(5, cycle.getInt("cycle", 3));
            assertNotNull(shadowOf(notificationManager()).getNotification(3));
        } finally {
            // Restores the zone even when an assertion fails, so later tests keep the machine's
            // zone.
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Sets memory and storage, starts MainActivity, and builds serviceBattery from the service
     * intent MainActivity started, running create and a first start command with start id 1. The
     * controller is returned so that a test can restart or destroy the service.
     */
    static ServiceController<serviceBattery> startService() {
        Device.memory(4 * Device.GB, 2 * Device.GB);
        Device.storage(64 * Device.GB, 20 * Device.GB);
        Device.startMain(false);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return Robolectric.buildService(serviceBattery.class, started).create().startCommand(0, 1);
    }

    /** Reports a battery level, and returns the battery notification it posted, if any. */
    static Notification battery(int level) {
        // Clearing first means id 1 holds a notification only if this broadcast posted it.
        notificationManager().cancelAll();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Receivers registered without a handler run on the main looper, so idling it delivers the
        // broadcast before the read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(notificationManager()).getNotification(1);
    }

    static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
