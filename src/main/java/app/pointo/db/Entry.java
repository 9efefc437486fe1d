/*
 * Plain record of a label, an index, a creation time in milliseconds, a count and an enabled flag
 * kept as 1 or 0.
 */
package app.pointo.db;

public class Entry {
    public String label = "";
    public int index;
    public long timestamp;
    public int count;
    public int enabled;

    public Entry() {
    }

    public Entry(String tagName, int entryIndex, boolean enabled) {
        update(tagName, entryIndex);
        this.enabled = enabled ? 1 : 0;
    }

    private void update(String tagName, int entryIndex) {
        this.label = tagName;
        this.index = entryIndex;
        // Set only through the argument constructor; the empty constructor leaves it zero.
        this.timestamp = System.currentTimeMillis();
    }
}
