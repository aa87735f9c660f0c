/*
 * Before each test, opens the pause menu with * in a new game and checks that it stops the loop
 * and shows the pause labels. The tests then check that frameTick holds while paused and that NEW
 * GAME, INSTRUCTIONS, ABOUT and SOUND each work from the pause menu. back waits for a screen and
 * checks that the loop is still stopped, so a return from a sub-screen lands in the paused state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The pause menu that * or # opens during a game. */
public class PauseMenuTest {

    @Before
    public void pause() {
        Phone.newGame();
        Phone.press('*');
        assertTrue(GameLoop.stopped);
        assertSame(GreyhoundCanvas.pauseMenuLabels, GameLoop.instance.gameView.items);
    }

    static void back(byte screen) {
        Phone.waitForScreen(screen, 5000);
        assertTrue(GameLoop.stopped);
    }

    @Test
    public void pauseHoldsTheRacesUntilContinue() {
        int tick = GameLoop.frameTick;
        Phone.sleep(500);
        // frameTick stays the same over 500 ms, which shows that the stopped loop counts no
        // frames.
        assertEquals(tick, GameLoop.frameTick);
        Phone.press('5');
        assertFalse(GameLoop.stopped);
        // # pauses the betting screen too.
        Phone.press('5');
        Phone.waitForScreen(GreyhoundCanvas.SCREEN_BETTING, 5000);
        Phone.press('#');
        assertTrue(GameLoop.stopped);
    }

    @Test
    public void newGameAsksFirst() {
        Phone.keys("8" + "5");
        Phone.waitForScreen(GreyhoundCanvas.SCREEN_CONFIRMQUIT, 5000);
        assertEquals(1, GreyhoundCanvas.quitMode);
        // quitMode is 1 for NEW GAME's confirm; the right soft key declines it and goes back to
        // the paused racing screen.
        Phone.press(Phone.SOFT_RIGHT);
        back(GreyhoundCanvas.SCREEN_RACING);
        // NEW GAME is still the chosen item, so 5 asks again, and the left soft key accepts and
        // goes to the main menu.
        Phone.press('5');
        Phone.waitForScreen(GreyhoundCanvas.SCREEN_CONFIRMQUIT, 5000);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForScreen(GreyhoundCanvas.SCREEN_MAINMENU, 5000);
    }

    @Test
    public void instructionsAndAboutReturnToThePauseMenu() {
        Phone.keys("88" + "5");
        Phone.waitForScreen(GreyhoundCanvas.SCREEN_HELP, 5000);
        Phone.press(Phone.SOFT_RIGHT);
        back(GreyhoundCanvas.SCREEN_RACING);
        Phone.keys("88" + "5");
        Phone.waitForScreen(GreyhoundCanvas.SCREEN_ABOUT, 5000);
        // Four presses go through the four about pages and back to the paused screen.
        Phone.keys("5555");
        back(GreyhoundCanvas.SCREEN_RACING);
        assertSame(GreyhoundCanvas.pauseMenuLabels, GameLoop.instance.gameView.items);
    }

    @Test
    public void soundTogglesFromThePauseMenu() {
        // Set first so the toggle starts from a known state.
        BaseCanvas.soundEnabled = true;
        Phone.keys("888" + "5");
        assertFalse(BaseCanvas.soundEnabled);
        Phone.press('5');
        assertTrue(BaseCanvas.soundEnabled);
    }
}
