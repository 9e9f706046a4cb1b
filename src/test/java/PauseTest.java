/*
 * Checks, through the real timer instead of step(), that Pause stops frames and Resume restarts
 * them, by reading the private frame counter across wall-clock sleeps.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {

	@Test
	public void pauseStopsTheFramesAndResumeGoesOn() throws Exception {
		Host.menu();
		Bonbonn midlet = Host.midlet;
		Host.command(midlet.resumeCommand);
		Thread.sleep(1000);
		assertTrue("frames before Pause", Host.field("frame") >= 2);

		Host.command(midlet.pauseCommand);
		// a sleep that began before the pause still ends in one repaint
		Thread.sleep(500);
		int before = Host.field("frame");
		Thread.sleep(4000);
		assertEquals("frames painted while paused", before, Host.field("frame"));

		// The count is read right after Resume, so only frames painted since then count.
		Host.command(midlet.resumeCommand);
		int resumed = Host.field("frame");
		Thread.sleep(3000);
		assertTrue("frames after Resume", Host.field("frame") - resumed >= 4);
	}
}
