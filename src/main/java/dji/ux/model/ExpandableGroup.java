package dji.ux.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of an expandable settings list. Its children are options, three to a row
 * ({@link #type} 1), or seek bars ({@link #type} 2); {@link #valueText} is the chosen value.
 */
public class ExpandableGroup {

    public int id;
    public int type;
    public int iconRes;
    public CharSequence name;
    public String valueText;
    /**
     * Starts empty, so a new group has no children rather than null.
     */
    public List<ChildValue> children = new ArrayList<>();
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
