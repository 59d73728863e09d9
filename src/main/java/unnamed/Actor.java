/*
 * A sprite-based character carrying combat and movement stats, whose nextFrame plays its current
 * action and reacts when that action reaches its last frame.
 */
package unnamed;

public class Actor extends Sprite{
    public int speed;
    public int level;
    public int score;
    public int lives;
	public int velocityX;
	public int velocityY;
	public int frameIndex;
	public int ticks;
	public int health;
	public int maxHealth;
	public int gauge;
	public String caption;
	public String effectName;
	public int homeX;
	public int homeY;
	public int width;
	public int height;
	public short growthType;
	int targetX;
	int targetY;
	int phase;
	boolean knockedOut;
	public int mp;
	public int maxMp;
	public int attack;
	public int defense;
	public int magic;
	public int magicDefense;
	public int critRate;
	public int typeId;
	public int skillChance;
	public int skillId;
	
	void nextFrame() {
		if (!knockedOut) {
			super.nextFrame();
		}

		// Checked even when knocked out: action 5 falls back to action 0, and action 6 sets
		// knockedOut, which stops super.nextFrame from advancing.
		if (isLastFrame()) {
			switch (actionIndex) {
			case 0x05: {
				setAction(0);
			}
				break;
			case 0x06:
				knockedOut = true;
				break;

			}
		}
	}
}
