package control;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

/**
 * The MIDlet the host starts: it shows one MainCanvas, whose loop ends the MIDlet.
 */
public class GameMIDlet extends MIDlet {
   private MainCanvas canvas = null;

   protected void startApp() {
      if(this.canvas == null) {
         this.canvas = new MainCanvas(this);
      }
      Display.getDisplay(this).setCurrent(this.canvas);
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
      this.canvas.stop();
   }
}
