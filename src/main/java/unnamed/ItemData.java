package unnamed;

/**
 * Plain record for an item's shown and trade data.
 */
public class ItemData{
// 道具使用信息
		
		public short type;
		public String name;
		public byte level;		// 等级
		public byte flags;// 交易标志
		public String label;		// 显示用
		public String path;		// 图片路径
		public String description;		// 描述
}
