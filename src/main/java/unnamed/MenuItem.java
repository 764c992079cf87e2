package unnamed;

/**
 * A mission: its text and id, and whether it is completed and rewarded.
 */
public final class MenuItem {
    public int id;
    public String label;
    public boolean completed = false;
    public boolean rewarded = false;

    public MenuItem(String label, int id) {
        this.label = label;
        this.id = id;
    }
}
