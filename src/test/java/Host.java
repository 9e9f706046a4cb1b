import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Bonbonn once in MicroEmulator's headless host, in the test's JVM, and hands keys and
 * commands to its display as the host does.
 */
class Host {
	static Bonbonn midlet;

	static Bonbonn start() throws InterruptedException {
		if (!(MIDletBridge.getCurrentMIDlet() instanceof Bonbonn)) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Bonbonn" });
			midlet = (Bonbonn) MIDletBridge.getCurrentMIDlet();
		}
		return midlet;
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	// the display delivers a command on its own thread
	static void command(Command c, Displayable d) throws InterruptedException {
		display().commandAction(c, d);
		Thread.sleep(300);
	}

	static boolean waitFor(int state, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (midlet.game.state != state && System.currentTimeMillis() < end)
			Thread.sleep(20);
		return midlet.game.state == state;
	}
}
