/*
 * Builds a five-item menu of text panels centred across the screen, draws it over a background
 * image inside the slide effect, and marks the focused item with a selector image on each side.
 * When the menu finishes, onTimeout picks the next screen from the stored level and planet: screen
 * 104 when both are zero, otherwise screen 102, restoring saved progress first unless the level is
 * a checkpoint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import pl.calmetix.arkanoid.ArkanoidGame;

// main menu
public final class MainMenu extends AbstractMenuScreen {
    private final ArkanoidGame game;
    private BitmapFont font;
    private final int selectorWidth;
    private String[] items;
    private final int itemGap;
    private final int menuX;
    private Image background, selector;
    private int labelWidth;
    {
        labelWidth = 0;
    }

    public MainMenu(ArkanoidGame game) {
        super(game.screen, new int[]{0,1,2,3,4});
        this.game = game;
        font = game.font;
        items = MENU_ITEMS;
        background = GameApp.loadImage("mBck");
        selector = GameApp.loadImage("menuSel");
        selectorWidth = selector.getWidth();
        ArkanoidGame.loadPanelImage("db");
        // The height left after 3 + 62 pixels and all panels is split into items + 1 equal gaps,
        // e.g. height 320 with 30-pixel panels gives (320 - 65 - 150) / 6 = 17.
        itemGap = (height - 3 - 62 - items.length * ArkanoidGame.panelHeights[0]) / (items.length + 1);
        for (int i=0; i<items.length; i++) {
            // Every panel is drawn at the widest label plus 12, so all panels line up in one
            // column.
            final int itemWidth = font.getStringWidth(items[i]) + 12;
            if (labelWidth < itemWidth) {
                labelWidth = itemWidth;
            }
        }
        menuX = (width - labelWidth)>>1;
    }
    private static final String[] MENU_ITEMS = {"Start","Info","Zaskocz znajomego","Inne gierki","Wyj\u015bcie"};
    /**
     * super.release drops the clip stack only when no render pass is running.
     */
    public final void release() {
        ArkanoidGame.unloadPanel();
        items = null;
        selector = null;
        background = null;
        super.release();
        System.gc();
    }
    public final boolean handleKey(int type, int key) {
        return super.handleKey(type, key);
    }

    public final void onTimeout() {
        // Set before switchScreen so the next screen opens with this transition.
        context.pendingTransition = 3;
        // if starting game
        if (ArkanoidGame.level == 0 && ArkanoidGame.planet == 0) {
            game.switchScreen(104);
        } else {
            // Outside a checkpoint the saved progress is restored before the level screen opens.
            if (!ArkanoidGame.isCheckpoint(ArkanoidGame.level)) {
                ArkanoidGame.restoreSavedProgress();
            }
            game.switchScreen(102);
        }
    }

    public final void openCatalogue() {
        context.pendingTransition = 1;
        super.openCatalogue();
    }

    public final void handleMessage(Object response) {
        // if this dialog reports feedback
        if (currentDialog != null) {
            switch (currentDialog.type) {
                case 0:
                    // Dialog type 0 clears the layer, then continues exactly as a finished menu
                    // does.
                    context.setLayerAndWait(null);
                    onTimeout();
                    break;
                default:
                    super.handleMessage(response);
                    break;
            }
        }
    }

    public final boolean draw() {
        // applySlide must come first so the slide translate covers everything drawn, and
        // endSlide undoes it last.
        applySlide();
        super.draw();
        graphics.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
        // The first panel starts at 62 + itemGap, and each later one one gap plus one panel height
        // lower, e.g. 79, 126, 173 with the numbers above.
        for (int i=0, b=62+itemGap; i<items.length; i++,b+=itemGap + ArkanoidGame.panelHeights[0]) {
            ArkanoidGame.drawPanel(graphics, font, menuX, b, items[i], labelWidth);
            // if menu item is focused
            if (focusIndex == i) {
                graphics.drawImage(selector, menuX -5, b + 2, Graphics.TOP | Graphics.LEFT);
                // The mirrored copy is right-anchored 5 pixels past the panel, mirroring the left
                // one placed 5 pixels before it.
                graphics.drawRegion(selector, 0,0, selectorWidth, selector.getHeight(), Sprite.TRANS_MIRROR, menuX + labelWidth +5, b + 2, Graphics.TOP | Graphics.RIGHT);
            }
        }
        endSlide();
        // Returning true keeps the menu redrawn on every pass.
        return true;
    }
}
