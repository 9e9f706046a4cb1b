import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Bonbonn in MicroEmulator's headless host, in the test's JVM, and hands it keys and
 * commands as the host does. With the timer stopped, step() paints one frame.
 */
class Host {
	static Bonbonn midlet;
	static List<Integer> statesAtStart = new ArrayList<Integer>();
	private static Graphics offscreen;

	static Bonbonn start() throws Exception {
		if (MIDletBridge.getCurrentMIDlet() == midlet && midlet != null)
			return midlet;
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Bonbonn" });
		midlet = (Bonbonn) MIDletBridge.getCurrentMIDlet();
		statesAtStart.clear();
		long end = System.currentTimeMillis() + 15000;
		while (midlet.game.state != 2 && System.currentTimeMillis() < end) {
			int state = midlet.game.state;
			if (statesAtStart.isEmpty() || statesAtStart.get(statesAtStart.size() - 1) != state)
				statesAtStart.add(state);
			Thread.sleep(5);
		}
		offscreen = Image.createImage(midlet.game.getWidth(), midlet.game.getHeight()).getGraphics();
		return midlet;
	}

	/**
	 * The menu (state 2) in world 1, game reset, with the timer stopped by the game's own Pause
	 * command.
	 */
	static GameCanvas menu() throws Exception {
		start();
		if (midlet.game.gameLoop.paused == 0)
			command(midlet.pauseCommand);
		command(midlet.mainMenuCommand);
		if (field("world") != 1) {
			// Main Menu keeps the world: only a key on game over goes back to world 1
			key(Canvas.KEY_NUM2);
			stepUntil(100, 6);
			key(Canvas.KEY_NUM5);
		}
		return midlet.game;
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	static void command(Command c) throws Exception {
		command(c, midlet.game);
	}

	static void command(Command c, Displayable on) throws Exception {
		display().commandAction(c, on);
		// a command also repaints the screen once
		Thread.sleep(300);
	}

	static void key(int code) throws Exception {
		display().keyPressed(code);
		display().keyReleased(code);
		// keys are queued to the display's thread: wait until it has handled them
		final CountDownLatch handled = new CountDownLatch(1);
		display().getDisplay().callSerially(new Runnable() {
			public void run() {
				handled.countDown();
			}
		});
		handled.await();
	}

	static void step() {
		midlet.game.paint(offscreen);
	}

	/** Paints frames until the state is one of those given, at most limit frames; gives the state. */
	static int stepUntil(int limit, int... states) {
		for (int i = 0; i < limit; i++) {
			step();
			for (int s : states)
				if (midlet.game.state == s)
					return s;
		}
		return midlet.game.state;
	}

	/** The key whose jump lands, as checkCatch computes it, on a 3 (the food path), or 0. */
	static int foodJump() throws Exception {
		int[] keys = { Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3 };
		int[] dx = { -29, -5, 19 };
		int playerX = field("playerX"), playerY = field("playerY");
		for (int j = 0; j < 3; j++) {
			int x = playerX + dx[j] + 13, y = playerY + 14 + 34, type = -1;
			for (GameState s : midlet.game.sprites)
				if (s.x < x && s.x + 21 > x + 6 && s.y < y && s.y + 12 > y + 2)
					type = s.type;
			if (type == 3)
				return keys[j];
		}
		return 0;
	}

	/** From the menu into play (state 4), the start floe eaten on its first frame. */
	static GameCanvas play() throws Exception {
		menu();
		key(Canvas.KEY_NUM2);
		stepUntil(10, 4);
		step();
		return midlet.game;
	}

	/** Paints one frame, then jumps to food as a player would. */
	static void playFrame() throws Exception {
		step();
		if (midlet.game.state == 4 || midlet.game.state == 8) {
			int k = foodJump();
			if (k != 0)
				key(k);
		}
	}

	/** Plays until the state is the one given, at most limit frames; gives the state. */
	static int playUntil(int state, int limit) throws Exception {
		for (int i = 0; i < limit && midlet.game.state != state; i++)
			playFrame();
		return midlet.game.state;
	}

	/** Plays world 1 through, to the start of world 2's level (state 3). */
	static GameCanvas world2() throws Exception {
		menu();
		key(Canvas.KEY_NUM2);
		playUntil(7, 600);
		stepUntil(10, 3);
		return midlet.game;
	}

	static int field(String name) throws Exception {
		Field f = GameCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(midlet.game);
	}
}
