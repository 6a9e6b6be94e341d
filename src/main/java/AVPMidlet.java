import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class AVPMidlet extends MIDlet {
  
  /**
   * Initialization state flag
   */
  public static boolean   initialized = false;
  
  /**
   * MIDlet instance reference
   */
  public static AVPMidlet instance;
  
  /**
   * Game canvas reference
   */
  public static GameCanvas canvas;
  
  /**
   * Display reference
   */
  public static Display display;
  
  /**
   * MIDlet version string
   */
  public static String version;
  
  /**
   * Background music sound
   */
  public static Sound music;
  
  /**
   * Called when the MIDlet starts or resumes from pause.
   */
  protected final void startApp () {
    // Set version string
    AVPMidlet.version = this.getAppProperty ("MIDlet-Version");
    // getAppProperty returns null when the descriptor has no MIDlet-Version entry, so the fallback
    // keeps version non-null.
    if (AVPMidlet.version == null)
      AVPMidlet.version = "1.0.1";
    
    // Load background music data
    try {
      // Read upto 256 bytes from the music file
      byte[] aMusicDataPool = new byte [256];
      DataInputStream oMusicStream = new DataInputStream (getClass().getResourceAsStream ("/avp_bg.ott"));
      
      // read returns how many bytes arrived, so a file longer than 256 bytes is cut off there. Any
      // failure in this block, including a missing resource, leaves music null and startup carries
      // on.
      byte[] aActualMusicData = new byte [oMusicStream.read (aMusicDataPool)];
      
      System.arraycopy (aMusicDataPool, 0, aActualMusicData, 0, aActualMusicData.length);
      
      // Create a sound instance with the file contents
      music = new Sound (aActualMusicData, Sound.FORMAT_TONE);
      
      oMusicStream.close();
      oMusicStream = null;
    } catch (Exception e) {
    	System.out.println("Here SP");
      e.printStackTrace();
    }

    // Check whether the MIDlet already shows a screen
    Displayable oPrevious = Display.getDisplay(this).getCurrent();
    
    // Only the first start has no current screen. On resume the existing canvas is shown again, so
    // no second GameCanvas or loader thread is built.
    if (oPrevious == null) {
      // Set the static instance reference      
      instance = this;
      
      // We set the display reference
      display = Display.getDisplay (this);
      
      // Start playing background music
      try {
        // Start listening to the sound
        if (music != null && music.getState () != Sound.SOUND_PLAYING)
          music.play (0);
      } catch (Exception e) {
      }
      
      // Create the canvas 
      canvas = new GameCanvas (this);
    } else {
      // Switch back to the previous screen
      Display.getDisplay(this).setCurrent(oPrevious);
      
      // Unpause the canvas
      if (canvas != null)
        canvas.paused = false;
    }
  }
  
  /**
   * Called when the MIDlet is paused.
   */
  protected final void pauseApp () {
    // The system can pause the MIDlet before the canvas exists.
    if (canvas != null)
      canvas.requestPause();
    
    this.notifyPaused ();
  }
  
  /**
   * Called to destroy the MIDlet.
   */
  protected final void destroyApp (boolean unconditional) {
    canvas = null;
    
    this.notifyDestroyed();
  }
}
