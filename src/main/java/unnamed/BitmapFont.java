package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font whose glyphs sit side by side in one image strip, one row tall; index 0 is '!',
 * space has no glyph and only advances the pen.
 */
public final class BitmapFont {

	private final Image image;
	private final int[] glyphWidths;
	private final int spaceWidth;
	public final int fontHeight;
	// x offset of each glyph inside the font image
	private int[] glyphOffsets;
	// clip saved while drawing a string
	private int clipX, clipY, clipWidth, clipHeight;

	/**
	 * @param image
	 *            image containing font glyphs
	 * @param glyphWidths
	 *            glyph widths in pixels, or null to give every glyph
	 *            spaceWidth
	 */
	private BitmapFont(Image image, int[] glyphWidths, int spaceWidth) {
		this.image = image;
		if (glyphWidths != null)
			this.glyphWidths = glyphWidths;
		else {
			// With no widths given, the image is cut into fixed cells of spaceWidth, e.g. a 300 px
			// image at width 3 gives 100 glyphs.
			this.glyphWidths = new int[image.getWidth() / spaceWidth];
			for (int i = 0; i < this.glyphWidths.length; i++)
				this.glyphWidths[i] = spaceWidth;
		}
		this.spaceWidth = spaceWidth;
		this.fontHeight = image.getHeight();
		// glyphs lie side by side in the image, pre-calculate their offsets
		this.glyphOffsets = new int[this.glyphWidths.length];
		// Needs at least one glyph: an empty width table makes this store throw.
		glyphOffsets[0] = 0;
		for (int i = 0; i < this.glyphWidths.length - 1; i++)
			this.glyphOffsets[i + 1] = this.glyphOffsets[i] + this.glyphWidths[i];
	}

	/**
	 * Every char packs two widths: (w[i] << 8) | w[i+1]; a low byte of 255 in
	 * the last char marks an odd number of widths.
	 */
	private static int[] parseWidths(String widthsIn) {
		if (widthsIn != null) {
			final int chars = widthsIn.length();
			// Two widths per char, minus one when the last low byte is 255; e.g. 3 chars ending in
			// 0xFF give 5 widths. An empty string makes charAt(-1) throw.
			final int[] gWidths = new int[(chars << 1) - ((widthsIn.charAt(chars - 1) & 0xFF) == 0xFF ? 1 : 0)];
			for (int i = 0, j = 0; i < chars; i++, j += 2) {
				final char packed = widthsIn.charAt(i);
				gWidths[j] = (packed >>> 8) & 0xFF;
				// Keeps the padding byte of an odd count out of the table.
				if (j < gWidths.length - 1)
					gWidths[j + 1] = packed & 0xFF;
			}
			return gWidths;
		} else
			return null;
	}

	public BitmapFont(Image image, String widthsIn) {
		// Space is always 3 px wide for fonts built from an image.
		this(image, parseWidths(widthsIn), 3);
	}

	/**
	 * Builds a second font sharing the width table, with the image tinted through its HSV values.
	 */
	public final BitmapFont withColor(int rgb) {
		final int[] hsv = GameApp.rgbToHsv(rgb);
		return new BitmapFont(GameApp.tintImage(image, hsv[0], hsv[1], hsv[2]), glyphWidths, spaceWidth);
	}

	/**
	 * @param ch
	 *            character code (Unicode)
	 * @return glyph width for this character
	 */
	public final int getCharWidth(int ch) {
		final int ind;
		// Index 112 and above, or unknown characters (MIN_VALUE), measure as 0 px; space measures
		// spaceWidth.
		if ((ind = charToIndex(ch)) == -1)
			return spaceWidth;
		else if (ind >= 0 && ind < 112)
			return this.glyphWidths[ind];
		else
			return 0;
	}

	/**
	 * @param string
	 *            text string to measure
	 * @return string width in pixels
	 */
	public final int getStringWidth(String string) {
		int sum = 0;
		int length = string.length();
		for (int i = 0; i < length; i++) {
			sum += getCharWidth(string.charAt(i));
		}
		return sum;
	}

	/**
	 * @param ch
	 *            character code (Unicode)
	 * @return glyph index, -1 for space or Integer.MIN_VALUE if no such
	 *         character in current font
	 */
	private static int charToIndex(int ch) {
		// Codes from 127 up only map through this list of accented letters to indices 94..111;
		// every other code is unknown.
		if (ch >= 127) {
			switch (ch) {
			case 0x0105:
				return 94;
			case 0x0107:
				return 95;
			case 0x0119:
				return 96;
			case 0x0142:
				return 97;
			case 0x0144:
				return 98;
			case 0x00F3:// ó
				return 99;
			case 0x015B:
				return 100;
			case 0x017A:
				return 101;
			case 0x017C:
				return 102;
			case 0x0104:
				return 103;
			case 0x0106:
				return 104;
			case 0x0118:
				return 105;
			case 0x0141:
				return 106;
			case 0x0143:
				return 107;
			case 0x00D3:
				return 108;
			case 0x015A:
				return 109;
			case 0x0179:
				return 110;
			case 0x017B:
				return 111;
			default:
				return Integer.MIN_VALUE;
			}
		} else {
			// Space (32) becomes -1 and '!' (33) becomes 0; codes below 32 turn into values under
			// -1 and are treated as unknown.
			ch -= 33; // zero index is mapped to exclamation mark
			if (ch >= -1 && ch < 112)
				return ch;
			else
				return Integer.MIN_VALUE;
		}
	}

	/**
	 * Draw string at specified location.
	 * 
	 * @param graphics
	 *            graphics to draw
	 * @param string
	 *            text to draw
	 * @param x
	 *            horizontal position
	 * @param y
	 *            vertical position
	 * @param anchor
	 *            text anchor: 0 - left, 1 - right, 2 - center
	 */
	public final void drawString(Graphics graphics, String string, int x, int y, int anchor) {

		if (string == null || string.length() == 0)
			return;

		final int length = string.length();
		// The caller's clip is saved because each glyph narrows it with clipRect, and it is
		// restored after every glyph.
		clipX = graphics.getClipX();
		clipY = graphics.getClipY();
		clipWidth = graphics.getClipWidth();
		clipHeight = graphics.getClipHeight();
		int offset = 0;

		// Centering halves the width with a shift, so odd widths round toward the left.
		if (anchor == 2)
			offset = -(getStringWidth(string) >> 1);
		else if (anchor == 1)
			offset = -getStringWidth(string);

		for (int i = 0; i < length; i++) {
			final int ind;
			// Unknown characters are skipped without advancing x, matching their width of 0 in
			// getStringWidth.
			if ((ind = charToIndex(string.charAt(i))) >= -1) { // space or known glyph
				if (ind == -1)
					x += spaceWidth;
				else {
					// clip to the glyph cell, then draw the whole font image
					graphics.clipRect(x + offset, y, glyphWidths[ind], fontHeight);
					// Shifting the image left by the glyph's offset puts that glyph under the clip
					// rectangle.
					graphics.drawImage(image, x + offset - glyphOffsets[ind], y, Graphics.TOP | Graphics.LEFT);
					x += glyphWidths[ind];
					graphics.setClip(clipX, clipY, clipWidth, clipHeight);
				}
			}
		}
	}
}
