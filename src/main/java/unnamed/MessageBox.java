/*
 * Holds a mission slot's bounds, its index and its slide-animation state, which this class only
 * initialises; setText rebuilds the wrapped text whenever the content changes.
 */
package unnamed;

/**
 * A mission slot: its framed text box, wrapped and centred vertically, and its slide animation.
 */
final class MessageBox {
    public int left;
    public int top;
    public int width;
    public int height;
    public int index;
    WrappedTextBox text;
    int animMode;
    long animEndTime;
    int animStart;
    int animDistance;
    final MissionScreen owner;

    public MessageBox(MissionScreen owner, int width, int height, String content) {
        this.owner = owner;
        animMode = 0;
        this.width = width;
        this.height = height;
        setText(content);
    }

    /**
     * The text is 2 narrower than the slot and centred vertically: a 40 high slot with 24 of text
     * gets posY 8.
     */
    public final void setText(String s) {
        this.text = new WrappedTextBox(this.owner.context, (this.owner.width - 2) / 2, 0, this.width - 2, s, this.owner.digitFont);
        this.text.alignment = 2;
        this.text.posY = (this.height - this.text.height) / 2;
    }
}
