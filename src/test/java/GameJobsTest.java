/*
 * Drives each job of the game end to end through the headless emulator. Each test starts a fresh
 * phone through Phone (start, toMenu or the local play helper), sends keys, and waits on the
 * canvas's public fields such as screenState, menuIndex and board. Screen numbers used: 0 intro, 1
 * menu, 2 demo, 3 SET ALARM, 4 instructions, 5 language, 6 alarm, 7 solved picture, 8 play, 9 win,
 * 10 the screen shown while FIRE is held.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** One test for each job of shared/jobs.md, through the MIDlet as MicroEmulator runs it. */
public class GameJobsTest {

    @Test
    public void job1StartShowsTheIntroAndLoadsTheSettingsStore() throws Exception {
        PuzzleCanvas c = Phone.start();
        assertEquals(0, c.screenState);
        assertNotNull(c.introBackground);
        // The JAD attribute "almacen" names the record store that SaveStore opens. On a fresh
        // phone no language is saved yet.
        assertNotNull(PuzzleCanvas.fontActive);
        assertEquals("ACMEBlocks", c.midlet.getAppProperty("almacen"));
        assertEquals("ACMEBlocks", SaveStore.storeName);
        assertFalse(c.hasLanguage);

        Phone.press(Phone.SELECT);
        Phone.waitFor("language screen", () -> c.screenState == 5);
        // Pausing and resuming must keep the same canvas and its screen, not build a new one.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertSame(c, c.midlet.miniJuego);
        assertEquals(5, c.screenState);
    }

    @Test
    public void job2FirstStartLeadsToTheLanguageScreen() throws Exception {
        PuzzleCanvas c = Phone.start();
        // Any key leaves the intro, and with no saved language it goes to the language screen.
        Phone.press(Phone.key(Canvas.UP));
        Phone.waitFor("language screen", () -> c.screenState == 5);
    }

    @Test
    public void job3MenuWrapsAndOpensTheChosenItem() throws Exception {
        PuzzleCanvas c = Phone.toMenu();
        assertNotNull(c.effectImage);
        // The menu has five items and wraps: UP from 0 gives 4, and two DOWNs go 4 to 0 to 1.
        Phone.press(Canvas.UP, 1);
        assertEquals(4, c.menuIndex);
        Phone.press(Canvas.DOWN, 2);
        assertEquals(1, c.menuIndex);
        Phone.press(Phone.key(Canvas.FIRE));
        Phone.waitFor("set alarm", () -> c.screenState == 3);
    }

    @Test
    public void job4ChosenLanguageIsSavedAndLoadedOnTheNextStart() throws Exception {
        PuzzleCanvas c = Phone.start();
        Phone.press(Phone.SELECT);
        // Also waits for initPending to clear, that is, for the new screen's first paint, before
        // sending keys.
        Phone.waitFor("language screen", () -> c.screenState == 5 && !c.initPending);
        // Five languages that wrap: UP gives 4, then three DOWNs go 0, 1, 2.
        Phone.press(Canvas.UP, 1);
        assertEquals(4, Localization.languageIndex);
        Phone.press(Canvas.DOWN, 3);
        assertEquals(2, Localization.languageIndex);
        Phone.press(Phone.BACK);
        Phone.waitFor("menu", () -> c.screenState == 1);

        PuzzleCanvas next = Phone.restart();
        // restart resets languageIndex to 0, so 2 here can only come from the record store.
        assertEquals(2, Localization.languageIndex);
        Phone.press(Phone.SELECT);
        // With a language saved, SELECT on the intro goes straight to the menu.
        Phone.waitFor("menu", () -> next.screenState == 1);
    }

    @Test
    public void job5AlarmSettingsAreSavedAndLoadedOnTheNextStart() throws Exception {
        PuzzleCanvas c = Phone.toMenu();
        Phone.open(1, 3);
        // Option rows on SET ALARM: row 1 toggles sound into savedBytes[0] and row 2 toggles
        // vibration into savedBytes[1]. A third DOWN wraps back to row 0, the time row.
        Phone.press(Canvas.DOWN, 1);
        Phone.press(Phone.SELECT);
        Phone.waitFor("sound on", () -> SaveStore.savedBytes[0] == 1);
        Phone.press(Canvas.DOWN, 1);
        Phone.press(Phone.SELECT);
        Phone.waitFor("vibration on", () -> SaveStore.savedBytes[1] == 1);
        Phone.press(Canvas.DOWN, 1);
        assertEquals(0, c.optionIndex);
        Phone.pick(8);
        // RIGHT moves from the hour list to the minute list.
        Phone.press(Canvas.RIGHT, 1);
        Phone.pick(3);
        Phone.press(Phone.BACK);
        Phone.waitFor("menu", () -> c.screenState == 1);

        PuzzleCanvas next = Phone.restart();
        assertArrayEquals(new String[] {"07", "10"}, SaveStore.savedTexts);
        // The third byte keeps the default of 1 that restart gives it.
        assertArrayEquals(new byte[] {1, 1, 1}, SaveStore.savedBytes);
        Phone.press(Phone.SELECT);
        Phone.open(1, 3);
        assertEquals("07", next.hourList.items[next.hourList.selected]);
        assertEquals("10", next.minuteList.items[next.minuteList.selected]);
    }

    @Test
    public void job6AlarmFiresAndStaysQuietForTheRestOfTheMinuteOnceDismissed() throws Exception {
        PuzzleCanvas c = Phone.toMenu();
        // Turns vibration on in memory so that the alarm also vibrates.
        SaveStore.savedBytes[1] = 1;
        Phone.alarmAt(0, 0);
        Phone.waitFor("alarm", () -> c.screenState == 6 && !c.initPending);
        // DeviceControl.startVibra prints its frequency and duration, here 50 and 1000, which
        // Phone collects from standard output.
        Phone.waitFor("vibration", () -> Phone.printed().contains("startVibra 50 1000"));
        Phone.press(Phone.key(Canvas.LEFT));
        Phone.waitFor("menu", () -> c.screenState == 1);
        // The alarm still matches this minute, so 60 quiet frames on the menu show that dismissal
        // holds.
        Phone.frames(60);
        assertEquals(1, c.screenState);
    }

    @Test
    public void job7InstructionsTurnPagesUpToTheCredits() throws Exception {
        PuzzleCanvas c = Phone.toMenu();
        Phone.open(2, 4);
        // For example, 19 items give (18 / 9) + 1 = 3, and pageIndex runs from 0 to pageMax
        // without wrapping.
        assertEquals((c.pageItems.length - 1) / 9 + 1, c.pageMax);
        Phone.press(Canvas.UP, 1);
        assertEquals(0, c.pageIndex);
        Phone.press(Canvas.DOWN, c.pageMax + 1);
        assertEquals(c.pageMax, c.pageIndex);
        Phone.press(Phone.SELECT);
        Phone.waitFor("menu", () -> c.screenState == 1);
    }

    @Test
    public void job7InstructionsOpenOnTheFirstPageInAnotherLanguage() throws Exception {
        PuzzleCanvas c = Phone.toMenu();
        Localization.languageIndex = 4;
        Phone.open(2, 4);
        Phone.press(Canvas.DOWN, c.pageMax);
        Phone.press(Phone.BACK);
        Phone.waitFor("menu", () -> c.screenState == 1);
        Localization.languageIndex = 0;
        // The menu keeps its index, 2, so zero DOWNs reopen the instructions.
        Phone.open(0, 4);
        assertEquals(0, c.pageIndex);
        Phone.press(Phone.BACK);
        Phone.waitFor("menu", () -> c.screenState == 1);
    }

    @Test
    public void job8DemoScramblesUndoesAndShowsThePicture() throws Exception {
        PuzzleCanvas c = Phone.toMenu();
        // START opens the demo, a 3 by 4 board that scrambles and then solves itself on frame
        // ticks, hence the 40 s waits.
        Phone.open(0, 2);
        assertEquals(3, c.board.cols);
        assertEquals(4, c.board.rows);
        Phone.waitFor("scramble", () -> !c.board.scrambling, 40000L);
        Phone.waitFor("solved picture", () -> c.screenState == 7, 40000L);
        assertTrue(c.board.isSolved(null, false));
        Phone.waitFor("demo again", () -> c.screenState == 2, 8000L);
        Phone.press(Phone.BACK);
        Phone.waitFor("menu", () -> c.screenState == 1);
    }

    /** From the menu: START, then select on the demo. */
    private static PuzzleCanvas play() throws Exception {
        PuzzleCanvas c = Phone.toMenu();
        Phone.open(0, 2);
        Phone.press(Phone.SELECT);
        Phone.waitFor("play", () -> c.screenState == 8 && !c.initPending);
        return c;
    }

    @Test
    public void job9PlaySlidesTilesShowsThePictureAndTheWin() throws Exception {
        PuzzleCanvas c = play();
        assertTrue(c.showHint);
        // Solved, then the gap is moved up from 11 to 8. Keys move a tile into the gap, so LEFT
        // with the gap in the right column moves nothing.
        c.board.reset();
        c.board.moveUp(null, false);

        Phone.press(Phone.key(Canvas.LEFT));
        assertFalse(c.showHint);
        assertEquals(8, c.board.emptyIndex);
        Phone.waitFor("vibration", () -> Phone.printed().contains("startVibra 50 100\n"));

        // Screen 10 lasts only while FIRE is held.
        Phone.pressDown(Phone.key(Canvas.FIRE));
        assertEquals(10, c.screenState);
        Phone.release(Phone.key(Canvas.FIRE));
        assertEquals(8, c.screenState);

        // UP slides tile 11 back, which solves the board, but the win screen 9 comes only with the
        // next key.
        Phone.press(Phone.key(Canvas.UP));
        assertTrue(c.board.isSolved(null, false));
        assertEquals(8, c.screenState);
        Phone.press(Phone.key(Canvas.UP));
        assertEquals(9, c.screenState);
        assertEquals(1, SaveStore.savedBytes[2]);
        Phone.press(Phone.key(Canvas.DOWN));
        Phone.waitFor("menu", () -> c.screenState == 1);
    }

    @Test
    public void job9PlayReturnsToTheDemoWhenIdleAndToTheMenuOnBack() throws Exception {
        PuzzleCanvas c = play();
        // Puts the idle count near its limit so that play falls back to the demo within the wait.
        c.idleTicks = 2950;
        Phone.waitFor("demo", () -> c.screenState == 2);
        Phone.press(Phone.SELECT);
        Phone.waitFor("play", () -> c.screenState == 8);
        Phone.press(Phone.BACK);
        Phone.waitFor("menu", () -> c.screenState == 1);
    }

    @Test
    public void job10ExitOrBackOnTheMenuEndsTheMidlet() throws Exception {
        Phone.toMenu();
        // UP from item 0 wraps to the last item, EXIT.
        Phone.press(Canvas.UP, 1);
        Phone.press(Phone.SELECT);
        Phone.waitFor("exit", () -> !(MIDletBridge.getCurrentMIDlet() instanceof MidletGenerico));

        Phone.toMenu();
        Phone.press(Phone.BACK);
        Phone.waitFor("exit", () -> !(MIDletBridge.getCurrentMIDlet() instanceof MidletGenerico));
    }
}
