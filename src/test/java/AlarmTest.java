/*
 * Checks when the saved alarm fires, through the emulated phone: Phone.alarmAt writes the saved
 * hour and minute as offsets from the current time, then the test lets frames pass and reads
 * screenState, where 1 is the menu and 3 is SET ALARM.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class AlarmTest {

    @Test
    public void theAlarmNeedsBothHourAndMinute() throws Exception {
        PuzzleCanvas c = Phone.toMenu();
        // Only the hour matches here. At 12:00 only the minute matches, and the hour is half a day
        // away.
        Phone.alarmAt(0, 30);
        Phone.frames(60);
        assertEquals(1, c.screenState);
        Phone.alarmAt(12, 0);
        Phone.frames(60);
        assertEquals(1, c.screenState);
    }

    @Test
    public void theAlarmNeverFiresOnTheSettingsScreen() throws Exception {
        PuzzleCanvas c = Phone.toMenu();
        Phone.open(1, 3);
        // The alarm matches the current hour and minute, yet the screen stays on 3.
        Phone.alarmAt(0, 0);
        Phone.frames(60);
        assertEquals(3, c.screenState);
    }

    @Test
    public void aHalfSetTimeIsSavedAsNoAlarm() throws Exception {
        PuzzleCanvas c = Phone.toMenu();
        Phone.open(1, 3);
        // Sets only the hour, leaving the minute unset.
        Phone.pick(1);
        Phone.press(Phone.BACK);
        Phone.waitFor("menu", () -> c.screenState == 1);
        assertArrayEquals(new String[] {"__", "__"}, SaveStore.savedTexts);
        // The restart resets the in-memory values, so this second check reads what was loaded from
        // the kept record store.
        Phone.restart();
        assertArrayEquals(new String[] {"__", "__"}, SaveStore.savedTexts);
    }
}
