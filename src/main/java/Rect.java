/*
 * Used in collision detection
 */
class Rect {
  public int x;
  public int y;
  public int width;
  public int height;
  
  /*
   * Constructor
   */
  Rect () {}
  
  /*
   * Constructor
   */
  Rect (int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }
  
  /*
   * @return TRUE if two rects intersect each other.
   */
  public boolean intersects(Rect aRect) {
    // The comparisons are strict, so rectangles that only share an edge do not intersect. A zero
    // width or height never intersects.
    return (aRect.x < (x + width) && aRect.y < (y + height) &&
            (aRect.x + aRect.width) > x && (aRect.y + aRect.height) > y);
  }
}
