/**
 * Static and not final, so any class can change these shared values.
 */
public final class Constants {

    public static short MARGIN = 3;
    public static short PADDING = 4;
}
