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
	public int delay;
	public String caption;
	public String hint;
	public int posX;
	public int posY;
	public int width;
	public int height;
	public short stateTimer;
	int targetX;
	int targetY;
	int phase;
	boolean paused;
	
	/**
	 * Timing advances only while not paused; state 6 pauses once ready, and only an outside change
	 * clears it.
	 */
	void update() {
		if (!paused) {
			super.update();
		}

		if (isReady()) {
			switch (state) {
			case 0x05: {
				setFrame(0);
			}
				break;
			case 0x06:
				paused = true;
				break;

			}
		}
	}
}
