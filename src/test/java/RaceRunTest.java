import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Races run to their results, pay out, move the list on, and end a game that has no money left. */
public class RaceRunTest {

    @Before
    public void newGame() {
        Phone.newGame();
    }

    @Test
    public void raceRunsToResultsAndPaysTheWinningPicks() {
        Phone.press('5');
        Phone.waitForScreen(GreyhoundCanvas.SCREEN_BETTING, 5000);
        Race race = MainScreen.races[0];
        // The dogs in lanes 1 and 2 outrun the field and lane 4 comes third, so a combination on
        // lanes 1 to 3 wins.
        Race.laneSpeeds[race.lanes[0]] = 1000000;
        Race.laneSpeeds[race.lanes[1]] = 1000000;
        Race.laneSpeeds[race.lanes[3]] = 100000;
        // Three dogs in lanes 1 to 3, COMBINATION, a stake of 30: 1000 - 30 = 970.
        Phone.keys("6" + "5" + "85" + "85" + "5" + "8" + "5" + "666" + "5");
        assertEquals(970, GreyhoundCanvas.cash);
        int[] before = new int[3];
        for (int i = 0; i < 3; i++)
            before[i] = MainScreen.dogs[race.lanes[i]].totalWon;

        // Down from the last dog to RACE!, which fast-forwards to the start.
        Phone.keys("8" + "5");
        // betMode 7 holds while the race runs.
        Phone.waitFor(() -> Race.running && GreyhoundCanvas.betMode == 7, 30000);
        Phone.waitFor(() -> race.finishCount >= 3, 90000);
        int payout = race.betPayout(0);
        // The payout includes the stake of 30, so a win pays more than 30.
        assertTrue(payout > 30);
        assertEquals(970 + payout, GreyhoundCanvas.cash);
        assertEquals("RESULTS RACE " + (race.raceNumber + 1), MainScreen.pendingText);
        assertEquals("You Win " + VinnieJones.currency + payout, MainScreen.statusText);
        // The two picks that came first and second share the payout in the dogs' winnings.
        assertEquals(before[0] + payout / 2, MainScreen.dogs[race.lanes[0]].totalWon);
        assertEquals(before[1] + payout / 2, MainScreen.dogs[race.lanes[1]].totalWon);
        // The third pick, which did not come first or second, gets no share.
        assertEquals(before[2], MainScreen.dogs[race.lanes[2]].totalWon);

        // The player watched, so the win screen shows.
        Phone.waitFor(() -> GreyhoundCanvas.preTransition > 30, 10000);
        // Each dog's history holds its own place in this race, the last dog's too.
        Phone.waitFor(() -> race.finishCount >= 6, 30000);
        int[] places = new int[6];
        for (int i = 0; i < 6; i++) {
            ScoreMarker dog = MainScreen.dogs[race.lanes[i]];
            // placeHistory keeps ten races; (racesRun - 1) % 10 is the latest one.
            places[dog.placeHistory[(dog.racesRun - 1) % 10]]++;
        }
        // Places 0 to 5 each appear once, so no two dogs share a place.
        assertArrayEquals(new int[] {1, 1, 1, 1, 1, 1}, places);
        // The list moves on: the next race leads it and a new one joins at its end.
        Phone.waitFor(() -> MainScreen.races[0] != race, 30000);
        Phone.waitForScreen(GreyhoundCanvas.SCREEN_RACING, 5000);
        // The list shifts up one, and a new race fills the sixth slot.
        assertEquals(race.raceNumber + 1, MainScreen.races[0].raceNumber);
        assertNotNull(MainScreen.races[5]);
        assertNotSame(race, MainScreen.races[4]);
    }

    @Test
    public void noCashAndNoStakeEndsTheGame() {
        GreyhoundCanvas.cash = 0;
        // Test set-up: race 1 about to start, run at a faster frame rate.
        GameLoop.frameTick = MainScreen.races[0].startTime - 1;
        GameLoop.frameDelay = 20;
        Phone.waitForScreen(GreyhoundCanvas.SCREEN_GAMEOVER, 60000);
        Phone.press('5');
        // Game over leads to name entry only when the game's record beats the saved one.
        byte next = GreyhoundCanvas.instance.record > GreyhoundCanvas.record2
                ? GreyhoundCanvas.SCREEN_ENTERNAME : GreyhoundCanvas.SCREEN_MAINMENU;
        Phone.waitForScreen(next, 5000);
    }
}
