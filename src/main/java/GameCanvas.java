import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The worker thread started in the constructor shows the splash screens, loads the menu, then runs
 * the game loop until running is false.
 */
class GameCanvas extends FullCanvas implements Runnable {
  /*
   * Reference to main MIDlet
   */
  protected AVPMidlet   midlet;

  /*
   * Currently running game scene
   */
  protected GameWorld   currentScene;

  /*
   * The scene drawn before the current 
   */
  protected GameWorld   previousScene;

  /*
   * Scene that is gonna switch to currentScene 
   */
  protected GameWorld   pendingScene;

  /*
   * List of scene instances
   */
  protected GameWorld[] sceneInstances = new GameWorld[2];

  /*
   * List of scene IDs
   */
  protected int[]       sceneIds = new int[2];

  /*
   * If TRUE a scene switch will be performed at the next updateScene()
   */
  protected boolean     switchPending;

  /*
   * The main loop runs while this is TRUE.
   */
  public boolean        running = false;

  /*
   * Set to TRUE as soon as all initial values have been loaded and the user interface
   * initialized.
   */
  private boolean       initialized;

  /*
   * Current splash screen stage
   */
  private int           splashStage;

  /*
   * Store the app started time here
   */
  public long           startTime;

  /*
   * Used in order to keep a difference between real time and offset time in case of pauses
   */
  public long           pauseOffset;

  /*
   * TRUE while the game is paused
   */
  public boolean        paused;

  /*
   * Splash image
   */
  private Image         splashImage;
  
  /*
   * TRUE while the menus were opened from the main menu, not from the pause menu
   */
  public boolean           fromMainMenu;
  
  /*
   * Chosen campaign: 1012, 1013 or 1014
   */
  public int           campaign;
  
  /*
   * Settings
   */
  public GameWorld.Settings settings;

  /*
   * Chosen level of the campaign, counted from 1
   */
  public int           level;

  /*
   * The actual menu scene (loading starts here)
   */
  public GameWorld     menuScene;
  
  /**
   * Constructor
   */
  GameCanvas(AVPMidlet midlet) {
    // Zero out everything
    this.midlet = midlet;
    paused = false;
    previousScene = null;
    currentScene = null;
    splashStage = 0;
    paused = false;

    for (int i = 0; i < 2; i++) {
      sceneInstances[i] = null;
      sceneIds[i] = -1;
    }

    initialized = false;
    // AVPMidlet.display must be set before this constructor runs. The thread starts last, so it
    // sees every field already set.
    AVPMidlet.display.setCurrent(this);

    // Create a loader thread
    (new Thread(this)).start();
  }

  /**
   * Called when the scene needs to be updated.
   */
  void updateScene(long time) {
    // The scene updates before any switch, so a queued scene first runs on the next call. The old
    // scene gets exitOverlay, and the new one gets enterOverlay, then onShown.
    if (currentScene != null) {
      currentScene.update(time);
    }

    // Check to see if we need to switch scenes
    if (switchPending) {
      switchPending = false;

      if (currentScene != null) {
        currentScene.exitOverlay();
        currentScene = null;
      }

      // Switch to the pending scene
      currentScene = pendingScene;
      pendingScene = null;

      if (currentScene != null) {
        currentScene.enterOverlay();
        currentScene.onShown();
      }
    }
  }

  /**
   * Paints the scene on the specified graphics context.
   */
  void paintScene (Graphics graphics) {
    /* Render the current scene */
    if (currentScene != null)
      currentScene.render(graphics);
  }

  /**
   * Returns the scene for a specific id.
   */
  GameWorld findScene(int sceneId) {
    for (int i = 0; i < 2; i++)
      if (sceneIds[i] == sceneId)
        return sceneInstances[i];

    return null;
  }

  /**
   * Queues a switch to the scene with the given id
   */
  boolean queueScene (int sceneId) {
    pendingScene = findScene(sceneId);

    if (pendingScene != null) {
      switchPending = true;
      return true;
    }

    return false;
  }

  /**
   * Switches to the new scene
   */
  boolean switchScene (int sceneId) {
    // Switches at once, without exitOverlay or enterOverlay, and keeps the old scene in
    // previousScene.
    GameWorld newScene = findScene(sceneId);

    if (newScene == null)
      return false;

    if (currentScene != null)
      previousScene = currentScene;

    currentScene = newScene;
    currentScene.onShown();

    return true;
  }

  /**
   * Registers a new scene.
   */
  boolean registerScene(GameWorld sceneInstance, int sceneId) {
    // Fills the first empty slot of the two and returns false when both are taken. Ids are not
    // checked for duplicates, and findScene returns the first match.
    for (int i = 0; i < 2; i++) {
      if (sceneInstances[i] == null) {
        sceneInstances[i] = sceneInstance;
        sceneIds[i] = sceneId;

        return true;
      }
    }

    return false;
  }

  /*
   * Pauses canvas
   */
  public void requestPause() {
    paused = true;
  }

  /*
   * Splash screen painting
   */
  protected void paint(Graphics graphics) {
    // Not fully initialized
    if (!initialized) {
      // Stages 0 and 1 paint for a 128x128 screen. Any higher stage shows the initializing text.
      switch (splashStage) {
        // Phone splash screen
        case 0 :
          graphics.setColor(0);
          graphics.setClip(0, 0, 128, 128);
          graphics.fillRect(0, 0, 128, 128);

          if (splashImage != null)
            graphics.drawImage(splashImage, 64, 54, Graphics.VCENTER | Graphics.HCENTER);

          graphics.setColor(0xFFFFFF);
          graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
          
          // Print the two splash texts from the string table
          if (StringTable.strings[64] != null) {
            // Entries stay null when loadStrings fails, because run swallows that exception.
            graphics.drawString(StringTable.strings[63],
                                64, 128 - graphics.getFont().getHeight() - 3, Graphics.BOTTOM | Graphics.HCENTER);

            graphics.drawString(StringTable.strings[64],
                                64, 127, Graphics.BOTTOM | Graphics.HCENTER);
          }
          break;
        // Splash screen
        case 1 :
          Font font = null;
          graphics.setColor(0);
          graphics.setClip(0, 0, 128, 128);
          graphics.fillRect(0, 0, 128, 128);

          if (splashImage != null) {
            graphics.drawImage(splashImage, 0, 0, Graphics.LEFT | Graphics.TOP);
          }

          font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
          graphics.setColor(0xFFFFFF);
          graphics.setFont(font);

          if (StringTable.strings[65] != null) {
            graphics.drawString(StringTable.strings[65], 64, 128 - font.getHeight() - 3, Graphics.TOP | Graphics.HCENTER);
          }
          
          graphics.setFont(Font.getDefaultFont());
          break;
        // Initializing text
        default :
          graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
          graphics.setColor (0xFFFFFF);
          
          if (StringTable.strings[60] != null) {
            graphics.drawString(StringTable.strings[60],
                                64, 96, Graphics.TOP | Graphics.HCENTER);
          }          
          
          break;
      }
    } else {
      graphics.setColor(0, 0, 0);
      graphics.setClip(0, 0, 128, 128);
      graphics.fillRect(0, 0, 128, 128);

      paintScene(graphics);
    }
  }

  /*
   * Pause canvas and notify the current scene when the canvas is hidden
   */
  public void hideNotify () {
    if (currentScene != null)
      currentScene.pause();
    paused = true;
  }

  /*
   * On show unpause the canvas
   */
  public void showNotify () {
    paused = false;
  }

  /*
   * Main worker thread
   */
  public void run() {

    // -----------------------------------
    //
    //  Initialization
    //
    // @{
    //

    // Try to read the string resources
    try {
      StringTable.loadStrings("/en.lng");
    } catch (Exception e) {
    }
    
    // Request garbage collection
    System.gc();

    // Run the splash screens
    splashImage = loadImage("splash20");

    // Remember the time since the boot
    long lastTime = System.currentTimeMillis();

    // Show the splash screens, then load the menu
    while (!initialized) {
      // serviceRepaints blocks until paint has run, so each splash frame is drawn before the wait.
      repaint();
      serviceRepaints();

      // Wait a little while
      synchronized (this) {
        try {
          // Nothing calls notify, so this acts as a 50 ms pause between splash frames.
          this.wait(50);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }

      // Are we still in the first stage           
      if (splashStage == 0) {
        // Make sure we wait the full splash time
        if ((System.currentTimeMillis() - lastTime) > 1000) {
            
          // The old image is dropped and collected before the next one loads, to keep peak memory
          // low.
          splashImage = null;
          System.gc();
          splashImage = loadImage("splash");

          // lastTime is never reset, so stage 0 lasts about 1 s and stage 1 ends about 2 s after
          // start.
          splashStage = 1;
        }
      } else if (splashStage == 1) {
        // Make sure we wait the full splash time
        if ((System.currentTimeMillis() - lastTime) > 2000) {
          // Load the settings
          splashImage = null;          
          System.gc();
          
          // The instance initializer calls load, so settings are read or created on construction.
          // Record 1 holds 6 bytes: sound and vibrate as 0 for on, then the unlocked campaigns and
          // the unlocked levels of 1012, 1013 and 1014. Each is cast to a byte, so 200 reads back as -56.
          settings = new GameWorld.Settings() {
          	boolean soundOn = true;
          	boolean vibrateOn = true;
  
            { load(); }
  
            public final void load() {
              try {
                byte data[] = new byte[6];
                // Opened with create set. On first run the defaults are written as the first
                // record.
                RecordStore recordstore = RecordStore.openRecordStore("avp_40", true);
  
                if (recordstore.getNumRecords() > 0) {
                  recordstore.getRecord(1, data, 0);
  
                  soundOn = data[0] == 0;
                  vibrateOn = data[1] == 0;
                  campaignsUnlocked = data[2];
                  humanLevelsUnlocked = data[3];
                  predatorLevelsUnlocked = data[4];
                  alienLevelsUnlocked = data[5];
                } else {
                  data[0] = (byte)(soundOn ? 0 : 1);
                  data[1] = (byte)(vibrateOn ? 0 : 1);
                  data[2] = (byte)campaignsUnlocked;
                  data[3] = (byte)humanLevelsUnlocked;
                  data[4] = (byte)predatorLevelsUnlocked;
                  data[5] = (byte)alienLevelsUnlocked;
                  recordstore.addRecord(data, 0, data.length);
                }
                recordstore.closeRecordStore();
                recordstore = null;
                data = null;
              } catch (Exception exception) {}
            }
  
            public final void save() {
              try {
                byte data[] = new byte[6];
                data[0] = (byte)(soundOn ? 0 : 1);
                data[1] = (byte)(vibrateOn ? 0 : 1);
                data[2] = (byte)campaignsUnlocked;
                data[3] = (byte)humanLevelsUnlocked;
                data[4] = (byte)predatorLevelsUnlocked;
                data[5] = (byte)alienLevelsUnlocked;
                // Opened without create, so save stores nothing if the store is missing.
                // Exceptions here are swallowed.
                RecordStore recordstore = RecordStore.openRecordStore("avp_40", false);
  
                if (recordstore.getNumRecords() > 0) {
                  recordstore.setRecord(1, data, 0, data.length);
                } else {
                  recordstore.addRecord(data, 0, data.length);
                }

                recordstore.closeRecordStore();
                recordstore = null;
                data = null;
              } catch (Exception exception) {}
            }
          };
          
          // queueScene(1000) below only succeeds if this scene was registered under id 1000.
          menuScene = new GameWorld(this, 1000);
          splashStage = 2;
        }
      } else if (splashStage == 2) {
        // Load menu data
        menuScene.loadData();
    
        // Switch to the menu        
        queueScene(1000);

        // Well we are done with the pre-game
        initialized = true;
        running = true;
      }
    }
    //
    // @}

    // Stop playing the start music
    if (AVPMidlet.music != null) {
      // The start-up tune ends once loading is done, and release frees the player before the
      // reference is dropped.
      AVPMidlet.music.stop();
      AVPMidlet.music.release();
      
      AVPMidlet.music = null;
      System.gc();
    }
    
    // -----------------------------------
    //
    //  Master loop
    //
    // @{
    //
    while (running) {
      // Scenes receive wall-clock time less startTime and pauseOffset.
      if (!paused) {
        long currentTime = System.currentTimeMillis();

        // Update the current scene
        updateScene(currentTime - startTime - pauseOffset);

        // Repaint the screen
        this.repaint ();
        this.serviceRepaints();
      }

      // Each pass waits 50 ms, as the splash loop does, so play keeps the phone's pace.
      synchronized (this) {
        try {
          this.wait(50);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
    //
    // @}

    // Quit
    AVPMidlet.instance.destroyApp(true);
  }

  /*
   * Maps key codes to the game's own action codes
   */
  public int getGameAction (int keyCode) {
    // Codes 49 to 57 are the digit keys 1 to 9, 42 is * and 35 is #. Digits 1-3 give 0, 7-9 give
    // 1, 6 and # give 2, 4 and * give 3, and 5 gives 6. Other codes fall back to the Canvas
    // mapping, whose values are not translated.
    switch (keyCode) {
        
      case 56 : 
      case 55 : 
      case 57 :  
      case -2 : return 1;
        
      case 53 : 
      case -5 : 
      case -10 : return 6;
      
      case 54 : 
      case -4 : 
      case 35 : return 2;
        
      case 42 : 
      case 52 : 
      case -3 : return 3;
        
      case 51 : 
      case 50 : 
      case 49 : 
      case -1 : return 0;
        
      case -7 : return 5;
      case -6 : return 4;
        
      default : return super.getGameAction (keyCode);
    }
  }

  /**
   * Inform the current scene that a key was released
   */
  protected void keyReleased (int key) {
    int action = getGameAction (key);
    // Keys are dropped until loading has finished and the loop has made the first scene current.
    if (initialized && currentScene != null)
      currentScene.releaseKey(action);
  }

  /**
   * Inform the current scene that a key was pressed
   */
  protected void keyPressed (int key) {
    int action = getGameAction (key);
    if (initialized && currentScene != null)
      currentScene.onKey(action);
  }

  /**
   * Loads an image file
   * 
   * @param aPath    Resource URL
   */
  public static final Image loadImage (String aPath) {
    // Returns null on failure after printing the path, so callers must check for null.
    try {
      return Image.createImage("/" + aPath + ".png");
    } catch (Exception e) {
      System.out.println (aPath);
    }

    return null;
  }
}
