package unnamed;

public class Rect {
  public int left;
  
  public int top;
  
  public int right;
  
  public int bottom;
  
  public Rect() {
    this.top = 0;
    this.left = 0;
    this.bottom = 0;
    this.right = 0;
  }
  
  /**
   * Copies the four edges, so later changes to the source do not affect this rect.
   */
  public Rect(Rect source) {
    this.top = source.top;
    this.left = source.left;
    this.bottom = source.bottom;
    this.right = source.right;
  }
}
