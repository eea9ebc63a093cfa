/*
 * Holds icon bounds and display state for one item, with a second bounding box in the big fields,
 * a Direction giving one of six positions, an alpha value and two flags. The five-argument
 * constructor fills only the big bounds and direction; all other fields keep their defaults of 0,
 * false or null.
 */
package com.zenrivio.anydroid.widget.radar;

public class IconSize {
  public int left;
  public int top;
  public int bottom;
  public int right;
  public int bigLeft;
  public int bigTop;
  public int bigRight;
  public int bigBottom;
  public Direction direction;
  public int alpha;

  public boolean mine;

  public boolean repeatAlpha;

  public IconSize() {

  }

  public IconSize(int bigLeft, int bigTop, int bigRight, int bigBottom, Direction direction) {
    this.bigLeft = bigLeft;
    this.bigTop = bigTop;
    this.bigRight = bigRight;
    this.bigBottom = bigBottom;
    this.direction = direction;
  }

  public enum Direction {
    TOP_LEFT,
    TOP_RIGHT,
    CENTER_LEFT,
    CENTER_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
  }


}
