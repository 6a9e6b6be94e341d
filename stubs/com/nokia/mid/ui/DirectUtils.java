/*
 * Stand-in for the Nokia UI API's DirectUtils, which no package registry serves. Its DirectGraphics
 * draws through MIDP 2.0's Graphics.drawRegion with the Sprite transform that matches the flips and
 * the rotation.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {
  /** Sprite transforms by clockwise quarter turns, without and with a mirror first. */
  private static final int[][] TRANSFORMS = {
    { Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270 },
    { Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270 }
  };

  public static DirectGraphics getDirectGraphics(final Graphics g) {
    return new DirectGraphics() {
      public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        boolean flipH = (manipulation & FLIP_HORIZONTAL) != 0;
        boolean flipV = (manipulation & FLIP_VERTICAL) != 0;
        int ccw = manipulation & ~(FLIP_HORIZONTAL | FLIP_VERTICAL);
        // A vertical flip is a mirror followed by half a turn; both flips are half a turn alone.
        int cw = ((flipV ? 180 : 0) + 360 - ccw) % 360;
        int transform = TRANSFORMS[flipH != flipV ? 1 : 0][cw / 90];
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
      }
    };
  }
}
