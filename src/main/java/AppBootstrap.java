/*
 * Starts the application and holds its global settings and sound state. loadConfig parses "key:
 * value" records into a shared table, and getString, getInt and getBool read that table, so they
 * see only keys loaded earlier. initialize shows optional splash images, waits for the required
 * orientation, loads images, and starts the SDK and the sound player. It then copies flags into
 * static fields and loads or creates saved settings. The sound helpers share soundOn, currentSound
 * and a cooldown timestamp, so a looping sound can be resumed after toggling and feedback sounds
 * are throttled.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class AppBootstrap {
   public static boolean logEnabled = false;
   public static boolean bootFlag = false;
   public static boolean noLoadingBar = false;
   public static boolean noSmoothTransition = false;
   public static boolean mutedOnStart = false;
   public static boolean suppressSound = false;
   public static Image clockImage = null;
   public static Image image2k = null;
   public static Image splashImage = null;
   public static boolean loading = false;
   public static boolean cheatEnabled = false;
   public static boolean resumePending = false;
   /**
    * If a key is repeated in the input, it keeps its last value, since Hashtable.put replaces the
    * earlier one.
    */
   private static Hashtable configTable = new Hashtable();
   /**
    * 1 needs height at least width, 2 needs width at least height, and 0 skips the orientation
    * wait.
    */
   public static int orientation = 0;
   /**
    * initialize keeps repainting until this flag is cleared outside this class.
    */
   public static boolean orientationSwapped = false;
   /**
    * -1 in either field means no size is waiting; restoreScreenSize applies a saved pair and
    * resets both.
    */
   public static int savedWidth = -1;
   public static int savedHeight = -1;
   public static Image extraImage = null;
   public static boolean spritesEnabled = false;
   public static boolean hasSession = false;
   public static boolean soundOn = false;
   public static boolean bstEnabled = false;
   /**
    * Index of the looping sound last requested, or -1; it is kept while sound is off so
    * toggleSound can resume it.
    */
   public static int currentSound = -1;
   public static boolean soundStarted = false;
   public static Image provImage;
   public static boolean debugMode = false;
   /**
    * Array positions are the sound indexes passed to playSound and playFeedback.
    */
   private static String[] soundFiles = new String[]{"/sounds/music1", "/sounds/level_win", "/sounds/m3_bomb", "/sounds/m3_chain_lighning", "/sounds/m3_unblock", "/sounds/region_complete", "/sounds/town_build", "/sounds/ispy_hit", "/sounds/ispy_miss"};
   /**
    * After feedback sound 1 plays, these block every feedback sound for 1000 ms.
    */
   private static boolean soundCooldown = false;
   private static long lastSoundTime = 0L;

   /**
    * Stops on a null line or EOFException. The key is the text before the first colon, and the
    * value starts two characters after it: "NLB: 1" gives key "NLB" and value "1". A record
    * without a colon is ignored.
    */
   public static void loadConfig(String fileName, boolean utf) throws IOException {
      InputStream is = AppUtilities.openResource(fileName);
      DataInputStream dis = new DataInputStream(is);

      try {
         while(true) {
            String line = readLine(dis, true);
            if (line == null) {
               break;
            }

            int sepIndex;
            if ((sepIndex = line.indexOf(58)) >= 0) {
               String key = line.substring(0, sepIndex);
               String value = line.substring(sepIndex + 2, line.length());
               configTable.put(key, value);
            }
         }
      } catch (EOFException ignored) {
      }

      AppUtilities.closeQuietly(dis);
      System.gc();
   }

   /**
    * UTF mode returns one length-prefixed record from readUTF, which throws EOFException at the
    * end. Otherwise bytes become single-byte characters until a carriage return (13), and the byte
    * after it is consumed; any read failure ends the line.
    */
   private static String readLine(DataInputStream dis, boolean utf) throws IOException {
      if (utf) {
         return dis.readUTF();
      } else {
         StringBuffer buffer = new StringBuffer();
         byte b = 0;

         try {
            do {
               if (!((b = dis.readByte()) != 13)) {
                  dis.readByte();
                  break;
               }

               buffer.append((char)b);
            } while (true);
         } catch (Exception ignored) {
         }

         // An empty line and end of input both give null, so a caller that stops on null cannot
         // read past a blank line.
         return buffer.length() > 0 ? buffer.toString() : null;
      }
   }

   /**
    * A missing key returns the key itself: without that entry, getString("SOUND_PRIORITY") yields
    * "SOUND_PRIORITY".
    */
   public static final String getString(String key) {
      String value;
      return (value = (String)configTable.get(key)) == null ? key : value;
   }

   /**
    * Returns 0 when the key is missing or not a decimal int: "ORIENT: 2" gives 2, and "ORIENT: x"
    * gives 0.
    */
   public static final int getInt(String key, int defaultValue) {
      String value;
      if ((value = (String)configTable.get(key)) == null) {
         return 0;
      } else {
         int firstChar;
         try {
            firstChar = Integer.parseInt(value);
         } catch (Exception ignored) {
            firstChar = 0;
         }

         return firstChar;
      }
   }

   /**
    * Only "true", "TRUE" and "1" count as true; a missing key gives false.
    */
   private static boolean getBool(String key, boolean defaultValue) {
      String value = (String)configTable.get(key);
      boolean result = false;
      if (value != null) {
         result = "true".equals(value) || "TRUE".equals(value) || "1".equals(value);
      }

      return result;
   }

   public static void initialize() {
      orientation = getInt("ORIENT", 0);
      bstEnabled = getBool("BST", false);
      PageScroller.useCache = !getBool("NUDI", false);
      Decor.screenWidth = ((Displayable)Enter.mainCanvas).getWidth();
      Decor.screenHeight = ((Displayable)Enter.mainCanvas).getHeight();
      // Example: with orientation 1, a 320 by 240 screen sets orientationSwapped.
      if ((orientation == 1 && Decor.screenWidth > Decor.screenHeight) || (orientation == 2 && Decor.screenWidth < Decor.screenHeight)) {
         orientationSwapped = true;
      }

      savedHeight = savedWidth = -1;

      // Show each optional splash image (PNG first, then JPG) for a moment.
      try { provImage = Image.createImage("/prov.png"); } catch (IOException e1) {
         try { provImage = Image.createImage("/prov.jpg"); } catch (IOException e2) { System.out.println("prov - image not found"); }
      }
      // A found image is shown by setting pointerMode, repainting at once and pausing. A missing
      // PNG falls back to JPG, and a missing JPG only logs.
      if (provImage != null) {
         GameCanvas.pointerMode = -4;
         Enter.mainCanvas.repaintNow();
         AppUtilities.sleep(1000L);
      }
      // Cleared before each lookup, so a failed load leaves null instead of showing the previous
      // image again.
      provImage = null;
      try { provImage = Image.createImage("/prov2.png"); } catch (IOException e1) {
         try { provImage = Image.createImage("/prov2.jpg"); } catch (IOException e2) { System.out.println("prov2 - image not found"); }
      }
      if (provImage != null) {
         GameCanvas.pointerMode = -4;
         Enter.mainCanvas.repaintNow();
         AppUtilities.sleep(1000L);
      }
      provImage = null;
      try { provImage = Image.createImage("/devlogo.png"); } catch (IOException e1) {
         try { provImage = Image.createImage("/devlogo.jpg"); } catch (IOException e2) { System.out.println("devlogo - image not found"); }
      }
      if (provImage != null) {
         GameCanvas.pointerMode = -4;
         Enter.mainCanvas.repaintNow();
         AppUtilities.sleep(1000L);
      }
      provImage = null;
      try { provImage = Image.createImage("/hclogo.png"); } catch (IOException e1) {
         try { provImage = Image.createImage("/hclogo.jpg"); } catch (IOException e2) { System.out.println("hclogo - image not found"); }
      }
      // hclogo and menubg use their own pointerMode values, and menubg pauses only 200 ms.
      if (provImage != null) {
         GameCanvas.pointerMode = -2;
         Enter.mainCanvas.repaintNow();
         AppUtilities.sleep(1000L);
      }
      provImage = null;
      try { provImage = Image.createImage("/menubg.png"); } catch (IOException e1) {
         try { provImage = Image.createImage("/menubg.jpg"); } catch (IOException e2) { System.out.println("menubg - image not found"); }
      }
      if (provImage != null) {
         GameCanvas.pointerMode = -1;
         Enter.mainCanvas.repaintNow();
         AppUtilities.sleep(200L);
      }
      System.gc();
      GameCanvas.pointerMode = 0;
      // The loop exits only when orientationSwapped becomes false; throwables from repaint or
      // sleep are ignored.
      if (orientation != 0) {
         // Wait until the screen is turned to the required orientation.
         while(orientationSwapped) {
            try {
               Enter.mainCanvas.repaintNow();
               AppUtilities.sleep(10L);
            } catch (Throwable ignored) {
            }
         }

         // pointerMode is still 0 here, so restoreScreenSize applies the size without setting
         // Enter.ready.
         if (savedWidth != -1 && savedHeight != -1) {
            restoreScreenSize();
         }
      }

      GameCanvas.pointerMode = 1;

      // Each image is optional; a failed load leaves the field null.
      try {
         clockImage = Image.createImage("/clock.png");
         Thread.sleep(50L);
      } catch (Throwable ignored) {
      }

      try {
         image2k = Image.createImage("/2k.png");
         Thread.sleep(50L);
      } catch (Throwable ignored) {
      }

      try {
         splashImage = Image.createImage("/i5d.png");
         Thread.sleep(50L);
      } catch (Throwable ignored) {
      }

      showLoading();
      SdkMain.setKeys(585231, 601172);
      getBool("DBGDEF", false);
      debugMode = getBool("DBGDEF", false);
      GameCanvas.refreshDisplay();
      SdkMain.start(Decor.screenWidth, Decor.screenHeight, null, false, 43, 1, 161, GameState.class);

      spritesEnabled = ResourceBundle.getBoolean("SPRT", false);
      GameCanvas.softLeftKey = ResourceBundle.getInt("LSK1", -6);
      GameCanvas.fireKey = ResourceBundle.getInt("LSK2", -6);
      GameCanvas.softRightKey = ResourceBundle.getInt("RSK1", -7);
      GameCanvas.altFireKey = ResourceBundle.getInt("RSK2", -7);
      getInt("MSK", 0);
      // CMDLSTNR 1 replaces the loaded soft-key codes with fixed ones and sets up canvas commands.
      if (ResourceBundle.getInt("CMDLSTNR", 0) == 1) {
         GameCanvas.softLeftKey = -6;
         GameCanvas.softRightKey = -7;
         Enter.mainCanvas.initCommands();
      }

      Menu.inputLocked = false;
      // soundFiles is set to null afterwards, so a second initialize call would pass null here.
      Enter.engine = new SoundPlayer(Enter.instance, Enter.mainCanvas, soundFiles, getInt("SMTYPE", 0), false);
      Enter.engine.setPriority(getString("SOUND_PRIORITY"));
      SoundPlayer.enabled = true;
      soundFiles = null;

      // A missing or non-numeric key leaves each of these flags false.
      cheatEnabled = getInt("CHEAT", 0) == 1;
      noSmoothTransition = getInt("NESMT", 0) == 1;
      mutedOnStart = getInt("ONMU", 0) == 1;
      noLoadingBar = getInt("NLB", 0) == 1;
      logEnabled = getInt("LG", 0) == 1;

      // When records exist, the saved language index is read. Otherwise a "PLAYER" record is
      // created and defaults are saved. Failures are printed, and startup continues.
      try {
         if (SaveSlotManager.size() > 0) {
            Enter.lastIndex = SdkMain.readInt2("curLangIdx", -1);
         } else {
            SaveSlotManager.addRecord("PLAYER");
            saveSettings();
         }
      } catch (Exception e) {
         Exception error = e;
         e.printStackTrace();
      }

      System.gc();
      // A positive tamper check turns sprites off even when SPRT enabled them.
      if (SdkMain.checkTamper()) {
         spritesEnabled = false;
      }

      resumePending = false;
      hasSession = GameState.current.getSession() != null;
      IndexTable.values = new int[]{389, 390, 391, 392};
      ResourceBundle.setLanguage(-1);
      SdkMain.initialize();
   }

   /**
    * When pointerMode is 1, as after initialize's splash phase, this also clears suppressSound and
    * sets Enter.ready.
    */
   public static void restoreScreenSize() {
      Decor.screenWidth = savedWidth;
      Decor.screenHeight = savedHeight;
      savedHeight = -1;
      savedWidth = -1;
      if (GameCanvas.pointerMode == 1) {
         suppressSound = false;
         Enter.ready = true;
      }
   }

   /**
    * With several languages, counter is the number of codes, and a font loads only if a saved
    * index exists. Three codes with lastIndex -1 give setScreen(2, 16); every other case gives 17.
    */
   public static void selectFont() {
      if (!ResourceBundle.isMultiLanguage()) {
         Enter.counter = 1;
         loadFont(false);
      } else {
         Enter.names = ResourceBundle.getLangCodes();
         Enter.counter = Enter.names.length;
         Enter.tagNames = ResourceBundle.getLangNames();
         if (Enter.lastIndex >= 0) {
            loadFont(true);
         }
      }

      if (Enter.counter > 1 && Enter.lastIndex == -1) {
         ScreenManager.setScreen(2, 16);
      } else {
         ScreenManager.setScreen(2, 17);
      }

   }

   /**
    * For several languages, the chosen code is appended, so "de" loads "/font/snpde" and selects
    * the matching bundle language. With one language and languageChosen true, nothing loads.
    * Exceptions, including lastIndex -1, are ignored.
    */
   public static void loadFont(boolean languageChosen) {
      try {
         if (Enter.counter == 1 && !languageChosen) {
            loadConfig("/font/snp", true);
            ResourceBundle.setLanguage(0);
         } else if (Enter.counter != 1) {
            loadConfig(new StringBuffer().append("/font/snp").append(Enter.names[Enter.lastIndex]).toString(), true);
            String[] codes = ResourceBundle.getLangCodes();

            for(int index = 0; index < codes.length; ++index) {
               if (codes[index].equals(Enter.names[Enter.lastIndex])) {
                  ResourceBundle.setLanguage(index);
                  break;
               }
            }
         }
      } catch (Exception ignored) {
      }

   }

   /**
    * curLangIdx is what initialize later reads back with readInt2.
    */
   public static void saveSettings() {
      SdkMain.store("vibraOn", -1);
      SdkMain.store("curLangIdx", Enter.lastIndex);
      SdkMain.saveState();
   }

   /**
    * The sound plays looping unless suppressSound is set. currentSound is updated even when sound
    * is off, so toggleSound can start it later.
    */
   public static void playSound(int index, int repeats) {
      if (soundOn) {
         if (currentSound >= 0 && currentSound != index) {
            Enter.engine.stopOne(currentSound);
         }

         if (!suppressSound) {
            Enter.engine.play(index, -1);
         }
         soundStarted = true;
      }

      currentSound = index;
   }

   /**
    * Example: sound 1 at 0 ms blocks a call at 400 ms, while a call at 1000 ms plays and clears
    * the cooldown.
    */
   public static void playFeedback(int index) {
      if (!mutedOnStart) {
         if (index == 1) {
            Enter.engine.seek(1);
            AppUtilities.sleep(50L);
         }

         if (soundOn && (!soundCooldown || System.currentTimeMillis() - lastSoundTime >= 1000L)) {
            soundCooldown = false;
            Enter.engine.play(index, 1);
            if (index == 1) {
               soundCooldown = true;
               lastSoundTime = System.currentTimeMillis();
            }
         }
      }

   }

   /**
    * Clearing currentSound means toggleSound resumes nothing.
    */
   public static void stopSound() {
      if (!mutedOnStart) {
         currentSound = -1;
         soundStarted = false;
         Enter.engine.stop2();

         try {
            Thread.sleep(500L);
         } catch (Exception ignored) {
         }

      }
   }

   /**
    * Turning on clears currentSound so playSound skips stopOne, since stop2 already stopped
    * playback. Turning off keeps currentSound.
    */
   public static void toggleSound() {
      if (soundOn = !soundOn) {
         if (currentSound >= 0) {
            int sound = currentSound;
            currentSound = -1;
            Enter.engine.stop2();
            AppUtilities.sleep(200L);
            playSound(sound, -1);
         }
      } else {
         Enter.engine.stop2();
         AppUtilities.sleep(200L);
      }

   }

   /**
    * Enter.engine is null afterwards, so the sound methods here need a new engine before running
    * again.
    */
   public static void releaseSound() {
      try {
         if (Enter.engine != null) {
            Enter.engine.close();
            Enter.engine = null;
         }
      } catch (Exception ignored) {
      }

   }

   /**
    * loading is true only across one forced repaint and a 20 ms pause, and is reset even if the
    * repaint throws.
    */
   public static void showLoading() {
      try {
         loading = true;
         Enter.mainCanvas.repaintNow();
         AppUtilities.sleep(20L);
      } catch (Exception ignored) {
      }

      loading = false;
   }
}
