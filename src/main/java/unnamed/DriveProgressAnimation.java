package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvadex.battery.R;

import pl.droidsonroids.gif.GifImageView;

/**
 * The storage clean's progress: as MemoryProgressAnimation while it runs, then the storage result
 * in the same views that CleaningFragment.updateMemoryStats fills for the memory boost.
 */
public class DriveProgressAnimation extends MemoryProgressAnimation {
    TextView freeSpace;
    TextView label;
    ImageView endIcon;
    GifImageView gif;
    RelativeLayout resultLayout;
    TextView rightText;
    TextView leftText;

    public DriveProgressAnimation(ProgressBar progressBar, float from, float to, TextView percent, Button cancel,
                                  TextView freeSpace, TextView label, ImageView endIcon, GifImageView gif,
                                  RelativeLayout resultLayout, TextView rightText, TextView leftText) {
        super(progressBar, from, to, percent, cancel);
        this.freeSpace = freeSpace;
        this.label = label;
        this.endIcon = endIcon;
        this.gif = gif;
        this.resultLayout = resultLayout;
        this.rightText = rightText;
        this.leftText = leftText;
    }

    /**
     * Shows the space regained since the memory page last read the free storage, and the share of
     * storage now in use.
     */
    @Override
    void onEnd() {
        // The memory page read 20 GB free and the device now has 22 GB, so 2 GB shows as regained.
        CleaningFragment.showRegained(freeSpace, CleaningFragment.getFreeStorageBytes() - MemoryFragment.availableStorage);
        percent.setVisibility(View.INVISIBLE);
        label.setText(R.string.isCleaningFree);
        endIcon.setVisibility(View.VISIBLE);
        gif.setVisibility(View.INVISIBLE);
        resultLayout.setVisibility(View.VISIBLE);
        leftText.setText(R.string.statusListHardDrive);
        // Integer division drops the fraction of the free share, so the used share rounds up. With
        // 22 GB free of 64 GB: 100 - 2200 / 64 = 100 - 34 = 66%.
        rightText.setText((100 - StatusFragment.getAvailableStorage() * 100 / StatusFragment.getTotalStorage()) + "%");
    }
}
