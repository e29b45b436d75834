package control;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

/**
 * The MIDlet the host starts: it shows one MainCanvas, whose loop ends the MIDlet. The host's pause
 * hides the canvas; its resume shows it again without setCurrent, which on the canvas already
 * current would hide it right after showing it.
 */
public class GameMIDlet extends MIDlet {
   private MainCanvas canvas = null;

   protected void startApp() {
      if(this.canvas == null) {
         this.canvas = new MainCanvas(this);
         Display.getDisplay(this).setCurrent(this.canvas);
      } else {
         this.canvas.showNotify();
      }
   }

   protected void pauseApp() {
      this.canvas.hideNotify();
   }

   protected void destroyApp(boolean unconditional) {
      this.canvas.stop();
   }
}
