package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The script engine's rules, on the variables of /script.tbd as the game loads them (the main menu
 * loads the tables; no script runs there, so the test thread may drive the engine).
 */
@RunWith(MidletRunner.class)
public class ScriptRulesTest extends GameDriver {

	@BeforeClass
	public static void loadTables() {
		mainMenu();
	}

	@Before
	public void clearVariables() {
		game.resetVariables();
	}

	@Test
	public void variablesAreFoundByNameInAnyCase() {
		GameCore.setVariable("quest", 7);
		assertEquals(7, GameCore.getVariable("QUEST"));
		assertEquals(7, GameCore.getVariable("Quest"));
		assertEquals(-1, GameCore.findVariable("NOSUCH"));
		assertEquals(0, GameCore.getVariable("NOSUCH"));
		try {
			GameCore.setVariable("NOSUCH", 1);
			fail("an undeclared variable cannot be set");
		} catch (ArrayIndexOutOfBoundsException e) {
		}
	}

	@Test
	public void conditionOperatorsAgainstANumber() {
		GameCore.setVariable("Q1", 3);
		assertTrue(game.checkCondition("Q1<4"));
		assertFalse(game.checkCondition("Q1<3"));
		assertTrue(game.checkCondition("q1=3"));
		assertFalse(game.checkCondition("Q1=2"));
		assertTrue(game.checkCondition("Q1>2"));
		assertFalse(game.checkCondition("Q1>3"));
		assertTrue(game.checkCondition("Q1!2"));
		assertFalse(game.checkCondition("Q1!3"));
		assertTrue(game.checkCondition("Q1]3"));
		assertFalse(game.checkCondition("Q1]4"));
		assertTrue(game.checkCondition("Q1[3"));
		assertFalse(game.checkCondition("Q1[2"));
		assertFalse("no operator", game.checkCondition("Q1"));
	}

	@Test
	public void conditionAgainstAVariable() {
		GameCore.setVariable("Q1", 3);
		GameCore.setVariable("KEY", 5);
		assertTrue(game.checkCondition("Q1<KEY"));
		// a variable holding 0 reads as the number its name parses to, which is 0 too
		assertTrue(game.checkCondition("Q1>BOSS"));
	}

	@Test
	public void expressionsJoinTwoConditions() {
		GameCore.setVariable("STORY", 1);
		assertTrue(game.checkExpression("STORY=1 && BOSS=0"));
		assertFalse(game.checkExpression("STORY=1 && BOSS=1"));
		assertTrue(game.checkExpression("STORY=0 || BOSS=0"));
		assertFalse(game.checkExpression("STORY=0 || BOSS=1"));
	}

	@Test
	public void assignmentArithmetic() {
		GameCore.setVariable("KEY", 7);
		run("\u0003Q1=KEY+5");
		assertEquals(12, GameCore.getVariable("Q1"));
		run("\u0003Q1=Q1-2");
		assertEquals(10, GameCore.getVariable("Q1"));
		run("\u0003Q1=Q1*KEY");
		assertEquals(70, GameCore.getVariable("Q1"));
		run("\u0003Q1=Q1/3");
		assertEquals(23, GameCore.getVariable("Q1"));
		run("\u0003Q1=Q1%KEY");
		assertEquals(2, GameCore.getVariable("Q1"));
		run("\u0003Q1=KEY/0");
		assertEquals("division by zero gives 0", 0, GameCore.getVariable("Q1"));
	}

	@Test
	public void assignmentOfAVariableOrANumber() {
		GameCore.setVariable("KEY", 7);
		run("\u0003BOSS = key");
		assertEquals(7, GameCore.getVariable("BOSS"));
		run("\u0003BOSS=42");
		assertEquals(42, GameCore.getVariable("BOSS"));
	}

	@Test
	public void ifSkipsToItsMarker() {
		GameCore.setVariable("STORY", 1);
		run("\u0000STORY=0,2",
				"\u0003KEY=1",
				"\u0001",
				"\u0003KEY=2",
				"\u00012",
				"\u0000STORY=1",
				"\u0003Q1=5",
				"\u0001",
				"\u0000STORY!1",
				"\u0003BOSS=9",
				"\u0001",
				"\u0003CHEST=1");
		assertEquals("a numbered if passes the plain marker", 0, GameCore.getVariable("KEY"));
		assertEquals("a true if runs its lines", 5, GameCore.getVariable("Q1"));
		assertEquals("a plain if stops at the plain marker", 0, GameCore.getVariable("BOSS"));
		assertEquals(1, GameCore.getVariable("CHEST"));
	}

	@Test
	public void scriptArguments() {
		GameCore.setVariable("KEY", 9);
		String line = "\n 宝箱 , key,12,,x1,TRUE";
		assertEquals("宝箱", game.getArg(line, 1));
		assertNull("empty field", game.getArg(line, 4));
		assertNull("past the last field", game.getArg(line, 7));
		assertNull("no arguments", game.getArg("\u0005", 1));
		assertEquals("a variable's value", 9, game.getIntArg(line, 2));
		assertEquals(12, game.getIntArg(line, 3));
		assertEquals("not a number", 0, game.getIntArg(line, 5));
		assertEquals("missing", 0, game.getIntArg(line, 4));
		assertTrue(game.getBoolArg(line, 6));
		assertFalse(game.getBoolArg(line, 1));
		assertFalse("missing", game.getBoolArg(line, 4));
	}

	/** Runs the lines as a script through the engine's own loop until the script has ended. */
	static void run(String... lines) {
		GameCore.scriptLines.removeAllElements();
		for (int i = 0; i < lines.length; i++) {
			GameCore.scriptLines.addElement(lines[i]);
		}
		game.scriptIndex = 0;
		game.scriptState = 0;
		while (game.scriptState == 0) {
			game.runScript();
		}
	}
}
