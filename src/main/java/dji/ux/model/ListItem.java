package dji.ux.model;

/**
 * A row of a list panel: an icon and a title, a value text in its colour, and an optional action
 * button. {@link #value} is the row's number (for a switch row, non-zero means on).
 */
public class ListItem {

    /**
     * create does not set this field, so it stays 0 until a caller sets it.
     */
    public int value;
    public Type type;
    public int titleIcon;
    public int valueIcon;
    private String title;
    private String valueText;
    private int valueColor;
    private String actionText;
    /**
     * New rows start enabled with their action button shown, and create keeps these defaults.
     */
    private boolean buttonEnabled = true;
    private boolean enabled = true;
    private boolean selected;

    public static ListItem create(int iconRes, String title, String value, int valueColor) {
        return create(iconRes, title, value, valueColor, null);
    }

    /**
     * @param actionText the action button's text, or null for a row without one
     */
    public static ListItem create(int iconRes, String title, String value, int valueColor, String actionText) {
        ListItem item = new ListItem();
        item.titleIcon = iconRes;
        item.title = title;
        item.valueText = value;
        item.valueColor = valueColor;
        item.actionText = actionText;
        return item;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return valueText;
    }

    /**
     * The same string as getValue, typed for TextView.setText.
     */
    public CharSequence getValueText() {
        return valueText;
    }

    public void setValue(String valueText) {
        this.valueText = valueText;
    }

    public int getValueColor() {
        return valueColor;
    }

    public void setValueColor(int valueColor) {
        this.valueColor = valueColor;
    }

    public String getActionText() {
        return actionText;
    }

    /**
     * The action button shows only while it is enabled.
     */
    public boolean isActionVisible() {
        return buttonEnabled;
    }

    public void setButtonEnabled(boolean buttonEnabled) {
        this.buttonEnabled = buttonEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The kinds of row; each is a view type of the list.
     */
    public enum Type {
        /**
         * These numbers are the list's view types and must stay distinct from one another and from
         * the plain row's.
         */
        PARENT_TYPE(1),
        SWITCH_BUTTON_TYPE(2);

        public final int viewType;

        Type(int viewType) {
            this.viewType = viewType;
        }

        /**
         * The type with the view type, or null for a plain row.
         */
        public static Type fromValue(int viewType) {
            for (Type type : values()) {
                if (type.viewType == viewType) {
                    return type;
                }
            }
            return null;
        }
    }
}
