import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class RulesTest {

	@Test
	public void eachNewRowHoldsOne3WithinOneColumnOfTheRowBefore() throws Exception {
		GameCanvas game = Host.menu();
		Host.key(Canvas.KEY_NUM2);
		for (int level = 0; level < 40; level++) {
			Host.stepUntil(10, 4);
			Host.step();
			// no row is made on a level's first frame: the next follows row 8, its 3 in column 1
			int last = 1;
			// standing still, rows come until the start floe leaves the top
			while (game.state == 4) {
				int timeLeft = Host.field("timeLeft");
				Host.step();
				if (Host.field("timeLeft") == timeLeft)
					continue;
				// the new row, moved up once from 107, at x -2 + 24 * column
				int threes = 0, twos = 0, column = -1;
				for (GameState s : game.sprites)
					if (s.inUse && s.y == 93) {
						if (s.type == 3) {
							threes++;
							column = (s.x + 2) / 24;
						}
						if (s.type == 2)
							twos++;
					}
				assertEquals(1, threes);
				assertTrue(twos <= 1);
				assertTrue("3 in column " + column + " after " + last, Math.abs(column - last) <= 1);
				last = column;
			}
			// the level starts again, after game over every third time
			if (Host.stepUntil(20, 3, 6) == 6) {
				Host.key(Canvas.KEY_NUM5);
				Host.key(Canvas.KEY_NUM2);
			}
		}
	}

	@Test
	public void foodScoresOnce() throws Exception {
		GameCanvas game = Host.play();
		assertEquals("the start floe", 1, game.score);
		Host.key(Canvas.KEY_NUM2);
		Host.step();
		// front right of row 4's 3 is row 5's 2, sprite 28: food too
		Host.key(Canvas.KEY_NUM3);
		Host.step();
		assertEquals(3, game.score);
		assertEquals(4, game.sprites[28].type);
		Host.step();
		Host.step();
		assertEquals("standing on eaten food", 4, game.state);
		assertEquals(3, game.score);
	}

	@Test
	public void nothingUnderTheLastLifeEndsTheGameAtOnce() throws Exception {
		GameCanvas game = Host.play();
		game.lives = 1;
		assertEquals(6, Host.stepUntil(20, 6, 13));
	}

	@Test
	public void delayStepsDownAsTimeRunsOut() throws Exception {
		Host.menu();
		Host.key(Canvas.KEY_NUM2);
		assertDelays(new int[][] { { 60, 400 }, { 59, 300 }, { 40, 300 }, { 39, 250 }, { 20, 250 }, { 19, 200 } });
		Host.playUntil(3, 40);
		assertEquals(2, Host.field("world"));
		assertDelays(new int[][] { { 75, 400 }, { 74, 300 }, { 50, 300 }, { 49, 200 }, { 1, 200 } });
	}

	/** Plays a level until time is up and checks the delay at each { timeLeft, delay }. */
	private static void assertDelays(int[][] steps) throws Exception {
		GameCanvas game = Host.midlet.game;
		int[] delay = new int[101];
		for (int i = 0; i < 600 && game.state != 8; i++) {
			int timeLeft = Host.field("timeLeft");
			boolean playing = game.state == 4;
			Host.playFrame();
			if (playing)
				delay[timeLeft] = game.gameLoop.delay;
		}
		for (int[] step : steps)
			assertEquals("delay at " + step[0], step[1], delay[step[0]]);
	}

	@Test
	public void world2HidesFoodForOneFrame() throws Exception {
		GameCanvas game = Host.world2();
		int seen = 0;
		for (int i = 0; i < 600 && seen < 3 && game.state != 8; i++) {
			int[] types = new int[game.sprites.length];
			// a free sprite's type is the one it had: a new row may take it on this frame
			for (int j = 0; j < types.length; j++)
				types[j] = game.sprites[j].inUse ? game.sprites[j].type : -1;
			Host.step();
			int hidden = -1;
			for (int j = 0; j < types.length; j++)
				if (game.sprites[j].type == 5 && (types[j] == 2 || types[j] == 3))
					hidden = j;
			if (hidden >= 0 && game.state == 4) {
				// no jump in between: the next frame gives the food back
				Host.step();
				if (game.state == 4) {
					assertEquals(types[hidden], game.sprites[hidden].type);
					seen++;
				}
			}
			int k = Host.foodJump();
			if (game.state == 4 && k != 0)
				Host.key(k);
		}
		assertTrue(seen > 0);
	}
}
