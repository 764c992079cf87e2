package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import pl.calmetix.arkanoid.ArkanoidGame;

/**
 * The modal layer over a screen: a text or a column of components, with a row of buttons.
 * Left/right choose the button, up/down scroll a long text, fire confirms
 * and hands the choice to the event thread. The layer keeps the keys from the scene.
 */
public final class Dialog extends Component {

    public static final String[] OK = { "OK" };
    public static final String[] OK_ONLY = OK;
    public static final String[] YES_NO = { "Tak", "Nie" };
    public static final String[] CONFIRM = { "Tak", "Anuluj" };
    public static final String[] OK_CANCEL = { "OK", "Anuluj" };

    // distance of the frame from the screen edge, and of the content from the frame
    private static final int MARGIN = 4, PAD = 7;
    private static Image selector;

    /** the dialog's id, which the screens switch on */
    public int type;
    private int selection;
    private String[] buttons;
    private Component[] contents;
    private int bodyHeight, fullHeight, scroll, step;
    private BitmapFont font;

    /**
     * Size and position stay zero here; layout sets them once the contents are known.
     */
    private Dialog(GameScreen2 screen, int id, String[] buttons, int focus) {
        super(screen, 0, 0, 0, 0);
        type = id;
        this.buttons = buttons;
        selection = focus;
    }

    public static Dialog create(GameScreen2 screen, int id, String text, String[] buttons) {
        return create(screen, id, -1, -1, new Component[] { new WrappedTextBox(screen, 0, 0, contentWidth(), text, screen.game.mainBanner) }, buttons, 0);
    }

    /** the Info menu, id 4: the text, with the items as its buttons */
    public static Dialog create(GameScreen2 screen, String text, String[] items, int focus) {
        Dialog d = create(screen, 4, text, items);
        d.selection = focus;
        return d;
    }

    /** contents keep their posX and are stacked; x, y of -1 centre the dialog */
    public static Dialog create(GameScreen2 screen, int id, int x, int y, Component[] contents, String[] buttons, int focus) {
        Dialog d = new Dialog(screen, id, buttons, focus);
        // With no screen there is nothing to measure: the dialog keeps only its id, buttons and
        // focus, with no contents and no layout.
        if (screen == null) {
            return d;
        }
        d.contents = contents;
        int h = 0;
        // Stacks the contents top to bottom. Heights 20 and 12 give posY 0 and 20 and a body of
        // 32.
        for (int i = 0; i < contents.length; i++) {
            contents[i].posY = h;
            h += contents[i].height;
        }
        d.layout(x, y, h);
        return d;
    }

    private void layout(int x, int y, int body) {
        if (ArkanoidGame.panelHeights == null) {
            ArkanoidGame.loadPanelImage("db");
        }
        font = context.game.mainBanner;
        // One scroll key moves 110% of a line. A 10 px font scrolls 11 px.
        step = font.fontHeight * 110 / 100;
        fullHeight = body;
        // The button row is one panel tall plus a 4 px gap, and it takes no room when there are no
        // buttons.
        int buttonArea = buttons.length == 0 ? 0 : ArkanoidGame.panelHeights[0] + 4;
        // A longer body is clipped to what fits on the 160 px screen and scrolls. With 16 px
        // panels the limit is 160 - 8 - 14 - 20 = 118.
        bodyHeight = Math.min(body, 160 - 2 * MARGIN - 2 * PAD - buttonArea);
        width = contentWidth() + 2 * PAD;
        height = bodyHeight + 2 * PAD + buttonArea;
        posX = x == -1 ? (128 - width) / 2 : x;
        posY = y == -1 ? (160 - height) / 2 : y;
    }

    /** width of the dialog's content */
    public static int contentWidth() {
        // 128 - 8 - 14 = 106 px, so the framed dialog is 120 px wide.
        return 128 - 2 * MARGIN - 2 * PAD;
    }

    /** the darkened scene behind the dialog, its background */
    public static Image renderToImage(Dialog dialog, Image img) {
        return dialog.context.renderRegion(0, 0, 128, 160, img);
    }

    public int getSelection() {
        return selection;
    }

    public boolean handleKey(int type, int key) {
        // Type 1 events are ignored. Only type 0 confirms a choice.
        if (type == 1) {
            return false;
        }
        int count = buttons.length;
        if (key == -3) {
            // Adding count keeps the index non-negative. With 2 buttons, left from 0 gives (0 + 1)
            // % 2 = 1, the last button.
            selection = (selection + count - 1) % count;
        } else if (key == -4) {
            selection = (selection + 1) % count;
        } else if (key == -1 || key == -2) {
            // Clamped to 0..fullHeight - bodyHeight. When the text fits, that range is just 0 and
            // the text never moves.
            scroll = Math.max(0, Math.min(fullHeight - bodyHeight, scroll + (key == -1 ? -step : step)));
        } else if (key == -5 && type == 0 && count > 0) {
            // The choice is handled on the event thread, not in the key callback.
            context.game.dialogChosen(this);
        }
        return false;
    }

    /** signals go on to the scene beneath */
    public boolean handleSignal(Object signal) {
        return false;
    }

    protected boolean draw() {
        Graphics g = graphics;
        if (context.layerImage != null) {
            // The darkened scene is drawn shifted by the dialog's position, so the part under the
            // dialog lines up with the screen.
            g.drawImage(context.layerImage, -posX, -posY, Graphics.LEFT | Graphics.TOP);
        }
        if (ArkanoidGame.frameImages == null) {
            ArkanoidGame.loadFrames("chrome");
        }
        if (ArkanoidGame.panelHeights == null) {
            ArkanoidGame.loadPanelImage("db");
        }
        if (selector == null) {
            selector = GameApp.loadImage("menuSel");
        }
        ArkanoidGame.drawFrame(g, 2, width, height);
        saveClip();
        g.clipRect(PAD, PAD, contentWidth(), bodyHeight);
        // Contents are drawn in body coordinates moved up by the scroll. The clip hides whatever
        // falls outside the body.
        g.translate(PAD, PAD - scroll);
        for (int i = 0; i < contents.length; i++) {
            // Forced dirty, so every content is drawn again on each frame of the dialog.
            contents[i].dirty = true;
            contents[i].render(time, g);
        }
        restoreClip();
        if (buttons.length > 0) {
            int y = PAD + bodyHeight + 4;
            int w = 0;
            for (int i = 0; i < buttons.length; i++) {
                // All buttons share the widest label's width plus 12.
                w = Math.max(w, font.getStringWidth(buttons[i]) + 12);
            }
            // Each button takes w + 12. Two buttons with w = 40 need 104 of the 120 px and start
            // at x = (120 - 104) / 2 + 6 = 14.
            if (buttons.length * (w + 12) <= width) {
                int x = (width - buttons.length * (w + 12)) / 2 + 6;
                for (int i = 0; i < buttons.length; i++, x += w + 12) {
                    drawButton(g, buttons[i], x, y, w, i == selection);
                }
            } else {
                // too many to fit: the chosen one, with arrows for the others
                drawButton(g, buttons[selection], (width - w) / 2, y, w, true);
                font.drawString(g, "<", PAD, y + 2, 0);
                font.drawString(g, ">", width - PAD, y + 2, 1);
            }
        }
        return true;
    }

    private void drawButton(Graphics g, String label, int x, int y, int w, boolean chosen) {
        ArkanoidGame.drawPanel(g, font, x, y, label, w);
        if (chosen) {
            g.drawImage(selector, x - 5, y + 2, Graphics.LEFT | Graphics.TOP);
            // The same selector mirrored, on the right side of the button.
            g.drawRegion(selector, 0, 0, selector.getWidth(), selector.getHeight(), Sprite.TRANS_MIRROR, x + w + 5, y + 2, Graphics.RIGHT | Graphics.TOP);
        }
    }
}
