package unnamed;

/**
 * One menu entry with its value and its checked and enabled flags.
 */
public final class MenuItem {
    public int value;
    public String label;
    public boolean checked = false;
    public boolean enabled = false;

    public MenuItem(String label, int value) {
        this.label = label;
        this.value = value;
    }
}
