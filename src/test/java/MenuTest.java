/*
 * Drives the main menu and the instructions and about screens it opens through Phone, starting
 * from a fresh main menu in each test, and checks the sound toggle. menuRules calls handleInput on
 * a new BoardView directly, with one keyDown entry set for that single call, so the menu's rules
 * are checked apart from the running loop. The last test checks TextRenderer.parseInt on label
 * lines.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The main menu and the screens it opens: instructions, about and the sound setting. */
public class MenuTest {

    @Before
    public void mainMenu() {
        Phone.mainMenu();
    }

    /**
     * The menu the loop is drawing now; its activeColumn is the highlighted choice.
     */
    static BoardView menu() {
        return GameLoop.instance.gameView;
    }

    @Test
    public void keysMoveTheChoiceAndTakeIt() {
        Phone.press('8');
        assertEquals(1, menu().activeColumn);
        // 8 moves down and 2 moves up, both wrapping over five choices: from 1, two presses of 2
        // give 0 and then 4, and three presses of 8 give 0, 1 and 2.
        Phone.keys("22");
        assertEquals(4, menu().activeColumn);
        Phone.keys("888");
        assertEquals(2, menu().activeColumn);
        Phone.press(Phone.CENTRE);
        Phone.waitForScreen(GreyhoundCanvas.SCREEN_HELP, 5000);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(GreyhoundCanvas.SCREEN_MAINMENU, 5000);
        // Coming back from help keeps the chosen column instead of going to the first.
        assertEquals(2, menu().activeColumn);
    }

    @Test
    public void instructionsPageForwardAndBackThenReturn() {
        Phone.keys("88" + "5");
        Phone.waitForScreen(GreyhoundCanvas.SCREEN_HELP, 5000);
        assertEquals(0, GreyhoundCanvas.helpPage);
        Phone.press('5');
        Phone.press('6');
        Phone.press(Phone.CENTRE);
        Phone.press(Phone.SOFT_LEFT);
        // 5, 6, CENTRE and the left soft key each move forward one page, so four presses go from
        // page 0 to page 4; 4 goes back one page.
        assertEquals(4, GreyhoundCanvas.helpPage);
        Phone.press('4');
        assertEquals(3, GreyhoundCanvas.helpPage);
        // 28 more presses of 5 still leave help showing, and the next 5 goes back to the main
        // menu.
        for (int page = 3; page < 31; page++)
            Phone.press('5');
        assertEquals(GreyhoundCanvas.SCREEN_HELP, GreyhoundCanvas.screenState);
        Phone.press('5');
        Phone.waitForScreen(GreyhoundCanvas.SCREEN_MAINMENU, 5000);
    }

    @Test
    public void aboutShowsFourPagesThenReturns() {
        Phone.keys("888" + "5");
        Phone.waitForScreen(GreyhoundCanvas.SCREEN_ABOUT, 5000);
        Phone.keys("555");
        // Three presses reach page 3, and a fourth leaves the about screen.
        assertEquals(3, GreyhoundCanvas.aboutPage);
        assertEquals(GreyhoundCanvas.SCREEN_ABOUT, GreyhoundCanvas.screenState);
        Phone.press('5');
        Phone.waitForScreen(GreyhoundCanvas.SCREEN_MAINMENU, 5000);
    }

    /** Takes INSTRUCTIONS, whose confirming effect plays, and comes back. */
    static void playAnEffect() {
        Phone.waitFor(() -> !BaseCanvas.soundBusy, 3000);
        // Waiting for the sound to finish and clearing player means a non-null player afterwards
        // shows that this call played something.
        BaseCanvas.player = null;
        Phone.keys("8" + "5");
        Phone.sleep(300);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(GreyhoundCanvas.SCREEN_MAINMENU, 5000);
        // 2 moves the choice from INSTRUCTIONS back up to the sound column, so the caller's next 5
        // toggles the sound.
        Phone.press('2');
    }

    @Test
    public void soundOffSilencesTheEffects() {
        Phone.keys("8" + "5");
        assertFalse(BaseCanvas.soundEnabled);
        assertEquals("SOUND OFF", menu().currentItem());
        playAnEffect();
        assertNull(BaseCanvas.player);
        Phone.press('5');
        assertTrue(BaseCanvas.soundEnabled);
        playAnEffect();
        assertNotNull(BaseCanvas.player);
    }

    /** One call of BoardView's key handling with a key code held down. */
    static void handle(BoardView view, int keyCode) {
        // Setting and clearing the key around one handleInput lets the view see exactly one press.
        BaseCanvas.keyDown[keyCode] = true;
        view.handleInput();
        BaseCanvas.keyDown[keyCode] = false;
    }

    @Test
    public void menuRules() {
        BoardView view = new BoardView();
        view.layoutMenu(88, 110, GreyhoundCanvas.menuLabels, GreyhoundCanvas.menuPositions);
        // Moving wraps at both ends.
        handle(view, '2');
        assertEquals(4, view.activeColumn);
        handle(view, '8');
        assertEquals(0, view.activeColumn);
        // A one-choice column confirms.
        handle(view, '5');
        assertTrue(view.isCurrentItem("START GAME"));
        // A two-choice column toggles, and reports the change.
        handle(view, '8');
        handle(view, '5');
        assertTrue(view.isItemScrolled("SOUND OFF"));
        // A toggle is reported through isItemScrolled, not isCurrentItem.
        assertFalse(view.isCurrentItem("SOUND OFF"));
        handle(view, '5');
        assertTrue(view.isItemScrolled("SOUND ON"));
    }

    @Test
    public void parseIntReadsTheDigitsAtTheEndOfALine() {
        // parseInt reads the number after the colon, keeps a minus sign, and gives 0 when the line
        // ends in no digits.
        assertEquals(3, TextRenderer.parseInt("Opciones:3"));
        assertEquals(-12, TextRenderer.parseInt("X:-12"));
        assertEquals(0, TextRenderer.parseInt("Font:GREAT"));
    }
}
