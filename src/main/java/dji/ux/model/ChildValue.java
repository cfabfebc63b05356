package dji.ux.model;

/**
 * A child of an expandable group: an option ({@link #text}, {@link #selected}) or a seek bar's
 * value from {@link #min} to {@link #max}, shown with its {@link #suffix} when that is a String.
 */
public class ChildValue {

    public CharSequence text;
    public boolean selected;
    public int min;
    public int max;
    public int value;
    public Object suffix;
}
