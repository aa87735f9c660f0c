/*
 * Draws one runner's marker on the race track with its shadow and, above it, the stake backed on
 * that runner. Before a race starts it uses one fixed pose and blinks a highlight if a live bet
 * names the runner; during a race it cycles through nine poses. The x position comes from the
 * runner's distance relative to a scroll value, and the y from a fixed baseline plus rowOffset.
 * Each marker also holds per-runner tallies of races, places and winnings.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ScoreMarker {
    /**
     * Added to a frame index according to the runner's slot in MainScreen.dogOrder modulo 3,
     * choosing one of three sprite sets.
     */
    final static byte[] yOffsets = {0, 10, 40};
    /**
     * Pose frames; anchorOffsets and shadowOffsets use the same index, so all three tables must
     * keep nine entries.
     */
    final static byte[] frameIndexes = {6, 8, 10, 12, 14, 7, 9, 11, 13};
    final static byte[][] anchorOffsets = {{3, 3}, {6, 3}, {7, 3}, {8, 0}, {0, 2}, {6, 3}, {8, 4}, {9, 1}, {2, 0}};
    final static byte[][] shadowOffsets = {{0, 2}, {3, 1}, {1, 3}, {2, 0}, {-2, 1}, {1, 1}, {5, 3}, {1, 1}, {0, 1}};

    public int     racesRun;
    public byte[]  placeHistory;
    public int[]   winningsHistory;
    public int     totalWon;
    public int     totalLost;
    public static int instanceCount = 0;
    public int       dogId;
    public int     lane;
    public int       sideStep;
    public int       sideStepTicks;
    public int     distance;
    public int     rowOffset;
    public int       place;
    public byte      segment;
    public int       segmentLength;
    public int       segmentStart;
    public int     segmentDistance;

    {
        racesRun = 0;
        // The histories keep room for ten races.
        placeHistory = new byte[10];
        winningsHistory = new int[10];
        totalWon = 0;
        totalLost = 0;
    }

    public ScoreMarker() {


        // Dogs are numbered 0 to 15 in the order they are created, the index of their name in
        // MainScreen.dogNames; the number also sets them out of step in their animation.
        dogId = (instanceCount++) % 16;
        racesRun = 0;
    }

    public void drawMarker(Graphics graphics, int i, int j, int k) {
        // Mirrors and doubles the distance around 61; with distance 10 and j 0 the x is
        // 2*71-61 = 81.
        int l = 2 * (distance - j + 61) - 61;
        // The y position of the marker's baseline; the sprites are drawn 16 pixels above it.
        int i1 = 69 + rowOffset;
        // The fixed standing pose: frame 14 with anchor {0,2}, so a runner whose dogOrder slot is
        // 1 uses sprite 24.
        int j1 = 4;
        if(!Race.running) {
            SpriteCache.drawSprite(graphics, frameIndexes[j1] + yOffsets[MainScreen.dogOrder[dogId] % 3], (l - anchorOffsets[j1][0]) + (dogId % 3), (i1 - anchorOffsets[j1][1]) - 16, 0, 0, i);
            // The shadow sprite number is the frame plus 67 plus k times 9; for k 2 this gives
            // 14+67+18 = 99.
            SpriteCache.drawSprite(graphics, frameIndexes[j1] + 67 + k * frameIndexes.length, (l - shadowOffsets[j1][0]) + (dogId % 3) + 17, (i1 - shadowOffsets[j1][1]) - 16, 0, 0, i);
            boolean flag = false;
            for(int k1 = 0; k1 < 3; k1++)
                if(MainScreen.races[0].bets[k1][1] > 0 && (MainScreen.races[0].bets[k1][5] == k || MainScreen.races[0].bets[k1][6] == k || MainScreen.races[0].bets[k1][7] == k))
                {
                    flag = true;
                    break;
                }

            // The highlight is shown on 3 ticks out of every 6.
            if(flag && GameLoop.instance.frameTick % 6 < 3)
                SpriteCache.drawSprite(graphics, 41, ((l - anchorOffsets[j1][0]) - 2) + (dogId % 3), (i1 - anchorOffsets[j1][1]) - 18, 0, 0, i);
        } else {
            // While racing, the frame cycles through all 9 entries, offset by dogId so markers are
            // not in step.
            SpriteCache.drawSprite(graphics, frameIndexes[(i + dogId) % frameIndexes.length] + yOffsets[MainScreen.dogOrder[dogId] % 3], l - anchorOffsets[(i + dogId) % frameIndexes.length][0], (i1 - anchorOffsets[(i + dogId) % frameIndexes.length][1]) - 16, 0, 0, i);
            SpriteCache.drawSprite(graphics, frameIndexes[(i + dogId) % frameIndexes.length] + 67 + k * frameIndexes.length, (l - shadowOffsets[(i + dogId) % frameIndexes.length][0]) + 17, (i1 - shadowOffsets[(i + dogId) % frameIndexes.length][1]) - 16, 0, 0, i);
        }
        int l1 = 0;
        // Unlike the highlight check, this sum also counts bets whose stake column is not
        // positive.
        for(int i2 = 0; i2 < 3; i2++)
            if(MainScreen.races[0].bets[i2][5] == k || MainScreen.races[0].bets[i2][6] == k || MainScreen.races[0].bets[i2][7] == k)
                l1 += MainScreen.races[0].bets[i2][1] / MainScreen.races[0].bets[i2][4];

        if(l1 > 0) {
            // The standard MIDP constants for a proportional, plain, small font.
            graphics.setFont(Font.getFont(64, 0, 8));
            String s = String.valueOf(l1);
            graphics.setColor(180, 255, 180);
            // The amount is light green on ticks 0 to 4 of every 10 and white on ticks 5 to 9.
            if(GameLoop.instance.frameTick % 10 > 4)
                graphics.setColor(255, 255, 255);
            int l2 = graphics.getFont().stringWidth(VinnieJones.currency + s);
            // The text is right-aligned to end at the marker's x, just above its baseline.
            TextRenderer.drawTextWithShadow(graphics, VinnieJones.currency + s, l - l2, i1 - graphics.getFont().getHeight() - 2, 0, -1);
        }
    }

}
