import javax.microedition.rms.RecordStore;

/**
 * Manages persistent storage using a RecordStore.
 * Stores two text records and one byte record.
 */
public final class SaveStore {

    /**
     * Replaced by the name given to load, which save then reuses.
     */
    public static String storeName = "almacen";

    // ---- Data ----
    /** Two saved text records. */
    public static String[] savedTexts = {"__", "__"};

    /** Saved byte values. */
    public static byte[] savedBytes = {0, 0, 1};

    // ---- Public API ----

    /**
     * Opens or creates the record store and reads all saved records.
     *
     * @param storeName name of the RecordStore
     * @return true if the records were loaded successfully
     */
    public static boolean load(String storeName) {
        // If any read fails, the matching default values above are kept and false is returned.
        SaveStore.storeName = storeName;
        RecordStore store = null;
        boolean success = false;

        try {
            // Records 1, 2 and 3 are read in the order save adds them. A freshly created store has
            // no record 1, so the read throws and load returns false.
            store = RecordStore.openRecordStore(SaveStore.storeName, true);
            savedTexts[0] = bytesToString(store.getRecord(1));
            savedTexts[1] = bytesToString(store.getRecord(2));
            savedBytes = store.getRecord(3);
            success = true;
        } catch (Exception ignored) {
        } finally {
            // store is still null if opening failed; the catch absorbs that.
            try { store.closeRecordStore(); } catch (Exception ignored) {}
        }

        return success;
    }

    /**
     * Deletes the record store and writes all current values to a new one.
     */
    public static void save() {
        RecordStore store = null;

        // Deleting first means the new store's records get IDs 1..3 again, which load relies on.
        try { RecordStore.deleteRecordStore(storeName); } catch (Exception ignored) {}

        try {
            store = RecordStore.openRecordStore(storeName, true);
            store.addRecord(savedTexts[0].getBytes(), 0, savedTexts[0].getBytes().length);
            store.addRecord(savedTexts[1].getBytes(), 0, savedTexts[1].getBytes().length);
            store.addRecord(savedBytes, 0, savedBytes.length);
        } catch (Exception ignored) {
        } finally {
            try { store.closeRecordStore(); } catch (Exception ignored) {}
        }
    }

    // ---- Utility ----

    /** Decodes a byte array as a string, in the platform encoding that save's getBytes uses. */
    private static String bytesToString(byte[] data) {
        return new String(data);
    }
}
