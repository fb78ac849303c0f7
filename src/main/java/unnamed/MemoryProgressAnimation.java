package unnamed;

import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The cleaning screen's progress: the bar moves as in ProgressBarAnimation, the percent text
 * follows the share of the bar's max reached, and the cancel button reads OK once it has ended.
 */
public class MemoryProgressAnimation extends ProgressBarAnimation {
    TextView percent;
    Button cancel;

    /**
     * from and to are in the bar's own units. The percent text is then worked out against the
     * bar's max.
     */
    public MemoryProgressAnimation(ProgressBar progressBar, float from, float to, TextView percent, Button cancel) {
        super(progressBar, from, to);
        this.percent = percent;
        this.cancel = cancel;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // The bar holds no value below zero, so the text waits at 0% until the value passes it.
        percent.setText(progressBar.getProgress() * 100 / progressBar.getMax() + "%");
        // The end comes from the time reaching 1, not from the bar's value, so it also fires when
        // to is below max.
        if (interpolatedTime >= 1) {
            cancel.setText(android.R.string.ok);
            onEnd();
        }
    }

    /**
     * Runs when the animation has run its course, after the cancel button reads OK.
     */
    void onEnd() {
    }
}
