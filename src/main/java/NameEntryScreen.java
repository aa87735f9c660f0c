/*
 * Multi-tap text entry from a phone keypad: each digit key cycles through its letters in
 * keyLetters, '*' or soft key 2 deletes, and '#' or soft key 0 ends entry. handleInput applies
 * presses to text, update closes the current character after five idle calls, and draw shows
 * label, text and a blinking cursor. All state is static, so the constructor and init reset it for
 * each new entry.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class NameEntryScreen 
{
  public static int maxLength;
  public static String text;
  static String label;

  final static String keyLetters[] = { " 0", "1.,;+-?!:/()", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6Ñ", "PQRS7", "TUV8", "WXYZ9"};
  public static String displayText;
  public static char currentChar;

  public static int tapIndex = 0;
  public static int idleTicks = 0;

  public static int originX, originY;

  static boolean startNewChar = true;
  static byte lastKey = 0, previousKey = -1;

  public NameEntryScreen()
  {
    tapIndex = 0;
    idleTicks = 0;
    startNewChar = true;
    previousKey = -1;
  }

  public void init(String caption, int max, int x, int y)
  {
    label = "";
    maxLength = max;
    text = new String();
    originX = x;
    originY = y;
    label = caption;
    BaseCanvas.clearKeys();
  }

  public char nextChar()
  {
    // Wraps the tap count; e.g. a fifth tap on key 2 returns to A after A, B, C and 2.
    if(tapIndex == (keyLetters[lastKey].length()))
      tapIndex = 0;
    return keyLetters[lastKey].charAt(tapIndex);
  }

  public boolean handleInput()
  {
    if(BaseCanvas.takeKeyCode('#', true) || BaseCanvas.takeSoftKey(0, true))          // # or the soft key ends the entry
      return true;

    idleTicks = 0;
    previousKey = lastKey;

    // No new key is taken once text holds maxLength characters, though '*' still deletes.
    if(text.length() < maxLength)
    {
      if(BaseCanvas.takeKeyCode('0', true))
        lastKey = 0;
      else if(BaseCanvas.takeKeyCode('1', true))
        lastKey = 1;
      else if(BaseCanvas.takeKeyCode('2', true))
        lastKey = 2;
      else if(BaseCanvas.takeKeyCode('3', true))
        lastKey = 3;
      else if(BaseCanvas.takeKeyCode('4', true))
        lastKey = 4;
      else if(BaseCanvas.takeKeyCode('5', true))
        lastKey = 5;
      else if(BaseCanvas.takeKeyCode('6', true))
        lastKey = 6;
      else if(BaseCanvas.takeKeyCode('7', true))
        lastKey = 7;
      else if(BaseCanvas.takeKeyCode('8', true))
        lastKey = 8;
      else if(BaseCanvas.takeKeyCode('9', true))
        lastKey = 9;
    }

    // 10 is a marker past the ten digit keys, meaning delete.
    if(BaseCanvas.takeKeyCode('*', true) || BaseCanvas.takeSoftKey(2, true))                                          // the star key will delete a character
      lastKey = 10;
      
    if(text.length() < (maxLength+1) && lastKey != 10)
    {
      // A repeat of the same key while the character is open advances tapIndex; a different key
      // restarts at its first letter.
      if(previousKey == lastKey)
      {
        if(!startNewChar)
          tapIndex++;
      }
      else
        tapIndex = 0;
       	
      currentChar = nextChar();

      // A new character is appended only below maxLength; otherwise the last character is replaced
      // by the next letter of the same key.
      if(startNewChar || lastKey != previousKey)
      {
        if(text.length() < maxLength)
        {
          text = text + currentChar;
          tapIndex = 0;
          startNewChar = false;
        }
      }
      else
        text = text.substring(0, text.length()-1) + currentChar;
    }
    if(lastKey == 10)
      if(text.length() > 0)
        text = text.substring(0, text.length()-1);
    return false;
  }

  public void update()
  {
    // After five idle calls the character is closed, so a further press of the same key appends
    // instead of replacing.
    if(idleTicks == 5)
    {
      startNewChar = true;
      idleTicks = 0;
      tapIndex = 0;
    }
    else
      idleTicks++;
  }

  public void draw(Graphics g)
  {
    g.setColor(255, 227, 0);
    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    displayText = "";
    displayText += label + text;
    // The cursor shows on 2 of every 7 frames, and only between characters.
    if((GameLoop.instance.frameCount % 7) >= 5 && startNewChar)
      displayText += "_";
    g.drawString(displayText, originX + 2, originY-1, Graphics.LEFT | Graphics.TOP);       // position of the keyboard input
  }
}
