import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames lie side by side in one image, and frameOffsets holds each frame's left edge within it.
 */
public class AnimatedStrip {
  int frameDelay;
  public int currentFrame;
  int phase;
  int tickCounter;
  int flags;
  public int frameHeight;
  
  boolean playing;
  
  protected short[] frameOffsets;
  protected short[] frameYOffsets;
  
  short   xOffset;
  
  public  Image   image;
  public  int     frameCount;
  
  /**
   * Constructor, creates an animated image sequence
   * @param aId               ID of the sequence
   * @param frames            Number of frames
   * @param delay             Frame delay in ticks 
   * @param flip              Manipulation flags used when drawing
   * @param xOffset           Horizontal offset (for right flip)
   */
  AnimatedStrip (int aId, int frames, int delay, int flip, int xOffset) {
    this.frameDelay = delay;
    this.frameCount = frames;

    // The image at aId must already be loaded, because getHeight below fails on null.
    image = GameWorld.images[aId];
    frameYOffsets = GameWorld.levelStates[aId];
    frameOffsets = GameWorld.levelLayouts[aId];

    flags = flip;
    currentFrame = 0;
    tickCounter = 0;
    playing = false;
    phase = 0;
    
    this.xOffset = (short) xOffset;
    
    frameHeight = image.getHeight();
  }

  /**
   * Draws the current frame of the animation.
   * @param graphics       Graphics handle
   * @param x              Horizontal screen position
   * @param y              Vertical screen position
   */
  public void drawAt (Graphics graphics, int x, int y) {
    // Drawing is skipped once the strip is fully off screen. The left limit uses xOffset, not the
    // frame width.
    if (x < -xOffset || y < -frameHeight || x > GameWorld.screenWidth() || y > GameWorld.screenHeight()) {
      return;
    }
    
    if (image != null)
      drawFrame(graphics, currentFrame % frameCount, x, y);
  }

  /**
   * Draws the frame stored in the given state.
   * @param graphics       Graphics handle
   * @param x              Horizontal screen position
   * @param y              Vertical screen position
   * @param state          State holding the current frame
   */
  public void drawAnimated (Graphics graphics, int x, int y, AnimState state) {
    if (x < -xOffset || y < -frameHeight || x > GameWorld.screenWidth() || y > GameWorld.screenHeight()) {
      return;
    }
    
    if (image != null)
      drawFrame(graphics, state.frame % frameCount, x, y);
  }

  /**
   * Renders a certain frame of the sequence
   */
  public void drawFrame(Graphics graphics, int frameIndex, int x, int y) {
    int frameWidth = 0;

    if (frameIndex + 1 != frameOffsets.length) {
      // Offsets {0, 12, 30} in a 40-pixel image give widths 12, 18 and 10.
      frameWidth = frameOffsets[frameIndex + 1] - frameOffsets[frameIndex];
    } else {
      frameWidth = image.getWidth() - frameOffsets[frameIndex];
    }

    int new_x = 0, new_y = 0;
    DirectGraphics gc = DirectUtils.getDirectGraphics(graphics);

    // Each of DirectGraphics' ROTATE_90, ROTATE_180 and ROTATE_270 values has a bit in this mask,
    // so rotated drawing takes the else branch with x and y swapped.
    if ((flags & (0x2 | 0x4 | 0x8 | 0x100)) == 0) {
      // In the image mirrored by FLIP_HORIZONTAL, frame i starts at the
      // image width minus frameOffsets[i+1]. For width 40 and offsets {0, 12, 30}, frame 1 starts
      // at 10 and the last frame at 0.
      if ((flags & DirectGraphics.FLIP_HORIZONTAL) > 0) {
        new_x = x - frameYOffsets[frameIndex] - frameWidth + xOffset;
        // Exception is last element in sequence
        if (frameIndex == frameCount - 1) {
          new_y = new_x;
        } else {
          new_y = new_x - (image.getWidth() - frameOffsets[frameIndex + 1]);
        }
      } else {
        new_x = x + frameYOffsets[frameIndex];
        new_y = new_x - frameOffsets[frameIndex];        
      }
      
      // The clip exposes one frame, and the whole image is shifted so that frame lands at new_x.
      // The caller's clip is not restored.
      graphics.setClip(new_x, y, frameWidth, frameHeight);
      gc.drawImage(image, new_y, y, Graphics.LEFT | Graphics.TOP, flags);
    } else {
      if ((flags & DirectGraphics.FLIP_VERTICAL) != 0) {
        new_x = y - frameYOffsets[frameIndex] - frameWidth + xOffset;
        // Exception is last element in sequence
        if (frameIndex == frameCount - 1) {
          new_y = new_x;
        } else {
          new_y = new_x - (image.getWidth() - frameOffsets[frameIndex + 1]);
        }
      } else {
        new_x = y + frameYOffsets[frameIndex];
        new_y = new_x - frameOffsets[frameIndex];        
      }
      
      graphics.setClip(x, new_x, frameHeight, frameWidth);
      gc.drawImage(image, x, new_y, Graphics.LEFT | Graphics.TOP, flags);
    }    
  }

  /**
   * Moves one frame forward.
   */
  public void advance() {
    if (playing) {
      tickCounter++;
      
      // frameDelay must be above zero. With 3, the frame steps on ticks 3, 6 and 9 and wraps after
      // the last.
      if (tickCounter % frameDelay == 0) {
        currentFrame++;
        currentFrame %= frameCount;
      }
    }
  }

  /**
   * Moves one frame forward for the specified state.
   */
  public void advanceState (AnimState state) {
    // Same stepping, kept in a separate AnimState so one strip can animate many sprites at
    // different frames.
    if (state.active) {
      state.tick++;
      
      if (state.tick % frameDelay == 0) {
        state.frame++;
        state.frame %= frameCount;
      }
    }
  }

  /**
   * Starts advancing frames.
   */
  public void start() {
    playing = true;
  }

  /**
   * Starts advancing frames for the specified state.
   */
  public void startState(AnimState state) {
    state.active = true;
  }

  /**
   * Stops advancing frames.
   */
  public void stopState(AnimState state) {
    state.active = false;
  }

  /**
   * Returns TRUE if the animation is on the last entry.
   */
  public boolean isLastFrame (AnimState state) {
    return state.frame == frameCount - 1;
  }
}
