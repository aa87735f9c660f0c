/*
 * Text drawing helpers: system-font strings with alignment and shadow, framed labels, word-wrapped
 * paragraphs and colour gradients, plus parsing a trailing number and zero-padding numbers. A
 * bitmap font from Fuente.png is drawn glyph by glyph; its glyphs lie in rows of 7 pixels, and
 * charWidths and charOffsets give each glyph's width and x position in its row, indexed by
 * character code minus 32. Creating the static instance loads the image once.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextRenderer
{
  static final byte[] waveTable =
  {
    0, -2, -4, -5, -2, 
    0,  2,  4,  5,  2
  };

  static Image fontImage = null;
  /**
   * Set by drawParagraph when it is called with justify true: the number of wrapped lines, counted
   * without drawing.
   */
  public static byte lineCount = 0;

  public static final byte[] charWidths =
  {
   3,2,4,6,5,6,6,2,3,3,4,4,3,4,2,
   6,5,3,5,5,5,5,5,5,5,5,2,2,4,4,
   5,6,1,5,5,4,5,4,4,5,5,4,5,5,4,
   6,5,5,5,5,5,5,4,5,5,6,5,5,4,3,
   6,3,4,5,3,5,5,4,5,5,4,5,5,2,3,
   5,2,6,5,5,5,5,4,5,4,5,5,6,4,5,
   5,4,3,4,5,4,4,5
  };

  /**
   * x of each glyph within its 7-pixel row of the image; the values restart at 0 at indices 32 and
   * 64, where new rows begin.
   */
  public static final short[] charOffsets =
  {
    0,3,5,9,15,20,26,32,34,37,
    40,44,48,51,55,57,63,68,71,
    76,81,86,91,96,101,106,111,
    113,115,119,123,128,0,1,6,
    11,15,20,24,28,33,38,42,47,
    52,56,62,67,72,77,82,87,92,
    96,101,106,112,117,122,126,
    127,135,138,142,0,3,8,13,
    17,22,27,31,36,41,43,46,51,
    53,59,64,69,74,79,83,88,92,
    97,102,108,112,117,122,126,
    128,132,137,141,145
  };

  static TextRenderer instance = new TextRenderer();

  public void loadFont()
  {
    if(fontImage == null)
      try
      {
        // A load failure is ignored and leaves fontImage null, so a later loadFont call tries
        // again.
        fontImage = Image.createImage("/Fuente.png");
      }
      catch (Exception e)
      {
      }
  }

  public TextRenderer()
  {
    loadFont();
  }

   public static void drawTextWithShadow(Graphics g, String text, int x, int y, int mode, int shadowColor)
   {
    if(text == null)
      return;

    int originalColor;

    int originalX = x;
    // mode is compared as a whole, so only plain HCENTER centres and 2 right-aligns; the string is
    // then always drawn with a LEFT | TOP anchor.
    if(mode == Graphics.HCENTER)
      originalX -= g.getFont().stringWidth(text) / 2;
    else if(mode == 2)
      originalX -= g.getFont().stringWidth(text);

    int originalY = y;

    // Only positive colours draw a shadow; 0xffffffff is -1 as an int, so it means none, and black
    // (0) draws none as well.
    if(shadowColor > 0)
    {
      originalColor = g.getColor();
      g.setColor(shadowColor);
      g.drawString(text, originalX + 1, originalY + 1, Graphics.LEFT | Graphics.TOP);
      g.setColor(originalColor);
    }
    g.drawString(text, originalX, originalY, Graphics.LEFT | Graphics.TOP);
  }

  public static String formatNumber(int value, int pad)
  {
    String text = "" + value;
    // Left-pads with zeros, e.g. value 7 and pad 3 give 007; longer values are left as they are.
    for(int digits = text.length(); digits < pad; ++digits)
      text = "0" + text;
    return text;
  }

  public static int parseInt(String line)
  {
    int result = 0;
    int index = 1;
    byte digit = 0;
    // Reads digits backwards from the end of the line until a non-digit, e.g. Opciones: 3 gives 3
    // and a-12 gives -12; a line ending in a non-digit gives 0.
    int x = line.length() - 1;

    while ((x >= 0) && (digit >= 0) && (digit <= 9))
    {
      digit = (byte)(line.charAt(x) - '0');
      if ((digit < 0) || (digit > 9))
      {
        if (line.charAt(x) == '-')
          result *= -1;
        break;
      }

      result += digit * index;
      index *= 10;
      x--;
    }
    return result;
  }

  public static void drawFramed(Graphics g, String text, int x, int y, int fillColor, int borderColor, int textColor)
  {
    int textWidth = g.getFont().stringWidth(text);
    int textHeight = g.getFont().getHeight();

    // The text is centred on x, y; the fill extends 2 pixels around it, and the outline sits on
    // the ring just outside the fill.
    int bx = x - textWidth / 2;
    int by = y - textHeight / 2;

    g.setColor(fillColor);
    g.fillRect(bx - 2, by - 2, textWidth + 5, textHeight + 5);

    g.setColor(borderColor);
    g.drawRect(bx - 3, by - 3, textWidth + 6, textHeight + 6);

    g.setColor(textColor);
    g.drawString(text, bx, by + 1, Graphics.LEFT | Graphics.TOP);
  }

  static void setGradientColor(Graphics g, int startR, int startG, int startB, int endR, int endG, int endB, int index, int firstIndex, int lastIndex)
  {
    // Linear blend between the two colours as index runs from firstIndex to lastIndex, e.g. 0 to
    // 255 over 0 to 10 gives 127 at index 5; firstIndex must differ from lastIndex or the division
    // fails.
    g.setColor(
      startR + ((endR - startR) * (index - firstIndex)) / (lastIndex - firstIndex),
      startG + ((endG - startG) * (index - firstIndex)) / (lastIndex - firstIndex),
      startB + ((endB - startB) * (index - firstIndex)) / (lastIndex - firstIndex));
  }


  static void drawParagraph(Graphics g, String[] lines, int textXOrigin, int textY, int wrapWidth, boolean justify)
  {
    int currentOffset, searchOffset;

    if(justify)
      lineCount = 0;

    int lineCounter = 0;

    // Each entry is a separate paragraph starting on a new line; a null entry ends the list.
    while(lineCounter < lines.length && lines[lineCounter] != null)
    {
      // Lines are left-aligned at the left edge of a wrapWidth-wide column centred on textXOrigin.
      int drawX = textXOrigin - ((wrapWidth) / 2);
      currentOffset = searchOffset = 0;

      while(true)
      {
        // Skip any spaces
        while(currentOffset < lines[lineCounter].length() && lines[lineCounter].charAt(currentOffset) == ' ')
          currentOffset++;

        if(currentOffset < lines[lineCounter].length())
        {
          int breakPoint = searchOffset;

          // Greedy wrap: grows the line until it reaches wrapWidth, remembering the last space
          // seen as the break.
          while((currentOffset < lines[lineCounter].length()) &&
                (g.getFont().stringWidth(lines[lineCounter].substring(searchOffset, currentOffset)) < (wrapWidth)))
          {
            if(lines[lineCounter].charAt(currentOffset) == ' ')
              breakPoint = currentOffset;
            currentOffset += 1;
          }

          if(currentOffset == lines[lineCounter].length() &&
             g.getFont().stringWidth(lines[lineCounter].substring(searchOffset)) < (wrapWidth))
            breakPoint = lines[lineCounter].length();

          // Reached when no space fits within wrapWidth, as with one word wider than it; the whole
          // call then returns without drawing the rest.
          if(searchOffset == breakPoint)
            return;

          while(lines[lineCounter].charAt(searchOffset) == ' ')
            searchOffset++;

          // Count the line or draw it
	          if(justify)
		        lineCount++;
	          else
	            g.drawString(lines[lineCounter].substring(searchOffset, breakPoint), drawX, textY, Graphics.LEFT | Graphics.TOP);

          // Move to next line
          searchOffset = breakPoint;
          currentOffset = breakPoint;         
        }

        // Each wrapped line takes the font height plus one pixel.
        textY += g.getFont().getHeight() + 1;
          // Have we hit end of string?
        if(currentOffset >= lines[lineCounter].length())
        {
          lineCounter++;
          break;
        }
      }
    }
  }

   static void drawLabel(Graphics g, String text, int x, int y, int align)
   {
      int srcY = 0;
      int index = 0, textWidth = 0;
      int destX = x;
      int destY = y;
      Image bitmap = fontImage;

      for (int ci = 0; ci < text.length(); ci++)
	  {
	    // This first pass sums glyph widths only so the label can be aligned before drawing.
	    int cv = text.charAt(ci) - 32;
		// Codes 163 and 8364 fall outside the table's range and are mapped to glyphs 96 and 97.
		if(cv == 131)
		  cv = 96;
		if(cv == 8332)
		  cv = 97;
	    textWidth += charWidths[cv];
	  }
	  if(align == Graphics.HCENTER)
        destX -= textWidth / 2;
      else if(align == 2)
        destX -= textWidth;
     	
      while (index < text.length())
      {
        // get the character to render
        int c = text.charAt(index) - 32; // remove the base ASCII offset
        if(c == 131)
		  c = 96;

        if(c == 8332)
		  c = 97;
		
        {
          // reduce to a line number
          int line = c / 32;

          // rect out this one
          g.setClip(destX, destY + srcY, charWidths[c], 7);

          // calculate source Y position
          int lineOffset = line * 7;
          // Example: A is code 65, glyph 33, row 1 at y 7, x 1 in its row and 5 pixels wide;
          // glyphs 96 and 97 continue the third row, hence the clamp to 14.
          short charOffset = charOffsets[c];

          // clamp to the last row of the font image
          if(lineOffset > 14)
            lineOffset = 14;

          // draw the character
          g.drawImage(bitmap, destX - charOffset, destY - lineOffset + srcY, Graphics.LEFT | Graphics.TOP);
        }

        // move to next char
        destX += charWidths[c];

        // advance to next character
        index += 1;
      }
	  // reset clip
      g.setClip(0, 0, 176, 220);
    }
}
