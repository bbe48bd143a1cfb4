/*
 * Models a sliding-tile puzzle cut from one image. tiles[pos] holds the number of the tile shown
 * at grid position pos, and the number lastIndex stands for the gap, whose position emptyIndex
 * tracks. The four move methods slide a neighbour into the gap, or give vibration and sound
 * feedback when the move is blocked. shuffle deals a random layout that can be solved, while
 * solveStep makes 40 random moves one call at a time and then undoes them one per call. The
 * constructor leaves tiles all zero, so reset must run before shuffle, any move or any drawing.
 */
import com.nokia.mid.ui.DeviceControl;

import java.util.Random;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Represents a sliding-tile puzzle board composed of tiles from an image.
 */
public final class PuzzleBoard {

    // ---- Configuration ----
    public short cols;
    public short rows;
    /**
     * Integer division drops leftover pixels: a 100-pixel-wide image with 3 columns gives 33-pixel
     * cells.
     */
    public short cellWidth;
    public short cellHeight;

    // ---- Image data ----
    public Image image;
    public short imageWidth;
    public short imageHeight;

    // ---- Tile state ----
    public Random random;
    /**
     * Each entry is a tile number equal to that tile's home position, so the solved board is the
     * identity 0..lastIndex.
     */
    public short[] tiles;
    public short emptyIndex;
    /**
     * This is both the highest position (cols*rows-1, which is 11 for 3x4) and the tile number
     * that marks the gap.
     */
    public short lastIndex;

    // ---- Auto-solve state ----
    public short[] moveHistory;
    /**
     * While recording, this counts the moves stored so far; while undoing, it is the index of the
     * next move to undo, and it reaches -1 when all have been undone.
     */
    public short moveCount = 0;
    public boolean scrambling = true;

    /**
     * Creates a new puzzle board.
     *
     * @param columns number of columns
     * @param rows number of rows
     * @param image the source image divided into tiles
     */
    public PuzzleBoard(short columns, short rows, Image image) {
        this.cols = columns;
        this.rows = rows;
        this.image = image;

        imageWidth = (short) image.getWidth();
        imageHeight = (short) image.getHeight();

        cellWidth = (short) (imageWidth / columns);
        cellHeight = (short) (imageHeight / rows);

        // Seeded from the clock, so scrambles and shuffles differ from run to run.
        random = new Random(System.currentTimeMillis());

        tiles = new short[this.cols * this.rows];
        // The gap starts at the bottom-right position, matching the solved order that reset
        // writes.
        emptyIndex = (short) (this.cols * this.rows - 1);
        lastIndex = (short) (this.cols * this.rows - 1);

        // Sized for exactly the 40 moves that solveStep records.
        moveHistory = new short[40];
    }

    // ---- Board state ----

    /** Resets tiles to solved order. */
    public final void reset() {
        for (short i = 0; i <= lastIndex; i++) {
            tiles[i] = i;
        }
        // In solved order, tile lastIndex sits at the last position, so the gap is back at
        // bottom-right.
        emptyIndex = (short) (cols * rows - 1);
        moveCount = 0;
        // Restarts solveStep from its recording phase.
        scrambling = true;
    }

    /** Returns true if all tiles are in place and, if requested, plays a confirmation sound. */
    public final boolean isSolved(Display display, boolean playSound) {
        // Solved means every position holds its own number, and that includes the gap at the last
        // position.
        for (short i = 0; i <= lastIndex; i++) {
            if (tiles[i] != i) {
                return false;
            }
        }
        if (playSound) {
            try {
                AlertType.CONFIRMATION.playSound(display);
            } catch (Exception ignored) {}
        }
        return true;
    }

    // ---- Auto-solve ----

    private static boolean isOpposite(short a, short b) {
        // Codes 0/1 (gap down/up) and 2/3 (gap left/right) cancel each other. randomMove uses this
        // check to reject a move that would undo the previous one.
        return (a == 0 && b == 1) || (a == 1 && b == 0)
            || (a == 2 && b == 3) || (a == 3 && b == 2);
    }

    /**
     * Performs one step: first makes and records 40 random valid moves,
     * then undoes the recorded moves in reverse order.
     *
     * @return true if the solve-back is complete
     */
    public final boolean solveStep() {
        if (scrambling) {
            if (moveCount < 40) {
                // For the first move there is no previous move; -1 matches no code, so isOpposite
                // rejects nothing.
                short previous = moveCount != 0
                    ? moveHistory[moveCount - 1]
                    : -1;
                moveHistory[moveCount] = randomMove(previous);
                moveCount++;
            } else {
                // The 41st call makes no move; it only switches phase and points moveCount at the
                // last recorded move, index 39.
                scrambling = false;
                moveCount = 39;
            }
            return false;
        }

        // Play moves in reverse to solve
        if (moveCount > -1) {
            // Each code is undone by the opposite gap move, for example code 0 (gap moved down) by
            // moveUp. The undo always succeeds because the gap just came from that side.
            short move = moveHistory[moveCount];
            switch (move) {
                case 0:
                    moveUp(null, false);
                    break;
                case 1:
                    moveDown(null, false);
                    break;
                case 2:
                    moveRight(null, false);
                    break;
                default:
                    moveLeft(null, false);
                    break;
            }
            // After index 0 is undone, moveCount is -1, and the next call takes the branch below.
            moveCount--;
            return false;
        }

        // This call makes no move; it returns true once the board is back to its layout from
        // before scrambling and resets the recording state for a new cycle.
        scrambling = true;
        moveCount = 0;
        return true;
    }

    /** Picks a random valid move direction (avoiding previous opposite). */
    private short randomMove(short previous) {
        short direction;
        boolean valid;
        do {
            // nextInt() % 4 lies in -3..3, and abs folds that to 0..3: for example -7 % 4 = -3,
            // which becomes 3.
            direction = (short) Math.abs(random.nextInt() % 4);
            switch (direction) {
                case 0:
                    // On a 3x4 board this gives 9 > emptyIndex, so the gap is not on the bottom
                    // row (positions 9..11).
                    valid = emptyIndex < lastIndex - cols + 1;
                    break;
                case 1:
                    // The gap is not on the top row, so emptyIndex is at least cols.
                    valid = emptyIndex > cols - 1;
                    break;
                case 2:
                    valid = emptyIndex % cols != 0;
                    break;
                default:
                    // The gap is not in the rightmost column.
                    valid = emptyIndex % cols != cols - 1;
                    break;
            }
        } while (!valid || isOpposite(direction, previous));

        // Apply the move
        switch (direction) {
            case 0:
                moveDown(null, false);
                break;
            case 1:
                moveUp(null, false);
                break;
            case 2:
                moveLeft(null, false);
                break;
            default:
                moveRight(null, false);
                break;
        }
        return direction;
    }

    // ---- Randomize ----

    /** Randomly permutes all tiles into a solvable order and updates the empty index. */
    public final void shuffle() {
        short[] shuffled = new short[lastIndex + 1];
        short target;
        for (short i = 0; i <= lastIndex; i++) {
            // Picks a random starting slot, then probes forward, wrapping past lastIndex to 0,
            // until it finds a slot not yet taken. Taken slots are marked -1, so each tile is
            // placed exactly once.
            target = (short) Math.abs(random.nextInt() % (lastIndex + 1));
            for (short j = target; ; j++) {
                if (j > lastIndex) {
                    j = 0;
                }
                if (tiles[j] != -1) {
                    shuffled[i] = tiles[j];
                    // Records the position where the gap tile lands.
                    if (tiles[j] == lastIndex) {
                        emptyIndex = i;
                    }
                    tiles[j] = -1;
                    break;
                }
            }
        }
        // Overwrites the -1 markers left in tiles with the new layout.
        System.arraycopy(shuffled, 0, tiles, 0, lastIndex + 1);
        // A board can be solved only when the parity of its inversions (the empty tile counted)
        // equals that of the empty tile's distance from its home. Otherwise swapping two tiles
        // that are not the empty one makes it solvable.
        int parity = (cols - 1 - emptyIndex % cols) + (rows - 1 - emptyIndex / cols);
        for (short i = 0; i < lastIndex; i++) {
            for (short j = (short) (i + 1); j <= lastIndex; j++) {
                if (tiles[i] > tiles[j]) {
                    parity++;
                }
            }
        }
        if (parity % 2 != 0) {
            // The swapped pair must not hold the gap. If the gap is at 0 or 1, the last two
            // positions are used instead. Swapping two tiles flips the inversion parity and leaves
            // the gap distance unchanged.
            short first = (short) (emptyIndex > 1 ? 0 : lastIndex - 1);
            short tile = tiles[first];
            tiles[first] = tiles[first + 1];
            tiles[first + 1] = tile;
        }
    }

    // ---- Rendering ----

    /** Draws all tiles (except the empty one) onto the graphics. */
    public final void drawTiles(Graphics g) {
        // Clears the whole board first, so the gap and the one-pixel seams show this light grey.
        g.setClip(0, 0, imageWidth, imageHeight);
        g.setColor(0xEEEEEE);
        g.fillRect(0, 0, imageWidth, imageHeight);

        for (short i = 0; i <= lastIndex; i++) {
            // The gap tile is not drawn.
            if (tiles[i] != lastIndex) {
                short col = (short) (i % cols);
                short row = (short) (i / cols);

                // The tile's number gives its home cell in the source image.
                short sourceCol = (short) (tiles[i] % cols);
                short sourceRow = (short) (tiles[i] / cols);

                // The clip is one pixel narrower than the cell, which leaves a seam. The image is
                // then shifted so its source cell lands under the clip: tile 5 on 3 columns
                // (source column 2, row 1) shown at position 0 draws the image at (-2*cellWidth,
                // -cellHeight). Anchor 20 is TOP|LEFT.
                g.setClip(col * cellWidth, row * cellHeight,
                    cellWidth - 1, cellHeight);
                g.drawImage(image,
                    col * cellWidth - sourceCol * cellWidth,
                    row * cellHeight - sourceRow * cellHeight,
                    20);
            }
        }
    }

    /** Draws grid lines on the board. */
    public final void drawGrid(Graphics g, int colorHex) {
        g.setClip(0, 0, imageWidth, imageHeight);
        g.setColor(colorHex);

        g.drawRect(0, 0, imageWidth - 1, imageHeight - 1);
        for (short x = 0; x <= imageWidth; x += cellWidth) {
            g.drawLine(x, 0, x, imageHeight);
        }
        for (short y = 0; y <= imageHeight; y += cellHeight) {
            g.drawLine(0, y, imageWidth, y);
        }
    }

    // ---- Moves ----

    public final boolean moveDown(Display display, boolean playSound) {
        // The gap is not on the bottom row; the tile below moves up into it, and the gap number is
        // written at the gap's new position.
        if (emptyIndex < lastIndex - cols + 1) {
            tiles[emptyIndex] = tiles[emptyIndex + cols];
            emptyIndex += cols;
            tiles[emptyIndex] = lastIndex;
            return true;
        }
        if (playSound) {
            // Vibrates at level 50 for 100 ms. Vibration and sound each have their own try, so a
            // failure in one does not skip the other.
            try { DeviceControl.startVibra(50, 100L); } catch (Exception ignored) {}
            try { AlertType.ERROR.playSound(display); } catch (Exception ignored) {}
        }
        return false;
    }

    public final boolean moveUp(Display display, boolean playSound) {
        // The gap is not on the top row; the tile above moves down into it.
        if (emptyIndex > cols - 1) {
            tiles[emptyIndex] = tiles[emptyIndex - cols];
            emptyIndex -= cols;
            tiles[emptyIndex] = lastIndex;
            return true;
        }
        if (playSound) {
            try { DeviceControl.startVibra(50, 100L); } catch (Exception ignored) {}
            try { AlertType.ERROR.playSound(display); } catch (Exception ignored) {}
        }
        return false;
    }

    public final boolean moveLeft(Display display, boolean playSound) {
        // The gap is not in the leftmost column; the tile to its left moves right.
        if (emptyIndex % cols != 0) {
            tiles[emptyIndex] = tiles[emptyIndex - 1];
            emptyIndex--;
            tiles[emptyIndex] = lastIndex;
            return true;
        }
        if (playSound) {
            try { DeviceControl.startVibra(50, 100L); } catch (Exception ignored) {}
            try { AlertType.ERROR.playSound(display); } catch (Exception ignored) {}
        }
        return false;
    }

    public final boolean moveRight(Display display, boolean playSound) {
        // The gap is not in the rightmost column; the tile to its right moves left.
        if (emptyIndex % cols != cols - 1) {
            tiles[emptyIndex] = tiles[emptyIndex + 1];
            emptyIndex++;
            tiles[emptyIndex] = lastIndex;
            return true;
        }
        if (playSound) {
            try { DeviceControl.startVibra(50, 100L); } catch (Exception ignored) {}
            try { AlertType.ERROR.playSound(display); } catch (Exception ignored) {}
        }
        return false;
    }
}
