/*
 * Draws one dialog content line as wide as Dialog.contentWidth: the two images of the shopCoins
 * strip, each followed by its count, each pair centred in its own half. The counts are turned into
 * text once, at construction.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import pl.calmetix.arkanoid.ArkanoidGame;

/**
 * The reward line of a dialog: the coins beside the coin icon and the diamonds beside the
 * diamond icon.
 */
public final class Game extends Component {
    private final Image[] icons;
    private final String coinsText, diamondsText;
    private final BitmapFont font;

    public Game(ArkanoidGame game, GameScreen2 screen, int coins, int diamonds) {
        super(screen, Dialog.contentWidth(), 0);
        icons = ArkanoidGame.loadStrip("shopCoins", 2);
        font = game.mainBanner;
        // Tall enough for the larger of icon and font, with 2 px to spare for the 1 px top offset
        // used in draw.
        height = Math.max(icons[0].getHeight(), font.fontHeight) + 2;
        coinsText = Integer.toString(coins);
        diamondsText = Integer.toString(diamonds);
    }

    protected boolean draw() {
        int half = width / 2;
        for (int i = 0; i < 2; i++) {
            // Centres icon, 3 px gap and text within each half: with width 106 (half 53), a 10 px
            // icon and 20 px text, coins start at 10 and diamonds at 53 + 10 = 63.
            int x = i * half + (half - icons[i].getWidth() - 3 - font.getStringWidth(i == 0 ? coinsText : diamondsText)) / 2;
            graphics.drawImage(icons[i], x, 1, Graphics.LEFT | Graphics.TOP);
            font.drawString(graphics, i == 0 ? coinsText : diamondsText, x + icons[i].getWidth() + 3, 1, 0);
        }
        return false;
    }
}
