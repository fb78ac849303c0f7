/*
 * Stand-in for android-gif-drawable's GifDrawable (a renderer). It draws the resource it is given
 * as one still picture and keeps the playing state and frame that stop() and seekToFrame(int) set.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public class GifDrawable extends Drawable implements Animatable {
    private final Drawable picture;
    private boolean running = true;
    private int frame;

    public GifDrawable(Resources res, int id) {
        picture = res.getDrawable(id);
    }

    @Override
    public void draw(Canvas canvas) {
        picture.setBounds(getBounds());
        picture.draw(canvas);
    }

    @Override
    public int getIntrinsicWidth() {
        return picture.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return picture.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        picture.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        picture.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return picture.getOpacity();
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public void seekToFrame(int frameIndex) {
        frame = frameIndex;
    }

    /**
     * Returns the last seekToFrame value, or 0 before any seek; nothing here advances it, while
     * the library's GifDrawable moves the index as frames play.
     */
    public int getCurrentFrameIndex() {
        return frame;
    }
}
