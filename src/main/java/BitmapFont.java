import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font renderer using a sprite-sheet image.
 * Each glyph is drawn from a cell grid of 16 columns x 10 rows.
 */
public final class BitmapFont {

    // ---- Sprite data ----
    public Image fontImage = null;
    /**
     * Cell size of one glyph, taken from the sheet divided into 16 x 10 cells.
     */
    public short cellWidth = 0;
    public short cellHeight = 0;

    // ---- Glyph advance widths (pixels), indexed by glyph index ----
    public final short[] glyphWidths = {
        7, 3, 6, 8, 8, 7, 8, 3, 5, 5, 6, 7, 3, 7, 3, 9, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 4, 5, 7, 8,
        7, 6, 8, 8, 8, 8, 8, 7, 7, 9, 8, 7, 8, 8, 7, 11, 8, 8, 8, 8, 8, 8, 9, 8, 8, 11, 8, 8, 8, 5, 7, 5, 4, 8, 5,
        6, 6, 6, 6, 5, 5, 6, 6, 4, 6, 6, 4, 8, 6, 6, 6, 6, 6, 6, 6, 6, 6, 8, 6, 6, 6, 6, 4, 6, 6, 5, 9, 6, 6, 6, 9,
        6, 6, 6, 6, 8, 6, 6, 6, 6, 6, 6, 6, 9, 6, 6, 6, 6, 6, 6, 6, 6, 9, 9, 9, 9, 9, 6, 7, 6, 6, 6, 7, 6, 6, 6, 6,
        6, 6, 6, 3, 3, 3, 3, 7, 8, 6, 6, 6, 6, 6, 6, 6, 8, 8, 8, 8, 8, 8, 6
    };

    /**
     * Creates a bitmap font from an image file.
     * The image is assumed to contain 10 rows of 16 glyphs each.
     *
     * @param imagePath path to the font image resource
     * @throws Exception if the image cannot be loaded
     */
    public BitmapFont(String imagePath) throws Exception {
        fontImage = Image.createImage(imagePath);
        // For example, a 160 x 120 sheet gives 10 x 12 cells.
        cellHeight = (short) (fontImage.getHeight() / 10);
        cellWidth = (short) (fontImage.getWidth() / 16);
    }

    // ---- Utility ----

    /**
     * Maps a character to its glyph index in the font image.
     * Characters 32-127 map to 0-95, characters above 191 are shifted down by 96,
     * anything else maps to 32.
     */
    private static short toGlyphIndex(char c) {
        // Indices stay in 0..159 only for characters up to 255 (255 - 96 = 159), matching the 160
        // entries in glyphWidths. Control characters and 128..191 (including '¿') fall back to
        // glyph 32, the cell of character 64.
        if (c > 31 && c < 128) {
            return (short) (c - 32);
        }
        return (c > 191) ? (short) (c - 96) : 32;
    }

    /** Returns the advance width of a character in pixels. */
    private short glyphWidth(char c) {
        return glyphWidths[toGlyphIndex(c)];
    }

    /** Measures the pixel width of a string. */
    private short textWidth(String text) {
        short width = 0;
        for (int i = 0; i < text.length(); i++) {
            // Each glyph advances its width plus 1 spacing pixel, the same step drawText uses, so
            // the total includes one trailing pixel.
            width += glyphWidths[toGlyphIndex(text.charAt(i))] + 1;
        }
        return width;
    }

    // ---- Text rendering ----

    /**
     * Draws a string of text at the specified position.
     *
     * @param g graphics context
     * @param text string to render
     * @param x left edge in pixels
     * @param y top edge in pixels
     */
    public final void drawText(Graphics g, String text, int x, int y) {
        // Each glyph sets its own clip, so the caller's clip is saved here and restored at the
        // end.
        final short clipX = (short) g.getClipX();
        final short clipY = (short) g.getClipY();
        final short clipW = (short) g.getClipWidth();
        final short clipH = (short) g.getClipHeight();
        int col = 0;
        int row = 0;

        for (short i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only the first line is drawn; text after a newline is ignored.
            if ('\n' == c) break;

            short glyph = toGlyphIndex(c);
            col = glyph % 16;
            row = glyph / 16;

            short w = glyphWidth(c);
            // Clipping to the glyph width and cellHeight - 1 keeps neighbouring sheet cells from
            // showing.
            g.setClip(x, y, w, cellHeight - 1);
            g.drawImage(fontImage, x - col * cellWidth, y - row * cellHeight, 20);
            x += w + 1;
        }

        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Word-wraps text to fit within a maximum pixel width.
     *
     * @param text the text to wrap
     * @param maxWidth maximum line width in pixels
     * @param indentInterval lines whose index is a multiple of (indentInterval - 1) use a reduced width
     * @param indentReduction pixels subtracted from maxWidth for those lines
     * @return array of wrapped lines
     */
    public final String[] wrapText(String text, short maxWidth,
                             short indentInterval, short indentReduction) {
        // Pass 1 only counts lines and then sizes the array. Pass 0 repeats the same logic and
        // fills it. Both passes must stay identical, or pass 0 writes past the array or leaves
        // null entries.
        String[] lines = null;
        int segStart = 0;
        int lineIdx = 0;

        short lineWidth = 0;
        short breakPos = -1;
        short effectiveWidth = maxWidth;
        short totalChars = (short) text.length();

        for (short pass = 1; pass >= 0; pass--) {
            lineWidth = 0;
            lineIdx = 0;
            segStart = 0;
            breakPos = -1;
            effectiveWidth = maxWidth;

            for (short i = 0; i < totalChars; i++) {
                char ch = text.charAt(i);
                if (ch == ' ') {
                    breakPos = i;
                }

                // '\n' and '^' both force a break. A break on an empty line adds no line, so
                // repeated breaks collapse.
                if (ch == '\n' || ch == '^') {
                    if (lineWidth != 0) {
                        if (pass == 0) {
                            lines[lineIdx] = text.substring(segStart, i);
                        }
                        lineIdx++;
                        lineWidth = 0;
                        effectiveWidth = (lineIdx % (indentInterval - 1) == 0)
                            ? (short) (maxWidth - indentReduction) : maxWidth;
                    }
                    segStart = i + 1;
                    breakPos = i;
                } else {
                    short advance = (short) (glyphWidth(ch) + 1);
                    if (lineWidth + advance <= effectiveWidth) {
                        lineWidth += advance;
                    } else {
                        // Prefer breaking at the last space after segStart, and drop that space.
                        // Otherwise cut the word at i. A single glyph's advance must fit in the
                        // effective width, or the scan never moves forward.
                        if (breakPos != -1 && breakPos > segStart) {
                            if (pass == 0) {
                                lines[lineIdx] = text.substring(segStart, breakPos);
                            }
                            segStart = breakPos + 1;
                        } else {
                            if (pass == 0) {
                                lines[lineIdx] = text.substring(segStart, i);
                            }
                            segStart = i;
                        }
                        // Rewind so the next line is measured again from segStart.
                        i = (short) (segStart - 1);
                        lineIdx++;
                        lineWidth = 0;
                        effectiveWidth = (lineIdx % (indentInterval - 1) == 0)
                            ? (short) (maxWidth - indentReduction) : maxWidth;
                    }
                }
            }

            // Text after the last break becomes the final line.
            if (lineWidth > 0) {
                if (pass == 0) {
                    lines[lineIdx] = text.substring(segStart, totalChars);
                }
                lineIdx++;
            }

            if (pass == 1) {
                lines = new String[lineIdx];
            }
        }

        return lines;
    }

    /**
     * Draws text centered within a screen width.
     *
     * @param g graphics context
     * @param text text to draw
     * @param y vertical position
     * @param screenWidth total screen width for centering
     */
    public final void drawCentered(Graphics g, String text, int y, int screenWidth) {
        // For example, a 41-pixel-wide text on a 176-pixel screen starts at 88 - 20 = 68. The
        // width includes the trailing spacing pixel.
        drawText(g, text, screenWidth / 2 - textWidth(text) / 2, y);
    }

    /**
     * Draws text centered on an arbitrary horizontal position.
     *
     * @param g graphics context
     * @param text text to draw
     * @param centerX horizontal center point
     * @param y vertical position
     */
    public final void drawCenteredOn(Graphics g, String text, int centerX, int y) {
        drawText(g, text, centerX - textWidth(text) / 2, y);
    }
}
