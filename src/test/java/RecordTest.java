import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** NEW RECORD's name entry, and the record kept in the record store "SAVE" across starts. */
public class RecordTest {

    /**
     * A home of its own, so the file record store starts empty and stays apart from the user's.
     */
    static File home = new File("target/rms-home").getAbsoluteFile();

    /** The game on MicroEmulator's file record store, in a home of its own. */
    @BeforeClass
    public static void start() throws Exception {
        // Runs the system's rm to remove the previous run's store before starting.
        new ProcessBuilder("rm", "-rf", home.getPath()).start().waitFor();
        home.mkdirs();
        // Set before the host starts so the file store lies under this home; RestartProbe is given
        // the same home.
        System.setProperty("user.home", home.getPath());
        Phone.start("--rms", "file");
    }

    /** From a game whose best beats the record, leaves by the race list's right soft key. */
    static void newRecordScreen() {
        Phone.newGame();
        // A record above the saved one, so leaving asks for a name.
        GreyhoundCanvas.instance.record = GreyhoundCanvas.record2 + 100;
        // The race list's right soft key asks to quit, and the left soft key confirms.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(GreyhoundCanvas.SCREEN_CONFIRMQUIT, 5000);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForScreen(GreyhoundCanvas.SCREEN_ENTERNAME, 5000);
    }

    static void waitForNextLetter() {
        // Set once the multi-tap window has closed, so the next key starts a new letter.
        Phone.waitFor(() -> NameEntryScreen.startNewChar, 5000);
    }

    @Test
    public void aNameTypedOnNewRecordIsSavedWithTheRecord() {
        newRecordScreen();
        int best = GreyhoundCanvas.instance.record;
        Phone.press('2');
        waitForNextLetter();
        // "222" cycles the new letter A, B, C; "33" is another key, so it starts D, then E: "ACE".
        Phone.keys("222" + "33");
        assertEquals("ACE", NameEntryScreen.text);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForScreen(GreyhoundCanvas.SCREEN_MAINMENU, 5000);
        assertEquals(best, GreyhoundCanvas.record2);
        assertEquals("ACE", GreyhoundCanvas.name);
    }

    @Test
    public void anEmptyNameIsNotSavedAndTheRightSoftKeyLeaves() {
        newRecordScreen();
        int record = GreyhoundCanvas.record2;
        // With no name typed, the left soft key does nothing.
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(GreyhoundCanvas.SCREEN_ENTERNAME, GreyhoundCanvas.screenState);
        Phone.press('2');
        // A letter is typed, but the right soft key leaves without saving it.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(GreyhoundCanvas.SCREEN_MAINMENU, 5000);
        assertEquals(record, GreyhoundCanvas.record2);
    }

    @Test
    public void recordNameAndSoundAreReadBackAtTheNextStart() throws Exception {
        Phone.mainMenu();
        GreyhoundCanvas.record2 = 4321;
        GreyhoundCanvas.name = "TESTER";
        GreyhoundCanvas.soundOn2 = false;
        GreyhoundCanvas.instance.saveRecord();
        // Each save replaces the store's one record.
        RecordStore store = RecordStore.openRecordStore("SAVE", false);
        // Each save replaces the store's one record.
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
        // A second JVM, because Phone.start runs once per JVM. It uses the same classpath and
        // home, and is headless.
        Process next = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Duser.home=" + home.getPath(), "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path"), "RestartProbe")
                .redirectErrorStream(true).start();
        String read = null;
        try (BufferedReader out = new BufferedReader(new InputStreamReader(next.getInputStream()))) {
            // The emulator's own output is merged in; only the READ line is kept.
            for (String line; (line = out.readLine()) != null;)
                if (line.startsWith("READ "))
                    read = line;
        }
        next.waitFor();
        assertEquals("READ 4321 TESTER false SOUND OFF", read);
    }

    /** One press of a key code as NameEntryScreen reads it. */
    static void tap(NameEntryScreen entry, char key) {
        // Drives handleInput directly, one key down for a single call.
        BaseCanvas.keyDown[key] = true;
        entry.handleInput();
        BaseCanvas.keyDown[key] = false;
    }

    static void idle(NameEntryScreen entry) {
        // Six update ticks end the multi-tap window.
        for (int i = 0; i < 6; i++)
            entry.update();
    }

    @Test
    public void multiTapRules() {
        NameEntryScreen entry = new NameEntryScreen();
        entry.init("NAME: ", 7, 11, 182);
        // A repeated key cycles its letters and wraps.
        for (char c : "ABC2A".toCharArray()) {
            tap(entry, '2');
            assertEquals(String.valueOf(c), NameEntryScreen.text);
        }
        // After the idle ticks the same key starts a new letter; another key always does.
        idle(entry);
        tap(entry, '2');
        tap(entry, '3');
        assertEquals("AAD", NameEntryScreen.text);
        // At most seven letters.
        for (char k : "45678".toCharArray())
            tap(entry, k);
        // Five more keys would make nine letters; the seventh takes the last place and the eighth
        // and ninth are dropped.
        assertTrue(NameEntryScreen.text.startsWith("AADGJM"));
        assertEquals(7, NameEntryScreen.text.length());
        // * deletes.
        tap(entry, '*');
        assertEquals("AADGJM", NameEntryScreen.text);
    }
}
