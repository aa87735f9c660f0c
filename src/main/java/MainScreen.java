/**
 * Sets up the greyhound betting game on top of BaseCanvas: it supplies the image and sound tables,
 * creates the GreyhoundCanvas game loop and loads or creates the SAVE record store. Construction
 * runs BaseCanvas's constructor first, which calls the overridden loadGame, and only then this
 * class's body, which hands the sound tables to preloadSounds. initGame resets money and dog
 * markers for a new game, updateTracks is the per-tick step that refreshes odds and moves running
 * races, and the playEffect methods call playSound with fixed effect ids.
 */
public class MainScreen extends BaseCanvas {
   public static boolean gameReady = false;
   /**
    * Built at class load and built again by the main menu, which shows after VinnieJones has read
    * the currency.
    */
   public static String maxBetString = "BET LIMIT AT " + VinnieJones.currency + "9999";
   public static final String[] messages = new String[]{"Congratulations!", "-Type your name and press [OK]", "-Press right softkey to exit", " without saving.", "-Press [*] to delete name."};
   /**
    * dogNames, dogPrefixes and dogOrder are parallel, 16 entries each: at index 7 the prefix is
    * "Rapid ", the name "Ranger" and the picture 3.
    */
   public static final String[] dogNames = new String[]{"Bullet", "Baby", "Ban", "Barrel", "Jonesey", "Mumba", "Jacket", "Ranger", "Bones", "Dodge", "Breeze", "Gipsy", "Brook", "Firefly", "Cracker", "Titan"};
   public static final String[] dogPrefixes = new String[]{"Smoking ", "Smoking ", "Smoking ", "Smoking ", "Smoking ", "Smoking ", "Smoking ", "Rapid ", "", "", "", "", "", "", "", ""};
   /**
    * Holds 16 entries, each in 0..5: the dog's picture among the six in Fotos.
    */
   public static final byte[] dogOrder = new byte[]{3, 1, 2, 4, 0, 5, 1, 3, 2, 0, 5, 3, 1, 0, 2, 4};
   /**
    * Rebuilt by initGame with 16 markers, the same count as dogNames.
    */
   public static ScoreMarker[] dogs;
   /**
    * updateTracks reads slots 0 to 5, so this needs at least six slots; null slots are skipped.
    */
   public static Race[] races;
   public static int maxBet = 10;
   static MainScreen instance2;
   public static int phase = 0;
   public static String pendingText = null;
   public static String statusText = null;
   public static String[] nameSlots = new String[3];
   public static boolean[] slotFlags = new boolean[]{false, false, false};
   public static final Resource[] resourceTable;
   public static String[] soundPaths2;
   public static short[][] soundInfo2;

   /**
    * Resets money and the per-dog markers for a new game. gameReady stays false for the whole
    * reset, so updateTracks does not advance races while the dogs are being rebuilt.
    */
   static void initGame() {
      gameReady = false;
      GameLoop.frameTick = 20;
      phase = 0;
      // Reseeds the shared generator from the clock, replacing BaseCanvas's fixed seed 0, so each
      // new game differs.
      BaseCanvas.random.setSeed(System.currentTimeMillis());
      GreyhoundCanvas.bonusCash = 1000;
      GreyhoundCanvas.cash = 1000;
      GreyhoundCanvas.refund = 0;
      // Fresh markers on every call, so nothing from a previous game carries over.
      dogs = new ScoreMarker[16];

      for(int i = 0; i < 16; ++i) {
         dogs[i] = new ScoreMarker();
      }

      gameReady = true;
   }

   /**
    * By the time this body runs loadGame has already finished inside super(); preloadSounds runs
    * last, so soundInfo is null until then.
    */
   public MainScreen() {
      this.setFullScreenMode(true);
      instance2 = this;
      preloadSounds(soundPaths2, soundInfo2);
   }

   public void loadGame() throws Exception {
      // loadSaveFlag runs here, not in the constructor: BaseCanvas's constructor calls loadGame
      // before this class's constructor body, and loadGame branches on hasSaveData.
      this.loadSaveFlag("SAVE");
      // Set before super.loadGame, which passes resources to SpriteCache.load.
      resources = resourceTable;
      // Must exist before super.loadGame calls start on it.
      GameLoop.instance = new GreyhoundCanvas();
      if(hasSaveData) {
         GreyhoundCanvas.instance.loadRecord();
      } else {
         // No saved data: the store is cleared and the current state is written at once through
         // GreyhoundCanvas.saveRecord.
         resetStore("SAVE");
         GreyhoundCanvas.instance.saveRecord();
      }

      // Read after the save is loaded or written, so the stored sound setting applies before the
      // loop starts.
      soundEnabled = GreyhoundCanvas.soundOn2;
      super.loadGame();
   }

   /**
    * The first pass refreshes odds only for races not yet started and below progress 50; the
    * second advances started races, and only while gameReady is true, so initGame's reset never
    * moves a race. races must not be null.
    */
   public void updateTracks() {
      int updated = 0;

      int i;
      // updated can never pass i, so with six races the "updated < 6" test never ends the loop
      // early.
      for(i = 0; i < 6 && updated < 6; ++i) {
         if(races[i] != null && !races[i].started && races[i].progress < 50) {
            races[i].computeOdds(false);
            ++updated;
         }
      }

      if(gameReady) {
         for(i = 0; i < 6; ++i) {
            if(races[i] != null && races[i].started) {
               races[i].advanceRace();
            }
         }
      }

   }

   /**
    * Id 3 is /FX/Win.mid in soundPaths2.
    */
   public static final void playEffect3() {
      playSound((byte)3, (byte)1);
   }

   /**
    * Id 0 is in playSound's skip list, so this makes no sound; playEffect4, playEffect5 and
    * playEffect7 are silent for the same reason.
    */
   public static final void playEffect0() {
      playSound((byte)0, (byte)1);
   }

   /**
    * Id 1 plays /FX/Accept.mid; playEffect10 plays the same file through its own table row.
    */
   public static final void playEffect1() {
      playSound((byte)1, (byte)1);
   }

   public static final void playEffect10() {
      playSound((byte)10, (byte)1);
   }

   public static final void playEffect4() {
      playSound((byte)4, (byte)1);
   }

   public static final void playEffect2InGame() {
      // Plays only from SCREEN_RACING on, during a game; on the other screens the call is silent.
      if(GameLoop.currentByte >= GreyhoundCanvas.SCREEN_RACING) {
         playSound((byte)2, (byte)1);
      }

   }

   public static final void playEffect5() {
      playSound((byte)5, (byte)1);
   }

   /**
    * This and playDecreaseEffect both use id 0, which playSound skips.
    */
   public static final void playIncreaseEffect() {
      playSound((byte)0, (byte)1);
   }

   public static final void playDecreaseEffect() {
      playSound((byte)0, (byte)1);
   }

   public static final void playEffect6InGame() {
      // Plays only during a game, the same threshold as playEffect2InGame.
      if(GameLoop.currentByte >= GreyhoundCanvas.SCREEN_RACING) {
         // Id 6 is also in playSound's skip list, so this call makes no sound even in a game.
         playSound((byte)6, (byte)1);
      }

   }

   public static final void playEffect7() {
      playSound((byte)7, (byte)1);
   }

   static {
      // Named entries carry an image name and a type byte of 16, 3 or 0; the int arrays read as x,
      // y, width and height, as in the Galgo1 rows where each x is the previous x plus width: 0+46
      // = 46, 46+49 = 95. The six rectangles after Fotos are the pictures dogOrder picks from.
      resourceTable = new Resource[]{new Resource("Title", (byte)16), new Resource("Bookies", (byte)16), new Resource("Insert", (byte)3), new Resource("track1", (byte)16), new Resource("Vinnie", (byte)16), new Resource("Galgo1", (byte)16), new Resource(new int[]{0, 0, 46, 26}), new Resource(new int[]{46, 0, 49, 26}), new Resource(new int[]{95, 0, 48, 25}), new Resource(new int[]{0, 26, 49, 26}), new Resource(new int[]{49, 26, 53, 26}), new Resource(new int[]{102, 25, 56, 24}), new Resource(new int[]{0, 52, 56, 23}), new Resource(new int[]{56, 53, 46, 23}), new Resource(new int[]{103, 50, 43, 25}), new Resource("Galgo2", (byte)16), new Resource(new int[]{0, 0, 46, 26}), new Resource(new int[]{46, 0, 49, 26}), new Resource(new int[]{95, 0, 48, 25}), new Resource(new int[]{0, 26, 49, 26}), new Resource(new int[]{49, 26, 53, 26}), new Resource(new int[]{102, 25, 56, 24}), new Resource(new int[]{0, 52, 56, 23}), new Resource(new int[]{56, 53, 46, 23}), new Resource(new int[]{103, 50, 43, 25}), new Resource("Publico00", (byte)16), new Resource("Flechas", (byte)16), new Resource(new int[]{0, 0, 25, 12}), new Resource(new int[]{25, 0, 25, 12}), new Resource("Fotos", (byte)16), new Resource(new int[]{0, 75, 54, 37}), new Resource(new int[]{0, 37, 54, 37}), new Resource(new int[]{0, 0, 54, 37}), new Resource(new int[]{54, 74, 54, 37}), new Resource(new int[]{54, 37, 54, 37}), new Resource(new int[]{54, 0, 54, 37}), new Resource("hueso", (byte)0), new Resource(new int[]{0, 0, 6, 15}), new Resource(new int[]{6, 0, 23, 10}), new Resource(new int[]{29, 0, 6, 15}), new Resource("Tira", (byte)3), new Resource("Borde", (byte)16), new Resource("IconoOK", (byte)0), new Resource("IconoNO", (byte)0), new Resource("ganar", (byte)16), new Resource("Galgo3", (byte)16), new Resource(new int[]{0, 0, 46, 26}), new Resource(new int[]{46, 0, 49, 26}), new Resource(new int[]{95, 0, 48, 25}), new Resource(new int[]{0, 26, 49, 26}), new Resource(new int[]{49, 26, 53, 26}), new Resource(new int[]{102, 25, 56, 24}), new Resource(new int[]{0, 52, 56, 23}), new Resource(new int[]{56, 53, 46, 23}), new Resource(new int[]{103, 50, 43, 25}), new Resource("Betzone", (byte)3), new Resource("Gestos", (byte)16), new Resource(new int[]{0, 0, 36, 8}), new Resource(new int[]{0, 8, 36, 31}), new Resource("Fondo", (byte)16), new Resource("track2", (byte)16), new Resource("track3", (byte)16), new Resource("track4", (byte)16), new Resource("Bets", (byte)16), null, null, new Resource("Estadisticas", (byte)3), new Resource("Jail", (byte)16), new Resource(new int[]{0, 0, 51, 185}), new Resource(new int[]{56, 0, 23, 40}), new Resource(new int[]{51, 0, 4, 185}), null, new Resource("peto", (byte)16), new Resource(new int[]{0, 0, 14, 8}), new Resource(new int[]{14, 0, 15, 7}), new Resource(new int[]{29, 0, 18, 5}), new Resource(new int[]{47, 0, 19, 5}), new Resource(new int[]{66, 0, 19, 5}), new Resource(new int[]{85, 0, 18, 5}), new Resource(new int[]{103, 0, 18, 8}), new Resource(new int[]{121, 0, 16, 7}), new Resource(new int[]{137, 0, 12, 7}), new Resource(new int[]{0, 8, 14, 8}), new Resource(new int[]{14, 8, 15, 7}), new Resource(new int[]{29, 8, 18, 6}), new Resource(new int[]{47, 8, 19, 6}), new Resource(new int[]{66, 8, 19, 6}), new Resource(new int[]{85, 8, 18, 6}), new Resource(new int[]{103, 8, 18, 8}), new Resource(new int[]{121, 8, 16, 7}), new Resource(new int[]{137, 8, 12, 7}), new Resource(new int[]{0, 16, 14, 8}), new Resource(new int[]{14, 16, 15, 7}), new Resource(new int[]{29, 16, 18, 6}), new Resource(new int[]{47, 16, 19, 6}), new Resource(new int[]{66, 16, 19, 6}), new Resource(new int[]{85, 16, 18, 6}), new Resource(new int[]{103, 16, 18, 8}), new Resource(new int[]{121, 16, 16, 7}), new Resource(new int[]{137, 16, 12, 7}), new Resource(new int[]{0, 24, 14, 8}), new Resource(new int[]{14, 24, 15, 7}), new Resource(new int[]{29, 24, 18, 5}), new Resource(new int[]{47, 24, 19, 5}), new Resource(new int[]{66, 24, 19, 5}), new Resource(new int[]{85, 24, 18, 5}), new Resource(new int[]{103, 24, 18, 8}), new Resource(new int[]{121, 24, 16, 7}), new Resource(new int[]{137, 24, 12, 7}), new Resource(new int[]{0, 32, 14, 8}), new Resource(new int[]{14, 32, 15, 7}), new Resource(new int[]{29, 32, 18, 5}), new Resource(new int[]{47, 32, 19, 5}), new Resource(new int[]{66, 32, 19, 5}), new Resource(new int[]{85, 32, 18, 5}), new Resource(new int[]{103, 32, 18, 8}), new Resource(new int[]{121, 32, 16, 7}), new Resource(new int[]{137, 32, 12, 7}), new Resource(new int[]{0, 40, 14, 8}), new Resource(new int[]{14, 40, 15, 7}), new Resource(new int[]{29, 40, 18, 5}), new Resource(new int[]{47, 40, 19, 5}), new Resource(new int[]{66, 40, 19, 5}), new Resource(new int[]{85, 40, 18, 5}), new Resource(new int[]{103, 40, 18, 8}), new Resource(new int[]{121, 40, 16, 7}), new Resource(new int[]{137, 40, 12, 7}), new Resource("circuito", (byte)16), new Resource("Pressbet", (byte)3)};
      // Index is the effect id passed to playSound; ids 1, 8, 9 and 10 all name /FX/Accept.mid.
      soundPaths2 = new String[]{"/FX/Move.mid", "/FX/Accept.mid", "/FX/Gate.mid", "/FX/Win.mid", "/FX/Back.mid", "/FX/Warning.mid", "/FX/Goal.mid", "/FX/Lose2.mid", "/FX/Accept.mid", "/FX/Accept.mid", "/FX/Accept.mid"};
      // Rows are {kind, byte length, offset}; every row is kind 3, so preloadSounds keeps nothing
      // and each play rereads the file, for example 160 bytes of /FX/Accept.mid for id 1.
      soundInfo2 = new short[][]{{(short)3, (short)139, (short)0}, {(short)3, (short)160, (short)0}, {(short)3, (short)146, (short)0}, {(short)3, (short)509, (short)0}, {(short)3, (short)158, (short)0}, {(short)3, (short)149, (short)0}, {(short)3, (short)513, (short)0}, {(short)3, (short)727, (short)0}, {(short)3, (short)160, (short)0}, {(short)3, (short)160, (short)0}, {(short)3, (short)160, (short)0}};
   }
}
