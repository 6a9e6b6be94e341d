/*
 * Can be used to cache the animation state of sprites
 */
class AnimState {
  int     frame;
  int     tick;

  boolean active;
  
  /**
   * Per-sprite frame and tick for a shared AnimatedStrip. A new state starts active at frame 0.
   */
  AnimState() {
    reset();
  }
  
  public final void reset() {
    tick = 0;
    frame = 0;
    active = true;
  }
}
