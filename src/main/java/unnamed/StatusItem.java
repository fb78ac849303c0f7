package unnamed;

/**
 * One row of the status list: an icon, a value with its unit, a label, and a type that picks
 * which views of the row are shown.
 */
public class StatusItem {
    int icon;
    /**
     * The value is a whole number in the given unit. The constructor is the only place the fields
     * are set here.
     */
    int value;
    String label;
    String unit;
    int type;

    public StatusItem(int icon, int value, String label, String unit, int type) {
        this.icon = icon;
        this.value = value;
        this.label = label;
        this.unit = unit;
        this.type = type;
    }

    public int getIcon() {
        return icon;
    }

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public String getUnit() {
        return unit;
    }

    public int getType() {
        return type;
    }

}
