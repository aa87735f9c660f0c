/*
 * Chooses SOUND OFF and then EXIT GAME from the main menu, and checks that the MIDlet ends and
 * that the stored sound setting is off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitGameSavesTheSoundSettingAndEndsTheMidlet() {
        Phone.mainMenu();
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof VinnieJones);
        // SOUND OFF, then EXIT GAME.
        Phone.keys("8" + "5" + "888" + "5");
        Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof VinnieJones), 5000);
        byte[] saved = BaseCanvas.loadRecord("SAVE");
        // The SAVE record's last byte holds the sound setting, and it is 0 after SOUND OFF.
        assertEquals(0, saved[saved.length - 1]);
        assertFalse(GreyhoundCanvas.soundOn2);
    }
}
