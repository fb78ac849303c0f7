/*
 * Builds a status page whose list rows show RAM use, phone data or Wi-Fi usage, and external
 * storage use, and sends taps to other pages. onCreateView inflates the layout and wires row
 * clicks. It then reads memory and storage figures from the system and data usage from shared
 * preferences into fields, sets the adapter, and fills the item list that the adapter was built
 * on. StatusAdapter.getView reads those same fields and each item's type code to decide which
 * widgets a row shows. Page title, header, menu, tutorial flag and current page live in static
 * fields of MainActivity that this fragment reads and writes.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvadex.battery.MainActivity;
import com.calvadex.battery.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StatusFragment extends BaseFragment {

    /**
     * The adapter is constructed on this same list, so rows added by buildItems after setupAdapter
     * still reach the ListView.
     */
    private List<StatusItem> items = new ArrayList<StatusItem>();
    ListView listView;
    int memoryPercent;
    int storagePercent;
    long availableMemory;
    long freeStorage;
    String usageLabel;
    String dataUsageText;
    LayoutInflater inflater;
    View contentView;
    TextView leftText;
    TextView belowText;
    TextView memoryMbText;
    TextView availableText;
    TextView boostButton;
    TextView detailsText;
    TextView spaceLeftText;
    TextView gbRightText;
    View rootView;
    /**
     * Slide-in duration in milliseconds for the next animated row. getView adds 200 to it per row,
     * so the first five rows take 500, 700, 900, 1100 and 1300 ms.
     */
    long animationDelay = 500;
    int animationsLeft = 5; // number of list views that still get a timed slide-in




    /**
     * DecimalFormat "#.##" keeps at most two fraction digits, drops trailing zeros and rounds
     * half-even. For example, 2.456 gives "2.46" and 2.50 gives "2.5".
     */
    public static String formatDecimal(double number) {
        DecimalFormat formatter = new DecimalFormat("#.##");
        return formatter.format(number);
    }

    /**
     * Picks the unit by powers of 1024. Negative input falls into the first branch, for example
     * "-5 Byte". KB and MB are rounded to whole numbers, so 1536 bytes gives 1.5, which formats as
     * "2 KB".
     */
    public static String formatBytes(long bytes) {
        if (bytes < 1024) { return formatWhole(bytes) + " Byte"; }
        if (bytes >= 1024 && bytes < 1048576) { return formatWhole((double) bytes / 1024) + " KB"; }
        if (bytes >= 1048576 && bytes < (1024 * 1024 * 1024)) { return formatWhole((double) bytes / (1024 * 1024)) + " MB"; }
        // 1024*1024*1024 still fits in an int. The (long) cast before the next multiplication by
        // 1024 keeps the TB and larger bounds from overflowing int arithmetic.
        if (bytes >= (1024 * 1024 * 1024) && bytes < (1024 * 1024 * 1024 * (long) 1024)) {
            double num = (double) bytes / (1024 * 1024 * 1024);
            // Gigabyte values of 10 or more are shown whole ("12 GB"), and smaller ones keep two
            // decimals ("2.5 GB").
            if (num >= 10) {
                return formatWhole(num) + " GB";
            } else {
                return formatDecimal(num) + " GB";
            }
        }
        if (bytes >= (1024 * 1024 * 1024 * (long) 1024) && bytes < (1024 * 1024 * 1024 * (long) 1024 * (long) 1024)) { return formatDecimal((double) bytes / (1024 * 1024 * 1024 * (long) 1024)) + " TB"; }
        if (bytes >= (1024 * 1024 * 1024 * (long) 1024 * (long) 1024) && bytes < (1024 * 1024 * 1024 * (long) 1024 * (long) 1024 * (long) 1024)) { return formatDecimal((double) bytes / (1024 * 1024 * 1024 * (long) 1024 * (long) 1024)) + " PB"; }
        if (bytes >= (1024 * 1024 * 1024 * (long) 1024 * (long) 1024 * (long) 1024)) { return formatDecimal((double) bytes / (1024 * 1024 * 1024 * (long) 1024 * (long) 1024 * (long) 1024)) + " EB"; }
        return "???";
    }
    /**
     * Swaps the page into fragment_container, records the page number on MainActivity, and
     * highlights a menu entry only for pages 3, 4 and 5; other page numbers leave the menu
     * selection as it was.
     */
    private void showFragment(BaseFragment fragment, int page)
    {
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, fragment);
        ft.commit();
        MainActivity.currentPage = page;
        if (page == 3) {
            MainActivity.selectMenuItem(1);
        } else if (page == 4){
            MainActivity.selectMenuItem(2);
        } else if (page == 5){
            MainActivity.selectMenuItem(5);
        }

    }

    /**
     * Both operands are cast to long before multiplying, so the block count times block size
     * cannot overflow int.
     */
    public static long getAvailableStorage() {
        StatFs statfs = new StatFs(android.os.Environment.getExternalStorageDirectory().getPath());
        return  ((long) statfs.getAvailableBlocks() * (long) statfs.getBlockSize());
    }

    public static long getTotalStorage() {
        StatFs statfs = new StatFs(android.os.Environment.getExternalStorageDirectory().getPath());
        return  ((long) statfs.getBlockCount() * (long) statfs.getBlockSize());
    }

    /**
     * The insertion order fixes the positions: 0 is memory, 1 is data, 2 is storage. The click
     * switch in setupListClicks relies on this order. The last constructor argument is the type
     * code that getView branches on. The data row's value of 0 is never shown, because the type 3
     * branch overwrites the left text with dataUsageText.
     */
    private void buildItems() {
        items.add(new StatusItem(R.mipmap.ico_memory, memoryPercent, getResources().getString(R.string.statusListMemoryUsed), "%", 1));
        items.add(new StatusItem(R.mipmap.ico_data_status, 0, usageLabel, "", 3));
        items.add(new StatusItem(R.mipmap.ico_hard, storagePercent, getResources().getString(R.string.statusListHardDrive), "%", 2));
    }

    /**
     * If the layout has no listV view, nothing is attached and the page shows no rows.
     */
    private void setupAdapter() {
        StatusAdapter adapter = new StatusAdapter();
        if( listView != null ){
            listView.setAdapter(adapter);
        } else {
            System.out.println("THAT DONT WORK");
        }
    }



    class StatusAdapter extends ArrayAdapter<StatusItem> {
        public StatusAdapter()
        {
            super(getActivity().getApplicationContext(), R.layout.status_item, items);
        }

        /**
         * Recycled rows keep the visibility of their previous item, so the shared widgets are set
         * back to a base state on every call before the type branch hides what that row does not
         * need.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View currentView = convertView;
            if (currentView == null) { currentView = inflater.inflate(R.layout.status_item, parent, false); }

            // Each row slides up from 800 pixels below. Only the first five bindings get an
            // explicit duration; later ones keep the animation's default duration.
            Animation an = new TranslateAnimation(0, 0, 800, 0);

            if (animationsLeft>0) {
                an.setDuration(animationDelay);
                animationDelay += 200;
                animationsLeft--;
            }
            currentView.setAnimation(an);

            final StatusItem item = items.get(position);
            // In tutorial mode, every row except the first shows the firstTimeElemList overlay.
            if(MainActivity.tutorialMode && position!= 0) {
                RelativeLayout firstTimeElemList = (RelativeLayout) currentView.findViewById(R.id.firstTimeElemList);
                firstTimeElemList.setVisibility(View.VISIBLE);
                if(position == 4){
                    RelativeLayout firstTimeStatusPub = (RelativeLayout) currentView.findViewById(R.id.firstTimeStatusPub);
                    firstTimeStatusPub.setVisibility(View.VISIBLE);
                }
            }

            final ImageView imageView = (ImageView) currentView.findViewById(R.id.status_left_img);
            imageView.setImageResource(item.getIcon());
            // The font is loaded from assets on every bind, not cached.
            Typeface font = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/SanFranciscoDisplay-Medium.otf");
            leftText = (TextView) currentView.findViewById(R.id.status_left_text);
            leftText.setTypeface(font);
            // Joins the number and its unit, for example 63 and "%" give "63%".
            leftText.setText(item.getValue() + item.getUnit());
            belowText = (TextView) currentView.findViewById(R.id.status_text_below);
            belowText.setTypeface(font);
            belowText.setText(item.getLabel());
            memoryMbText = (TextView) currentView.findViewById(R.id.status_memory_mb);
            memoryMbText.setTypeface(font);
            availableText = (TextView) currentView.findViewById(R.id.status_memory_availableText);
            availableText.setTypeface(font);
            availableText.setText(R.string.statusListAvailable);
            boostButton = (TextView) currentView.findViewById(R.id.status_memory_boostButton);
            boostButton.setText(R.string.statusListBoost);
            boostButton.setTypeface(font);
            memoryMbText.setVisibility(View.VISIBLE);
            availableText.setVisibility(View.GONE);
            boostButton.setVisibility(View.VISIBLE);
            detailsText = (TextView) currentView.findViewById(R.id.status_data_det);
            detailsText.setText(R.string.statusListDetails);
            detailsText.setVisibility(View.VISIBLE);
            detailsText.setTypeface(font);
            gbRightText = (TextView) currentView.findViewById(R.id.drive_gb_right);
            gbRightText.setTypeface(font);
            spaceLeftText = (TextView) currentView.findViewById(R.id.drive_text_right);
            spaceLeftText.setText(R.string.statusListSpaceLeft);
            spaceLeftText.setTypeface(font);
            spaceLeftText.setVisibility(View.VISIBLE);
            gbRightText.setVisibility(View.VISIBLE);
            TextView textView = (TextView) currentView.findViewById(R.id.CleanButtonstatus);
            textView.setTypeface(font);
            textView.setVisibility(View.VISIBLE);


            textView.setText(MainActivity.formatLabel(getResources().getString(R.string.memoryClean)));
            // Memory row: shows available RAM as formatted bytes plus the boost button, and hides
            // the clean, details and storage widgets.
            if (item.getType() == 1) {
                textView.setVisibility(View.GONE);
                detailsText.setVisibility(View.GONE);
                spaceLeftText.setVisibility(View.GONE);
                gbRightText.setVisibility(View.GONE);
                availableText.setVisibility(View.VISIBLE);
                memoryMbText.setText(formatBytes(availableMemory));
                memoryMbText.setTypeface(font);
                boostButton.setTypeface(font);
            } else if (item.getType() == 2) {
                detailsText.setVisibility(View.GONE);
                memoryMbText.setVisibility(View.GONE);
                availableText.setVisibility(View.GONE);
                boostButton.setVisibility(View.GONE);
                gbRightText.setText(formatBytes(freeStorage));
                spaceLeftText.setTypeface(font);
                gbRightText.setTypeface(font);
            } else if (item.getType() == 3) {
                textView.setVisibility(View.GONE);
                spaceLeftText.setVisibility(View.GONE);
                gbRightText.setVisibility(View.GONE);
                memoryMbText.setVisibility(View.GONE);
                availableText.setVisibility(View.GONE);
                boostButton.setVisibility(View.GONE);
                leftText.setText(dataUsageText);
                detailsText.setTypeface(font);
            } else if (item.getType() == 5) {
                textView.setVisibility(View.GONE);
                detailsText.setVisibility(View.GONE);
                spaceLeftText.setVisibility(View.GONE);
                gbRightText.setVisibility(View.GONE);
                memoryMbText.setVisibility(View.GONE);
                availableText.setVisibility(View.GONE);
                boostButton.setVisibility(View.GONE);
                leftText.setVisibility(View.GONE);
                belowText.setVisibility(View.GONE);
                RelativeLayout relativeLayout = (RelativeLayout) currentView.findViewById(R.id.relativeLayout);
                System.out.println(relativeLayout.getHeight());
            } else if (item.getType() == 4) {
                textView.setVisibility(View.GONE);
                detailsText.setVisibility(View.GONE);
                spaceLeftText.setVisibility(View.GONE);
                gbRightText.setVisibility(View.GONE);
                memoryMbText.setVisibility(View.GONE);
                availableText.setVisibility(View.GONE);
                boostButton.setVisibility(View.GONE);
                leftText.setVisibility(View.GONE);
                belowText.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);

                ImageView imageView2 = (ImageView) currentView.findViewById(R.id.imageView2);
                imageView2.setVisibility(View.GONE);

               RelativeLayout relativeLayout = (RelativeLayout) currentView.findViewById(R.id.relativeLayout);
                relativeLayout.setBackgroundColor(Color.TRANSPARENT);



                RelativeLayout adViewRela = (RelativeLayout) currentView.findViewById(R.id.adViewRela);
                adViewRela.setVisibility(View.VISIBLE);

            } else {
                textView.setVisibility(View.GONE);
                detailsText.setVisibility(View.GONE);
                spaceLeftText.setVisibility(View.GONE);
                gbRightText.setVisibility(View.GONE);
                memoryMbText.setVisibility(View.GONE);
                availableText.setVisibility(View.GONE);
                boostButton.setVisibility(View.GONE);
            }
            return currentView;
        }
    }

    /**
     * A mobile receive counter of 0 is taken to mean Wi-Fi use, so the Wi-Fi total and label are
     * chosen; otherwise the mobile total and label are chosen. Stored byte counts below 1024 show
     * "0 MB". Larger counts are truncated to long and formatted, so 5242880.0 gives "5 MB".
     */
    private void loadDataUsageText() {
        final SharedPreferences prefs = getActivity().getSharedPreferences("data_info", Context.MODE_PRIVATE);

        if ( TrafficStats.getMobileRxBytes() == 0){
            final float available = prefs.getFloat("realWifi", 0);
            usageLabel = getResources().getString(R.string.statusListPhoneWifiUsed);
            if(available < 1024){
                String usedMbStr = "0 MB";
                dataUsageText = usedMbStr;
            }else{
                String usedMbStr = formatBytes((long) available);
                dataUsageText = usedMbStr;
            }
        }else{
            final float available = prefs.getFloat("realMobile", 0);
            usageLabel = getResources().getString(R.string.statusListPhoneDataUsed);
            if(available < 1024){
                String usedMbStr = "0 MB";
                dataUsageText = usedMbStr;
            }else{
                String usedMbStr = formatBytes((long) available);
                dataUsageText = usedMbStr;
            }

        }
    }

    /**
     * Percentages use whole-number long arithmetic, multiplying by 100 before dividing so the
     * result is not truncated to 0. For example, 1.5 GB free of 4 GB gives 37 percent free and 63
     * percent used. A total storage of 0 would throw ArithmeticException.
     */
    private void loadMemoryInfo() {


        ActivityManager activityManager = (ActivityManager) getActivity().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        long availMemory = memoryInfo.availMem;
        long percentAvail = memoryInfo.availMem * 100 / memoryInfo.totalMem;

        // percentage of RAM in use
        percentAvail = 100 - percentAvail;

        // percentage of external storage in use
        long storageUsedPercent = 100 - getAvailableStorage() * 100 / getTotalStorage();


        this.availableMemory = availMemory;
        // Free storage is queried again here rather than reusing the figure from the percentage
        // calculation.
        freeStorage = getAvailableStorage();
        this.memoryPercent = (int)percentAvail;
        this.storagePercent = (int)storageUsedPercent;
    }

    /**
     * Rounds to a whole number half-even, so 2.5 gives "2" and 3.5 gives "4".
     */
    public static String formatWhole(double number) {
        DecimalFormat formatter = new DecimalFormat("#");

        return formatter.format(number);
    }

    /**
     * loadMemoryInfo and loadDataUsageText must run before buildItems, because the items copy
     * memoryPercent, storagePercent and usageLabel when they are built. getView reads
     * availableMemory, freeStorage and dataUsageText later, when rows are bound. buildItems runs
     * after setupAdapter but before this view is returned for layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        MainActivity.titleText.setText(getResources().getString(R.string.regPageStatus));
        MainActivity.headerView.setVisibility(View.VISIBLE);

        final Typeface font = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/SanFranciscoDisplay-Medium.otf");
        this.inflater = inflater;

        rootView = inflater.inflate(R.layout.fragment_status, container, false);
        contentView = rootView;
        listView = (ListView) rootView.findViewById(R.id.listV);
        setupListClicks(rootView);
        loadMemoryInfo();
        loadDataUsageText();

        setupAdapter();
        buildItems();
        MainActivity.menuView.setVisibility(View.VISIBLE);




        // In tutorial mode, shows the tutorial overlay with its tap hint and starts its animation.
        if(MainActivity.tutorialMode) {
            RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(R.id.relativeMainTutostatus);
                relativeLayout.setVisibility(View.VISIBLE);
            TextView textView = (TextView) rootView.findViewById(R.id.tapherestatus);
            textView.setText(getResources().getString(R.string.tutoappuie));
            textView.setTypeface(font);
            ImageView imageView = (ImageView) rootView.findViewById(R.id.main_tuto_status);
            final Animation animationFadeIn = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.anim_tutomainstatus);
            imageView.startAnimation(animationFadeIn);

        }


        // The static flag ensures the intro scaling animation plays only on the first creation
        // while MainActivity's static state lasts.
        if (!MainActivity.introAnimationShown) {
            Animation animationFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.scaling);
            MainActivity.introView.startAnimation(animationFadeIn);
            MainActivity.introAnimationShown = true;
        }


        return rootView;

    }
    /**
     * Looks the list up again by id and attaches the tap handler. In tutorial mode, any tap opens
     * the memory page. Otherwise positions follow buildItems: 0 and 2 (memory and storage) both
     * open MemoryFragment as page 3, 1 opens DataUsageFragment as page 4, and other positions do
     * nothing.
     */
    private void setupListClicks(View rootView){

        ListView listV = (ListView) rootView.findViewById(R.id.listV);

        listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if(MainActivity.tutorialMode){
                    MainActivity.titleText.setText(getResources().getString(R.string.regPageMemory));
                    showFragment(new MemoryFragment(), 3);
                }else{
                    switch(position) {
                        case 0:
                            MainActivity.titleText.setText(getResources().getString(R.string.regPageMemory));
                            showFragment(new MemoryFragment(), 3);
                            break;

                        case 1:
                            MainActivity.titleText.setText(getResources().getString(R.string.regPageData));
                            showFragment(new DataUsageFragment(), 4);
                            break;
                        case 2:
                            MainActivity.titleText.setText(getResources().getString(R.string.regPageMemory));
                            showFragment(new MemoryFragment(), 3);
                            break;

                    }
                }

            }
        });
    }



}
