/*
 * Checks BitmapFont.wrapText against a 115 px width by measuring each returned line with the
 * font's own glyph widths, and checks that joining the lines gives the text back.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class BitmapFontTest {

    private static BitmapFont font;

    @BeforeClass
    public static void phone() throws Exception {
        Phone.start();
        // Loaded once for the class, after Phone.start has the MIDlet's resources available.
        font = new BitmapFont("/fuente_activa.png");
    }

    @Test
    public void everyWrappedLineFitsAndNoWordIsLost() {
        String text = Localization.instructions[0];
        String[] lines = font.wrapText(text, (short) 115, (short) 0, (short) 3);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            assertNotNull(lines[i]);
            int width = 0;
            for (int j = 0; j < lines[i].length(); j++) {
                // Each character costs its glyph width, indexed from code 32, plus one pixel of
                // spacing. For example, three glyphs 5 px wide measure 18 px.
                width += font.glyphWidths[lines[i].charAt(j) - 32] + 1;
            }
            assertTrue(lines[i] + " is " + width + " px", width <= 115);
            // Joining with single spaces must rebuild the text exactly, so wrapping may break only
            // at a single space, which it drops.
            joined.append(i == 0 ? "" : " ").append(lines[i]);
        }
        assertEquals(text, joined.toString());
    }

    @Test
    public void caretAndNewlineBreakAndRepeatedBreaksCollapse() {
        // Both '^' and '\n' end a line, and the pair "\n^" gives one break, not an empty line.
        assertArrayEquals(new String[] {"AB", "CD", "EF"},
            font.wrapText("AB^CD\n^EF", (short) 115, (short) 0, (short) 3));
    }
}
