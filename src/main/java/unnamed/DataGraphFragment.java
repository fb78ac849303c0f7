/*
 * Draws a line chart of the last six hours of mobile and Wi-Fi values, read from the
 * "dataMobileService" preferences and keyed by hour of day. onViewCreated posts drawCharts to the
 * view so it runs after layout, when the container has a size to copy into the chart. drawCharts
 * builds both data sets, the hour labels and the axes, then adds the chart to the container. A
 * hint text is shown when all twelve values are zero.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvadex.battery.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.util.ArrayList;
import java.util.Calendar;

public class DataGraphFragment extends BaseFragment {

    View fragmentView;
    LayoutInflater inflater;
    public DataGraphFragment() {}
    private void drawCharts() {
        // The posted runnable can run after the fragment is detached, when getActivity() would be
        // null.
        if (isAdded()) {
            SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences("dataMobileService", Context.MODE_PRIVATE);
            LineChart chart = new LineChart(getActivity().getApplicationContext());
            ArrayList<Entry> dataValues = new ArrayList<Entry>();
            // k counts hours back from now while i counts x positions down from 5, so the current
            // hour lands at x 5, matching the last label. At 2 h, for example, the keys read are
            // hours 2, 1, 0, 23, 22 and 21.
            int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            int valueNonZero = 0;
            int k = 0;
            TextView noDataText = (TextView) fragmentView.findViewById(R.id.datatexthidd);
            for (int i = 5; i >= 0; i--) {
                // A missing key reads as 0.
                float y = sharedPreferences.getFloat("hoursSharedMobile" + normalizeHour(currentHour - k), 0);
                Entry entry = new Entry(y, i);
                dataValues.add(entry);
                if (y != 0)
                    valueNonZero = 1;
                k++;
            }
            LineDataSet setComp1 = new LineDataSet(dataValues, "");
            setComp1.setDrawFilled(true);
            setComp1.setDrawCubic(true);
            // setColor takes alpha separately as 255 because these colour constants carry no alpha
            // byte.
            setComp1.setFillColor(0x1ECDE2);
            setComp1.setColor(0x1ECDE2, 255);
            setComp1.setFillAlpha(255);
            setComp1.setDrawValues(false);
            setComp1.setDrawCircles(false);
            ArrayList<Entry> wifiData = new ArrayList<Entry>();
            k = 0;
            for (int i = 5; i >= 0; i--) {
                // Wi-Fi values use the prefix hourSharedWifi, with the same hour suffix and the
                // same x positions as the mobile set.
                float y = sharedPreferences.getFloat("hourSharedWifi" + normalizeHour(currentHour - k), 0);
                wifiData.add(new Entry(y, i));
                if (y != 0)
                    valueNonZero = 1;
                k++;
            }
            // Shown only when every mobile and Wi-Fi value is zero; the chart is still drawn.
            if (valueNonZero == 0)
                noDataText.setVisibility(View.VISIBLE);
            LineDataSet wifiDataCompleteSet = new LineDataSet(wifiData, "");
            wifiDataCompleteSet.setDrawFilled(true);
            wifiDataCompleteSet.setDrawCubic(true);
            wifiDataCompleteSet.setFillColor(0xFA553F);
            wifiDataCompleteSet.setColor(0xFA553F, 255);
            wifiDataCompleteSet.setFillAlpha(255);
            wifiDataCompleteSet.setDrawValues(false);
            wifiDataCompleteSet.setDrawCircles(false);

            ArrayList<String> labels = new ArrayList<String>();
            currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // Labels run oldest to newest to match x positions 0 to 5.
            labels.add(normalizeHour(currentHour - 5) + "H");
            labels.add(normalizeHour(currentHour - 4) + "H");
            labels.add(normalizeHour(currentHour - 3) + "H");
            labels.add(normalizeHour(currentHour - 2) + "H");
            labels.add(normalizeHour(currentHour - 1) + "H");
            labels.add(normalizeHour(currentHour) + "H");
            LineData data = new LineData(labels, setComp1);
            data.addDataSet(wifiDataCompleteSet);
            YAxis leftAxis = chart.getAxisLeft();
            leftAxis.setDrawGridLines(false);
            YAxisValueFormatter yAxisValueFormatter = new YAxisValueFormatter() {
                @Override
                public String getFormattedValue(float v, YAxis yAxis) {
                    // Y values are treated as byte counts and truncated to long for display.
                    return StatusFragment.formatBytes((long) v);
                }
            };
            chart.animateX(1000);
            XAxis xAxis = chart.getXAxis();
            xAxis.setDrawAxisLine(false);
            chart.getAxisLeft().setAxisMinValue(0f);
            chart.getAxisLeft().setValueFormatter(yAxisValueFormatter);
            chart.getAxisRight().setEnabled(false);
            chart.setData(data);
            Legend legend = chart.getLegend();
            legend.setEnabled(false);
            chart.setTouchEnabled(false);
            View view = fragmentView.findViewById(R.id.activity_main_data_graph);
            // The container's size is known here only because drawCharts was posted after layout.
            chart.setMinimumHeight(view.getHeight());
            chart.setMinimumWidth(view.getWidth());
            chart.setDescription("");
            chart.setNoDataText("No Chart Data");
            chart.setNoDataTextDescription("...");
            chart.invalidate();
            ((RelativeLayout) view).addView(chart);
        }
    }


    private int normalizeHour(int hour) {
        // Adds 24 once, which is enough for the offsets down to -5 used here: -3 becomes 21.
        if (hour < 0)
            hour = hour + 24;
        return hour;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        fragmentView = inflater.inflate(R.layout.fragment_data_graph, container, false);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posting defers drawing until the view has been laid out.
        view.post(new Runnable() {
            @Override
            public void run() {
                drawCharts();
            }
        });
    }
}
