/*
 * Plays the race list, the betting screen and the dog profiles through Phone, which feeds key
 * codes to the current canvas and sleeps 60 ms after each press. After the keys, each test reads
 * the game's static fields to check what happened. Every test starts from a fresh game on the
 * racing screen, and a test that needs other cash sets it after that set-up. Where keys depend on
 * what is on screen, the test first waits with waitFor or waitForScreen, which throws and fails
 * the test when its time runs out.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The race list, the betting screen and the dog profiles, driven by the phone's keys. */
public class BettingTest {

    @Before
    public void newGame() {
        Phone.newGame();
    }

    /**
     * On the racing screen, 5 opens the highlighted race, which is the first one in a fresh game;
     * the wait makes sure later keys reach the betting screen.
     */
    static void openRaceOne() {
        Phone.press('5');
        Phone.waitForScreen(GreyhoundCanvas.SCREEN_BETTING, 5000);
    }

    /** Whether the betting screen's cursor box frames the name column's first row. */
    static boolean cursorOnFirstName() {
        int c = Phone.pixel(90, 33);
        return c == 0xe6e61e || c == 0x73730f;
    }

    @Test
    public void raceListShowsFiveRacesAndOpensTheChosenOne() {
        assertEquals(1000, GreyhoundCanvas.cash);
        for (int i = 0; i < 5; i++) {
            // Race numbers run on from the first race: if races[0] is race 7, then races[3] must
            // be race 10.
            assertEquals(i + 1, MainScreen.races[i].raceNumber + 1 - MainScreen.races[0].raceNumber);
            assertTrue(MainScreen.races[i].isBeforeStart());
            assertNotNull(MainScreen.races[i].oddsNumerator);
        }
        // The tips' blinking sprite (the second frame cut from Gestos) shows between the tips.
        int[] gestos = new int[1];
        // One pixel of sprite 58 is the colour to wait for; Phone.pixel drops the alpha byte, so
        // the sprite's value is masked the same way.
        SpriteCache.images[58].getRGB(gestos, 0, 1, 10, 20, 1, 1);
        Phone.waitFor(() -> Phone.pixel(130, 170) == (gestos[0] & 0xffffff), 15000);
        Phone.press('8');
        assertEquals(1, GreyhoundCanvas.selectedRace);
        // 2 moves up and wraps over the five races: from 1 to 0, then to 4.
        Phone.keys("22");
        assertEquals(4, GreyhoundCanvas.selectedRace);
        Phone.press('5');
        Phone.waitForScreen(GreyhoundCanvas.SCREEN_BETTING, 5000);
        assertEquals(4, GreyhoundCanvas.selectedRace);
        assertEquals(0, GreyhoundCanvas.betMode);
    }

    @Test
    public void forecastAndCombinationBetsArePlaced() {
        openRaceOne();
        // Waiting for the cursor makes the key sequence start from the first name.
        Phone.waitFor(BettingTest::cursorOnFirstName, 5000);
        Race race = MainScreen.races[0];
        // Bet column, dogs 4 and 5, PLACE BET, FORECAST, a stake of 20.
        Phone.keys("6888" + "5" + "8" + "5" + "88" + "5" + "5" + "66" + "5");
        int[] odds = race.computeBetOdds((byte) 2, new byte[] {3, 4});
        // A bet row holds the type, the stake, the two odds, the pick count and up to three
        // zero-based lanes, with -1 in each unused slot.
        assertArrayEquals(new int[] {2, 20, odds[0], odds[1], 2, 3, 4, -1}, race.bets[0]);
        // The stake leaves cash when the bet is placed: 1000 - 20 = 980, and later 980 - 30 = 950.
        assertEquals(980, GreyhoundCanvas.cash);
        assertEquals("BET PLACED", GreyhoundCanvas.message);
        // Back to the first dog; dogs 1 to 3 jump to PLACE BET; the second type is COMBINATION.
        Phone.keys("22222" + "5" + "85" + "85" + "5" + "8" + "5" + "666" + "5");
        odds = race.computeBetOdds((byte) 4, new byte[] {0, 1, 2});
        assertArrayEquals(new int[] {4, 30, odds[0], odds[1], 3, 0, 1, 2}, race.bets[1]);
        assertEquals(950, GreyhoundCanvas.cash);
        assertEquals(2, race.mode);
    }

    @Test
    public void dogProfileOpensAndSlides() {
        openRaceOne();
        Phone.press('5');
        assertEquals(1, GreyhoundCanvas.betMode);
        Phone.press('6');
        assertEquals(1, GreyhoundCanvas.betCursor);
        assertFalse(GreyhoundCanvas.slideLeft);
        Phone.press('4');
        assertEquals(0, GreyhoundCanvas.betCursor);
        assertTrue(GreyhoundCanvas.slideLeft);
        Phone.press('8');
        assertEquals(1, GreyhoundCanvas.betCursor);
        Phone.keys("22");
        // 2 steps back and wraps over the six dogs: from 1 to 0, then to 5.
        assertEquals(5, GreyhoundCanvas.betCursor);
        assertEquals(1, GreyhoundCanvas.betMode);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, GreyhoundCanvas.betMode);
    }

    @Test
    public void stakeStepsGrowWithTheStakeUpToTheLimit() {
        // Enough cash that the stake meets the 9999 limit before the cash runs out.
        GreyhoundCanvas.cash = 20000;
        openRaceOne();
        // Bet column, the first dog, down to PLACE BET, SINGLE, then the stake.
        Phone.keys("65" + "888888" + "55");
        assertEquals(5, GreyhoundCanvas.betMode);
        int[] after = {10, 20, 30, 40, 50, 75};
        for (int stake : after) {
            Phone.press('6');
            assertEquals(stake, GreyhoundCanvas.cash2);
        }
        // 82 more raises can only stop at the cap, and reaching the cap also sets the message.
        for (int i = 6; i < 88; i++)
            Phone.press('6');
        assertEquals(9999, GreyhoundCanvas.cash2);
        // The stake is held out of cash while it is raised: 20000 - 9999 = 10001.
        assertEquals(20000 - 9999, GreyhoundCanvas.cash);
        assertEquals("BET LIMIT AT \u00a39999", GreyhoundCanvas.message);
        // 4 lowers the capped 9999 to 9750 and then to 9500, and each time it returns the
        // difference to cash.
        Phone.press('4');
        assertEquals(9750, GreyhoundCanvas.cash2);
        Phone.press('4');
        assertEquals(9500, GreyhoundCanvas.cash2);
        assertEquals(20000 - 9500, GreyhoundCanvas.cash);
    }

    @Test
    public void threeDogsAndThreeBetsAtMost() {
        openRaceOne();
        Race race = MainScreen.races[0];
        // The third dog jumps to PLACE BET; back up, a fourth is refused.
        Phone.keys("6" + "5" + "85" + "85");
        assertEquals(3, GreyhoundCanvas.betCount);
        Phone.keys("2" + "5");
        assertEquals(3, GreyhoundCanvas.betCount);
        // The refused pick leaves the sixth dog's mode at 0.
        assertEquals(0, GreyhoundCanvas.betModeByDog[5]);
        Phone.keys("8" + "55" + "6" + "5");
        Phone.keys("5" + "8" + "55" + "6" + "5");
        Phone.keys("5" + "8" + "55" + "6" + "5");
        assertEquals(3, race.mode);
        // Each bet takes the smallest stake of 10: 1000 - 3 × 10 = 970.
        assertEquals(970, GreyhoundCanvas.cash);
        Phone.press('5');
        assertEquals("NO MORE BETS!!", GreyhoundCanvas.message);
    }

    @Test
    public void aStakeAboveTheCashShowsNoMoneyLeft() {
        GreyhoundCanvas.cash = 15;
        openRaceOne();
        // The second raise would pass 15, so the stake takes all the cash instead.
        Phone.keys("65" + "888888" + "55" + "66");
        assertEquals(15, GreyhoundCanvas.cash2);
        assertEquals(0, GreyhoundCanvas.cash);
        Phone.press('6');
        assertEquals("NO MONEY LEFT", GreyhoundCanvas.message);
        assertEquals(15, GreyhoundCanvas.cash2);
        // Placed; with nothing left, picking a dog is refused.
        Phone.keys("5" + "2" + "5");
        assertEquals(15, MainScreen.races[0].bets[0][1]);
        assertEquals("NO MONEY LEFT", GreyhoundCanvas.message);
        assertEquals(0, GreyhoundCanvas.betCount);
    }
}
