/*
 * Checks Sprite and Actor frame stepping against a hand-built ActionSet: each test attaches
 * actions() and calls nextFrame repeatedly, reading frameIndex, actionIndex and the hit,
 * last-frame and knockedOut flags after each call.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Frame timing of sprite actions, and the two actions that end on their own in battle. */
public class SpriteTest {

	/** Actions 0-6: action 0 has frames 0, 1 (a hit frame), 2; action 1 one frame; the others two frames. */
	private static ActionSet actions() {
		ActionSet set = new ActionSet();
		set.frameDataList = new SlotBuffer[3];
		for (int i = 0; i < 3; i++) {
			set.frameDataList[i] = new SlotBuffer((short) 0);
		}
		set.frameDataList[1].hitFrame = true;
		set.actions = new ShortBuffers[7];
		for (int a = 0; a < 7; a++) {
			// Action 0 gets three frames, action 1 one, actions 2 to 6 two; frame ids equal their
			// positions, so frame id 1, wherever an action has it, is the hit frame.
			set.actions[a] = new ShortBuffers((short) (a == 0 ? 3 : a == 1 ? 1 : 2));
			for (int f = 0; f < set.actions[a].size; f++) {
				set.actions[a].frameIds[f] = (short) f;
			}
		}
		return set;
	}

	@Test
	public void eachFrameLastsThreeTicksAndOnlyItsLastTickCounts() {
		Sprite sprite = new Sprite();
		sprite.actionSet = actions();
		StringBuffer ticks = new StringBuffer();
		for (int i = 0; i < 9; i++) {
			sprite.nextFrame();
			ticks.append(sprite.frameIndex).append(sprite.isHitFrame() ? "H" : "").append(sprite.isLastFrame() ? "L" : "")
					.append(' ');
		}
		// Nine calls: frame 0 for two, frames 1 and 2 for three each, the hit and last flags only
		// on each frame's final call, then a wrap to 0.
		assertEquals("0 0 1 1 1H 2 2 2L 0 ", ticks.toString());
	}

	@Test
	public void aOneFrameActionIsAlwaysFinished() {
		Sprite sprite = new Sprite();
		sprite.actionSet = actions();
		sprite.setAction(1);
		sprite.nextFrame();
		assertTrue(sprite.isLastFrame());
	}

	@Test
	public void actorAction5ReturnsToStandingAndAction6Pauses() {
		Actor actor = new Actor();
		actor.actionSet = actions();
		actor.setAction(5);
		// Two frames last five calls, as traced above; the fifth, the last frame's final tick,
		// switches back to action 0.
		for (int i = 0; i < 4; i++) {
			actor.nextFrame();
			assertEquals(5, actor.actionIndex);
		}
		actor.nextFrame();
		assertEquals(0, actor.actionIndex);
		assertFalse(actor.knockedOut);

		actor.setAction(6);
		for (int i = 0; i < 4; i++) {
			actor.nextFrame();
		}
		assertFalse(actor.knockedOut);
		actor.nextFrame();
		assertTrue(actor.knockedOut);
		actor.nextFrame(); // a knocked-out fighter stays on its last frame
		assertEquals(6, actor.actionIndex);
		assertTrue(actor.isLastFrame());
	}
}
