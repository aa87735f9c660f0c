/*
 * Runs one greyhound race and its betting. Each Race picks six of sixteen dogs into lanes and
 * prices bets by simulating the race fifty times. It then runs the real race tick by tick and
 * settles bets when the third dog finishes. The static laneSpeeds table, shared by all races,
 * weights both the simulation and the live race, and each live result nudges it. resetRaces must
 * run before any Race is built, since the constructor reads laneSpeeds; when a race has been over
 * for more than 35 ticks, advanceRace shifts MainScreen.races, finishes and schedules the next
 * race and appends a new one.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Race {

    /**
     * Fractional prices as {first, second}, rising in value of first/second from 1.5 to 100.
     * computeBetOdds walks it to the last entry not above its computed ratio, so the order must
     * stay ascending.
     */
    public static final byte[][] oddsTable = {{6, 4}, {7, 4}, {2, 1}, {5, 2}, {3, 1}, {7, 2}, {4, 1}, {9, 2}, {5, 1}, {11, 2},
            {6, 1}, {13, 2}, {7, 1}, {15, 2}, {8, 1}, {9, 1}, {10, 1}, {12, 1}, {14, 1}, {16, 1}, {20, 1}, {25, 1},
            {40, 1}, {50, 1}, {66, 1}, {100, 1}};
    public static final int[] primes = {2, 3, 5, 7, 11, 13, 17, 19, 23, 29, 31, 37, 41, 43, 47, 53, 59, 61, 67, 71, 73, 79,
            83, 89, 97, 101, 103, 107, 109, 113, 127, 131, 139, 149, 151, 157, 163, 167, 173, 179, 181, 193, 197, 199};
    public static boolean ready = false;
    // x, y on the minimap, distance at which the segment starts, track tile
    public static final short[][] trackPath = {{-62, 14, 0, 61}, {-27, 14, 439, 3}, {33, 14, 1179, 61}, {41, 14, 1271, 61},
            {50, 9, 1362, 61}, {54, 0, 1454, 61}, {50, -10, 1545, 61}, {41, -15, 1637, 61}, {33, -15, 1739, 3},
            {-33, -15, 2655, 61}, {-41, -15, 2747, 61}, {-45, -10, 2838, 61}, {-52, 0, 2930, 61}, {-45, 9, 3021, 61},
            {-41, 14, 3113, 61}, {-33, 14, 3205, 3}, {33, 14, 4102, 61}, {41, 14, 4194, 61}, {50, 9, 4285, 61},
            {54, 0, 4377, 61}, {50, -10, 8131, 61}, {41, -15, 8223, 61}};
    /**
     * Speed weight per dog, indexed by dog number 0–15 (the values stored in lanes). resetRaces
     * fills it; a finished race lowers its winner by 1, not below 442, and raises one random
     * runner of that race by 1.
     */
    public static int[] laneSpeeds;
    static final int[] speedSteps = new int[]{
            10, 15, 25, 40, 50
    };
    /**
     * Number of simulated races tallied into placeCounts so far; win prices exist only once it
     * reaches 50.
     */
    int progress;
    boolean started = false;
    static final int[] colors = new int[]{
            15402500, 15458822, 7204613, 445418, 358126, 15336173
    };
    /**
     * Furthest distance reached after the last running tick; drawTrack rounds it down to whole
     * 52-wide tiles.
     */
    public int leadProgress;
    public static int raceCount = 0;
    public int raceNumber;
    /**
     * Both row-drawing methods draw only while this is -1.
     */
    public int state = -1;
    /**
     * Absolute frame tick at which the race begins; advanceRace and the draw methods measure from
     * frameTick minus this value.
     */
    public int startTime;
    /**
     * Counts advanceRace calls after all six dogs have finished; past 35 the race queue moves on.
     */
    public int finishTicks;
    public static int leaderOffset = 0;
    /**
     * Shared by all races: running is set from the first moving tick and settled once bets are
     * settled, and both are cleared at the next start tick. won records whether the last
     * settlement paid out.
     */
    public static boolean running = false;
    public static boolean settled = false;
    public static boolean won = false;
    public static boolean needsSimplify = false;
    public static int lastColor = 15132190;
    /**
     * lanes[i] is the dog number (index into MainScreen.dogs and laneSpeeds) running in lane i;
     * the constructor keeps the six distinct.
     */
    public byte[] lanes = new byte[6];
    /**
     * Three bet slots of eight ints: [0] bet type 0–5, [1] stake, [2] and [3] the price applied as
     * stake*[2]/[3], [4] number of picks, [5]–[7] picked lanes. The constructor sets every entry
     * to -1, and a stake that is not positive marks an empty slot.
     */
    public int[][] bets = new int[3][8];
    /**
     * Lane numbers of the first three finishers of the live race, in crossing order.
     */
    byte[] placings = new byte[3];
    /**
     * placeCounts[lane][place] counts how often the lane finished in each place across the
     * simulations. Every simulation gives each lane exactly one place, so each row sums to
     * progress, at most 50, which fits a byte.
     */
    public byte[][] placeCounts = new byte[6][6];
    /**
     * Filled from computeBetOdds mode 0 with the table pair crossed: oddsDenominator holds the
     * first number and oddsNumerator the second, and drawLaneRow prints them as
     * oddsDenominator:oddsNumerator, e.g. 7:2.
     */
    public byte[] oddsNumerator;
    public byte[] oddsDenominator;
    /**
     * Scratch distances for computeOdds, shared by all races because it is static; each simulated
     * race zeroes it first.
     */
    public static int[] scores = new int[6];
    /**
     * Sum of the six dogs' speeds, which is also laneTable's length. advanceRace rebuilds it at
     * the start tick from the then-current speeds and draws its weighted pick against it.
     */
    public int totalWeight;
    public byte finishCount;
    /**
     * One entry per unit of speed, each holding a lane number, so a uniform index picks a lane
     * with probability proportional to its dog's speed.
     */
    byte[] laneTable;
    /**
     * Shared pace from 0 to 54, moved by paceStep each tick: it climbs to 54 on straights and
     * falls while the leader is on a bend. It also sets the lane processing order, the row dogs
     * steer toward and the gate sway in drawTrack.
     */
    static int pace;
    static int paceStep;
    public byte mode = 0;
    public int drift = 0;
    /**
     * Lowered by one before movement on each running tick until it reaches 2. With integer
     * division, 8/(difficulty/2) gives 4 at 5 and 4, and 8 at 3 and 2, so the first two running
     * ticks move dogs at half the later speed.
     */
    public byte difficulty = 6;
    /**
     * Gate sway offsets as {dx, dy}, indexed in drawTrack by iy + jitter + swt, which stays within
     * the 21 rows while running (at most 2 + 1 + 14 = 17).
     */
    static final byte[][] offsets = {{0, 0}, {1, 0}, {2, 1}, {3, 1}, {4, 1}, {5, 2}, {6, 2}, {7, 2}, {8, 3}, {9, 3}, {10, 4},
            {11, 4}, {12, 5}, {13, 5}, {14, 6}, {15, 7}, {16, 8}, {17, 9}, {18, 10}, {19, 10}, {20, 11}};
    /**
     * Place chart in drawProfile: x origin, y of first place, x spacing per race, y spacing per
     * place.
     */
    static final short[] ledLayout = new short[]{
            28, 139, 15, 6
    };
    /**
     * drawProfile uses [0] and [1] for the won/lost text position and [2] and [3] for the speed
     * bar's x offset and y.
     */
    static final short[] textLayout = new short[]{
            131, 53, 120, 20
    };
    /**
     * Winnings chart in drawProfile: x origin, zero-line y, x spacing per race, and the bar height
     * given to the largest absolute winnings.
     */
    static final byte[] barLayout = new byte[]{
            28, 100, 15, 18
    };
    static boolean trackDrawn = false;
    static boolean resetDone = false;
    /**
     * Per-lane placed flags for the current simulated race in computeOdds.
     */
    static boolean[] laneFilled = new boolean[6];
    Object lock = new Object();
    public static int listHeight;

    /**
     * True until frameTick reaches startTime; the tick equal to startTime already counts as
     * started.
     */
    public boolean isBeforeStart() {
        return GameLoop.frameTick - this.startTime < 0;
    }

    /**
     * Accepts a lane draw whose speeds spread over bands. The range max−min is cut at 2/7, 4/7 and
     * 6/7 above min, and the draw passes only with one dog in the top band, one or two in the
     * second, two or three in the third and one or two in the bottom. If all six speeds are equal,
     * every dog counts as top and the draw fails.
     */
    boolean hasBalancedSpread() {
        int max = laneSpeeds[this.lanes[0]];
        int min = max;
        for (int i = 1; i < 6; i++) {
            if (max < laneSpeeds[this.lanes[i]]) {
                max = laneSpeeds[this.lanes[i]];
            }
            if (min > laneSpeeds[this.lanes[i]]) {
                min = laneSpeeds[this.lanes[i]];
            }
        }
        int topCount = 0;
        int secondCount = 0;
        int thirdCount = 0;
        int lowCount = 0;
        for (int i = 0; i < 6; i++) {
            // Example: speeds 450, 455, 465, 470, 460, 480 give min 450 and range 30, so the
            // cut-offs sit 25, 17 and 8 above min. Offset 30 is top, 20 second, 10 and 15 third, 0
            // and 5 bottom: counts 1, 1, 2, 2, which passes.
            if (laneSpeeds[this.lanes[i]] - min >= (6 * (max - min)) / 7) {
                topCount++;
            } else if (laneSpeeds[this.lanes[i]] - min >= (4 * (max - min)) / 7) {
                secondCount++;
            } else if (laneSpeeds[this.lanes[i]] - min >= (2 * (max - min)) / 7) {
                thirdCount++;
            } else {
                lowCount++;
            }
        }
        if (topCount == 1 && ((secondCount == 1 || secondCount == 2) && ((thirdCount == 2 || thirdCount == 3) && (lowCount == 1 || lowCount == 2 || lowCount == 2)))) {
            return true;
        }
        return false;
    }

    /**
     * Starts a fresh season: race numbering restarts at 0, the shared generator is reseeded from
     * the clock, sixteen speeds are drawn, and six races are built. The races must come after the
     * speeds, since each constructor reads them.
     */
    public static void resetRaces() {
        raceCount = 0;
        BaseCanvas.random.setSeed(System.currentTimeMillis());
        laneSpeeds = new int[16];
        for (int i = 0; i < 16; i++) {
            // nextInt() % 18 lies in −17..17, so the base speed is 443–477; the 15 bonus applies
            // when nextInt() % 3 is 0.
            laneSpeeds[i] = 460 + (BaseCanvas.random.nextInt() % 18);
            if (BaseCanvas.random.nextInt() % 3 == 0) {
                laneSpeeds[i] += 15;
            }
        }
        MainScreen.races = new Race[6];
        for (int i = 0; i < 6; i++) {
            MainScreen.races[i] = new Race();
        }
    }

    // Simulates races to tally finishing positions; once 50 are done the win odds are set.
    public void computeOdds(boolean calculate) {
        for (int i = 0; i < laneFilled.length; i++) {
            laneFilled[i] = false;
        }
        // Each pass of the outer loop simulates one race. Every step adds 8 to all six scores and
        // another 8 to one lane drawn by speed weight. A lane takes the next place when its score
        // first reaches 3663, the live race's finish distance.
        outer:
        while (this.progress < 50) {
            int place = 0;
            for (int i = 0; i < 6; i++) {
                scores[i] = 0;
                laneFilled[i] = false;
            }
            while (true) {
                byte win;
                // Once three places are taken, the lanes still running get the remaining places in
                // lane order, so only the top three follow from speed.
                if (place >= 3) {
                    for (int i2 = 0; i2 < 6; i2++) {
                        if (!laneFilled[i2]) {
                            byte[] bArr = this.placeCounts[i2];
                            bArr[place] = (byte) (bArr[place] + 1);
                            place++;
                        }
                    }
                    this.progress++;
                    // With calculate false, one simulated race is added per call; with true, the
                    // loop continues until 50 are tallied.
                    if (!calculate) {
                        break;
                    }
                    continue outer;
                } else {
                    // Lanes already placed are redrawn, so the extra 8 always goes to a running
                    // lane. At least four lanes are still running here, since fewer than three
                    // places are taken.
                    win = laneTable[Math.abs(BaseCanvas.random.nextInt()) % this.totalWeight];
                    while (laneFilled[win]) {
                        win = laneTable[Math.abs(BaseCanvas.random.nextInt()) % this.totalWeight];
                    }
                    for (int i3 = 0; i3 < 6; i3++) {
                        int[] iArr = scores;
                        iArr[i3] = iArr[i3] + 8;
                        if (i3 == win) {
                            int[] iArr2 = scores;
                            iArr2[i3] = iArr2[i3] + 8;
                        }
                        // Several lanes can cross on the same step and are placed in lane order;
                        // the place < 6 check keeps the index inside the six columns. Example: a
                        // lane drawn on k of n steps has 8n + 8k, so the most often drawn lane
                        // crosses first.
                        if (place < 6 && !laneFilled[i3] && scores[i3] >= 3663) {
                            laneFilled[i3] = true;
                            byte[] bArr2 = this.placeCounts[i3];
                            bArr2[place] = (byte) (bArr2[place] + 1);
                            place++;
                        }
                    }
                    continue;
                }
            }
            break;
        }
        // Reaching exactly 50 sets the win prices: each lane gets computeBetOdds mode 0, its first
        // places against 50.
        if (this.progress == 50) {
            this.oddsNumerator = new byte[6];
            this.oddsDenominator = new byte[6];
            byte[] temp = new byte[1];
            for (int i4 = 0; i4 < 6; i4++) {
                temp[0] = (byte) i4;
                int[] odds = computeBetOdds((byte) 0, temp);
                this.oddsNumerator[i4] = (byte) odds[1];
                this.oddsDenominator[i4] = (byte) odds[0];
            }
        }
    }

    /**
     * Forecast figures for lane i first and lane i2 second: out[0] multiplies i's first-place
     * count by i2's second-place count, and out[1] sums places 1–5 of every lane except i. After
     * 50 simulations out[1] is 200 plus i's wins; e.g. 10 wins for i and 8 seconds for i2 give 80
     * against 210.
     */
    int[] pairCounts(int i, int i2) {
        int[] out = new int[2];
        out[0] = this.placeCounts[i][0] * this.placeCounts[i2][1];
        for (int i3 = 0; i3 < 6; i3++) {
            for (int i4 = 1; i4 < 6; i4++) {
                if (i3 != i) {
                    out[1] = out[1] + this.placeCounts[i3][i4];
                }
            }
        }
        return out;
    }

    /**
     * Figures for i, i2, i3 finishing first, second and third: the product of their first, second
     * and third counts, against places 2–5 of all lanes except i and i2.
     */
    int[] tripleCounts(int i, int i2, int i3) {
        int[] out = new int[2];
        out[0] = this.placeCounts[i][0] * this.placeCounts[i2][1] * this.placeCounts[i3][2];
        for (int i4 = 0; i4 < 6; i4++) {
            for (int i5 = 2; i5 < 6; i5++) {
                if (i4 != i && i4 != i2) {
                    out[1] = out[1] + this.placeCounts[i4][i5];
                }
            }
        }
        return out;
    }

    /**
     * Either-order figures for two lanes: it adds a/b (i then i2) and c/d (i2 then i) as (a·d +
     * c·b)/(b·d).
     */
    int[] combinedPairCounts(int i, int i2) {
        int[] out = new int[2];
        int[] pair1 = pairCounts(i, i2);
        int[] pair2 = pairCounts(i2, i);
        // The products can grow large. Each count is at most 50 and each sum at most 250, so the
        // first elements reach about 2500 and the cross products about 625,000. computeBetOdds
        // case 4 multiplies three such values in long arithmetic.
        out[0] = (pair1[0] * pair2[1]) + (pair2[0] * pair1[1]);
        out[1] = pair1[1] * pair2[1];
        return out;
    }

    /**
     * Returns what a bet slot pays back, stake included: stake + stake*[2]/[3] when its picks
     * match placings, otherwise 0. Example: stake 10 with [2] = 7 and [3] = 2 returns 10 + 70/2 =
     * 45.
     */
    public int betPayout(int betIndex) {
        boolean match = false;
        // Empty slots, with stake -1 or 0, fall through and pay 0.
        if (this.bets[betIndex][1] > 0) {
            switch (this.bets[betIndex][0]) {
                // Types 0–3 need the pick to win, the pick in the first two, the picks exactly
                // first and second, or the picks exactly first, second and third.
                case 0:
                    match = this.bets[betIndex][5] == this.placings[0];
                    break;
                case 1:
                    match = this.bets[betIndex][5] == this.placings[0] || this.bets[betIndex][5] == this.placings[1];
                    break;
                case 2:
                    match = this.bets[betIndex][5] == this.placings[0] && this.bets[betIndex][6] == this.placings[1];
                    break;
                case 3:
                    match = this.bets[betIndex][5] == this.placings[0] && this.bets[betIndex][6] == this.placings[1] && this.bets[betIndex][7] == this.placings[2];
                    break;
                case 4:
                    // Type 4 needs the winner and the runner-up each to be one of the three picks;
                    // third place is not checked.
                    match = !((this.bets[betIndex][5] != this.placings[0] && this.bets[betIndex][6] != this.placings[0] && this.bets[betIndex][7] != this.placings[0]) || (this.bets[betIndex][5] != this.placings[1] && this.bets[betIndex][6] != this.placings[1] && this.bets[betIndex][7] != this.placings[1]));
                    break;
                case 5:
                    // Type 5 needs both picks inside the first two places, in either order.
                    match = (this.bets[betIndex][5] == this.placings[0] || this.bets[betIndex][5] == this.placings[1]) && (this.bets[betIndex][6] == this.placings[0] || this.bets[betIndex][6] == this.placings[1]);
                    break;
            }
        }
        if (match) {
            return this.bets[betIndex][1] + ((this.bets[betIndex][1] * this.bets[betIndex][2]) / this.bets[betIndex][3]);
        }
        return 0;
    }

    /**
     * Turns simulated counts into a table price. Each mode yields {favourable, total}: 0 win, 1
     * first or second, 2 exact pair, 3 exact triple, 4 two of three picks filling first and
     * second, 5 pair in either order. The unfavourable part is shaved by a margin that grows with
     * raceNumber. The ratio of unfavourable to favourable is then snapped down to oddsTable, and
     * the returned array holds the table's first and second numbers.
     */
    public int[] computeBetOdds(byte mode, byte[] params) {
        int[] result;
        int favoritismFactor;
        switch (mode) {
            case 0:
                result = new int[2];
                result[0] = this.placeCounts[params[0]][0];
                result[1] = 50;
                break;
            case 1:
                result = new int[2];
                result[0] = this.placeCounts[params[0]][0] + this.placeCounts[params[0]][1];
                result[1] = 50;
                break;
            case 2:
                result = pairCounts(params[0], params[1]);
                break;
            case 3:
                result = tripleCounts(params[0], params[1], params[2]);
                break;
            case 4:
                int[] one = combinedPairCounts(params[0], params[1]);
                int[] two = combinedPairCounts(params[1], params[2]);
                int[] three = combinedPairCounts(params[0], params[2]);
                // The products are taken in long, then both halved together until they fit the int
                // arithmetic below; only their ratio sets the price.
                long num = ((long) one[0] * two[1] * three[1]) + ((long) two[0] * one[1] * three[1]) + ((long) three[0] * one[1] * two[1]);
                long den = (long) one[1] * two[1] * three[1];
                // Example: num 3,000,000 and den 5,000,000 halve three times to 375,000 and
                // 625,000. Integer halving can shift the ratio slightly.
                while (num > 1000000 || den > 1000000) {
                    num /= 2;
                    den /= 2;
                }
                result = new int[2];
                result[0] = (int) num;
                result[1] = (int) den;
                break;
            case 5:
                result = combinedPairCounts(params[0], params[1]);
                break;
            // Any other mode leaves result null, and the reads below then throw
            // NullPointerException.
            default:
                result = null;
                break;
        }
        int odds1 = result[0];
        int maxoods = result[1];

        // Margin in percent: 10 for race 0, one more per race, capped at 25 from race 15 on.
        favoritismFactor = Math.min(25, 10 + this.raceNumber);
        int odds = Math.max(1, odds1);
        // The unfavourable count keeps (100 − margin)% of itself and is at least 1; odds is
        // floored at 1, so the division below never divides by zero.
        int usefulSnapMaxs = Math.max(1, ((maxoods - odds1) * (100 - favoritismFactor)) / 100);

        // snap to the highest table price not above the computed ratio
        byte snapOddsCeil = oddsTable[0][0];
        byte snapOddsfloor = oddsTable[0][1];
        int i = 1;
        // Worked example, race 0 (margin 10), lane with 10 wins of 50: unfavourable is 40*90/100 =
        // 36 and the ratio 3600/10 = 360. Entry 350 (7/2) passes and 400 (4/1) does not, giving
        // {7, 2}. With 0 wins the ratio is 4500 and stops at 40/1; a ratio under 175 keeps the
        // first entry, 6/4.
        while (i < oddsTable.length && ((usefulSnapMaxs * 100) / odds) >= ((oddsTable[i][0] * 100) / oddsTable[i][1])) {
            snapOddsCeil = oddsTable[i][0];
            snapOddsfloor = oddsTable[i][1];
            i++;
        }
        result[1] = (byte) snapOddsfloor;
        result[0] = (byte) snapOddsCeil;

        return result;
    }

    /**
     * Builds an upcoming race: takes the next raceNumber, clears all bet slots to -1, draws six
     * distinct dogs, builds laneTable from their speeds and clears the tallies so computeOdds
     * starts from zero.
     */
    public Race() {
        this.started = false;
        this.state = -1;
        this.drift = 0;
        boolean[] taken = new boolean[16];
        resetDone = false;
        this.finishTicks = 0;
        this.raceNumber = raceCount;
        raceCount++;
        this.started = false;
        for (int b = 0; b < 3; b++) {
            for (int a = 0; a < 8; a++) {
                this.bets[b][a] = -1;
            }
        }
        int trys = 0;
        // Each attempt draws six distinct dog numbers out of 16, redrawing any already taken.
        do {
            int i2;
            for (int c = 0; c < 16; c++) {
                taken[c] = false;
            }
            for (i2 = 0; i2 < 6; i2++) {
                do {
                    this.lanes[i2] = (byte) (Math.abs(BaseCanvas.random.nextInt()) % 16);
                } while (taken[this.lanes[i2]]);
                taken[this.lanes[i2]] = true;
            }
            trys++;
            // After 10 attempts the latest draw is kept even if hasBalancedSpread rejects it, so
            // construction always ends.
            if (trys >= 10) {
                break;
            }
        } while (!hasBalancedSpread());
        int speed = 0;
        // Each race builds its own laneTable from its own dogs' speeds, sized to their sum.
        for (int i2 = 0; i2 < 6; i2++) {
            speed += laneSpeeds[this.lanes[i2]];
        }
        // Example: speeds 460 and 470 in lanes 0 and 1 fill entries 0–459 with 0 and 460–929 with
        // 1.
        this.laneTable = new byte[speed];
        speed = 0;
        for (int i2 = 0; i2 < 6; i2++) {
            int old_speed = speed;
            speed += laneSpeeds[this.lanes[i2]];
            // Each lane fills laneSpeeds entries.
            for (int j = old_speed; j < speed; j++) {
                laneTable[j] = (byte) i2;
            }
            for (int j = 0; j < 6; j++) {
                this.placeCounts[i2][j] = (byte) 0;
            }
        }
        this.totalWeight = speed;
        this.progress = 0;
    }

    /**
     * Sets the start to a fixed absolute tick, (raceNumber + 1) * 800, whatever the current tick;
     * e.g. race 4 starts at tick 4000.
     */
    public void scheduleStart() {
        int num = this.raceNumber;
        this.startTime = (num + 1) * 800;
        this.started = true;
    }

    /**
     * One tick of the live race, measured as ticks = frameTick − startTime. Tick 0 lines the dogs
     * up and ticks 1–15 leave them still. From tick 16 on, each call moves all six dogs, records
     * finishes, settles bets and steers pace; before the start nothing moves.
     */
    public void advanceRace() {
        int leadColumn = -1;
        byte leadKind = -1;
        // syncRepaint stays false for the whole update and is set back to true at the end.
        GameLoop.syncRepaint = false;
        int ticks = GameLoop.frameTick - this.startTime;
        // Start tick: shared flags are cleared and totalWeight is rebuilt from the current speeds,
        // which earlier races may have changed since construction.
        if (ticks == 0) {
            settled = false;
            running = false;
            this.totalWeight = 0;
            this.leadProgress = 0;
            pace = 54;
            for (int i2 = 0; i2 < 6; i2++) {
                ScoreMarker marker = MainScreen.dogs[this.lanes[i2]];
                // Lanes start spread over rows 0, 13, 26, 40, 53, 66.
                marker.rowOffset = i2 * 80 / 6;
                marker.lane = i2;
                marker.segment = -1;
            }
            for (int j = 0; j < 6; j++) {
                ScoreMarker marker2 = MainScreen.dogs[this.lanes[j]];
                marker2.distance = 0;
                marker2.place = -1;
                this.totalWeight += laneSpeeds[this.lanes[j]];
            }
            this.finishCount = (byte) 0;
        } else if (ticks >= 16) {
            if (this.difficulty > 2) {
                this.difficulty -= 1;
            }
            // On the first running tick with the betting screen in betMode 7, the effect plays
            // once; resetDone blocks repeats until another Race is constructed.
            if (!(running || GreyhoundCanvas.screenState != GreyhoundCanvas.SCREEN_BETTING || GreyhoundCanvas.betMode != 7 || resetDone)) {
                resetDone = true;
                MainScreen.playEffect2InGame();
                trackDrawn = false;
            }
            running = true;
            // Picks one lane per tick, with chance proportional to speed, by walking cumulative
            // speeds until they pass a uniform draw; that lane gets the bonus distance.
            int selection = Math.abs(BaseCanvas.random.nextInt()) % this.totalWeight;
            int tot = 0;
            int i = -1;
            do {
                i++;
                tot += laneSpeeds[this.lanes[i]];
            } while (selection >= tot);
            // Below full pace, lanes go 0 to 5; at full pace the order flips each frame, and even
            // frameTick runs 5 to 0. The order decides which of two dogs crossing on the same tick
            // gets the better place.
            byte step = (byte) (pace < 54 ? 1 : (((GameLoop.frameTick & 1) * 2) - 1));
            int j = step == 1 ? 0 : 5;
            while (j != -1 && j != 6) {
                ScoreMarker scoreMarker = MainScreen.dogs[this.lanes[j]];
                // 3663 is the finish line distance
                boolean staying = scoreMarker.distance < 3663;
                // Per-tick gain is speed*3/2: 6 at speed 4 and 12 at speed 8. The picked lane adds
                // 4/(difficulty/2): 2 at first, and 4 once difficulty is 3 or less.
                int speed = 8 / (this.difficulty / 2);
                scoreMarker.distance += (speed * 3) / 2;
                if (j == i && !settled) {
                    scoreMarker.distance += 4 / (this.difficulty / 2);
                }
                // When its countdown expires, a dog gets a new per-tick row change of (pace −
                // rowOffset)/5, steering it toward row pace, and keeps it for 3–12 ticks. Example:
                // pace 54 and row 14 give +8 per tick.
                scoreMarker.sideStepTicks--;
                if (scoreMarker.sideStepTicks <= 0) {
                    scoreMarker.sideStep = Math.abs(BaseCanvas.random.nextInt() % 1) + ((pace - scoreMarker.rowOffset) / 5);
                    scoreMarker.sideStepTicks = Math.abs(BaseCanvas.random.nextInt() % 10) + 3;
                }
                scoreMarker.rowOffset += scoreMarker.sideStep;
                // Dogs whose rows lie within 16 of each other are pushed apart, the one in the
                // higher lane downward. op measures the overlap, is clamped to 1–6 and is halved,
                // so each moves 0 to 3 rows. Example: lane 3 at row 40 and lane 1 at row 30 give
                // op 6, moving them to 43 and 27.
                for (int l = 0; l < 6; l++) {
                    ScoreMarker scoreMarker2 = MainScreen.dogs[this.lanes[l]];
                    if (!(scoreMarker == scoreMarker2 || scoreMarker.rowOffset <= scoreMarker2.rowOffset - 16 || scoreMarker.rowOffset - 16 >= scoreMarker2.rowOffset)) {
                        if (scoreMarker.lane > scoreMarker2.lane) {
                            byte op = (byte) Math.min(6, Math.max(1, Math.abs((scoreMarker.rowOffset - 8) - ((scoreMarker2.rowOffset + 8) + 0))));
                            scoreMarker.rowOffset += op >> 1;
                            scoreMarker2.rowOffset -= op >> 1;
                        } else {
                            byte op2 = (byte) Math.min(6, Math.max(1, Math.abs(((scoreMarker.rowOffset + 8) + 0) - (scoreMarker2.rowOffset - 8))));
                            scoreMarker.rowOffset -= op2 >> 1;
                            scoreMarker2.rowOffset += op2 >> 1;
                        }
                    }
                    // Only the moving dog is clamped to rows 0–90 here; a pushed dog is clamped on
                    // its own turn.
                    if (scoreMarker.rowOffset < 0) {
                        scoreMarker.rowOffset = 0;
                    }
                    if (scoreMarker.rowOffset > 90) {
                        scoreMarker.rowOffset = 90;
                    }
                }
                // Advances the marker to the path segment containing its distance. It stores the
                // segment's start and length, which the minimap divides by.
                while (scoreMarker.segment == -1 || scoreMarker.distance >= trackPath[scoreMarker.segment + 1][2]) {
                    scoreMarker.segment++;
                    scoreMarker.segmentStart = trackPath[scoreMarker.segment][2];
                    scoreMarker.segmentLength = trackPath[scoreMarker.segment + 1][2] - trackPath[scoreMarker.segment][2];
                }
                scoreMarker.segmentDistance = scoreMarker.distance - scoreMarker.segmentStart;
                // Tracks the furthest distance this tick and its path segment; these drive pace
                // below and leadProgress.
                if (scoreMarker.distance > leadColumn) {
                    leadColumn = scoreMarker.distance;
                    leadKind = scoreMarker.segment;
                }
                // A dog just crossing 3663 takes place finishCount.
                if (scoreMarker.distance >= 3663 && staying) {
                    int num;
                    // The first three crossings record lanes in placings and fill the result name
                    // slots, which are cleared when the winner crosses.
                    if (this.finishCount < (byte) 3) {
                        this.placings[this.finishCount] = (byte) j;
                        if (this.finishCount == (byte) 0) {
                            for (num = 0; num < MainScreen.nameSlots.length; num++) {
                                MainScreen.nameSlots[num] = null;
                            }
                            for (num = 0; num < MainScreen.slotFlags.length; num++) {
                                MainScreen.slotFlags[num] = false;
                            }
                        }
                        MainScreen.nameSlots[this.finishCount] = GreyhoundCanvas.blankLabels[this.finishCount + 1] + " : " + MainScreen.dogNames[scoreMarker.dogId];
                    }
                    // The winner's crossing switches MainScreen to phase 21 with the results
                    // heading and clears statusText, so the settlement messages below start from
                    // null.
                    if (this.finishCount == (byte) 0) {
                        if (GreyhoundCanvas.betPanelShown) {
                            MainScreen.playEffect6InGame();
                        }
                        MainScreen.phase = 21;
                        MainScreen.pendingText = "RESULTS RACE " + (this.raceNumber + 1);
                        MainScreen.statusText = null;
                    }
                    // Bets are settled on the third crossing, once placings is complete.
                    if (this.finishCount == (byte) 2) {
                        settled = true;
                        // The winner slows by 1, not below 442, and a random dog of this race
                        // gains 1; later races use the changed speeds.
                        laneSpeeds[this.lanes[this.placings[0]]] = Math.max(laneSpeeds[this.lanes[this.placings[0]]] - 1, 442);
                        laneSpeeds[this.lanes[Math.abs(BaseCanvas.random.nextInt()) % 6]]++;
                        int stake = 0;
                        int won_amount = 0;
                        int bet_amount = 0;
                        // For each placed slot, bet_amount gathers stakes, won_amount gathers
                        // payouts with stakes included, and each pick's dog is credited.
                        for (int bet = 0; bet < 3; bet++) {
                            if (this.bets[bet][1] > 0) {
                                bet_amount += this.bets[bet][1];
                                int bi = betPayout(bet);
                                won_amount += bi;
                                // The pick's dog is lanes[pick], and its history entry gets points
                                // − speed_factor, one of which is 0. Example: stake 30 on three
                                // picks that lose writes −10 for each dog; a type 4 payout of 90
                                // writes 45, 45 and 0.
                                for (int betPos = 0; betPos < this.bets[bet][4]; betPos++) {
                                    int points = bi;
                                    byte points_lane = this.lanes[this.bets[bet][5 + betPos]];
                                    int speed_factor = 0;
                                    if (bi == 0) {
                                        // A losing bet's stake is split evenly across its picks
                                        // and added to each dog's totalLost. A winning payout is
                                        // split across the picks and added to totalWon instead.
                                        speed_factor = this.bets[bet][1] / this.bets[bet][4];
                                        MainScreen.dogs[points_lane].totalLost += speed_factor;
                                    } else {
                                        if (this.bets[bet][0] == 4) {
                                            // For type 4, the two picks that finished first and
                                            // second score half the payout each; the third scores 0.
                                            points = this.bets[bet][5 + betPos] == this.placings[0] || this.bets[bet][5 + betPos] == this.placings[1] ? bi / 2 : 0;
                                        } else {
                                            points = bi / this.bets[bet][4];
                                        }
                                        MainScreen.dogs[points_lane].totalWon += points;
                                    }
                                    MainScreen.dogs[points_lane].winningsHistory[MainScreen.dogs[points_lane].racesRun % 10] = points - speed_factor;
                                }
                            }
                        }
                        // A win shows its total and sets won. A loss shows the total stake only if
                        // no message is set yet. Neither branch runs without a placed bet.
                        if (won_amount > 0) {
                            MainScreen.phase = 32;
                            MainScreen.statusText = "You Win " + VinnieJones.currency + won_amount;
                            GreyhoundCanvas.preTransition = 1;
                            won = true;
                        } else if (bet_amount > 0 && MainScreen.statusText == null) {
                            MainScreen.phase = 32;
                            MainScreen.statusText = "You lose " + VinnieJones.currency + bet_amount;
                            won = false;
                        }
                        // Only payouts are added to cash here; this method takes no stakes off.
                        GreyhoundCanvas.cash += won_amount;
                    }
                    scoreMarker.place = (byte) this.finishCount;
                    scoreMarker.placeHistory[scoreMarker.racesRun % 10] = this.finishCount;
                    // Once the last dog's place is written, every dog's racesRun is advanced,
                    // so the per-dog history buffers move on to a new entry.
                    if (this.finishCount == 5) {
                        for (num = 0; num < 6; num++) {
                            MainScreen.dogs[this.lanes[num]].racesRun++;
                        }
                    }
                    byte b = this.finishCount;
                    this.finishCount = (byte) (b + 1);
                }
                j += (int) step;
            }
            this.leadProgress = leadColumn;
            if (trackPath[leadKind][3] == (byte) 61 && leadKind != (byte) 0) {
                if (pace > 0) {
                    paceStep = -4;
                }
            } else if (pace < 54) {
                paceStep = 4;
            }
            pace = Math.min(54, Math.max(0, pace + paceStep));
            // After all six finish, the race lingers, and on the 36th such call the queue
            // advances.
            if (this.finishCount >= (byte) 6) {
                this.finishTicks++;
                if (this.finishTicks > 35) {
                    // On the betting screen the list shifts up by one, so selectedRace moves back
                    // to keep the same race selected; if that race has already started, the racing
                    // screen is queued.
                    if (GreyhoundCanvas.screenState == GreyhoundCanvas.SCREEN_BETTING) {
                        Race race = MainScreen.races[GreyhoundCanvas.selectedRace];
                        if (!race.isBeforeStart()) {
                            GameLoop.instance.enqueueByte(GreyhoundCanvas.SCREEN_RACING);
                        }
                        if (GreyhoundCanvas.selectedRace > 0) {
                            GreyhoundCanvas.selectedRace--;
                        }
                    }
                    // This race's arrays are released, the five later races move down one slot,
                    // and a new race fills slot 5.
                    MainScreen.races[0].release();
                    MainScreen.races[0] = null;
                    for (int rc = 0; rc < 5; rc++) {
                        MainScreen.races[rc] = MainScreen.races[rc + 1];
                    }
                    // The race now in slot 4 finishes any remaining simulations at once, so it has
                    // prices before it is scheduled.
                    if (MainScreen.races[4].progress < 50) {
                        MainScreen.races[4].computeOdds(true);
                    }
                    // Only the race moved into slot 4 is scheduled here; its raceNumber fixes its
                    // start tick.
                    MainScreen.races[4].scheduleStart();
                    MainScreen.races[5] = new Race();
                    // bankrupt holds when cash is at most 0 and no bet slot in the first five
                    // races has a stake other than -1.
                    GreyhoundCanvas.bankrupt = GreyhoundCanvas.cash <= 0;
                    for (int rc = 0; rc < 5; rc++) {
                        for (int br = 0; br < 3; br++) {
                            if (MainScreen.races[rc].bets[br][1] != -1) {
                                GreyhoundCanvas.bankrupt = false;
                            }
                        }
                    }
                }
            }
        }
        // Between the start tick and the first running tick, drift grows by ticks/2 per call; with
        // one call per tick, ticks 0–15 add up to 56. drawTrack shifts the gate by it.
        if (!(isBeforeStart() || running)) {
            this.drift += ((ticks * 50) / 100);
        }
        GameLoop.syncRepaint = true;
    }

    /**
     * Draws one dog's profile page offset by xvar − 176, so xvar 176 puts it at the screen origin.
     * It shows a speed bar, the last ten or fewer places and winnings as two linked charts,
     * won/lost totals and the dog's name.
     */
    public void drawProfile(Graphics g, int xvar, int num, int ticks) {
        int x = xvar - 176;
        int p;
        g.setColor(125, 125, 125);
        g.fillRect(x - 1, 23, 1, 181);
        ScoreMarker marker = MainScreen.dogs[this.lanes[num]];
        SpriteCache.drawSprite(g, 40, x + 14, 0, 0, 0, ticks);
        SpriteCache.drawSprite(g, 66, x, 19, 0, 0, ticks);
        // Speed maps 442 to 0 and each 40 above it to 50, floored at 0; e.g. 470 gives 28*50/40 =
        // 35.
        int speed = Math.max(0, (((laneSpeeds[marker.dogId] - 442) * 50) / 40));
        int i2 = 5;
        int step = 0;
        // The bar takes the highest step not above speed, shifted by dogId % 5 − 2 and capped at
        // 50. With 35 it passes 10, 15 and 25 and stops at 40, giving 23 to 27; below 10 it stays
        // 5.
        while (step < speedSteps.length && speedSteps[step] <= speed) {
            i2 = Math.min(speedSteps[step] + ((marker.dogId % 5) - 2), 50);
            step++;
        }
        g.setColor(100, 100, 100);
        g.fillRect(x + textLayout[2], textLayout[3], 50, 10);
        // Red falls and green rises with the bar: at 27, red is 255 − 13*6 = 177 and green is
        // capped at 255 from 324.
        g.setColor(Math.max(0, 255 - (i2 > 25 ? (i2 / 2) * 6 : 0)), Math.min(255, i2 * 12), 0);
        g.fillRect(x + textLayout[2], textLayout[3], i2, 10);
        g.setColor(103, 102, 95);
        g.drawRect(x + textLayout[2], textLayout[3], 50, 10);
        // The largest absolute winnings among the stored entries, at least 1, scales the bars so
        // they reach at most barLayout[3] = 18 pixels from the zero line.
        int i4 = (byte) 1;
        for (p = 0; p < marker.placeHistory.length && marker.racesRun > p; p++) {
            if (Math.abs(marker.winningsHistory[p]) > i4) {
                i4 = Math.abs(marker.winningsHistory[p]);
            }
        }
        int i6 = 0;
        int i7 = 0;
        int pintY = 0;
        int i8 = 0;
        int i9 = 0;
        // Once more than ten races are stored the buffer has wrapped, and racesRun % 10 is the
        // oldest entry; e.g. 13 races run plot slots 3–9, then 0–2.
        if (marker.racesRun > marker.placeHistory.length) {
            i6 = marker.racesRun % marker.placeHistory.length;
        }
        for (int i10 = 0; i10 < marker.placeHistory.length && marker.racesRun > i10; i10++) {
            int i11 = marker.placeHistory[(i10 + i6) % marker.placeHistory.length];
            g.setColor(20, 0, 225);
            // Three small rects form a dot on the place row; first place sits at ledLayout[1] and
            // each lower place 6 pixels further down.
            g.fillRect((x + ledLayout[0]) + (ledLayout[2] * i10) - 2, ledLayout[1] + (ledLayout[3] * i11) - 2, 2, 1);
            g.fillRect((x + ledLayout[0]) + (ledLayout[2] * i10) - 3, ledLayout[1] + (ledLayout[3] * i11) - 1, 4, 2);
            g.fillRect((x + ledLayout[0]) + (ledLayout[2] * i10) - 2, (ledLayout[1] + (ledLayout[3] * i11)) + 1, 2, 1);
            // Bar offset from the zero line: winnings −10 with a largest value of 20 give −9,
            // drawn 9 pixels below.
            int height = (marker.winningsHistory[(i10 + i6) % marker.placeHistory.length] * barLayout[3]) / i4;
            g.setColor(255, 20, 0);
            g.fillRect((x + barLayout[0]) + (barLayout[2] * i10) - 2, (barLayout[1] - height) - 2, 2, 1);

            g.fillRect((x + barLayout[0]) + (barLayout[2] * i10) - 3, (barLayout[1] - height) - 1, 4, 2);

            g.fillRect((x + barLayout[0]) + (barLayout[2] * i10) - 2, (barLayout[1] - height) + 1, 2, 1);
            // From the second entry on, each point is joined to the previous one by two one-pixel
            // lines; i7, pintY, i8 and i9 hold that previous point.
            if (i10 > 0) {
                g.setColor(20, 0, 225);
                g.drawLine(((i7 - 1) + x), pintY - 1, (x + ledLayout[0]) + (ledLayout[2] * i10) - 2, ledLayout[1] + (ledLayout[3] * i11) - 1);
                g.drawLine(((i7 - 1) + x), pintY - 0, (x + ledLayout[0]) + (ledLayout[2] * i10) - 2, ledLayout[1] + (ledLayout[3] * i11) - 0);
                g.setColor(255, 20, 0);
                g.drawLine(((i8 - 1) + x), i9 - 1, (x + barLayout[0]) + (barLayout[2] * i10) - 2, (barLayout[1] - height) - 1);
                g.drawLine(((i8 - 1) + x), i9 - 0, (x + barLayout[0]) + (barLayout[2] * i10) - 2, (barLayout[1] - height) - 0);
            }
            i7 = ledLayout[0] + (ledLayout[2] * i10);
            pintY = ledLayout[1] + (ledLayout[3] * i11);
            i8 = barLayout[0] + (barLayout[2] * i10);
            i9 = barLayout[1] - height;
        }
        g.setColor(20, 0, 225);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // The won and lost totals come from the per-pick credits made in advanceRace.
        TextRenderer.drawTextWithShadow(g, VinnieJones.currency + marker.totalWon + "/" + VinnieJones.currency + marker.totalLost, textLayout[0] + x, textLayout[1], 1, -3);
        SpriteCache.drawSprite(g, 30 + MainScreen.dogOrder[marker.dogId], x + 15, 27, 0, 0, ticks);
        TextRenderer.drawTextWithShadow(g, MainScreen.dogPrefixes[marker.dogId] + MainScreen.dogNames[marker.dogId], (x + 176) - 54, 2, 1, -3);
        g.setColor(0, 125, 125);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        TextRenderer.drawTextWithShadow(g, "< PREVIOUS", 17 + x, 198, 0, 0);

        TextRenderer.drawTextWithShadow(g, "NEXT >", 159 + x, 198, 2, 0);

    }

    /**
     * Draws a race's list row while state is -1: race number, total stake across its bet slots and
     * a countdown to startTime.
     */
    public void drawHeader(Graphics g, int idx, int ypos) {
        if (this.state == -1) {
            int amount = 0;
            for (int i = 0; i < 3; i++) {
                if (this.bets[i][1] > 0) {
                    amount += this.bets[i][1];
                }
            }
            int readyStart = this.startTime;
            // Ticks are turned into seconds at 150 ms each, the frameDelay drawLaneRow sets; e.g.
            // 800 ticks left show 2:00.
            int timeleft = (readyStart - GameLoop.frameTick) * 150 / 1000;
            boolean liveStatus = timeleft <= 0;
            // Only the first three rows get a clock, and later rows show --; seconds under 10 get
            // a leading zero.
            String timeleftText = idx < 3 ? timeleft / 60 + ":" + (timeleft % 60 < 10 ? "0" : "") + timeleft % 60 : "--";
            if (amount > 0) {
                g.setColor(90, 90, 255);
            } else {
                g.setColor(30, 255, 30);
            }
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            // Blue means bets are placed and green means none; once the countdown reaches zero,
            // red and "Race!" take over.
            if (liveStatus) {
                g.setColor(230, 45, 95);
            }
            TextRenderer.drawTextWithShadow(g, String.valueOf(this.raceNumber + 1), 21, ypos - 2, 1, -3);
            TextRenderer.drawTextWithShadow(g, VinnieJones.currency + TextRenderer.formatNumber(amount, 5), 75, ypos - 2, 1, -3);
            if (liveStatus) {
                TextRenderer.drawTextWithShadow(g, "Race!", 142, ypos - 2, 1, -3);
            } else {
                TextRenderer.drawTextWithShadow(g, timeleftText, 142, ypos - 2, 1, -3);
            }
        }
    }

    /**
     * Draws the bet type chooser for GreyhoundCanvas.betCount, centred on y 137 with rows 20
     * pixels tall, and frames the row at comboIndex.
     */
    public void drawBetModeMenu(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        GreyhoundCanvas.fastAnimFrame++;
        // Example: four names give listHeight 80, so the box spans y 77 to 183.
        listHeight = GreyhoundCanvas.betTypeNames[GreyhoundCanvas.betCount].length * 20;
        int pos = 137;
        g.setColor(0);
        g.fillRect(17, (pos - (listHeight / 2)) - 20, 138, (listHeight + 26));
        g.setColor(255, 255, 255);
        g.drawRect(17, (pos - (listHeight / 2)) - 20, 138, (listHeight + 26));
        for (int i = 0; i < GreyhoundCanvas.betTypeNames[GreyhoundCanvas.betCount].length; i++) {
            g.setColor(255, 255, 255);
            g.drawRect(44, ((pos - (listHeight / 2)) + (i * 20)), 88, 20);
            // fastAnimFrame rises on every call, so the chosen name turns red on even frames and
            // blinks.
            if (!(GreyhoundCanvas.fastAnimFrame % 2 >= 1 || GreyhoundCanvas.comboIndex != i)) {
                g.setColor(255, 0, 0);
            }
            TextRenderer.drawTextWithShadow(g, GreyhoundCanvas.betTypeNames[GreyhoundCanvas.betCount][i], 88, (((pos - 20) + 5) + (i * 20)), 1, -3);
        }
        g.setColor(255, 255, 255);
        TextRenderer.drawTextWithShadow(g, "SELECT BET MODE", 88, (((pos - 20) + 5) - 20), 1, -3);
        g.setColor(15132190);
        g.drawRect(45, (pos - (listHeight / 2)) + (20 * GreyhoundCanvas.comboIndex), 86, 20);
        g.drawRect(44, ((pos - (listHeight / 2)) + (20 * GreyhoundCanvas.comboIndex)) - 1, 88, 22);
        g.drawRect(43, (pos - (listHeight / 2)) + (20 * GreyhoundCanvas.comboIndex) + 1, 90, 18);
    }

    /**
     * Draws one lane's betting row while state is -1: lane number, dog name, price, the stake on
     * that lane, and a marker for the lane's bet mode.
     */
    public void drawLaneRow(Graphics g, int index, int row, int highlightedLane) {
        if (GameLoop.frameDelay != 150) {
            GameLoop.frameDelay = 150;
        }
        ScoreMarker marker = MainScreen.dogs[this.lanes[index]];
        if (this.state == -1) {
            g.setColor(230, 230, 30);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            TextRenderer.drawTextWithShadow(g, String.valueOf(index + 1), 8, (row - 1) - 2, 1, -3);
            TextRenderer.drawTextWithShadow(g, MainScreen.dogNames[marker.dogId], 21, (row - 1) - 2, 0, -3);
            // Whole-number value of the price, used for the colour bands; e.g. 7:2 gives 3.
            int price = this.oddsDenominator[index] / this.oddsNumerator[index];
            if (needsSimplify) {
                // reduce the odds fraction by its largest common divisor
                for (int j = 0; j < this.oddsNumerator[index]; j++) {
                    if (this.oddsDenominator[index] % (this.oddsNumerator[index] - j) == 0 && this.oddsNumerator[index] % (this.oddsNumerator[index] - j) == 0) {
                        byte[] bArr = this.oddsDenominator;
                        bArr[index] = (byte) (bArr[index] / (this.oddsNumerator[index] - j));
                        byte[] bArr2 = this.oddsNumerator;
                        bArr2[index] = (byte) (bArr2[index] / (this.oddsNumerator[index] - j));
                        break;
                    }
                }
            }
            // The request is cleared after this row, so a single request reduces only the row
            // drawn while it is set.
            needsSimplify = false;
            // Bands: 10 and above bright red, 5–9 dark red, 3–4 dark green, below 3 bright green.
            g.setColor(255, 20, 20);
            if (price < 10) {
                g.setColor(150, 0, 0);
            }
            if (price < 5) {
                g.setColor(0, 110, 0);
            }
            if (price < 3) {
                g.setColor(0, 190, 0);
            }
            g.fillRect(94, row - 2, 33, 13);
            g.setColor(230, 230, 30);
            TextRenderer.drawTextWithShadow(g, this.oddsDenominator[index] + ":" + this.oddsNumerator[index], 111, (row - 1) - 2, 1, -3);

            price = 0;
            // Stake shown for this lane: each slot naming the lane adds stake divided by its
            // picks, and the remainder goes to the slot's first pick. E.g. 10 over 3 picks shows 4
            // on the first and 3 on the others. Empty slots hold -1 picks and never match.
            for (int i = 0; i < 3; i++) {
                if (this.bets[i][5] == index || this.bets[i][6] == index || this.bets[i][7] == index) {
                    price += this.bets[i][1] / this.bets[i][4];
                    int j = this.bets[i][1] % this.bets[i][4];
                    if (this.bets[i][5] == index) {
                        price += j;
                    }
                }
            }

            // lastColor keeps the row's colour for the highlight bar drawn below.
            if (GreyhoundCanvas.betModeByDog[index] > 0) {
                g.setColor(lastColor = 16392224);
            } else if (price > 0) {
                g.setColor(lastColor = 5921535);
            } else {
                g.setColor(lastColor = 15132190);
            }
            String betStr = TextRenderer.formatNumber(price, 4);
            TextRenderer.drawTextWithShadow(g, VinnieJones.currency + betStr, 152, (row - 1) - 2, 1, -3);
            // In betMode 5, the highlighted lane's left part is covered by a bar in lastColor
            // labelled -BETTING-.
            if (highlightedLane == index && GreyhoundCanvas.betMode == 5) {
                g.fillRect(18, row - 2, 78, 13);
                g.setColor(255, 255, 0);
                g.drawRect(17, row - 3, 79, 14);
                TextRenderer.drawTextWithShadow(g, "-BETTING-", 57, (row - 1) - 2, 1, -3);
                g.setColor(0);
                g.fillRect(-1, 12 + row, 20, 1);
            }
            if (GreyhoundCanvas.betModeByDog[index] > 0) {
                TextRenderer.drawLabel(g, GreyhoundCanvas.blankLabels[GreyhoundCanvas.betModeByDog[index]], 172, row, 2);
            }
        }
    }

    /**
     * Draws the live track view, placing positions relative to screen x 88 for the lead dog. It
     * draws tiles, finish line, start gate, dogs, the start gantry or the minimap, the lead dog's
     * name and the scrolling strips at the bottom.
     */
    public void drawTrack(Graphics g) {
        int j;
        trackDrawn = true;
        GreyhoundCanvas.autoScrolling = false;
        // Loads every sprite drawn below before drawing starts; 127 is the minimap background.
        SpriteCache.ensureLoaded(3, GameLoop.frameTick);
        SpriteCache.ensureLoaded(5, GameLoop.frameTick);
        SpriteCache.ensureLoaded(15, GameLoop.frameTick);
        SpriteCache.ensureLoaded(25, GameLoop.frameTick);
        SpriteCache.ensureLoaded(41, GameLoop.frameTick);
        SpriteCache.ensureLoaded(45, GameLoop.frameTick);
        SpriteCache.ensureLoaded(60, GameLoop.frameTick);
        SpriteCache.ensureLoaded(61, GameLoop.frameTick);
        SpriteCache.ensureLoaded(62, GameLoop.frameTick);
        SpriteCache.ensureLoaded(67, GameLoop.frameTick);
        SpriteCache.ensureLoaded(72, GameLoop.frameTick);
        SpriteCache.ensureLoaded(127, GameLoop.frameTick);
        if (GameLoop.frameDelay != 100) {
            GameLoop.frameDelay = 100;
        }
        int gy = 0;
        // The leader is the first lane with the greatest distance; gy keeps that lane.
        ScoreMarker mrkr2 = MainScreen.dogs[this.lanes[0]];
        for (j = 1; j < 6; j++) {
            ScoreMarker other = MainScreen.dogs[this.lanes[j]];
            if (other.distance > mrkr2.distance) {
                gy = j;
                mrkr2 = other;
            }
        }
        // First tile x, so tile edges move with the leader's distance modulo 52. E.g. distance 130
        // gives 52 − 26 − 104 = −78, and tiles follow every 52 pixels until x reaches 176.
        int ox = 52 - mrkr2.distance % 52 - 104;
        // Track distance of the first tile: leadProgress rounded down to a tile, minus 88; e.g.
        // 130 gives 104 − 88 = 16.
        int pg = this.leadProgress / 52 * 52 - 88;
        int x;
        // Finds the path row whose range holds that distance; a negative distance stays on row 0.
        for (x = 0; pg >= trackPath[x + 1][2]; x++) {
        }
        // track tiles: 3 straight, 61 bend, 60 and 62 join them
        short tile = trackPath[x][3];
        while (ox < 176) {
            SpriteCache.drawSprite(g, tile, ox, 0, 0, 0, GameLoop.frameTick);
            pg += 52;
            ox += 52;
            // Going from a straight (3) row to a bend (61) row draws one 60 tile first, and from a
            // bend to a straight one 62 tile. Each join tile skips the row check for that step.
            if (tile == 60) {
                tile = 61;
                continue;
            }
            if (tile == 62) {
                tile = 3;
                continue;
            }
            if (pg >= trackPath[x + 1][2]) {
                x++;
                if (tile == 3 && trackPath[x][3] == 61) {
                    tile = 60;
                    continue;
                }
                if (tile == 61 && trackPath[x][3] == 3) {
                    tile = 62;
                }
            }
        }
        g.setColor(192, 192, 192);
        // Finish line at 3751 − lead distance, which is 88 plus the leader's remaining distance to
        // 3663.
        g.fillRect(3751 - mrkr2.distance, 60, 2, 132);
        // The gate stands at x 110 plus the drift that advanceRace accumulated after the start.
        int bx = 110 + this.drift;
        int jitter = 0;
        int ix = 0;
        int iy = 2;
        // While not stopped, random one-pixel jitters shake the gate. Before running, iy follows
        // the ticks since start: 0 below tick 8, 1 for ticks 8–15.
        if (!GameLoop.stopped) {
            jitter = BaseCanvas.random.nextInt() % 3 == 0 ? 1 : 0;
            ix = BaseCanvas.random.nextInt() % 5 == 0 ? 1 : 0;
            if (!running) {
                iy = (GameLoop.frameTick - this.startTime) / 8;
            }
        }
        g.setColor(80, 73, 62);
        // swt is 0 at full pace and rises to 14 as pace falls to 0; e.g. pace 27 gives 7.
        int swt = (14 * (-(pace - 54))) / 54;
        g.fillRect(((bx + ix) - 12) - 2 - 2, 55, 24, 5);
        g.drawLine((bx - 2 + ix) - 2, 60, bx - 2 - offsets[iy + jitter + swt][0], 126);
        SpriteCache.drawSprite(g, 39, ((bx + ix) - offsets[iy + jitter + swt][0]) - 3 - 2, (110 - offsets[iy + jitter + swt][1]) + 16, 0, 0, GameLoop.frameTick);
        SpriteCache.drawSprite(g, 38, (bx + ix) - 12 - 2, 39, 0, 0, GameLoop.frameTick);
        g.setColor(201, 201, 201);
        g.drawLine(bx + ix - 2, 45, bx - offsets[iy + jitter + swt][0], 110);
        SpriteCache.drawSprite(g, 37, (bx + ix) - offsets[iy + jitter + swt][0] - 3, (110 - offsets[iy + jitter + swt][1]), 0, 0, GameLoop.frameTick);
        int flagWidth = 52;
        // x of the start gantry, 62 − lead distance; it is drawn while above −45, that is until
        // the leader reaches 107.
        leaderOffset = 88 - flagWidth / 2 - mrkr2.distance;
        if (leaderOffset > -45) {
            SpriteCache.drawSprite(g, 69, leaderOffset, 26, 0, 0, GameLoop.frameTick);
        }
        // Dogs are drawn over sprite 69 and under sprites 68 and 70.
        for (j = 0; j < 6; j++) {
            MainScreen.dogs[this.lanes[j]].drawMarker(g, ((GameLoop.frameTick - this.startTime) - 16) + 88, mrkr2.distance, j);
        }
        if (leaderOffset > -45) {
            SpriteCache.drawSprite(g, 68, leaderOffset - 4, 24, 0, 0, GameLoop.frameTick);
            // Sprite 70 sits at y 24 before running and at y 11 afterwards.
            if (!running) {
                SpriteCache.drawSprite(g, 70, (leaderOffset + flagWidth) - 5, 24, 0, 0, GameLoop.frameTick);
            } else {
                SpriteCache.drawSprite(g, 70, (leaderOffset + flagWidth) - 5, 11, 0, 0, GameLoop.frameTick);
            }
        }
        // The minimap replaces the gantry once the gantry is off screen, while running and until
        // bets are settled.
        if (!settled && running && leaderOffset <= -45) {
            // minimap with one dot per dog
            SpriteCache.drawSprite(g, 127, 175, 1, 121, 0, 0);
            // Example: a dot 200 into segment 0, which runs from x −62 to −27 over 439 units, sits
            // at −62 + 200*35/439 = −47, so x = 118 − 47 − 4 plus rowOffset/15.
            for (j = 0; j < 6; j++) {
                ScoreMarker dot = MainScreen.dogs[this.lanes[j]];
                g.setColor(colors[j]);
                // Each dot is interpolated along its current segment: segmentDistance / segmentLength is the
                // fraction of the segment covered.
                g.fillRect(118 + trackPath[dot.segment][0] - 4 + dot.rowOffset / 15 + dot.segmentDistance * (trackPath[dot.segment + 1][0] - trackPath[dot.segment][0]) / dot.segmentLength, 18 + dot.rowOffset / 22 + trackPath[dot.segment][1] + dot.segmentDistance * (trackPath[dot.segment + 1][1] - trackPath[dot.segment][1]) / dot.segmentLength, 3, 3);
            }
        }
        if (!settled && running) {
            g.setColor(0);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.setColor(16776960);
            TextRenderer.drawTextWithShadow(g, "LEAD DOG", 28, 7, 1, 1);
            g.setColor(((GameLoop.frameTick & 3) <= 1 ? 16777215 : 10526975));
            TextRenderer.drawTextWithShadow(g, MainScreen.dogNames[mrkr2.dogId], 27, 22, 1, 1);
            g.setColor(16776960);
            // gy is the leader's lane, so the 1st label sits 12 pixels right of the 88 mark and
            // follows the leader's row.
            TextRenderer.drawTextWithShadow(g, GreyhoundCanvas.blankLabels[1], ((MainScreen.dogs[this.lanes[gy]].distance - mrkr2.distance) + 88) + 12, ((61 + mrkr2.rowOffset) - 7), 0, 1);
        }
        // Two strips of sprite 25, 83 pixels apart, scroll left at 9 and 12 pixels per tick while
        // running and stand still otherwise.
        for (j = !running ? 0 : -((GameLoop.frameTick * 9) % 83); j < 176; j += 83) {
            SpriteCache.drawSprite(g, 25, j, 188, 0, 0, GameLoop.frameTick);
        }
        for (j = !running ? 0 : -((GameLoop.frameTick * 12) % 83); j < 176; j += 83) {
            SpriteCache.drawSprite(g, 25, j, 204, 0, 0, GameLoop.frameTick);
        }
        GreyhoundCanvas.drawHelpButtons(g, (byte) 1);
    }

    /**
     * Drops this race's arrays. advanceRace calls it on the finished race before removing it from
     * the queue; afterwards, methods that read lanes, bets, placings or prices fail on this
     * object.
     */
    public void release() {
        this.lanes = null;
        this.placings = null;
        this.oddsNumerator = null;
        this.oddsDenominator = null;
        if (this.bets != null) {
            for (int i = 0; i < this.bets.length; i++) {
                this.bets[i] = null;
            }
        }
        this.bets = (int[][]) null;
        if (this.placeCounts != null) {
            for (int i = 0; i < this.placeCounts.length; i++) {
                this.placeCounts[i] = null;
            }
        }
        this.placeCounts = (byte[][]) null;
    }
}
