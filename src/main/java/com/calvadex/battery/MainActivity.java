package com.calvadex.battery;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import unnamed.CleaningFragment;
import unnamed.DataUsageFragment;
import unnamed.MemoryFragment;
import unnamed.StatusFragment;

/**
 * Main screen: a title, a header picture, the page container and a menu of three pages (status,
 * memory and data). The pages reach its views and actions through the static members.
 */
public class MainActivity extends Activity {

    /**
     * Set again by each onCreate, so these static views always belong to the MainActivity created
     * last.
     */
    public static TextView titleText;
    public static View headerView;
    public static View introView;
    public static View staticView;
    public static View animatedView;
    public static View menuView;
    public static View overlayView;
    /**
     * True on the app's first run, until a cleaning starts.
     */
    public static boolean firstLaunch;
    public static boolean tutorialMode;
    public static boolean overlayVisible;
    public static boolean introAnimationShown;
    /**
     * The page shown: 2 status, 3 memory, 4 data.
     */
    public static int currentPage;

    static MainActivity activity;
    static TextView[] menuItems;

    /**
     * Menu index i maps to currentPage PAGE_NUMBERS[i] and title PAGE_TITLES[i]. These arrays and
     * menuItems must stay in the same order.
     */
    private static final int[] PAGE_NUMBERS = {2, 3, 4};
    private static final int[] PAGE_TITLES = {R.string.regPageStatus, R.string.regPageMemory, R.string.regPageData};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;
        titleText = (TextView) findViewById(R.id.title_text);
        headerView = findViewById(R.id.header);
        introView = findViewById(R.id.header_intro);
        staticView = findViewById(R.id.header_static);
        animatedView = findViewById(R.id.header_animated);
        menuView = findViewById(R.id.menu_bar);
        overlayView = findViewById(R.id.menu_overlay);

        // A missing key counts as the first run, so a fresh install starts in the tutorial.
        firstLaunch = getSharedPreferences("main", MODE_PRIVATE).getBoolean("firstLaunch", true);
        // The tutorial and the menu overlay last as long as the stored flag, until
        // launchOptimization clears it.
        tutorialMode = firstLaunch;
        overlayVisible = firstLaunch;
        overlayView.setVisibility(overlayVisible ? View.VISIBLE : View.GONE);

        menuItems = new TextView[]{(TextView) findViewById(R.id.menu_status),
                (TextView) findViewById(R.id.menu_memory), (TextView) findViewById(R.id.menu_data)};
        for (int i = 0; i < menuItems.length; i++) {
            // The listener needs a final copy of the loop index. Each entry opens its own page.
            final int index = i;
            menuItems[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(index);
                }
            });
        }

        startService(new Intent(this, serviceBattery.class));
        showPage(0);
    }

    @Override
    public void onBackPressed() {
        // Back from the memory or data page returns to the status page. Only on the status page
        // does back leave the screen.
        if (currentPage != PAGE_NUMBERS[0]) {
            showPage(0);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows menu entry index's page (0 status, 1 memory, 2 data) with its title, and marks it.
     */
    void showPage(int index) {
        Fragment page;
        if (index == 0) {
            page = new StatusFragment();
            // Only the status page makes animatedView visible and starts its animation here. The
            // other pages leave it as it is.
            animatedView.setVisibility(View.VISIBLE);
            animatedView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_tutomainstatus));
        } else if (index == 1) {
            page = new MemoryFragment();
        } else {
            // Any index other than 0 or 1 gives the data page. PAGE_TITLES still throws for an
            // index outside 0..2.
            page = new DataUsageFragment();
        }
        titleText.setText(getResources().getString(PAGE_TITLES[index]));
        showFragment(page, index);
    }

    /**
     * Shows fragment as the page of menu entry index.
     */
    static void showFragment(Fragment fragment, int index) {
        // commit runs later, on the main looper, but currentPage and the menu mark change at once.
        activity.getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        currentPage = PAGE_NUMBERS[index];
        selectMenuItem(index);
    }

    /**
     * Marks menu entry index as selected and the others not.
     */
    public static void selectMenuItem(int index) {
        // menuItems is null until onCreate has run.
        for (int i = 0; i < menuItems.length; i++) {
            menuItems[i].setSelected(i == index);
        }
    }

    /**
     * Opens the cleaning screen: mode 0 boosts memory, 1 cleans storage. Starting a cleaning ends
     * the first-run tutorial for good.
     */
    public static void launchOptimization(int mode) {
        firstLaunch = false;
        tutorialMode = false;
        // commit writes before returning, so any later onCreate reads false and skips the
        // tutorial.
        activity.getSharedPreferences("main", MODE_PRIVATE).edit().putBoolean("firstLaunch", false).commit();
        Bundle arguments = new Bundle();
        arguments.putInt("drive_ram", mode);
        CleaningFragment fragment = new CleaningFragment();
        fragment.setArguments(arguments);
        // closeCleaning shows the menu again but not the header.
        headerView.setVisibility(View.GONE);
        menuView.setVisibility(View.GONE);
        // currentPage is left unchanged, so back from the cleaning screen acts on the page that
        // opened it.
        activity.getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    /**
     * Leaves the cleaning screen for a new memory page.
     */
    public static void closeCleaning() {
        menuView.setVisibility(View.VISIBLE);
        // Index 1 is the memory page. Unlike showPage, this sets no title.
        showFragment(new MemoryFragment(), 1);
    }

    public static String formatTitle(String s) {
        // An empty string throws. "bATTERY" becomes "Battery".
        return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
    }

    public static String formatButtonLabel(String s) {
        return s.toUpperCase();
    }

    public static String formatLabel(String s) {
        return s.toUpperCase();
    }

    /**
     * A status in progress, such as "Boost...".
     */
    public static String formatStatus(String s) {
        return s + "...";
    }
}
