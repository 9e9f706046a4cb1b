import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StartTest {

	@Test
	public void splashLoadsThenShowsTheMenu() throws Exception {
		Bonbonn midlet = Host.start();
		List<Integer> seen = new ArrayList<Integer>();
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && midlet.game.state != 2) {
			if (seen.isEmpty() || seen.get(seen.size() - 1) != midlet.game.state)
				seen.add(midlet.game.state);
			Thread.sleep(5);
		}
		assertEquals("splash, then loading", "[0, 1]", seen.toString());
		assertEquals(2, midlet.game.state);
		assertSame(midlet.game, Host.display().getCurrent());
	}
}
