/*
 * Checks that launching passes through states 0 and then 1, and settles on the menu, state 2, with
 * the game canvas shown.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {

	@Test
	public void splashLoadsThenShowsTheMenu() throws Exception {
		Bonbonn midlet = Host.start();
		assertEquals("splash, then loading", "[0, 1]", Host.statesAtStart.toString());
		assertEquals(2, midlet.game.state);
		assertSame(midlet.game, Host.display().getCurrent());
	}
}
