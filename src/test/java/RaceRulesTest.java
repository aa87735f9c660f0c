import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** Race's prices and payouts on fixed place counts and a fixed result. */
public class RaceRulesTest {

    // Each lane's first to sixth places over 50 simulated races; lanes 3 to 5 are outsiders.
    static final byte[][] COUNTS = {
        {25, 12, 6, 4, 2, 1}, {14, 18, 9, 5, 3, 1}, {7, 12, 16, 8, 5, 2},
        {3, 5, 10, 15, 10, 7}, {1, 2, 6, 11, 17, 13}, {0, 1, 3, 7, 13, 26}};

    Race race;

    @Before
    public void race() {
        Phone.start();
        race = new Race();
        race.raceNumber = 0;
        // Cloned, so a test that changes a race's counts leaves COUNTS as they are.
        for (int i = 0; i < 6; i++)
            race.placeCounts[i] = COUNTS[i].clone();
    }

    int[] odds(int type, int... dogs) {
        byte[] picks = new byte[dogs.length];
        for (int i = 0; i < dogs.length; i++)
            picks[i] = (byte) dogs[i];
        return race.computeBetOdds((byte) type, picks);
    }

    @Test
    public void pricesForEachBetType() {
        // Each price is numerator and denominator: lane 0, the most frequent winner, pays 6:4, and
        // lane 5 pays 40:1.
        assertArrayEquals(new int[] {6, 4}, odds(0, 0));
        assertArrayEquals(new int[] {14, 1}, odds(0, 3));
        assertArrayEquals(new int[] {40, 1}, odds(0, 5));
        // Type 1 is priced apart from a win.
        assertArrayEquals(new int[] {9, 2}, odds(1, 3));
        // Type 2 is FORECAST.
        assertArrayEquals(new int[] {25, 1}, odds(2, 3, 4));
        assertArrayEquals(new int[] {14, 1}, odds(5, 3, 4));
        assertArrayEquals(new int[] {8, 1}, odds(3, 4, 5, 3));
        // The combination's products pass the int range; its price follows the counts alone.
        assertArrayEquals(new int[] {10, 1}, odds(4, 3, 4, 5));
        assertArrayEquals(new int[] {10, 1}, odds(4, 4, 5, 3));
    }

    @Test
    public void eachRaceDrawsFromItsOwnDogsSpeeds() {
        // laneSpeeds is static, so it is restored for other tests even if this one fails.
        int[] speeds = Race.laneSpeeds.clone();
        try {
            // Fast enough that six lanes need more than the 2868 entries once shared by all races.
            java.util.Arrays.fill(Race.laneSpeeds, 600);
            Race fast = new Race();
            java.util.Arrays.fill(Race.laneSpeeds, 450);
            // A slower race built after the fast one must leave the fast one's table as it was.
            new Race();
            int[] perLane = new int[6];
            for (byte lane : fast.laneTable)
                perLane[lane]++;
            // Each lane's share of the table equals its speed: 6 × 600 = 3600 entries.
            assertArrayEquals(new int[] {600, 600, 600, 600, 600, 600}, perLane);
            assertEquals(3600, fast.totalWeight);
        } finally {
            Race.laneSpeeds = speeds;
        }
    }

    int pay(int type, int stake, int... picks) {
        // A bet row is type, stake, odds 7:2, pick count, then picks padded with -1.
        race.bets[0] = new int[] {type, stake, 7, 2, picks.length, -1, -1, -1};
        for (int i = 0; i < picks.length; i++)
            race.bets[0][5 + i] = picks[i];
        return race.betPayout(0);
    }

    @Test
    public void payoutsForEachBetTypeOnOneResult() {
        // Lane 3 first, lane 1 second, lane 4 third.
        race.placings = new byte[] {3, 1, 4};
        // A win returns the stake and the stake times 7:2.
        assertEquals(45, pay(0, 10, 3));
        assertEquals(0, pay(0, 10, 1));
        // Type 1 pays on the pick that came second and not on the third.
        assertEquals(45, pay(1, 10, 1));
        assertEquals(0, pay(1, 10, 4));
        // FORECAST needs first and second in order; type 5 takes either order.
        assertEquals(45, pay(2, 10, 3, 1));
        assertEquals(0, pay(2, 10, 1, 3));
        assertEquals(45, pay(5, 10, 1, 3));
        assertEquals(0, pay(5, 10, 3, 4));
        // Type 3 needs all three in order. COMBINATION pays here on picks in any order, but not on
        // 3, 4, 5.
        assertEquals(45, pay(3, 10, 3, 1, 4));
        assertEquals(0, pay(3, 10, 3, 4, 1));
        assertEquals(45, pay(4, 10, 4, 1, 3));
        assertEquals(0, pay(4, 10, 3, 4, 5));
        // A zero stake pays nothing.
        assertEquals(0, pay(0, 0, 3));
    }
}
