package unnamed;

import java.util.Vector;

/**
 * The filter tabs of a table list: per tab its filter name, value type and value, and the value
 * of the selected tab.
 */
public final class FilterTabs {
    public Object selected;
    public Vector values;
    public int[] types;
    public String[] names;
}
