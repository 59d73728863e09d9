/*
 * Stores a fixed number of slots as parallel arrays, where index i in imageIds, rectIds,
 * transforms, offsetX and offsetY describes one slot, next to three Rect objects and a flag.
 */
package unnamed;

/**
 * 定长的格子数据缓冲
 */
public class SlotBuffer {
  public short size;
  public byte[] imageIds;
  public short[] rectIds;
  public byte[] transforms;
  public short[] offsetX;
  public short[] offsetY;
  public Rect firstList;
  public Rect secondList;
  public boolean hitFrame;
  public Rect box;

  public SlotBuffer(short size) {
    this.size = size;
    imageIds = new byte[size];
    rectIds = new short[size];
    transforms = new byte[size];
    offsetX = new short[size];
    offsetY = new short[size];
    firstList = new Rect();
    secondList = new Rect();
    box = new Rect();
    // Starts false; ActionSet reads it with the frame.
    hitFrame = false;
  }
}
