package unnamed;

/**
 * One row of /npc.tbd: the definition that a map object is built from.
 */
public class ItemData{
		
		public short facing;
		public String name;
		public byte speed;
		public byte kind;
		public String animName;
		public String imageNames;
		public String paletteNames;
}
