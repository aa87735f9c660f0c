/*
 * Base MIDP canvas for the game: it records key presses into polled flag tables, draws the game
 * loop's frames through a 176 by 220 back buffer, plays MIDI effects on short-lived threads and
 * keeps save data in an RMS record store. The constructor calls loadGame, which a subclass
 * overrides to set resources and GameLoop.instance before calling the base version that caches
 * sprites and starts the loop. Key events fill keyHeld, keyDown and softKeyDown, which game code
 * reads through takeKey, takeKeyCode and takeSoftKey, optionally consuming each press. saveRecord
 * writes recordBuffer as the store's single record, which loadRecord returns.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class BaseCanvas extends Canvas {
   /**
    * Set by the constructor and again by loadSaveFlag; current holds the same object and is the
    * class used to open sound resources.
    */
   public static BaseCanvas instance;
   static boolean hasSaveData = false;
   static int[] loadedCount = new int[1];
   private static RecordStore store = null;
   public static BaseCanvas current = null;
   public static Random random;
   public static boolean soundEnabled = true;
   /**
    * Slots 0, 1 and 2 hold key codes -6, -7 and -8; slots 3 and 4 are not written here.
    */
   static boolean[] softKeyDown = new boolean[5];
   static Command[] softCommands = new Command[2];
   public static Resource[] resources;
   /**
    * Fixed 176 by 220 off-screen image that every frame is rendered into; FadeScreen fills the
    * same size.
    */
   static Image backBuffer = Image.createImage(176, 220);
   /**
    * Indexed by the game action getGameAction returns, not by key code; 128 slots cover the MIDP
    * action constants.
    */
   public static boolean[] keyHeld;
   /**
    * Indexed by raw key code, so only codes 0 to 255 are recorded here; negative soft key codes go
    * to softKeyDown.
    */
   public static boolean[] keyDown;
   /**
    * Stays -2000 until the first key press while a game loop exists, which copies
    * GameLoop.frameTick into it.
    */
   static int frameDelay = -2000;
   public static int lastKeyCode = 0;
   /**
    * While true keyPressed ignores every key; keyReleased is not gated and still clears flags.
    */
   public static boolean paused = false;
   static String[] soundPaths;
   /**
    * Rows of {kind, byte length, skip offset}, matched to soundPaths by index: kind 1 is
    * preloaded, kinds 1 and 3 are played as MIDI.
    */
   static short[][] soundInfo;
   static byte playerState;
   /**
    * True while an effect thread runs; playSound drops any request made meanwhile.
    */
   static boolean soundBusy;
   static byte[][] soundData;
   /**
    * Callers fill this before saveRecord, which stores its first length bytes, so length must not
    * exceed 64.
    */
   static byte[] recordBuffer = new byte[64];
   static Player player;

   /**
    * loadGame is virtual, so a subclass override runs here, before the subclass's own constructor
    * body; any exception it throws is swallowed, leaving the canvas built but the loop possibly
    * not started.
    */
   public BaseCanvas() {
      instance = this;
      keyHeld = new boolean[128];

      int i;
      for(i = keyHeld.length - 1; i >= 0; --i) {
         keyHeld[i] = false;
      }

      keyDown = new boolean[256];

      for(i = keyDown.length - 1; i >= 0; --i) {
         keyDown[i] = false;
      }

      current = this;
      // Fixed seed 0 makes the sequence repeatable until MainScreen.initGame reseeds it from the
      // clock.
      random = new Random(0L);

      try {
         this.loadGame();
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Expects resources and GameLoop.instance to be set already, as MainScreen's override does
    * before calling it.
    */
   public void loadGame() throws Exception {
      SpriteCache.load(resources);
      GameLoop.instance.start();
      GameLoop.frameDelay = 120;
   }

   /**
    * The game loop draws into backBuffer and the finished image is copied to the screen in one
    * call; anchor 20 is TOP|LEFT.
    */
   public void paint(Graphics graphics) {
      try {
         if(GameLoop.instance != null) {
            GameLoop.instance.onRender(backBuffer.getGraphics());
            graphics.drawImage(backBuffer, 0, 0, 20);
         }
      } catch (Exception e) {
         ;
      }

      // Set after the try so it is signalled even when rendering throws or no game loop exists.
      GameLoop.repaintDone = true;
   }

   /**
    * A press of '2' (50) marks keyDown[50], the action of arrow code -1 and the action
    * getGameAction gives for 50; a soft key sets only its softKeyDown slot.
    */
   protected void keyPressed(int keyCode) {
      if(!paused) {
         boolean softKey = false;
         lastKeyCode = keyCode;
         if(keyCode >= 0 && keyCode < keyDown.length) {
            // Any press clears soft slots 0 and 1, so such a flag lasts only until the next key;
            // slot 2 is left as it is.
            softKeyDown[0] = false;
            softKeyDown[1] = false;
            // Keys 2, 8, 4 and 6 also set the game actions of the arrow keys.
            if(keyCode == 50) {
               keyHeld[this.getGameAction(-1)] = true;
               keyDown[keyCode] = true;
            } else if(keyCode == 56) {
               keyHeld[this.getGameAction(-2)] = true;
               keyDown[keyCode] = true;
            } else if(keyCode == 52) {
               keyHeld[this.getGameAction(-3)] = true;
               keyDown[keyCode] = true;
            } else if(keyCode == 54) {
               keyHeld[this.getGameAction(-4)] = true;
               keyDown[keyCode] = true;
            } else {
               keyDown[keyCode] = true;
            }
         } else {
            softKeyDown[0] = false;
            softKeyDown[1] = false;
            switch(keyCode) {
            case -8:
               softKeyDown[2] = true;
               softKey = true;
               break;
            case -7:
               softKeyDown[1] = true;
               softKey = true;
               break;
            case -6:
               softKeyDown[0] = true;
               softKey = true;
            }
         }

         if(GameLoop.instance != null) {
            // Records the loop's frame tick at the latest press.
            frameDelay = GameLoop.frameTick;
         }

         if(!softKey) {
            int gameAction = this.getGameAction(keyCode);
            keyHeld[gameAction] = true;
         }

         if(GameLoop.instance != null) {
            GameLoop.instance.onStart();
         }

         // 5 is Thread.NORM_PRIORITY, reapplied to the event thread after each press.
         Thread.currentThread().setPriority(5);
      }
   }

   /**
    * For '2', '8', '4' and '6' only the action of the matching arrow code -1 to -4 is cleared; any
    * other key clears the action getGameAction gives for it.
    */
   protected void keyReleased(int keyCode) {
      if(keyCode == 50) {
         keyHeld[this.getGameAction(-1)] = false;
      } else if(keyCode == 56) {
         keyHeld[this.getGameAction(-2)] = false;
      } else if(keyCode == 52) {
         keyHeld[this.getGameAction(-3)] = false;
      } else if(keyCode == 54) {
         keyHeld[this.getGameAction(-4)] = false;
      } else {
         int gameAction = this.getGameAction(keyCode);
         keyHeld[gameAction] = false;
      }

      if(keyCode >= 0 && keyCode < keyDown.length) {
         keyDown[keyCode] = false;
      } else {
         switch(keyCode) {
         case -8:
            softKeyDown[2] = false;
            break;
         case -7:
            softKeyDown[1] = false;
            break;
         case -6:
            softKeyDown[0] = false;
         }
      }

      if(GameLoop.instance != null) {
         GameLoop.instance.onStop();
      }

      Thread.currentThread().setPriority(5);
   }

   /**
    * Leaves softKeyDown untouched.
    */
   static void clearKeys() {
      int i;
      for(i = 0; i < keyHeld.length; ++i) {
         keyHeld[i] = false;
      }

      for(i = 0; i < keyDown.length; ++i) {
         keyDown[i] = false;
      }

   }

   /**
    * With consume true a press is read once: the first call returns true and later calls false
    * until the key is pressed again; index must be 0 to 4.
    */
   public static final boolean takeSoftKey(int index, boolean consume) {
      boolean value = softKeyDown[index];
      if(consume) {
         softKeyDown[index] = false;
      }

      return value;
   }

   /**
    * Returns false rather than throwing for an action outside 0 to 127.
    */
   public static final boolean takeKey(int action, boolean consume) {
      if(action >= 0 && action < keyHeld.length) {
         boolean value;
         if(consume) {
            value = keyHeld[action];
            keyHeld[action] = false;
            return value;
         } else {
            value = keyHeld[action];
            return value;
         }
      } else {
         return false;
      }
   }

   /**
    * Works like takeKey on raw codes 0 to 255, for example takeKeyCode(42, true) for the '*' key.
    */
   public static final boolean takeKeyCode(int keyCode, boolean consume) {
      if(keyCode >= 0 && keyCode < keyDown.length) {
         boolean value;
         if(consume) {
            value = keyDown[keyCode];
            keyDown[keyCode] = false;
            return value;
         } else {
            value = keyDown[keyCode];
            return value;
         }
      } else {
         return false;
      }
   }

   /**
    * hideNotify and showNotify set the same four GameLoop fields to opposite values, except state,
    * which both set to 1.
    */
   protected void hideNotify() {
      GameLoop.state = 1;
      GameLoop.paused = true;
      GameLoop.running = true;
      GameLoop.syncRepaint = false;
   }

   protected void showNotify() {
      GameLoop.state = 1;
      GameLoop.paused = false;
      GameLoop.running = false;
      GameLoop.syncRepaint = true;
   }

   /**
    * Keeps the tables for playSound and reads only kind-1 clips into soundData; other kinds get
    * null. With MainScreen's table every row is kind 3, so nothing is preloaded.
    */
   public static void preloadSounds(String[] paths, short[][] info) {
      soundPaths = paths;
      soundInfo = info;
      soundData = new byte[info.length][];
      int total = 0;

      for(int i = 0; i < soundData.length; ++i) {
         if(info[i][0] == 1) {
            // A failed read prints the path and leaves this buffer allocated but not filled.
            soundData[i] = new byte[soundInfo[i][1]];

            try {
               InputStream in = current.getClass().getResourceAsStream(soundPaths[i]);
               in.skip((long)soundInfo[i][2]);
               in.read(soundData[i], 0, soundData[i].length);
               in.close();
            } catch (Exception e) {
               System.out.println("Error precargando archivo " + soundPaths[i]);
            }

            total += info[i][1];
         } else {
            soundData[i] = null;
         }
      }
   }

   /**
    * At most one effect thread runs at a time: it holds soundBusy until 500 ms after playEffect
    * returns, so effects closer together than that are lost, not queued.
    */
   public static void playSound(final byte soundId, final byte loops) {
      // Effects 0, 4, 5, 6, 7, 8 and 9 are never played.
      if(soundId != 0 && soundId != 4 && soundId != 5 && soundId != 8 && soundId != 9 && soundId != 6 && soundId != 7) {
         if(!soundBusy) {
            soundBusy = true;
            (new Thread() {
               byte effect;
               byte loopCount;
               ByteArrayInputStream stream;

               {
                  this.effect = soundId;
                  this.loopCount = loops;
                  this.stream = null;
               }

               public void run() {
                  this.playEffect(this.effect, this.loopCount);

                  try {
                     Thread.sleep(500L);
                  } catch (Exception e) {
                     ;
                  }

                  try {
                     if(this.stream != null) {
                        this.stream.close();
                     }
                  } catch (Exception e) {
                     ;
                  }

                  // Reached after any Exception in playback, since playEffect catches its own, so
                  // a failed effect does not block later sounds.
                  BaseCanvas.soundBusy = false;
               }

               public void playEffect(byte sound, byte loopTimes) {
                  if(BaseCanvas.soundEnabled) {
                     try {
                        // Kinds 1 to 3 all reread the clip from the resource; soundData is not
                        // used. Only kinds 1 and 3 then start a player, so kind 2 loads but stays
                        // silent. An id outside soundInfo throws inside this try and is ignored.
                        switch(BaseCanvas.soundInfo[sound][0]) {
                        case 1:
                           this.loadStream(sound);
                           break;
                        case 2:
                           this.loadStream(sound);
                           break;
                        case 3:
                           this.loadStream(sound);
                        }

                        switch(BaseCanvas.soundInfo[sound][0]) {
                        case 1:
                           this.startPlayer(loopTimes, "audio/midi");
                           break;
                        case 3:
                           this.startPlayer(loopTimes, "audio/midi");
                        }
                     } catch (Exception e) {
                        ;
                     }
                  }

               }

               // For effect 3 with MainScreen's table this reads 509 bytes of /FX/Win.mid,
               // skipping 0 bytes first.
               boolean loadStream(int sound) {
                  boolean ok = true;

                  try {
                     byte[] data = new byte[BaseCanvas.soundInfo[sound][1]];
                     InputStream in = BaseCanvas.current.getClass().getResourceAsStream(BaseCanvas.soundPaths[sound]);
                     in.skip((long)BaseCanvas.soundInfo[sound][2]);
                     in.read(data, 0, data.length);
                     in.close();
                     this.stream = new ByteArrayInputStream(data);
                  } catch (Exception e) {
                     ok = false;
                  }

                  return ok;
               }

               boolean startPlayer(int loopTimes, String contentType) {
                  boolean ok = true;

                  try {
                     // State 0 is Player.CLOSED; a player still open from an earlier effect is
                     // stopped and closed first, so one player exists at a time.
                     if(BaseCanvas.player != null && BaseCanvas.player.getState() != 0) {
                        BaseCanvas.player.stop();
                        BaseCanvas.player.close();
                        BaseCanvas.player = null;
                     }

                     BaseCanvas.player = Manager.createPlayer(this.stream, contentType);
                     BaseCanvas.player.setLoopCount(loopTimes);
                     BaseCanvas.player.start();
                     BaseCanvas.playerState = 2;
                  } catch (Exception e) {
                     ok = false;
                  }

                  return ok;
               }
            }).start();
         }

      }
   }

   /**
    * Opens the store, creating it if needed, then closes and deletes it. A RecordStoreException
    * also counts as success, so callers only see false on other errors.
    */
   static boolean resetStore(String name) {
      store = null;

      try {
         store = RecordStore.openRecordStore(name, true);
         if(store != null) {
            store.closeRecordStore();
            store = null;
            RecordStore.deleteRecordStore(name);
            return true;
         }
      } catch (RecordStoreException e) {
         return true;
      } catch (Exception e) {
         return false;
      }

      return true;
   }

   /**
    * Returns the last record, reading ids 1 to getNumRecords; saveRecord leaves one record with id
    * 1. An empty store is deleted and gives null; on any failure, such as a missing store, the
    * store is deleted and whatever was read so far is returned, null if nothing was.
    */
   static byte[] loadRecord(String name) {
      byte[] data = null;
      loadedCount[0] = 0;
      store = null;

      try {
         store = RecordStore.openRecordStore(name, false);
         int count = store.getNumRecords();
         if(count == 0) {
            store.closeRecordStore();
            resetStore(name);
            return null;
         }

         for(int i = 0; i < count; ++i) {
            data = store.getRecord(i + 1);
         }

         store.closeRecordStore();
         return data;
      } catch (Exception e) {
         resetStore(name);
         return data;
      }
   }

   /**
    * Only reads: hasSaveData ends true when the last record is non-null and stays false for a
    * missing or empty store; unlike loadRecord it deletes nothing.
    */
   public void loadSaveFlag(String name) {
      instance = this;
      hasSaveData = false;
      store = null;

      try {
         store = RecordStore.openRecordStore(name, false);
         int count = store.getNumRecords();
         byte[] data = null;
         if(count <= 0) {
            store.closeRecordStore();
            return;
         }

         for(int i = 0; i < count; ++i) {
            data = store.getRecord(i + 1);
            hasSaveData = data != null;
         }

         store.closeRecordStore();
      } catch (Exception e) {
         return;
      }
   }

   /**
    * Replaces the whole store with one record of recordBuffer's first length bytes. The old store
    * is deleted first, so if the space check fails nothing is saved and hasSaveData keeps its
    * value; any exception deletes the store again; nothing happens when resetStore returns false.
    */
   static void saveRecord(String name, int length) {
      if(resetStore(name)) {
         store = null;

         try {
            store = RecordStore.openRecordStore(name, true);
            if(length > store.getSizeAvailable()) {
               store.closeRecordStore();
               return;
            }

            store.addRecord(recordBuffer, 0, length);
            hasSaveData = true;
            store.closeRecordStore();
         } catch (Exception e) {
            resetStore(name);
         }
      }

   }
}
