/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no package registry serves: the image
 * manipulations the game draws with. DirectUtils hands out the implementation.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
  /** Mirrors the image left to right. */
  int FLIP_HORIZONTAL = 0x2000;
  /** Mirrors the image top to bottom. */
  int FLIP_VERTICAL = 0x4000;
  /** Rotations are counter-clockwise and are applied after the flips. */
  int ROTATE_90 = 90;
  int ROTATE_180 = 180;
  int ROTATE_270 = 270;

  /**
   * Draws the image flipped and rotated as manipulation says; the anchor places the result.
   */
  void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
