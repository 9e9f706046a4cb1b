import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class PauseTest {

	@Test
	public void pauseStopsTheFramesAndResumeGoesOn() throws Exception {
		Bonbonn midlet = Host.start();
		assertTrue(Host.waitFor(2, 15000));
		Field frame = GameCanvas.class.getDeclaredField("frame");
		frame.setAccessible(true);

		Host.command(midlet.pauseCommand, midlet.game);
		// a sleep that began before the pause still ends in one repaint
		Thread.sleep(500);
		int before = frame.getInt(midlet.game);
		Thread.sleep(4000);
		assertEquals("frames painted while paused", before, frame.getInt(midlet.game));

		Host.command(midlet.resumeCommand, midlet.game);
		int resumed = frame.getInt(midlet.game);
		Thread.sleep(3000);
		assertTrue("frames after Resume", frame.getInt(midlet.game) - resumed >= 4);
	}
}
