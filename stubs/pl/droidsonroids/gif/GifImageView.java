/*
 * Stand-in for android-gif-drawable's GifImageView (a renderer). The library decodes GIFs in
 * native Android code that cannot load on the JVM, so this view shows its android:src as a still
 * picture inside a GifDrawable.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The library also loads android:background; this stub does not.
        int source = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
        if (source != 0) {
            setImageDrawable(new GifDrawable(context.getResources(), source));
        }
    }
}
