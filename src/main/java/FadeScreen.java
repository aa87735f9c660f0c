/*
 * Runs a timed 176 by 220 full-screen transition: a solid start colour, a fade to an end colour,
 * the end colour with a centred image, then black. start sets the colours, stage percentages and
 * duration and loads the image; draw is then called once per frame and returns true on the single
 * frame that ends the sequence.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FadeScreen {
   public String imagePath = null;
   public Image image;
   public int frame;
   public int duration;
   // Stage boundaries, in percent of the duration.
   public byte[] stages = new byte[]{(byte)6, (byte)27, (byte)73, (byte)94};
   public char fromRed;
   public char fromGreen;
   public char fromBlue;
   public char toRed;
   public char toGreen;
   public char toBlue;
   public boolean active = false;

   void start(String imagePath, int duration, char fromRed, char fromGreen, char fromBlue, char toRed, char toGreen, char toBlue, byte stage1, byte stage2, byte stage3, byte stage4) {
      this.imagePath = imagePath;
      this.duration = duration;
      this.frame = 0;
      this.fromRed = fromRed;
      this.fromGreen = fromGreen;
      this.fromBlue = fromBlue;
      this.toRed = toRed;
      this.toGreen = toGreen;
      this.toBlue = toBlue;
      this.active = true;
      this.stages[0] = stage1;
      this.stages[1] = stage2;
      this.stages[2] = stage3;
      this.stages[3] = stage4;

      try {
         // On failure image keeps its earlier value, null on first use.
         this.image = Image.createImage(this.imagePath);
      } catch (Exception e) {
         ;
      }

   }

   /**
    * With duration 100 and stages 6, 27, 73, 94: frames 1-5 start colour, 6-26 fade, 27-72 end
    * colour and image, 73-93 black, 94-99 draw nothing, frame 100 black and finish. Integer
    * division: duration 50 gives 50*6/100 = 3.
    */
   boolean draw(Graphics graphics) {
      if(this.active) {
         ++this.frame;
         if(this.frame < this.duration * this.stages[0] / 100) {
            graphics.setColor(this.fromRed, this.fromGreen, this.fromBlue);
            graphics.fillRect(0, 0, 176, 220);
         } else if(this.frame < this.duration * this.stages[1] / 100) {
            TextRenderer.setGradientColor(graphics, this.fromRed, this.fromGreen, this.fromBlue, this.toRed, this.toGreen, this.toBlue, this.frame, this.duration * this.stages[0] / 100, this.duration * this.stages[1] / 100);
            graphics.fillRect(0, 0, 176, 220);
         } else if(this.frame < this.duration * this.stages[2] / 100) {
            graphics.setColor(this.toRed, this.toGreen, this.toBlue);
            graphics.fillRect(0, 0, 176, 220);
            if(this.image != null) {
               graphics.drawImage(this.image, 88, 110, 3);
            }
         } else if(this.frame < this.duration * this.stages[3] / 100) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 220);
         } else if(this.frame >= this.duration) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 220);
            this.active = false;
            return true;
         }
      }

      return false;
   }
}
