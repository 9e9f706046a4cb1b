/*
 * Drives the game from outside through Host, the way the display and a player would. Each test
 * first reaches a known point with Host.menu, play, world2 or start. It then sends keys and
 * commands and paints single frames with step or stepUntil, checking state numbers, score, lives,
 * sprites and private fields read by reflection. All tests share the one MIDlet in Host.midlet, so
 * each one resets the game first instead of relying on test order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class JobsTest {

	@Test
	public void introductionAndReturn() throws Exception {
		GameCanvas game = Host.menu();
		Host.key(Canvas.KEY_NUM1);
		// the display shows a new screen on its own thread
		Thread.sleep(300);
		Form intro = (Form) Host.display().getCurrent();
		assertEquals("Bon Bonn's Introduction", intro.getTitle());
		Host.command(Host.midlet.returnCommand, intro);
		// Return on the form puts the same canvas back, still at the menu.
		assertSame(game, Host.display().getCurrent());
		assertEquals(2, game.state);
	}

	@Test
	public void startALevel() throws Exception {
		GameCanvas game = Host.menu();
		Host.key(Canvas.KEY_NUM2);
		assertEquals(3, game.state);
		assertEquals(3, game.lives);
		// Within 10 frames state 3 gives way to 4, where each frame moves sprite 44 up by 14.
		assertEquals(4, Host.stepUntil(10, 4));
		int y = game.sprites[44].y;
		Host.step();
		assertEquals("the rows move up", y - 14, game.sprites[44].y);
	}

	@Test
	public void jumpAndEat() throws Exception {
		GameCanvas game = Host.start().game;
		// Each pair holds a key and the x shift of its jump, so the canvas's LEFT, DOWN and RIGHT
		// codes must shift exactly as keys 1, 2 and 3 do.
		int[][] jumps = { { Canvas.KEY_NUM1, -29 }, { Canvas.KEY_NUM2, -5 }, { Canvas.KEY_NUM3, 19 },
				{ game.getKeyCode(Canvas.LEFT), -29 }, { game.getKeyCode(Canvas.DOWN), -5 },
				{ game.getKeyCode(Canvas.RIGHT), 19 } };
		for (int[] jump : jumps) {
			// A new level for each jump gives every jump the same start floe.
			Host.play();
			int x = Host.field("playerX"), y = Host.field("playerY"), score = game.score;
			Host.key(jump[0]);
			// Host.key waits for the display thread, so the jump state 5 is already set before any
			// frame is painted.
			assertEquals(5, game.state);
			Host.step();
			assertEquals(x + jump[1], Host.field("playerX"));
			assertEquals(y + 14, Host.field("playerY"));
			if (jump[1] == -5) {
				// straight ahead of the start floe lies a 3, sprite 22
				assertEquals(4, game.state);
				assertEquals(score + 1, game.score);
				assertEquals("no food left there", 4, game.sprites[22].type);
			}
		}
	}

	@Test
	public void misstepCostsALifeAndTheLastEndsTheGame() throws Exception {
		GameCanvas game = Host.play();
		// standing still, the floe leaves the top and nothing is under the feet
		assertEquals(13, Host.stepUntil(20, 13));
		// After the fall the level restarts at state 3 with one life fewer.
		assertEquals(3, Host.stepUntil(20, 3));
		assertEquals(2, game.lives);
		Host.stepUntil(10, 4);
		Host.step();
		Host.key(Canvas.KEY_NUM1);
		Host.step();
		assertEquals("ice", 11, game.state);
		assertEquals(3, Host.stepUntil(20, 3));
		assertEquals(1, game.lives);
		Host.stepUntil(10, 4);
		Host.step();
		// straight, left, then right lands on the water of row 6
		for (int k : new int[] { Canvas.KEY_NUM2, Canvas.KEY_NUM1, Canvas.KEY_NUM3 }) {
			Host.key(k);
			Host.step();
		}
		assertEquals("water", 10, game.state);
		// With one life left, state 6 must come; 3 is also accepted so that a restart fails the
		// check at once instead of running to the limit.
		assertEquals(6, Host.stepUntil(20, 6, 3));
	}

	@Test
	public void gameOverGoesBackToTheMenuInWorld1() throws Exception {
		GameCanvas game = Host.world2();
		assertEquals(3, game.state);
		assertEquals(2, Host.field("world"));
		assertEquals(6, Host.stepUntil(100, 6));
		Host.key(Canvas.KEY_NUM5);
		assertEquals(2, game.state);
		assertEquals(1, Host.field("world"));
	}

	@Test
	public void timeUpThenLevelCompletedThenTheOtherWorld() throws Exception {
		GameCanvas game = Host.menu();
		Host.key(Canvas.KEY_NUM2);
		// Each pass completes a level and expects the other world next: world 1 leads to 2, then 2
		// back to 1, with lives back at 3.
		for (int world : new int[] { 2, 1 }) {
			assertEquals(8, Host.playUntil(8, 600));
			assertEquals(9, Host.playUntil(9, 40));
			assertTrue(game.score >= 25);
			assertEquals("no rows after time is up", 0, Host.field("timeLeft"));
			assertEquals(7, Host.stepUntil(10, 7));
			assertEquals(3, Host.stepUntil(10, 3));
			assertEquals(world, Host.field("world"));
			assertEquals(3, game.lives);
		}
	}

	@Test
	public void mainMenuResetsTheGame() throws Exception {
		GameCanvas game = Host.play();
		Host.key(Canvas.KEY_NUM2);
		Host.step();
		// The start floe and the straight jump's food each score 1.
		assertEquals(2, game.score);
		Host.command(Host.midlet.mainMenuCommand);
		assertEquals(2, game.state);
		assertEquals(0, game.score);
		assertEquals(100, Host.field("timeLeft"));
		for (GameState sprite : game.sprites)
			assertFalse(sprite.inUse);
	}

	@Test
	public void exitEndsTheMIDlet() throws Exception {
		Bonbonn midlet = Host.start();
		// running, the ended MIDlet's timer sleeps instead of spinning
		Host.command(midlet.resumeCommand);
		Host.command(midlet.exitCommand);
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
	}
}
