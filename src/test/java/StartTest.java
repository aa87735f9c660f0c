import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void startShowsBothLogosThenTheMainMenu() {
        // Returns once the main menu shows; if the host already started, the splash state is the
        // one left from that start.
        Phone.start();
        // The developer logo, which only the end of the publisher logo starts, faded to its end.
        assertEquals("/LogoTyphon.png", GameLoop.instance.splash.imagePath);
        assertTrue(GameLoop.instance.splash.image != null);
        assertFalse(GameLoop.instance.splash.active);
        assertEquals(GreyhoundCanvas.SCREEN_MAINMENU, GreyhoundCanvas.screenState);
        assertSame(GreyhoundCanvas.menuLabels, GameLoop.instance.gameView.items);
    }
}
