/*
 * Unit-tests PuzzleBoard on a solved 3 by 4 board: the self-solving step sequence, edge moves that
 * change nothing, and shuffle results checked for solvability by a parity count.
 */
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PuzzleBoardTest {

    private PuzzleBoard board;

    @BeforeClass
    public static void phone() throws Exception {
        Phone.start();
    }

    @Before
    public void solvedBoard() {
        // reset gives the solved board with the gap at index 11, bottom right.
        board = new PuzzleBoard(Constants.BOARD_COLUMNS, Constants.BOARD_ROWS, Image.createImage(176, 208));
        board.reset();
    }

    @Test
    public void solveStepScramblesFortyMovesThenUndoesThemAll() {
        // Eighty-one false results cover forty scramble moves and their undoing. The next call
        // returns true and starts scrambling again.
        for (int call = 0; call < 81; call++) {
            assertFalse(board.solveStep());
        }
        assertTrue(board.isSolved(null, false));
        assertEquals(11, board.emptyIndex);
        assertTrue(board.solveStep());
        assertTrue(board.scrambling);
    }

    @Test
    public void movesAgainstAnEdgeReturnFalseAndChangeNothing() {
        short[] solved = board.tiles.clone();
        // Move methods move the gap, so a gap in the bottom-right corner cannot go down or right.
        assertFalse(board.moveDown(null, false));
        assertFalse(board.moveRight(null, false));
        board.emptyIndex = 0;
        board.tiles[0] = 11;
        board.tiles[11] = 0;
        short[] topLeft = board.tiles.clone();
        assertFalse(board.moveUp(null, false));
        assertFalse(board.moveLeft(null, false));
        assertArrayEquals(topLeft, board.tiles);
        assertEquals(0, board.emptyIndex);
        // Moving down from 0 adds one row of three columns, giving 3.
        assertTrue(board.moveDown(null, false));
        assertEquals(3, board.emptyIndex);
        assertFalse(Arrays.equals(solved, board.tiles));
    }

    @Test
    public void shuffleLeavesASolvablePermutationWithTheGapAtEmptyIndex() {
        for (int game = 0; game < 40; game++) {
            board.shuffle();
            // The gap is the tile numbered lastIndex.
            assertEquals(board.lastIndex, board.tiles[board.emptyIndex]);
            short[] sorted = board.tiles.clone();
            Arrays.sort(sorted);
            for (short i = 0; i < sorted.length; i++) {
                assertEquals(i, sorted[i]);
            }
            // Each slide swaps the gap with a neighbour, so a board is solvable only when the
            // permutation's parity (length less cycles) equals that of the gap's distance from home.
            int parity = (2 - board.emptyIndex % 3) + (3 - board.emptyIndex / 3);
            boolean[] seen = new boolean[12];
            for (int start = 0; start < 12; start++) {
                if (!seen[start]) {
                    parity--;
                    for (int at = start; !seen[at]; at = board.tiles[at]) {
                        seen[at] = true;
                    }
                }
            }
            // Adding 12, the permutation's length, gives distance + length - cycles and keeps the
            // value non-negative. For a solved board this is 0 + 12 - 12 = 0.
            assertEquals("board " + Arrays.toString(board.tiles), 0, (parity + 12) % 2);
        }
    }
}
