/*
 * Shows received-byte totals for mobile and Wi-Fi, accumulated across reboots, with a reset button
 * and an embedded DataGraphFragment. refreshUsage reads the system counters, which count from
 * boot. In the "data_info" preferences it keeps the last counters seen (oldTrouverMobile,
 * oldTrouverWifi, realTotal) and the running totals (realMobile, realWifi), adding only the growth
 * since the previous call. onCreateView loads the font first, since the refresh applies it, then
 * runs setupResetButton, which refreshes once and wires the reset.
 */
package unnamed;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.TrafficStats;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calvadex.battery.MainActivity;
import com.calvadex.battery.R;

/**
 * Fragment for DataUsage view
 * @see BaseFragment
 *
 */
public class DataUsageFragment extends BaseFragment {

    LayoutInflater inflater;
    View contentView, fragmentView;
    Typeface font;

    public DataUsageFragment() {
    }

    /**
     * The function that insert the value on this view
     *
     * @param layout
     *            the view where the value need to be showed
     */
    private void refreshUsage(View layout) {
        float total = TrafficStats.getTotalRxBytes();
        float mobile = TrafficStats.getMobileRxBytes();
        // Wi-Fi is taken to be every received byte that is not counted as mobile.
        float wifi = total - mobile;
        System.out.println("ONly MOBILE : " + StatusFragment.formatBytes((long) mobile));
        System.out.println("ONLY WIFI: " + StatusFragment.formatBytes((long) wifi));
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("data_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String t;
        // Part for mobile value
        TextView mobileData = (TextView) layout.findViewById(R.id.mobileData);
        mobileData.setTypeface(font);
        TextView wifiData = (TextView) layout.findViewById(R.id.wifiData);
        wifiData.setTypeface(font);
        float suppMobile = sharedPreferences.getFloat("suppMobile", 0);
        float suppWifi = sharedPreferences.getFloat("suppWifi", 0);
        float oldTrouverMobile = sharedPreferences.getFloat("oldTrouverMobile", 0);
        float oldTrouverWifi = sharedPreferences.getFloat("oldTrouverWifi", 0);
        float realMobile = sharedPreferences.getFloat("realMobile", 0);
        float realWifi = sharedPreferences.getFloat("realWifi", 0);
        float realTotal = sharedPreferences.getFloat("realTotal", 0);

        // System restart all counters
        if (total < realTotal) {
            editor.putFloat("oldTrouverMobile", 0);
            editor.putFloat("oldTrouverWifi", 0);
            editor.commit();
            oldTrouverMobile = sharedPreferences.getFloat("oldTrouverMobile", 0);
            oldTrouverWifi = sharedPreferences.getFloat("oldTrouverWifi", 0);
        }

        // The branch depends on whether the mobile counter is non-zero since boot, not on which
        // link is active now.
        if (mobile != 0) {
            // Mobile on
            TextView mob = (TextView) layout.findViewById(R.id.onoffmobile);
            mob.setTypeface(font);
            mob.setText("ON");
            mob.setTextColor(Color.BLACK);
            //Wifi off
            TextView wifioff = (TextView) layout.findViewById(R.id.onoffWifi);
            wifioff.setTypeface(font);
            wifioff.setText("OFF");
            // Adds only the growth since the last call: an old value of 100 MB and a current one
            // of 130 MB add 30 MB, and 130 MB is stored for next time.
            realMobile += mobile - oldTrouverMobile;
            editor.putFloat("realMobile", realMobile);
            editor.putFloat("oldTrouverMobile", mobile);
            realWifi += wifi - oldTrouverWifi;
            editor.putFloat("realWifi", realWifi);
            editor.putFloat("oldTrouverWifi", wifi);
            // Totals below 1023 bytes read "0 MB".
            if ((long) realMobile < 1023) {
                mobileData.setText("0 MB");
            } else {
                mobileData.setText(StatusFragment.formatBytes((long) realMobile));
            }
            if ((long) realWifi < 1023) {
                t = "0 MB";
            } else {
                t = StatusFragment.formatBytes((long) realWifi);
            }
        } else {
            //Mobile off
            TextView mob1 = (TextView) layout.findViewById(R.id.onoffmobile);
            mob1.setTypeface(font);
            mob1.setText("OFF");
            // Wifi on
            TextView wifi1 = (TextView) layout.findViewById(R.id.onoffWifi);
            wifi1.setTypeface(font);
            wifi1.setText("ON");
            wifi1.setTextColor(Color.BLACK);
            if ((long) realMobile < 1023) {
                mobileData.setText("0 MB");
            } else {
                mobileData.setText(StatusFragment.formatBytes((long) realMobile));
            }
            // In this branch the stored Wi-Fi counter is wifi minus oldTrouverMobile. For example,
            // with oldTrouverMobile at 0, oldTrouverWifi at 50 MB and wifi at 80 MB, 30 MB is
            // added and 80 MB is stored.
            realWifi += (wifi - oldTrouverMobile) - oldTrouverWifi;
            editor.putFloat("realWifi", realWifi);
            editor.putFloat("oldTrouverWifi", wifi - oldTrouverMobile);
            //  Wifi data info
            if ((long) realWifi < 1023) {
                t = "0 MB";
            } else
                t = StatusFragment.formatBytes((long) realWifi);
        }
        wifiData.setText(t);
        // Saved so the next call can detect a reboot.
        editor.putFloat("realTotal", total);
        editor.commit();
    }

    /**
     * Function for add action on button
     *
     * @param layout
     *            view on which we need to add actions
     */
    private void setupResetButton(View layout) {
        // Refreshes first so the totals on screen are current before the reset is wired.
        refreshUsage(layout);
        final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("data_info", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        Button reset = (Button) layout.findViewById(R.id.button);
        reset.setTypeface(font);
        reset.setText(getResources().getString(R.string.dataReset));
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the running totals. The last counters stay, so the next refresh
                // counts traffic from this moment on.
                editor.putFloat("realMobile", 0);
                editor.putFloat("realWifi", 0);
                editor.commit();
                TextView mobileData = (TextView) contentView.findViewById(R.id.mobileData);
                mobileData.setTypeface(font);
                TextView wifiData = (TextView) contentView.findViewById(R.id.wifiData);
                wifiData.setTypeface(font);
                mobileData.setText("0 MB");
                wifiData.setText("0 MB");
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Shows MainActivity's static view and stops its animated one while this screen is open.
        MainActivity.staticView.setVisibility(View.VISIBLE);
        MainActivity.animatedView.setVisibility(View.GONE);
        MainActivity.animatedView.clearAnimation();
        // Loaded before setupResetButton, since refreshUsage applies it to the text views.
        font = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/SanFranciscoDisplay-Medium.otf");
        this.inflater = inflater;
        fragmentView = inflater.inflate(R.layout.fragment_data, container, false);
        TextView TotalData = (TextView) fragmentView.findViewById(R.id.textView2);
        TotalData.setTypeface(font);
        TotalData.setText(getResources().getString(R.string.dataTotalDataUsed));
        TextView phoneDatatextView3 = (TextView) fragmentView.findViewById(R.id.textView4);
        phoneDatatextView3.setTypeface(font);
        phoneDatatextView3.setText(getResources().getString(R.string.dataTotalWifiUsed));
        TextView phoneData = (TextView) fragmentView.findViewById(R.id.textView6);
        phoneData.setTypeface(font);
        phoneData.setText(getResources().getString(R.string.dataTotalphonedataused));
        contentView = fragmentView;
        setupResetButton(contentView);
        // The graph is added as a child fragment into data_graph_container in this layout.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.data_graph_container, new DataGraphFragment());
        ft.commit();
        return fragmentView;
    }


}
