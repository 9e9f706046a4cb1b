/*
 * Runs a two-world MIDP game in which the player jumps from row to row of a grid of water and ice
 * floes, scoring on floes that carry food. paint is a state machine driven by the state field:
 * each call draws one frame for the current state and picks the next one, while keyPressed starts
 * play and turns number or arrow keys into jumps. A pool of 45 GameState slots, laid out as nine
 * rows of five, holds the floes. On even frames of play the grid and the player shift together one
 * row up and right, rows past the top are freed, and spawnRow uses generateRow to refill the
 * bottom so the type 3 food path stays reachable. After each move, nextState uses checkCatch and
 * contains to test a small box at the player's feet against every tile, and the result leads to
 * eating, a fall, game over or, through shared time, score and lives fields, the boat and win
 * screens.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends Canvas {
	RepaintThread gameLoop;
	Thread gameThread;
	MIDlet midlet;
	Random random;

	/**
	 * Current phase read by paint: 0 splash, 1 load, 2 menu, 3 level start, 4 play, 5 jump, 6 game
	 * over, 7 level won, 8 time up, 9 boat, 10 water fall, 11 ice fall, 13 missed landing, 15 jump
	 * after time up.
	 */
	int state = 0;
	/**
	 * Must stay 1 or 2, because world - 1 indexes the two-element food and levelImages arrays.
	 */
	private int world = 1;
	/**
	 * Per-state counter: states reset it to 0 on entry and use it for timing and frame % n
	 * animation picks, and during play its parity decides whether the grid scrolls.
	 */
	private int frame = 0;

	// images loaded at loading
	private static Image loadingBounce;
	private static Image snow;
	private static Image plastrons;
	private static Image strawberry;
	private static Image iceGround;
	private static Image loadingText;

	private static Image heart;
	/**
	 * Index 5 is the standing pose; 2, 3 and 4 are the left, down and right jump poses set by
	 * keyPressed; 0 and 1 animate the splash and menu.
	 */
	private static Image[] jumpFrames = new Image[6];
	private static Image adventuresTitle;
	private static Image tree;
	private static Image startButton;
	private static Image bonbonTitle;
	private static Image ice;
	private static Image[] waveFrames = new Image[2];
	private static Image gameOverImage;
	/**
	 * Only the first two images of each row are loaded, which is all that frame % 2 reaches.
	 */
	private static Image[][] gameOverBon = new Image[2][5];
	private static Image[] gameOverPenguins = new Image[2];
	private static Image winBanner;
	private static Image[] winBon1 = new Image[6];
	private static Image[] winDum1 = new Image[6];
	private static Image[] winBon2 = new Image[5];
	private static Image[] winDum2 = new Image[3];
	private static Image background;
	private static Image igloo;
	private static Image[][] backgroundTiles = new Image[2][2];
	private static Image[] levelImages = new Image[2];

	private static Image[] boats = new Image[3];
	private static Image[] food = new Image[2];
	private static Image[] fallWater = new Image[2];
	private static Image[] fallIce = new Image[4];
	private static Image star;

	/**
	 * Nine rows of five slots; initialTypes supplies exactly this many entries.
	 */
	private final int maxSprites = 45;

	/**
	 * Tile types: 0 draws as water, 1 as bare ice, 2 and 3 as ice with food, 4 as ice whose food
	 * was eaten, 5 as ice whose food is hidden for one paint in world 2.
	 */
	GameState[] sprites = new GameState[maxSprites];

	/**
	 * Slot hidden by selectSprite in world 2, or -1; selectedType keeps its type (2 or 3) so the
	 * next paint can put it back.
	 */
	private int selected = -1;
	private int selectedType = -1;

	/**
	 * Opening grid row by row from the top: each of rows 2 to 8 holds one 3 within a column of the
	 * 3 above it, and the last row equals rowPattern's reset value.
	 */
	private int[] initialTypes = { 1, 1, 1, 1, 1, 1, 0, 0, 1, 1, 1, 0, 3,
			0, 1, 0, 1, 3, 1, 1, 1, 1, 3, 1, 0, 0, 3, 1, 2, 1, 3, 1, 0, 1, 1, 1, 3, 1, 1, 1, 0, 3, 2, 1, 0 };

	/**
	 * Last row handed to the grid; generateRow reads it to place the next 3.
	 */
	private int[] rowPattern = { 0, 3, 2, 1, 0 };

	/**
	 * Builds the next row from the previous one. The 3 goes within one column of the 3 in previous,
	 * clamped at the edges, so every new 3 can be reached by a jump. With one chance in three a 2
	 * goes in some other column, and the rest are 0 or 1 at random. If previous holds no 3, food
	 * stays -1 and the row gets no 3.
	 */
	private int[] generateRow(int[] previous) {
		int[] result = { 0, 0, 0, 0, 0 };
		// Scan direction only decides which 3 is followed when previous holds more than one; a row
		// built here holds exactly one 3 when previous does, so both scans then pick the same
		// column.
		int forward = randomInt(2);
		int food = -1;
		int nasty = -1;
		boolean done = false;
		switch (forward) {
			case 0:
				for (int i = 0; i < 5; i++) {
					if (done == false) {
						if (previous[i] == 3 && i != 0 && i != 4) {
							// randomInt(3) - 1 is -1, 0 or 1: with the 3 in column 1, as in the
							// reset pattern, food becomes 0, 1 or 2.
							food = i + (randomInt(3) - 1);
							done = true;
						} else if (previous[i] == 3 && i == 0) {
							food = i + randomInt(2);
							done = true;
						} else if (previous[i] == 3 && i == 4) {
							food = i - randomInt(2);
							done = true;
						}
					}
				}
				break;
			case 1:
				for (int i = 4; i >= 0; i--) {
					if (done == false) {
						if (previous[i] == 3 && i != 0 && i != 4) {
							food = i + (randomInt(3) - 1);
							done = true;
						} else if (previous[i] == 3 && i == 0) {
							food = i + randomInt(2);
							done = true;
						} else if (previous[i] == 3 && i == 4) {
							food = i - randomInt(2);
							done = true;
						}
					}
				}
				break;
		}
		// The loop redraws nasty until it differs from food; when food is -1 the first draw
		// already differs, so it stops at once.
		if (randomInt(3) == 0)
			for (nasty = randomInt(5); food == nasty; nasty = randomInt(5))
				;
		// Columns that get neither 3 nor 2 take 0 or 1, so water and bare ice are equally likely
		// there.
		for (int i = 0; i < 5; i++) {
			if (i == food)
				result[i] = 3;
			else if (i == nasty)
				result[i] = 2;
			else
				result[i] = randomInt(2);
		}
		return result;
	}

	/**
	 * Puts grid, player, timer, delay, score and the row generator back to a level's start; lives
	 * and world are not touched, so callers set those themselves.
	 */
	public void resetGame() {
		for (int i = 0; i < maxSprites; i++) {
			sprites[i].inUse = false;
		}
		// A food hidden in world 2 belongs to the old grid, so nothing is given back to the new one.
		selected = -1;
		frame = 0;
		counter = 0;
		// From this spot the foot box lands on the food tile of slot 17 in the opening grid.
		playerX = 61;
		playerY = 6;
		jumpFrame = 5;
		velocityX = 0;
		velocityY = 0;
		// Must equal the last row of initialTypes so the first generated row continues that grid's
		// food path.
		rowPattern[0] = 0;
		rowPattern[1] = 3;
		rowPattern[2] = 2;
		rowPattern[3] = 1;
		rowPattern[4] = 0;

		// Both worlds get 100; spawnRow takes one per even frame of play.
		if (world == 1)
			timeLeft = 100;
		else if (world == 2)
			timeLeft = 100;

		showStar = false;
		this.gameLoop.delay = 400;
		score = 0;
	}

	/**
	 * Starts the loop thread, then creates the random source, the 45 slots and the images the
	 * splash needs; the rest wait for loadImages in state 1.
	 */
	public GameCanvas(MIDlet midlet) {
		this.midlet = midlet;
		this.gameLoop = new RepaintThread(this);
		this.gameThread = new Thread(gameLoop);
		this.gameThread.start();
		this.random = new Random();
		for (int i = 0; i < maxSprites; i++)
			sprites[i] = new GameState();
		// A load that throws ends this block, leaving the images after it null.
		try {
			loadingBounce = Image.createImage("/loading/mbounce.png");
			plastrons = Image.createImage("/loading/plastrons.png");
			snow = Image.createImage("/loading/snow.png");
			loadingText = Image.createImage("/loading/loading.png");
			strawberry = Image.createImage("/strawberry.png");
			iceGround = Image.createImage("/ice-ground.png");
			for (int i = 0; i < 6; i++)
				jumpFrames[i] = Image.createImage("/jump0" + (i + 1) + ".png");
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the lowest unused slot, or -1 when all 45 are in use; spawnRow uses -1 to skip a
	 * row.
	 */
	private int findFreeSprite() {
		for (int i = 0; i < maxSprites; i++)
			if (sprites[i].inUse == false)
				return i;
		return -1;
	}

	/**
	 * Picks one slot at random; only an in-use food tile (type 2 or 3) is hidden as type 5 with
	 * its type remembered, and any other pick leaves selected at -1, so on many paints nothing is
	 * hidden.
	 */
	private void selectSprite() {
		selected = randomInt(maxSprites);
		if (sprites[selected].inUse == true) {
			if (sprites[selected].type == 2) {
				sprites[selected].type = 5;
				selectedType = 2;
			} else if (sprites[selected].type == 3) {
				sprites[selected].type = 5;
				selectedType = 3;
			} else
				selected = -1;
		} else
			selected = -1;
	}

	/**
	 * Rebuilds all 45 slots from initialTypes on every call, so each paint of state 3 shows the
	 * same layout.
	 */
	private void drawInitialSprites(Graphics g) {
		for (int i = 0; i < maxSprites; i++) {
			sprites[i].type = initialTypes[i];
			// Columns are 24 apart and each row moves 5 left and 14 down: slot 7 (row 1, column 2)
			// sits at x = 33 + 48 - 5 = 76, y = -5 + 14 = 9.
			sprites[i].x = 33 + (24 * (i % 5)) - ((i / 5) * 5);
			// stepX and stepY equal one row's offset, so a scroll moves each tile exactly into the
			// place of the row above.
			sprites[i].stepX = 5;
			sprites[i].y = -5 + 14 * (i / 5);
			sprites[i].inUse = true;
			sprites[i].stepY = 14;
			switch (sprites[i].type) {
				case 0:
					g.drawImage(waveFrames[randomInt(2)], sprites[i].x, sprites[i].y,
							Graphics.TOP | Graphics.LEFT);
					break;
				case 1:
					g.drawImage(ice, sprites[i].x, sprites[i].y + randomInt(2),
							Graphics.TOP | Graphics.LEFT);
					break;
				case 2:
					g.drawImage(ice, sprites[i].x, sprites[i].y + randomInt(2),
							Graphics.TOP | Graphics.LEFT);
					g.drawImage(food[world - 1], sprites[i].x + 5, sprites[i].y - 9 + randomInt(2),
							Graphics.TOP | Graphics.LEFT);
					break;
				case 3:
					g.drawImage(ice, sprites[i].x, sprites[i].y + randomInt(2),
							Graphics.TOP | Graphics.LEFT);
					g.drawImage(food[world - 1], sprites[i].x + 5, sprites[i].y - 9 + randomInt(2),
							Graphics.TOP | Graphics.LEFT);
					break;
			}
		}
		// Drawn last, so the level image lies over the grid.
		g.drawImage(levelImages[world - 1], 27, 65, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * First pass draws every tile, second adds food on types 2 and 3, so food drawn 9 pixels above
	 * its tile is not covered by a tile that comes later in slot order.
	 */
	private void drawSprites(Graphics g) {
		for (int i = 0; i < maxSprites; i++) {
			if (sprites[i].inUse == true) {
				switch (sprites[i].type) {
					case 0:
						g.drawImage(waveFrames[randomInt(2)], sprites[i].x, sprites[i].y,
								Graphics.TOP | Graphics.LEFT);
						break;
					case 1:
						g.drawImage(ice, sprites[i].x, sprites[i].y + randomInt(2),
								Graphics.TOP | Graphics.LEFT);
						break;
					case 2:
						g.drawImage(ice, sprites[i].x, sprites[i].y + randomInt(2),
								Graphics.TOP | Graphics.LEFT);
						break;
					case 3:
						g.drawImage(ice, sprites[i].x, sprites[i].y + randomInt(2),
								Graphics.TOP | Graphics.LEFT);
						break;
					case 4:
						g.drawImage(ice, sprites[i].x, sprites[i].y + randomInt(2),
								Graphics.TOP | Graphics.LEFT);
						break;
					case 5:
						g.drawImage(ice, sprites[i].x, sprites[i].y + randomInt(2),
								Graphics.TOP | Graphics.LEFT);
						break;
				}
			}
		}
		for (int i = 0; i < maxSprites; i++) {
			if (sprites[i].inUse == true) {
				switch (sprites[i].type) {
					case 2:
						g.drawImage(food[world - 1], sprites[i].x + 5, sprites[i].y - 9 + randomInt(2),
								Graphics.TOP | Graphics.LEFT);
						break;
					case 3:
						g.drawImage(food[world - 1], sprites[i].x + 5, sprites[i].y - 9 + randomInt(2),
								Graphics.TOP | Graphics.LEFT);
						break;
				}
			}
		}
	}

	private void loadImages() {
		try {
			heart = Image.createImage("/heart.png");
			igloo = Image.createImage("/bg/igloo.png");
			star = Image.createImage("/star02.png");
			levelImages[0] = Image.createImage("/level1.png");
			levelImages[1] = Image.createImage("/level2.png");

			for (int i = 0; i < 3; i++)
				boats[i] = Image.createImage("/boat0" + (i + 1) + ".png");
			adventuresTitle = Image.createImage("/startpg/adventuresI.png");
			ice = Image.createImage("/ice.png");
			bonbonTitle = Image.createImage("/startpg/bonbonn.png");
			startButton = Image.createImage("/startpg/start.png");
			tree = Image.createImage("/tree.png");
			for (int i = 0; i < 2; i++)
				waveFrames[i] = Image.createImage("/wave0" + (i + 1) + ".png");
			for (int i = 0; i < 2; i++) {
				gameOverPenguins[i] = Image.createImage("/gameover/pinguin" + (i + 1) + ".png");
				for (int j = 0; j < 2; j++)
					gameOverBon[i][j] = Image.createImage("/gameover/bon" + i + j + ".png");
			}

			gameOverImage = Image.createImage("/gameover/gameover.png");

			for (int i = 0; i < 6; i++) {
				winBon1[i] = Image.createImage("/win1/bon0" + (i + 1) + ".png");
				winDum1[i] = Image.createImage("/win1/dum0" + (i + 1) + ".png");
			}

			for (int i = 0; i < 5; i++)
				winBon2[i] = Image.createImage("/win2/bon0" + (i + 1) + ".png");
			for (int i = 0; i < 3; i++)
				winDum2[i] = Image.createImage("/win2/dum0" + (i + 1) + ".png");
			winBanner = Image.createImage("/win1/win.png");

			background = Image.createImage("/bg/bg.png");
			igloo = Image.createImage("/bg/igloo.png");
			for (int i = 0; i < 2; i++) {
				for (int j = 0; j < 2; j++)
					backgroundTiles[i][j] = Image.createImage("/bg/" + i + (j + 1) + ".png");
			}

			for (int i = 0; i < 2; i++)
				food[i] = Image.createImage("/food0" + (i + 1) + ".png");

			for (int i = 0; i < 2; i++)
				fallWater[i] = Image.createImage("/fall/fallwater" + (i + 1) + ".png");

			for (int i = 0; i < 4; i++)
				fallIce[i] = Image.createImage("/fall/fallice" + (i + 1) + ".png");
		} catch (Exception e) {
		}
	}

	/**
	 * Java's % keeps the sign of nextInt, giving -(range-1) to range-1, and Math.abs folds that to
	 * 0..range-1; range must be positive, as 0 throws ArithmeticException.
	 */
	private int randomInt(int range) {
		return Math.abs(this.random.nextInt() % range);
	}

	private void drawSplash(Graphics g) {
		g.setColor(216, 224, 249);
		g.fillRect(0, 0, 128, 96);
		g.drawImage(snow, 95, 20, Graphics.TOP | Graphics.LEFT);
		g.drawImage(snow, 55, 53, Graphics.TOP | Graphics.LEFT);
		g.drawImage(snow, 103, 70, Graphics.TOP | Graphics.LEFT);
		g.drawImage(snow, 23, 70, Graphics.TOP | Graphics.LEFT);
		g.drawImage(snow, 33, 20, Graphics.TOP | Graphics.LEFT);
		g.setColor(0, 0, 0);
		g.drawImage(loadingText, 13, 13, Graphics.TOP | Graphics.LEFT);
		// One to three strawberries, cycling with frame: frame 4 gives 4 % 3 + 1 = 2, drawn at x
		// 81 and 93.
		for (int i = 0; i < frame % 3 + 1; i++)
			g.drawImage(strawberry, 81 + i * 12, 15, Graphics.TOP | Graphics.LEFT);
		g.setColor(255, 255, 255);
		g.fillRect(0, 76, 128, 40);
		for (int i = 0; i < 5; i++)
			g.drawImage(iceGround, i * 37, 70, Graphics.TOP | Graphics.LEFT);
		g.drawImage(plastrons, 7, 79, Graphics.TOP | Graphics.LEFT);
		g.drawImage(loadingBounce, 73, 79, Graphics.TOP | Graphics.LEFT);
		// Odd frames show jumpFrames[1] 10 pixels higher, so the figure bounces.
		g.drawImage(jumpFrames[frame % 2], 47, 40 - (frame % 2) * 10, Graphics.TOP | Graphics.LEFT);
	}

	private void drawMenu(Graphics g) {
		g.setColor(216, 224, 249);
		g.fillRect(0, 0, 128, 96);
		g.setColor(255, 255, 255);
		g.fillRect(0, 76, 128, 40);
		for (int i = 0; i < 6; i++)
			g.drawImage(iceGround, i * 37, 70, Graphics.TOP | Graphics.LEFT);
		g.drawImage(bonbonTitle, 13, 79, Graphics.TOP | Graphics.LEFT);
		g.drawImage(adventuresTitle, 30, 13, Graphics.TOP | Graphics.LEFT);
		g.drawImage(ice, 8, 38, Graphics.TOP | Graphics.LEFT);
		g.drawImage(jumpFrames[frame % 2], 1, 10 - (frame % 2) * 10, Graphics.TOP | Graphics.LEFT);
		g.drawImage(tree, 8, 55, Graphics.TOP | Graphics.LEFT);
		g.drawImage(tree, 28, 60, Graphics.TOP | Graphics.LEFT);
		g.drawImage(tree, 98, 58, Graphics.TOP | Graphics.LEFT);
		g.drawImage(tree, 112, 56, Graphics.TOP | Graphics.LEFT);
		g.drawImage(startButton, 40, 49, Graphics.TOP | Graphics.LEFT);
	}

	private void drawBackground(Graphics b) {
		b.setColor(216, 224, 249);
		b.fillRect(0, 0, 128, 96);
		b.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		b.drawImage(tree, -5, -5, Graphics.TOP | Graphics.LEFT);
		b.drawImage(tree, 17, -11, Graphics.TOP | Graphics.LEFT);
		b.drawImage(tree, 11, -9, Graphics.TOP | Graphics.LEFT);
		b.drawImage(igloo, 2, 5, Graphics.TOP | Graphics.LEFT);
		b.drawImage(tree, -8, 28, Graphics.TOP | Graphics.LEFT);
		b.drawImage(tree, 0, 33, Graphics.TOP | Graphics.LEFT);
		b.drawImage(tree, -5, 44, Graphics.TOP | Graphics.LEFT);
		// The tile for the current world is picked at random on each paint, so it alternates
		// between its two images.
		if (world == 1)
			b.drawImage(backgroundTiles[0][randomInt(2)], 4, 18, Graphics.TOP | Graphics.LEFT);
		else if (world == 2)
			b.drawImage(backgroundTiles[1][randomInt(2)], 1, 19, Graphics.TOP | Graphics.LEFT);
	}

	public void drawHud(Graphics g) {
		g.setColor(140, 94, 4);
		g.fillRect(5, 90, 82, 3);
		g.setColor(253, 227, 160);
		// The bar grows 4 pixels per 5 points, rounded down: score 12 gives 12 / 5 * 4 = 8 pixels,
		// and score 100 fills the 80-pixel inside of the frame.
		g.fillRect(6, 91, (score / 5) * 4, 1);
		// Hearts show lives beyond the current one: 3 lives draw two, at x 115 and 105.
		for (int i = 0; i < lives - 1; i++)
			g.drawImage(heart, 115 - (i * 10), 86, Graphics.TOP | Graphics.LEFT);
	}

	public void drawScoreBubble(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRoundRect(36, 35, 55, 25, 10, 10);
		g.setColor(255, 132, 132);
		g.drawRoundRect(36, 35, 55, 25, 10, 10);
		g.drawRoundRect(37, 36, 53, 23, 10, 10);
		g.drawImage(food[world - 1], 46, 41, Graphics.TOP | Graphics.LEFT);
		// The opening tile's food is scored by the first check of play, so score - 1 counts only
		// food caught by jumping.
		g.drawString(" X " + (score - 1), 58, 43, Graphics.TOP | Graphics.LEFT);
	}

	public void paint(Graphics g) {
		switch (state) {
			case 0:
				drawSplash(g);
				frame++;
				// Nine splash paints, then state 1 loads the remaining images within a single
				// paint.
				if (frame > 8)
					state = 1;
				break;
			case 1:
				loadImages();
				state = 2;
				frame = 0;
				break;
			case 2:
				frame++;
				drawMenu(g);
				break;
			case 3: // level start
				drawBackground(g);
				drawInitialSprites(g);
				g.drawImage(jumpFrames[5], playerX, playerY, Graphics.TOP | Graphics.LEFT);
				frame++;
				// Six paints of the opening grid; frame returns to 0 so play starts on an even
				// frame and scrolls at once.
				if (frame > 5) {
					frame = 0;
					state = 4;
				}
				break;
			case 4: // state player is visible
				// The delay drops as timeLeft falls: world 1 steps 400, 300, 250, 200 at 60, 40
				// and 20, world 2 steps 400, 300, 200 at 75 and 50.
				if (world == 1) {
					if (timeLeft >= 60) {
						this.gameLoop.delay = 400;
					} else if (timeLeft < 60 && timeLeft >= 40) {
						this.gameLoop.delay = 300;
					} else if (timeLeft < 40 && timeLeft >= 20) {
						this.gameLoop.delay = 250;
					} else {
						this.gameLoop.delay = 200;
					}
				} else if (world == 2) {
					if (timeLeft >= 75) {
						this.gameLoop.delay = 400;
					} else if (timeLeft < 75 && timeLeft >= 50) {
						this.gameLoop.delay = 300;
					} else {
						this.gameLoop.delay = 200;
					}
				}
				drawBackground(g);
				// On even frames a new row enters, then grid and player scroll together; odd
				// frames redraw in place, so timeLeft drops once per two paints.
				if (frame % 2 == 0) {
					spawnRow();
					drawFallingSprites(g);
				} else
					drawSprites(g);
				g.drawImage(jumpFrames[jumpFrame], playerX, playerY, Graphics.TOP | Graphics.LEFT);
				// The landing is judged before the world 2 hide step below, so a tile hidden at
				// the end of one paint is judged as type 5 at the start of the next and only then
				// restored.
				state = nextState();
				if (world == 2) {
					// Restoring and hiding alternate: a paint that restores a tile picks none, so
					// at most one tile is hidden at a time.
					if (selected != -1) {
						sprites[selected].type = selectedType;
						selected = -1;
					} else
						selectSprite();
				}
				if (showStar) {
					g.drawImage(star, playerX - 5, playerY - 12, Graphics.TOP | Graphics.LEFT);
					showStar = false;
				}
				frame++;
				// Running out of time switches to state 8 whatever nextState returned; frame keeps
				// its parity so the scroll rhythm carries on.
				if (timeLeft == 0) {
					counter = 0;
					state = 8;
					if (frame % 2 == 0)
						frame = 0;
					else
						frame = 1;
				}
				drawHud(g);
				break;
			case 5: // jumping
				drawBackground(g);
				drawSprites(g);
				if (jumpFrame == 2) {
					g.drawImage(jumpFrames[jumpFrame], playerX - 10, playerY + 7, Graphics.TOP | Graphics.LEFT);
				} else if (jumpFrame == 3) {
					g.drawImage(jumpFrames[jumpFrame], playerX - 2, playerY + 7, Graphics.TOP | Graphics.LEFT);
				} else if (jumpFrame == 4) {
					g.drawImage(jumpFrames[jumpFrame], playerX + 5, playerY + 7, Graphics.TOP | Graphics.LEFT);
				}
				// The move is applied in one step after the mid-jump pose is drawn; velocities
				// come from keyPressed and are cleared so a later paint does not move again.
				jumpFrame = 5;
				playerX += velocityX;
				playerY += velocityY;
				velocityX = 0;
				velocityY = 0;
				state = nextState();
				frame++;
				drawHud(g);
				break;
			case 6: // game over
				this.gameLoop.delay = 400;
				g.setColor(216, 224, 249);
				g.fillRect(0, 0, 128, 96);
				switch (world) {
					case 1:
						g.drawImage(gameOverBon[0][frame % 2], 36, 8, Graphics.TOP | Graphics.LEFT);
						break;
					case 2:
						g.drawImage(gameOverBon[1][frame % 2], 23, 8, Graphics.TOP | Graphics.LEFT);
						g.drawImage(gameOverPenguins[frame % 2], 68, 34, Graphics.TOP | Graphics.LEFT);
						break;
				}
				g.drawImage(gameOverImage, 11, 66, Graphics.TOP | Graphics.LEFT);
				frame++;
				break;
			case 7: // level completed
				this.gameLoop.delay = 400;
				g.setColor(216, 224, 249);
				g.fillRect(0, 0, 128, 96);
				switch (world) {
					case 1:
						g.drawImage(winBon1[frame % 6], 26, 16, Graphics.TOP | Graphics.LEFT);
						g.drawImage(winDum1[frame % 6], 75, 32, Graphics.TOP | Graphics.LEFT);
						break;
					case 2:
						g.drawImage(winBon2[frame % 5], 24, 11, Graphics.TOP | Graphics.LEFT);
						g.drawImage(winDum2[frame % 3], 79, 48, Graphics.TOP | Graphics.LEFT);
						break;
				}
				g.drawImage(winBanner, 23, 67, Graphics.TOP | Graphics.LEFT);
				frame++;
				// After six win paints the world swaps, 1 to 2 or 2 to 1; lives carry over because
				// resetGame leaves them.
				if (frame >= 6) {
					if (world == 1) {
						world = 2;
						resetGame();
						state = 3;
						frame = 0;
					} else if (world == 2) {
						world = 1;
						resetGame();
						state = 3;
						frame = 0;
					}
				}

				break;
			case 8: // time up, no new rows
				drawBackground(g);
				if (frame % 2 == 0) {
					// Only the first seven paints of this state (counter 0 to 6) can scroll, and
					// only on even frames; no rows spawn here, so timeLeft stays at 0.
					if (counter <= 6)
						drawFallingSprites(g);
					else
						drawSprites(g);
				} else
					drawSprites(g);
				g.drawImage(jumpFrames[jumpFrame], playerX, playerY, Graphics.TOP | Graphics.LEFT);
				if (world == 2) {
					if (selected != -1) {
						sprites[selected].type = selectedType;
						selected = -1;
					} else
						selectSprite();
				}
				// A safe landing from nextState comes back as 4 and is mapped to 8 so time-up mode
				// continues.
				state = nextState();
				if (state == 5)
					state = 15;
				else if (state == 4)
					state = 8;
				if (showStar) {
					g.drawImage(star, playerX - 5, playerY - 12, Graphics.TOP | Graphics.LEFT);
					showStar = false;
				}
				counter++;
				frame++;
				// The boat comes once counter reaches 10 with at least 25 points; without them
				// this state keeps repeating.
				if (counter >= 10 && score >= 25) {
					state = 9;
					counter = 0;
				}
				drawHud(g);
				break;
			case 9: // boat arrives, then level completed
				drawBackground(g);
				drawSprites(g);
				g.drawImage(jumpFrames[jumpFrame], playerX, playerY, Graphics.TOP | Graphics.LEFT);
				switch (world) {
					case 1:
						// The boat climbs over four paints: counter 0 to 3 places it at (0, 140),
						// (15, 115), (30, 90) and (45, 65).
						g.drawImage(boats[counter % 2], counter * 15, 120 - counter * 25 + 20,
								Graphics.TOP | Graphics.LEFT);
						break;
					case 2:
						g.drawImage(boats[2], counter * 15, 120 - counter * 25 + 20, Graphics.TOP | Graphics.LEFT);
						break;
				}
				counter++;
				if (counter == 4) {
					state = 7;
					counter = 0;
					frame = 0;
				}
				drawHud(g);
				break;
			case 10: // falling in water
				this.gameLoop.delay = 400;
				drawBackground(g);
				drawSprites(g);
				// Frames 0 to 3 alternate the two splash images; from frame 4 the second one
				// stays, with the score bubble.
				if (frame < 4)
					g.drawImage(fallWater[frame % 2], playerX, playerY + 20, Graphics.TOP | Graphics.LEFT);
				frame++;
				if (frame >= 4) {
					g.drawImage(fallWater[1], playerX, playerY + 20, Graphics.TOP | Graphics.LEFT);
					drawScoreBubble(g);
				}
				// At frame 8 a life is spent: the level restarts if any remain, otherwise game
				// over, with lives set back to 3 for the next game.
				if (frame >= 8) {
					lives--;
					if (lives > 0) {
						resetGame();
						state = 3;
					} else {
						state = 6;
						lives = 3;
					}
				}
				break;
			case 11: // falling on ice
				this.gameLoop.delay = 400;
				drawBackground(g);
				drawSprites(g);
				if (frame <= 3) {
					// Frames 0 and 1 draw at the player's spot, frames 2 and 3 15 pixels lower,
					// then fallIce[3] holds there.
					if (frame == 0 || frame == 1)
						g.drawImage(fallIce[frame], playerX, playerY, Graphics.TOP | Graphics.LEFT);
					else
						g.drawImage(fallIce[frame], playerX, playerY + 15, Graphics.TOP | Graphics.LEFT);
				}
				frame++;
				if (frame > 3) {
					g.drawImage(fallIce[3], playerX, playerY + 15, Graphics.TOP | Graphics.LEFT);
					drawScoreBubble(g);
				}
				if (frame >= 8) {
					lives--;
					if (lives > 0) {
						resetGame();
						state = 3;
					} else {
						state = 6;
						lives = 3;
					}
				}
				break;
			// Reached only with more than one life, since nextState sends a miss on the last life
			// straight to state 6, skipping this animation and the lives decrement.
			case 13: // landed on no sprite
				this.gameLoop.delay = 400;
				drawBackground(g);
				drawSprites(g);
				drawScoreBubble(g);
				frame++;
				if (frame >= 8) {
					lives--;
					if (lives > 0) {
						resetGame();
						state = 3;
					} else {
						state = 6;
						lives = 3;
					}
				}
				break;
			case 15: // jumping after time is up
				drawBackground(g);
				drawSprites(g);
				// Poses are drawn further from the player than in state 5, but the move applied is
				// the same.
				if (jumpFrame == 2) {
					g.drawImage(jumpFrames[jumpFrame], playerX - 20, playerY + 15,
							Graphics.TOP | Graphics.LEFT);
				} else if (jumpFrame == 3) {
					g.drawImage(jumpFrames[jumpFrame], playerX - 5, playerY + 15, Graphics.TOP | Graphics.LEFT);
				} else if (jumpFrame == 4) {
					g.drawImage(jumpFrames[jumpFrame], playerX + 10, playerY + 15, Graphics.TOP | Graphics.LEFT);
				}
				jumpFrame = 5;
				playerX += velocityX;
				playerY += velocityY;
				velocityX = 0;
				velocityY = 0;
				state = nextState();
				if (state == 4)
					state = 8;
				else if (state == 5)
					state = 15;
				frame++;
				drawHud(g);
				break;
		}
	}

	// true when the second rectangle lies strictly inside the first
	private boolean contains(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 < x2 && x1 + w1 > x2 + w2 && y1 < y2 && y1 + h1 > y2 + h2;
	}

	private int timeLeft = 100;
	/**
	 * The player position is the top-left of the jump image; checkCatch tests the 6 by 2 box at
	 * (+13, +34) from it.
	 */
	private int playerY = 6;
	private int playerX = 61;
	/**
	 * Set by checkCatch when food is eaten, drawn once above the player and cleared by the same
	 * paint.
	 */
	private boolean showStar = false;

	/**
	 * Returns the type of the last slot whose tile holds the foot box, or -1 if none; food found
	 * is turned into type 4 and scored, so each food scores once.
	 */
	private int checkCatch() {
		int ans = -1;
		for (int i = 0; i < maxSprites; i++) {
			// From the start (61, 6) the foot box is (74, 40, 6, 2), inside slot 17's tile at (66,
			// 37): 66 < 74, 87 > 80, 37 < 40 and 49 > 42.
			if (contains(sprites[i].x, sprites[i].y, 21, 12, this.playerX + 7 + 6, this.playerY + 29 + 5, 6, 2)) {
				ans = sprites[i].type;
				if (sprites[i].type == 3 || sprites[i].type == 2) {
					sprites[i].type = 4;
					score++;
					ans = 4;
					showStar = true;
				}
			}
		}
		return ans;
	}

	private int jumpFrame = 5;

	/**
	 * checkCatch runs up to five times; only the first can change a tile, turning food into 4, so
	 * later calls see the same type. A 4 keeps play going, 0 drops into water, 1 or 5 onto ice,
	 * and no tile costs a life or, on the last life, ends the game.
	 */
	private int nextState() {
		int ans = -1000;
		if (checkCatch() == 4)
			ans = 4;
		else if (checkCatch() == 0) {
			ans = 10;
			// frame restarts at 0 so the new state's animation runs from its first image.
			frame = 0;
		} else if (checkCatch() == 1 || checkCatch() == 5) {
			ans = 11;
			frame = 0;
		} else if (checkCatch() == -1) {
			if (lives == 1)
				ans = 6;
			else
				ans = 13;
			frame = 0;
		} else {
			ans = 4;
		}
		return ans;
	}

	private int velocityX = 0;
	private int velocityY = 0;
	int score = 0;
	int lives = 3;

	public void keyPressed(int code) {
		int action = getGameAction(code);

		switch (state) {
			case 2:
				// Starts with full lives; world, timer and score come from field defaults or the
				// last resetGame.
				if (code == Canvas.KEY_NUM2) {
					lives = 3;
					state = 3;
					frame = 0;
					counter = 0;
				} else if (code == Canvas.KEY_NUM1) {
					((Bonbonn) midlet).showIntroduction();
				}
				break;
			case 4:
				// Each jump goes one row down (y + 14) and, after that row's 5-pixel shift, one
				// column left (-29 = -5 - 24), straight down (-5) or one column right (19 = -5 +
				// 24).
				if (code == Canvas.KEY_NUM1 || action == Canvas.LEFT) {
					state = 5;
					velocityX = -29;
					velocityY = 14;
					jumpFrame = 2;
				} else if (code == Canvas.KEY_NUM2 || action == Canvas.DOWN) {
					state = 5;
					velocityX = -5;
					velocityY = 14;
					jumpFrame = 3;
				} else if (code == Canvas.KEY_NUM3 || action == Canvas.RIGHT) {
					state = 5;
					velocityX = 19;
					velocityY = 14;
					jumpFrame = 4;
				}
				break;
			case 6:
				// Any key on game over returns to the menu in world 1.
				world = 1;
				resetGame();
				state = 2;
				frame = 0;
				break;
			case 8:
				// Same jumps as in state 4, but into state 15 so time-up mode continues.
				if (code == Canvas.KEY_NUM1 || action == Canvas.LEFT) {
					state = 15;
					velocityX = -29;
					velocityY = 14;
					jumpFrame = 2;
				} else if (code == Canvas.KEY_NUM2 || action == Canvas.DOWN) {
					state = 15;
					velocityX = -5;
					velocityY = 14;
					jumpFrame = 3;
				} else if (code == Canvas.KEY_NUM3 || action == Canvas.RIGHT) {
					state = 15;
					velocityX = 19;
					velocityY = 14;
					jumpFrame = 4;
				}
				break;
		}
	}

	public void keyReleased(int code) {
		getGameAction(code);
	}

	void stopLoop() {
		gameLoop.paused = 1;
	}

	void startLoop() {
		gameLoop.paused = 0;
	}

	int counter = 0;

	/**
	 * Moves the player and every in-use tile by one row's offset, 5 right and 14 up, then draws
	 * them in two passes like drawSprites.
	 */
	private void drawFallingSprites(Graphics g) {
		playerX += 5;
		playerY -= 14;
		for (int i = 0; i < maxSprites; i++) {
			if (sprites[i].inUse == true) {
				// A tile already above the top is freed instead of moved, yet still drawn this
				// once at its old place.
				if (sprites[i].y < 0)
					sprites[i].inUse = false;
				else {
					sprites[i].y -= sprites[i].stepY;
					sprites[i].x += sprites[i].stepX;

				}
				switch (sprites[i].type) {
					case 0:
						g.drawImage(waveFrames[randomInt(2)], sprites[i].x, sprites[i].y,
								Graphics.TOP | Graphics.LEFT);
						break;
					case 1:
						g.drawImage(ice, sprites[i].x, sprites[i].y + randomInt(2),
								Graphics.TOP | Graphics.LEFT);
						break;
					case 2:
						g.drawImage(ice, sprites[i].x, sprites[i].y + randomInt(2),
								Graphics.TOP | Graphics.LEFT);
						break;
					case 3:
						g.drawImage(ice, sprites[i].x, sprites[i].y + randomInt(2),
								Graphics.TOP | Graphics.LEFT);
						break;
					case 4:
						g.drawImage(ice, sprites[i].x, sprites[i].y + randomInt(2),
								Graphics.TOP | Graphics.LEFT);
						break;
					case 5:
						g.drawImage(ice, sprites[i].x, sprites[i].y + randomInt(2),
								Graphics.TOP | Graphics.LEFT);
						break;
				}
			}
		}
		for (int i = 0; i < maxSprites; i++) {
			if (sprites[i].inUse == true) {
				switch (sprites[i].type) {
					case 2:
						g.drawImage(food[world - 1], sprites[i].x + 5, sprites[i].y - 9 + randomInt(2),
								Graphics.TOP | Graphics.LEFT);
						break;
					case 3:
						g.drawImage(food[world - 1], sprites[i].x + 5, sprites[i].y - 9 + randomInt(2),
								Graphics.TOP | Graphics.LEFT);
						break;
				}
			}
		}
	}

	private void spawnRow() {
		// timeLeft drops even when no row is made.
		timeLeft--;
		// On a level's first frame all 45 sprites are still in use. No row is made then, so the
		// next row follows the last row shown and the food path goes on.
		if (findFreeSprite() < 0)
			return;
		int[] answer = generateRow(rowPattern);
		rowPattern = answer;
		for (int i = 0; i < 5; i++) {
			// Free slots are taken lowest index first, so after the first scroll slot order no
			// longer follows screen order.
			int free = findFreeSprite();
			if (free >= 0) {
				sprites[free].type = answer[i];
				// Same place as the bottom row of drawInitialSprites; drawFallingSprites, run next
				// in the same paint, lifts it to y 93, one row below the row before.
				sprites[free].x = -7 + (24 * (i % 5));
				sprites[free].stepX = 5;
				sprites[free].y = 107;
				sprites[free].inUse = true;
				sprites[free].stepY = 14;
			}
		}

	}
}
