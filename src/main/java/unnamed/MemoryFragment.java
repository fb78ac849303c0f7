/*
 * A screen fragment that reads free and total storage from the external storage directory and free
 * and total RAM from ActivityManager. It shows both as animated, colour-coded progress bars with
 * percentages and formatted byte counts. It also saves the two free amounts in static fields for
 * other code to read. Its boost buttons first check usage-stats access on API 21 and later, and
 * open the system settings screen when access is missing; otherwise they update a day-based charge
 * streak in SharedPreferences and call MainActivity.launchOptimization(0). The clean button also
 * updates the streak, then asks for confirmation before calling launchOptimization(1).
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvadex.battery.MainActivity;
import com.calvadex.battery.R;

import java.util.Calendar;

/**
 * Every view lookup and listener is set up in onCreateView, and populateMemoryViews runs once
 * there before any button can be pressed.
 */
public class MemoryFragment extends BaseFragment {

    LayoutInflater inflater;
    public LinearLayout memoryLinearLayout;
    /**
     * Both statics are overwritten at the end of every populateMemoryViews call, so they hold the
     * byte counts from the most recently created view and keep them after the fragment is gone.
     */
    public static long availableStorage;
    public static long availableMemory;
    Typeface typeface;


    /**
     * Both bars use a maximum of 10000, so a percentage is scaled by 100 to reach the same range:
     * 45% becomes a target of 4500 of 10000. Each animation runs for 1200 ms, and both start in
     * the same call.
     */
    private void animateProgressBars(ProgressBar storageBar, ProgressBar memoryBar, int storagePercent, int memoryPercent){
        // The -2000 start argument and the scaled target are passed unchanged to
        // ProgressBarAnimation.
        ProgressBarAnimation storageAnimation = new ProgressBarAnimation(storageBar, -2000, 100 * storagePercent);
        storageBar.setMax(10000);
        storageAnimation.setDuration(1200);
        storageBar.startAnimation(storageAnimation);
        ProgressBarAnimation memoryAnimation = new ProgressBarAnimation(memoryBar, -2000, 100 * memoryPercent);
        memoryBar.setMax(10000);
        memoryAnimation.setDuration(1200);
        memoryBar.startAnimation(memoryAnimation);
    }

    /**
     * The free byte count is the available block count times the block size, multiplied as longs;
     * for example, 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes.
     */
    private long getAvailableStorage() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long availableBlocks = statFs.getAvailableBlocks();
        long size = statFs.getBlockSize();
        return availableBlocks * size;
    }

    /**
     * Uses the same path and block size as getAvailableStorage, so the two results can be divided
     * to get a ratio.
     */
    private long getTotalStorage() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long totalBlocks = statFs.getBlockCount();
        long size = statFs.getBlockSize();
        return  totalBlocks * size;
    }

    /**
     * Tracks a streak of days with at least one boost or clean. Only the day is stored, so several
     * calls on the same day change nothing but the saved day.
     */
    private void updateChargeSeries()
    {
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences("chargeAlgo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        Calendar rightNow = Calendar.getInstance();
        int today = rightNow.get(Calendar.DAY_OF_YEAR);
        // If no day was stored yet, the default is today, so the first call ever skips the whole
        // update branch.
        int days = sharedpreferences.getInt("chargeJourActuel", today);
        int noteCharge = sharedpreferences.getInt("noteCharge", 7);
        int serieCharges = sharedpreferences.getInt("chargeSeries", 7);
        // plusieurs charges le même jour : seule la date est enregistrée
        if (today != days) {

            // A gap of one day (yesterday) skips the penalty. For example, with a stored day of
            // 100 and today 105, the gap is 5, the streak drops by 5/2 = 2, from 7 to 5. When the
            // year rolls over, today is smaller than the stored day, so this branch is not taken.
            if (days+1 < today) { //user n'a pas booste plusieurs jours, donc on baisse la note de boost du user

                int daysDiff = today - days;
                serieCharges -= (daysDiff/2);
                // This test reads the stored noteCharge, not the reduced streak; when it holds,
                // the streak is reset to 4 before the note is computed.
                if (noteCharge < 4) serieCharges = 4;
                editor.putInt("chargeSeries", serieCharges);
            }

            // la note reste entre 4 et 10
            int newNote = serieCharges;
            // The note is clamped to the range 4 to 10: a streak of 2 gives 4, a streak of 13
            // gives 10, and a streak of 5 gives 5.
            if (newNote < 4)
                newNote = 4;
            editor.putInt("noteCharge", newNote <= 10 ? newNote : 10);
            // The streak grows by one for every new day after the note is taken. Continuing the
            // example, 5 becomes 6 and replaces the value written in the penalty branch.
            ++serieCharges;
            editor.putInt("chargeSeries", serieCharges);
        }
        // The day is written on every call, including same-day calls, so the next gap is measured
        // from the latest use.
        editor.putInt("chargeJourActuel", today);

        // commit writes the preferences synchronously on the calling thread before this method
        // returns.
        editor.commit();
    }

    private void populateMemoryViews(View view)
    {
        ActivityManager activityManager = (ActivityManager) getActivity().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memory);
        long freeMemory = memory.availMem;
        // Integer division truncates. With 1.5 GB free of 4 GB, 150,000,000,000 / 4,000,000,000 =
        // 37, so percentUsed becomes 63.
        long percentAvail = (100 * (memory.availMem) / (memory.totalMem));
        long percentUsed = 100 - percentAvail;
        // Despite its name, percentAvailFlash holds 100 minus the free share, which is the
        // percentage of storage in use. At 20% free it is 80.
        long percentAvailFlash = 100 - (100 * getAvailableStorage() / getTotalStorage());
        long freeStorage = getAvailableStorage();

        TextView memoryTopText = (TextView)view.findViewById(R.id.memoryTopTextID);
        memoryTopText.setTypeface(typeface);
        memoryTopText.setText(MainActivity.formatTitle(getResources().getString(R.string.statusListHardDrive)));

        TextView memoryTopText2 = (TextView)view.findViewById(R.id.memoryTopTextID2);
        memoryTopText2.setTypeface(typeface);
        memoryTopText2.setText(getResources().getString(R.string.memoryMemory));

        TextView memoryText = (TextView)view.findViewById(R.id.memorySpaceLeftText);
        memoryText.setTypeface(typeface);
        memoryText.setText(getResources().getString(R.string.memorySpaceLeft));

        TextView memoryText2 = (TextView)view.findViewById(R.id.memorySpaceLeftText2);
        memoryText2.setTypeface(typeface);
        memoryText2.setText(getResources().getString(R.string.memorySpaceLeft));

        TextView memoryGBText = (TextView)view.findViewById(R.id.memoryNbGBID);
        memoryGBText.setTypeface(typeface);

        TextView memoryGBText2 = (TextView)view.findViewById(R.id.memoryNbGBID2);
        memoryGBText2.setTypeface(typeface);

        TextView memoryPercentText = (TextView)view.findViewById(R.id.memoryPercentID);
        memoryPercentText.setTypeface(typeface);

        TextView memoryPercentText2 = (TextView)view.findViewById(R.id.memoryPercentID2);
        memoryPercentText2.setTypeface(typeface);

        ProgressBar mProgressBar = (ProgressBar)view.findViewById(R.id.memoryProgressBar);
        ProgressBar mProgressBarMemory = (ProgressBar)view.findViewById(R.id.memoryProgressBar2);

        // Progress is reset to 0 so the animation starts from an empty bar even when the view is
        // recreated.
        mProgressBar.setProgress(0);
        mProgressBarMemory.setProgress(0);

        // The storage bar shows storage in use, and the memory bar shows RAM in use, so both fill
        // up as space runs out.
        animateProgressBars(mProgressBar, mProgressBarMemory, (int)percentAvailFlash, (int)percentUsed);

        // Thresholds are the same for both bars: 70 or more is red, 31 to 69 uses the colour value
        // -25593, and 30 or less is green. A storage use of 80 turns red, and a RAM use of 63
        // takes the middle colour.
        if (percentAvailFlash>= 70)
        {
            mProgressBar.getProgressDrawable().setColorFilter(
                    Color.RED, android.graphics.PorterDuff.Mode.SRC_IN);
        }
        else if (percentAvailFlash < 70 && percentAvailFlash > 30)
        {
            // SRC_IN tints only the progress drawable's own pixels with the given colour int.
            mProgressBar.getProgressDrawable().setColorFilter(
                    -25593, android.graphics.PorterDuff.Mode.SRC_IN);
        }
        else if (percentAvailFlash <= 30)
        {
            mProgressBar.getProgressDrawable().setColorFilter(
                    Color.GREEN, android.graphics.PorterDuff.Mode.SRC_IN);
        }
        if (percentUsed>= 70)
        {
            mProgressBarMemory.getProgressDrawable().setColorFilter(
                    Color.RED, android.graphics.PorterDuff.Mode.SRC_IN);
        }
        else if (percentUsed < 70 && percentUsed > 30)
        {
            mProgressBarMemory.getProgressDrawable().setColorFilter(
                    -25593, android.graphics.PorterDuff.Mode.SRC_IN);
        }
        else if (percentUsed <= 30)
        {
            mProgressBarMemory.getProgressDrawable().setColorFilter(
                    Color.GREEN, android.graphics.PorterDuff.Mode.SRC_IN);
        }


        // The percentages are the used shares, while the byte texts are the free amounts,
        // formatted by StatusFragment.formatBytes.
        memoryPercentText.setText(percentAvailFlash + "%");
        memoryPercentText2.setText(percentUsed +"%");
        memoryGBText.setText(StatusFragment.formatBytes(freeStorage));
        memoryGBText2.setText(StatusFragment.formatBytes(freeMemory));

        // These statics are written only here.
        availableMemory = freeMemory;
        availableStorage = freeStorage;

    }

    /**
     * Returns true when usage stats access is not granted (or the package can't be found).
     */
    @TargetApi(21)
    public static boolean needsUsageStatsPermission(Context context) {
        boolean needsPermission = true;
        AppOpsManager appOps = null;

        try {

            // Reading the app's own ApplicationInfo supplies the uid and package name that
            // AppOpsManager needs.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);

            appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

            // checkOpNoThrow reports the mode without throwing. Only MODE_ALLOWED clears the flag,
            // so other modes such as ignored or default still count as needing access.
            int mode = appOps.checkOpNoThrow("android:get_usage_stats", appInfo.uid, appInfo.packageName);

            if (mode == AppOpsManager.MODE_ALLOWED) {
                needsPermission = false;
            }

        } catch (PackageManager.NameNotFoundException e) {

        }

        return needsPermission;

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // The shared header is shown and the animated view is hidden, with its running animation
        // cleared, each time this screen's view is created.
        MainActivity.headerView.setVisibility(View.VISIBLE);
        MainActivity.animatedView.setVisibility(View.GONE);
        MainActivity.animatedView.clearAnimation();
        this.inflater=inflater;
        View view = inflater.inflate(
                R.layout.fragment_memory, container, false);

        // The typeface is loaded from assets before populateMemoryViews, which applies it to every
        // label it sets.
        typeface = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/SanFranciscoDisplay-Medium.otf");

        populateMemoryViews(view);

        final RelativeLayout backLayout = (RelativeLayout)view.findViewById(R.id.backaccess);
        final ImageView check = (ImageView) view.findViewById(R.id.mainImage);

        Button boostMemory = (Button)view.findViewById(R.id.memoryButton2);
        final RelativeLayout memoryLayout = (RelativeLayout)view.findViewById(R.id.memoryRelative);

        boostMemory.setTypeface(typeface);
        boostMemory.setText(MainActivity.formatButtonLabel(getResources().getString(R.string.statusListBoost)));

        // On a first launch, a tutorial overlay is made visible and its hint image plays the
        // bottom-to-top animation once.
        if (MainActivity.firstLaunch)
        {
            RelativeLayout tuto = (RelativeLayout)view.findViewById(R.id.relativeMainTutoMemory);
            tuto.setVisibility(View.VISIBLE);
            TextView tapHere = (TextView)view.findViewById(R.id.tapherememory);
            tapHere.setText(getResources().getString(R.string.tutoappuie));
            tapHere.setTypeface(typeface);

            ImageView tutoImg = (ImageView)view.findViewById(R.id.main_tuto_memory);

            Animation myAnimationReverse;
            myAnimationReverse = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                    R.anim.bottom_top_anim);
            tutoImg.startAnimation(myAnimationReverse);

        }

        // On API 21 and later, the boost needs usage-stats access. Without it, the optimization is
        // not started and the settings screen is opened instead. Older versions always go straight
        // to the boost.
        boostMemory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {



                // The SDK check runs first, so needsUsageStatsPermission, marked for API 21, is
                // only called on 21 or later.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && needsUsageStatsPermission(getActivity().getApplicationContext()))
                {
                    // The memory panel is hidden and the access prompt shown. Settings open when
                    // the user taps the prompt or, if the prompt is still shown, when the check
                    // animation ends. Both paths restore the panel first.
                    memoryLayout.setVisibility(View.INVISIBLE);
                    backLayout.setVisibility(View.VISIBLE);
                    // A new listener replaces the old one on each press, so repeated presses do
                    // not stack handlers.
                    backLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            memoryLayout.setVisibility(View.VISIBLE);
                            backLayout.setVisibility(View.GONE);

                            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                            startActivity(intent);

                        }
                    });
                    Animation myanim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                            R.anim.anim_main);
                    // The listener is attached after startAnimation; it is still in place before
                    // the animation ends, because the end is reported on a later frame.
                    check.startAnimation(myanim);

                    myanim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // If the user already tapped the prompt, it is hidden by then, and
                            // this early return keeps the settings screen from being opened a
                            // second time.
                            if (backLayout.getVisibility() != View.VISIBLE) {
                                return;
                            }
                            memoryLayout.setVisibility(View.VISIBLE);
                            backLayout.setVisibility(View.GONE);

                            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                            startActivity(intent);


                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                else {
                    // The streak is updated only when the boost actually starts, not when the user
                    // is sent to settings.
                    updateChargeSeries();
                    MainActivity.launchOptimization(0);
                }
            }
        });

        Button cleanMemory = (Button)view.findViewById(R.id.memoryButton);
        cleanMemory.setTypeface(typeface);
        cleanMemory.setText(getResources().getString(R.string.memoryClean));

        // Reference to this view's list container, replaced each time the view is created.
        memoryLinearLayout = (LinearLayout)view.findViewById(R.id.memoryLinear);



        cleanMemory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The streak is updated before the dialog appears, so it advances even if the user
                // then cancels.
                updateChargeSeries();

                // The cancel button has a null listener, so it only closes the dialog; only the
                // positive button starts the optimization.
                new AlertDialog.Builder(getActivity())
                        .setTitle(getResources().getString(R.string.disclaimerTitle))
                        .setMessage(getResources().getString(R.string.disclaimerText))
                        .setNegativeButton(getResources().getString(R.string.leaveCancel), null)
                        .setPositiveButton(getResources().getString(R.string.memoryClean), new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The clean path passes 1, while both boost paths pass 0.
                                MainActivity.launchOptimization(1);
                            }
                        })
                        .create()
                        .show();
            }
        });

        // A second first-launch overlay adds a tap target that runs the same permission check and
        // boost as the boost button.
        if (MainActivity.firstLaunch)
        {
            RelativeLayout firstTimebottommem = (RelativeLayout)view.findViewById(R.id.firstTimebottommem);
            firstTimebottommem.setVisibility(View.VISIBLE);
            RelativeLayout memTotalClick = (RelativeLayout)view.findViewById(R.id.firstTimeMemTotalClick);
            memTotalClick.setVisibility(View.VISIBLE);
            memTotalClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // This mirrors the boost button's handler; a change to one path must be made
                    // in the other to keep them consistent.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && needsUsageStatsPermission(getActivity().getApplicationContext()))
                    {
                        memoryLayout.setVisibility(View.INVISIBLE);
                        backLayout.setVisibility(View.VISIBLE);
                        backLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                memoryLayout.setVisibility(View.VISIBLE);
                                backLayout.setVisibility(View.GONE);

                                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                                startActivity(intent);

                            }
                        });
                        Animation myanim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                                R.anim.anim_main);
                        check.startAnimation(myanim);

                        myanim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The same visibility check keeps the settings screen from being
                                // opened twice when the prompt was already tapped.
                                if (backLayout.getVisibility() != View.VISIBLE) {
                                    return;
                                }
                                memoryLayout.setVisibility(View.VISIBLE);
                                backLayout.setVisibility(View.GONE);

                                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                                startActivity(intent);


                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                    else
                    {
                        // Counts as a boost for the streak, just like the boost button.
                        updateChargeSeries();
                        MainActivity.launchOptimization(0);
                    }
                }
            });
        }


        // The inflated view is returned with all labels, bars and listeners set;
        // memoryLinearLayout now points into this view.
        return view;
    }
}
