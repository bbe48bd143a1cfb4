/*
 * Checks ScrollMenu's five-row window over ten items: where topIndex and cursorRow land for a
 * given start, and how key codes 4 (up) and 5 (down) move the cursor and scroll.
 */
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ScrollMenuTest {

    private static final String[] ITEMS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};

    @BeforeClass
    public static void phone() throws Exception {
        Phone.start();
    }

    private static ScrollMenu menu(int start) {
        return new ScrollMenu(ITEMS, (short) start, Image.createImage(24, 60), (short) 0, (short) 0);
    }

    private static void assertWindow(ScrollMenu menu, int selected, int top, int row) {
        assertEquals(5, menu.visibleRows);
        assertEquals(selected, menu.selected);
        assertEquals(top, menu.topIndex);
        assertEquals(row, menu.cursorRow);
    }

    @Test
    public void windowForAnEarlyAMiddleAndALateStart() {
        // Start 5 is centred on row 2 with top 3. Start 6 cannot be centred, since the last full
        // window begins at 5, so its row is 1.
        assertWindow(menu(2), 2, 0, 2);
        assertWindow(menu(5), 5, 3, 2);
        assertWindow(menu(6), 6, 5, 1);
    }

    @Test
    public void theListScrollsAtTheWindowsEdgesAndStopsAtBothEnds() {
        ScrollMenu menu = menu(0);
        // Up at the first item changes nothing.
        menu.handleKey((byte) 4);
        assertWindow(menu, 0, 0, 0);
        for (int i = 0; i < 5; i++) {
            menu.handleKey((byte) 5);
        }
        // The cursor walks rows 0 to 4, and the fifth DOWN scrolls the top to 1 instead.
        assertWindow(menu, 5, 1, 4);
        for (int i = 0; i < 4; i++) {
            menu.handleKey((byte) 4);
        }
        // Four UPs bring the cursor to row 0, and one more scrolls the top back to 0.
        assertWindow(menu, 1, 1, 0);
        menu.handleKey((byte) 4);
        assertWindow(menu, 0, 0, 0);

        menu = menu(9);
        // Down at the last item changes nothing.
        menu.handleKey((byte) 5);
        assertWindow(menu, 9, 5, 4);
    }
}
