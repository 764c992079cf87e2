package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for state 4, the publisher's catalogue of other games: an ad service that is not
 * rebuilt. It says so, and any key returns to the main menu.
 */
public final class CatalogueScreen extends Component {
    private final GameApp game;

    public CatalogueScreen(GameScreen2 screen, GameApp game) {
        super(screen, 128, 160);
        this.game = game;
    }

    public boolean handleKey(int type, int key) {
        if (type == 0) {
            game.switchScreen(3);
        }
        return false;
    }

    protected boolean draw() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(0xFFFFFF);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        String[] lines = { "Katalog gier", "(us\u0142uga reklamowa", "wydawcy - tu", "niedost\u0119pna)", "", "Naci\u015bnij klawisz" };
        for (int i = 0; i < lines.length; i++) {
            graphics.drawString(lines[i], width / 2, 30 + i * 16, Graphics.TOP | Graphics.HCENTER);
        }
        return true;
    }
}
