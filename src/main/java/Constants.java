/**
 * Holds the board dimensions, three columns by four rows, as mutable static fields.
 */
public final class Constants {

    public static short BOARD_COLUMNS = 3;
    public static short BOARD_ROWS = 4;
}
