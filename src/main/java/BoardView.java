/*
 * Lays out and runs a menu of option lists, one list per row, each showing only its selected
 * entry. layoutMenu reads style lines from values[0], measures every entry with the font and fills
 * flat per-item position arrays indexed through columnStart. draw then renders the selected entry
 * of each list, and handleInput moves activeColumn between lists or cycles the selection from
 * BaseCanvas key state. state holds the last input result: 1 when nothing decisive happened, 4
 * after cycling and 2 after confirming, which isCurrentItem and isItemScrolled test. layoutMenu
 * must run first, since it allocates the arrays the other methods read.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class BoardView
{
  /**
   * Horizontal pixel shift of the active row in layout mode 0, stepped by draw's time argument
   * modulo its 12 entries.
   */
  static final byte[] wobbleTable =
  {
     0, -2, -4, -5, -4, -3, 
     0,  2,  4,  5,  4,  3
  };

  public static Random random = new Random();
  public static byte defaultByte = 0;

  byte state;

  public static String[][][] menuData = new String[16][][];

  String[][] items = null;
  /**
   * Index of the shown entry within each list; its length is one less than items, because items[0]
   * holds the style lines.
   */
  byte[] selected;
  /**
   * Which list has focus, as an index into selected; the list itself is items[activeColumn + 1].
   */
  public byte activeColumn;
  int menuX, menuY;
  int maxWidth, totalHeight;

  int fgColor, bgColor;
  Font font;
  int gap;
  byte columnCount;
  byte extraSpacing;
  byte ascentOffset;
  byte lineHeight;
  byte rowHeight;
  short colWidth;
  short boxHeight;
  byte itemCount;
  /**
   * Flat index of each list's first entry, so entry k of list j sits at columnStart[j] + k in
   * textX, textY and the other per-item arrays.
   */
  byte[] columnStart;
  byte layoutMode;
  int[] textX, boxX, boxY, textY, slideX, slideY, slideZ;
  boolean initialized;

   public String currentItem()
   {
     return items[activeColumn + 1][selected[activeColumn]];
   }

   public boolean isCurrentItem(String test)
   {
      if(state != 2)
        return false; 
      // Compares references with ==, so test must be the same String object that was passed to
      // layoutMenu, not an equal copy.
      return currentItem() == test;
   }

   public boolean isItemScrolled(String test)
   {
      if(state != 4)
        return false; 
      return currentItem() == test;
   }

   void setSelected(byte col, byte item)
   {
     selected[col] = item;
   }

  public void layoutMenu(int x, int y, String[][] values, int[][] offsets)
  {
    // The first row of values holds style lines, so lists count from index 1.
    columnCount = (byte)(values.length - 1);
    columnStart = new byte[columnCount];
    itemCount = 0;
    layoutMode = 0;
    extraSpacing = 0;
    initialized = true;

    menuX = x;
    menuY = y;
    gap = 1;
    bgColor = 0xffffffff;      // transparent
    fgColor = 0xffffff; // white
    colWidth = -1;
    boxHeight = -1;

    for(int i = 0; i < values[0].length; ++i)
    {
      String ln = values[0][i];

      // A line starting with Opciones: sets columnCount from the number ending the line, e.g.
      // Opciones: 3 gives 3, which bounds the wrap-around in handleInput.
      if (ln.startsWith("Opciones:"))
        columnCount = (byte)TextRenderer.parseInt(ln);
      else
        layoutMode = 0;

      if (ln.startsWith("ColorFG:"))
        fgColor = BoardView.parseColor(ln);
      else if (ln.startsWith("ColorBG:"))
        bgColor = BoardView.parseColor(ln);
      else if (ln.startsWith("Font:"))
      {
      }
    }

    if(font == null)
      font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    // ascentOffset is not assigned here, so it keeps its earlier value, zero by default.
    lineHeight = (byte)(font.getHeight() - ascentOffset);
    rowHeight = (byte)(lineHeight + extraSpacing);

    maxWidth = 0;

    for(int j = 1; j < values.length; ++j)
    {
      // Records where each list starts in the flat numbering before its entries are counted; e.g.
      // lists of 3 and 2 entries give columnStart {0, 3} and itemCount 5.
      columnStart[j-1] = itemCount;

      for(int k = 0; k < values[j].length; ++k)
      {
        itemCount++;
        maxWidth = Math.max(maxWidth, font.stringWidth(values[j][k]));
      }
    }

    // -1 means no fixed size; the box then takes the widest entry plus 6 pixels, or the line
    // height plus 6.
    if (colWidth == -1)
      colWidth = (short)(maxWidth + 6);
    if (boxHeight == -1)
      boxHeight = (short)(lineHeight + 6);

    // Height of all rows less the trailing gap, plus one pixel for the shadow offset when a
    // background colour is set; e.g. two lists with rowHeight 14 and no background give 28.
    totalHeight = (rowHeight * (values.length-1)) - extraSpacing + ((bgColor == 0xffffffff)? 0 : 1);

    // Centers the block on the given point; menuX and menuY become its top left corner, and
    // layoutItem gets the centre of each item's row.
    menuX -= maxWidth / 2;
    menuY -= (totalHeight / 2);

    int row = 0;
    int col = 0;
    int index = 0;

    textX = new int[itemCount];
    boxX = new int[itemCount];
    boxY = new int[itemCount];
    textY = new int[itemCount];
    slideX = new int[itemCount];
    slideY = new int[itemCount];
    slideZ = new int[itemCount];

    for(int i = 0; i < itemCount; ++i)
    {
      // An offsets coordinate of -30000 asks for the computed spot: horizontally centred on the
      // block, vertically at the middle of the entry's row. offsets needs one pair per entry, in
      // flat order.
      layoutItem(index,
                 offsets[i][0] == -30000 ? menuX + maxWidth / 2 : offsets[i][0],
                 offsets[i][1] == -30000 ? (menuY + (row * rowHeight) + lineHeight / 2) : offsets[i][1],
                 values[row+1][col]);
      col++;
      // row and col walk values in the same flat order as columnStart, moving to the next list
      // after its last entry.
      if(col >= values[row+1].length)
      {
        col = 0;
        row++;
      }
      index++;
    }

    items = values;

    // Every list starts on its first entry, and the first list has focus.
    selected = new byte[items.length-1];
    for (int l = 0; l < selected.length; ++l)
      selected[l] = 0;

    activeColumn = 0;
  }

  public static int parseColor(String line)
  {
    // Any suffix other than YELLOW or BLACK yields 0xffffffff, the value draw and layoutMenu treat
    // as no colour.
    int fg = 0xffffffff; // none

    if(line.endsWith("YELLOW"))
      fg = 0xffe300;
    else if(line.endsWith("BLACK"))
      fg = 0x000000;
    else if(line.endsWith("NONE"))
      fg = 0xffffffff;

    return fg;
  }

  public void layoutItem(int index, int x, int y, String text)
  {
    int textWidth = font.stringWidth(text);
    int textHeight = font.getHeight() - ascentOffset;

	slideX[index] = -30000;
	slideY[index] = -30000;
	slideZ[index] = -30000;

    // x and y are the item's centre; e.g. x 88 with a 40-pixel-wide text gives textX 68, and
    // colWidth 46 gives boxX 65.
    textX[index] = x - (textWidth / 2);
    boxX[index] = x - (colWidth / 2);
    textY[index] = y - (textHeight / 2);
    boxY[index] = y - (boxHeight / 2);
  }

   public void handleInput()
   {
     state = 1;

     // Indices into BaseCanvas.keyHeld for the default layout; layoutMode 1 remaps them so that
     // left and right share index 8 with select.
     byte up = 1, down = 6, left = 2, right = 5, select = 8;
     int upCode = '2', downCode = '8';

     if(layoutMode == 1)
     {
        up = 2;
        down = 5;
        left = 8;
        right = 8;
        upCode = '4';
        downCode = '6';
     }
     // up/down change the active column
     if(BaseCanvas.keyHeld[up] || BaseCanvas.keyDown[upCode])
     {
       BaseCanvas.keyHeld[1] = false;
       if(columnCount > 0)
          activeColumn = (byte)((activeColumn + columnCount - 1) % columnCount);
     }
     else
     {
       if(BaseCanvas.keyHeld[down] || BaseCanvas.keyDown[downCode])
       {
        BaseCanvas.keyHeld[6] = false;
        if(columnCount > 0)
          activeColumn = (byte)((activeColumn + 1) % columnCount);
       }
       else
       {
         // left/right change the selected item, select confirms it
         if(BaseCanvas.keyHeld[select] || BaseCanvas.keyHeld[right] || BaseCanvas.keyHeld[left] || BaseCanvas.keyDown['5'] || BaseCanvas.takeSoftKey(0, false))
         {
           // Select, key 5 and the soft key cycle forward like right, so only a list of one entry
           // can reach the confirm branch below; e.g. a 4-entry list at entry 3 wraps to 0.
           if((BaseCanvas.keyHeld[select] || BaseCanvas.keyDown['5'] || BaseCanvas.keyHeld[right] || BaseCanvas.takeSoftKey(0, false)) && items[activeColumn + 1].length > 1)
           {
             selected[activeColumn] = (byte)((selected[activeColumn] + 1) % items[activeColumn + 1].length);
             state = 4;
           }
           else if((BaseCanvas.keyHeld[select] || BaseCanvas.keyDown['5'] || BaseCanvas.keyHeld[left] || BaseCanvas.takeSoftKey(0, false)) && items[activeColumn + 1].length > 1)
           {
             // Adding the length before the modulo keeps the index non-negative: entry 0 of 4
             // steps back to 3.
             selected[activeColumn] = (byte)((selected[activeColumn] + items[activeColumn + 1].length - 1) % items[activeColumn + 1].length);
             state = 4;
           }
           else if(BaseCanvas.keyHeld[left])
           {
	     BaseCanvas.keyHeld[left] = false;
           }
           else
           {
              int sx = items[activeColumn + 1][selected[activeColumn]].indexOf(" [");
              if (sx != -1)
                sx += 2;
              // Confirm, reached when a single-entry list is chosen with select, right, key 5 or
              // the soft key.
              state = 2;
           }
           // Clears the held flags so the same press is not seen again on the next call.
           BaseCanvas.keyHeld[select] = false;
           BaseCanvas.keyHeld[right] = false;
         }
       }
     }
   }

  public void draw(Graphics g, int time)
  {
    int yOffset = menuY;
    int color = 0;

    g.setFont(font);

    random.setSeed(System.currentTimeMillis());
    // time indexes the wobble table cyclically; e.g. time 15 gives entry 3, a shift of -5 pixels.
    byte wobble = wobbleTable[time % wobbleTable.length];

    for(int x = 1; x < items.length; ++x)
    {
      // Position of the entry currently selected in list x-1, looked up through its flat index.
      int y = textY[columnStart[x-1] + selected[x-1]];
      int xx = textX[columnStart[x-1] + selected[x-1]];

      if(layoutMode == 0)
      {
        if(x-1 == activeColumn)
          xx += wobble;
        // A set background colour first draws a copy one pixel down and right, as a shadow behind
        // the foreground text.
        if(bgColor != 0xffffffff)
        {
          g.setColor(bgColor);
          g.drawString(items[x][selected[x-1]], xx + 1, y + 1, Graphics.LEFT | Graphics.TOP);
        }
        g.setColor(fgColor);
        g.drawString(items[x][selected[x-1]], xx, y, Graphics.LEFT | Graphics.TOP);
        yOffset += rowHeight;
      }
      else if(layoutMode == 1)
      {
		 // Layout mode 1 draws only the focused list, with a heading above it and blinking arrows
		 // on both sides.
		 if((x-1) == activeColumn)
		 {
		   if(bgColor != 0xffffffff)
           {
             g.setColor(bgColor);
	         g.drawString(items[x][selected[x-1]], xx + 1, y + 1, Graphics.LEFT | Graphics.TOP);
	         // 0xffffffff is negative as an int, so drawTextWithShadow adds no shadow of its own
	         // here.
	         TextRenderer.drawTextWithShadow(g, "MAIN MENU", 89, (y + 1) - 12, Graphics.HCENTER, 0xffffffff);
	       }
	       g.setColor(fgColor);
	       g.drawString(items[x][selected[x-1]], xx, y, Graphics.LEFT | Graphics.TOP);
		   TextRenderer.drawTextWithShadow(g, "MAIN MENU", 88, y - 12, Graphics.HCENTER, 0xffffffff);
           yOffset += rowHeight;
		   
		  int itemWidth = g.getFont().stringWidth(items[x][selected[x-1]]);

          g.setColor(bgColor);
		  g.drawString("<<<", xx + -16 + 1, y, Graphics.LEFT | Graphics.TOP);
          g.drawString(">>>", xx + itemWidth + 2 + 1, y, Graphics.LEFT | Graphics.TOP);

		  g.setColor(fgColor);
          // The arrows turn red on frames where time % 9 is 5 to 8, four of every nine.
          if((time % 9) > 4)
             g.setColor(0xff0000);
		  g.drawString("<<<", xx + -16, y - 1, Graphics.LEFT | Graphics.TOP);
          g.drawString(">>>", xx + itemWidth + 2, y - 1, Graphics.LEFT | Graphics.TOP);

		}
      }
    } // end of for(x)
  } // end of Draw
}
