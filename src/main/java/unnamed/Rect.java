/*
 * Stores a rectangle as left, top, width and height; the second constructor copies all four from
 * another Rect.
 */
package unnamed;

public class Rect {
  public int left;
  
  public int top;
  
  public int width;
  
  public int height;
  
  public Rect() {
    this.top = 0;
    this.left = 0;
    this.height = 0;
    this.width = 0;
  }
  
  public Rect(Rect source) {
    this.top = source.top;
    this.left = source.left;
    this.height = source.height;
    this.width = source.width;
  }
}
