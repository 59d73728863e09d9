package unnamed;

/**
 * 定长的格子数据缓冲
 */
public class SlotBuffer {
  /**
   * Fixed-length slot data. All arrays below are parallel and have length size.
   */
  public short size;
  public byte[] flags;
  public short[] ids;
  public byte[] kinds;
  public short[] values;
  public short[] counts;
  public Rect firstList;
  public Rect secondList;
  public boolean enabled;
  public Rect thirdList;

  public SlotBuffer(short size) {
    this.size = size;
    flags = new byte[size];
    ids = new short[size];
    kinds = new byte[size];
    values = new short[size];
    counts = new short[size];
    firstList = new Rect();
    secondList = new Rect();
    thirdList = new Rect();
    // Starts disabled. The caller enables it after filling the slots.
    enabled = false;
  }
}
