/*
 * Background service that watches battery level and network traffic and posts notifications.
 * onStartCommand builds the shared notification objects and registers the battery receiver. It
 * then starts a handler loop that runs recordTrafficUsage right away and every 50 seconds after
 * that. The battery receiver posts a low alert and a charged alert, each re-armed by a hysteresis
 * band. Each traffic tick first advances a day-count cycle in the "longCycle" preferences, which
 * may post a boost notification. It then saves received-byte counts per hour of the current day in
 * the "dataMobileService" preferences. onDestroy unregisters the receiver and stops the loop.
 */
package com.calvadex.battery;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;

import java.util.Calendar;

public class serviceBattery extends Service {

    /**
     * Percent value in the range 0 to 100, set from the last battery broadcast.
     */
    float batteryLevel;
    Notification.Builder notificationBuilder;
    NotificationManager notificationManager;
    PendingIntent contentIntent;
    /**
     * Each flag stops its alert from repeating until the level leaves the band that armed it.
     */
    boolean lowBatteryNotified;
    boolean chargedNotified;
    NotificationManager systemNotificationManager;
    Intent launchIntent;
    BroadcastReceiver batteryReceiver;



    int counter = 0;

    //Déclaration de la variable handler
    private Handler handler;
    //Tous les combien on appelle la fonction : ici 50 secondes
    private int updateIntervalMs = 50000;
    // runnable appelé indéfiniment avec les intervales de temps

    Runnable updateRunnable = new Runnable() {
        // The delay is posted on the handler that onStartCommand creates, so each run happens on
        // the thread that created that handler.
        @Override
        public void run() {
            // The finally block reschedules even if recording throws, so the 50 second loop runs
            // until onDestroy removes it.
            try {
                recordTrafficUsage();
            } finally {
                // On appelle toute les updateIntervalMs la focntion Runnable
                handler.postDelayed(updateRunnable, updateIntervalMs);
            }
        }
    };

    /**
     * The null check makes repeated onStartCommand calls keep the single receiver that is already
     * registered.
     */
    private void registerBatteryReceiver() {
        if (batteryReceiver != null) {
            return;
        }
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // For example, level 57 with scale 100 gives 0.57, which is stored as 57.0.
                float batteryPct = (float) level / (float) scale;

                batteryLevel = batteryPct * 100;
                // The (int) cast truncates, so 20.9 counts as 20 and triggers the alert. The alert
                // fires once and is not sent again until the level reaches 40 or more.
                if ((int) batteryLevel <= 20&&lowBatteryNotified == false) {
                    lowBatteryNotified = true;
                    notificationBuilder = new Notification.Builder(getApplicationContext());

                    notificationBuilder.setAutoCancel(true)

                            .setWhen(System.currentTimeMillis())
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setTicker(getResources().getString(R.string.notifBatteryLow))
                            .setContentTitle(getResources().getString(R.string.notifBatteryLow))
                            .setContentText(getResources().getString(R.string.notifbatrunninglow))
                            .setDefaults(5)
                            .setContentIntent(contentIntent);
                    showBatteryNotification();

                }
                if ((int) batteryLevel >= 40) {
                    lowBatteryNotified = false;
                }
                // Dropping to 80 or below re-arms the charged alert, so small dips just below 100
                // do not send it again.
                if ((int) batteryLevel <= 80) {

                    chargedNotified = false;

                }
                if ((int) batteryLevel >= 100 && chargedNotified == false) {
                    chargedNotified = true;
                    notificationBuilder = new Notification.Builder(getApplicationContext());
                    notificationBuilder.setAutoCancel(true)
                            .setWhen(System.currentTimeMillis())
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setTicker(getResources().getString(R.string.notifBatterycharged))
                            .setContentTitle(getResources().getString(R.string.notifBatterycharged))
                            .setContentText(getResources().getString(R.string.notifYourbatteryisnowcharged))
                            .setDefaults(5)
                            .setContentIntent(contentIntent);
                    showBatteryNotification();

                }

            }
        };



        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver also gets the current
        // state as soon as it is registered.
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registered once per service and unregistered in onDestroy.
        getApplicationContext().registerReceiver(batteryReceiver, batteryFilter);
    }

    /**
     * Any exception is caught, so a failing tick stores nothing and the loop still goes on.
     */
    private void recordTrafficUsage() {
        checkUsageCycle();
        try {
            float totalDataBefore = TrafficStats.getTotalRxBytes();

            float mobileDataBefore = TrafficStats.getMobileRxBytes();
            // Wi-Fi bytes are taken as total received bytes minus mobile received bytes.
            float wifiBefore = totalDataBefore - mobileDataBefore;

            SharedPreferences hourSharedPref = getSharedPreferences("dataMobileService", Context.MODE_PRIVATE);
            SharedPreferences.Editor hourEditor = hourSharedPref.edit();
            System.out.println("TIC");
            Calendar cal = Calendar.getInstance();
            int day = cal.get(Calendar.DAY_OF_MONTH);
            // When the day of the month changes, all hourly entries from the previous day are
            // cleared and only the new day is stored.
            if (hourSharedPref.getInt("sharedDay", 0)!=day){
                hourEditor.clear();
                hourEditor.commit();
                hourEditor.putInt("sharedDay", day);
                hourEditor.commit();
            }

            int hour = cal.get(Calendar.HOUR_OF_DAY);

            // A mobile counter of zero takes the other branch, which measures Wi-Fi against the
            // last nonzero mobile count saved here.
            if (mobileDataBefore!=0) {


                hourEditor.putFloat("mobileDataBefore", mobileDataBefore);


                // The first tick in each hour saves the counters as that hour's baseline. Later
                // ticks in the same hour measure usage against that baseline.
                if (!hourSharedPref.contains("depValueMobile"+hour)) {
                    hourEditor.putFloat("depValueMobile"+hour, mobileDataBefore);
                    hourEditor.commit();

                }
                if (!hourSharedPref.contains("depValueWifi"+hour)) {
                    hourEditor.putFloat("depValueWifi"+hour, wifiBefore);
                    hourEditor.commit();

                }


                float hourSharedWifi = hourSharedPref.getFloat("hourSharedWifi"+hour, 0);
                float hourSharedMobile = hourSharedPref.getFloat("hoursSharedMobile"+hour, 0);
                float valueHoursWifi = hourSharedPref.getFloat("depValueWifi"+hour, 0);
                float valueHoursMobile = hourSharedPref.getFloat("depValueMobile"+hour, 0);

                // Usage for the hour is the current counter minus the baseline, and it is only
                // written when it grows. For example, with baseline 1000, a stored value of 200
                // and a counter of 1500, it becomes 500.
                if (wifiBefore>hourSharedWifi+valueHoursWifi) {
                    hourEditor.putFloat("hourSharedWifi"+hour, wifiBefore-valueHoursWifi);

                }

                if (mobileDataBefore >= hourSharedMobile+valueHoursMobile) {
                    hourEditor.putFloat("hoursSharedMobile"+hour, mobileDataBefore-valueHoursMobile);
                }
            }else{

                // The mobile counter saved by the last nonzero tick is subtracted from the total
                // to estimate Wi-Fi bytes.
                float valueHoursDataBefore = hourSharedPref.getFloat("mobileDataBefore", 0);

                float valueHoursWifiTotal = totalDataBefore - valueHoursDataBefore;

                if (!hourSharedPref.contains("depValueWifi"+hour)) {
                    hourEditor.putFloat("depValueWifi"+hour, valueHoursWifiTotal);
                    hourEditor.commit();

                }

                float hourSharedWifi = hourSharedPref.getFloat("hourSharedWifi"+hour, 0);

                float valueHoursWifi = hourSharedPref.getFloat("depValueWifi"+hour, 0);



                if (valueHoursWifiTotal>hourSharedWifi+valueHoursWifi) {
                    hourEditor.putFloat("hourSharedWifi"+hour, valueHoursWifiTotal-valueHoursWifi);

                }


            }

            // Commits the usage values put in either branch, which had not been saved yet.
            hourEditor.commit();
        } catch (Exception ex) {
        }
    }

    /**
     * Notification ids are fixed: 1 for battery alerts and 3 for the boost alert. A new alert
     * replaces any earlier one shown under the same id.
     */
    private void showBoostNotification() {
        notificationManager.notify(3, notificationBuilder.build());
    }


    private void showBatteryNotification() {
        notificationManager.notify(1, notificationBuilder.build());
    }
    /**
     * Counts the distinct days on which ticks run. The stored day starts at 0, so the first tick
     * counts as one day.
     */
    private void checkUsageCycle(){
        try {

            SharedPreferences cycleSharedPref = getSharedPreferences("longCycle", Context.MODE_PRIVATE);
            SharedPreferences.Editor cycleEditor = cycleSharedPref.edit();
            int numberDay = cycleSharedPref.getInt("numberDayLong", 0);
            int actualDaySharedCycle = cycleSharedPref.getInt("actualDaySharedLong", 0);
            Calendar cal = Calendar.getInstance();
            int day = cal.get(Calendar.DAY_OF_MONTH);
            // The count only increases when a tick falls on a day of the month that differs from
            // the last one recorded.
            if (day!=actualDaySharedCycle){
                numberDay++;
                cycleEditor.putInt("numberDayLong", numberDay);
                cycleEditor.commit();

            }
            cycleEditor.putInt("actualDaySharedLong", day);
            cycleEditor.commit();

            int hour = cal.get(Calendar.HOUR_OF_DAY);

            // The cycle starts at 3 days if none is stored. A notification fires once the day
            // count reaches the cycle, and no earlier than 10:00 on that day.
            int cycle = cycleSharedPref.getInt("cycle", 3);
            System.out.println("numberDay"+numberDay+"cycle"+cycle);





            // >= so that a count which passed the cycle with no tick after 10:00 still fires.
            if (numberDay>=cycle&& hour >= 10) {


                // Resets the day count so the next cycle starts counting from zero.
                cycleEditor.putInt("numberDayLong", 0);



                // The cycle goes from 3 to 5 to 10. Once it reaches 10 it stays there, because no
                // branch changes it.
                if (cycle==3) {

                    cycleEditor.putInt("cycle", 5);

                } else if (cycle==5) {

                    cycleEditor.putInt("cycle", 10);

                }

                cycleEditor.commit();

                notificationBuilder = new Notification.Builder(getApplicationContext());

                notificationBuilder.setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setTicker("BatterySaver")
                        .setContentTitle(getResources().getString(R.string.notifBoostYourPhoneLifetime))
                        .setContentText(getResources().getString(R.string.notifTaptoboostyourphone))
                        .setDefaults(5)
                        .setContentIntent(contentIntent);
                showBoostNotification();


            }

        } catch (Exception ex) {
        }


    }
    // Appel continue de updateRunnable
    void runPeriodicUpdate() {
        // Runs the first update right away instead of waiting 50 seconds. The runnable then
        // schedules the following updates itself.
        updateRunnable.run();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // pas implémenté ici
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both guards are needed because onDestroy can run before onStartCommand has set anything
        // up.
        if (batteryReceiver != null) {
            getApplicationContext().unregisterReceiver(batteryReceiver);
        }
        if (handler != null) {
            handler.removeCallbacks(updateRunnable);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Tapping any notification from this service opens MainActivity. FLAG_UPDATE_CURRENT
        // reuses the existing PendingIntent and updates its extras.
        launchIntent = new Intent(getApplicationContext(),
                MainActivity.class);
        contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        systemNotificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);


        registerBatteryReceiver();

        // Removes the pending runnable from the old handler, so repeated starts do not leave two
        // 50 second loops running.
        if (handler != null) {
            handler.removeCallbacks(updateRunnable);
        }
        handler = new Handler();
        runPeriodicUpdate();
        // START_STICKY asks the system to restart the service after it is killed. The restart
        // calls onStartCommand again, which sets everything up afresh.
        return START_STICKY;
    }
}
