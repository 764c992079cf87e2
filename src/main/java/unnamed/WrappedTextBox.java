/*
 * Wraps a string into lines by word, using the bitmap font's character widths, and draws those
 * lines inside a component whose height is the line count times 110% of the font height. Lines are
 * drawn only while the component is dirty, and any line wholly outside the clip is skipped.
 */
package unnamed;

import java.util.Vector;

public final class WrappedTextBox extends Component {
    private final String[] lines;
    private final int lineHeight;
    private final int lineOffset;
    private int backgroundColor = -1;
    private static String[] wrapText(int width, String text, BitmapFont f) {
        StringBuffer currentLine = new StringBuffer("");
        Vector lines = new Vector();
        int lineWidth = 0;
        int lastWhitespacePosition = -1;
        for (int i = 0; i < text.length(); i++) {
            boolean addNewChar = true;
            char c = text.charAt(i);
            if(c==' '){
                lastWhitespacePosition = i;
            } else if (c=='\r') {
                continue;
            }
            // A line breaks once the next character would reach the width, not just pass it.
            if (c=='\n' || lineWidth + f.getCharWidth(c) >= width) {
                // Backtracks to the last space: the characters after it are removed and the loop
                // resumes right after it, e.g. "ab cd" at 10 pixels a character with width 40
                // gives "ab" and "cd". A word with no earlier space instead breaks at the
                // character, which then starts the next line.
                if (lastWhitespacePosition!=-1 && c!='\n') {
                    currentLine.delete(currentLine.length()-(i-lastWhitespacePosition), currentLine.length());
                    i = lastWhitespacePosition;
                    c = text.charAt(i);
                }
                lines.addElement(currentLine.toString());
                currentLine.delete(0, currentLine.length());
                lineWidth = 0;
                // The space or newline at a break is dropped instead of starting the next line.
                addNewChar = c!='\n' && c!=' ';
                lastWhitespacePosition = -1;
            }
            if (addNewChar) {
                lineWidth += f.getCharWidth(c);
                currentLine.append(c);
            }
        }
        if (currentLine.length() > 0) {
            lines.addElement(currentLine.toString());
        }
        final String[] linesArray = new String[lines.size()];
        for (int i=0; i<lines.size(); i++) {
            linesArray[i] = (String) lines.elementAt(i);
        }
        return linesArray;
    }
    public WrappedTextBox(GameScreen2 context, int x, int y, int width, String text, BitmapFont font) {
        this(context, x, y, width, wrapText(width, text, font), font);
    }
    private WrappedTextBox(GameScreen2 context, int x, int y, int width, String[] lines, BitmapFont font) {
        // With fontHeight 12 each line takes 13 pixels, so three lines give height 39.
        super(context, x, y, width, lines.length * (font.fontHeight * 110 / 100));
        defaultFont = font;
        this.font = defaultFont;
        lineHeight = font.fontHeight * 110 / 100;
        // Centres the glyphs vertically in the taller line box; 13 - 12 gives offset 0.
        lineOffset = (lineHeight - this.font.fontHeight)>>1;
        this.lines = lines;
    }

    private BitmapFont font, defaultFont;
    // 1 draws the lines from the right edge
    public int alignment = 0;
    public final boolean draw() {
        if (font != defaultFont) {
            font = defaultFont;
            dirty = true;
        }
        if (dirty) {
            if (backgroundColor >= 0) {
                graphics.setColor(backgroundColor);
                graphics.fillRect(0, 0, width, height);
            }
            int clippedTop = graphics.getClipY();
            int clippedHeight = graphics.getClipHeight();
            // Alignment 1 anchors the text at the right edge, and the same value is passed to
            // drawString.
            final int x = (alignment == 1 ? width : 0);
            for (int i=0, y=0; i<lines.length; i++, y+=lineHeight) {
                // Lines wholly above the clip, and empty lines, are skipped; the first line below
                // the clip ends the loop.
                if (y + lineHeight < clippedTop || lines[i].length() == 0) {
                } else if (y > clippedTop + clippedHeight) {
                    break;
                } else {
                    this.font.drawString(graphics, lines[i], x, y+lineOffset, alignment);
                }
            }
        }
        // Returning false leaves the text as drawn until a state change or disabling marks the box
        // dirty again.
        return false;
    }

}
