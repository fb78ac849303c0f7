package unnamed;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

/**
 * Moves a progress bar's value from one figure to another while the animation runs.
 */
public class ProgressBarAnimation extends Animation {
    ProgressBar progressBar;
    float from;
    float to;

    public ProgressBarAnimation(ProgressBar progressBar, float from, float to) {
        this.progressBar = progressBar;
        this.from = from;
        this.to = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // The cast truncates: from 0 to 100 at time 0.505 sets 50. ProgressBar clamps the value to
        // 0..max.
        progressBar.setProgress((int) (from + (to - from) * interpolatedTime));
    }
}
