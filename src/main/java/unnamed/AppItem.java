package unnamed;

import android.graphics.drawable.Drawable;

/**
 * Class App item used have an unique object for a repetitive element we
 * call the element icon is name from the text
 *
 */
public class AppItem {
    String label;
    Drawable icon;

    public AppItem(Drawable icon, String label) {
        this.icon = icon;
        this.label = label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

}
