/*
 * Runs a greyhound betting game as a screen-state machine on a fixed 176×220 canvas. enqueueByte
 * switches screenState and prepares each screen by loading sprites and resetting its state, then
 * hands the new state to the parent class. onTick advances timers and race odds, onRender draws
 * the current screen and its overlays, and onStart turns key presses into menu choices, bet
 * selections and stake changes. Almost all state lives in static fields shared by these three
 * methods, mainly screenState, betMode, betCursor, cash, cash2 and betModeByDog. The best
 * winnings, player name and sound flag are kept in a small byte record through saveRecord and
 * loadRecord.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GreyhoundCanvas extends GameLoop {

	/** Screen states */
	public static final byte SCREEN_PUBLISHER_LOGO = 0;
	public static final byte SCREEN_DEVELOPER_LOGO = 1;
	public static final byte SCREEN_MAINMENU = 2;
	public static final byte SCREEN_ENTERNAME = 3;
	public static final byte SCREEN_HELP = 5;
	public static final byte SCREEN_ABOUT = 6;
	public static final byte SCREEN_RACING = 7;
	public static final byte SCREEN_BETTING = 8;
	public static final byte SCREEN_GAMEOVER = 9;
	public static final byte SCREEN_CONFIRMQUIT = 10;

	public static String numberText = "0";

	/**
	 * Changed only through enqueueByte, which also runs the setup for the new screen; onTick,
	 * onRender and onStart all branch on it.
	 */
	public static byte screenState = SCREEN_PUBLISHER_LOGO;

	// horizontal sliding of the dog profiles
	public static byte slideSteps = 0;
	public static boolean slideLeft = true;

	// fast forward to the start of the next race
	public static boolean autoScrolling = false;
	/**
	 * Number of ticks added to frameTick per frame while autoScrolling; onStart sets it to a tenth
	 * of the ticks left before race 0 starts, so the skip takes about ten frames.
	 */
	public static int scrollStep = 1;

	/**
	 * Index into betTypeNames[betCount] and payoutTable[betCount] for the bet-type menu (betMode
	 * 4); the up and down keys cycle it.
	 */
	public static byte comboIndex = 0;
	/**
	 * Value 0 comes from the racing screen's back key, 1 from NEW GAME and 2 from EXIT GAME; on
	 * the confirm screen 2 quits the application, while 0 and 1 end the game, and 0 alone unpauses
	 * on cancel.
	 */
	public static byte loadStep = 0;
	public static byte quitMode = 0;

	/**
	 * Incremented on every confirm-quit render; while it is 0 or 1 modulo 4 the warning text is
	 * red, so it blinks every two frames.
	 */
	public static int pauseBlinkCounter = 0;
	/**
	 * Bet type code indexed as [betCount][comboIndex] and stored in the race's bet row; row 0 is
	 * null because a bet needs at least one dog. With two dogs and comboIndex 1 the code is 5.
	 */
	public static final int[][] payoutTable = { null, { 0, 1 }, { 2, 5 }, { 3, 4 } };

	/**
	 * Number of dogs picked for the bet being built, from 0 to 3; the numbers stored in
	 * betModeByDog always run from 1 to this value.
	 */
	public static byte betCount = 0;

	public static int bonusCash;
	/**
	 * Balance the player can still stake; cash2 below is the stake being built, moved out of cash
	 * step by step and either committed as a bet or returned to cash.
	 */
	public static int cash = 0;
	/**
	 * Snapshot of cash taken when the racing screen opens the betting screen.
	 */
	public static int cashBeforeBetting;
	public static int cash2;
	/**
	 * Set when an increase step was smaller than the normal step or was clipped at the 9999 limit;
	 * the next decrease or back press gives back exactly this amount first.
	 */
	public static int refund;
	/**
	 * Both onTick and onRender switch to the game-over screen as soon as this is true on the
	 * racing or betting screen.
	 */
	public static boolean bankrupt = false;

	// descriptions of the different bet types
	public static final String[][] betTypeNames = { null,
			new String[] { "SINGLE", "PLACE ONLY" },
			new String[] { "FORECAST", "REVERSE FC" },
			new String[] { "TRICAST", "COMBINATION" } };
	public static final String[] blankLabels = new String[] { "", "", "", "" };

	// selection order (1..3) of each dog, 0 when not selected
	public static byte[] betModeByDog = new byte[6];

	// the menu position on the start menu screen
	public static byte menuPreselect = 0;

	public static GreyhoundCanvas instance;

	/**
	 * Cursor frame geometry for the betting screen: [0]/[1] x and width on the bet column, [2]/[3]
	 * on the name column, [4]/[5] on the buttons, [6] y of PLACE BET and [7] y of the RACE!
	 * button.
	 */
	static final short[] layoutValues = { 131, 40, 16, 79, 56, 64, 142, 12 };

	/**
	 * Indexed by betMode, so the row order must match the mode numbers; a line is picked every 40
	 * values of fastAnimFrame, and the null row for the profile view yields an empty hint.
	 */
	static final String[][] bettingHints = {
			new String[] { "[*]/[#] DISPLAY OPTIONS", "[5] STATISTICS BOOK",
					"[2]/[8] CHOOSE DOG", "[RIGHT] BET MODE" },
			null,
			new String[] { "[*]/[#] DISPLAY OPTIONS", "[5] SELECT DOG",
					"[2]/[8] CHOOSE DOG", "[LEFT] PROFILE MODE" },
			new String[] { "[*]/[#] DISPLAY OPTIONS", "[5] SELECT BET",
					"[2]/[8] CHOOSE DOG" },
			new String[] { "[*]/[#] DISPLAY OPTIONS", "", "[2]/[8] CONFIRM BET",
					"[<] CANCEL" },
			new String[] { "[*]/[#] DISPLAY OPTIONS", "[5] PLACE BET/EXIT",
					"[2]/[8] DELETE BET", "[6] INCREASE BET",
					"[4] DECREASE BET" },
			new String[] { "[*]/[#] DISPLAY OPTIONS", "[5] SKIP TIME" } };

	/**
	 * Racing tips read in pairs: tip n shows entry n*2 and then entry n*2+1, giving six tips.
	 * Entry 0 is rewritten with the currency symbol each time the main menu opens.
	 */
	static final String[][] helpTexts = new String[][] {
			new String[] { "Hello!!! Your balance is" + VinnieJones.currency + "1000." },
			new String[] { "Good luck!!!" },
			new String[] { "Check the dog statistics" },
			new String[] { "this will help you bet wisely" },
			new String[] { "Keep an eye on each dogs progress," },
			new String[] { "the favorites don't always win...." },
			new String[] { "Remember that a maximum of 3 bets" },
			new String[] { "are allowed on each race" },
			new String[] { "Dog profiles can be found by clicking on their" },
			new String[] { "names on the main race betting screen" },
			new String[] { "You don't need to watch all the races," },
			new String[] { "messages will appear updating you on how they go" } };

	/**
	 * Tip animation clock on the racing screen: it rises by 2 per tick and wraps to 0 after
	 * passing 102. Values 13 to 56 show the first line of a tip and 57 to 101 show the second.
	 */
	public static short animFrame2 = 0;
	public static byte helpIndex = 0;

	/**
	 * Copied once at class initialisation; the betting code shows MainScreen.maxBetString
	 * directly, which the main menu setup rebuilds.
	 */
	static final String maxBetString = MainScreen.maxBetString;

	/**
	 * Frames left to show message in place of the rotating hints; each render of the betting lists
	 * counts it down.
	 */
	static int messageTimer = 0;
	/**
	 * Reset to 0 on each call of the betting input handling and counted up per render; hints and
	 * the idle cursor blink only start once it reaches 8.
	 */
	static int betTick = 0;

	/**
	 * Best cash of the current session, starting at 1000; it is compared with record2 to decide
	 * whether the new-record name entry is shown.
	 */
	int record = 1000;

	static String message = null;

	static int fastAnimFrame = 0;
	/**
	 * Current help page. It starts at -1 and is set to 0 when help opens; reaching
	 * helpPages.length leaves help.
	 */
	static byte helpPage = -1;
	/**
	 * Screen that help, about and confirm-quit go back to; set when the main menu, racing or
	 * betting screens are entered.
	 */
	static byte returnState = 0;

	/**
	 * Results overlay clock: once non-zero, onTick adds one each tick. onRender shows the overlay
	 * from 31 and resets the counter past 70, while input is ignored during the overlay.
	 */
	static short preTransition = 0;

	/**
	 * Menu items are recognised in onStart by their exact text, so a changed label must also be
	 * changed in the isCurrentItem and isItemScrolled checks.
	 */
	public static final String[][] menuLabels = { { "ColorFG:YELLOW",
			"ColorBG: BLACK", "Font:GREAT" }, { "START GAME" },
			{ "SOUND ON", "SOUND OFF" }, { "INSTRUCTIONS" }, { "ABOUT" },
			{ "EXIT GAME" } };

	public static int menuX = 80;
	/**
	 * Evaluates to 110 - 37 - 14 = 59, because 5 * 15 / 2 truncates to 37.
	 */
	public static int menuY = 110 - (menuLabels.length - 1) * 15 / 2 - 7 - 7;

	/**
	 * The compound assignments run in order and give {85,77}, {90,95}, {90,95}, {95,113},
	 * {100,131}, {105,149}, leaving menuX at 105 and menuY at 149 afterwards.
	 */
	public static int menuPositions[][] = new int[][] {
			{ menuX += 5, menuY += 18 }, { menuX += 5, menuY += 18 },
			{ menuX += 0, menuY += 0 }, { menuX += 5, menuY += 18 },
			{ menuX += 5, menuY += 18 }, { menuX += 5, menuY += 18 } };

	/**
	 * Labels are matched by text in the pause-menu handling; the SOUND row keeps its two
	 * alternatives at row 4, which setSelected((byte) 3, ...) addresses.
	 */
	public static final String pauseMenuLabels[][] = {
			new String[] { "Font:SMALL", }, new String[] { "CONTINUE", },
			new String[] { "NEW GAME", }, new String[] { "INSTRUCTIONS", },
			new String[] { "SOUND ON", "SOUND OFF" }, { "ABOUT" },
			{ "EXIT GAME" } };
	/**
	 * Rows 3 and 4 share the position {88,134}.
	 */
	public static int pauseMenuPositions[][] = { { 88, 80 }, { 88, 98 },
			{ 88, 116 }, { 88, 134 }, { 88, 134 }, { 88, 152 }, { 88, 170 } };

	public BoardView overlay = null;

	public NameEntryScreen nameScreen = null;

	static boolean tipsStarted = false;
	static boolean loading = false;

	// whether the race has been shown on the betting screen
	static boolean betPanelShown = false;

	/**
	 * Betting sub-state: 0 name column, 1 dog profile, 2 bet column, 3 PLACE BET button, 4
	 * bet-type menu, 5 stake entry, 6 RACE! button (race 0 only), 7 race already under way.
	 */
	public static byte betMode = 0;
	/**
	 * Mode to go back to when the cursor leaves PLACE BET, RACE! or stake entry; it is saved each
	 * time one of those is entered.
	 */
	public static byte savedBetMode = betMode;

	/**
	 * Ticks counted while loading is set on the main menu; the game starts on the third such tick.
	 */
	static short loadCounter = 0;

	static byte aboutPage = 0;

	/**
	 * One page per about screen; on odd pages every line after the title is drawn in white.
	 */
	public static final String creditLines[][] = new String[][] {
			new String[] { "Published by", "Bluepeak Games Ltd.",
					"Vinnie Jones's name", "and images are used",
					"under license from", "Harbour Talent Ltd.",
					"Copyright \u00a9 2005" },
			new String[] { "Producer", "", "Sam Carter" },
			new String[] { "Developed by", "Northwind Mobile Ltd.",
					"www.northwind.example", "Copyright \u00a9 2005", "" },
			new String[] { "Development team", "", "PROJECT MANAGER",
					"Lucia Romero", "PROGRAMMERS", "Daniel Ortiz",
					"Marta Ruiz", "ARTIST", "Pablo Serrano" } };

	/**
	 * Each page is a title followed by paragraph lines; help shows one page at a time, indexed by
	 * helpPage.
	 */
	final static String[][] helpPages = new String[][] {
			new String[] { "RACE SELECT",
					"At any time you can bet on any 5 different upcoming races." },
			new String[] {
					"RACE SELECT",
					"On the race select screen press OK/D-Key to select the race and you will be taken to the bookies." },
			new String[] { "BETS", "The information you will find at the bookies is:" },
			new String[] { "BETS",
					"Greyhound position - Column to the far left listed from 1 to 6." },
			new String[] { "BETS", "Greyhound - Shows all the dogs names." },
			new String[] { "BETS", "Odds - The odds for that particular dog." },
			new String[] { "BETS", "Bets - Where your current bets are displayed." },
			new String[] { "BETS", "Race button - Quick start for the next race." },
			new String[] { "BETS", "[6]/[RIGHT] and [4]/[LEFT]: Move the cursor." },
			new String[] { "BETS", "[5]/ [D-KEY]/ [LEFT SOFTKEY] Select buttons." },
			new String[] {
					"BETS",
					"View a dog's statistics page by selecting the dog's name." },
			new String[] {
					"BETS",
					"Select a dog to bet on in the betting column (Betting Mode)." },
			new String[] {
					"BETS",
					"Up to 3 dogs can be selected, do this before selecting the Place Bet button." },
			new String[] { "", "Select one dog to make a Single or Place bet." },
			new String[] { "", "-Single:", "First greyhound to pass the post." },
			new String[] { "", "-Place Only:",
					"First greyhound to be either first or second." },
			new String[] { "", "Select two dogs to make a Forecast or Reverse Forecast bet." },
			new String[] { "", "-Forecast:", "Greyhounds to finish first and second." },
			new String[] {
					"",
					"-Reverse Forecast:",
					"Very much the same as forecast but your dogs can arrive in either order." },
			new String[] { "", "Select three dogs to make a Tricast or Combination bet." },
			new String[] {
					"",
					"-Tricast:",
					"Very much the same as forecast but you have to pick the first three home." },
			new String[] { "", "-Combination bets:", "Choose three dogs and place a forecast combination..." },
			new String[] { "", "If any two of the three dogs take first and second place, you're a winner!." },
			new String[] {
					"BETTING",
					"With the dog(s) already selected move the cursor to 'PLACE BET' and press the select button." },
			new String[] { "BETTING", "Then select the type of bet you would like to make." },
			new String[] { "BETTING", "[6]/[RIGHT]: Increase your bet.", "[4]/[LEFT]: Decrease your bet." },
			new String[] {
					"BETTING",
					"[5]/ [D-KEY]/ [LEFT SOFTKEY] is used to confirm, place bets and as the select button in general." },
			new String[] {
					"PROFILES",
					"Statistical information about a dog's performance is shown here." },
			new String[] { "PROFILES", "-Fitness: The dog's current fitness level." },
			new String[] { "PROFILES", "-Winnings history: How much money the dog has earned in each race." },
			new String[] { "PROFILES", "-Race statistics: How well the dog has placed in each race." },
			new String[] { "OTHER",
					"Press [*]/[#] for the options menu. This menu will pause the game." } };

	/**
	 * Indexed by frameTick modulo 4, so the tip marker sprite shows on two frames out of every
	 * four.
	 */
	static final byte[] blinkPattern = new byte[] { 1, 1, 0, 0 };

	/**
	 * Entry 0 warns about ending the game (quitMode 0 or 1) and entry 2 about exiting (quitMode
	 * 2); entry 1 is always the second line.
	 */
	static final String[] pauseMessages = { "This will end your game",
			"Are you sure???", "This will exit the game" };

	static boolean soundOn = false;

	static boolean message2 = false;

	static int idleCounter = 0;

	/**
	 * Set when the racing screen is entered; the racing render returns at once while it is false.
	 */
	static boolean raceRunning = false;

	static Image logoBg = null;

	// selected race
	public static int selectedRace = 0;

	// cursor on the betting screen
	public static int betCursor = 0;

	/**
	 * Both are set on the first overlay frame (preTransition 31) to 14 and 190, and place the
	 * results lines.
	 */
	static int messageLineHeight;
	static int statusTextY;

	/**
	 * The persisted record: best winnings, player name and sound flag, written by saveRecord and
	 * read by loadRecord. These are the defaults before any save.
	 */
	public static int record2 = 1250;
	public static String name = "NORTHWIND";
	public static boolean soundOn2 = true;

	/**
	 * Enables sound, publishes this canvas as instance and enters the first logo screen, whose
	 * setup starts its splash.
	 */
	public GreyhoundCanvas() {
		BaseCanvas.soundEnabled = true;
		instance = this;
		initScreen();
		enqueueByte(SCREEN_PUBLISHER_LOGO);
	}

	public void initScreen() {
	}

	/**
	 * The previous state is kept in compare before screenState is overwritten, because the main
	 * menu and racing setups behave differently depending on where they came from. The per-screen
	 * setup runs before super.enqueueByte receives the new state.
	 */
	public void enqueueByte(byte newState) {
		byte compare = screenState;
		screenState = newState;
		switch (screenState) {
		case SCREEN_PUBLISHER_LOGO:
			loadSplash("/PlayerOne.png", 45, new char[] { 0, 0, 0, 255, 255, 255 }, new byte[] { 6, 27, 73, 94 });
			break;
		case SCREEN_DEVELOPER_LOGO:
			loadSplash("/LogoTyphon.png", 45, new char[] { 255, 255, 255, 255, 255, 255 }, new byte[] { 6, 27, 73, 94 });
			break;
		case SCREEN_MAINMENU: {

			// Rebuilt on every visit so the first tip carries the current currency symbol.
			helpTexts[0][0] = "Hello!! Your balance is " + VinnieJones.currency
					+ "1000.";

			MainScreen.maxBetString = "BET LIMIT AT " + VinnieJones.currency + "9999";

			selectedRace = 0;
			betCursor = 0;
			returnState = SCREEN_MAINMENU;
			tipsStarted = false;
			betPanelShown = false;
			loading = false;
			betMode = 0;
			loadCounter = 0;
			record = 1000;
			// Frees every cached sprite before loading the menu background, so only this screen's
			// images stay in memory.
			SpriteCache.releaseAll();
			SpriteCache.ensureLoaded(0, frameTick);

			initBoard(112, 172, menuLabels, menuPositions);
			// When sound is off, selects the second alternative of the sound row so the menu shows
			// SOUND OFF.
			if (!BaseCanvas.soundEnabled)
				gameView.setSelected((byte) 1, (byte) 1);
			// Restores the item the player last chose, saved in menuPreselect by onStart.
			gameView.activeColumn = menuPreselect;

			frameDelay = 120;
			// Races are reset only when arriving from a gameplay screen; returning from help,
			// about, the menu itself or a logo keeps the existing races.
			if (compare != SCREEN_ABOUT && compare != SCREEN_HELP
					&& compare != SCREEN_MAINMENU && compare != SCREEN_PUBLISHER_LOGO
					&& compare != SCREEN_DEVELOPER_LOGO) {
				Race.resetRaces();
			}

			break;
		}
		case SCREEN_ENTERNAME:
			SpriteCache.releaseAll();
			nameScreen = new NameEntryScreen();
			nameScreen.init("NAME: ", 7, 11, 182);
			break;
		case SCREEN_HELP: {
			SpriteCache.releaseAll();
			SpriteCache.ensureLoaded(4, frameTick);
			// Clearing running makes the help render draw its page once; it sets running again
			// after drawing.
			running = false;
			frameDelay = 150;
			break;
		}
		case SCREEN_ABOUT:
			aboutPage = 0;
			running = false;
			frameDelay = 150;
			break;
		case SCREEN_RACING: {
			raceRunning = true;
			SpriteCache.releaseAll();
			SpriteCache.ensureLoaded(1, frameTick);
			SpriteCache.ensureLoaded(56, frameTick);
			SpriteCache.ensureLoaded(59, frameTick);
			animFrame2 = 0;
			returnState = SCREEN_RACING;
			state = 1;
			betPanelShown = false;
			frameDelay = 150;
			// Only a new game coming from the main menu clears bankrupt and primes all five races:
			// odds are recomputed for races under 50 progress, then each start is scheduled.
			if (compare == SCREEN_MAINMENU) {
				bankrupt = false;
				for (int i = 0; i < 5; i++) {
					if (MainScreen.races[i].progress < 50) {
						MainScreen.races[i].computeOdds(true);
					}
					MainScreen.races[i].scheduleStart();
				}
			}
			break;
		}
		case SCREEN_BETTING: {
			SpriteCache.releaseAll();

			SpriteCache.ensureLoaded(63, frameTick);
			SpriteCache.ensureLoaded(3, frameTick);
			SpriteCache.ensureLoaded(5, frameTick);
			SpriteCache.ensureLoaded(15, frameTick);
			SpriteCache.ensureLoaded(25, frameTick);
			SpriteCache.ensureLoaded(26, frameTick);
			SpriteCache.ensureLoaded(29, frameTick);
			SpriteCache.ensureLoaded(41, frameTick);

			// The profile view (1) survives re-entry; any other mode goes back to the name column.
			if (betMode != 1) {
				betMode = 0;
			}

			Race.needsSimplify = true;
			// Clears all six dog selections, so a bet left half built is dropped when the screen
			// is re-entered.
			for (int i = 0; i < 6; i++) {
				betModeByDog[i] = 0;
			}

			betCursor = 0;
			betCount = 0;
			returnState = SCREEN_BETTING;
			break;
		}
		case SCREEN_GAMEOVER: {
			// Clears stopped so the game-over screen is not drawn under the pause overlay and its
			// keys are read.
			bankrupt = false;
			SpriteCache.releaseAll();
			MainScreen.playEffect7();
			stopped = false;
			overlay = null;
			frameDelay = 120;
			break;
		}
		default:
			break;
		}

		super.enqueueByte(newState);
	}

	/**
	 * Runs each tick unless the game is paused or stopped, in which case it only requests a full
	 * racing repaint. It updates tracks, finishes delayed loading, advances the tip animation,
	 * drives the RACE! fast-forward and counts up preTransition. Any exception is swallowed so one
	 * bad tick does not stop the loop.
	 */
	public void onTick() {

		try {

			if (!paused && !stopped) {

				if (MainScreen.instance2 != null) {
					MainScreen.instance2.updateTracks();
				}

				if (screenState == SCREEN_MAINMENU) {
					bankrupt = false;
					// loadCounter++ compares the old value, so with loading set the checks see 0,
					// 1 and then 2: the game starts on the third tick.
					if (loading && loadCounter++ > 1) {
						MainScreen.initGame();
						enqueueByte(SCREEN_RACING);
						loading = false;
						loadCounter = 0;
					}
				}

				if (screenState == SCREEN_HELP) {
					// Leaves help once the page index has moved past the last page.
					if (helpPage == helpPages.length) {
						enqueueByte(returnState);
					}
				} else if (screenState == SCREEN_RACING) {

					try {
						// Odds are refreshed every tick for races still under 50 progress; an
						// exception from a race is ignored for this tick.
						for (int i = 0; i < 5; i++) {
							if (MainScreen.races[i].progress < 50) {
								MainScreen.races[i].computeOdds(true);
							}
							MainScreen.races[i].scheduleStart();
						}
					} catch (Exception ex) {
					}

					raceRunning = true;
					// A new tip is chosen only when animFrame2 has wrapped to 0. The first tip
					// (index 0) starts at 11 and is shown once; after that helpIndex cycles 1 to
					// 5, as the check below turns 6 into 1.
					if (animFrame2 == 0) {
						TextRenderer.lineCount = 0;
						if (!tipsStarted) {
							helpIndex = 0;
							animFrame2 = 11;
							tipsStarted = true;
						} else {
							helpIndex++;
							if (helpIndex > 6) {
								helpIndex = 1;
							}
						}
					}

					if (helpIndex >= 6) {
						helpIndex = 1;
					}

					// From 0 the counter passes 2, 4, … 102 and wraps at 104, so each later tip
					// lasts 52 ticks.
					animFrame2 += 2;
					if (animFrame2 > 102) {
						animFrame2 = 0;
					}
					if (bankrupt) {
						enqueueByte(SCREEN_GAMEOVER);
					}

					// State 1 makes the next racing render repaint the background sprite under the
					// moving text.
					state = 1;
				} else if (screenState == SCREEN_BETTING) {

					// Fast-forward only applies to race 0: frameTick jumps by scrollStep while
					// more than one step is left. Once less than a step is left it lands one tick
					// before startTime and stops. For example, with 100 ticks left and scrollStep
					// 10 it takes ten frames.
					if (selectedRace == 0 && autoScrolling) {

						if (MainScreen.races[selectedRace].startTime - frameTick > scrollStep) {
							frameTick = frameTick + scrollStep;
						} else if (MainScreen.races[selectedRace].startTime - frameTick < scrollStep) {
							frameTick = MainScreen.races[selectedRace].startTime - 1;
							scrollStep = 1;
							autoScrolling = false;
						}
					}

					// In the bet-type menu, stake entry and profile view frameTick is stepped back
					// by one each tick, so time measured against startTime does not run down here.
					if (betMode == 4 || betMode == 5 || betMode == 1) {
						frameTick--;
					}

				} else if (screenState == SCREEN_ENTERNAME) {
					// The name entry screen also steps frameTick back while its own frameCount
					// drives the blinking.
					frameTick--;
					frameCount++;
					nameScreen.update();
				}

				if (preTransition > 0) {
					preTransition++;
				}
			} else {
				state = 1;
			}

		} catch (Exception ex) {
		}
	}

	/**
	 * Draws the current screen, then the race-result boxes while MainScreen.phase counts down,
	 * then the pause overlay on top of racing or betting. During the results overlay
	 * (preTransition above 30) the normal screen is replaced by the results text. Exceptions are
	 * swallowed so a bad frame only loses its drawing.
	 */
	public void onRender(Graphics graphics) {
		try {

			if (preTransition > 30) {

				// Without a race shown on the betting screen the overlay is cancelled on its first
				// frame.
				if (preTransition == 31 && !betPanelShown) {
					preTransition = 0;
					return;
				}

				// Plays the results sound and sets the line layout once, on the first overlay
				// frame only.
				if (preTransition == 31) {
					MainScreen.playEffect3();
					messageLineHeight = 14;
					statusTextY = 190;
				}

				// Sprite 44 is reloaded after releasing the cache and drawn full screen as the
				// results backdrop on every overlay frame.
				if (betPanelShown) {
					SpriteCache.releaseAll();
					SpriteCache.ensureLoaded(44, frameTick);
					SpriteCache.drawSprite(graphics, 44, 0, 0, 0, 0, frameTick);
				}

				// After 70 ticks the overlay ends, restarts the tip animation, requests a full
				// repaint and raises the session record if cash beat it.
				if (preTransition > 70) {
					animFrame2 = 0;
					preTransition = 0;

					state = 1;

					if (cash > record) {
						record = cash;
					}
				}

				if ((screenState == SCREEN_RACING || screenState == SCREEN_BETTING)
						&& MainScreen.statusText != null) {
					graphics.setFont(Font.getFont(Font.FACE_MONOSPACE,
							Font.STYLE_BOLD, Font.SIZE_SMALL));
					graphics.setColor(0xffff00);
					TextRenderer.drawTextWithShadow(graphics, MainScreen.pendingText, 88,
							messageLineHeight, 1, 1);

					// Result lines sit at messageLineHeight*(i+2), so with 14 px the first slot is
					// at y 28; a flagged slot alternates between white and red on even and odd
					// frames.
					for (int i = 0; i < MainScreen.nameSlots.length; i++) {

						if (MainScreen.nameSlots[i] == null)
							continue;
						graphics.setColor(0xffff00);

						if (MainScreen.slotFlags[i]) {
							graphics.setColor(0xff, frameTick % 2 == 0 ? 0xff
									: 0x00, frameTick % 2 == 0 ? 0xff : 0x00);
						}

						TextRenderer.drawTextWithShadow(graphics, MainScreen.nameSlots[i], 17,
								messageLineHeight * (i + 2), 0, 1);
					}

					graphics.setColor(0xffff00);
					TextRenderer.drawTextWithShadow(graphics, MainScreen.statusText, 88,
							statusTextY, 1, 1);

				}

			} else if (screenState == SCREEN_PUBLISHER_LOGO) {
				// renderSplash returns false once the splash has finished; the races are reset
				// before the second logo, and the screen is cleared to white.
				if (!renderSplash(graphics)) {
					Race.resetRaces();

					enqueueByte(SCREEN_DEVELOPER_LOGO);
					graphics.setColor(0xff, 0xff, 0xff);
					graphics.fillRect(0, 0, 176, 220);
				}
			} else if (screenState == SCREEN_DEVELOPER_LOGO) {

				if (!renderSplash(graphics)) {

					enqueueByte(SCREEN_MAINMENU);
				}

			} else if (screenState == SCREEN_MAINMENU) {

				SpriteCache.drawSprite(graphics, 0, 0, 0, 0, 0, frameTick);

				graphics.setFont(Font.getFont(Font.FACE_MONOSPACE,
						Font.STYLE_PLAIN, Font.SIZE_SMALL));

				graphics.setColor(0xffffff);
				// Alternates every 16 frames between the label and the saved best winnings with
				// the player's name.
				if (frameTick % 32 < 16) {
					TextRenderer.drawTextWithShadow(graphics, "RECORD WINNINGS", 88,
							204, 1, 0);
				} else {
					TextRenderer.drawTextWithShadow(graphics, "" + VinnieJones.currency + record2 + " "
							+ name, 88, 204, 1, 0);
				}

				renderBoard(graphics);

				// Drawn over the menu while loading is set, until onTick starts the game on its
				// third loading tick.
				if (loading) {

					graphics.setColor(0x000000);
					graphics.fillRect(10, 30, 156, 160);
					graphics.setColor(255, 255, 255);
					graphics.drawRect(10, 30, 156, 160);

					String loadingText = "LOADING...";
					graphics.drawString(loadingText, 88 - graphics.getFont()
							.stringWidth(loadingText) / 2, 96, 0);
					String waitText = "PLEASE WAIT";
					graphics.drawString(waitText, 88 - graphics.getFont()
							.stringWidth(waitText) / 2, 124, 0);
				}

			} else if (screenState == SCREEN_HELP) {
				// The help page is drawn only once per page change, since running is set after
				// drawing and onStart clears it when the page changes.
				if (!running) {

					if (helpPage >= 0 && helpPage < helpPages.length) {

						graphics.setColor(0x000000);
						graphics.fillRect(0, 0, 176, 220);

						graphics.setFont(Font.getFont(Font.FACE_MONOSPACE,
								Font.STYLE_PLAIN, Font.SIZE_SMALL));
						graphics.setColor(0xfda968);
						graphics.drawString("HELP", 88
								- graphics.getFont().stringWidth("HELP") / 2, 21, 0);

						// paint help image
						graphics.setColor(0xff, 0xff, 0xff);
						graphics.fillRoundRect(8, 11, 159, 166, 12, 12);

						// Five 1 px columns with heights 0, 2, 4, 6 and 8 form the tail under the
						// speech bubble.
						for (int i = 0; i < 5; i++) {
							graphics.fillRect(126 + i, 177, 1, i * 2);
						}

						// Even pages are drawn in black and odd pages in dark grey, so consecutive
						// pages can be told apart.
						if (helpPage % 2 == 0) {
							graphics.setColor(0x00);
						} else {
							graphics.setColor(0x3c, 0x3c, 0x3c);
						}

						TextRenderer.drawParagraph(graphics, helpPages[helpPage], 88,
								34, 110, false);

						SpriteCache.drawSprite(graphics, 4, 130, 188, 0, 0,
								frameTick);

						drawHelpButtons(graphics, (byte) 2);
					}

					running = true;
				}

			} else if (screenState == SCREEN_ABOUT) {
				if (!running) {
					graphics.setColor(0x000000);
					graphics.fillRect(0, 0, 176, 220);

					graphics.setFont(Font.getFont(Font.FACE_MONOSPACE,
							Font.STYLE_PLAIN, Font.SIZE_SMALL));
					graphics.setColor(0xffff00);

					int extraSpace = 0;

					// Centres the page block on y 110: with a 13 px font and 7 lines it starts at
					// 110 - 91/2 = 65.
					int startRender = 110
							- (Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
									Font.SIZE_SMALL).getHeight() + extraSpace)
							* creditLines[aboutPage].length / 2;

					for (int i = 0; i < creditLines[aboutPage].length; i++) {
						if (aboutPage % 2 == 1 && i > 0) {
							graphics.setColor(255, 255, 255);
						}
						TextRenderer
								.drawTextWithShadow(graphics, creditLines[aboutPage][i], 88,
										startRender
												+ (graphics.getFont().getHeight() + extraSpace)
												* i, 1, -3);
					}

					drawHelpButtons(graphics, (byte) 2);
					running = true;
				}

			} else if (screenState == SCREEN_ENTERNAME) {
				SpriteCache.drawSprite(graphics, 2, 0, 0, 0, 0, frameTick);

				graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
						Font.STYLE_BOLD, Font.SIZE_MEDIUM));

				graphics.setColor(0x00);
				String text = "NEW RECORD!";
				// Each title and message line is drawn first in black, 1 px down and right, and
				// then in white over it, giving a drop shadow.
				graphics.drawString(text, 88
						- graphics.getFont().stringWidth(text) / 2 + 1, 18, 0);

				graphics.setColor(0xff, 0xff, 0xff);
				graphics.drawString(text, 88
						- graphics.getFont().stringWidth(text) / 2, 17, 0);

				graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
						Font.STYLE_PLAIN, Font.SIZE_SMALL));

				graphics.setColor(0x00);
				int seg = 22;
				for (int i = 1; i < MainScreen.messages.length; i++) {
					graphics.drawString(MainScreen.messages[i], 8 + 1, 44 + seg * i
							- 5 + 1, 0);
				}
				graphics.setColor(0xff, 0xff, 0xff);

				for (int i = 1; i < MainScreen.messages.length; i++) {
					graphics.drawString(MainScreen.messages[i], 8, 44 + seg * i
							- 5, 0);
				}

				// On even frameCount values the first message switches to an olive colour, which
				// makes it blink.
				if (frameCount % 2 == 0) {
					graphics.setColor(125, 125, 50);
				}
				for (int i = 0; i < 1; i++) {
					graphics.drawString(
							MainScreen.messages[i],
							i < 1 ? 88
									- graphics.getFont().stringWidth(
											MainScreen.messages[i])
									/ 2 : 3, 44 + seg * i - 5, 0);
				}
				graphics.setColor(0x00);
				// Black bar behind the name field that nameScreen draws next.
				graphics.fillRect(10, 179, 156, 15);

				nameScreen.draw(graphics);

				drawHelpButtons(graphics, (byte) 2);

			} else if (screenState == SCREEN_CONFIRMQUIT) {
				// Confirm-quit keeps stopped set so onTick does no work while the question is
				// open.
				pauseBlinkCounter++;
				stopped = true;
				graphics.setColor(0x00);
				graphics.fillRect(10, 70, 156, 90);
				graphics.fillRect(1, 206, 26, 12);
				graphics.fillRect(150, 206, 24, 12);
				graphics.setColor(0xff, 0xff, 0xff);
				graphics.drawRect(10, 70, 156, 90);
				graphics.drawRect(1, 206, 26, 12);
				graphics.drawRect(150, 206, 24, 12);
				graphics.setFont(Font.getFont(Font.FACE_MONOSPACE,
						Font.STYLE_PLAIN, Font.SIZE_SMALL));
				TextRenderer.drawTextWithShadow(graphics, "YES", 15, 205, 1, -3);
				TextRenderer.drawTextWithShadow(graphics, "", 163, 205, 1, -3);

				if (pauseBlinkCounter % 4 < 2) {
					graphics.setColor(0xff, 0x00, 0x00);
				}

				graphics.setFont(Font.getFont(Font.FACE_MONOSPACE,
						Font.STYLE_BOLD, Font.SIZE_SMALL));
				if (quitMode == 2) {
					TextRenderer.drawTextWithShadow(graphics, pauseMessages[2], 88, 102, 1, -3);
				} else {
					TextRenderer.drawTextWithShadow(graphics, pauseMessages[0], 88, 102, 1, -3);
				}

				TextRenderer.drawTextWithShadow(graphics, pauseMessages[1], 88, 118, 1, -3);

			} else if (screenState == SCREEN_RACING) {

				if (!raceRunning)
					return;

				if (bankrupt) {
					enqueueByte(SCREEN_GAMEOVER);
					return;
				}

				// Before the background is repainted, the tip paragraph is passed with the true
				// flag; the drawing with false comes after the background further down.
				if (animFrame2 > 12 && animFrame2 < 102) {
					graphics.setColor(0x000000);
					if (animFrame2 < 57) {
						if (TextRenderer.lineCount == 0) {
							TextRenderer.drawParagraph(graphics,
									helpTexts[helpIndex * 2], 66, 79, 70, true);
						}
					} else if (animFrame2 < 61) {
						TextRenderer.drawParagraph(graphics, helpTexts[helpIndex * 2 + 1],
								66, 79, 70, true);
					}
				}

				// At 14 and 60 a tip line appears or changes, so the background is repainted under
				// it.
				if (animFrame2 == 14 || animFrame2 == 60) {
					// force re-render under text
					state = 1;
				}

				if (state == 1) {
					SpriteCache.drawSprite(graphics, 1, 0, 0, 0, 0, frameTick);
				}

				// Sprite 59 is drawn only when no tip bubble is showing, that is at animFrame2 12
				// or below, or 102 and above.
				if (animFrame2 <= 12 || animFrame2 >= 102) {
					SpriteCache.drawSprite(graphics, 59, 4, 97, 0, 0, frameTick);
				}
				// Sprite 57 appears on one frame in every 20.
				if (frameTick % 20 < 1) {
					SpriteCache.drawSprite(graphics, 57, 125, 135, 0, 0, frameTick);
				}

				int iniY = 18;
				graphics.setColor(64, 255, 64);
				graphics.setFont(Font.getFont(Font.FACE_MONOSPACE,
						Font.STYLE_BOLD, Font.SIZE_SMALL));

				// Five race headers 16 px apart starting at y 16; the three nested rectangles
				// below frame the selected row, whose top is at 15 + 16*selectedRace.
				for (int i = 0; i < 5; i++) {
					MainScreen.races[i].drawHeader(graphics, i, iniY + i * 16
							- 1 - 1);
				}
				graphics.drawRect(7, iniY + 5 + selectedRace * 16 - 8, 160, 13);
				graphics.drawRect(8, iniY + 5 + selectedRace * 16 - 9, 158, 15);
				graphics.drawRect(9, iniY + 5 + selectedRace * 16 - 9, 156, 15);

				drawHelpButtons(graphics, (byte) 2);

				String cashText = "CASH " + VinnieJones.currency
						+ TextRenderer.formatNumber(cash, 5);
				graphics.setColor(255, 255, 255);
				if (frameTick % 2 == 0) {
					graphics.setColor(225, 225, 225);
				}
				TextRenderer.drawTextWithShadow(graphics, cashText, 88, 203, 1, -3);

				// State 2 keeps the background from being repainted on the next frame unless
				// something sets state 1 again.
				state = 2;

				if (animFrame2 > 12 && animFrame2 < 102) {

					graphics.setColor(0x000000);
					if (animFrame2 < 57) {
						if (TextRenderer.lineCount == 0) {
							TextRenderer.drawParagraph(graphics,
									helpTexts[helpIndex * 2], 50, 99, 75, true);
						}
						TextRenderer.drawParagraph(graphics, helpTexts[helpIndex * 2],
								50, 99, 75, false);

					} else {
						if (animFrame2 < 61) {
							TextRenderer.drawParagraph(graphics,
									helpTexts[helpIndex * 2 + 1], 50, 99, 75, true);
						}
						TextRenderer.drawParagraph(graphics, helpTexts[helpIndex * 2 + 1],
								50, 99, 75, false);
					}

					if (blinkPattern[frameTick % blinkPattern.length] == 1) {
						SpriteCache.drawSprite(graphics, 58, 121, 148, 0, 0, frameTick);
					}
				}

			} else if (screenState == SCREEN_BETTING) {

				if (bankrupt) {
					enqueueByte(SCREEN_GAMEOVER);

					return;
				}

				// Remaining ticks times frameDelay in ms gives seconds: 400 ticks at 150 ms is 60
				// s, shown as 1:00; the zero pad keeps 65 s as 1:05.
				int distance = (MainScreen.races[selectedRace].startTime - frameTick)
						* frameDelay / 1000;
				String time = distance / 60
						+ ":"
						+ (distance % 60 < 10 ? "0" : "")
						+ distance % 60;

				// Once the race has started the screen becomes the live track (mode 7), and any
				// stake left unplaced goes back to cash once.
				if (!MainScreen.races[selectedRace].isBeforeStart()) {
					betMode = 7;
					if (!betPanelShown) {
						SpriteCache.releaseAll();
					}
					MainScreen.races[selectedRace].drawTrack(graphics);
					betPanelShown = true;

					if (cash2 > 0) {
						cash += cash2;
						cash2 = 0;
					}

				} else if (betMode != 0 && betMode != 2 && betMode != 4
						&& betMode != 5 && betMode != 3 && betMode != 6) {
					// dog profile view
					if (betMode == 1) {
						graphics.setColor(1986369);
						graphics.fillRect(0, 0, 82, 22);
						graphics.fillRect(173, 217, 3, 3);
						graphics.fillRect(0, 217, 3, 3);
						graphics.fillRect(173, 0, 3, 3);
						graphics.fillRect(1, 64, 9, 9);
						graphics.fillRect(1, 134, 9, 9);
						// While sliding, the neighbour profile is drawn at 176 and the current one
						// 35*slideSteps px away. From 5 steps it starts at 351 (left) or 1 (right)
						// and reaches 176 when the count hits 0.
						if (slideSteps > 0) {
							if (!slideLeft) {
								MainScreen.races[selectedRace].drawProfile(graphics, 176,
										(betCursor + 6 - 1) % 6, frameTick);
								MainScreen.races[selectedRace].drawProfile(graphics,
										176 - 35 * slideSteps, betCursor, frameTick);
							} else {
								MainScreen.races[selectedRace].drawProfile(graphics, 176,
										(betCursor + 1) % 6, frameTick);
								MainScreen.races[selectedRace].drawProfile(graphics,
										176 + 35 * slideSteps, betCursor, frameTick);
							}
							slideSteps--;
						} else {
							MainScreen.races[selectedRace].drawProfile(graphics, 176,
									betCursor, frameTick);
						}
						drawHelpButtons(graphics, (byte) 2);
					}
				} else {
					SpriteCache.drawSprite(graphics, 63, 0, 0, 0, 0, frameTick);

					graphics.setFont(Font.getFont(Font.FACE_MONOSPACE,
							Font.STYLE_PLAIN, Font.SIZE_SMALL));

					graphics.setColor(0x000000);
					// Six dog rows, 17 px apart from y 36, matching the height used for the cursor
					// frame below.
					for (int i = 0; i < 6; i++) {
						MainScreen.races[selectedRace].drawLaneRow(graphics, i,
								i * 17 + 32 + 4, betCursor);
					}

					String messageText = null;
					fastAnimFrame++;
					betTick++;

					if (frameTick % 2 == 0) {
						graphics.setColor(225, 225, 225);
					}

					graphics.setColor(65344);

					String betLabel = "" + VinnieJones.currency
							+ TextRenderer.formatNumber(cash2, 6);

					String cashLabel = "" + VinnieJones.currency
							+ TextRenderer.formatNumber(cash, 6);

					TextRenderer.drawTextWithShadow(graphics, cashLabel, 81, 163, 2, -3);

					// In stake entry the stake blinks red on alternate values of fastAnimFrame; in
					// other modes its area is blacked out.
					if (betMode == 5) {
						if (fastAnimFrame % 2 < 1) {
							graphics.setColor(0xff, 0x00, 0x00);
						}
						TextRenderer.drawTextWithShadow(graphics, betLabel, 167, 163, 2, -3);
					} else {
						graphics.setColor(0x00);
						graphics.fillRect(92, 165, 22, 9);
					}

					// MESSAGE
					if (messageTimer > 0) {
						messageTimer--;
						messageText = message;
					} else if (betTick >= 8 && !stopped) {
						if (bettingHints[betMode] != null) {
							messageText = bettingHints[betMode][(fastAnimFrame / 40)
									% bettingHints[betMode].length];
						} else {
							messageText = "";
						}
					}

					graphics.setColor(0x00, 0xff, 0xff);
					if (messageText != null && messageText != "BET PLACED") {
						if (betTick % 4 < 2) {
							graphics.setColor(0xff, 0xff, 0xff);
						}
						TextRenderer.drawTextWithShadow(graphics, messageText, 88, 202, 1, -3);
					}

					graphics.setColor(0x00, 0xff, 0xff);

					TextRenderer.drawTextWithShadow(graphics, time, 153, 9, 1, -3);

					TextRenderer.drawTextWithShadow(graphics,
							String.valueOf(MainScreen.races[selectedRace].raceNumber + 1),
							16, 9, 1, -3);

					// PLACE BET is white once any dog is picked and black otherwise; in the
					// bet-type menu and stake entry it takes the highlight colour.
					boolean drawPlaceBet = false;
					for (int i = 0; i < betModeByDog.length; i++) {
						if (betModeByDog[i] > 0)
							drawPlaceBet = true;
					}
					if (drawPlaceBet) {
						graphics.setColor(255, 255, 255);
					} else {
						graphics.setColor(0x00);
					}

					if (betMode == 4 || betMode == 5) {
						graphics.setColor(15132190);
					}

					TextRenderer.drawTextWithShadow(graphics, "PLACE BET", 88, 142, 1, -3);

					// Sprite 128 blinks while bets are being built outside the menu and stake
					// entry; its on-frames are frameTick % 6 above 2, or above 1 with three dogs
					// picked.
					if (betCount > 0 && betMode != 4 && betMode != 5
							&& frameTick % 6 > 1 + (betCount < 3 ? 1 : 0)) {
						SpriteCache.drawSprite(graphics, 128, 16, 143, 0, 0, frameTick);
					}

					// Chooses the cursor frame: the bet column in mode 2, the name column in mode
					// 0, the RACE! button in mode 6, and the PLACE BET button in modes 3 to 5.
					// Otherwise it frames the current dog row.
					short i = -10;
					short widthCorrection = 1;
					int height = betCursor * 17 + 32 + 4;
					if (betMode == 2) {
						i = layoutValues[0];
						widthCorrection = layoutValues[1];
					} else if (betMode == 0) {
						i = layoutValues[2];
						widthCorrection = layoutValues[3];
					} else if (betMode != 3 && betMode != 4 && betMode != 5) {
						if (betMode == 6) {
							i = layoutValues[4];
							widthCorrection = layoutValues[5];
							height = layoutValues[7];
						}
					} else {
						i = layoutValues[4];
						widthCorrection = layoutValues[5];
						height = layoutValues[6];
					}

					// The RACE! fast-forward button is offered only for race 0, the next race to
					// run.
					if (selectedRace == 0) {
						graphics.setColor(0x000000);
						graphics.fillRect(layoutValues[4], layoutValues[7] - 3,
								layoutValues[5], 15);
						graphics.setColor(9942941);
						graphics.drawRect(layoutValues[4], layoutValues[7] - 3,
								layoutValues[5], 15);
						graphics.setColor(16777215);
						TextRenderer.drawTextWithShadow(graphics, "RACE!", 86,
								layoutValues[7] - 1 - 2, 1, -1);
					}

					// On PLACE BET the frame blinks with betTick, so it restarts after each key
					// press; elsewhere it blinks with frameTick, and only after 8 idle frames.
					graphics.setColor(15132190);
					if (betMode == 3) {
						if (betTick % 10 > 5) {
							graphics.setColor(7566095);
						}
					} else if (frameTick % 10 > 5 && betTick > 7) {
						graphics.setColor(7566095);
					}
					graphics.drawRect(i + 0, height - 3, widthCorrection, 15);
					graphics.drawRect(i + 1, height - 4, widthCorrection, 17);
					graphics.drawRect(i + 2, height - 2, widthCorrection, 13);

					// The race's mode field counts the bets already placed on it, so this prompt
					// shows only while fewer than three bets exist.
					if (betCount < 3
							&& betMode != 5
							&& betMode != 4
							&& MainScreen.races[selectedRace].mode < 3
							&& frameTick % 6 < 4 - (betCount > 0
									&& betMode != 4 && betMode != 5 ? 1 : 0)) {
						SpriteCache.drawSprite(graphics, 55, 133, 134, 0, 0, frameTick);
					}

					// Stake-entry arrows: sprite 27 when there is a stake to lower and sprite 28
					// when cash remains to raise it. They sit either side of x 118 at y 142 + 36 =
					// 178.
					if (betMode == 5 && betTick % 10 < 6) {
						if (cash2 > 0) {
							SpriteCache.drawSprite(graphics, 27,
									118 - SpriteCache.images[27].getWidth() / 2,
									height + 36, 0, 0, frameTick);
						}
						if (cash > 0) {
							SpriteCache.drawSprite(graphics, 28,
									118 + SpriteCache.images[27].getWidth() / 2,
									height + 36, 0, 0, frameTick);
						}
					}

					if (messageText == "BET PLACED") {
						TextRenderer.drawFramed(graphics, messageText, 88, 110,
								frameTick % 2 == 0 ? 16777215 : 65535, 0, 0);
						graphics.setColor(255, 255, 255);
					}

					drawHelpButtons(graphics, (byte) 2);

					// The bet-type menu is drawn last so it appears on top of the betting table.
					if (betMode == 4) {
						fastAnimFrame++;
						MainScreen.races[selectedRace].drawBetModeMenu(graphics);
					}
				}

			} else if (screenState == SCREEN_GAMEOVER) {

				graphics.setFont(Font.getFont(Font.FACE_MONOSPACE,
						Font.STYLE_PLAIN, Font.SIZE_SMALL));

				SpriteCache.drawSprite(graphics, 2, 0, 0, 0, 0, frameTick);

				// The grey level cycles 128, 160, 192, 224 over four frames.
				graphics.setColor(frameTick % 4 * 32 + 128, frameTick % 4 * 32 + 128, frameTick % 4 * 32 + 128);

				TextRenderer.drawTextWithShadow(graphics, "You've lost", 88, 86, 1, 1);
				TextRenderer.drawTextWithShadow(graphics, "all your money!", 88, 98, 1, 1);

				TextRenderer.drawTextWithShadow(graphics, "Press OK", 88, 122, 1, 1);

				drawHelpButtons(graphics, (byte) 0);
			}

			// While MainScreen.phase counts down, each frame draws framed result boxes 22 px apart
			// on racing or betting. The boxes are skipped once the results overlay has begun, and
			// the status box is skipped while a race is shown.
			if (MainScreen.phase > 0 && screenState != SCREEN_GAMEOVER) {
				MainScreen.phase--;

				graphics.setFont(Font.getFont(Font.FACE_MONOSPACE,
						Font.STYLE_BOLD, Font.SIZE_SMALL));

				if (screenState == SCREEN_RACING || screenState == SCREEN_BETTING) {
					int lineSpacing = 22;

					statusTextY = 190;

					if (preTransition <= 30) {
						if (MainScreen.pendingText != null) {
							TextRenderer.drawFramed(graphics, MainScreen.pendingText,
									88, lineSpacing, 6737100, 2123366, 2123366);
						}

						for (int i = 0; i < MainScreen.nameSlots.length; i++) {

							if (MainScreen.nameSlots[i] == null) {
								continue;
							}

							graphics.setColor(6737100);

							graphics.fillRect(14, lineSpacing * (i + 2) - 3, 147, graphics.getFont().getHeight() + 4);
							graphics.setColor(2123366);

							graphics.drawRect(14, lineSpacing * (i + 2) - 3, 147, graphics.getFont().getHeight() + 4);

							TextRenderer.drawTextWithShadow(graphics, MainScreen.nameSlots[i],
									22, lineSpacing * (i + 2) + 2, 0, 0);
						}
					}

					if (!betPanelShown && MainScreen.statusText != null) {
						TextRenderer.drawFramed(graphics, MainScreen.statusText,
								88, statusTextY, 6737100, 2123366, 2123366);
					}
				}
			}

			// The pause overlay and its menu are drawn last so they cover the racing or betting
			// screen.
			if (stopped && (screenState == SCREEN_RACING || screenState == SCREEN_BETTING)) {

				graphics.setColor(0, 0, 0);
				graphics.fillRect(25, 15, 126, 190);

				graphics.setColor(255, 255, 255);
				graphics.drawRect(25, 15, 126, 190);

				if (frameCount % 4 < 2) {
					graphics.setColor(253, 169, 104);
				}

				graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));

				String pausedText = "GAME PAUSED!";
				graphics.drawString(pausedText, 88 - graphics.getFont().stringWidth(pausedText) / 2, 55, 0);

				renderBoard(graphics);

				drawHelpButtons(graphics, (byte) 2);
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Handles key input for the current screen, returning as soon as a key has been acted on.
	 * Input is ignored while the RACE! fast-forward runs and while the results overlay is up. The
	 * right softkey acts as back on every screen; any other key is read by the handler for
	 * screenState, and the pause menu takes input first on the racing and betting screens while
	 * stopped.
	 */
	public void onStart() {
		try {

			super.onStart();

			if (autoScrolling) {
				return;
			}

			if ((betPanelShown && preTransition > 0)
					|| (!betPanelShown && preTransition > 30)) {
				return;
			}

			// Closing the pause menu ends here, except on help or about, which then go on to their
			// own back handling so that the game comes back paused.
			if (BaseCanvas.takeSoftKey(1, true)) {
				// the right softkey closes the pause menu first
				if (screenState != SCREEN_MAINMENU && stopped
						&& screenState != SCREEN_CONFIRMQUIT) {
					MainScreen.playEffect4();
					stopped = false;
					overlay = null;

					state = 1;

					if (screenState != SCREEN_HELP
							&& screenState != SCREEN_ABOUT) {
						return;
					}
				}

				switch (screenState) {
				case SCREEN_MAINMENU:
					VinnieJones.quit();
					return;
				case SCREEN_ENTERNAME:
					MainScreen.playEffect4();
					enqueueByte(SCREEN_MAINMENU);
					return;
				case SCREEN_HELP:
					MainScreen.playEffect4();
					if (returnState != SCREEN_MAINMENU) {
						stopped = true;
					}
					enqueueByte(returnState);
					return;
				case SCREEN_ABOUT:
					MainScreen.playEffect4();
					if (returnState != SCREEN_MAINMENU) {
						stopped = true;
					}
					enqueueByte(returnState);
					return;
				case SCREEN_RACING:
					MainScreen.playEffect5();
					returnState = SCREEN_RACING;
					quitMode = 0;
					enqueueByte(SCREEN_CONFIRMQUIT);
					return;
				case SCREEN_BETTING:
					// Back in the bet-type menu returns to PLACE BET. In stake entry it first
					// gives back the refund, then one step, and only at a stake below one step
					// leaves with the stake returned to cash. Elsewhere it leaves the profile or
					// returns to the race list.
					if (betMode == 4) {
						// return to the place bet button
						betMode = 3;
						return;
					}
					if (betMode == 5) {
						if (refund > 0) {
							cash2 -= refund;
							cash += refund;
							refund = 0;
							return;
						}
						if (cash2 >= MainScreen.maxBet) {
							cash2 -= MainScreen.maxBet;
							cash += MainScreen.maxBet;
							return;
						}

						MainScreen.playEffect4();
						betCursor = 5;
						betMode = savedBetMode;
						cash += cash2;
						cash2 = 0;

						if (helpIndex > 6) {
							helpIndex = 1;
						}
						return;
					}
					if (betMode == 1) {
						MainScreen.playEffect4();
						betMode = 0;
						return;
					}
					MainScreen.playEffect4();
					cash += cash2;
					cash2 = 0;
					enqueueByte(SCREEN_RACING);
					return;
				case SCREEN_CONFIRMQUIT:
					MainScreen.playEffect4();
					// After the racing back key (quitMode 0) the game resumes; after NEW GAME or
					// EXIT GAME it stays stopped, so the pause menu shows again.
					if (quitMode == 0) {
						stopped = false;
						overlay = null;
					}
					enqueueByte(returnState);
					return;
				default:
					return;
				}

			}

			if (screenState == SCREEN_MAINMENU) {
				// The board handles the key first; items are then recognised by label, and plain
				// cursor movement only plays the move sound.
				gameView.handleInput();
				if (gameView.isCurrentItem("START GAME")) {
					menuPreselect = gameView.activeColumn;
					MainScreen.playEffect1();
					MainScreen.initGame();
					enqueueByte(SCREEN_RACING);
					return;
				}
				if (gameView.isCurrentItem("INSTRUCTIONS")) {
					menuPreselect = gameView.activeColumn;
					MainScreen.playEffect1();
					helpPage = 0;
					enqueueByte(SCREEN_HELP);
					return;
				}
				if (gameView.isCurrentItem("ABOUT")) {
					menuPreselect = gameView.activeColumn;
					MainScreen.playEffect1();
					running = false;
					enqueueByte(SCREEN_ABOUT);
					return;
				}
				if (gameView.isItemScrolled("SOUND ON")) {
					MainScreen.playEffect1();
					BaseCanvas.soundEnabled = true;
					return;
				}
				if (gameView.isCurrentItem("SOUND ON")) {
					MainScreen.playEffect1();
					BaseCanvas.soundEnabled = false;
					gameView.setSelected((byte) 1, (byte) 1);
					return;
				}
				if (gameView.isItemScrolled("SOUND OFF")) {
					MainScreen.playEffect1();
					BaseCanvas.soundEnabled = false;
					return;
				}
				if (gameView.isCurrentItem("SOUND OFF")) {
					MainScreen.playEffect1();
					BaseCanvas.soundEnabled = true;
					gameView.setSelected((byte) 1, (byte) 0);
					return;
				}
				if (gameView.isCurrentItem("EXIT GAME")) {
					MainScreen.playEffect1();
					VinnieJones.quit();
					return;
				}
				MainScreen.playEffect0();
				return;
			}

			if (screenState == SCREEN_HELP) {
				// Keys 8 or 5, key code 53 ('5') or the left softkey turn to the next page; key 2
				// turns back, but never below page 0.
				if (helpPage >= 0 && helpPage < helpPages.length
						&& (BaseCanvas.takeKey(8, true)
								|| BaseCanvas.takeKey(5, true)
								|| BaseCanvas.takeKeyCode(53, true)
								|| BaseCanvas.takeSoftKey(0, true))) {
					running = false;
					MainScreen.playEffect0();
					helpPage++;
				}
				if (helpPage > 0 && helpPage <= helpPages.length
						&& BaseCanvas.takeKey(2, true)) {
					running = false;
					MainScreen.playEffect0();
					helpPage--;
				}

				if (helpPage >= helpPages.length) {
					if (returnState != SCREEN_MAINMENU) {
						stopped = true;
					}
					enqueueByte(returnState);
				}
				return;
			}

			if (screenState == SCREEN_ENTERNAME) {
				// The left softkey saves only a non-empty name, together with this session's best
				// winnings and the current sound setting.
				if (BaseCanvas.takeSoftKey(0, true)) {
					if (NameEntryScreen.text.length() > 0) {
						MainScreen.playEffect1();
						name = NameEntryScreen.text;
						record2 = record;
						soundOn2 = BaseCanvas.soundEnabled;
						saveRecord();
						enqueueByte(SCREEN_MAINMENU);
					}
				}
				nameScreen.handleInput();

			} else if (screenState == SCREEN_ABOUT) {
				if (BaseCanvas.takeKey(8, true)
						|| BaseCanvas.takeKeyCode(53, true)
						|| BaseCanvas.takeSoftKey(0, true)) {
					MainScreen.playEffect0();
					aboutPage++;
					running = false;
					if (aboutPage >= creditLines.length) {
						if (returnState != SCREEN_MAINMENU) {
							stopped = true;
						}
						enqueueByte(returnState);
					}

					return;
				}
			} else if (screenState == SCREEN_CONFIRMQUIT) {
				// Yes in quitMode 2 exits; otherwise the game ends at name entry if the session
				// beat the saved record, or else at the main menu.
				if (BaseCanvas.takeSoftKey(0, true)) {
					if (quitMode == 2) {
						VinnieJones.quit();
					} else {
						MainScreen.playEffect1();
						stopped = false;
						overlay = null;
						if (record > record2) {
							enqueueByte(SCREEN_ENTERNAME);
						} else {
							enqueueByte(SCREEN_MAINMENU);
						}
					}
				}
			} else if (screenState == SCREEN_GAMEOVER) {
				if (BaseCanvas.takeKey(8, true)
						|| BaseCanvas.takeKeyCode(53, true)
						|| BaseCanvas.takeSoftKey(0, true)) {
					MainScreen.playEffect1();

					if (record > record2) {
						enqueueByte(SCREEN_ENTERNAME);
						return;
					}
					enqueueByte(SCREEN_MAINMENU);
					return;
				}
			} else if (stopped) {

				if (screenState == SCREEN_RACING
						|| screenState == SCREEN_BETTING) {

					gameView.handleInput();
					if (gameView.isCurrentItem("CONTINUE")) {
						MainScreen.playEffect1();
						stopped = false;
						overlay = null;
					} else if (gameView.isCurrentItem("ABOUT")) {
						MainScreen.playEffect1();
						running = false;
						enqueueByte(SCREEN_ABOUT);
					} else if (gameView.isCurrentItem("INSTRUCTIONS")) {
						MainScreen.playEffect1();
						running = false;
						helpPage = 0;
						enqueueByte(SCREEN_HELP);
					} else if (gameView.isItemScrolled("SOUND ON")) {
						MainScreen.playEffect1();
						BaseCanvas.soundEnabled = true;
					} else if (gameView.isCurrentItem("SOUND ON")) {
						MainScreen.playEffect1();
						BaseCanvas.soundEnabled = false;
						gameView.setSelected((byte) 3, (byte) 1);
					} else if (gameView.isItemScrolled("SOUND OFF")) {
						MainScreen.playEffect1();
						BaseCanvas.soundEnabled = false;
					} else if (gameView.isCurrentItem("SOUND OFF")) {
						MainScreen.playEffect1();
						BaseCanvas.soundEnabled = true;
						gameView.setSelected((byte) 3, (byte) 0);
					} else if (gameView.isCurrentItem("NEW GAME")) {
						MainScreen.playEffect1();
						quitMode = 1;
						enqueueByte(SCREEN_CONFIRMQUIT);
						overlay = null;
					} else if (gameView.isCurrentItem("EXIT GAME")) {
						MainScreen.playEffect1();
						quitMode = 2;
						enqueueByte(SCREEN_CONFIRMQUIT);
						overlay = null;
					} else {
						MainScreen.playEffect0();
					}
					// Clears pending keys so the key that chose a pause-menu item does not also
					// act on the game behind it.
					BaseCanvas.clearKeys();
					return;
				}

			} else if (!stopped
					&& (screenState == SCREEN_RACING || screenState == SCREEN_BETTING)
					&& (BaseCanvas.takeKeyCode(35, true)
							|| BaseCanvas.takeKeyCode(42, true)
							|| BaseCanvas.takeSoftKey(3, true)
							|| BaseCanvas.takeSoftKey(4, true))
					&& betMode != 5 && betMode != 4) {
				// open the pause menu
				MainScreen.playEffect1();

				initBoard(112, 172, pauseMenuLabels, pauseMenuPositions);
				if (!BaseCanvas.soundEnabled)
					gameView.setSelected((byte) 3, (byte) 1);
				gameView.activeColumn = 0;
				stopped = true;
			}

			if (screenState == SCREEN_RACING) {

				state = 1;

				if (BaseCanvas.takeKey(8, true)
						|| BaseCanvas.takeKeyCode(53, true)
						|| BaseCanvas.takeSoftKey(0, true)) {
					MainScreen.playEffect1();
					enqueueByte(SCREEN_BETTING);
					cashBeforeBetting = cash;
				} else if (BaseCanvas.takeKey(1, true)
						|| BaseCanvas.takeKeyCode(50, true)) {
					MainScreen.playEffect0();
					// (selectedRace + 4) % 5 moves up with wrap-around: 0 becomes 4 and 3 becomes
					// 2.
					selectedRace = (selectedRace + 6 - 2) % 5;
				} else if (BaseCanvas.takeKey(6, true)
						|| BaseCanvas.takeKeyCode(56, true)) {
					MainScreen.playEffect0();
					selectedRace = (selectedRace + 1) % 5;
				}
				return;
			}

			if (screenState == SCREEN_BETTING) {

				// Reset on every call here, which restarts the idle delay before hints and cursor
				// blinking return.
				betTick = 0;

				if (BaseCanvas.takeKey(8, true)
						|| BaseCanvas.takeKeyCode(53, true)
						|| BaseCanvas.takeSoftKey(0, true)) {
					// Select moves between the name column and profile view, toggles a dog in the
					// bet column, or opens the bet-type menu from PLACE BET. It also starts the
					// RACE! fast-forward, goes from the bet-type menu to stake entry, and leaves
					// stake entry.
					if (betMode == 0) {
						betMode = 1;
						slideSteps = 0;
					} else if (betMode == 1) {
						betMode = 0;
					} else if (betMode == 2) {
						if (MainScreen.races[selectedRace].mode >= 3) {
							message = "NO MORE BETS!!";
							messageTimer = 22;
							return;
						}

						// Once three dogs are picked, only an already picked dog can be pressed,
						// and only to unpick it.
						if (betCount >= 3 && betModeByDog[betCursor] == 0) {
							return;
						}

						if (cash == 0) {
							message = "NO MONEY LEFT";
							messageTimer = 22;
							return;
						}

						if (betModeByDog[betCursor] == 0) {
							if (betCount >= 3) {
								return;
							}

							betCount++;
							// The dog receives the next order number, so picking dogs 4, 1 and 2
							// gives 1, 2 and 3 in that order.
							betModeByDog[betCursor] = betCount;

							if (betCount >= 3) {
								// last dog was selected, jump to 'PLACE BET'
								savedBetMode = betMode;
								betMode = 3;
								betCursor = 6;
							}
						} else if (betModeByDog[betCursor] > 0) {
							betCount--;
							// move the later selections down by one
							byte removed = betModeByDog[betCursor];
							// Keeps the order numbers continuous: with A=1, B=2, C=3, removing A
							// leaves B=1 and C=2.
							for (int i = 0; i < betModeByDog.length; i++) {
								if (betModeByDog[i] > removed) {
									betModeByDog[i]--;
								}
							}

							betModeByDog[betCursor] = 0;
						}

					} else if (betMode == 3) {

						boolean anySelected = false;
						for (int i = 0; i < betModeByDog.length; i++) {
							if (betModeByDog[i] > 0) {
								anySelected = true;
							}
						}
						if (anySelected) {
							betMode = 4;
							comboIndex = 0;
						} else {
							message = "NO DOGS SELECTED";
							messageTimer = 15;
						}
					} else if (betMode == 6) {
						if (selectedRace == 0) {
							// Sets the fast-forward step to a tenth of the remaining time: 250
							// ticks left gives steps of 25.
							scrollStep = (MainScreen.races[selectedRace].startTime - frameTick) / 10;
							autoScrolling = true;
						}
					} else if (betMode == 4) {
						betMode = 5;
					} else if (betMode == 5) {
						betCursor = 5;
						betMode = savedBetMode;
					}

					// Commits the bet when select leaves stake entry with a stake and the race has
					// not started. The bet is written into the race's next row: [0] type code, [1]
					// stake, [2] and [3] results of computeBetOdds, [4] dog count, and [5] onward
					// the dogs in the order they were picked. The row index is then moved on.
					if (MainScreen.races[selectedRace].isBeforeStart() && cash2 > 0) {

						byte[] dogs = new byte[betCount];

						MainScreen.races[selectedRace].bets[MainScreen.races[selectedRace].mode][1] = cash2;
						MainScreen.races[selectedRace].bets[MainScreen.races[selectedRace].mode][0] = payoutTable[betCount][comboIndex];
						MainScreen.races[selectedRace].bets[MainScreen.races[selectedRace].mode][4] = betCount;
						for (int i = 0; i < betModeByDog.length; i++) {
							if (betModeByDog[i] > 0) {
								MainScreen.races[selectedRace].bets[MainScreen.races[selectedRace].mode][5
										+ (betModeByDog[i] - 1)] = i;
								betModeByDog[i] = 0;
							}
						}

						// Reads the dogs back from the row in pick order for computeBetOdds.
						for (int i = 0; i < dogs.length; i++) {
							dogs[i] = (byte) MainScreen.races[selectedRace].bets[MainScreen.races[selectedRace].mode][5 + i];
						}

						int[] computeBetOdds = MainScreen.races[selectedRace].computeBetOdds(
								(byte) payoutTable[betCount][comboIndex], dogs);
						MainScreen.races[selectedRace].bets[MainScreen.races[selectedRace].mode][2] = computeBetOdds[0];
						MainScreen.races[selectedRace].bets[MainScreen.races[selectedRace].mode][3] = computeBetOdds[1];

						betCount = 0;
						MainScreen.races[selectedRace].mode++;
						cash2 = 0;
						refund = 0;
						message = "BET PLACED";
						messageTimer = 15;
						MainScreen.playEffect10();

						state = 1;
					} else if (betMode != 7) {
						MainScreen.playEffect1();
					}
				} else if (!MainScreen.races[selectedRace].isBeforeStart()) {
					return;
				}

				if (BaseCanvas.takeKey(1, true)
						|| BaseCanvas.takeKeyCode(50, true)) {
					// up
					MainScreen.playEffect0();
					// Rows 0–5 are dogs, 6 is PLACE BET (mode 3) and 8 is RACE! (mode 6, race 0
					// only). Moving up from row 0 goes to PLACE BET when dogs are picked, to RACE!
					// on race 0, and otherwise wraps to row 5; up from either button goes back to
					// the dog rows or to PLACE BET.
					if (betMode != 4 && betMode != 5) {
						betCursor--;
						if (betCursor < 0) {
							if (betMode != 1 && betCount != 0) {
								betCursor = 6;
								savedBetMode = betMode;
								betMode = 3;
								if (selectedRace == 0) {
									betCursor = 8;
									betMode = 6;
								}
							} else {
								betCursor = 5;
								if (betMode != 3 && betMode != 1 && selectedRace == 0) {
									betCursor = 8;
									betMode = 6;
								}
							}
						} else if (betMode == 3) {
							betMode = savedBetMode;
							betCursor = 5;
						} else if (betMode == 6) {
							if (betCount == 0) {
								if (selectedRace == 0) {
									betMode = savedBetMode;
									betCursor = 5;
								}
							} else {
								betCursor = 6;
								betMode = 3;
							}
						}
					}

					if (betMode == 1) {
						slideSteps = 5;
						slideLeft = true;
					} else if (betMode == 4) {
						// Steps comboIndex back with wrap-around; with two bet types 0 becomes 1
						// and 1 becomes 0.
						comboIndex = (byte) ((betTypeNames[betCount].length + (comboIndex - 1))
								% betTypeNames[betCount].length);
					}

					state = 2;
				} else if (BaseCanvas.takeKey(6, true)
						|| BaseCanvas.takeKeyCode(56, true)) {
					// down
					MainScreen.playEffect0();
					if (betMode != 4 && betMode != 5) {
						// Moving down from row 5 reaches PLACE BET when dogs are picked, and
						// otherwise wraps to row 0 or goes to RACE! on race 0. Row 7 exists only
						// as the step past PLACE BET and sends the cursor back to the top.
						betCursor++;
						if (betCursor == 6) {
							if (betMode != 1 && betCount != 0) {
								savedBetMode = betMode;
								betMode = 3;
							} else {
								betCursor = 0;
								if (selectedRace == 0 && betMode != 1) {
									betCursor = 8;
									savedBetMode = betMode;
									betMode = 6;
								}
							}
						} else if (betCursor == 7) {
							betMode = savedBetMode;
							betCursor = 0;

							if (selectedRace == 0 && betMode != 1) {
								betCursor = 8;
								savedBetMode = betMode;
								betMode = 6;
							}
						} else if (betMode == 6 && selectedRace == 0) {
							betMode = savedBetMode;
							betCursor = 0;
						}
					}

					if (betMode == 1) {
						slideSteps = 5;
						slideLeft = false;
					} else if (betMode == 4) {
						comboIndex = (byte) ((comboIndex + 1)
								% betTypeNames[betCount].length);
					}

					state = 2;
				} else if (BaseCanvas.takeKey(5, true)
						|| BaseCanvas.takeKeyCode(54, true)) {
					// right
					if (betMode == 1) {
						MainScreen.playEffect0();
						betCursor = (betCursor + 1) % 6;
						slideSteps = 5;
						slideLeft = false;
						return;
					}
					if (betMode == 2) {
						MainScreen.playEffect0();
						betMode = 0;
						state = 2;
						return;
					}
					if (betMode == 0) {
						MainScreen.playEffect0();
						betMode = 2;
						state = 2;
						return;
					}
					// Past this point only stake entry (mode 5) changes the stake.
					if (betMode == 4 || betMode != 5) {
						return;
					}

					MainScreen.playIncreaseEffect();

					// step size grows with the stake
					if (cash2 < 50) {
						// Step size depends on the current stake: 10 below 50, 25 up to 249, 50 up
						// to 999, 100 up to 4999 and 250 from 5000. A stake of 240 therefore goes
						// to 265, and the next step is 50.
						MainScreen.maxBet = 10;
					}
					if (cash2 >= 50 && cash2 < 250) {
						MainScreen.maxBet = 25;
					}
					if (cash2 >= 250 && cash2 < 1000) {
						MainScreen.maxBet = 50;
					}
					if (cash2 >= 1000 && cash2 < 5000) {
						MainScreen.maxBet = 100;
					}
					if (cash2 >= 5000) {
						MainScreen.maxBet = 250;
					}

					if (MainScreen.races[selectedRace].isBeforeStart()) {
						if (cash >= MainScreen.maxBet) {
							cash2 += MainScreen.maxBet;
							cash -= MainScreen.maxBet;
						} else if (cash > 0) {
							refund = cash;
							cash2 += cash;
							cash = 0;
						} else {
							messageTimer = 22;
							message = "NO MONEY LEFT";
						}

						// Caps the stake at 9999 and returns the excess. From 9900 a 250 step
						// gives 10150, so 151 goes back to cash; refund 249 makes the next
						// decrease drop to 9750.
						if (cash2 > 9999) {
							cash += cash2 - 9999;
							refund = 249;
							cash2 = 9999;
							messageTimer = 22;
							message = MainScreen.maxBetString;
							return;
						}
					}
					return;
				} else if (BaseCanvas.takeKey(2, true)
						|| BaseCanvas.takeKeyCode(52, true)) {
					// left
					if (betMode == 1) {
						MainScreen.playEffect0();
						betCursor = (betCursor + 6 - 1) % 6;
						slideSteps = 5;
						slideLeft = true;
						return;
					}
					if (betMode == 2) {
						MainScreen.playEffect0();
						betMode = 0;
						state = 2;
						return;
					}
					if (betMode == 0) {
						MainScreen.playEffect0();
						betMode = 2;
						state = 2;
						return;
					}
					if (betMode == 4 || betMode != 5) {
						return;
					}

					MainScreen.playDecreaseEffect();

					// The boundaries here use <= so a decrease mirrors an increase: from 250 the
					// step is 25, giving 225, just as 225 rises to 250.
					if (cash2 <= 50) {
						MainScreen.maxBet = 10;
					}
					if (cash2 > 50 && cash2 <= 250) {
						MainScreen.maxBet = 25;
					}
					if (cash2 > 250 && cash2 <= 1000) {
						MainScreen.maxBet = 50;
					}
					if (cash2 > 1000 && cash2 <= 5000) {
						MainScreen.maxBet = 100;
					}
					if (cash2 > 5000) {
						MainScreen.maxBet = 250;
					}
					if (MainScreen.races[selectedRace].isBeforeStart()) {
						// A pending refund is given back before any normal step.
						if (refund > 0) {
							cash2 -= refund;
							cash += refund;
							refund = 0;
							return;
						}
						if (cash2 >= MainScreen.maxBet) {
							cash2 -= MainScreen.maxBet;
							cash += MainScreen.maxBet;
							return;
						}
					}
					return;
				} else {
					return;
				}
			}

		} catch (Exception ex) {
		}

	}

	/**
	 * Selection 0 draws only the left softkey icon, 1 only the right and 2 both; anchor 17 is
	 * Graphics.TOP | Graphics.HCENTER.
	 */
	static void drawHelpButtons(Graphics graphics, byte selection) {
		if (selection == 0 || selection == 2) {
			SpriteCache.drawSpriteAnchored(graphics, 42, 8, 206, 0, 0, frameTick, 17);
		}
		if (selection == 1 || selection == 2) {
			SpriteCache.drawSpriteAnchored(graphics, 43, 168, 206, 0, 0, frameTick, 17);
		}
	}

	// record layout: winnings (4 bytes), name, sound flag (1 byte)
	public void saveRecord() {
		// Each writer returns the number of bytes it wrote, so p ends as the record length: the
		// name "ACE" gives 4 + 3 + 1 = 8 bytes.
		int p = 0;
		p += writeInt(record2, BaseCanvas.recordBuffer, p);
		p += writeString(name, BaseCanvas.recordBuffer, p);
		p += writeBoolean(soundOn2, BaseCanvas.recordBuffer, p);

		BaseCanvas.saveRecord("SAVE", p);
	}

	public void loadRecord() {
		// The record is read back in the order it was written, with BaseCanvas.loadedCount as the
		// shared read position; when no record is loaded the defaults stay in place.
		byte[] data = BaseCanvas.loadRecord("SAVE");
		if (data != null) {
			record2 = readInt(data, BaseCanvas.loadedCount);
			name = readString(data, BaseCanvas.loadedCount);
			soundOn2 = readBoolean(data, BaseCanvas.loadedCount);
		}
	}

	static int writeInt(int value, byte[] buffer, int offset) {
		// Stores the value big-endian, high byte first.
		buffer[offset++] = (byte) ((value >> 24) & 0xFF);
		buffer[offset++] = (byte) ((value >> 16) & 0xFF);
		buffer[offset++] = (byte) ((value >> 8) & 0xFF);
		buffer[offset] = (byte) (value & 0xFF);
		return 4;
	}

	static int writeBoolean(boolean value, byte[] buffer, int offset) {
		buffer[offset] = value ? (byte) 1 : (byte) 0;
		return 1;
	}

	static int writeString(String s, byte[] buffer, int offset) {
		byte[] bytes = s.getBytes();

		// Copies one byte per character and reports the character count as the bytes written.
		for (int i = 0; i < s.length(); i++) {
			buffer[offset++] = bytes[i];
		}
		return s.length();
	}

	static int readInt(byte[] buffer, int[] offset) {
		int result = 0;
		char byte1 = (char) buffer[offset[0]];
		char byte2 = (char) buffer[offset[0] + 1];
		char byte3 = (char) buffer[offset[0] + 2];
		char byte4 = (char) buffer[offset[0] + 3];
		// Masking with 0xFF undoes the sign extension of the char cast: byte -1 becomes 0xFFFF,
		// and the mask turns it into 255.
		result = ((byte1 & 0xFF) << 24) + ((byte2 & 0xFF) << 16)
				+ ((byte3 & 0xFF) << 8) + (byte4 & 0xFF);
		// Moves the shared position past the four bytes just read.
		offset[0] = offset[0] + 4;
		return result;
	}

	static boolean readBoolean(byte[] buffer, int[] offset) {
		// Any non-zero byte reads as true.
		boolean result = (buffer[offset[0]] == 0 ? false : true);
		offset[0]++;
		return result;
	}

	// the name fills everything up to the last byte, which holds the sound flag
	static String readString(byte[] buffer, int[] offset) {
		String result = "";
		int s = offset[0];
		// Reads every byte up to the last one: in an 8-byte record starting at offset 4 that is 8
		// - 4 - 1 = 3 characters.
		for (int i = 0; i < buffer.length - s - 1; i++) {
			result = new String(result + (char) buffer[offset[0]]);
			offset[0]++;
		}
		return result;
	}
}
