/*
 * Lays out a framed hint: text wrapped inside a 5 px padding, with one button centred under it.
 * All positions are fixed as final fields at construction and are relative to x, y.
 */
package unnamed;

import pl.calmetix.arkanoid.ArkanoidGame;

/**
 * The tutorial hint box drawn over a level: a framed text with one button under it.
 */
public final class Dialog2 {
    private static final int PAD = 5;
    public final int x, y, width, height;
    public final WrappedTextBox content;
    public final BitmapFont buttonFont;
    public final String buttonLabel;
    public final int buttonX, buttonY, buttonWidth;

    public Dialog2(GameScreen2 screen, String text, int x, int y, int width, BitmapFont font, String buttonLabel, BitmapFont buttonFont) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.content = new WrappedTextBox(screen, PAD, PAD, width - 2 * PAD, text, font);
        this.buttonFont = buttonFont;
        this.buttonLabel = buttonLabel;
        this.buttonWidth = buttonFont.getStringWidth(buttonLabel) + 12;
        // Centred in the box; the 12 added above is the button's width beyond its label.
        this.buttonX = (width - buttonWidth) / 2;
        this.buttonY = PAD + content.height + 3;
        // Total height is padding, text, a 3 px gap, one panel and padding again;
        // ArkanoidGame.panelHeights must already be loaded or this line throws.
        this.height = buttonY + ArkanoidGame.panelHeights[0] + PAD;
    }
}
