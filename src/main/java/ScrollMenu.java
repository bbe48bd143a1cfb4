import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A scrollable menu with a selection cursor.
 * Uses a background image and renders selectable text items
 * with a highlighted bar behind the current selection.
 */
public final class ScrollMenu extends Canvas {

    // ---- Menu data ----
    public String[] items;
    public short itemCount;
    public short visibleRows;
    public short selected;
    public short cursorRow;
    public short topIndex;

    // ---- Assets ----
    public Image image;
    public short imageWidth;

    // ---- Position ----
    public short originX;
    public short originY;

    /**
     * Creates a new scroll menu.
     *
     * @param items the selectable items
     * @param startSelection index to select initially
     * @param background background image
     * @param originX horizontal draw position
     * @param originY vertical draw position
     */
    public ScrollMenu(String[] items, short startSelection,
                      Image background, short originX, short originY) {
        // items must hold at least visibleRows entries, since paint draws that many starting at
        // topIndex.
        this.items = items;
        this.image = background;
        imageWidth = (short) background.getWidth();
        this.originX = originX;
        this.originY = originY;

        itemCount = (short) items.length;
        selected = startSelection;
        // Rows are 12 pixels tall, so a 60-pixel background shows 5 rows.
        visibleRows = (short) (background.getHeight() / 12);

        // selected always equals topIndex + cursorRow. An early selection keeps the window at the
        // top, and a late one pins it to the last page; otherwise the cursor is centred. For
        // example, with 10 items and 5 rows, a start of 6 gives top 5, row 1, and a start of 5
        // gives top 3, row 2.
        if (startSelection < visibleRows) {
            topIndex = 0;
            cursorRow = startSelection;
        } else if (startSelection > itemCount - visibleRows) {
            topIndex = (short) (itemCount - visibleRows);
            cursorRow = (short) (startSelection - topIndex);
        } else {
            topIndex = (short) (startSelection - visibleRows / 2);
            cursorRow = (short) (visibleRows / 2);
        }
    }

    // ---- Input ----

    /**
     * Processes input for menu navigation.
     *
     * @param keyCode 4 moves the selection to the previous item, 5 to the next item
     */
    public final void handleKey(byte keyCode) {
        // At the edge of the window the list scrolls instead of the cursor moving, which keeps
        // selected == topIndex + cursorRow.
        switch (keyCode) {
            case 4:
                if (selected <= 0) return;
                selected--;
                if (cursorRow <= 0) {
                    topIndex--;
                    return;
                }
                cursorRow--;
                break;
            case 5:
                if (selected >= itemCount - 1) return;
                selected++;
                if (cursorRow >= visibleRows - 1) {
                    topIndex++;
                    return;
                }
                cursorRow++;
                break;
        }
    }

    // ---- Rendering ----

    public final void paint(Graphics g) {
        g.drawImage(image, originX, originY, 20);

        g.setColor(125, 125, 125);
        int padding = 2;
        // The bar sits at originY + 4 + cursorRow * 12 and is 11 pixels tall, leaving a 1-pixel
        // gap between rows.
        g.fillRect(originX + padding, originY
            + padding + cursorRow * 12 + padding,
            imageWidth - padding - padding, 11);

        int renderRow = 0;
        for (int i = topIndex; i < topIndex + visibleRows; i++) {
            // PuzzleCanvas.fontActive must be set before the first paint.
            PuzzleCanvas.fontActive.drawText(g, items[i],
                originX + padding + padding,
                originY + padding + 3 + renderRow * 12);
            renderRow++;
        }
    }
}
