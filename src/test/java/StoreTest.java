/*
 * Round-trips SaveStore and the saved language through a record store, on a fresh phone for each
 * test so that the store starts empty.
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StoreTest {

    @Before
    public void freshPhone() throws Exception {
        Phone.start();
    }

    @Test
    public void saveStoreGivesBackWhatItSavedAndKeepsTheDefaultsWhenMissing() {
        SaveStore.savedTexts = new String[] {"07", "10"};
        SaveStore.savedBytes = new byte[] {1, 0, 1};
        // A missing store gives false and leaves the in-memory values as they were.
        assertFalse(SaveStore.load("StoreTest"));
        assertArrayEquals(new String[] {"07", "10"}, SaveStore.savedTexts);
        assertArrayEquals(new byte[] {1, 0, 1}, SaveStore.savedBytes);

        SaveStore.save();
        SaveStore.savedTexts = new String[] {"__", "__"};
        SaveStore.savedBytes = new byte[] {0, 0, 0};
        // Fresh values were set in between, so the values seen here come from the store written by
        // save.
        assertTrue(SaveStore.load("StoreTest"));
        assertArrayEquals(new String[] {"07", "10"}, SaveStore.savedTexts);
        assertArrayEquals(new byte[] {1, 0, 1}, SaveStore.savedBytes);

        // Texts of one and three characters come back unchanged too, so the stored length is not
        // fixed at two.
        SaveStore.savedTexts = new String[] {"7", "100"};
        SaveStore.save();
        assertTrue(SaveStore.load("StoreTest"));
        assertArrayEquals(new String[] {"7", "100"}, SaveStore.savedTexts);
    }

    @Test
    public void languageGivesBackWhatItSavedAndStaysWhenMissing() {
        Localization.languageIndex = 3;
        // With nothing saved, loading gives false and the index stays 3.
        assertFalse(Localization.loadLanguage());
        assertEquals(3, Localization.languageIndex);

        Localization.saveLanguage();
        Localization.languageIndex = 0;
        assertTrue(Localization.loadLanguage());
        assertEquals(3, Localization.languageIndex);
    }
}
