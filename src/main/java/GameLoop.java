/*
 * Runs a fixed-rate game loop on its own maximum-priority thread, with shared static flags that
 * other code reads and sets. Each pass of run applies queued bytes, calls the onTick hook,
 * optionally repaints the current canvas and waits for it, frees stale sprite-cache slots, then
 * sleeps out the rest of the frameDelay period. While paused it only polls every 250 ms. The
 * splash and board helpers create their views lazily and draw them only once created.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameLoop extends Thread {

    public static byte          state         = 0;
    public static boolean       syncRepaint   = true;
    public static boolean       running       = true;
    public int                  frameCount    = 0;
    public static volatile boolean repaintDone  = false;
    public static int           frameDelay    = 120;
    public static long          lastSleep     = 0;
    public static int           frameTick     = 0;
    public static boolean       paused        = false;
    public static boolean       stopped       = false;
    static byte                 currentByte   = -1;
    public BoardView            gameView;
    public FadeScreen           splash;
    /**
     * Holds at most 8 entries between loop passes; queueSize counts the entries in use.
     */
    static byte[]               byteQueue     = new byte[8];
    static byte                 queueSize     = 0;

    public static GameLoop instance = null;

    public GameLoop() {
        setPriority(Thread.MAX_PRIORITY);
        // The static instance is replaced by whichever GameLoop was constructed last.
        instance = this;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void enqueueByte(byte a) {
        byteQueue[queueSize] = a;
        queueSize++;
        return;
    }

    private void flushQueue() {
        // Each queued byte overwrites currentByte in turn, so after the flush only the last byte
        // queued remains.
        for(int i = 0; i < queueSize; i++) {
            setCurrentByte(byteQueue[i]);
        }
        queueSize = (byte)0;
        return;
    }

    public void setCurrentByte(byte b) {
        currentByte = b;
    }

    public void onTick() {
    }

    void loadSplash(String imagePath, int duration, char[] colors, byte[] stages) {
        splash = new FadeScreen();
        splash.start(imagePath, duration, colors[0], colors[1], colors[2], colors[3], colors[4], colors[5], stages[0], stages[1], stages[2], stages[3]);
    }

    boolean renderSplash(Graphics graphics) {
        // Returns true only when a splash has been loaded and its draw call returns false; with no
        // splash loaded it returns false.
        if(splash != null && !splash.draw(graphics)) {
            return true;
        } else {
            return false;
        }
    }

    void initBoard(int x, int y, String labels[][], int positions[][]) {
        gameView = new BoardView();
        gameView.layoutMenu(x, y, labels, positions);
    }

    void renderBoard(Graphics graphics) {
        if(gameView != null) {
            // frameCount rises only on frames where a board exists, so it counts board draws, not
            // loop passes.
            frameCount = frameCount + 1;
            gameView.draw(graphics, frameCount);
        }
    }

    public void onRender(Graphics graphics) {
    }

    public void run() {


        while(true)
            if(paused)
                try {
                    Thread.sleep(250);
                }
                catch(Exception _ex) { }
            else
            {
                long l = System.currentTimeMillis();
                flushQueue();


                onTick();
                if(syncRepaint)
                {
                    // The flag is cleared before the repaint request so a report left over from
                    // the previous frame cannot end the wait early.
                    repaintDone = false;
                    ((Canvas) BaseCanvas.current).repaint();
                    ((Canvas) BaseCanvas.current).serviceRepaints();
                    // Spin until the canvas reports that painting has finished
                    while (!repaintDone) {
                    }
                }

                // The busy flag keeps the cache from being swept while another user holds it; if
                // it is set, this frame's sweep is skipped.
                if (!SpriteCache.busy) {
                    SpriteCache.busy = true;
                    try {
                        // Release cached images not used during the last 5 ticks
                        int i;
                        if (SpriteCache.cachedCount > 0)
                            for (i = 0; i < 20; i = i + 1) {
                                // For example, a slot stamped at tick 10 is freed once frameTick
                                // reaches 16, since 15 < 16.
                                if (SpriteCache.slotOwner[i] >= 0 && SpriteCache.slotTimes[i] + 5 < GameLoop.frameTick) {
                                    SpriteCache.images[SpriteCache.slotOwner[i]] = null;
                                    System.gc();

                                    SpriteCache.slotOwner[i] = -1;
                                    SpriteCache.cachedCount--;
                                }
                            }
                    } catch (Exception _ex) {
                    }
                    SpriteCache.busy = false;
                }
                l = System.currentTimeMillis() - l;
                lastSleep = 0L;
                try {
                    if (l < (long) frameDelay) {
                        // With frameDelay 120 and a pass taking 30 ms, the thread sleeps 90 ms; a
                        // pass of 120 ms or more gets no sleep and lastSleep stays 0.
                        lastSleep = frameDelay - (int) l;
                        Thread.sleep(frameDelay - (int) l);
                    }
                } catch (Exception ex) {
                }
                // While stopped, passes still run but the tick counter stays frozen.
                if (!paused && !stopped)
                    GameLoop.frameTick++;
            }
    }
}
