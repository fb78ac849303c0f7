/*
 * Runs one of two cleaning screens, chosen by the "drive_ram" argument. The memory boost kills
 * background apps and then removes them one by one from a list. The storage clean calls the
 * package manager's freeStorageAndNotify through reflection while a progress animation runs. On
 * the boost path onCreateView fills the shared items list, starts a progress animation whose
 * length depends on that list, binds the adapter to it, creates the handler and then runs
 * removalTask. removalTask drains items every 500 ms and, once the list is empty, shows the memory
 * regained. These steps share the handler, items, adapter and the views looked up in onCreateView,
 * so that order must hold.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvadex.battery.MainActivity;
import com.calvadex.battery.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Class for cleaning fragment. This class start clean of the phone and
 * show different value to change for the user
 *
 */
public class CleaningFragment extends BaseFragment {

    private TextView percentText;
    private Button cancelButton;
    /**
     * Apps found by killRecentApps or killRunningProcesses. The adapter shows this same list and
     * removalTask removes from its head, so its size is the count of rows still to go.
     */
    private List<AppItem> items = new ArrayList<>();
    TextView freeSpaceText, cleaningLabel;
    ListView listView;
    View contentView,rootView;
    GifImageView memGif, cleaningGif;
    ArrayAdapter<AppItem> adapter;
    LayoutInflater inflater;
    /**
     * Milliseconds between two removals. startMemoryAnimation uses the same 500 per item so the
     * bar and the list run roughly in step; for example, 6 apps give a 3000 ms animation.
     */
    private int delay = 500;
    /**
     * Set once items is empty; the finally block in removalTask then stops rescheduling instead of
     * posting again.
     */
    boolean cleaningDone;
    ImageView cleaningEndIcon;

    /**
     * Created in onCreateView only on the memory path, and before startCleaning, because
     * removalTask reposts itself through it.
     */
    private Handler handler;
    /**
     * Task used for update the view of item killed or free space
     */
    Runnable removalTask = new Runnable() {

        int tickCount = 0;

        @Override
        public void run() {
            try {
                // After the fragment is detached, its views and getActivity() can no longer be
                // used, so a late tick does nothing; the finally block also skips rescheduling
                // then.
                if(!isAdded())return;
                tickCount = tickCount + 1;
                // Each tick drops the head row, so whichever app is now at row 0 gets the done
                // icon from the adapter.
                if (items.size() > 0) {
                    items.remove(0);
                    adapter.notifyDataSetChanged();
                }
                // Checked after the removal so the tick that removes the last app also finishes. A
                // list that is empty from the start finishes on the first, synchronous run.
                if (items.size() == 0) {
                    cleaningDone = true;
                    cleaningEndIcon.setVisibility(View.VISIBLE);
                    // memGif was set in startMemoryAnimation; stopping its GifDrawable freezes the
                    // animation once cleaning ends.
                    GifDrawable background = (GifDrawable) memGif.getDrawable();
                    background.stop();
                    cleaningGif.setVisibility(View.INVISIBLE);
                    updateMemoryStats();

                }
            } finally {
                // Runs even if the body throws, so the loop keeps ticking until the fragment is
                // detached or the list is done.
                if (isAdded()) {
                    if (cleaningDone) {
                        stopCleaning();
                    } else {
                        // Each tick is scheduled only after the previous one has finished, rather
                        // than at a fixed rate.
                        handler.postDelayed(removalTask, delay);
                    }
                }
            }
        }
    };

    /**
     * Function called to start the animation of memory progress bar
     *
     */
    private void startMemoryAnimation(ProgressBar mProgress, View contentView) {
        // The -2000 to 10000 range goes with setMax(10000) below. items must already be filled,
        // because the duration is derived from its size.
        MemoryProgressAnimation anim = new MemoryProgressAnimation(mProgress, -2000.0F, 10000.0F, percentText, cancelButton);

        mProgress.setMax(10000);
        // Half a second per listed app: 6 apps give 3000 ms, and an empty list gives a duration of
        // 0.
        anim.setDuration(items.size() * 500);

        mProgress.startAnimation(anim);
        // Seeks the GIF to frame 0 so the memory animation starts from the beginning.
        memGif = (GifImageView) contentView.findViewById(R.id.gif_mem);
        GifDrawable background = (GifDrawable) memGif.getDrawable();
        background.seekToFrame(0);
    }

    /**
     * Function that return the available free space
     */
    public static long getFreeStorageBytes() {
        // Available space on the primary external storage volume, counted in blocks.
        StatFs storageStats = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The cast to long before multiplying keeps a large block count times the block size from
        // overflowing int arithmetic.
        return (long) storageStats.getAvailableBlocks() * storageStats.getBlockSize();
    }

    /**
     * Shows the bytes regained in freeSpace: a loss counts as 0, and under 1024 bytes reads "0 MB".
     * Both the memory boost and the storage clean show their result this way.
     */
    static void showRegained(TextView freeSpace, long regained) {
        regained = regained <= 0 ? 0 : regained;
        if (regained < 1024)
            freeSpace.setText("0 MB");
        else
            freeSpace.setText(StatusFragment.formatBytes(regained));
        freeSpace.setVisibility(View.VISIBLE);
    }

    /**
     * Function that update the hardware info
     *
     */
    private void updateMemoryStats() {
        int p = 0;
        ActivityManager actManager = (ActivityManager) getActivity().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        // Holds the currently available memory. Subtracting MemoryFragment.availableMemory gives
        // the change: 1.5 GB now minus 1.2 GB stored shows 300 MB, while a drop shows "0 MB"
        // through showRegained.
        long totalMemory = memInfo.availMem;
        totalMemory = totalMemory - MemoryFragment.availableMemory;
        showRegained(freeSpaceText, totalMemory);
        TextView percent = (TextView) contentView.findViewById(R.id.iscleaning_percent);
        percent.setVisibility(View.INVISIBLE);
        cleaningLabel.setText(getResources().getString(R.string.isCleaningFree));
        RelativeLayout percentlayout = (RelativeLayout) contentView.findViewById(R.id.endLayout);
        percentlayout.setVisibility(View.VISIBLE);
        // Percent of RAM in use, truncated by integer division: availMem of 1.5 GB out of totalMem
        // of 3 GB gives 100 - 50 = 50%.
        p = (int) (100 - memInfo.availMem * 100 / memInfo.totalMem);
        TextView lay = (TextView) contentView.findViewById(R.id.right_lay);
        lay.setText(p + "%");
        // The same gain as above, clamped to zero, now taken as a share of total RAM.
        long gained = memInfo.availMem - MemoryFragment.availableMemory;
        gained = gained <= 0 ? 0 : gained;
        p = (int) (gained * 100 / memInfo.totalMem);
        // Each percent of RAM regained is shown as 6 minutes: 300 MB of 3 GB is 10%, which reads
        // "60min".
        int m = p * 6;
        TextView lay2 = (TextView) contentView.findViewById(R.id.right_lay2);
        lay2.setText((m) + "min");
        TextView labelChange = (TextView) contentView.findViewById(R.id.left_lay);
        labelChange.setText(getResources().getString(R.string.isCleaningMemoryUse));
        TextView labelChange2 = (TextView) contentView.findViewById(R.id.left_lay2);
        labelChange2.setText(getResources().getString(R.string.isCleaningTimegained));
    }

    /**
     * Function for set up the list view adapter
     */
    private void setupAdapter() {
        // The adapter wraps items itself, so it must be built after the kill step has filled the
        // list.
        adapter = new CleaningAdapter();
        if (listView != null) {
            listView.setAdapter(adapter);
        } else {
            System.out.println("THAT DONT WORK");
        }


    }

    /**
     * Class CleaningAdapter implement of ArrayAdapter that we use for show values on list
     *
     */
    class CleaningAdapter extends ArrayAdapter<AppItem> {

        public CleaningAdapter() {
            // Passes the fragment's items list, so removals made by removalTask reach the view
            // once notifyDataSetChanged is called.
            super(getActivity().getApplicationContext(), R.layout.iscleaning_item_list, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates with the fragment's saved inflater only when no recycled row is
                // offered.
                convertView = inflater.inflate(R.layout.iscleaning_item_list, parent, false);
            }
            RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.iscleaningLayoutHiden);
            // Row 0 is the app currently being removed, so it gets the done icon and its hidden
            // layout is collapsed. A reused view for another row gets both back.
            if (position == 0) {
                ImageView done = (ImageView) convertView.findViewById(R.id.iscleaningallRight);
                done.setImageResource(R.mipmap.ico_valideof);
                layout.setVisibility(View.GONE);
            } else {
                ((ImageView) convertView.findViewById(R.id.iscleaningallRight)).setImageDrawable(null);
                layout.setVisibility(View.VISIBLE);
            }
            // Reads items directly by position, so the list handed to super and this list must
            // stay the same object.
            AppItem item = items.get(position);
            ImageView itemPicture = (ImageView) convertView.findViewById(R.id.iscleaningItemPicture);
            itemPicture.setImageDrawable(item.getIcon());
            TextView appText = (TextView) convertView.findViewById(R.id.isCleaningItemText);
            appText.setText(item.getLabel());
            return convertView;
        }
    }

    /**
     * Function for invoking the storage cleaner of the phone through reflection
     *
     */
    private void invokeFreeStorage() {
        PackageManager pm = getActivity().getPackageManager();
        // Looks for the method by name among those declared on the runtime PackageManager class,
        // and calls the first match with Long.MAX_VALUE and a null second argument. If no method
        // matches, nothing happens, and any failure of the call is ignored.
        Method[] methods = pm.getClass().getDeclaredMethods();
        for (Method m : methods) {
            if (m.getName().equals("freeStorageAndNotify")) {
                try {
                    m.invoke(pm, Long.MAX_VALUE, null);
                } catch (Exception e) {
                }
                break;
            }
        }

    }

    /**
     * Function for kill different app
     *
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private String killRecentApps(View contentView) {
        ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) getActivity().getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);
        long time = System.currentTimeMillis();
        PackageManager pm = getActivity().getPackageManager();
        // Asks for usage over the last minute only (time - 60000 to time). A null or empty result
        // leaves items empty, and the method returns null.
        List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 60, time);
        PackageManager packageManager = getActivity().getApplicationContext().getPackageManager();
        String lastPackage = null;
        if (stats != null) {
            SortedMap<Long, UsageStats> runningTask = new TreeMap<Long, UsageStats>();
            for (UsageStats usageStats : stats) {
                try {
                    // Packages whose name contains "saver" are neither listed nor killed.
                    if (!usageStats.getPackageName().contains("saver")) {
                        // If the info, label or icon of a package can't be read, the exception
                        // skips both listing and killing it. The package still counts toward the
                        // most recent one below.
                        ApplicationInfo applicationInformation = packageManager.getApplicationInfo(usageStats.getPackageName(), 0);
                        final String title = (String) (applicationInformation !=
                                null ? packageManager.getApplicationLabel(applicationInformation) : "???");
                        Drawable drawable = pm.getApplicationIcon(usageStats.getPackageName());
                        items.add(new AppItem(drawable, title));
                        activityManager.killBackgroundProcesses(usageStats.getPackageName());
                    }
                } catch (Exception e) {
                    //nothing;
                }
                // Keyed by last-used time, so two packages with the same time keep only the later
                // one in the loop; lastKey then gives the most recent package.
                runningTask.put(usageStats.getLastTimeUsed(), usageStats);
            }
            //Getting the UsageStats of the last running Application/Activity
            if (!runningTask.isEmpty()) {
                UsageStats usageStats = runningTask.get(runningTask.lastKey());
                lastPackage = usageStats.getPackageName();
            }
        }
        if (lastPackage != null) {
            return lastPackage;
        } else {
            return null;
        }

    }

    /**
     * Function for start animation of drive progress bar
     *
     */
    private void startDriveAnimation(ProgressBar mProgress, View contentView) {
        TextView rightText = (TextView) contentView.findViewById(R.id.drive_iscleaning_RightText);
        TextView leftText = (TextView) contentView.findViewById(R.id.drive_iscleaning_leftText);
        RelativeLayout percentlayout = (RelativeLayout) contentView.findViewById(R.id.drive_rela);
        DriveProgressAnimation anim = new DriveProgressAnimation(mProgress, -2000.0F, 10000.0F, percentText, cancelButton, freeSpaceText, cleaningLabel, cleaningEndIcon, cleaningGif, percentlayout, rightText, leftText);
        mProgress.setMax(10000);
        anim.setDuration(7000);
        mProgress.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {


            }

            @Override
            public void onAnimationEnd(Animation animation) {


            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        memGif = (GifImageView) contentView.findViewById(R.id.gif_mem);
        GifDrawable background = (GifDrawable) memGif.getDrawable();
        background.seekToFrame(5);
    }

    /**
     * Function for kill running processes app for older version than Lollipop
     *
     */
    private void killRunningProcesses(View contentView) {
        ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        PackageManager pm = getActivity().getPackageManager();
        PackageManager packageManager = getActivity().getApplicationContext().getPackageManager();
        if (procInfos != null) {
            for (int i = 0; i < procInfos.size(); i++) {
                ActivityManager.RunningAppProcessInfo processInfo = procInfos.get(i);
                String[] procStatm = processInfo.pkgList;
                // Skips names starting with "com.sec". Otherwise it takes a process whose
                // importance value is above 150 (larger values mean less important to the system)
                // or whose name contains "google".
                if (!processInfo.processName.startsWith("com.sec") && (processInfo.importance > 150 || processInfo.processName.contains("google"))) {
                    try {
                        // Looks up the process name as a package name. If that fails, the row is
                        // not listed, but the kills below still run.
                        ApplicationInfo applicationInformation = packageManager.getApplicationInfo(processInfo.processName, 0);
                        final String title = (String) (applicationInformation !=
                                null ? packageManager.getApplicationLabel(applicationInformation) : "???");
                        Drawable drawable = pm.getApplicationIcon(processInfo.processName);
                        items.add(new AppItem(drawable, title));
                    } catch (Exception e) {
                        //nothing;
                    }

                    // Kills every package hosted in the process, not just the one the process is
                    // named after.
                    for (int j = 0; j < procStatm.length; j++) {
                        activityManager.killBackgroundProcesses(procStatm[j]);
                    }
                }
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_is_cleaning, container, false);
        contentView = rootView;
        // A value of 0, or a missing "drive_ram" key, selects the memory boost; any other value
        // selects the storage clean. getArguments() must not be null.
        int check = getArguments().getInt("drive_ram", 0);
        ProgressBar mProgress = (ProgressBar) rootView.findViewById(R.id.iscleaning_progressBar);
        mProgress.setProgress(0);
        cleaningLabel = (TextView) contentView.findViewById(R.id.isCleaningCLEANINGTEXT);
        freeSpaceText = (TextView) contentView.findViewById(R.id.iscleaning_percent2);
        percentText = (TextView) rootView.findViewById(R.id.iscleaning_percent);
        cancelButton = (Button) rootView.findViewById(R.id.isCleaningButton);
        cancelButton.setText(getResources().getString(R.string.isCleaningCancel));
        cleaningGif = (GifImageView) contentView.findViewById(R.id.gif_mem);
        cleaningEndIcon = (ImageView) contentView.findViewById(R.id.isCleaningEnd);
        mProgress.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        if (check == 0) {
            cleaningLabel.setText(MainActivity.formatStatus(getResources().getString(R.string.statusListBoost)));
            listView = (ListView) rootView.findViewById(R.id.isCleaningListView);
            cleaningDone = false;
            // Usage stats need Lollipop; older versions list running processes instead. Both
            // branches then fill items, animate using its size, bind the adapter and create the
            // handler, in that order.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                killRecentApps(rootView);
                startMemoryAnimation(mProgress, rootView);
                setupAdapter();
                handler = new Handler();
            } else {
                killRunningProcesses(rootView);
                startMemoryAnimation(mProgress, rootView);
                setupAdapter();
                handler = new Handler();
            }
            // Runs the first tick synchronously, which removes the first app at once; later ticks
            // come from the handler.
            startCleaning();
        } else {
            cleaningLabel.setText(getResources().getString(R.string.isCleaningCleaning));
            // Only the storage clean changes the title, so the cancel listener resets it when
            // check is 1.
            MainActivity.titleText.setText(MainActivity.formatTitle(getResources().getString(R.string.statusListHardDrive)));
            startDriveAnimation(mProgress, rootView);
            invokeFreeStorage();
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (check == 1)
                    MainActivity.titleText.setText(getResources().getString(R.string.memoryMemory));
                MainActivity.closeCleaning();
            }
        });
        // Hides the shared overlay if it is still showing when this screen opens.
        if (MainActivity.overlayVisible) {
            MainActivity.overlayVisible = false;
            MainActivity.overlayView.setVisibility(View.GONE);
        }
        return rootView;
    }

    void startCleaning() {
        // Calls run directly rather than posting it, so the first removal happens during
        // onCreateView.
        removalTask.run();
    }

    void stopCleaning() {
        // Drops a pending tick. handler exists only on the memory path.
        handler.removeCallbacks(removalTask);
    }

}
