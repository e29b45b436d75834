/*
 * Full-screen canvas that drives the game. The constructor sets up a reusable LoadingScene and the
 * first scene, then starts a thread on run(). On each frame the loop handles at most one stored
 * key-down and one key-up, updates currentScene and repaints synchronously. switchScene makes
 * menuScene current while the target is built into nextScene. hideNotify pauses the game and stops
 * music; the next key press resumes it and restarts music.
 */
package unnamed;

import control.GameMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas implements Runnable {
   /**
    * Target milliseconds per frame; the loop sleeps for whatever remains.
    */
   public static int frameDelay = 80;
   public static Scene currentScene = null;
   public static Scene nextScene = null;
   public static Scene previousScene = null;
   /**
    * True while paint runs, so the loop skips input and updates in that time.
    */
   public boolean painting = false;
   /**
    * Holds only the latest code and 0 means none, so a second press before the loop drains it
    * replaces the first.
    */
   public int pendingKeyDown;
   public int pendingKeyUp;
   public Scene menuScene = null;
   private Thread gameThread = null;
   private GameMIDlet midlet = null;
   public static boolean needsReload = false;
   /**
    * When false, paint shows the resume prompt, tickScene does nothing and the next key press
    * resumes.
    */
   public static boolean gameRunning = true;
   public static boolean canvasVisible = false;
   private boolean running = false;

   public MainCanvas(GameMIDlet midlet) {
      this.setFullScreenMode(true);
      this.midlet = midlet;
      // Created once and reused by switchScene as the interim scene and as the fallback for
      // unknown ids.
      this.menuScene = new LoadingScene(this);
      this.menuScene.isDone();
      currentScene = new SplashScreen(this);
      currentScene.isDone();
      // Started last, since run uses currentScene and menuScene, which are set above.
      this.gameThread = new Thread(this);
      this.gameThread.start();
   }

   private static void tickScene() {
      if(!gameRunning) {
         return;
      }
      currentScene.update();
   }

   public final void keyPressed(int keyCode) {
      this.pendingKeyDown = keyCode;
   }

   public final void keyReleased(int keyCode) {
      this.pendingKeyUp = keyCode;
   }

   /**
    * While paused, a press only resumes and restarts music; the scene never receives that key.
    */
   private void handleKeyDown(int keyCode) {
      if(!gameRunning) {
         gameRunning = true;
         canvasVisible = true;
         GameUtil.restartMusic();
         return;
      }
      currentScene.handleKey(mapKey(keyCode));
   }

   private void handleKeyUp(int keyCode) {
      currentScene.handleRelease(mapKey(keyCode));
   }

   /**
    * Folds alternate codes into one set: KEY_POUND (35) and KEY_STAR (42) act as the soft keys -7
    * and -6, and extra codes join the digits 1-9; any unlisted code becomes 0.
    */
   private static int mapKey(int keyCode) {
      switch (keyCode) {
         case -7:
         case 35:
            return -7;
         case -6:
         case 42:
            return -6;
         case -5:
            return -5;
         case -4:
            return -4;
         case -3:
            return -3;
         case -2:
            return -2;
         case -1:
            return -1;
         case 48:
            return 48;
         case 49:
         case 77:
            return 49;
         case 50:
         case 78:
            return 50;
         case 51:
         case 79:
            return 51;
         case 52:
         case 70:
            return 52;
         case 53:
         case 71:
            return 53;
         case 54:
         case 72:
            return 54;
         case 55:
         case 73:
            return 55;
         case 56:
         case 86:
            return 56;
         case 57:
         case 87:
            return 57;
         default:
            return 0;
      }
   }

   /**
    * The old scene is kept in previousScene, and menuScene runs while the target waits in
    * nextScene.
    */
   public final void switchScene(int sceneId) {
      previousScene = currentScene;
      currentScene = this.menuScene;
      nextScene = this.createScene(sceneId);
      this.menuScene.isDone();
   }

   /**
    * Ids 3 and 9 both give LoadFlags; any other unlisted id returns menuScene itself.
    */
   private Scene createScene(int sceneId) {
      switch (sceneId) {
         case 1:
            return new SplashScreen(this);
         case 3:
         case 9:
            return new LoadFlags(this);
         case 4:
            return new GameState(this);
         default:
            return this.menuScene;
      }
   }

   public final void showNotify() {
      if(canvasVisible) {
         return;
      }
      canvasVisible = true;
   }

   public final void hideNotify() {
      // Acts only on the change from visible to hidden, so repeated calls do nothing.
      if(!canvasVisible) {
         return;
      }
      canvasVisible = false;
      gameRunning = false;
      needsReload = true;
      GameUtil.stopMusic();
   }

   public final void run() {
      this.running = true;
      long elapsed = 0L;
      long start = 0L;

      while(this.running) {
         start = System.currentTimeMillis();
         // Skips all work while hidden or mid-paint but still sleeps below, so the loop never
         // spins.
         if(canvasVisible && !this.painting) {
            if(this.pendingKeyDown != 0) {
               int keyDown = this.pendingKeyDown;
               // Cleared before handling, so a press arriving during handling waits for the next
               // frame.
               this.pendingKeyDown = 0;
               this.handleKeyDown(keyDown);
            }

            if(this.pendingKeyUp != 0) {
               int keyUp = this.pendingKeyUp;
               this.pendingKeyUp = 0;
               this.handleKeyUp(keyUp);
            }

            tickScene();
            this.repaint();
            // Forces the paint to finish now, so it falls inside this frame's timing.
            this.serviceRepaints();
         }

         // A frame that took 30 ms sleeps 50; one longer than frameDelay does not sleep.
         if((elapsed = System.currentTimeMillis() - start) < (long)frameDelay) {
            try {
               Thread.sleep((long)frameDelay - elapsed);
            } catch (Exception e) {
               ;
            }
         }
      }

      // Reached only after stop() clears running.
      this.midlet.notifyDestroyed();
   }

   public final void stop() {
      this.running = false;
   }

   public final void paint(Graphics graphics) {
      graphics.setFont(GameUtil.font);
      this.painting = true;
      if(!gameRunning) {
         graphics.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
         graphics.setColor(0);
         graphics.fillRect(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
         graphics.setColor(16777215);
         // The prompt is drawn in white, centred on the menu centre point.
         graphics.drawString("\u6309\u4EFB\u610F\u952E\u7EE7\u7EED", ScreenLayout.menuWidth, ScreenLayout.menuHeight, Graphics.TOP | Graphics.HCENTER);
      } else {
         graphics.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
         currentScene.draw(graphics);
         graphics.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
      }

      this.painting = false;
   }

   public final void pointerPressed(int x, int y) {
      // taps in the bottom corners act as the soft keys
      if(x < 50 && y > ScreenLayout.screenHeight - 60) {
         this.pendingKeyDown = -6;
      } else {
         if(x <= ScreenLayout.screenWidth - 50 || y <= ScreenLayout.screenHeight - 60) {
            return;
         }

         this.pendingKeyDown = -7;
      }

   }
}
