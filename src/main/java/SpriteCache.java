import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteCache
{
  public byte defaultFrameType = 2;
  byte[] buffer = null;
 
  public static final byte maxResidentSprites = 20;
  public static boolean busy = false;
  static byte cachedCount = 0;			// Number of currently cached sprites
  /**
   * Slot owners are resource indices stored as shorts, one per resident sprite; -1 marks a free
   * slot.
   */
  static short[] slotOwner = new short[] { -1, -1, -1, -1, -1,  -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,  -1, -1, -1, -1, -1	};
  static int[] slotTimes = new int[maxResidentSprites];

  /**
   * Indexed by resource index, so a sprite table may hold at most 136 entries.
   */
  public static final Image[] images = new Image[136];
  public static Resource spriteTable[] = null;

  public static final void load(Resource groupResources[]) throws Exception
  {
    if(groupResources == null)
      return;

    spriteTable = groupResources;

    for(int resourceIndex = -1; ++resourceIndex < groupResources.length;)
    {
      // Is there a valid sprite here?
      if(groupResources[resourceIndex] == null)
        continue;

      // If it's a swap of the previous sprite, set it
      if(groupResources[resourceIndex].type == 1)
      {
        // A swap entry (type 1) reuses the image of the entry before it, so it cannot be first in
        // the table; a width or height of -1 is filled from that image, or by ensureLoaded once a
        // lazily loaded image arrives.
        images[resourceIndex] = images[resourceIndex - 1];
        
        if(groupResources[resourceIndex].rect[2] == -1 && images[resourceIndex] != null)
     	  groupResources[resourceIndex].rect[2] = (char) images[resourceIndex].getWidth();
	      if(groupResources[resourceIndex].rect[3] == -1 && images[resourceIndex] != null)
	        groupResources[resourceIndex].rect[3] = (char) images[resourceIndex].getHeight();

        continue;
      }

      // Do we have a filename to load?
      if(groupResources[resourceIndex].name == null)
        continue;

      // Should we load it now?
      if(groupResources[resourceIndex].type != 3 &&
           groupResources[resourceIndex].type != 16)
      {
         // Collect before each decode so the image gets as much free heap as possible.
         System.gc();
         images[resourceIndex] = Image.createImage("/"+groupResources[resourceIndex].name+".png");          
         // Eagerly loaded images are drawn whole, so the frame rect is dropped.
         groupResources[resourceIndex].rect = null;
      }
      else
        images[resourceIndex] = null;
    }
  }

  static void drawSprite(Graphics g, int rid, int x, int y, int cx, int cy, int animTime)
  {
	drawSpriteAnchored(g, rid, x, y, cx, cy, animTime, Graphics.LEFT | Graphics.TOP);
  }

  static void drawSpriteAnchored(Graphics g, int rid, int x, int y, int cx, int cy, int animTime, int spriteAnchor)
  {
	try
	{
      // single-frame, single-element sprite
      if (BaseCanvas.resources[rid].type == 0)
        g.drawImage(SpriteCache.images[rid], x - cx, y - cy, spriteAnchor);

	  // single-frame, multiple-element sprite (sprite sheet)
      else if (BaseCanvas.resources[rid].type == 1)
      {
        // Clip to the frame size and shift the sheet by the frame origin so only that frame shows.
        g.setClip(x - cx, y - cy, BaseCanvas.resources[rid].rect[2], BaseCanvas.resources[rid].rect[3]);
        g.drawImage(SpriteCache.images[rid], x - cx - BaseCanvas.resources[rid].rect[0], y - cy - BaseCanvas.resources[rid].rect[1], spriteAnchor);
        // Restores the full 176x220 clip.
        g.setClip(0, 0, 176, 220);
      }
      // dynamically-loaded, cached sprite
      else if (BaseCanvas.resources[rid].type == 3)
      {
        // A nested draw during a load is skipped rather than starting a second load.
        if(busy)
          return; 

        busy = true;

        if (SpriteCache.ensureLoaded(rid, animTime)  == true)
        {
           // A cx or cy of -1 centers the sprite on that coordinate.
           if(cx == -1)
           {
             cx = images[rid].getWidth()/2;
           }
           if(cy == -1)
           {
             cy = images[rid].getHeight()/2;
           }
           g.drawImage(SpriteCache.images[rid], x - cx, y - cy, spriteAnchor);
           
        }
        
  	    busy = false;
      }
      // Type 16 sprites load without the busy guard and take no cache slot; releaseAll releases
      // them.
      if(BaseCanvas.resources[rid].type == 16)
		 if(ensureLoaded(rid, animTime))
         {
           if(cx == -1)
           {
             cx = images[rid].getWidth()/2;
           }
           if(cy == -1)
           {
             cy = images[rid].getHeight()/2;
           }
           g.drawImage(SpriteCache.images[rid], x - cx, y - cy, spriteAnchor);
         }
	}
    catch (Exception e)
    {
      busy = false;
    }
  }

  /**
   * Loads images[rid] if needed and records animTime as the last use of its slot; returns false
   * when loading fails.
   */
  static boolean ensureLoaded(int rid, int animTime)
  {
    int i, j;

    try
    {
      if(images[rid] == null && spriteTable[rid].type != 1)
      {
        // If there's room for another sprite, load this one
        if(cachedCount + 1 < maxResidentSprites)
        {
          // Try loading the image up to two times
          j = 0;
          // Two attempts, with a collection after a failure to free memory for the retry.
          while (images[rid] == null && j < 2)
          {
            try
            {
              images[rid] = Image.createImage("/"+spriteTable[rid].name+".png"); 
            }
            catch (Exception e)
            {
                System.gc();
            }
            j++;
          }

          if (images[rid] == null)
            return false;

          // find a slot to put it in
          if(spriteTable[rid].type != 16)
            for(i = 0 ; i < maxResidentSprites; ++i)
              if(slotOwner[i] < 0)
              {
                slotOwner[i] = (short)rid;
                slotTimes[i] = animTime;
                ++cachedCount;
                break;
              }
        }
        // No room: nothing is loaded, so there is nothing to draw.
        else
          return false;
        // Share the image with the swap entries that follow it
        for(i = rid + 1 ; i < spriteTable.length; ++i)
        {
          if(spriteTable[i] == null)
            continue;
          if(spriteTable[i].type == 1)
          {
            images[i] = images[rid];
            if(spriteTable[i].rect[2] == -1)
    	      spriteTable[i].rect[2] = (char) images[i].getWidth();

	        if(spriteTable[i].rect[3] == -1)
	          spriteTable[i].rect[3] = (char) images[i].getHeight();
          }
          else
            break;
        }
      }
      for(i = 0 ; i < maxResidentSprites; ++i)
        if(slotOwner[i] == rid)
          slotTimes[i] = animTime;
        
      // We're good to go
      return true;
    }
    catch (Exception e)
    {
    }
    // No idea what went wrong, but it ain't loading
    return false;
  }

  /**
   * Clears the image and the run of swap entries that shared it; the slot table is left as it is.
   */
  public static void unload(int rid )
  {
    int i;
    images[rid] = null;
    for(i = rid + 1; i < spriteTable.length; ++i)
     {
          if(spriteTable[i] == null)
             continue;
          if(spriteTable[i].type == 1)
             images[i] = null;
          else
             break;
      }
  }

  /**
   * Drops only type 16 images, then collects and pauses 200 ms to give the collector time.
   */
  static void releaseAll()
  {
     for(int i = 0 ; i < spriteTable.length; ++i)
     {
       if(spriteTable[i] != null && spriteTable[i].type == 16 && isLoaded(i))
       {
         unload(i);
       }
     }
     System.gc();
     Runtime.getRuntime().gc();
     try
     {
       Thread.sleep(200);
     }
     catch (Exception e)
     {
     }
  }

  public static boolean isLoaded(int page)
  {
  	return images[page] != null;
  }
}
