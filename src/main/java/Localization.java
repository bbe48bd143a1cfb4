/*
 * Holds the interface text for five languages and persists the chosen language in a record store
 * named LENGUA. The messages and menuLabels tables are indexed as [text id][language], while
 * creditLabels and instructions are indexed by language first; the credit rows differ in length,
 * seven or eight lines. Every lookup uses languageIndex, so it must stay in 0..4. saveLanguage
 * writes that index as a single one-byte record, and loadLanguage reads it back into languageIndex
 * and reports whether the read succeeded.
 */
import javax.microedition.rms.RecordStore;

/**
 * Every member shown is static, so the tables and languageIndex are shared by all callers.
 */
public final class Localization {

    // ---- Language selection ----

    /** Language names for display. */
    public static String[] languageNames = {
        "ENGLISH", "ESPAÑOL", "DEUTSCH", "ITALIANO", "FRANçAIS"
    };

    /** Current language index (0=English, 1=Spanish, 2=German, 3=Italian, 4=French). */
    public static byte languageIndex = 0;

    // ---- In-game messages (indexed [messageId][languageIndex]) ----

    public static final String[][] messages = {
        {"PRESS ANY KEY", "PRESS ANY KEY", "PRESS ANY KEY", "PRESS ANY KEY", "PRESS ANY KEY"},
        {"YOU ARE A WINNER!", "ERES UN CAMPEON!", "DU BIST EIN CHAMPION!", "SEI UN CAMPIONE!", "TU ES UN CHAMPION!"},
        {"SOUND", "SONIDO", "SOUND", "MUSICA", "SON"},
        {"VIBRATION", "VIBRACION", "VIBRATION", "VIBRAZIONE", "VIBRATION"},
        {"NOW IS YOUR CHANCE!", "AHORA ES TU TURNO!", "JETZT IST DEINE CHANCE!", "ADESSO TOCCA A TE!", "MAINTENANT C'EST TA CHANCE!"},
        {"GET YOUR PRICE!", "RECOGE TU REGALO!", "HOL DIR DEIN GETCHENK!", "PRENDI IL TUO REGALO!", "PRENDS TON CADEAU!"}
    };

    // ---- Menu labels ----

    public static final String[][] menuLabels = {
        {"START", "COMENZAR", "START", "INIZIO", "DÉMARRER"},
        {"SET ALARM", "ALARMA", "ALARM", "ALLARME", "ALARME"},
        {"INSTRUCTIONS", "INSTRUCCIONES", "ANLEITUNG", "ISTRUZIONI", "DOCUMENTATION"},
        {"LANGUAGE", "IDIOMA", "SPRACHE", "LINGUA", "LANGUE"},
        {"EXIT", "SALIR", "ENDE", "ESCI", "QUITER"}
    };

    // ---- Credits ----

    public static final String[][] creditLabels = {
        {"ACME BLOCKS", "VERSION 1.0", "2006", "ACME STUDIO", "ALL RIGTHS", "RESERVED", "WWW.ACME.EXAMPLE"},
        {"ACME BLOCKS", "VERSION 1.0", "2006", "ACME STUDIO", "TODOS LOS", "DERECHOS", "RESERVADOS", "WWW.ACME.EXAMPLE"},
        {"ACME BLOCKS", "VERSION 1.0", "2006", "ACME STUDIO", "ALLE RECHTE", "VORBEHALTEN", "WWW.ACME.EXAMPLE"},
        {"ACME BLOCKS", "VERSION 1.0", "2006", "ACME STUDIO", "TUTTI I", "DIRITTI", "RISERVATI", "WWW.ACME.EXAMPLE"},
        {"ACME BLOCKS", "VERSION 1.0", "2006", "ACME STUDIO", "TOUS DROITS", "RÉSERVÉS", "WWW.ACME.EXAMPLE"}
    };

    // ---- Instructions ----

    public static final String[] instructions = {
        "TO CONFIGURE THE ALARM CHOOSE THE ALARM OPTIONS AND THE TIME, THEN PRESS START TO ENJOY THE FUNNY SCREENSAVERS. BORED? PRESS THE YELLOW ICON TO START PLAYING AND UNCOVER THE SURPRISE.",
        "CONFIGURA LA ALARMA ESPECIFICANDO LAS OPCIONES Y LA HORA. LUEGO PULSA COMENZAR Y DISFRUTA DE ESTA DIVERTIDA APLICACION. ¿ABURRIDO? PULSA EL ICONO AMARILLO PARA LANZAR LA VERSION JUGABLE Y DESCUBRE LA SORPRESA.",
        "STELLE DEN ALARM EIN, INDEM DU DIE ALARM-OPTIONEN UND DIE ZEIT EINGIBST. DRÜCKE DANN START UND ERLEBE DIE LUSTIGEN SCREENSAVER. LANGWEILIG? DRÜCKE AUF DAS GELBE SYMBOL, UM ZU SPIELEN UND DECKE DEINE ÜBERRASCHUNG AUF.",
        "IMPOSTA L'ALLARME SCEGLIENDO IL SUONO E SPECIFICANDO L'ORA. PREMI INIZIO E DIVERTITI CON QUESTO DIVERTENTE SCREENSAVERS!. ANNOIATO? PREMI IL BOTTONE GIALLO PER INIZIARE A GIOCARE E SCOPRI LA SORPRESA.",
        "CONFIGURER L'ARLAME EN CHOISISSANT LES OPTIONS ET L'HEURE DE L'ALARME, APPUYER SUR DÉMARRER POUR DÉCOUVRIR CET AMUSANT ÉCONOMISEUR D'ÉCRAN. TU T'ENNUIS? APPUIE SUR L'ICONE JAUNE POUR COMMENCER À JOUER ET DÉCOUVRIR NOTRE SURPRISE."
    };

    // ---- Persistence ----

    public static void saveLanguage() {
        // Stays null if opening fails; the close in finally sits in its own try, so that failure
        // is swallowed as well.
        RecordStore store = null;
        // Deleting first means a fresh store is created, so the new record gets id 1, which is the
        // id loadLanguage reads. When no store exists yet, the delete fails and is ignored.
        try { RecordStore.deleteRecordStore("LENGUA"); } catch (Exception ignored) {}
        try {
            // The true flag creates the store, since it was just deleted.
            store = RecordStore.openRecordStore("LENGUA", true);
            // The whole setting is one byte, for example {2} when German is selected.
            byte[] data = { languageIndex };
            // Any failure here is silently dropped, and the language is then simply not persisted.
            store.addRecord(data, 0, data.length);
        } catch (Exception ignored) {
        } finally {
            try { store.closeRecordStore(); } catch (Exception ignored) {}
        }
    }

    /**
     * Returns true only when record 1 was read; on false, callers keep whatever languageIndex
     * already held, which starts at 0.
     */
    public static boolean loadLanguage() {
        RecordStore store = null;
        boolean hasLanguage = false;
        try {
            // The false flag makes a missing store throw instead of creating an empty one, so a
            // first run ends up in the catch and returns false.
            store = RecordStore.openRecordStore("LENGUA", false);
            byte[] data = store.getRecord(1);
            // The stored byte is taken as is, with no check against the five table columns.
            languageIndex = data[0];
            store.closeRecordStore();
            // Set after the read and the close, so an exception at any earlier step leaves the
            // result false.
            hasLanguage = true;
        } catch (Exception ignored) {
        } finally {
            // This runs on every path, and any exception from closing is swallowed here.
            try { store.closeRecordStore(); } catch (Exception ignored) {}
        }
        return hasLanguage;
    }
}
