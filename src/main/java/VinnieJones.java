/*
 * MIDlet entry point: the constructor keeps the instance and reads the currency symbol from the
 * Coin application property, falling back to £, and startApp shows a MainScreen canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class VinnieJones extends MIDlet
{
  private BaseCanvas displayable = new MainScreen();
  private static VinnieJones instance;
  public static String currency = "£";

  public VinnieJones()
  {
    instance = this;
    try
    {
      currency = instance.getAppProperty("Coin");
      if(currency == null)
        currency = "£";
    }
    catch (Exception e)
    {
      currency = "£";
    }   
  }

  public void startApp()
  {
    Display.getDisplay(this).setCurrent(displayable);
  }

  public void pauseApp() {}

  public void destroyApp(boolean unconditional) 
  {
    instance.notifyDestroyed();
  }

  public static void quit()
  {
    // Settings are saved before the MIDlet is destroyed and the instance cleared.
    GreyhoundCanvas.soundOn2 = BaseCanvas.soundEnabled;
    GreyhoundCanvas.instance.saveRecord();
	instance.destroyApp(true);
    instance.notifyDestroyed();
    instance = null;
  }
}
