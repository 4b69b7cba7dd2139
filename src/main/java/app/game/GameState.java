/*
 * Holds the whole mutable state of the game and runs it. tick applies any pending screen switch,
 * passes a fresh key press to the handler for the current screen, then advances that screen
 * through updateScreen; paint hands the same screen number to one drawing method of the GameCanvas
 * host. levelId is the screen number, and setState changes it either at once or by storing a
 * target in backState that restoreState applies when transitionPhase reaches 2. The constructor
 * loads the binary tables under /data into static GameData arrays. Progress goes to and from
 * record 1 of the RMS store "UFO" through saveRecord and loadRecord, which use one fixed field
 * order.
 */
package app.game;

import game.GameMIDlet;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * One object carries the state of every screen. Many fields, such as cursor, lines, scrollPos,
 * stageIndex, shopIndex and itemIndex, are reused by several screens, so each screen's opener sets
 * the ones it needs before it switches.
 */
public class GameState {

	// 游戏画布
	public GameCanvas host;
	/**
	 * This -1 is only the value before construction ends; the constructor sets it to 0.
	 */
	// ---------- working values ----------
	public int stateTicks = -1;
	/**
	 * Counts every updateScreen call, paused or not. The modulo-100 test in updateScreen is its
	 * only reader in this class.
	 */
	public int totalTicks = -1;
	/**
	 * Created near the end of the constructor. nextRandomInt, randomBelow and spawnEffect all read
	 * it, so none of them may run before that point.
	 */
	public Random random = null;
	/**
	 * Key 4 on the title screen clears this as it opens the main menu. Key 11 sets it again and
	 * also zeroes stateTicks and every titleSteps entry.
	 */
	public boolean active = true;
	/**
	 * Starts at -1 rather than the default 0, so 0 stays usable as a real code.
	 */
	// 1: not enough money, 2: requirement not met, 3: already at the highest level
	public int shopMessage = -1;
	/**
	 * Both sizes are assigned only after the constructor's setState(0, 5) has run. enterRoom and
	 * loadCutscene subtract map sizes from them to get the lowest allowed camera offsets.
	 */
	public int screenWidth;  // 窗口宽度
	public int screenHeight;  // 窗口高度
	/**
	 * Set in the constructor to screenWidth >> 1.
	 */
	public int centerX;  // 窗口水平中心坐标
	/**
	 * Set in the constructor to screenHeight >> 1.
	 */
	public int centerY;  // 窗口垂直中心坐标

	/**
	 * TYPE_BELOW to TYPE_FIFTEEN are consecutive ints from -1 to 16. Each value sits one above its
	 * number word; TYPE_ONE, for example, is 2.
	 */
	public final int TYPE_BELOW = -1;
	public final int TYPE_NONE = 0;
	public final int TYPE_EMPTY = 1;
	public final int TYPE_ONE = 2;
	public final int TYPE_TWO = 3;
	public final int TYPE_THREE = 4;
	public final int TYPE_FOUR = 5;
	public final int TYPE_FIVE = 6;
	public final int TYPE_SIX = 7;
	public final int TYPE_SEVEN = 8;
	public final int TYPE_EIGHT = 9;
	public final int TYPE_NINE = 10;
	public final int TYPE_TEN = 11;
	public final int TYPE_ELEVEN = 12;
	public final int TYPE_TWELVE = 13;
	public final int TYPE_THIRTEEN = 14;
	public final int TYPE_FOURTEEN = 15;
	public final int TYPE_FIFTEEN = 16;
	int menuMode = 0;
	/**
	 * Multiplies player.power for each hit resolveCombat lands, except when a kind-0 player has
	 * the bought flag, which uses 10.
	 */
	int damageFactor = 1;
	/**
	 * -1 means no key. keyPressed stores the code, keyReleased clears it only when that same code
	 * is released, and every non-immediate setState clears it. applyHeldKey feeds it to
	 * applyAction on each room frame, so holding a direction keeps the player walking.
	 */
	public int heldKey = -1;
	/**
	 * Seventeen ints that saveRecord writes and loadRecord reads back as one block after the
	 * charge limits; resetDefaults zeroes them.
	 */
	int[] statCounters = new int[17];
	/**
	 * Set by keyPressed and cleared by keyReleased. tick calls handleKey only while it is true.
	 */
	boolean keyHeld = false;
	/**
	 * Makes each press act once. keyPressed sets it and handleKey clears it as it dispatches, so a
	 * held key does not repeat a menu action. Walking in a room instead reads heldKey on every
	 * frame.
	 */
	boolean keyPending = true;
	/**
	 * Set by each successful purchase in the food, equipment and upgrade lists. While it is true,
	 * resolveCombat makes a kind-0 player hit for power times 10.
	 */
	public boolean bought = false;
	/**
	 * Saved and loaded with the record, and zeroed when the loading screen (state 19) hands over
	 * to nextState.
	 */
	int bonusScore = 0;
	/**
	 * While true, handleDoors sets canUseDoors to false, so no door in the room can be used.
	 */
	public boolean won = false;
	/**
	 * Level input to the damage formula resolveCombat applies for enemy action 15, before the
	 * difficulty bonus is added.
	 */
	public int damageBase = 0;
	/**
	 * Indexed by levelId, so the 40 entries cover screens 0 to 39. -1 means silence, which
	 * loadTrack turns into stopMusic. updateScreen overwrites eleven of these entries with the
	 * current track, and handleEndingKey rewrites entry 8.
	 */
	public byte[] musicByScreen = {-1, -1, 0, 0, -1, -1, -1, -1, 5, -1, 2, -1, -1, 0, -1, 0, 0, 0, -1, 0, 0, 1, -1, 0, 1, 1, 1, 0,
        0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
	/**
	 * -1 when no track is loaded. updateScreen loads and starts a track only when the wanted one
	 * differs from this value.
	 */
	public byte currentMusic = -1;
	/**
	 * Row 0 is the pool beginTask and onKeyCommand draw stageMusic from with randomBelow(0, 2), so
	 * that row needs at least two entries.
	 */
	public byte[][] trackTable = {{6, 6}, new byte[0], {4, 5, 8}};
	/**
	 * Set only when box 2 of the competition is finished.
	 */
	public boolean bonusEarned = false;
	public final byte depthLimit = 0x3;  // 深度限制值
	public final byte boardSize = 0x6;  // 棋盘尺寸
	public final byte baseSize = 0x6;  // 基础尺寸
	/**
	 * Track played on the room screen during a task anywhere except the task's end room, which
	 * plays track 6. It is drawn at random when a task starts.
	 */
	public byte stageMusic = -1;
	public byte pressIndex = -1;  // 按下索引
	public byte dragIndex = -1;  // 拖拽索引
	/**
	 * Substate of the competition screen (levelId 33). 0 is the entry page, 1 a three-row menu, 2
	 * the box choice, 3 and 4 pages reached from menu rows 1 and 2, 5 to 7 the per-box payment
	 * pages, 8 to 10 the round lists, 11 the fight and 30 the end of a box.
	 */
	public int arenaPage = 0;
	/**
	 * Row count of whichever list is open. Each opener sets it before switching, and the cursor
	 * handlers use lines - 1 as the last row.
	 */
	public int lines = 0;
	/**
	 * Last selectable stageIndex on the task board. openTaskBoard sets it to 8.
	 */
	public int taskLimit = 0;
	/**
	 * Entry count of the competition's page-4 list; that page is entered with 3.
	 */
	public int listCount = 0;
	/**
	 * Row cursor shared by the competition pages, the task board and the stage-clear screen. In
	 * the competition it also selects the brackets row, which is the round being fought.
	 */
	public int cursor = 0;
	/**
	 * Position of the cursor inside the visible window of a scrolling list: 0 to 4 for the round
	 * lists, task board and status list, 0 to 3 for the shop lists.
	 */
	public int cursorStep = 0;
	public int colStep = 0;
	public int listSelected = 0;
	/**
	 * Scroll offset that updateSlide moves by scrollStep per frame for four frames, between 0 and
	 * scrollLimit.
	 */
	public int scrollPos = 0;
	/**
	 * Task board counterpart of scrollPos, moved by updateScroll when levelScrollDir is 1 or 2.
	 */
	public int taskScroll = 0;
	public int scrollStep = 0;
	public int taskScrollStep = 0;
	/**
	 * Largest scrollPos. Openers set it to scrollStep * (lines * 10 - 10); for example, 9 lines
	 * and a step of 10 give 800.
	 */
	public int scrollLimit = 0;
	public int taskScrollLimit = 0;
	/**
	 * Frame counter inside one updateSlide move; it returns to 0 on the fourth frame.
	 */
	public int slideTicks = 0;
	public int page = 0;
	public int taskSlideTicks = 0;
	/**
	 * 0 when idle, 1 while a list slides down and 2 while it slides up. List handlers set it when
	 * the cursor leaves the visible window, and updateSlide clears it after four frames. Several
	 * handlers drop keys while it is non-zero.
	 */
	public int moveLock = 0;
	/**
	 * 0 when idle. 1 and 2 slide the task list, 3 runs the row animation that ends by advancing
	 * chapter, and 4 runs the cascade animation. handleTaskBoardKey ignores every key until
	 * updateScroll sets it back to 0.
	 */
	public int levelScrollDir = 0;
	/**
	 * True while the competition fight runs. enterRoom then loads task file 10 and spawns from
	 * brackets instead of from the room's actor table.
	 */
	public boolean inArena = false;
	/**
	 * Fighters still alive in the current competition wave. updateDyingActors counts it down and
	 * starts the next wave at 0.
	 */
	public int enemyCount = 0;
	/**
	 * Index into brackets[cursor] of the current wave's entrant count. The kinds follow it, and
	 * the next wave starts right after them.
	 */
	public int bracketOffset = 0;
	/**
	 * Set when the last round of a box is won. Competition substate 30 pays the reward, raises
	 * unlockedBox and clears it.
	 */
	public boolean finished = false;
	public int entrantIndex = 0;
	public int slideX = 0;
	public boolean entrantsShown = false;
	/**
	 * Highest selectable round in each of the three boxes. The round lists accept a cursor up to
	 * this value.
	 */
	public int[] unlockedRounds = {0,0,0};
	/**
	 * How many boxes beyond the first are open, 0 to 2.
	 */
	public int unlockedBox = 0;
	/**
	 * Box picked on competition page 2. It indexes boxIndices and unlockedRounds and selects the
	 * reward.
	 */
	public int chosenBox = 0;
	public int redoCount = 0;
	/**
	 * Level fed to recalcStats through taskTier. The competition replaces it with
	 * boxIndices[chosenBox] and keeps the old value in savedLevel.
	 */
	public int currentLevel = 0;
	/**
	 * -1 when nothing is saved. The defeat and pause handlers restore currentLevel from it and
	 * then set it back to -1.
	 */
	public int savedLevel = -1;
	/**
	 * currentLevel used inside each box (5, 10 and 15).
	 */
	public int[] boxIndices = {0x5, 0xa, 0xf};
	/**
	 * Number of 10-frame steps in which all three reels ran at speed 5. Once it reaches 5 the
	 * reels slow down and can stop.
	 */
	private int fullSpeedCount = 0;
	/**
	 * True from a confirmed bet until updateReels pays out. The slot machine handler ignores keys
	 * and updateScreen runs updateReels while it is true.
	 */
	public boolean spinning = false;
	public boolean leverPulling = false;
	/**
	 * Outcome 1 to 5 from rollOutcome. updateReels turns it into a score change when the reels
	 * stop.
	 */
	public int slotResult = 0;
	/**
	 * Set to 20 when a spin pays out and reset to 0 when the machine is left or a spin starts.
	 */
	public int blinkTimer = 0;
	public boolean hintOpen = false;
	/**
	 * Index into GameData.hintTexts. It advances, wrapping to 0, each time the shop hint opens.
	 */
	public int hintTextIndex = 0;
	/**
	 * reelState and reelDefaults have equal contents but are separate arrays, so writing to one
	 * leaves the other unchanged. Being int, -26 stays negative here.
	 */
	public int[][] reelState = {
        {-26, -26, -26},
        {0x1b, 0x1b, 0x1b},
        {0x50, 0x50, 0x50},
        {0x85, 0x85, 0x85},
        {0xba, 0xba, 0xba},
        {0x00, 0x00, 0x00}
        };
	/**
	 * Copied element by element into reelState after every spin and when the machine is left. Rows
	 * 0 to 4 are starting positions 53 apart (-26, 27, 80, 133, 186), and row 5 holds each
	 * column's speed, starting at 0.
	 */
	public int[][] reelDefaults = {
        {-26, -26, -26},
        {0x1b, 0x1b, 0x1b},
        {0x50, 0x50, 0x50},
        {0x85, 0x85, 0x85},
        {0xba, 0xba, 0xba},
        {0x00, 0x00, 0x00}
  };
	/**
	 * Five rows, one fewer than the six in reelState and reelDefaults.
	 */
	public int[][] reelSymbols = {
      {0, 0, 0},
      {0, 0, 0},
      {0, 0, 0},
      {0, 0, 0},
      {0, 0, 0},
    };
	/**
	 * Shop substate: 0 is the two-row front menu, 1 the item list and 2 the not-enough-score
	 * notice. updateScreen slides the list only in substate 1.
	 */
	public int subState = 0;
	/**
	 * Two-way choice shared by the shop front menu and the state-34 prompt; both toggle it between
	 * 0 and 1.
	 */
	public int choiceIndex = 0;
	/**
	 * These constants cover 0 to 36 with no gaps, and every value in commandBytes and pauseMenu
	 * lies in that range.
	 */
	public final byte typeZero = 0;
	public final byte typeOne = 1;
	public final byte typeTwo = 2;
	public final byte typeThree = 3;
	public final byte typeFour = 4;
	public final byte typeFive = 5;
	public final byte typeSix = 6;
	public final byte typeSeven = 7;
	public final byte typeEight = 8;
	public final byte typeNine = 9;
	public final byte typeTen = 10;
	public final byte typeEleven = 11;
	public final byte typeTwelve = 12;
	public final byte typeThirteen = 13;
	public final byte typeFourteen = 14;
	public final byte typeFifteen = 15;
	public final byte typeSixteen = 16;
	public final byte typeSeventeen = 17;
	public final byte typeEighteen = 18;
	public final byte typeNineteen = 19;
	public final byte typeTwenty = 20;
	public final byte typeTwentyOne = 21;
	public final byte typeTwentyTwo = 22;
	public final byte typeTwentyThree = 23;
	public final byte typeTwentyFour = 24;
	public final byte typeTwentyFive = 25;
	public final byte typeTwentySix = 26;
	public final byte typeTwentySeven = 27;
	public final byte typeTwentyEight = 28;
	public final byte typeTwentyNine = 29;
	public final byte typeThirty = 30;
	public final byte typeThirtyOne = 31;
	public final byte typeThirtyTwo = 32;
	public final byte typeThirtyThree = 33;
	public final byte typeThirtyFour = 34;
	public final byte typeThirtyFive = 35;
	public final byte typeThirtySix = 36;
	/**
	 * Current screen number. paint, handleKey and updateScreen each switch on it, and
	 * musicByScreen is indexed by it.
	 */
	public int levelId = 0;
	/**
	 * Screen left by the last non-immediate switch. The volume and help screens return to it, and
	 * updateTask and updateStage compare it against plan and stage parameters.
	 */
	public int prevState = -1;
	/**
	 * Target of a pending wiped transition; restoreState moves levelId to it. handleAnyKey also
	 * returns to it.
	 */
	public int backState = -1;
	/**
	 * restoreState never records this screen as prevState; it stays -1 here.
	 */
	public int defaultState = -1;
	/**
	 * Main menu entries. Each byte is a screen number that onKeyCommand passes on as nextState,
	 * with extra work for 5, 13, 35 and 36.
	 */
	private byte[] commandBytes = {13, 5, 35, 17, 23, 16, 36};
	/**
	 * Index into commandBytes. It wraps at both ends, and openMainMenu sets it to 1 when a save
	 * exists, else 0.
	 */
	public byte menuCursor = 0;
	public byte displayMode = 0;
	public byte exitMode = 0;
	/**
	 * Pause menu entries, each a screen number. Key 6 jumps straight to entry 0.
	 */
	private byte[] pauseMenu = {5, 17, 23, 15};
	public int pauseIndex = 0;
	/**
	 * The one music player. loadTrack closes the previous one before creating a new one, and
	 * stopMusic closes it and sets it to null.
	 */
	private Player midiPlayer;
	/**
	 * False after construction. The sound prompt and the volume screen turn it on or off, and
	 * loadTrack, startMusic and updateScreen's music switch do nothing while it is false.
	 */
	public boolean musicEnabled = true;
	/**
	 * 0 to 8; the player volume is set to ten times this value, so 4 gives 40.
	 */
	public int volume = 4;
	/**
	 * Taken from the player created by loadTrack. handleVolume calls setLevel on it directly, so a
	 * track must have been loaded first.
	 */
	private VolumeControl volumeControl;
	/**
	 * Built by loadGame. Most room, shop and menu handlers dereference it without a null check.
	 */
	public Actor player;
	/**
	 * Actors of the current room or competition wave, rebuilt by spawnRoomActors or spawnArenaWave
	 * on every room entry.
	 */
	public Actor[] enemies2;
	/**
	 * Set by the key 13 action. In room 61 it makes each room frame queue notice 27.
	 */
	public boolean exitReached = false;
	private boolean animating2 = true;
	/**
	 * Reset to 0 after each purchase and after key 13.
	 */
	public int animFrame = 0;
	/**
	 * 29 rows of ten bytes, one row per entry of attackReach.
	 */
	private byte[][] aiChoices = {{1, 1, 0, 2, 2, 2, 0, 0, 0, 0}, {1, 1, 0, 2, 2, 5, 5, 2, 3, 0}, {1, 2, 5, 2, 1, 2, 2, 1, 5, 2},
        {1, 1, 1, 5, 2, 2, 2, 5, 2, 2}, {1, 5, 2, 2, 2, 5, 2, 1, 1, 2}, {1, 1, 2, 5, 2, 2, 2, 1, 2, 5},
        {1, 1, 1, 5, 2, 2, 2, 2, 2, 5}, {5, 1, 2, 2, 1, 2, 5, 2, 1, 2}, {2, 5, 1, 2, 1, 2, 2, 2, 5, 1},
        {2, 1, 2, 5, 2, 1, 2, 2, 1, 5}, {1, 5, 2, 5, 2, 5, 1, 5, 1, 2}, {5, 2, 1, 5, 2, 5, 2, 1, 5, 2},
        {1, 2, 5, 2, 1, 2, 2, 1, 5, 2}, {1, 1, 1, 5, 2, 2, 2, 5, 2, 2}, {1, 5, 2, 2, 2, 5, 2, 1, 1, 2},
        {1, 1, 2, 5, 2, 2, 2, 1, 2, 5}, {1, 1, 1, 5, 2, 2, 2, 2, 2, 5}, {5, 1, 2, 2, 1, 2, 5, 2, 1, 2},
        {2, 5, 1, 2, 1, 2, 2, 2, 5, 1}, {2, 1, 2, 5, 2, 1, 2, 2, 1, 5}, {1, 5, 2, 5, 2, 5, 1, 5, 1, 2},
        {1, 5, 2, 5, 2, 5, 1, 5, 1, 2}, {1, 5, 2, 5, 2, 5, 1, 5, 1, 2}, {1, 5, 2, 5, 2, 5, 1, 5, 1, 2},
        {1, 5, 2, 5, 2, 5, 1, 5, 1, 2}, {1, 5, 2, 5, 2, 5, 1, 5, 1, 2}, {1, 5, 2, 5, 2, 5, 1, 5, 1, 2},
        {1, 5, 2, 5, 2, 5, 1, 5, 1, 2}, {1, 5, 2, 5, 2, 5, 1, 5, 1, 2}};
	/**
	 * Rows 0 to 8 are empty, so startAttack may only run for kinds 9 and up.
	 */
	public byte[][] attackReach = {new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0],
        new byte[0], new byte[0], {36, 6}, {100, 6}, {36, 6}, {36, 6}, {68, 6}, {68, 6}, {38, 6}, {52, 8},
        {100, 8}, {40, 40}, {46, 8}, {35, 6}, {72, 6}, {24, 6}, {40, 6}, {20, 6}, {48, 6}, {40, 6}, {40, 6},
        {33, 6}};
	/**
	 * Offset added to world coordinates on the room screen. It stays between minMapCameraX (or
	 * minMapCameraY) and 0.
	 */
	public int mapCameraX = 0;
	public int mapCameraY = 0;
	public int minMapCameraX = 0;
	public int minMapCameraY = 0;
	/**
	 * 1 after loadMapFile finds the current room in a map range, else 0. updateBounds also adds it
	 * to x in its on-screen test.
	 */
	public int mapFileLoaded = 0;
	/**
	 * Added to y in updateBounds' on-screen test.
	 */
	public int animTick = 0;
	public int frameCount = 0;
	public int gap = 4;
	public int rightCount = 0;
	public int leftCount = 0;
	public int topCount = 0;
	public int bottomCount = 0;
	/**
	 * Package-private finals, visible to other classes in app.game.
	 */
	final byte kindZero = 0;
	final byte kindOne = 1;
	final byte kindTwo = 2;
	final byte kindThree = 3;
	final byte kindFour = 4;
	final byte kindFive = 5;
	final byte kindSix = 6;
	final byte kindSeven = 7;
	final byte kindEight = 8;
	final byte kindNine = 9;
	final byte kindTen = 10;
	final byte kindEleven = 11;
	final byte kindTwelve = 12;
	final byte kindThirteen = 13;
	final byte kindFourteen = 14;
	final byte kindFifteen = 15;
	final byte kindSixteen = 16;
	final byte kindSeventeen = 17;
	final byte kindEighteen = 18;
	final byte kindNineteen = 19;
	final byte kindTwenty = 20;
	final byte kindTwentyOne = 21;
	final byte kindTwentyTwo = 22;
	final byte kindTwentyThree = 23;
	final byte kindTwentyFour = 24;
	final byte kindTwentyFive = 25;
	final byte kindTwentySix = 26;
	final byte kindTwentySeven = 27;
	final byte kindTwentyEight = 28;
	final byte kindTwentyNine = 29;
	final byte kindThirty = 30;
	final byte kindThirtyOne = 31;
	final byte kindThirtyTwo = 32;
	final byte kindThirtyThree = 33;
	final byte kindThirtyFour = 34;
	final byte kindThirtyFive = 35;
	final byte kindThirtySix = 36;
	final byte kindThirtySeven = 37;
	final byte kindThirtyEight = 38;
	final byte kindThirtyNine = 39;
	final byte kindForty = 40;
	final byte kindFortyOne = 41;
	final byte kindFortyTwo = 42;
	final byte kindFortyThree = 43;
	final byte kindFortyFour = 44;
	final byte kindFortyFive = 45;
	/**
	 * Image sheets that the loading screen (state 1) loads one per frame. It must be set before
	 * that screen starts, since updateScreen reads its length.
	 */
	public int[] loadQueue = null;
	public int currentRoom = 0;
	/**
	 * Room before the last enterRoom call. updateBounds uses it as the left edge of the rectangle
	 * a mode-2 actor must enter to be clamped.
	 */
	public int previousRoom = 0;
	/**
	 * Room width from widths[room][0]. Camera clamping, door fallback clamping and actor re-entry
	 * use it.
	 */
	public int roomWidth = 0;
	/**
	 * laneTop also serves as the room height in the vertical camera clamp. Together with
	 * laneBottom it bounds the band where wandering enemies re-enter.
	 */
	public int laneTop = 0;
	public int laneBottom = 0;
	/**
	 * minX to maxY form the box constrainActor keeps actors inside, read from widths fields 3 to
	 * 6.
	 */
	public int minX = 0;
	public int maxX = 0;
	public int minY = 0;
	public int maxY = 0;
	/**
	 * While true, updateScreen only counts totalTicks and returns.
	 */
	public boolean paused = false;
	/**
	 * Hits the player took in a row. The third knocks the player down with action 6, and
	 * updateScreen clears it every 100 frames.
	 */
	public int hitsTaken = 0;
	/**
	 * enterRoom sets it to -1.
	 */
	public int minMatch = 3;
	public int anchorX = 0;
	public int chainCount = 0;
	/**
	 * Resource stream of the loader now running. Each loader closes it and sets it back to null
	 * once its body bytes are copied.
	 */
	private InputStream stream = null;
	/**
	 * Two-way choice on the restart confirmation. On the task board screen, while columnMode is
	 * set, it is copied into actorIndex.
	 */
	public int restartChoice = 0;
	/**
	 * True when the player's body overlaps an active enemy's attack box this frame. Key 4 turns it
	 * into action 11, and tickFrame shows a marker effect over the idle player while it is set.
	 */
	public boolean inAttackBox = false;
	/**
	 * True when a grabbable enemy stands in front of the player. Key 4 then starts action 14, and
	 * tickFrame shows a marker over that enemy.
	 */
	public boolean autoHeal = false;
	/**
	 * Index of the last grabbable enemy tested in resolveCombat. It is meaningful only while
	 * autoHeal is true.
	 */
	public int actorIndex = -1;
	/**
	 * Enemy picked as the target of the last exchange of hits, or -1.
	 */
	public int activeIndex = -1;
	/**
	 * Attack actions 8, 9 and 10, tested with isInList.
	 */
	private int[] blockingActions = {0x8, 0x9, 0xa};
	/**
	 * Number of usable attack animations for each npc, filled by loadNpcData. applyAction stops
	 * its combo at this many, and chooseAttack uses it as a modulus, so any npc that attacks needs
	 * a value of at least 1.
	 */
	private byte[] npcLevels = null;
	private int[] bonusIds = {0x4, 0x5, 0xe, 0x6};
	public int bonusCount2 = 0;
	public int charIndex = 0;
	public int charCount = 0;
	public int cursorY = 0;
	public boolean inRange = true;
	/**
	 * Progress through checkTriggers' room and task notices. -1 is the start; loadGame resets it
	 * and the watched actions move it up.
	 */
	public int eventState = -1;
	/**
	 * Per npc, one row per attack set in attackSlot order (set 5 stays all zero from the
	 * allocation). Each row holds left, top, right and bottom of the set's union box, plus the
	 * mirrored left and right used when facing 1.
	 */
	public short[][][] hitBoxes;
	/**
	 * Bet level 0 to 2, indexing betAmounts and the rollOutcome thresholds.
	 */
	public byte betIndex = 0;
	/**
	 * Slot machine row-1 option, 0 to 2: spin, leave or show rules.
	 */
	public byte optionIndex = 0;
	public boolean rulesOpen = false;
	public int rulesScroll = 0;
	/**
	 * Task board region, 0 to 6. handleStageClearKey moves it on when a region is done.
	 */
	public int chapter = 0;
	public boolean gameOver = true;
	/**
	 * Stake per bet level: 200, 1000 and 5000.
	 */
	int[] betAmounts = {0xc8, 0x3e8, 0x1388};
	public boolean[] unlocked = null;
	/**
	 * Region the task board currently lists. It follows chapter when a slide ends, and the stage
	 * id is read from regionTasks[shownChapter].
	 */
	public int shownChapter = -1;
	/**
	 * Row on the task board and on the stage-clear screen. The slot machine also uses it as its
	 * row (0 bet, 1 options), so opening the machine resets it.
	 */
	public int stageIndex = -1;
	/**
	 * Added to score by resetRound.
	 */
	public int puzzleReward = 0;
	public byte[] savedBuffer = null;
	public byte[] levelData = null;
	public short[][] weightTable = {
                                           {60, 40, 30, 20, 10,
                                            5   },
                                           {40, 25, 45, 15, 10,
                                            3   },
                                           {20, 10, 5, 4, 3, 1},
    };
	/**
	 * While false, key 6 in the task confirmation refreshes cellKinds.
	 */
	public boolean scrolling = false;
	/**
	 * Handle to the "UFO" record store. Each method opens it and closes it again in a finally
	 * block.
	 */
	private RecordStore saveStore;
	/**
	 * Handle to the "UFODX" store, used only by openProgressStore.
	 */
	private RecordStore progressStore;
	/**
	 * Saved player HP. saveRecord copies player.hp into it, and loadGame uses 0 or less as full
	 * HP.
	 */
	public int heroHp = 0;
	/**
	 * Spendable points. saveRecord clamps it at 0 before writing.
	 */
	public int score = 500;
	/**
	 * Accumulated progress from kills and bonuses. Shops, the upgrade list and clearBlockedCells
	 * compare it with thresholds.
	 */
	public int distance = 0;
	/**
	 * Charges for the kind-1, kind-6 and kind-7 weapons. updatePlayer spends one per attack at a
	 * fixed frame, and applyAction refuses the attack at 0.
	 */
	public byte charges0;
	public byte charges1;
	public byte charges2;
	/**
	 * Saved player kind. handleDoors also compares it with stage numbers and with -1.
	 */
	public int savedAnim;
	/**
	 * Saved subWeapon. enterRoom also adds it to the room's event chance, and entering room 60
	 * zeroes it.
	 */
	public int frameDelay;
	public int killPoints;
	/**
	 * Saved player position, applied by loadGame.
	 */
	public int heroXPos;
	public int heroYPos;
	/**
	 * Room stored in the record. saveRecord sets it from currentRoom, and new-game code starts it
	 * at 61.
	 */
	public int savedRoom;
	/**
	 * Chosen task, or -1 for none. taskRooms[currentTask * 2] and [currentTask * 2 + 1] give its
	 * start and end rooms.
	 */
	public int currentTask;
	/**
	 * 1 is the default; several paths pass difficulty == 1 to beginExit. lastDifficulty tracks
	 * changes to it.
	 */
	public byte difficulty;
	public byte chapterStep;
	/**
	 * Difficulty tier 0 to 2 of the running task. It indexes recalcStats' level bonus,
	 * difficultyRates and recordData.
	 */
	public byte taskTier;
	/**
	 * One counter per task (63): below 0 locked, 0 open, above 0 cleared that many times.
	 */
	public int[] counters;
	/**
	 * Three clear counts per task, one per tier, at currentTask * 3 + taskTier.
	 */
	public int[] recordData;
	/**
	 * Ten pairs: level at even indices and progress toward the next level at odd ones. Levels are
	 * capped at 19.
	 */
	public int[] statLevels;
	/**
	 * Equipment levels. equipment[1] above 0 replaces the kind-1 charge limit in recalcStats and
	 * loadRecord.
	 */
	public int[] equipment;
	public byte pageType;
	public boolean canUseDoors;
	public int questStep;
	private final byte keyBack;
	private final byte stepIndex;
	private final byte mapStep;
	private final byte rowGap;
	private final byte lineHeight;
	private final byte pageSize;
	private final byte tileSize;
	private final byte blockCount;
	private final byte tileWidth;
	private final byte difficulty4;
	private final byte spawnRate;
	private final byte lastState;
	/**
	 * Hit reaction table, one row per player kind and one column per attackSlot value.
	 */
	public byte[][] layers;
	public byte configByte;
	public byte viewMode;
	public byte dirKey;
	/**
	 * enabled, bannerIndices, bannerThresholds and bannerTimer are parallel one-entry arrays built
	 * by loadLevelStats.
	 */
	public boolean[] enabled;
	public boolean cleared;
	public int[] bannerTimer;
	public byte[] bannerIndices;
	public int[] bannerThresholds;
	/**
	 * Holds the single tab icon effect of the status screen. openStatusTabs creates it, and
	 * updateCamera steps it each room frame.
	 */
	public Effect[] menuSprites;
	/**
	 * Effects of the boss stage sequence built by buildSprites. Only the entry at killCount is
	 * active.
	 */
	public Effect[] enemies;
	public boolean dirty;
	public final byte hitTimer;
	public final byte swapCount;
	/**
	 * heroStats[0] is the player's max HP. The other entries, indexed by actor kind, are the HP
	 * spawned actors start with.
	 */
	public int[] heroStats;
	/**
	 * Score awarded per enemy typeId when resolveCombat lands a killing hit.
	 */
	public int[] enemyStats;
	/**
	 * Distance added per enemy typeId when that enemy's death timer runs out.
	 */
	public int[] costs;
	/**
	 * Three power values per kind, picked by an actor's powerIndex in updateBounds.
	 */
	public int[][] weaponStats;
	/**
	 * Power of player action 14 for each kind.
	 */
	public int[] weaponRange;
	public final byte stepCount;
	/**
	 * Number of live effects tickFrame updated this frame.
	 */
	public byte activeEffects;
	public byte shakeTimer;
	/**
	 * From widths[room][7]. It is false when that value divided by 100 is 2, and
	 * handleTaskBoardKey ignores every key while it is true.
	 */
	public boolean showTime;
	/**
	 * Pool of 30 effects. findFreeEffect hands out free slots, and slot 0 is also the marker
	 * updateCollisions moves beside a nearby hostile bullet.
	 */
	public Effect[] effects;
	/**
	 * Effect slots of the attack-box marker and the grab marker, or -1 when none is shown.
	 */
	public byte playerEffect;
	public byte healEffect;
	/**
	 * fadeLevel steps toward fadeTarget by one per stepFade call while fading is set.
	 */
	public boolean fading;
	public byte fadeLevel;
	public byte fadeTarget;
	public boolean columnMode;
	/**
	 * One row per trigger actor in room 60: trigger id, a 30 by 20 box around the actor, and a
	 * code chosen from the trigger id.
	 */
	public short[][] patterns;
	/**
	 * Row of patterns the player stands in, or -1. Key 4 acts on that row's trigger id instead of
	 * attacking.
	 */
	public byte eventIndex;
	/**
	 * Effect slot of the indicator above the current hotspot, or -1.
	 */
	public byte indicatorSlot;
	/**
	 * Result of computeKillLevel, indexing skillChances. Each kill updates it.
	 */
	public byte killLevel;
	/**
	 * True while any live enemy is in mode 2. It blocks doors during tasks, and a change in it
	 * starts a fade.
	 */
	public boolean roomLocked;
	public boolean lastRoomLocked;
	public byte levelTier;
	/**
	 * Row in the food, equipment and helper lists. setStunned also copies it into hitPower.
	 */
	public int shopCursor;
	/**
	 * Helper slot bought on this visit, or -1. While it is set, the next confirm leaves the shop
	 * instead of buying.
	 */
	public int pendingSlot;
	/**
	 * Value stored into activeItems when a helper is bought; openShop resets it to 0.
	 */
	public byte inputValue;
	/**
	 * 5 after an unaffordable competition box. openShop sets it from distance and difficulty.
	 */
	public byte bannerType;
	public byte menuIndex;
	/**
	 * oldCollision, animRestart, animDone and startAnimTicks drive the room-entry delay in
	 * tickAnim. Input, enemy AI, doors and the grab check all wait for animDone.
	 */
	public boolean oldCollision;
	public boolean animRestart;
	public boolean animDone;
	public int startAnimTicks;
	public boolean inSelect;
	public byte pageStep;
	/**
	 * Per-task status from updateCellStates: 0 locked, 1 open, 2 current task, 3 for a type-1 tile
	 * with a positive counter, 4 for a locked type-4 tile. Only 1 and 2 can be chosen.
	 */
	public byte[] cellKinds;
	/**
	 * False when the confirmed stage is the one already running.
	 */
	public boolean stageChanged;
	/**
	 * Tier picked in the task confirmation, clamped to 0 to 2.
	 */
	public byte tier;
	/**
	 * Charge limits rebuilt by recalcStats and loadRecord from statLevels and equipment.
	 */
	public byte maxCharges0;
	public byte maxCharges1;
	public byte maxCharges2;
	/**
	 * Notice now shown, or -1. tickFrame clears it after noticeDuration frames, except notice 28.
	 */
	public byte noticeId;
	public byte noticeTimer;
	public byte noticeDuration;
	/**
	 * Nine pending notice ids, -1 for an empty slot. tickFrame takes the front one whenever no
	 * notice is shown and shifts the rest forward.
	 */
	public byte[] eventQueue;
	public byte barHeight;
	/**
	 * True while a task runs: door limits, plan rules and updateTask apply.
	 */
	public boolean inBattle;
	/**
	 * Two entries per task: start room and end room. checkTaskRoom treats the pair as an inclusive
	 * room range, and an end of 60 marks a task that begins at once.
	 */
	public short[] taskRooms;
	/**
	 * 0 while a task runs, 2 for success and 3 for failure. updateTask acts on any value above 1.
	 */
	public byte taskOutcome;
	/**
	 * Set when the last kill in a task used kind planParams[2]. settleTask then adds half the base
	 * reward.
	 */
	public boolean hasBonus;
	/**
	 * 18 rule slots filled by loadStagePlan. planParams and planCounts hold each slot's parameter
	 * and count.
	 */
	public boolean[] planFlags;
	public long elapsedTime;
	/**
	 * Shared goal counter for rules 4, 5, 8 and 14, reset by loadStagePlan.
	 */
	public int challengeCount;
	public int[] planParams;
	public int[] planCounts;
	/**
	 * Value failTask writes into charges0 when rule 10 is set.
	 */
	public byte savedAction;
	public boolean lifeCheck;
	/**
	 * Task file number now in GameData.taskEvents; -1 forces enterRoom to reload.
	 */
	public byte loadedTaskFile;
	/**
	 * 0 outside tasks, else 1 + task % 9. enterRoom reloads task data when it differs from
	 * loadedTaskFile.
	 */
	public byte stageTheme;
	/**
	 * True during a cutscene, from playCutscene to endCutscene. It blocks doors and makes
	 * closeDialog return without clearing the dialog.
	 */
	public boolean transition;
	public byte hitType;
	public boolean bossCleared;
	/**
	 * Three helper slots, -1 when empty. Slot 0 adds 20% max HP, slot 1 adds 20% weapon power and
	 * range, and slot 2 sets every weapon cooldown to 5.
	 */
	public byte[] activeItems;
	public byte lastDifficulty;
	/**
	 * Set on each entry into room 60.
	 */
	public boolean cliffWait;
	/**
	 * Nine ints of the last task settlement. settleTask fills them, and the record stores them.
	 */
	public int[] settlement;
	/**
	 * Set in certain task rooms and in room 67. updateTask then keeps doors closed, and a cleared
	 * enemy group is walked off screen.
	 */
	public boolean autoRepeat;
	public boolean shopOwned9;
	/**
	 * True when enterRoom lands on the running task's end room.
	 */
	public boolean inTargetRoom;
	/**
	 * Index in activeTasks of a solid object just in front of the player, or -1. updateCollisions
	 * rebuilds it each frame.
	 */
	public int targetIndex;
	/**
	 * Room objects as Bullet instances: triggers from mapTriggers, projectiles and pickups. Actors
	 * and the sprite list refer to them by index.
	 */
	public Vector activeTasks;
	/**
	 * Indices into activeTasks of the objects with each flag (collides, drawable, movable,
	 * removable), rebuilt each frame while useIndices is true. They are null when no object has
	 * the flag.
	 */
	public byte[] flagAIndices;
	public byte[] flagBIndices;
	public byte[] flagCIndices;
	public boolean useIndices;
	public short[][] shopScrollY2;
	public byte[] flagDIndices;
	/**
	 * Row of GameData.dialogScripts; -1 after a dialog closes outside a cutscene.
	 */
	public byte dialogId;
	public byte dialogLine;
	/**
	 * True when this room has a scripted dialog waiting for its trigger (enemy near, enemy dying,
	 * or room cleared).
	 */
	public boolean dialogArmed;
	/**
	 * Screen to go back to when the dialog closes, set by openDialog.
	 */
	public int returnState;
	/**
	 * Id of the loaded cutscene; endCutscene checks it for 27 and 2.
	 */
	public byte loadedLevel;
	/**
	 * From levels[id][3]: 0 shows pages, 1 plays an actor animation, 2 waits.
	 */
	public short displayType;
	public short animIndex;
	public boolean isScripted;
	public Item[] sceneActors;
	/**
	 * Screen to return to after a cutscene. It keeps the last levelId that was neither 22 nor 30
	 * when playCutscene ran.
	 */
	public int cutsceneReturn;
	/**
	 * widths row used as the cutscene map size.
	 */
	public short mapIndex;
	/**
	 * Cutscene camera offset, kept between minCameraX or minCameraY and 0.
	 */
	public int cameraX;
	public int cameraY;
	public int minCameraX;
	public int minCameraY;
	public boolean allDone;
	public int tickInAnim;
	/**
	 * Next pair to read in soundCues[animIndex]. cuesPending turns false after the last pair.
	 */
	public int cueIndex;
	public boolean cuesPending;
	/**
	 * 0 or 1 in choice dialogs. closeDialog reads it for dialog 85.
	 */
	public byte dialogChoice;
	/**
	 * Index in sceneActors that the cutscene camera follows.
	 */
	public byte focusActor;
	public final byte maxStage;
	/**
	 * One flag per actor group. Once set, mode-3 actors of that group switch to mode 2.
	 */
	public boolean[] groupFlags;
	/**
	 * How far the difficulty-1 chain of task board cutscenes has got, 0 to 8.
	 */
	public int boardScenesSeen;
	public int bonusScoreField;
	/**
	 * While true, handlePlayKey ignores every key.
	 */
	public boolean challengeMode;
	/**
	 * True when the "UFO" store already held a record at startup. The main menu then offers
	 * continue, and new game skips its first-save path.
	 */
	public boolean hasSave;
	/**
	 * False during the freeze that follows a task outcome. updateTask sets it back when the freeze
	 * ends.
	 */
	public boolean awaitingOutcome;
	/**
	 * Frames left in the post-outcome freeze. Enemies idle, combat stops and doors are shut while
	 * it is above 0.
	 */
	public byte freezeTimer;
	public boolean bossDefeated;
	public boolean anyWon;
	/**
	 * Per boss state, how many times updateStage finished that state.
	 */
	public int[] levelProgress;
	/**
	 * Stage of the boss sequence, 0 to 8, indexing stageEnemies and updateStage's checks.
	 */
	public int bossState;
	public byte hoverItem;
	public byte selectedItem;
	/**
	 * Set when the player walks through the side-1 door after the boss. It stops combat and hides
	 * the player.
	 */
	public boolean exitPending;
	public byte ticksRemaining;
	/**
	 * True only in rooms 17 and 31.
	 */
	public boolean darkStage;
	/**
	 * Index of the active entry in enemies during updateStage.
	 */
	public byte killCount;
	/**
	 * Frame counter in updateStage. Other code writes event numbers into it (5, 6, 10) or -1.
	 */
	public int pendingEvent;
	public int hitCounter2;
	/**
	 * While true, applyAction ignores input. Entering room 60 clears it and queues notice 24.
	 */
	public boolean illusion;
	/**
	 * Room and position saved when a task begins. Leaving through pause entry 15 during a task
	 * puts the player back here.
	 */
	public int checkpointStage;
	public int checkpointX;
	public int checkpointY;
	/**
	 * Row in the upgrade list. updateDemo also uses it as its phase (0, 4 or 1), so both share one
	 * field.
	 */
	public int shopIndex;
	public boolean dead;
	/**
	 * Row on the status list. updateDemo also adds demoIntervals to it as a running sum.
	 */
	public int itemIndex;
	public int demoFrame;
	public int cooldown2;
	/**
	 * Page shown on paged screens, wrapping between 0 and lastPage.
	 */
	public byte pageIndex;
	public byte lastPage;
	/**
	 * Set by clearBlockedCells when a stage opened, and by choosing a stage on the task board. In
	 * state 0 the sound prompt reads keys only while it is true.
	 */
	public boolean blockedTop;
	/**
	 * Effect slot tickFrame frees once targetIndex is -1.
	 */
	public int hitDelay;
	public int lineCount;
	/**
	 * Effect slot of the marker over a solid object in front of the player; -1 until one is
	 * started.
	 */
	public int gaugeEffect;
	/**
	 * Index of a hostile bullet near the player this frame, or -1.
	 */
	public int nearBullet;
	public byte phase;
	public byte spawnCount;
	public boolean clearFlag;
	public byte moveDir;
	/**
	 * Door target remembered when a door is blocked by a dialog or by the boss exit.
	 */
	public int targetRoom;
	public int targetDoor;
	public int exitDoor;
	/**
	 * Room and position before leaving through a door outside a task, or the base point after
	 * beginExit. A failed task puts the player back here.
	 */
	public int fallbackRoom;
	public int fallbackX;
	public int fallbackY;
	public byte menuState;
	/**
	 * Life in frames given to each new money popup.
	 */
	public byte popupLife;
	/**
	 * Four pairs of (remaining life, amount); a life below 0 marks a free pair.
	 */
	public short[] moneyPopups;
	public int moneyTimer;
	public int colIndex;
	/**
	 * Set once the sound prompt has been answered. State 0 then keeps stateTicks at 0.
	 */
	public boolean audioConfigured;
	public int waitCounter;
	public int rowCount;
	public int scrollSpeed;
	public int lockedSlot;
	public int frameIndex;
	public int tickCount;
	public GameMIDlet midlet;
	/**
	 * Chosen on the sound prompt. It gates playSound and playIntroMusic.
	 */
	public boolean soundEnabled;
	public boolean looping;
	public boolean musicRunning;
	public int hitMarker;
	public boolean sharePrompt;
	public boolean bossSeen;
	/**
	 * Seven counters that key 11 on the title screen resets to 0.
	 */
	public int[] titleSteps;
	/**
	 * Draw list rebuilt each room frame by buildSpriteRows, sorted by y; enterRoom drops it.
	 */
	public int[][] spriteRows;
	/**
	 * Task rules: one row per task id, read in triples by loadStagePlan.
	 */
	public short[][] stagePlans;
	public short[][] pageLines;
	/**
	 * Pages of each paged cutscene. Row 0 also serves the opening pages shown after a new game.
	 */
	public byte[][] pageSets;
	/**
	 * Start positions of the nine rows in the level-scroll-3 animation. scrollRowsSaved keeps them
	 * for the reset.
	 */
	public int[] scrollRows;
	public int[] scrollRowsSaved;
	/**
	 * Row offsets of the level-scroll-4 cascade, 0 at rest.
	 */
	public int[] cascadeX;
	public String[] labels;
	/**
	 * Step added to itemIndex each updateDemo frame, chosen by demoIndex 0 to 11.
	 */
	public int[] demoIntervals;
	public int demoIndex;
	/**
	 * Area whose image sheet is loaded (-1 for none) and the area wanted next. The loading screen
	 * and handleDoors compare the two.
	 */
	public int currentResource;
	public int targetResource;
	/**
	 * Screen and room the loading screen (state 19) hands over to after its four frames.
	 */
	public int nextState;
	public int nextRoom;
    /**
     * handleKey does nothing while this is above 0.
     */
    public int inputDelay;
    public Slot[] slots;
    public int stageNumber;
    public byte screenMode;
    public byte keySelect;
    public byte keyMenu;
    public int eventId;
    public byte menuTab;
    public Effect[] effects5;
    /**
     * 0 when no wipe runs. setState mode 0 sets it to 1, and restoreState acts at 2 and sets 3.
     * While it is above 0, every setState call except mode 5 is dropped.
     */
    public int transitionPhase;
    public int wipeStep;
    /**
     * While true, the main menu ignores keys.
     */
    public boolean menuLocked;
    public byte stageType;
    /**
     * While above 0, tickFrame returns before notices, money popups and task updates.
     */
    public int actionDelay;
    public Entity[] entities;
    /**
     * Saved and loaded with the record; resetDefaults clears it.
     */
    public boolean bonusFlag;
    // Read by the canvas: the intro row it paces, the status list's scroll, the screen shake, the
    // vehicle and the enemy tags. They stay at their defaults until something sets them.
    public int introStep;
    public int statusScroll;
    public int skillIndex;
    public int[] skillCaps = new int[10];
    public int cheatCursor;
    public int fadeCount;
    public boolean playerInVehicle;
    public boolean vehicleVisible;
    public int vehicleX;
    public int vehicleState;
    public boolean showEnemyTags;
    public int[][] enemyInfo;
    public boolean moneyFlash;
    /**
     * True while the task board shows its confirmation. Keys then change the tier or confirm
     * instead of moving the list.
     */
    public boolean confirming;
    /**
     * While not 0, left and right on the status screen do not change tab, and key 6 closes the
     * detail instead of the screen.
     */
    public int detailOpen;
    public int tick;
    /**
     * Saved with the record and zeroed by resetDefaults.
     */
    public int savedKills;
    /**
     * Help page, wrapping over the length of GameData.helpPages.
     */
    public byte helpPage;


    /**
     * 构造函数：初始化游戏状态并加载资源数据
     *
     * @param host 游戏画布
     * @param screenWidth   屏幕宽度
     * @param screenHeight  屏幕高度
     * @param midlet  游戏MIDlet主类
     */
    public GameState(GameCanvas host, int screenWidth, int screenHeight, GameMIDlet midlet) {
        // Starting values of the saved fields. loadRecord replaces all of them from the record,
        // and resetDefaults gives new-game values instead (charges 6, 8 and 25 rather than 0).
        charges0 = 0;
        charges1 = 0;
        charges2 = 0;
        savedAnim = 0;
        frameDelay = 6;
        killPoints = 0;
        heroXPos = 0;
        heroYPos = 0;
        savedRoom = 61;
        currentTask = -1;
        difficulty = 1;
        chapterStep = 0;
        taskTier = 0;
        counters = null;
        recordData = null;
        statLevels = null;
        equipment = null;
        pageType = 0;
        canUseDoors = true;
        questStep = 0;
        keyBack = 0;
        stepIndex = 1;
        mapStep = 2;
        rowGap = 5;
        lineHeight = 6;
        pageSize = 7;
        tileSize = 9;
        blockCount = 10;
        tileWidth = 17;
        difficulty4 = 18;
        spawnRate = 20;
        lastState = 21;
        // Nine rows, one per player kind passed to hitReaction, and six columns, one per
        // attackSlot result.
        layers = new byte[][]{{9, 9, 10, 10, 18, 10}, {9, 9, 9, 10, 18, 10}, {9, 9, 10, 10, 18, 10}, {9, 9, 10, 10, 18, 10},
                {9, 9, 10, 10, 18, 10}, {9, 9, 10, 10, 18, 10}, {10, 10, 10, 10, 18, 10}, {9, 9, 9, 9, 18, 10},
                {9, 9, 9, 10, 18, 10}};
        configByte = 0;
        viewMode = 0;
        dirKey = 9;
        enabled = null;
        cleared = false;
        bannerTimer = null;
        bannerIndices = null;
        bannerThresholds = null;
        menuSprites = null;
        enemies = null;
        dirty = false;
        hitTimer = 9;
        swapCount = 21;
        stepCount = 30;
        activeEffects = 0;
        shakeTimer = 0;
        showTime = true;
        playerEffect = -1;
        healEffect = -1;
        fading = false;
        fadeLevel = 0;
        fadeTarget = 0;
        columnMode = false;
        eventIndex = -1;
        indicatorSlot = -1;
        killLevel = 0;
        roomLocked = false;
        lastRoomLocked = false;
        levelTier = 0;
        shopCursor = 0;
        pendingSlot = -1;
        inputValue = 0;
        bannerType = 0;
        menuIndex = 0;
        oldCollision = false;
        animRestart = false;
        animDone = false;
        inSelect = false;
        pageStep = 0;
        stageChanged = true;
        tier = 0;
        maxCharges0 = 6;
        maxCharges1 = 8;
        maxCharges2 = 25;
        noticeId = -1;
        noticeTimer = 0;
        noticeDuration = 32;
        // Nine empty notice slots for queueEvent.
        eventQueue = new byte[]{-1, -1, -1, -1, -1, -1, -1, -1, -1};
        barHeight = 0;
        inBattle = false;
        // Pairs of start and end rooms per task. enterRoom rewrites entries 80 and 81 when
        // difficulty changes, and 31 in task 46.
        taskRooms = new short[]{15, 15, 15, 15, 0, 5, 0, 5, 0, 4, 0, 5, 0, 5, 0, 5, 39, 43, 15, 15, 16, 16, 39, 43, 39, 43, 39,
                43, 39, 43, 39, 39, 39, 43, 39, 43, 16, 16, 16, 16, 60, 60, 44, 47, 44, 47, 44, 44, 44, 47, 44, 47, 48,
                53, 17, 31, 6, 14, 6, 14, 6, 14, 48, 53, 48, 53, 48, 53, 48, 53, 39, 43, 16, 16, 15, 15, 54, 59, 54, 59,
                54, 59, 54, 59, 54, 59, 44, 47, 44, 47, 6, 14, 6, 14, 6, 14, 6, 14, 6, 14, 6, 14, 6, 6, 6, 14, 48, 53,
                39, 43, 0, 5, 44, 47, 54, 59, 54, 59, 54, 59, 54, 59, 54, 59, 54, 59};
        taskOutcome = 0;
        hasBonus = false;
        // Placeholder of 18 false rules. loadStagePlan replaces it with fresh arrays.
        planFlags = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false};
        elapsedTime = 0L;
        challengeCount = 0;
        savedAction = 0;
        lifeCheck = false;
        loadedTaskFile = -1;
        stageTheme = 0;
        transition = false;
        hitType = 0;
        bossCleared = false;
        // All three helper slots start empty.
        activeItems = new byte[]{-1, -1, -1};
        lastDifficulty = 1;
        cliffWait = false;
        settlement = null;
        autoRepeat = false;
        shopOwned9 = false;
        inTargetRoom = false;
        targetIndex = -1;
        // Each enterRoom empties this and refills it from the room's mapTriggers.
        activeTasks = new Vector<>();
        flagAIndices = null;
        flagBIndices = null;
        flagCIndices = null;
        useIndices = true;
        shopScrollY2 = null;
        flagDIndices = null;
        dialogId = 0;
        dialogLine = 0;
        dialogArmed = false;
        returnState = -1;
        loadedLevel = -1;
        displayType = 0;
        animIndex = -1;
        isScripted = false;
        sceneActors = null;
        cutsceneReturn = -1;
        mapIndex = -1;
        cameraX = 0;
        cameraY = 0;
        minCameraX = 0;
        minCameraY = 0;
        allDone = false;
        tickInAnim = 0;
        cueIndex = 0;
        cuesPending = true;
        dialogChoice = 0;
        focusActor = 0;
        maxStage = 14;
        groupFlags = null;
        boardScenesSeen = 0;
        bonusScoreField = 0;
        challengeMode = false;
        hasSave = true;
        awaitingOutcome = true;
        freezeTimer = 0;
        bossDefeated = false;
        anyWon = false;
        levelProgress = null;
        bossState = 0;
        hoverItem = 0;
        selectedItem = 0;
        exitPending = false;
        ticksRemaining = 0;
        darkStage = true;
        killCount = 0;
        pendingEvent = 0;
        hitCounter2 = 0;
        illusion = false;
        shopIndex = 0;
        dead = false;
        itemIndex = 0;
        demoFrame = 0;
        cooldown2 = 0;
        pageIndex = 0;
        lastPage = 0;
        blockedTop = false;
        hitDelay = -1;
        lineCount = -1;
        gaugeEffect = -1;
        nearBullet = -1;
        phase = 0;
        spawnCount = 0;
        clearFlag = false;
        moveDir = 0;
        targetRoom = -1;
        targetDoor = -1;
        exitDoor = -1;
        fallbackRoom = -1;
        fallbackX = -1;
        fallbackY = -1;
        menuState = 1;
        popupLife = 16;
        // Four empty (life, amount) pairs.
        moneyPopups = new short[]{-1, -1, -1, -1, -1, -1, -1, -1};
        colIndex = 0;
        audioConfigured = false;
        waitCounter = 0;
        rowCount = 0;
        scrollSpeed = 0;
        lockedSlot = 0;
        frameIndex = 0;
        tickCount = 0;
        soundEnabled = false;
        looping = false;
        musicRunning = false;
        hitMarker = 0;
        sharePrompt = true;
        bossSeen = false;
        titleSteps = new int[]{0, 0, 0, 0, 0, 0, 0};
        spriteRows = null;
        // One row per task id. loadStagePlan reads each row three shorts at a time as (rule slot,
        // count, parameter), so every row length must be a multiple of three and every rule slot
        // below 18.
        stagePlans = new short[][]{{14, 1, 0}, {6, -1, 21}, {2, 1, 3, 5, 5, 17}, {2, 1, 0, 8, 5, 14}, {7, 4, 0},
                {2, 1, 3, 5, 5, 13}, {2, 1, 3, 5, 10, 17, 1, 3210, 3210}, {5, 1, 22},
                {2, 1, 3, 5, 30, 17, 1, 2410, 2410}, {2, 1, 1, 10, 0, 0, 14, 1, 0}, {6, -1, 25},
                {2, 1, 1, 10, 0, 0, 5, 5, 18}, {2, 1, 1, 10, 0, 0, 5, 5, 15}, {2, 1, 1, 10, 0, 0, 5, 10, 17},
                {2, 1, 1, 10, 0, 0, 5, 2, 22}, {2, 1, 1, 10, 0, 0, 1, 1930, 1930, 15, 0, 0}, {10, 0, 0, 5, 1, 23},
                {2, 1, 4, 5, 20, 22, 1, 2410, 2410}, {6, -1, 24}, {6, -1, 26}, {6, -1, 33}, {2, 1, 0, 8, 3, 11},
                {2, 1, 3, 5, 5, 9}, {2, 1, 0, 16, 5, 14}, {2, 1, 0, 1, 1610, 1610, 5, 6, 13}, {5, 1, 22},
                {2, 1, 3, 5, 2, 23}, {7, 31, 0}, {2, 1, 0, 5, 15, 17}, {2, 1, 3, 5, 2, 22}, {2, 1, 3, 5, 15, 18},
                {2, 1, 1, 10, 0, 0, 5, 15, 22}, {2, 1, 0, 5, 1, 23}, {2, 1, 1, 7, 53, 0, 1, 3860, 3860, 10, 0, 0},
                {5, 1, 25}, {2, 1, 0, 5, 40, 9}, {2, 1, 6, 6, 6, 25}, {2, 1, 6, 10, 0, 0, 14, 1, 0},
                {2, 1, 6, 10, 0, 0, 5, 10, 12}, {2, 1, 6, 10, 0, 0, 5, 5, 21}, {2, 1, 6, 10, 0, 0, 5, 15, 10},
                {2, 1, 6, 10, 0, 0, 5, 2, 23}, {2, 1, 4, 1, 3210, 3210, 5, 20, 15}, {5, 1, 28},
                {2, 1, 0, 1, 1930, 1930, 5, 1, 28}, {2, 1, 4, 5, 30, 10}, {2, 1, 4, 5, 10, 22}, {2, 1, 4, 5, 20, 13},
                {2, 1, 0, 5, 15, 15}, {2, 1, 4, 5, 20, 12}, {2, 1, 4, 5, 5, 21}, {2, 1, 4, 1, 2910, 2910, 15, 0, 0},
                {5, 1, 25}, {2, 1, 0, 5, 40, 17}, {2, 1, 3, 5, 30, 13}, {2, 1, 4, 5, 15, 21},
                {2, 1, 1, 10, 0, 0, 5, 25, 18}, {2, 1, 0, 5, 3, 23}, {2, 1, 6, 10, 0, 0, 5, 45, 9},
                {2, 1, 0, 5, 30, 12}, {2, 1, 4, 1, 3210, 3210, 7, 59, 0}, {5, 1, 26}, {2, 1, 0, 5, 10, 26}};
        pageLines = new short[][]{{0, 1, 2, 3}, {4, 5, 6, 7}, {8, 9, 10, 11, 12}, {13, 14, 15}, {25, 26, 27}, {28, 29, 30, 31},
                {32, 33, 34}, {35, 36, 37, 38}, {39, 40, 41, 42, 43, 44, 45, 46, 47, 48}, {48, 49, 50, 51, 52, 53},
                {54, 55, 56, 57, 58, 59}, {60, 61, 62, 63, 64, 65, 66, 67}};
        // Page count per cutscene animIndex. loadCutscene and the new-game paths set lastPage to
        // the row length minus one.
        pageSets = new byte[][]{{0, 1, 2, 3}, {4}, {5}, {6}, {7}, {8}, {9}, {10}, {11}};
        // Nine rows starting 60 apart; updateScroll moves them down to 0 and then copies
        // scrollRowsSaved back.
        scrollRows = new int[]{240, 300, 360, 420, 480, 540, 600, 660, 720};
        scrollRowsSaved = new int[]{240, 300, 360, 420, 480, 540, 600, 660, 720};
        cascadeX = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
        labels = new String[]{"\u5e38\u89c4", "\u5e38\u89c4", "\u5e38\u89c4", "\u5e38\u89c4", "\u5e38\u89c4",
                "\u5e38\u89c4", "\u5e38\u89c4", "\u4e3b\u7ebf", "\u6311\u6218"};
        // Twelve steps from 11 down to 0 for updateDemo; demoIndex never leaves 0 to 11.
        demoIntervals = new int[]{11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0};
        demoIndex = 0;
        currentResource = -1;
        targetResource = -1;
        nextState = 0;
        // This copies savedRoom, so it has to stay after savedRoom is set to 61 above; nextRoom therefore
        // starts at 61.
        nextRoom = savedRoom;
        this.midlet = midlet;
        // setState runs before host, screenWidth and screenHeight are assigned, so during this call host is
        // still null and both sizes are still 0. Anything setState needs from them must be moved
        // above this line.
        setState(0, 5);
        this.host = host;
        this.screenWidth = screenWidth; 
        this.screenHeight = screenHeight;
        
        // 初始化常用屏幕坐标（中心点）
        centerX = this.screenWidth >> 1;
        centerY = this.screenHeight >> 1;
        
        // 加载数据文件
        GameData.indicatorTable = loadIntTable("/data/num/zhibiao.UFO");
        GameData.textLines = readLines("/data/other/dx.txt");
        
        // 初始化随机数生成器
        random = new Random();

        // 29 rows of 16 flags. aiChoices, attackReach and hitBoxes also have 29 rows each.
        GameData.stageFlags = new byte[29][16];
        
        GameData.sheetRegions = new short[45][][];
        // The loop starts at 1, so sheetRegions[0] is never loaded here. Together with the eleven
        // skipped indices, 33 of the 45 entries are filled and the other 12 stay null after
        // construction.
        for (int i = 1; i < 45; i++) {
            // 编号 13~20、33、43、44 不在此处加载
            if ((i >= 13 && i <= 20) || i == 33 || i == 44 || i == 43) continue;
            // The regions must be in place before the npc, UI, effect and prop loaders run,
            // because all of them split part indices using sheetRegions lengths.
            loadSheetRegions(i);
        }

        // GameData.npcFiles must already be set before a GameState is built, or reading its length
        // throws NullPointerException. Every per-NPC array below is sized from this count.
        int npcCount = GameData.npcFiles.length;
            // One slot per npc file, filled in by loadNpcData.
            GameData.frameParts = new short[npcCount][][][];
            GameData.animFrames = new short[npcCount][][][];
            GameData.frameRects = new short[npcCount][][];
            GameData.attackBoxes = new short[npcCount][][];
        // All zeros: 29 rows of 5 x 6 shorts. stageFlags, aiChoices and attackReach also have
        // 29 rows each.
        hitBoxes = new short[29][6][6];
        
        // Zero-filled; loadNpcData writes each npc's attack count.
        npcLevels = new byte[npcCount];

        // 63 task counters. recordData keeps three per task, 189 in all.
        counters = new int[63];
        recordData = new int[counters.length * 3];

        // Ten level/progress pairs. equipment gets the same length here, while resetDefaults makes
        // it 8; loadRecord and saveRecord handle whatever length it has at the time.
        statLevels = new int[20];
        equipment = new int[statLevels.length];
        // One counter per boss state (0 to 8) for updateStage.
        levelProgress = new int[9];
        
        // Each npc load reads sheetRegions and writes hitBoxes and npcLevels, so those must exist
        // first, as they do above.
        for (int i = 0; i < npcCount; i++) {
            loadNpcData(i);
        }

        // 加载各类资源
        loadUiData();
        loadMapData();
        loadEffectData();
        // The pool must exist and be filled by resetEffects before the first enterRoom, which
        // restarts effects[0].
        effects = new Effect[30];
        resetEffects();
        loadPropData();

        // 初始化各类数组
        heroStats = new int[GameData.heroStatTable.length / 2];
        enemyStats = new int[GameData.enemyStatTable.length / 2];
        costs = new int[GameData.bossStatTable.length / 2];
        // One row of three ints for each weaponTable element, all starting at 0.
        weaponStats = new int[GameData.weaponTable.length][3];
        // One range value for each of the nine player weapon kinds.
        weaponRange = new int[9];
        // Field initializers run before the constructor body, so this overrides the -1 given at
        // the declaration; after construction stateTicks is 0.
        stateTicks = 0;
        // This overrides the true from the declaration, so musicEnabled is false once construction
        // ends.
        musicEnabled = false;
        // Prepares the intro track with the player realized; playIntroMusic later starts or
        // discards it depending on soundEnabled.
        loadIntroMusic();
    }

    public void enterRoom(int room) {
        // Outside a task, the competition entrant counter restarts with every room.
        if (currentTask == -1) {
            entrantIndex = 0;
        }
        // This must be saved before currentRoom is overwritten.
        previousRoom = currentRoom;
        currentRoom = room;
        // widths keeps ten shorts per room: 0 width, 1 and 2 laneTop and laneBottom, 3 to 6 the
        // clamp box for constrainActor, and 7 the value tested for showTime.
        roomWidth = GameData.widths[room][0];
        laneTop = GameData.widths[room][1];
        laneBottom = GameData.widths[room][2];
        minX = GameData.widths[room][3];
        maxX = GameData.widths[room][4];
        minY = GameData.widths[room][5];
        maxY = GameData.widths[room][6];
        // The legal scroll range is minMapCameraX..0. A screen of 240 and a stage of 400 gives -160..0. If
        // the stage is narrower than the screen, minMapCameraX is positive, and the lower clamp below wins
        // over the clamp to 0.
        minMapCameraX = screenWidth - roomWidth;
        // laneTop serves as the room height here. For a screen height of 320 and laneTop 320, the
        // vertical range is 0 to 0 and the camera cannot scroll vertically.
        minMapCameraY = screenHeight - laneTop;
        if (mapCameraX > 0) {
            mapCameraX = 0;
        }
        if (mapCameraY > 0) {
            mapCameraY = 0;
        }
        if (mapCameraX < minMapCameraX) {
            mapCameraX = minMapCameraX;
        }
        if (mapCameraY < minMapCameraY) {
            mapCameraY = minMapCameraY;
        }
        // Per-room flags and indices start fresh, so nothing from the previous room carries into
        // door, dialog, shop or sprite handling.
        cliffWait = false;
        shopOwned9 = false;
        // Runs before stats and task data are reloaded. If it begins a task, beginTask requests
        // the loading screen and records the checkpoint from the player's current position.
        checkTaskRoom(room);
        roomLocked = false;
        lastRoomLocked = false;
        shopScrollY2 = null;
        dialogArmed = false;
        flagAIndices = null;
        flagBIndices = null;
        flagCIndices = null;
        flagDIndices = null;
        inTargetRoom = false;
        pendingEvent = -1;
        shopIndex = -1;
        itemIndex = -1;
        targetIndex = -1;
        // a stat that has reached its cap raises notice 25
        for (int i = 0; i < statLevels.length; i += 2) {
            // Levels are stored in pairs: the even slot is the level and the odd slot is the
            // progress. upgradeThresholds has 20 entries per stat, so stat 2 at level 3 reads index 2*20 +
            // 4 = 44. Level 19 is skipped because 19 + 1 would read the first entry of the next
            // stat's row.
            if (statLevels[i] != 19 && statLevels[i + 1] >= GameData.upgradeThresholds[i / 2 * 20 + statLevels[i] + 1]) {
                queueEvent(25);
                break;
            }
        }
        // darkStage is true only for rooms 17 and 31.
        if (room != 17 && room != 31) {
            darkStage = false;
        } else {
            darkStage = true;
        }
        // Stats are rebuilt on every room change, so helper items and taskTier take effect from
        // the next room.
        recalcStats();
        // This must run before the loadedTaskFile comparison below, so that leaving a quest reaches
        // loadTaskData(0).
        if (currentTask < 0) {
            stageTheme = 0;
            chapterStep = 0;
        }
        // Task file 10 is loaded every time in the competition. loadedTaskFile is then -1, so the
        // next normal room reloads its own file.
        if (inArena) {
            loadTaskData(10);
            loadedTaskFile = -1;
        } else if (stageTheme != loadedTaskFile) {
            loadedTaskFile = stageTheme;
            if (currentTask < 0) {
                loadTaskData(0);
            } else {
                // Tasks map onto files 1 to 9; task 20, for example, loads t3.data.
                loadTaskData(currentTask % 9 + 1);
            }
        }
        // This is a percentage: eventChance plus the accumulated frameDelay is compared against a
        // roll from randomBelow(0, 100).
        int chance = GameData.eventChance[room] + frameDelay;
        if (inArena) {
            spawnArenaWave();
        } else {
            // With eventChance 10 and frameDelay 6 the chance is 16, so rolls 0 to 15 force every
            // actor into mode 2. A chance of 0 never forces, and 100 or more always does.
            spawnRoomActors(randomBelow(0, 100) < chance);
        }
        // Room 60 clears the accumulated frameDelay and takes the indicator slot 0 as its own.
        if (room == 60) {
            frameDelay = 0;
            indicatorSlot = 0;
            if (illusion) {
                queueEvent(24);
                illusion = false;
            }
            cliffWait = true;
        }
        // showTime turns false when the room's field 7 divided by 100 is 2; 250, for example,
        // clears it.
        showTime = GameData.widths[room][7] / 100 != 2;
        minMatch = -1;
        // Entry resets the arrival delay. Callers that follow with startAnim shorten the sequence
        // as tickAnim describes.
        resetAnim();
        heldKey = -1;
        // lastDifficulty caches the last speed, so the police lines and taskRooms[80] and [81] are
        // rewritten only when speed changes.
        if (lastDifficulty != difficulty) {
            lastDifficulty = difficulty;
            GameData.policeLines = readLines("/data/other/police.txt");
            if (difficulty == 1) {
                taskRooms[81] = 9;
                taskRooms[80] = 9;
            } else {
                taskRooms[81] = 1;
                taskRooms[80] = 1;
            }
        }
        settlement = null;
        autoRepeat = false;
        // During task 46, rooms 83 and 84 move the task's end room to 39 or 40. Two task and room
        // combinations, and room 67 outside tasks, turn on autoRepeat.
        if (inBattle) {
            if (currentTask == 46) {
                if (room == 83) {
                    taskRooms[31] = 39;
                }
                if (room == 84) {
                    taskRooms[31] = 40;
                }
            }
            if (currentTask == 15 && room == 39 || currentTask == 51 && room == 6) {
                autoRepeat = true;
            }
        } else if (room == 67) {
            autoRepeat = true;
        }
        // Each trigger row passes fields 0, 1, 2, 3 and 4 to Bullet.start, with 0 after the first.
        // The index of each object in activeTasks matches its row in mapTriggers.
        activeTasks.setSize(0);
        if (GameData.mapTriggers[room].length > 0) {
            for (int i = 0; i < GameData.mapTriggers[room].length; i++) {
                activeTasks.addElement(new Bullet());
                ((Bullet) activeTasks.elementAt(i)).start(GameData.mapTriggers[room][i][0], 0,
                        GameData.mapTriggers[room][i][1], GameData.mapTriggers[room][i][2],
                        GameData.mapTriggers[room][i][3], GameData.mapTriggers[room][i][4]);
            }
        }
        // Restarts effects[0]. updateCollisions moves that same slot beside nearby hostile bullets
        // and parks it at x -100 when none is near.
        effects[0].start(2, 0, -50, -50, -1, 0, 1);
        // This recentres on the player after the clamps above, so the offset can be out of range
        // until updateCamera clamps it on the next room frame.
        if (player != null) {
            mapCameraX = centerX - player.x;
            mapCameraY = centerY - player.y;
        }
        if (inBattle) {
            // Tasks 7, 16, 25 and so on up to 124, every ninth, can carry a scripted dialog.
            // specialRooms is scanned in task order and the scan stops at the first match or the
            // first later task.
            if (currentTask == 7 || currentTask == 16 || currentTask == 25 || currentTask == 34 || currentTask == 43 || currentTask == 52
                    || currentTask == 61 || currentTask == 70 || currentTask == 79 || currentTask == 88 || currentTask == 97
                    || currentTask == 106 || currentTask == 115 || currentTask == 124) {
                dialogArmed = false;
                for (int i = 0; i < 14; i++) {
                    if (GameData.specialRooms[i][0] == currentTask && GameData.specialRooms[i][1] == room) {
                        dialogArmed = true;
                        dialogId = (byte) i;
                    }
                    if (dialogArmed || GameData.specialRooms[i][0] > currentTask) {
                        break;
                    }
                }
            }
            // The end room of the running task comes from the second entry of its pair.
            inTargetRoom = room == taskRooms[currentTask * 2 + 1];
        }
        spriteRows = null;
    }

    /**
     * The arrival delay starts with oldCollision true and animDone false. animRestart keeps its
     * value, so an earlier startAnim can make tickAnim run the delay twice.
     */
    private void resetAnim() {
        oldCollision = true;
        animDone = false;
        startAnimTicks = 0;
    }

    /**
     * Clears oldCollision, so tickAnim's first pass ends the delay rather than restarting it.
     */
    private void startAnim() {
        oldCollision = false;
        animRestart = true;
        animDone = false;
        startAnimTicks = 0;
    }

    /**
     * A pass is seven calls: six that count startAnimTicks up to 6 and one that ends the pass.
     * After startAnim alone, or enterRoom then startAnim, one pass sets animDone. After startAnim
     * then enterRoom, the first pass restarts and the second ends, 14 calls in all.
     */
    private void tickAnim() {
        if (animDone) {
            return;
        }
        if (startAnimTicks > 5) {
            if (animRestart && oldCollision) {
                animRestart = false;
                startAnimTicks = 0;
            } else {
                oldCollision = true;
                animRestart = false;
                animDone = true;
                startAnimTicks = 0;
            }
        } else {
            startAnimTicks++;
        }
    }

    /**
     * Arena waves come from brackets[cursor], starting at bracketOffset; every fighter gets a
     * fixed spawn point.
     */
    public void spawnArenaWave() {
        // x, y pairs of the fixed spawn points
        int[] positions = {131, 136, 131, 154, 131, 172, 29, 136, 29, 154, 29, 172, 154, 136, 154, 154, 154, 172};
        enemyCount = 0;
        enemies2 = null;
        patterns = null;
        eventIndex = -1;
        // The layout row holds the entrant count at bracketOffset and the kinds right after it. There are
        // nine spawn points, so the count must not exceed 9.
        enemies2 = new Actor[GameData.brackets[cursor][bracketOffset]];
        for (int i = 0; i < enemies2.length; i++) {
            enemies2[i] = new Actor();
            enemies2[i].setup(GameData.brackets[cursor][i + bracketOffset + 1], 1, 1, 2, 2, positions[i * 2],
                    positions[i * 2 + 1]);
            // Fighters start with the HP that heroStats gives their kind.
            enemies2[i].maxHp = enemies2[i].hp = heroStats[enemies2[i].kind];
            enemies2[i].groupId = 2;
            // Every arena fighter gets mode 2, so roomLocked is set whenever the wave has at least
            // one fighter.
            enemies2[i].mode = 2;
            if (enemies2[i].mode == 2) {
                roomLocked = true;
            }
        }
        // enemyCount matches the array length, and updateDyingActors counts it down to trigger the
        // next wave.
        enemyCount = GameData.brackets[cursor][bracketOffset];
    }

    /**
     * forceMode comes from enterRoom's random roll. Each stageActors row is ten shorts; setup
     * receives fields 0, 5, 4, 3, 7, 1 and 2 in that order, and field 6 is a trigger id.
     */
    public void spawnRoomActors(boolean forceMode) {
        enemies2 = null;
        patterns = null;
        groupFlags = null;
        byte maxGroup = 0;
        int triggerCount = 0;
        eventIndex = -1;
        // Actors come from the current room, so enterRoom must set currentRoom before calling
        // this.
        if (GameData.stageActors[currentRoom].length != 0) {
            enemies2 = new Actor[GameData.stageActors[currentRoom].length];
            for (int i = 0; i < enemies2.length; i++) {
                enemies2[i] = new Actor();
                enemies2[i].setup(GameData.stageActors[currentRoom][i][0], GameData.stageActors[currentRoom][i][5],
                        GameData.stageActors[currentRoom][i][4], GameData.stageActors[currentRoom][i][3],
                        GameData.stageActors[currentRoom][i][7], GameData.stageActors[currentRoom][i][1],
                        GameData.stageActors[currentRoom][i][2]);
                // HP comes from heroStats by kind, as for arena fighters.
                enemies2[i].maxHp = enemies2[i].hp = heroStats[enemies2[i].kind];
                if (enemies2[i].groupId > maxGroup) {
                    maxGroup = enemies2[i].groupId;
                }
                // forceMode turns every actor except mode 4 into mode 2. That also sets twinkling,
                // which enterRoom cleared beforehand.
                if (enemies2[i].mode != 4 && forceMode) {
                    enemies2[i].mode = 2;
                }
                if (enemies2[i].mode == 2) {
                    roomLocked = true;
                }
                if (enemies2[i].mode == 4 && GameData.stageActors[currentRoom][i][6] != 0) {
                    triggerCount++;
                }
            }
            // One flag per group id from 0 to the largest id in the room.
            groupFlags = new boolean[maxGroup + 1];
            // Trigger hotspots exist only in room 60; anywhere else the count is dropped to 0 and
            // patterns stays null.
            if (currentRoom != 60) {
                triggerCount = 0;
            }
            if (triggerCount > 0) {
                // trigger id, bounding box around the actor, pattern kind
                patterns = new short[triggerCount][6];
                int index = 0;
                for (int i = 0; i < enemies2.length; i++) {
                    if (enemies2[i].mode == 4) {
                        enemies2[i].triggerId = (byte) GameData.stageActors[currentRoom][i][6];
                        patterns[index][0] = GameData.stageActors[currentRoom][i][6];
                        // The hotspot spans 15 pixels either side of the actor and 10 above and
                        // below. Trigger ids not listed in the switch keep pattern code 0.
                        patterns[index][1] = (short) (enemies2[i].x - 15);
                        patterns[index][2] = (short) (enemies2[i].y - 10);
                        patterns[index][3] = (short) (enemies2[i].x + 15);
                        patterns[index][4] = (short) (enemies2[i].y + 10);
                        switch (GameData.stageActors[currentRoom][i][6]) {
                            case 19:
                                patterns[index][5] = 1;
                                break;
                            case 20:
                                patterns[index][5] = 0;
                                break;
                            case 27:
                                patterns[index][5] = 2;
                                break;
                            case 29:
                                patterns[index][5] = 3;
                                break;
                            case 30:
                                patterns[index][5] = 5;
                                break;
                            case 31:
                                patterns[index][5] = 6;
                                break;
                            case 32:
                                patterns[index][5] = 4;
                                break;
                            default:
                                break;
                        }
                        index++;
                    }
                }
            }
        }
    }

    /**
     * flatIndex(a, b, c) is a + b * c, so each stat is base + level * step. For example, a weapon
     * row {10, 5, 7, 9} at level 2 gives 5 + 2 * 10 = 25 for its first power. Levels come from
     * statLevels[(i + 1) * 2], the even level slots 2 to 18.
     */
    public void computeStats() {
        heroStats[0] = flatIndex(GameData.heroStatTable[0], statLevels[0], GameData.heroStatTable[1]);
        for (int i = 0; i < 9; i++) {
            weaponStats[i][0] = flatIndex(GameData.weaponTable[i][1], statLevels[(i + 1) * 2], GameData.weaponTable[i][0]);
            weaponStats[i][1] = flatIndex(GameData.weaponTable[i][2], statLevels[(i + 1) * 2], GameData.weaponTable[i][0]);
            weaponStats[i][2] = flatIndex(GameData.weaponTable[i][3], statLevels[(i + 1) * 2], GameData.weaponTable[i][0]);
            weaponRange[i] = flatIndex(240, statLevels[14], 240);
        }
    }

    /**
     * restoreState runs first, so a wipe reaching phase 2 switches screens before the key handler
     * and the update for that screen run.
     */
    public void tick() {
        restoreState();
        if (keyHeld) {
            handleKey();
        }
        updateScreen();
    }

    public void updateScreen() {
        // totalTicks starts at -1, so the first frame is 0 and hitsTaken resets on frames 0,
        // 100, 200 and so on. It keeps counting while paused, but stateTicks does not.
        totalTicks++;
        if (totalTicks % 100 == 0) {
            hitsTaken = 0;
        }
        if (paused) {
            return;
        }
        stateTicks++;
        switch (levelId) {
            case 0:
                if (audioConfigured) {
                    stateTicks = 0;
                }
                break;
            case 1:
                // stateTicks is already 1 on the first frame, so it loads loadQueue[0] then. The
                // text files are read once, on that first frame. When the queue is used up, the
                // title screen is requested with a wipe.
                if (stateTicks - 1 < loadQueue.length) {
                    loadImageSheet(loadQueue[stateTicks - 1]);
                    if (stateTicks == 1) {
                        GameData.policeLines = readLines("/data/other/police.txt");
                        GameData.tips = readLines("/data/other/tips.txt");
                        GameData.roomNames = readLines("/data/other/room_name.txt");
                        GameData.dialogTexts = readLines("/data/other/dialog.txt");
                        GameData.longWords = readLines("/data/other/c_word_long.txt");
                        GameData.hintTexts = readLines("/data/other/tishi.txt");
                        GameData.infoLines = readLines("/data/other/info.txt");
                        GameData.helpTexts = readLines("/data/other/help.txt");
                    }
                    break;
                }
                setState(15, 0);
                break;
            case 2:
                // The menu copies menuCursor into displayMode only when the fade is one step from
                // its target or not running.
                if (absValue(fadeLevel - fadeTarget) == 1 || !fading) {
                    displayMode = menuCursor;
                }
                stepFade();
                break;
            case 5:
                // Order matters: the player's action is applied before the camera follows,
                // triggers and sprites read the new positions, enemy actions are set before AI
                // picks the next ones, and doors run before combat, so the player can leave a room
                // before being hit.
                updatePlayer();
                updateDyingActors();
                updateCamera();
                tickFrame();
                checkTriggers();
                buildSpriteRows();
                updateRoomEnemies();
                updateEnemies();
                handleDoors();
                checkCombat();
                updateDying();
                applyHeldKey();
                stepFade();
                tickAnim();
                // The hero is positioned after enterRoom, so the scroll that enterRoom derives from
                // the hero uses the position from before the move.
                if (currentRoom == 67 && stateTicks >= 500) {
                    player.facing = 0;
                    player.motion = 1;
                    player.pose = 1;
                    enterRoom(60);
                    player.x = 60;
                    player.y = 150;
                    player.momentum = 0;
                    startAnim();
                    setState(5, 5);
                    queueEvent(25);
                }
                if (currentRoom == 61 && exitReached) {
                    queueEvent(27);
                }
                break;
            case 9:
                if (stateTicks > 60) {
                    setState(15, 0);
                }
                break;
            case 14:
                transition = heldKey == 4;
                updateScroll();
                break;
            case 18:
            case 27:
                updateScroll();
                updateSlide();
                break;
            case 19:
                // With no player the loading steps are skipped and tick 4 runs at once. Otherwise
                // tick 1 may place the player at base, tick 2 finds the target area and releases
                // the old sheet, tick 3 loads the new sheet, and tick 4 switches to nextState with
                // mode 5.
                if (player == null) {
                    stateTicks = 4;
                }
                if (stateTicks == 1) {
                    if (nextRoom == -1) {
                        placeHeroAtBase();
                    }
                    break;
                }
                if (stateTicks == 2) {
                    for (int i = 0; i < GameData.roomRanges.length; i++) {
                        // roomRanges holds one inclusive room range per area, and the first match
                        // wins.
                        if (nextRoom >= GameData.roomRanges[i][0] && nextRoom <= GameData.roomRanges[i][1]) {
                            targetResource = i;
                            break;
                        }
                    }
                    if (targetResource != currentResource && currentResource != -1) {
                        releaseImageSheet(GameData.ids[currentResource]);
                    }
                    break;
                }
                if (stateTicks == 3) {
                    if (targetResource != currentResource) {
                        currentResource = targetResource;
                        loadImageSheet(GameData.ids[currentResource]);
                    }
                    break;
                }
                if (stateTicks == 4) {
                    bonusScore = 0;
                    setState(nextState, 5);
                }
                break;
            case 20:
                if (absValue(fadeLevel - fadeTarget) == 1 || !fading) {
                    if (!columnMode) {
                        shownChapter = chapter;
                    } else {
                        actorIndex = restartChoice;
                    }
                }
                stepFade();
                updateScroll();
                break;
            case 21:
            case 25:
            case 26:
                // Shop lists slide only in substate 1.
                if (subState == 1) {
                    updateSlide();
                }
                break;
            case 22:
                if (displayType == 1) {
                    updateAnimation();
                    break;
                }
                if (displayType == 2) {
                    tickIdle();
                }
                break;
            case 24:
                if (spinning) {
                    updateReels();
                }
                break;
            case 31:
                if ((absValue(fadeLevel - fadeTarget) == 1 || !fading) && columnMode) {
                    selectedItem = hoverItem;
                }
                stepFade();
                break;
            case 33:
                // Competition pages below 11 slide their lists; the fight page runs tickFrame
                // instead.
                if (arenaPage < 11) {
                    updateSlide();
                    break;
                }
                tickFrame();
                break;
            default:
                break;
        }
        // On the room screen the track follows the task: 6 in the task's end room, stageMusic
        // elsewhere during a task, and 3 outside tasks.
        if (musicEnabled) {
            byte track = musicByScreen[levelId];
            if (levelId == 5) {
                if (currentTask >= 0) {
                    if (taskRooms[currentTask * 2 + 1] == currentRoom) {
                        track = 6;
                    } else {
                        track = stageMusic;
                    }
                } else {
                    track = 3;
                }
            }
            if (track != currentMusic) {
                currentMusic = track;
                // these screens keep playing whatever track was chosen last
                musicByScreen[22] = currentMusic;
                musicByScreen[30] = currentMusic;
                musicByScreen[18] = currentMusic;
                musicByScreen[6] = currentMusic;
                musicByScreen[27] = currentMusic;
                musicByScreen[19] = currentMusic;
                musicByScreen[29] = currentMusic;
                musicByScreen[20] = currentMusic;
                musicByScreen[31] = currentMusic;
                musicByScreen[14] = currentMusic;
                musicByScreen[32] = currentMusic;
                // loadTrack does nothing while music is off, but currentMusic still changes, so
                // turning music on later must reset currentMusic to force a reload.
                loadTrack(currentMusic);
                startMusic();
            }
        }
    }

    /**
     * Each screen number has one draw call. Screens without a case (12, 31, 32, 35 and above 36)
     * draw nothing here, but updateWipe and onTick still run.
     */
    public void paint() {
        switch (levelId) {
            case 0:
                host.drawIntro();
                break;
            case 1:
                host.drawLoading();
                break;
            case 2:
                host.drawMenu();
                break;
            case 3:
                host.drawOpeningPages();
                break;
            case 4:
                host.drawTaskBrief();
                break;
            case 5:
                host.drawMap();
                break;
            case 6:
                host.drawPauseMenu();
                break;
            case 7:
                host.drawAnyKey();
                break;
            case 8:
                host.drawStory();
                break;
            case 9:
                host.drawBrand();
                break;
            case 10:
                host.drawDefeat();
                break;
            case 11:
                host.drawSettlement();
                break;
            case 13:
                host.drawRestartConfirm();
                break;
            case 14:
                host.drawNavigation();
                break;
            case 15:
                host.drawTitle();
                break;
            case 16:
                host.drawAbout();
                break;
            case 17:
                host.drawVolume();
                break;
            case 18:
                host.drawStatusTabs();
                break;
            case 19:
                host.drawLoadingText();
                break;
            case 20:
                host.drawMissions();
                break;
            case 21:
                host.drawFoodShop();
                break;
            case 22:
                host.drawCutscene();
                break;
            case 23:
                host.drawHelpPages();
                break;
            case 24:
                host.drawSlotMachine();
                break;
            case 25:
                host.drawWeaponShop();
                break;
            case 26:
                host.drawHelperShop();
                break;
            case 27:
                host.drawUpgrades();
                break;
            case 28:
                host.drawRewards();
                break;
            case 29:
                host.drawTaskBrief();
                break;
            case 30:
                host.drawDialog();
                break;
            case 33:
                host.drawCompetition();
                break;
            case 34:
                host.drawReturnConfirm(questStep);
                break;
            case 36:
                host.drawMoreGames();
                break;
            default:
                break;
        }
        host.updateWipe();
        host.onTick();
    }

    /**
     * The same code is also read every frame through heldKey by applyHeldKey while the room screen
     * is up.
     */
    public void keyPressed(int key) {
        this.heldKey = key;
        keyHeld = true;
        keyPending = true;
    }

    public void keyReleased(int key) {
        keyHeld = false;
        keyPending = false;
        // Releasing a different key keeps heldKey, so with two keys down the first one stays
        // active until it is released.
        if (heldKey == key) {
            heldKey = -1;
        }
    }

    public void handleKey() {
        // Keys are dropped while inputDelay is above 0. keyPending is consumed even when the
        // screen has no handler.
        if (keyPending && inputDelay <= 0) {
            keyPending = false;
            switch (levelId) {
                case 0:
                    if (blockedTop) {
                        handleSoundPromptKey(heldKey);
                    }
                    break;
                case 2:
                    onKeyCommand(heldKey);
                    break;
                case 3:
                    changePage(heldKey);
                    break;
                case 4:
                    handleConfirm(heldKey);
                    break;
                case 5:
                    handlePlayKey(heldKey);
                    break;
                case 6:
                    handlePauseMenuKey(heldKey);
                    break;
                case 7:
                    handleAnyKey(heldKey);
                    break;
                case 8:
                    handleEndingKey(heldKey);
                    break;
                case 10:
                    handleDefeatKey(heldKey);
                    break;
                case 11:
                    handleStageClearKey(heldKey);
                    break;
                case 13:
                    handleRestartConfirmKey(heldKey);
                    break;
                case 14:
                    handleMapKey(heldKey);
                    break;
                case 15:
                    handleTitleKey(heldKey);
                    break;
                case 16:
                    handleBack(heldKey);
                    break;
                case 17:
                    handleVolume(heldKey);
                    break;
                case 18:
                    handleStatusTabsKey(heldKey);
                    break;
                case 20:
                    handleTaskBoardKey(heldKey);
                    break;
                case 21:
                    handleBuyKey(heldKey);
                    break;
                case 22:
                    changePageIfEnabled(heldKey);
                    break;
                case 23:
                    handleHelpPagesKey();
                    break;
                case 24:
                    handleSlotMachineKey(heldKey);
                    break;
                case 25:
                    handleEquipKey(heldKey);
                    break;
                case 26:
                    handleHelperShopKey(heldKey);
                    break;
                case 27:
                    handleStatKey(heldKey);
                    break;
                case 28:
                    handleAnyKey(heldKey);
                    break;
                case 29:
                    handleConfirm(heldKey);
                    break;
                case 30:
                    handleDialogKey(heldKey);
                    break;
                case 33:
                    onKeyArena(heldKey);
                    break;
                case 34:
                    handlePromptKey(heldKey);
                    break;
                case 36:
                    handleMoreGamesKey(heldKey);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles the state-34 prompt. questStep 0 asks about abandoning the task or returning to
     * base, 1 offers paid travel, and 2 shows a notice that needs no action.
     */
    private void handlePromptKey(int key) {
        switch (key) {
            case 2:
            case 3:
                choiceIndex = choiceIndex == 1 ? 0 : 1;
                break;
            case 4:
            case 5:
                if (choiceIndex == 0) {
                    if (questStep == 0) {
                        if (currentTask >= 0) {
                            nextState = 5;
                            // player.reset would clear facing and pose, so both are held aside and
                            // restored before stats and HP are rebuilt.
                            distance = player.facing;
                            savedAnim = player.pose;
                            player.reset(0, 0, 0);
                            player.facing = (byte) distance;
                            player.pose = (byte) savedAnim;
                            recalcStats();
                            player.hp = heroStats[0];
                            // After beginExit the player is at base, and the plan and theme are
                            // taken from currentTask before it becomes -1.
                            beginExit(difficulty == 1);
                            loadStagePlan(currentTask);
                            stageTheme = (byte) (1 + currentTask % 9);
                            currentTask = -1;
                            inBattle = false;
                            queueEvent(6);
                            freezeTimer = 0;
                            placeHeroAtBase();
                            setState(19, 5);
                            break;
                        }
                        returnToBase();
                        break;
                    }
                    if (questStep == 1) {
                        // Travel costs 200. Unless rule 17 is set, the loading screen is requested
                        // for the task's start room; travelToTask then enters that room itself
                        // when rule 17 is clear.
                        if (score >= 200) {
                            score -= 200;
                            if (!planFlags[17]) {
                                nextState = 5;
                                nextRoom = taskRooms[currentTask * 2];
                                setState(19, 2);
                            }
                            travelToTask();
                            break;
                        }
                        questStep = 2;
                        break;
                    }
                    if (questStep == 2) {}
                    break;
                }
                setState(5, 2);
                break;
            case 6:
                setState(5, 2);
                break;
            default:
                break;
        }
    }

    /**
     * key is an input code handled per arenaPage, which acts as this screen's substate. Codes 0 and
     * 1 move cursor, 2 and 3 change listSelected or flip a two-way choice, 4 and 5 confirm, and 6
     * backs out one level.
     */
    private void onKeyArena(int key) {
        switch (key) {
            case 0:  // '\0'
                switch (arenaPage) {
                    case 1: // '\001'
                        if (cursor > 0) {
                            cursor--;
                        } else {
                            cursor = lines - 1;
                        }
                        break;

                    case 2: // '\002'
                        if (cursor > 0) {
                            cursor--;
                        } else {
                            cursor = lines - 1;
                        }
                        break;

                    case 4: // '\004'
                        // On page 4, while a slide runs (moveLock non-zero) the cursor does not
                        // move.
                        if (moveLock != 0) {
                            break;
                        }
                        if (cursor > 0) {
                            cursor--;
                        } else {
                            cursor = lines - 1;
                        }
                        moveLock = 2;
                        break;

                    case 8: // '\b'
                    case 9: // '\t'
                    case 10: // '\n'
                        // On the round lists the cursor moves freely inside the visible rows. At
                        // the top visible row with rows above it, moving also starts an upward
                        // slide with moveLock 2, and a key that arrives during the slide is
                        // dropped.
                        if (cursor < 6 && cursor > 0 && cursorStep == 0) {
                            if (moveLock != 0) {
                                break;
                            }
                            moveLock = 2;
                        }
                        if (cursor > 0) {
                            cursor--;
                            if (cursorStep > 0) {
                                cursorStep--;
                            }
                        }
                        break;
                }
                break;

            case 1: // '\001'
                switch (arenaPage) {
                    case 1: // '\001'
                        if (cursor < lines - 1) {
                            cursor++;
                        } else {
                            cursor = 0;
                        }
                        break;

                    case 2: // '\002'
                        if (cursor < lines - 1) {
                            cursor++;
                        } else {
                            cursor = 0;
                        }
                        break;

                    case 4: // '\004'
                        if (moveLock != 0) {
                            break;
                        }
                        if (cursor < lines - 1) {
                            cursor++;
                        } else {
                            cursor = 0;
                        }
                        moveLock = 1;
                        break;

                    case 8: // '\b'
                    case 9: // '\t'
                    case 10: // '\n'
                        // The matching case for moving down: at the bottom visible row (cursorStep
                        // 4) with more rows below, the move also starts a downward slide with
                        // moveLock 1.
                        if (cursor >= 4 && cursor < lines - 1 && cursorStep == 4) {
                            if (moveLock != 0) {
                                break;
                            }
                            moveLock = 1;
                        }
                        if (cursor < lines - 1) {
                            cursor++;
                            if (cursorStep < 4) {
                                cursorStep++;
                            }
                        }
                        break;
                }
                break;

            case 2: // '\002'
                switch (arenaPage) {
                    case 4: // '\004'
                        if (listSelected > 0) {
                            listSelected--;
                        } else {
                            // listSelected wraps over 0 to listCount - 1. Substate 4 is entered with
                            // listCount set to 3, which gives 0 to 2.
                            listSelected = listCount - 1;
                        }
                        break;

                    case 5: // '\005'
                    case 6: // '\006'
                    case 7: // '\007'
                        cursor = cursor != 1 ? 1 : 0;
                        break;
                }
                break;

            case 3: // '\003'
                switch (arenaPage) {
                    case 4: // '\004'
                        if (listSelected < listCount - 1) {
                            listSelected++;
                        } else {
                            listSelected = 0;
                        }
                        break;

                    case 5: // '\005'
                    case 6: // '\006'
                    case 7: // '\007'
                        cursor = cursor != 0 ? 0 : 1;
                        break;
                }
                break;

            case 4: // '\004'
            case 5: // '\005'
                switch (arenaPage) {
                    case 0: // '\0'
                        // currentTask 20 leaves this screen at once instead of opening the menu.
                        if (currentTask == 20) {
                            setState(5, 2);
                            break;
                        }
                        // brackets is cleared here and reloaded when a box is picked on page 2.
                        GameData.brackets = null;
                        arenaPage = 1;
                        lines = 3;
                        cursor = 0;
                        break;

                    case 1: // '\001'
                        if (cursor == 0) {
                            lines = 3;
                            cursor = 0;
                            arenaPage = 2;
                        } else {
                            if (cursor == 1) {
                                arenaPage = 3;
                                break;
                            }
                            if (cursor == 2) {
                                lines = 3;
                                cursor = 0;
                                listCount = 3;
                                arenaPage = 4;
                                scrollPos = 0;
                                scrollStep = 10;
                                // Three lines give 10 * (15 - 5) = 100 as the page-4 scroll limit.
                                scrollLimit = scrollStep * (lines * 5 - 5);
                                cursorStep = 0;
                            }
                        }
                        break;

                    case 2: // '\002'
                        if (cursor == 0) {
                            arenaPage = 5;
                            chosenBox = cursor;
                            cursor = 0;
                            // Each box has its own table file, BOX0 to BOX2, with one row per
                            // round.
                            GameData.brackets = loadIntTable("/data/num/BOX0.UFO");
                        } else {
                            if (cursor == 1) {
                                // Box 1 needs unlockedBox 1 and box 2 needs unlockedBox 2. unlockedBox rises by one,
                                // up to 2, each time a box is finished, so boxes open in order.
                                if (unlockedBox > 0) {
                                    arenaPage = 6;
                                    chosenBox = cursor;
                                    cursor = 0;
                                    GameData.brackets = loadIntTable("/data/num/BOX1.UFO");
                                }
                                break;
                            }
                            if (cursor == 2 && unlockedBox > 1) {
                                arenaPage = 7;
                                chosenBox = cursor;
                                cursor = 0;
                                GameData.brackets = loadIntTable("/data/num/BOX2.UFO");
                            }
                        }
                        break;

                    case 3: // '\003'
                        arenaPage = 1;
                        break;

                    case 4: // '\004'
                        listSelected = 0;
                        arenaPage = 1;
                        break;

                    case 5: // '\005'
                        // Entering box 0 costs 100; row 1 goes back to the box choice. With too
                        // little score, bannerType 5 is set and the page stays.
                        if (score >= 100) {
                            if (cursor == 0) {
                                arenaPage = 8;
                                lines = 9;
                                scrollPos = 0;
                                scrollStep = 10;
                                // Nine rounds give a scroll limit of 10 * (90 - 10) = 800.
                                scrollLimit = scrollStep * (lines * 10 - 10);
                                cursor = 0;
                                cursorStep = 0;
                                score -= 100;
                            } else {
                                arenaPage = 2;
                                cursor = 0;
                            }
                        } else {
                            bannerType = 5;
                        }
                        break;

                    case 6: // '\006'
                        if (score >= 300) {
                            if (cursor == 0) {
                                arenaPage = 9;
                                lines = 9;
                                scrollPos = 0;
                                scrollStep = 10;
                                scrollLimit = scrollStep * (lines * 10 - 10);
                                cursor = 0;
                                cursorStep = 0;
                                score -= 300;
                            } else {
                                arenaPage = 2;
                                cursor = 0;
                            }
                        } else {
                            bannerType = 5;
                        }
                        break;

                    case 7: // '\007'
                        if (score >= 500) {
                            if (cursor == 0) {
                                arenaPage = 10;
                                lines = 9;
                                scrollPos = 0;
                                scrollStep = 10;
                                scrollLimit = scrollStep * (lines * 10 - 10);
                                cursor = 0;
                                cursorStep = 0;
                                score -= 500;
                            } else {
                                arenaPage = 2;
                                cursor = 0;
                            }
                        } else {
                            bannerType = 5;
                        }
                        break;

                    // Box stages fall through, so a lower box also accepts the later limits.
                    case 8: // '\b'
                        if (cursor <= unlockedRounds[0]) {
                            player.actionState = 0;
                            lines = 0;
                            scrollPos = 0;
                            scrollStep = 0;
                            arenaPage = 11;
                            // savedLevel keeps the level that was in play before the box, and
                            // substate 30 puts it back into currentLevel. A row beyond every
                            // checked limit does nothing, so the list stays open.
                            savedLevel = currentLevel;
                        }
                    case 9: // '\t'
                        if (cursor <= unlockedRounds[1]) {
                            player.actionState = 0;
                            lines = 0;
                            scrollPos = 0;
                            scrollStep = 0;
                            arenaPage = 11;
                            savedLevel = currentLevel;
                        }
                    case 10: // '\n'
                        if (cursor <= unlockedRounds[2]) {
                            player.actionState = 0;
                            lines = 0;
                            scrollPos = 0;
                            scrollStep = 0;
                            arenaPage = 11;
                            savedLevel = currentLevel;
                        }
                        break;

                    case 11: // '\013'
                        // inArena is set before enterRoom, so enterRoom loads task file 10 and
                        // spawns the first wave through spawnArenaWave. The level switches to 5,
                        // 10 or 15 for the chosen box.
                        currentLevel = boxIndices[chosenBox];
                        inArena = true;
                        enterRoom(44);
                        startAnim();
                        player.begin(1);
                        nextState = 5;
                        nextRoom = 44;
                        setState(19, 2);
                        break;

                    case 30: // '\036'
                        // Leaving the competition restores the level and resets the wave state.
                        // The player ends at (98, 148) in the base room after placeHeroAtBase.
                        currentLevel = savedLevel;
                        inArena = false;
                        bracketOffset = 0;
                        entrantsShown = false;
                        slideX = 0;
                        entrantIndex = 0;
                        nextState = 5;
                        placeHeroAtBase();
                        setState(19, 2);
                        placeHeroAtBase();
                        startAnim();
                        player.x = 98;
                        player.y = 148;
                        arenaPage = 0;
                        // Finishing a box pays 50000, 150000 or 500000. Box 1 also switches the
                        // player to kind 5, keeping a charged weapon kind in savedWeapon and
                        // lastWeapon.
                        if (finished) {
                            if (chosenBox == 0) {
                                score += 50000;
                            } else if (chosenBox == 1) {
                                score += 150000;
                                if (player.kind == 1 || player.kind == 6 || player.kind == 7) {
                                    player.savedWeapon = player.lastWeapon = player.kind;
                                    player.kind = 5;
                                } else {
                                    player.kind = 5;
                                }
                            } else if (chosenBox == 2) {
                                score += 500000;
                                bonusEarned = true;
                            }
                            // unlockedBox is capped at 2, the highest value the box choice checks.
                            if (unlockedBox < 2) {
                                unlockedBox++;
                            }
                            finished = false;
                        }
                        break;
                }
                break;

            case 6: // '\006'
                switch (arenaPage) {
                    case 0: // '\0'
                        setState(5, 2);
                        break;

                    case 1: // '\001'
                        setState(5, 2);
                        break;

                    case 2: // '\002'
                        arenaPage = 1;
                        break;

                    case 3: // '\003'
                        arenaPage = 1;
                        break;

                    case 4: // '\004'
                        listSelected = 0;
                        arenaPage = 1;
                        cursor = 2;
                        lines = 3;
                        break;

                    case 5: // '\005'
                    case 6: // '\006'
                    case 7: // '\007'
                        arenaPage = 2;
                        cursor = 0;
                        break;

                    case 8: // '\b'
                    case 9: // '\t'
                    case 10: // '\n'
                        // Backing out of a round list leaves the competition entirely and puts the
                        // player at (98, 148) in the base room.
                        arenaPage = 0;
                        cursor = 0;
                        setState(5, 2);
                        inArena = false;
                        placeHeroAtBase();
                        startAnim();
                        player.x = 98;
                        player.y = 148;
                        break;
                }
                break;
        }
    }

    private void changePage(int key) {
        // Codes 2 and 3 cycle pageIndex over 0 to lastPage with wraparound.
        if (key == 2) {
            pageIndex--;
            if (pageIndex < 0) {
                pageIndex = lastPage;
            }
        } else if (key == 3) {
            pageIndex++;
            if (pageIndex > lastPage) {
                pageIndex = 0;
            }
        }
        if (key == 6) {
            setState(5, 2);
            // Code 6 also sets animating2 as it leaves.
            animating2 = true;
        }
    }

    private void changePageIfEnabled(int key) {
        // Paging works only while displayType is 0, but code 6 ends the stage regardless.
        if (displayType == 0) {
            if (key == 2) {
                pageIndex--;
                if (pageIndex < 0) {
                    pageIndex = lastPage;
                }
            } else if (key == 3) {
                pageIndex++;
                if (pageIndex > lastPage) {
                    pageIndex = 0;
                }
            }
        }
        if (key == 6) {
            endCutscene();
        }
    }

    private void handleDialogKey(int key) {
        switch (key) {
            case 2: // '\002'
            case 3: // '\003'
                switch (dialogId) {
                    case 21: // '\025'
                    case 34: // '"'
                    case 85: // 'U'
                        // Dialogs 21, 34 and 85 offer a two-way choice that codes 2 and 3 toggle.
                        if (dialogChoice == 0) {
                            dialogChoice = 1;
                        } else {
                            dialogChoice = 0;
                        }
                        break;
                }
                break;

            case 4: // '\004'
            case 5: // '\005'
                // dialogLine is the page within dialogScripts[dialogId]. Confirming on the last
                // page hands off to closeDialog instead of advancing.
                if (dialogLine >= GameData.dialogScripts[dialogId].length - 1) {
                    closeDialog();
                    break;
                }
                dialogLine++;
                break;

            // Skipping sets dialogChoice 1 on frames 21, 34, 83 and 85 before handing off. Frame 83
            // is set here but is not toggled by codes 2 and 3.
            case 6: // '\006'
                switch (dialogId) {
                    case 21: // '\025'
                    case 34: // '"'
                    case 83: // 'S'
                    case 85: // 'U'
                        dialogChoice = 1;
                        break;
                }
                closeDialog();
                break;
        }
    }

    // This screen ignores key input.
    private void handleUnusedKey(int i) {
    }

    // This screen ignores key input.
    private void handleIdleKey(int i) {
    }

    private void handleSlotMachineKey(int key) {
        // While spinning is set, this handler ignores every key.
        if (spinning) {
            return;
        }
        switch (key) {
            case 0: // '\0'
                if (rulesOpen) {
                    // Starting from 0 or -35, code 0 always leaves rulesScroll at 0 and code 1 always
                    // leaves it at -35. Other start values move by 35 toward that range.
                    if (rulesScroll > -35) {
                        rulesScroll = 0;
                    } else {
                        rulesScroll += 35;
                    }
                } else {
                    stageIndex = stageIndex != 0 ? 0 : 1;
                }
                break;

            case 1: // '\001'
                if (rulesOpen) {
                    if (rulesScroll >= 0) {
                        rulesScroll -= 35;
                    } else {
                        rulesScroll = -35;
                    }
                } else {
                    stageIndex = stageIndex != 0 ? 0 : 1;
                }
                break;

            case 2: // '\002'
                if (stageIndex == 0) {
                    betIndex--;
                    if (betIndex < 0) {
                        betIndex = 2;
                    }
                } else {
                    optionIndex--;
                    if (optionIndex < 0) {
                        optionIndex = 2;
                    }
                }
                break;

            case 3: // '\003'
                if (stageIndex == 0) {
                    betIndex++;
                    if (betIndex > 2) {
                        betIndex = 0;
                    }
                } else {
                    optionIndex++;
                    if (optionIndex > 2) {
                        optionIndex = 0;
                    }
                }
                break;

            case 4: // '\004'
            case 5: // '\005'
                if (stageIndex == 0) {
                    stageIndex = 1;
                } else if (optionIndex == 0) {
                    // Row 1 with optionIndex 0 confirms only when score reaches the threshold for
                    // the chosen bet. Score is compared, not reduced, and betAmounts
                    // needs entries for levels 0 to 2. Otherwise the screen resets and exits.
                    if (stageIndex == 1 && score >= betAmounts[betIndex]) {
                        spinning = true;
                        leverPulling = true;
                        stateTicks = 0;
                        blinkTimer = 0;
                    } else {
                        blinkTimer = 0;
                        spinning = false;
                        // The reels are at rest here, so reelState still holds the defaults.
                        fullSpeedCount = 0;
                        setState(5, 2);
                    }
                } else if (optionIndex == 1) {
                    spinning = false;
                    leverPulling = false;
                    // This copies element by element, so reelState keeps its own arrays. Each
                    // reelState row must be at least as long as the matching reelDefaults row.
                    for (int j = 0; j < reelDefaults.length; j++) {
                        for (int i1 = 0; i1 < reelDefaults[j].length; i1++) {
                            reelState[j][i1] = reelDefaults[j][i1];
                        }
                    }
                    fullSpeedCount = 0;
                    blinkTimer = 0;
                    setState(5, 2);
                } else if (optionIndex == 2) {
                    rulesOpen = true;
                }
                break;

            case 6: // '\006'
                if (rulesOpen) {
                    rulesOpen = false;
                } else {
                    spinning = false;
                    leverPulling = false;
                    for (int k = 0; k < reelDefaults.length; k++) {
                        for (int j1 = 0; j1 < reelDefaults[k].length; j1++) {
                            reelState[k][j1] = reelDefaults[k][j1];
                        }
                    }
                    fullSpeedCount = 0;
                    blinkTimer = 0;
                    setState(5, 2);
                }
                break;
        }
    }

    private void handleRestartConfirmKey(int key) {
        switch (key) {
            case 2: // '\002'
            case 3: // '\003'
                // restartChoice alternates between 0 and 1 for either code.
                restartChoice = (restartChoice + 1) % 2;
                break;

            case 4: // '\004'
            case 5: // '\005'
                // A new game: resetDefaults fills fresh values, saveRecord writes them, and
                // loadGame reads them back and builds the player. The six base stats are copied
                // into both stat tables, and the loading screen then shows the opening pages.
                if (restartChoice == 0) {
                    player = null;
                    enemies2 = null;
                    resetDefaults();
                    saveRecord();
                    loadGame();
                    for (int j = 0; j < 6; j++) {
                        GameData.stats[j] = GameData.stageStats[j] = GameData.baseStats[j];
                    }
                    nextState = 3;
                    nextRoom = savedRoom;
                    setState(19, 0);
                    pageIndex = 0;
                    // The byte cast holds lengths up to 128 without wrapping, and pageIndex
                    // restarts at the first page.
                    lastPage = (byte) (pageSets[0].length - 1);
                } else {
                    openMainMenu();
                }
                break;

            case 6: // '\006'
                openMainMenu();
                break;
        }
    }

    private void handleShopKey(int key) {
        switch (key) {
            case 0: // '\0'
            case 1: // '\001'
                // choiceIndex picks one of two rows, and codes 0 and 1 both flip it.
                choiceIndex = choiceIndex == 1 ? 0 : 1;
                break;

            case 4: // '\004'
            case 5: // '\005'
                // The list size depends on the shop: 5 rows for food, 3 for helpers and 7 for
                // equipment. With 5 rows the scroll limit is 10 * (50 - 10) = 400.
                if (choiceIndex == 0) {
                    subState = 1;
                    cursorStep = 0;
                    if (levelId == 21) {
                        lines = 5;
                    } else if (levelId == 26) {
                        lines = 3;
                    } else if (levelId == 25) {
                        lines = 7;
                    }
                    cursor = 0;
                    scrollPos = 0;
                    scrollStep = 10;
                    scrollLimit = scrollStep * (lines * 10 - 10);
                    cursorStep = 0;
                } else if (!hintOpen) {
                    hintTextIndex++;
                    if (hintTextIndex >= GameData.hintTexts.length) {
                        hintTextIndex = 0;
                    }
                    hintOpen = true;
                }
                break;

            case 6: // '\006'
                if (choiceIndex == 0) {
                    setState(5, 2);
                    saveAndNotify();
                    subState = 0;
                } else {
                    choiceIndex = 0;
                    hintOpen = false;
                }
                break;
        }
    }

    private void handleBuyKey(int key) {
        if (subState == 0) {
            handleShopKey(key);
        } else if (subState == 1) {
            switch (key) {
                case 0: // '\0'
                    // Shop lists show four rows (cursorStep 0 to 3). Moving up from the top
                    // visible row, while rows remain above and the cursor is not on the last two
                    // rows, starts an upward slide, and keys are dropped until it ends.
                    if (shopCursor < lines - 2 && shopCursor > 0 && cursorStep == 0) {
                        if (moveLock != 0) {
                            break;
                        }
                        moveLock = 2;
                    }
                    if (shopCursor > 0) {
                        shopCursor--;
                        if (cursorStep > 0) {
                            cursorStep--;
                        }
                    }
                    break;

                case 1: // '\001'
                    // Moving down from the bottom visible row (cursorStep 3), with rows below,
                    // starts a downward slide the same way.
                    if (shopCursor >= 3 && shopCursor < lines - 1 && cursorStep == 3) {
                        if (moveLock != 0) {
                            break;
                        }
                        moveLock = 1;
                    }
                    if (shopCursor < lines - 1) {
                        shopCursor++;
                        if (cursorStep < 3) {
                            cursorStep++;
                        }
                    }
                    break;

                case 4: // '\004'
                case 5: // '\005'
                    // The price is also the amount added to hp, capped at maxHp. For
                    // example, price 30 with hp 90 and maxHp 100 gives 100.
                    if (score >= GameData.prices[0][shopCursor]) {
                        score -= GameData.prices[0][shopCursor];
                        player.hp += GameData.prices[0][shopCursor];
                        if (player.hp > player.maxHp) {
                            player.hp = player.maxHp;
                        }
                        bought = true;
                        animFrame = 0;
                    } else {
                        // Too little score switches to substate 2, and any confirm or back key
                        // returns to the list.
                        subState = 2;
                    }
                    break;

                case 6: // '\006'
                    setState(5, 2);
                    saveAndNotify();
                    break;
            }
        } else if (subState == 2) {
            switch (key) {
                case 4: // '\004'
                case 5: // '\005'
                case 6: // '\006'
                    subState = 1;
                    break;
                default:
                    break;
            }
        }
    }

    private void handleEquipKey(int key) {
        // Item ids offered by the equipment shop, one per row.
        int items[] = {1, 2, 3, 5, 6, 7, 8};
        if (subState == 0) {
            handleShopKey(key);
        } else if (subState == 1) {
            switch (key) {
                case 0: // '\0'
                    if (shopCursor < lines - 2 && shopCursor > 0 && cursorStep == 0) {
                        if (moveLock != 0) {
                            break;
                        }
                        moveLock = 2;
                    }
                    if (shopCursor > 0) {
                        shopCursor--;
                        if (cursorStep > 0) {
                            cursorStep--;
                        }
                    }
                    break;

                case 1: // '\001'
                    if (shopCursor >= 3 && shopCursor < lines - 1 && cursorStep == 3) {
                        if (moveLock != 0) {
                            break;
                        }
                        moveLock = 1;
                    }
                    if (shopCursor < lines - 1) {
                        shopCursor++;
                        if (cursorStep < 3) {
                            cursorStep++;
                        }
                    }
                    break;

                case 4: // '\004'
                case 5: // '\005'
                    // items maps the row to an item id, so shopCursor must stay below 7. lines
                    // is 7 only for levelId 25.
                    if (score >= GameData.prices[1][items[shopCursor]]) {
                        score -= GameData.prices[1][items[shopCursor]];
                        // Items 1 to 3 set kind 3 to 5. If the player held a charged kind (1, 6 or
                        // 7), the sub weapon first comes back from subWeapon and savedWeapon.
                        if (items[shopCursor] <= 3) {
                            if (player.kind == 1 || player.kind == 6 || player.kind == 7) {
                                player.kind = player.subWeapon;
                                player.subWeapon = player.savedWeapon;
                            }
                            player.kind = (byte) (items[shopCursor] + 2);
                        } else if (items[shopCursor] == 4) {
                            if (player.kind == 1 || player.kind == 6 || player.kind == 7) {
                                player.kind = player.subWeapon;
                                player.subWeapon = player.savedWeapon;
                            }
                            player.kind = 8;
                        } else {
                            // Items 5 and 7 buy the charged kinds 1 and 6. They replace the held
                            // kind if it is a charged one; otherwise they replace subWeapon when
                            // that is a charged kind, and otherwise only charges may change.
                            if (player.kind == 1 || player.kind == 6 || player.kind == 7) {
                                if (items[shopCursor] == 5) {
                                    player.kind = player.savedWeapon = 1;
                                }
                                if (items[shopCursor] == 7) {
                                    player.kind = player.savedWeapon = 6;
                                } else if (items[shopCursor] == 9) {
                                    player.kind = player.savedWeapon = 7;
                                }
                            } else if (player.subWeapon == 1 || player.subWeapon == 6 || player.subWeapon == 7) {
                                if (items[shopCursor] == 5) {
                                    player.subWeapon = player.savedWeapon = 1;
                                }
                                if (items[shopCursor] == 7) {
                                    player.subWeapon = player.savedWeapon = 6;
                                } else if (items[shopCursor] == 9) {
                                    player.subWeapon = player.savedWeapon = 7;
                                }
                            }
                            // Ids 6 and 8 change no weapon. They copy maxCharges0 into charges0 or
                            // maxCharges1 into charges1.
                            if (items[shopCursor] == 6) {
                                charges0 = maxCharges0;
                            } else if (items[shopCursor] == 8) {
                                charges1 = maxCharges1;
                            } else if (items[shopCursor] == 10) {
                                charges2 = maxCharges2;
                            }
                        }
                        bought = true;
                        animFrame = 0;
                        // Unlike food purchases, an equipment purchase saves the record at once.
                        saveAndNotify();
                    } else {
                        subState = 2;
                    }
                    break;

                case 6: // '\006'
                    setState(5, 2);
                    saveAndNotify();
                    break;
            }
        } else if (subState == 2) {
            switch (key) {
                case 4: // '\004'
                case 5: // '\005'
                case 6: // '\006'
                    subState = 1;
                    break;
                default:
                    break;
            }
        }
    }

    private void handleHelperShopKey(int key) {
        if (subState == 0) {
            handleShopKey(key);
        } else if (subState == 1) {
            switch (key) {
                case 0: // '\0'
                    if (shopCursor < lines - 2 && shopCursor > 0 && cursorStep == 0) {
                        if (moveLock != 0) {
                            break;
                        }
                        moveLock = 2;
                    }
                    if (shopCursor > 0) {
                        shopCursor--;
                        if (cursorStep > 0) {
                            cursorStep--;
                        }
                    }
                    break;

                case 1: // '\001'
                    if (shopCursor >= 3 && shopCursor < lines - 1 && cursorStep == 3) {
                        if (moveLock != 0) {
                            break;
                        }
                        moveLock = 1;
                    }
                    if (shopCursor < lines - 1) {
                        shopCursor++;
                        if (cursorStep < 3) {
                            cursorStep++;
                        }
                    }
                    break;

                case 4: // '\004'
                case 5: // '\005'
                    // The first confirm buys the helper in the selected slot and remembers the
                    // slot in pendingSlot. Any later confirm leaves the shop and saves, until the
                    // next visit.
                    if (pendingSlot == -1) {
                        if (score >= GameData.prices[2][shopCursor]) {
                            // inputValue is 0 after openShop, which marks the slot as active,
                            // since only -1 means empty.
                            activeItems[shopCursor] = inputValue;
                            score -= GameData.prices[2][shopCursor];
                            recalcStats();
                            // This check runs after recalcStats, so the refill uses the maxHp that
                            // recalcStats leaves.
                            if (activeItems[0] >= 0) {
                                player.hp = player.maxHp;
                            }
                            pendingSlot = shopCursor;
                        } else {
                            subState = 2;
                        }
                    } else {
                        setState(5, 2);
                        saveAndNotify();
                        pendingSlot = -1;
                    }
                    break;

                case 6: // '\006'
                    pendingSlot = -1;
                    setState(5, 2);
                    saveAndNotify();
                    break;
            }
        } else if (subState == 2) {
            switch (key) {
                case 4: // '\004'
                case 5: // '\005'
                case 6: // '\006'
                    subState = 1;
                    break;
                default:
                    break;
            }
        }
    }

    private void handleTaskBoardKey(int key) {
        // Keys are ignored while a slide or region animation runs and while showTime is set.
        if (levelScrollDir != 0) {
            return;
        }
        if (showTime) {
            return;
        }
        if (confirming) {
            switch (key) {
                case 2:
                    // Tier stays within 0 to 2 and does not wrap.
                    if (--tier < 0) {
                        tier = 0;
                    }
                    break;
                case 3:
                    if (++tier > 2) {
                        tier = 2;
                    }
                    break;
                case 4:
                case 5:
                    {
                        short stage = GameData.regionTasks[shownChapter][stageIndex];
                        // Stage ids come three to a key, so stage / 3 picks the key and taskRewardTable
                        // keeps four ints per key with the base price in the fourth. Multiplying
                        // before dividing by 100 avoids rounding the percent away: a base of 200
                        // at 150 percent gives 300. Chapter 0 is always free.
                        int price = GameData.taskRewardTable[stage / 3 * 4 + 3] * GameData.difficultyRates[tier] / 100;
                        if (shownChapter == 0) {
                            price = 0;
                        }
                        if (score < price) {
                            playerEffect = 5;
                        }
                        score -= price;
                        taskTier = tier;
                        stageChanged = false;
                        // Stage ids come three to a task, so dividing by 3 gives the task.
                        currentTask = GameData.regionTasks[shownChapter][stageIndex] / 3;
                        loadStagePlan(currentTask);
                        updateCellStates();
                        currentLevel = shownChapter;
                        confirming = false;
                        leaveTaskBoard();
                        // Tasks 0 to 25 start travel at once; later tasks go through the state-34
                        // prompt, which charges 200 for the trip.
                        if (currentTask >= 0 && currentTask <= 25) {
                            travelToTask();
                            break;
                        }
                        if (currentTask > 25) {
                            questStep = 1;
                            setState(34, 2);
                        }
                        break;
                    }
                case 6:
                    confirming = false;
                    if (!scrolling) {
                        updateCellStates();
                    }
                    if (shopMessage != -1) {
                        shopMessage = -1;
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (key) {
                case 0:
                    // The stage list shows five rows, with cursor from 0 to 4. Moving past
                    // the top or bottom row starts a scroll (2 up, 1 down) in place of moving the
                    // cursor.
                    if (stageIndex < 5 && stageIndex > 0 && cursor == 0) {
                        if (levelScrollDir != 0) {
                            return;
                        }
                        levelScrollDir = 2;
                    }
                    // stageIndex and cursor move together, but cursor stops at the visible edge (0
                    // or 4) while stageIndex keeps going.
                    if (stageIndex > 0) {
                        stageIndex--;
                        if (cursor > 0) {
                            cursor--;
                        }
                    }
                    break;
                case 1:
                    if (stageIndex >= 4 && stageIndex < taskLimit && cursor == 4) {
                        if (levelScrollDir != 0) {
                            return;
                        }
                        levelScrollDir = 1;
                    }
                    if (stageIndex < taskLimit) {
                        stageIndex++;
                        if (cursor < 4) {
                            cursor++;
                        }
                    }
                    break;
                case 2:
                    if (levelScrollDir != 0) {
                        return;
                    }
                    // Left lowers chapter at once and starts the cascade animation. Right only
                    // starts the row animation, and updateScroll raises chapter when it ends.
                    if (chapter > 0) {
                        chapter--;
                        levelScrollDir = 4;
                        break;
                    }
                    chapter = 0;
                    break;
                case 3:
                    if (levelScrollDir != 0) {
                        return;
                    }
                    if (chapter < GameData.regionTasks.length - 1) {
                        levelScrollDir = 3;
                    }
                    break;
                case 4:
                case 5:
                    // only stages in state 1 or 2 can be chosen
                    if (cellKinds[GameData.regionTasks[shownChapter][stageIndex] / 3] != 1 && cellKinds[GameData.regionTasks[shownChapter][stageIndex] / 3] != 2) {
                        break;
                    }
                    // stageChanged is false when the chosen stage is the task already running.
                    stageChanged = GameData.regionTasks[shownChapter][stageIndex] / 3 != currentTask;
                    confirming = true;
                    // The confirmation opens with fadeLevel at 1.
                    fadeLevel = 1;
                    blockedTop = true;
                    break;
                case 6:
                    leaveTaskBoard();
                    break;
                default:
                    break;
            }
        }
    }

    public void leaveTaskBoard() {
        // Themes cycle through 1 to 9. A currentTask of 10 gives 2. Java's % keeps the sign, so a
        // currentTask of -1 gives theme 0.
        stageTheme = (byte) (1 + currentTask % 9);
        inBattle = false;
        saveAndNotify();
        setState(5, 2);
        if (currentTask >= 0) {
            // taskRooms stores two shorts per stage key. A second value of 60 marks a boss stage
            // and moves to that stage; 60 is also the stage handleEndingKey returns to.
            if (taskRooms[currentTask * 2 + 1] == 60) {
                inBattle = true;
                beginTask();
                enterRoom(taskRooms[currentTask * 2 + 1]);
            }
            if (currentRoom == taskRooms[currentTask * 2]) {
                inBattle = true;
                beginTask();
            }
        }
        if (planFlags[17]) {
            inBattle = true;
            beginTask();
        }
        if (currentTask >= 0 && !planFlags[17]) {
            queueEvent(29);
        }
        menuTab = 2;
    }

    private void handleStatusTabsKey(int key) {
        switch (key) {
            case 0:
                // Only tab 3 has a scrolling list, with five visible rows (cursorStep 0 to 4).
                if (menuTab == 3) {
                    if (itemIndex < 5 && itemIndex > 0 && cursorStep == 0) {
                        if (moveLock != 0) {
                            return;
                        }
                        moveLock = 2;
                    }
                    if (itemIndex > 0) {
                        itemIndex--;
                        if (cursorStep > 0) {
                            cursorStep--;
                        }
                    }
                }
                break;
            case 1:
                if (menuTab == 3) {
                    if (itemIndex >= 4 && itemIndex < lines - 1 && cursorStep == 4) {
                        if (moveLock != 0) {
                            return;
                        }
                        moveLock = 1;
                    }
                    if (itemIndex < lines - 1) {
                        itemIndex++;
                        if (cursorStep < 4) {
                            cursorStep++;
                        }
                    }
                }
                break;
            case 2:
                // Tabs wrap over GameData.tabIcons, one tab per icon.
                if (detailOpen == 0 && --menuTab < 0) {
                    menuTab = (byte) (GameData.tabIcons.length - 1);
                }
                break;
            case 3:
                if (detailOpen == 0 && ++menuTab > GameData.tabIcons.length - 1) {
                    menuTab = 0;
                }
                break;
            case 4:
            case 5:
                // On tab 2 the confirm key abandons the running task, or leaves the competition
                // when inArena is set. With no task outside the competition it does nothing.
                if (menuTab == 2) {
                    if (!inArena) {
                        if (currentTask >= 0) {
                            // hero.reset wipes the animation, so kind and subWeapon are saved
                            // before the call and restored after it to keep the current pose.
                            savedAnim = player.kind;
                            frameDelay = player.subWeapon;
                            player.reset(0, 0, 0);
                            player.kind = (byte) savedAnim;
                            player.subWeapon = (byte) frameDelay;
                            recalcStats();
                            beginExit(difficulty == 1);
                            // The plan and theme must be taken from currentTask before it is set to
                            // -1, which marks that no stage is chosen.
                            loadStagePlan(currentTask);
                            stageTheme = (byte) (1 + currentTask % 9);
                            currentTask = -1;
                            inBattle = false;
                            queueEvent(6);
                            dialogLine = 0;
                            nextState = 5;
                            placeHeroAtBase();
                            setState(19, 2);
                        }
                        break;
                    }
                    currentLevel = savedLevel;
                    inArena = false;
                    enemyCount = 0;
                    entrantsShown = false;
                    entrantIndex = 0;
                    bracketOffset = 0;
                    nextState = 5;
                    placeHeroAtBase();
                    setState(19, 2);
                    beginExit(difficulty == 1);
                    startAnim();
                    player.x = 98;
                    player.y = 148;
                    arenaPage = 0;
                }
                break;
            case 6:
                if (detailOpen == 0) {
                    setState(5, 2);
                    break;
                }
                detailOpen = 0;
                break;
            default:
                break;
        }
        // Any key above 0 refreshes the tab icon; code 0 leaves it as it was.
        if (key > 0) {
            menuSprites[0].frame = GameData.tabIcons[menuTab];
        }
    }

    private void handleVolume(int key) {
        if (key == 2) {
            // Volume stops at 0, and reaching 0 stops and closes the music player.
            if (--volume < 0) {
                volume = 0;
            }
            // Stepping down while music is marked off but volume is still above 0 sets
            // currentMusic to -1, so updateScreen reloads the track.
            if (!musicEnabled && volume > 0) {
                currentMusic = -1;
            }
            musicEnabled = volume != 0;
            if (!musicEnabled) {
                stopMusic();
            } else {
                volumeControl.setLevel(volume * 10);
            }
        }
        if (key == 3) {
            // Volume stops at 8. Turning music back on restarts with the track of screen 17 before
            // the level is set.
            if (++volume > 8) {
                volume = 8;
            }
            if (!musicEnabled) {
                musicEnabled = true;
                currentMusic = musicByScreen[17];
                loadTrack(currentMusic);
                startMusic();
            }
            volumeControl.setLevel(volume * 10);
        } else if (key == 6) {
            musicEnabled = volume != 0;
            if (!musicEnabled) {
                stopMusic();
            }
            if (levelId != 2) {
                setState(prevState, 2);
            }
        }
    }

    private void handleHelpPagesKey() {
        // Reads heldKey directly rather than taking the code as a parameter.
        switch (heldKey) {
            case 2:
                if (--helpPage < 0) {
                    helpPage = (byte) (GameData.helpPages.length - 1);
                }
                break;
            case 3:
                if (++helpPage >= GameData.helpPages.length) {
                    helpPage = 0;
                }
                break;
            case 6:
                if (levelId != 2) {
                    setState(prevState, 2);
                }
                break;
            default:
                break;
        }
    }

    private void handleBack(int key) {
        if (key == 6) {
            setState(2, 2);
        }
    }

    private void handleConfirm(int key) {
        // Confirm returns to the room screen and restarts stateTicks. Rule 7 in updateTask depends
        // on stateTicks, so it counts from here.
        if (key == 5 || key == 4) {
            setState(5, 2);
            stateTicks = 0;
        }
    }

    private void handleMapKey(int key) {
        // transition is rewritten on every key, so it is true only right after key 4.
        transition = key == 4;
        switch (key) {
            case 6:
            case 14:
                setState(5, 2);
                break;
            default:
                break;
        }
    }

    private void handleStageClearKey(int key) {
        if (key == 5 || key == 4) {
            // Except on row 7, the board selection first moves one row down, as key 1 on the task
            // board does.
            if (stageIndex != 7) {
                if (stageIndex >= 4 && stageIndex < taskLimit && cursor == 4) {
                    if (levelScrollDir != 0) {
                        return;
                    }
                    levelScrollDir = 1;
                }
                if (stageIndex < taskLimit) {
                    stageIndex++;
                    if (cursor < 4) {
                        cursor++;
                    }
                }
            }
            nextState = 5;
            placeHeroAtBase();
            // The player goes back to base with full HP; heroHp -1 marks HP as not saved.
            beginExit(difficulty == 1);
            player.hp = player.maxHp;
            heroHp = -1;
            for (int i = 0; i < 9; i++) {
                // a finished chapter opens the next one
                if (counters[chapter * 9 + i] == counters[chapter * 9 + 7] && counters[chapter * 9 + 7] > 0 && chapter < 6) {
                    chapter++;
                    stageIndex = 0;
                    cursor = 0;
                    taskScroll = 0;
                }
                // Only chapter 0's slots, counters[0] to counters[8], decide isScripted.
                if (counters[i] > 0) {
                    isScripted = true;
                }
            }
            // Helper slots are emptied after every cleared stage.
            for (int i = 0; i < activeItems.length; i++) {
                activeItems[i] = -1;
            }
            setState(19, 2);
            // This screen replaces the 19 set just above and is shown only once, because
            // clearFlag is never cleared here.
            if (counters[61] > 0 && !clearFlag) {
                setState(8, 2);
                clearFlag = true;
            }
            saveAndNotify();
        }
    }

    private void handleAnyKey(int key) {
        // Any code above 0 returns to backState; code 0 does nothing.
        if (key > 0) {
            setState(backState, 2);
        }
    }

    private void handleDefeatKey(int key) {
        if (key == 6) {
            // heroHp -5 is overwritten by saveRecord below, which copies player.hp.
            heroHp = -5;
            // player.reset would clear kind and subWeapon, so they are held in savedAnim and
            // frameDelay and restored afterwards.
            savedAnim = player.kind;
            frameDelay = player.subWeapon;
            player.reset(0, 0, 0);
            player.kind = (byte) savedAnim;
            player.subWeapon = (byte) frameDelay;
            if (savedLevel != -1) {
                currentLevel = savedLevel;
                savedLevel = -1;
            }
            inArena = false;
            enemyCount = 0;
            entrantsShown = false;
            entrantIndex = 0;
            bracketOffset = 0;
            arenaPage = 0;
            // Losing during a task abandons it: helpers are emptied, the plan and theme come from
            // the task, and currentTask becomes -1.
            if (inBattle) {
                for (int i = 0; i < activeItems.length; i++) {
                    activeItems[i] = -1;
                }
                recalcStats();
                player.maxHp = heroStats[0];
                beginExit(difficulty == 1);
                loadStagePlan(currentTask);
                stageTheme = (byte) (1 + currentTask % 9);
                currentTask = -1;
                queueEvent(6);
                dialogLine = 0;
                inBattle = false;
                freezeTimer = 0;
                dialogArmed = false;
                dialogLine = -1;
            } else {
                beginExit(difficulty == 1);
            }
            recalcStats();
            player.maxHp = heroStats[0];
            // After beginExit the player is kept at least 20 pixels inside each edge of the room,
            // facing inward.
            if (player.x < 20) {
                player.x = 20;
                player.facing = 1;
            }
            if (player.x > roomWidth - 20) {
                player.x = roomWidth - 20;
                player.facing = 0;
            }
            loadStagePlan(currentTask);
            stageTheme = (byte) (1 + currentTask % 9);
            killPoints = 0;
            // With counters[25] set, the hero restarts at 50 HP rather than full.
            if (counters[25] <= 0) {
                player.hp = player.maxHp;
            } else {
                player.hp = 50;
            }
            saveRecord();
            nextState = 5;
            placeHeroAtBase();
            setState(19, 0);
        }
        // These lines are outside the key-6 branch, so they run for any key that reaches this
        // handler. The division is an integer one: 95 loses 9 and leaves 86, and a score below 10
        // loses nothing.
        score -= score / 10;
        if (score < 0) {
            score = 0;
        }
        player.hp = player.maxHp;
    }

    private void handleEndingKey(int key) {
        if (key == 6) {
            player.x = 80;
            player.y = 150;
            currentRoom = 60;
            player.hp = player.maxHp;
            player.kind = 0;
            player.subWeapon = 1;
            currentTask = -1;
            // Screen 8's music entry becomes 5 at difficulty 1 and 4 otherwise, before difficulty
            // is reset to 1.
            musicByScreen[8] = (byte) (difficulty == 1 ? 5 : 4);
            difficulty = 1;
            chapterStep = 0;
            for (int i = 0; i < activeItems.length; i++) {
                activeItems[i] = -1;
            }
            saveRecord();
            setState(15, 2);
        }
    }

    private void handlePauseMenuKey(int key) {
        if (key == 0) {
            pauseIndex--;
            if (pauseIndex < 0) {
                pauseIndex = pauseMenu.length - 1;
            }
        } else if (key == 1) {
            pauseIndex++;
            if (pauseIndex >= pauseMenu.length) {
                pauseIndex = 0;
            }
        } else if (key != 5 && key != 4) {
            if (key == 6) {
                setState(pauseMenu[0], 2);
            }
        } else {
            // Entry 0 switches at once with mode 2; the other entries use a wipe. If a wipe is
            // already running the request is dropped.
            setState(pauseMenu[pauseIndex], pauseIndex == 0 ? 2 : 0);
            // Entry 15 during a task puts the player back at the task's entry point: (272, 160) in
            // room 60 for tasks that begin there, else the saved checkpoint. In both cases
            // helpers, arena state and the level are reset and the record is saved.
            if (pauseMenu[pauseIndex] == 15) {
                if (inBattle && !planFlags[17]) {
                    if (taskRooms[currentTask * 2 + 1] == 60) {
                        currentRoom = taskRooms[currentTask * 2 + 1];
                        player.x = 272;
                        player.y = 160;
                        player.facing = 1;
                    } else {
                        currentRoom = checkpointStage;
                        player.x = checkpointX;
                        player.y = checkpointY;
                    }
                }
                for (int i = 0; i < activeItems.length; i++) {
                    activeItems[i] = -1;
                }
                if (savedLevel != -1) {
                    currentLevel = savedLevel;
                    savedLevel = -1;
                }
                if (inArena) {
                    placeHeroAtBase();
                    startAnim();
                    inArena = false;
                }
                enemyCount = 0;
                entrantsShown = false;
                entrantIndex = 0;
                bracketOffset = 0;
                saveRecord();
            }
        }
    }

    private void handleStatKey(int key) {
        // stats that can be bought in the shop
        int[] shopStats = {0, 1, 2, 4, 5, 7, 8};
        switch (key) {
            case 0:
                // The shop list shows four rows, with cursorStep from 0 to 3.
                if (shopIndex < lines - 2 && shopIndex > 0 && cursorStep == 0) {
                    if (moveLock != 0) {
                        return;
                    }
                    moveLock = 2;
                }
                if (shopIndex > 0) {
                    shopIndex--;
                    if (cursorStep > 0) {
                        cursorStep--;
                    }
                }
                break;
            case 1:
                if (shopIndex >= 3 && shopIndex < lines - 1 && cursorStep == 3) {
                    if (moveLock != 0) {
                        return;
                    }
                    moveLock = 1;
                }
                if (shopIndex < lines - 1) {
                    shopIndex++;
                    if (cursorStep < 3) {
                        cursorStep++;
                    }
                }
                break;
            case 4:
            case 5:
                if (moveLock != 0) {
                    return;
                }
                if (shopMessage == 1) {}
                // Stat 0 has no progress requirement. Its cost check reads upgradeCost[level + 1]
                // with no stat offset, and HP is refilled after the purchase.
                if (shopStats[shopIndex] == 0) {
                    if (score >= GameData.upgradeCost[statLevels[shopStats[shopIndex] * 2] + 1] && statLevels[shopStats[shopIndex] * 2] < 19) {
                        statLevels[shopStats[shopIndex] * 2]++;
                        // The level is raised before the cost is read, so the charge uses the new
                        // level's entry, the same entry the check above read.
                        score -= GameData.upgradeCost[statLevels[shopStats[shopIndex] * 2] + shopStats[shopIndex] * 20];
                        recalcStats();
                        player.hp = player.maxHp;
                        bought = true;
                        break;
                    }
                    if (statLevels[shopStats[shopIndex] * 2] >= 19) {
                        shopMessage = 3;
                        break;
                    }
                    shopMessage = 1;
                    break;
                }
                // upgradeCost and upgradeThresholds hold 20 entries per stat, indexed by level +
                // stat * 20. For stat 4 at level 3 the next step reads entry 4 + 80 = 84.
                // statLevels keeps pairs: the level at stat * 2 and the points toward the next
                // requirement at stat * 2 + 1.
                if (score >= GameData.upgradeCost[statLevels[shopStats[shopIndex] * 2] + 1 + shopStats[shopIndex] * 20]) {
                    // Other stats need both the cost and the progress threshold. A successful
                    // upgrade resets progress to 0; a missing threshold sets message 2, and level
                    // 19 sets message 3.
                    if (statLevels[shopStats[shopIndex] * 2 + 1] >= GameData.upgradeThresholds[statLevels[shopStats[shopIndex] * 2] + 1 + shopStats[shopIndex] * 20] && statLevels[shopStats[shopIndex] * 2] != 19) {
                        statLevels[shopStats[shopIndex] * 2]++;
                        score -= GameData.upgradeCost[statLevels[shopStats[shopIndex] * 2] + shopStats[shopIndex] * 20];
                        statLevels[shopStats[shopIndex] * 2 + 1] = 0;
                        recalcStats();
                        bought = true;
                        animFrame = 0;
                        break;
                    }
                    if (statLevels[shopStats[shopIndex] * 2] != 19) {
                        shopMessage = 2;
                        break;
                    }
                    shopMessage = 3;
                    break;
                }
                shopMessage = 1;
                break;
            case 6:
                if (moveLock != 0) {
                    return;
                }
                // Key 6 first dismisses a shown message and leaves only on the next press.
                if (shopMessage != -1) {
                    shopMessage = -1;
                    break;
                }
                setState(5, 2);
                saveAndNotify();
                break;
            default:
                break;
        }
    }

    public void recalcStats() {
        int[] tierBonus = {0, 3, 5};
        // taskTier is 0 to 2, and it raises the level used for every table by 0, 3 or 5.
        int level = currentLevel + tierBonus[taskTier];
        // Each stat i reads the pair at 2i and 2i+1 as base and step. Base 50 and step 10 at level
        // 3 give 80. Entry 0 is skipped because max HP uses the HP level instead.
        for (int i = 1; i < heroStats.length; i++) {
            heroStats[i] = flatIndex(GameData.heroStatTable[i * 2], level, GameData.heroStatTable[2 * i + 1]);
        }
        for (int i = 1; i < enemyStats.length; i++) {
            enemyStats[i] = flatIndex(GameData.enemyStatTable[i * 2], level, GameData.enemyStatTable[2 * i + 1]);
        }
        for (int i = 1; i < costs.length; i++) {
            costs[i] = flatIndex(GameData.bossStatTable[i * 2], level, GameData.bossStatTable[2 * i + 1]);
        }
        // Max HP uses the HP upgrade level rather than the task level.
        heroStats[0] = GameData.heroStatTable[0] + statLevels[0] * GameData.heroStatTable[1];
        if (activeItems[0] >= 0) {
            // Integer arithmetic: 100 becomes 120, and 99 becomes 118, since 20 * 99 / 100 is 19.
            heroStats[0] += 20 * heroStats[0] / 100;
        }
        for (int i = 0; i < 9; i++) {
            weaponStats[i][0] = flatIndex(GameData.weaponTable[i][1], statLevels[(i + 1) * 2], GameData.weaponTable[i][0]);
            weaponStats[i][1] = flatIndex(GameData.weaponTable[i][2], statLevels[(i + 1) * 2], GameData.weaponTable[i][0]);
            weaponStats[i][2] = flatIndex(GameData.weaponTable[i][3], statLevels[(i + 1) * 2], GameData.weaponTable[i][0]);
            // Range is 160 + rangeLevel * 160, with the level in statLevels[14].
            weaponRange[i] = flatIndex(160, statLevels[14], 160);
            if (activeItems[1] >= 0) {
                weaponStats[i][0] += 20 * weaponStats[i][0] / 100;
                weaponStats[i][1] += 20 * weaponStats[i][1] / 100;
                weaponStats[i][2] += 20 * weaponStats[i][2] / 100;
                weaponRange[i] += 20 * weaponRange[i] / 100;
            }
        }
        // Helper slot 2 sets every weapon cooldown to 5; without it the base cooldowns are copied
        // back.
        if (activeItems[2] >= 0) {
            for (int i = 0; i < 9; i++) {
                GameData.weaponCooldown[i] = 5;
            }
        } else {
            for (int i = 0; i < 9; i++) {
                GameData.weaponCooldown[i] = GameData.baseCooldown[i];
            }
        }
        // Weapon rows from 9 on belong to non-player kinds and scale with the task level.
        for (int i = 9; i < weaponStats.length; i++) {
            weaponStats[i][0] = flatIndex(GameData.weaponTable[i][1], level, GameData.weaponTable[i][0]);
            weaponStats[i][1] = flatIndex(GameData.weaponTable[i][2], level, GameData.weaponTable[i][0]);
            weaponStats[i][2] = flatIndex(GameData.weaponTable[i][3], level, GameData.weaponTable[i][0]);
        }
        // Charge limits start at 6, 8 and 25 and gain 2 per level of their stat.
        maxCharges0 = (byte) (6 + statLevels[4] * 2);
        maxCharges1 = (byte) (8 + statLevels[16] * 2);
        maxCharges2 = (byte) (25 + statLevels[18] * 2);
        if (equipment[1] > 0) {
            maxCharges0 = (byte) (14 + equipment[1] * 4);
            if (charges0 > maxCharges0) {
                charges0 = maxCharges0;
            }
        }
        // Max HP is pushed to the player and current HP is cut down to it; a null player is
        // skipped.
        if (player != null) {
            player.maxHp = heroStats[0];
            if (player.hp > player.maxHp) {
                player.hp = player.maxHp;
            }
        }
    }

    private void handlePlayKey(int key) {
        if (challengeMode) {
            return;
        }
        switch (key) {
            // Code 5 opens the pause menu, 6 the status tabs, 10 the upgrade list, 12 grabbing, 13
            // the exit action and 14 the area map.
            case 5:
                setState(6, 2);
                break;
            case 6:
                openStatusTabs();
                break;
            case 10:
                openUpgrades(2);
                break;
            case 12:
                // During tasks with rule 13, the grab key is refused unless the object in front is
                // kind 4.
                if (inBattle && planFlags[13] && targetIndex > -1 && targetIndex < activeTasks.size() && ((Bullet) activeTasks.elementAt(targetIndex)).kind != 4) {
                    player.action = 0;
                    return;
                }
                // An action 12 or 13 is never started while the hero is already in either one,
                // whether through action, objectIndex or prevAction.
                if (player.action != 12 && player.objectIndex != 12 && player.prevAction != 12 && player.action != 13 && player.objectIndex != 13 && player.prevAction != 13) {
                    if (targetIndex != -1 && ((Bullet) activeTasks.elementAt(targetIndex)).grabbable) {
                        // Kind 4 is grabbed and its index is kept in objectIndex. Any other
                        // grabbable actor stuns the hero with its power plus 2.
                        if (((Bullet) activeTasks.elementAt(targetIndex)).kind != 4) {
                            if (player.kind == player.defaultKind) {
                                player.kind = player.subWeapon;
                                player.subWeapon = player.defaultKind;
                            }
                            setStunned(player, ((Bullet) activeTasks.elementAt(targetIndex)).power + 2);
                        } else {
                            player.lastWeapon = player.kind;
                            player.action = 12;
                            player.objectIndex = (byte) targetIndex;
                        }
                        player.setAction(player.action);
                        break;
                    }
                    // objectIndex -2 and -1 record whether the stun came from a moving animation or
                    // from idle or 6 or 7.
                    if (player.kind > 1 && player.kind != 6 && player.kind != 7) {
                        setStunned(player, 0);
                        player.objectIndex = -2;
                    } else {
                        setStunned(player, player.kind);
                        player.objectIndex = -1;
                    }
                    player.setAction(player.action);
                    break;
                }
                return;
            case 13:
                if (inBattle && planFlags[12]) {
                    return;
                }
                exitReached = true;
                animFrame = 0;
                if (player.action != 12 && player.objectIndex != 12 && player.prevAction != 12 && player.action != 13 && player.objectIndex != 13 && player.prevAction != 13) {
                    player.action = 13;
                    player.setAction(player.action);
                    keyHeld = false;
                    keyPending = false;
                    int target = -1;
                    break;
                }
                return;
            case 14:
                // The map cannot open in the competition or in room 60.
                if (!inArena && currentRoom != 60) {
                    loadMapFile();
                }
                break;
            default:
                break;
        }
    }

    private void openStatusTabs() {
        menuSprites = null;
        menuSprites = new Effect[1];
        menuSprites[0] = new Effect();
        // The icon effect starts with the icon of the current tab.
        menuSprites[0].start(1, 0, GameData.tabIcons[menuTab], 16, -1, 0, 1);
        lines = 6;
        itemIndex = 0;
        scrollPos = 0;
        scrollStep = 10;
        // Six lines give 10 * (60 - 10) = 500.
        scrollLimit = scrollStep * (lines * 10 - 10);
        setState(18, 2);
        clearEventQueue();
    }

    private void openShop( int shop ) {
        subState = 0;

        switch ( shop ) {
            case 0:
                setState( 21, 2 );
                break;
            case 1:
                setState( 25, 2 );
                break;
            case 2:
                setState( 26, 2 );
                break;
            default:
                return;
        }
        // The notice queue is cleared once a shop screen was requested. An unknown shop number
        // returns before this.
        clearEventQueue();
        shopCursor = 0;
        inputValue = 0;
        bannerType = 0;

        // Pick the banner type from distance and difficulty
        int[] distances = { 0, 2500, 6000, 10000, 15000 };
        for ( int i = 0; i < distances.length; i++ ) {
            if ( distance >= distances[ i ] ) {
                // The last threshold reached wins. A distance of 7000 at difficulty 1 reaches
                // index 2, so bannerType is 2.
                bannerType = ( byte ) ( i + difficulty - 1 );
            }
        }
    }

    private void openUpgrades( int kind ) {
        // Kinds 1 and 3 change nothing but the effect count, queue and tier; only kind 2 opens the
        // upgrade list.
        activeEffects = 0;

        clearEventQueue();
        levelTier = 0;
        switch ( kind ) {
            case 1:
                break;
            case 2:
                lines = 7;
                shopIndex = 0;
                scrollPos = 0;
                scrollStep = 10;
                // With 7 lines and scrollStep 10: 10 * (70 - 10) = 600.
                scrollLimit = scrollStep * ( ( lines * 10 ) - 10 );
                cursorStep = 0;
                loadLevelStats();
                setState( 27, 2 );
                break;
        }

        int[] distances = { 0, 2500, 6000, 10000, 15000 };
        for ( int i = 0; i < distances.length; i++ ) {
            if ( distance >= distances[ i ] ) {
                // Distance 12000 at difficulty 2 reaches index 3, giving 3 * 2 + 1 = 7.
                levelTier = ( byte ) ( i * 2 + ( difficulty - 1 ) );
            }
        }
    }

    private void openTaskBoard() {
        updateCellStates();
        // The board opens on the current region. Its row shares a field with the slot machine's
        // bet row, which starts at -1.
        shownChapter = chapter;
        if (stageIndex < 0) {
            stageIndex = 0;
        }

        setState( 20, 2 );

        // Eight rows give (80 - 10) * 10 = 700 as the task scroll limit.
        taskLimit = 8;
        taskScrollStep = 10;
        taskScrollLimit = ( taskLimit * 10 - 10 ) * taskScrollStep;

        clearEventQueue();

        inSelect = false;

        pageStep = 1;
        taskTier = 0;

        // Only difficulty 1 runs this chain. Each call advances boardScenesSeen by at most one step,
        // and steps 2 to 7 need both the matching counter (indices 7, 16, ... 52, 9 apart) and the
        // previous step. The counters[61] branch does not check boardScenesSeen.
        if ( difficulty == 1 ) {
            // Mode 5 switches at once even while a wipe runs, which the mode-2 request above
            // cannot do.
            setState( 20, 5 );
            if ( boardScenesSeen <= 0 ) {
                playCutscene( 20 );
                boardScenesSeen = 1;
            }
            else {
                System.out.println( counters[7] );
                if ( counters[7] > 0 && boardScenesSeen == 1 ) {
                    playCutscene( 21 );
                    boardScenesSeen = 2;
                }
                else if ( counters[16] > 0 && boardScenesSeen == 2 ) {
                    playCutscene( 22 );
                    boardScenesSeen = 3;
                }
                else if ( counters[25] > 0 && boardScenesSeen == 3 ) {
                    playCutscene( 23 );
                    boardScenesSeen = 4;
                }
                else if ( counters[34] > 0 && boardScenesSeen == 4 ) {
                    playCutscene( 24 );
                    boardScenesSeen = 5;
                }
                else if ( counters[43] > 0 && boardScenesSeen == 5 ) {
                    playCutscene( 16 );
                    boardScenesSeen = 6;
                }
                else if ( counters[52] > 0 && boardScenesSeen == 6 ) {
                    playCutscene( 17 );
                    boardScenesSeen = 7;
                }
                else if ( counters[61] > 0 ) {
                    playCutscene( 18 );
                    boardScenesSeen = 8;
                }
            }
        }
    }

    private void loadLevelStats() {
        dirty = false;
        enabled = null;
        bannerIndices = null;
        enabled = new boolean[ 1 ];
        bannerIndices = new byte[ 1 ];
        bannerThresholds = new int[ 1 ];
        bannerTimer = new int[ 1 ];

        // Only the HP stat's next level is listed. Levels 1 to 20 read table entries 134 to 153,
        // and the entry is enabled once distance reaches its threshold.
        int sp = statLevels[ 0 ] + 1;
        if ( sp <= 20 ) {
            bannerThresholds[ 0 ] = GameData.bannerThresholdTable[ 133 + sp ];
            bannerIndices[ 0 ] = 66;
            enabled[ 0 ] = distance >= bannerThresholds[ 0 ];
            bannerTimer[ 0 ] = GameData.bannerTimeTable[ 133 + sp ];
        }
    }

    private void loadMapFile() {
        mapFileLoaded = 0;
        // Every matching range loads its file, so when ranges overlap, the last match wins.
        // Example: range 3 loads "/data/mapf/ml3.UFO". With no match, mapFileLoaded stays 0 and
        // cityGrid is left as it was.
        for ( int i = 0; i < GameData.mapRanges.length; i++ ) {
            if ( currentRoom
                    >= GameData.mapRanges[ i ][ 0 ] && currentRoom <= GameData.mapRanges[ i ][ 1 ] ) {
                mapFileLoaded = 1;
                GameData.cityGrid
                        = loadIntTable( "/data/mapf/ml" + i + ".UFO" );
            }
        }
        setState( 14, 2 );
    }

    private void onKeyCommand( int key ) {
        if ( menuLocked ) {
            return;
        }
        switch ( key ) {
            case 2:
                menuCursor--;
                if ( menuCursor < 0 ) {
                    menuCursor = ( byte ) ( commandBytes.length - 1 );
                }
                break;
            case 3:
                menuCursor++;
                if ( menuCursor >= commandBytes.length ) {
                    menuCursor = 0;
                }
                break;
            case 4:
            case 5:
                // Byte 36 switches with a wipe and nothing else.
                if ( commandBytes[ menuCursor ] == 36 ) {
                    setState( commandBytes[ menuCursor ], 0 );
                    break;
                }
                // Without a save the continue entry does nothing.
                if ( !hasSave && commandBytes[ menuCursor ] == 5 ) {
                    return;
                }
                // Creating the first save does not leave this case. Execution continues below, so
                // nextState ends as 13 instead of 3. The second setState(19, 0) is ignored
                // because transitionPhase is already 1.
                if ( !hasSave && commandBytes[ menuCursor ] == 13 ) {
                    animating2 = true;
                    player = null;
                    enemies2 = null;
                    resetDefaults();
                    saveRecord();

                    hasSave = true;
                    loadGame();
                    nextState = 3;
                    nextRoom = savedRoom;
                    setState( 19, 0 );
                    pageIndex = 0;
                    lastPage = ( byte ) ( pageSets[ 0 ].length - 1 );
                }
                // Byte 35 stops the host and returns before any screen change.
                if ( commandBytes[ menuCursor ] == 35 ) {
                    host.stop();
                    return;
                }
                // The command byte itself becomes nextState before the transition to state 19.
                nextState = commandBytes[ menuCursor ];
                nextRoom = savedRoom;
                setState( 19, 0 );

                // Continuing loads the record and rebuilds the plan, board and theme.
                // loadedTaskFile -1 forces the next room to reload its task file.
                if ( commandBytes[ menuCursor ] == 5 ) {
                    animating2 = true;
                    loadGame();
                    nextRoom = savedRoom;
                    loadStagePlan( currentTask );

                    updateCellStates();
                    if ( currentTask < 0 ) {
                        stageTheme = 0;
                    }
                    else {
                        stageTheme = ( byte ) ( 1 + ( currentTask % 9 ) );
                    }
                    loadedTaskFile = -1;

                    // Continuing into a task that uses rule 17 or begins in room 60 resets
                    // transitionPhase so that the request for the loading screen with nextState 4
                    // goes through.
                    if ( planFlags[ 17 ] ) {
                        transitionPhase = 0;
                        nextState = 4;
                        nextRoom = savedRoom;
                        setState( 19, 2 );
                        inBattle = true;
                        stageMusic = trackTable[ 0 ][ randomBelow( 0, 2 ) ];
                    }
                    // taskRooms holds two entries per task: [task * 2] is compared with
                    // currentRoom, and [task * 2 + 1] == 60 forces a battle.
                    if ( currentTask != -1 && taskRooms[ currentTask * 2 + 1 ] == 60 ) {
                        transitionPhase = 0;
                        nextState = 4;
                        nextRoom = savedRoom;
                        setState( 19, 2 );
                        inBattle = true;
                        stageMusic = trackTable[ 0 ][ randomBelow( 0, 2 ) ];

                    }
                    // Continuing in the task's start room begins the task there.
                    if ( currentTask >= 0 && currentRoom == taskRooms[ currentTask * 2 ] ) {
                        transitionPhase = 0;
                        inBattle = true;
                        beginTask();
                    }
                }
                break;
            case 6:
                setState( 15, 0 );
                break;
            default:
                break;
        }
    }

    private void handleTitleKey( int key ) {
        // Key 4 opens the main menu; key 11 replays the title animation from the start.
        if ( key == 4 ) {
            openMainMenu();
            active = false;
        }
        if ( key == 11 ) {
            active = true;
            stateTicks = 0;
            for ( int i = 0; i < titleSteps.length; i++ ) {
                titleSteps[ i ] = 0;
            }
        }
    }

    private void handleSoundPromptKey( int key ) {
        // Actions 4 and 5 turn music on at volume 4, and action 6 turns it off. levelId is set
        // directly, bypassing setState, so prevState and any transition are untouched.
        if ( key == 5 || key == 4 ) {
            stateTicks = 0;
            musicEnabled = true;
            volume = 4;
            openSaveStore();
            soundEnabled = true;
            audioConfigured = true;
            levelId = 0;
            host.collectGarbage();
        }
        else if ( key == 6 ) {
            stateTicks = 0;
            volume = 0;
            musicEnabled = false;
            volume = 0;
            openSaveStore();
            soundEnabled = false;
            audioConfigured = true;
            levelId = 0;
            host.collectGarbage();
        }
    }

    // Mode 5 switches at once, mode 0 starts a transition, others switch and remember the previous state
    private void setState( int screen, int mode ) {
        // Mode 5 skips everything below: no transitionPhase check, heldKey is kept, and prevState
        // is untouched.
        if ( mode == 5 ) {
            levelId = screen;
            stateTicks = 0;
            return;
        }
        // While a wipe runs, every request except mode 5 is dropped, so two requests in one frame
        // keep only the first.
        if ( transitionPhase > 0 ) {
            return;
        }
        heldKey = -1;
        if ( mode != 0 ) {
            // State 7 is never saved as prevState, so leaving state 7 keeps the earlier return
            // target.
            if ( levelId != 7 ) {
                prevState = levelId;
            }
            levelId = screen;
            stateTicks = 0;
            return;
        }
        else {
            // Mode 0 only records the target and starts the wipe; restoreState changes levelId
            // once the phase reaches 2.
            backState = screen;
            wipeStep = 0;
            transitionPhase = 1;
        }
    }

    /**
     * Acts only at phase 2 and always moves to phase 3. If the target is already the current
     * state, only the phase and stateTicks change. defaultState is never saved as prevState.
     */
    private void restoreState() {
        if ( transitionPhase == 2 ) {
            if ( backState != levelId ) {
                if ( levelId != defaultState ) {
                    prevState = levelId;
                }
                levelId = backState;
            }
            transitionPhase = 3;
            stateTicks = 0;
        }
    }

    void loadTrack( int track ) {
        // Track -1 means silence and closes the player even while music is off.
        if ( track == -1 ) {
            stopMusic();
            return;
        }
        if ( !musicEnabled ) {
            return;
        }
        try {
            // Tracks are files /data/mid/<track>.mid.
            InputStream is = this.getClass().getResourceAsStream( "/data/mid/" + track + ".mid" );
            // The old player is closed before the new one is created, so only one player exists at
            // a time.
            if ( midiPlayer != null ) {
                midiPlayer.close();
                midiPlayer = null;
                host.collectGarbage();
            }
            midiPlayer = Manager.createPlayer( is, "audio/midi" );

            midiPlayer.realize();
            volumeControl = ( VolumeControl ) midiPlayer.getControl( "VolumeControl" );

            // Volume 4 gives level 40. Any failure is printed and swallowed, which can leave
            // midiPlayer null.
            volumeControl.setLevel( volume * 10 );
        }
        catch ( Exception ex ) {
            ex.printStackTrace();
        }
    }

    public void startMusic() {
        try {
            if ( musicEnabled ) {
                // A loop count of -1 repeats the track until it is stopped. Failures, including a
                // null player, are swallowed.
                midiPlayer.setLoopCount( -1 );
                midiPlayer.start();
            }
        } catch ( Exception e ) {
        }
    }

    public void stopMusic() {
        if ( midiPlayer != null ) {
            midiPlayer.close();
            midiPlayer = null;
            // currentMusic -1 marks that no track is loaded.
            currentMusic = -1;
            host.collectGarbage();
        }
    }

    public void pauseMusic() {
        try {
            // 400 is Player.STARTED, so only a playing track is stopped.
            if ( midiPlayer != null && midiPlayer.getState() == 400 ) {
                midiPlayer.stop();
            }
        } catch ( Exception e ) {
        }
    }

    void resumeMusic() {
        try {
            // 300 is Player.PREFETCHED, the state a stopped player returns to, so only a paused
            // track restarts.
            if ( midiPlayer != null && musicEnabled && midiPlayer.getState() == 300 ) {
                midiPlayer.setLoopCount( -1 );
                midiPlayer.start();
            }
        } catch ( Exception e ) {
        }
    }

    private void applyHeldKey() {
        applyAction( heldKey );
    }

    private void applyAction( int key ) {
        // Input is ignored while the player is dead, actors are inactive or illusion is set.
        if ( player.hp <= 0 || !animDone || illusion ) {
            return;
        }

        switch ( key ) {
            // With no key held the player idles, or takes action 15 after action 6.
            case -1:
                if ( player.action == 6 ) {
                    player.nextAction = 15;
                    break;
                }
                player.nextAction = 0;
                break;
            case 0:
                // moveDir bits: 4 for code 0, 8 for code 1, 1 for code 2 and 2 for code 3.
                // handleDoors tests these bits against a door's side.
                player.nextAction = 1;
                player.moveDir = 4;
                break;
            case 1:
                player.nextAction = 1;
                player.moveDir = 8;
                break;
            case 2:
                // Facing changes only while idle or walking (action 1 or below), so an attack
                // keeps its direction.
                if ( player.action <= 1 ) {
                    player.facing = 1;
                }
                player.nextAction = 1;
                player.moveDir = 1;
                break;
            case 3:
                if ( player.action <= 1 ) {
                    player.facing = 0;
                }
                player.nextAction = 1;
                player.moveDir = 2;
                break;
            case 4:
                // An event at the player's position takes precedence over attacking
                if ( eventIndex >= 0 ) {
                    switch ( patterns[ eventIndex ][ 0 ] ) {
                        case 20:
                            if ( currentTask < 0 ) {
                                openTaskBoard();
                            }
                            else if ( currentTask >= 0 && currentTask <= 25 ) {
                                travelToTask();
                            }
                            else if ( currentTask > 25 ) {
                                questStep = 1;
                                setState( 34, 2 );
                            }
                            break;
                        case 27:
                            openUpgrades( 2 );
                            break;
                        case 29:
                            {
                                arenaPage = 0;
                                setState( 33, 2 );
                                player.setAction( 0 );
                                clearEventQueue();
                            }
                            break;
                        // Trigger 30 opens dialog 35 to 39 at random outside tasks, or dialog
                        // currentTask + 40 during one.
                        case 30:
                            // The random frame applies only when currentTask is negative.
                            // Otherwise the tile sets the frame as tile + 40.
                            dialogId = ( byte ) randomBelow( 35, 5 );
                            if ( currentTask >= 0 ) {
                                dialogId = ( byte ) ( currentTask + 40 );
                            }
                            openDialog();
                            break;
                        case 31:
                            if ( !bossDefeated ) {
                                resetScene();
                            }
                            break;
                        case 32:
                            openUpgrades( 3 );
                            break;
                    }
                    break;
                }
                if ( autoHeal ) {
                    player.nextAction = 14;
                    actorIndex = -1;
                    autoHeal = false;
                    break;
                }
                if ( inAttackBox ) {
                    player.nextAction = 11;
                    inAttackBox = false;
                    break;
                }

                // Repeated presses chain attacks 8, 9 and 10, but only as far as the kind's
                // npcLevels allows; after the last the chain goes back to 8.
                if ( player.action == 8 ) {
                    player.nextAction = npcLevels[ player.kind ] >= 2 ? 9 : 8;
                }
                else if ( player.action == 9 ) {
                    player.nextAction = npcLevels[ player.kind ] >= 3 ? 10 : 8;
                }
                else {
                    player.nextAction = 8;
                }

                // Attacking with kinds 1, 6 or 7 while their supply is empty queues an event instead
                if ( ( player.nextAction == 8 || player.nextAction == 9 || player.nextAction == 10 ) &&
                                ( player.kind == 1 || player.kind == 6 || player.kind == 7 )
                        &&
                        !( inBattle && planFlags[ 10 ] ) &&
                        !( currentRoom
                        >= 61 ) &&
                                ( player.kind == 1 && charges0 <= 0 ||
                                player.kind == 6 && charges1 <= 0 ||
                                player.kind == 7 && charges2 <= 0 ) ) {
                    // The swap to event 0 is skipped in a battle with planFlags[10] set, or when
                    // currentRoom is 61 or more.
                    queueEvent( 0 );
                    player.nextAction = 0;
                }
                break;
            case 11:
                // Does nothing when currentRoom is 61 or more. Without the item it opens dialog 0
                // instead of queuing event 42.
                if ( currentRoom
                        >= 61 ) {
                    break;
                }
                // Outside the competition code 11 opens the state-34 prompt with questStep 0; in
                // the competition it queues notice 42.
                if ( !inArena ) {
                    questStep = 0;
                    setState( 34, 2 );
                    break;
                }
                queueEvent( 42 );
                break;
            case 14:
                break;
            default:
                player.nextAction = 0;
                break;
        }
    }

    /**
     * Integer.MIN_VALUE has no positive counterpart, so it comes back unchanged and negative.
     */
    public int absValue( int a ) {
        if ( a < 0 ) {
            a *= -1;
        }
        return a;
    }

    private void updateEnemies() {
        // roomLocked is rebuilt from scratch each frame by the loop below.
        roomLocked = false;
        if ( player == null || !player.active ) {
            return;
        }

        // The player's boxes are refreshed first with index -1, which applies only the player's
        // power rules.
        updateBounds( player, -1 );

        boolean eMissing = false;
        // Enemies wait until the room-entry delay ends.
        if ( enemies2 == null || !animDone ) {
            return;
        }
        for ( int e = 0; e < enemies2.length; e++ ) {
            if ( enemies2[ e ].hp <= 0 || !enemies2[ e ].active ) {
                continue;
            }

            // During a freeze every enemy is held idle and skips all AI.
            if ( freezeTimer > 0 ) {
                enemies2[ e ].nextAction = 0;
                continue;
            }

            if ( enemies2[ e ].mode
                    == 2 ) {
                roomLocked = true;
            }
            updateBounds( enemies2[ e ], e );

            if ( !eMissing ) {
                // eMissing becomes true once any live enemy has needsHelp.
                eMissing = enemies2[ e ].needsHelp;
            }

            int yabs = absValue( enemies2[ e ].y - player.y );
            int xabs = absValue( enemies2[ e ].x - player.x );

            // A dialog armed with trigger type 0 opens when an enemy of the script's type comes
            // within 80 pixels horizontally.
            if ( dialogArmed && dialogId >= 0 && dialogId < GameData.dialogScripts.length && GameData.dialogScripts[ dialogId ][ 3 ] == enemies2[ e ].typeId && GameData.dialogScripts[ dialogId ][ 2 ] == 0 && xabs <= 80 ) {
                openDialog();
            }
            switch ( enemies2[ e ].mode
                    ) {
                case 3:
                    // A mode-3 actor waits until its group is triggered, either by another member
                    // or by its own aiState reaching 9 or 10, and then joins the fight in mode 2.
                    if ( groupFlags[ enemies2[ e ].groupId ] ) {
                        enemies2[ e ].mode
                                = 2;
                        continue;
                    }
                    if ( enemies2[ e ].aiState == 9 || enemies2[ e ].aiState == 10 ) {
                        groupFlags[ enemies2[ e ].groupId ] = true;
                        enemies2[ e ].mode
                                = 2;
                        roomLocked = true;
                        break;
                    }
                    // Waiting actors with field 5 set to 1 wander, and those with 0 stand still.
                    if ( GameData.stageActors[ currentRoom][ e ][ 5 ] == 1 ) {
                        enemies2[ e ].nextAction
                                = 1;
                        // Off-screen enemies re-enter at a random height in the walkable band
                        if ( enemies2[ e ].x <= -50 ) {
                            enemies2[ e ].moveDir
                                    = 2;
                            // Requires laneBottom - laneTop of at least 2, or the modulo divides
                            // by zero. With a lane from 100 to 180 the half is 40 and the midpoint
                            // 140; an actor at y 120 re-enters between 140 and 179, and one lower
                            // down between 101 and 140.
                            int a15 = ( laneBottom - laneTop ) / 2;
                            if ( enemies2[ e ].y <= laneTop + ( laneBottom - laneTop ) / 2 ) {
                                enemies2[ e ].y = laneTop + a15 + ( nextRandomInt() % a15 );
                            }
                            else {
                                enemies2[ e ].y = laneTop + a15 - ( nextRandomInt() % a15 );
                            }
                        }
                        else if ( enemies2[ e ].x >= roomWidth + 50 ) {
                            enemies2[ e ].moveDir
                                    = 1;
                            int a15 = ( laneBottom - laneTop ) / 2;
                            if ( enemies2[ e ].y <= laneTop + ( laneBottom - laneTop ) / 2 ) {
                                enemies2[ e ].y = laneTop + a15 + ( nextRandomInt() % a15 );
                            }
                            else {
                                enemies2[ e ].y = laneTop + a15 - ( nextRandomInt() % a15 );
                            }
                        }
                        enemies2[ e ].facing
                                = ( byte ) ( enemies2[ e ].moveDir == 2 ? 0 : 1 );
                        continue;
                    }
                    if ( GameData.stageActors[ currentRoom][ e ][ 5 ] == 0 ) {
                        enemies2[ e ].nextAction
                                = 0;
                        continue;
                    }
                    break;
                case 4:
                    // Mode-4 actors play the action in field 5. Action 13 holds on its last frame
                    // through animDone, and idle ones turn to face the player.
                    enemies2[ e ].nextAction = GameData.stageActors[ currentRoom][ e ][ 5 ];
                    if ( !enemies2[ e ].animDone && enemies2[ e ].nextAction == 13 && enemies2[ e ].frame == GameData.animFrames[ enemies2[ e ].kind ][ enemies2[ e ].action ].length - 1 ) {
                        enemies2[ e ].animDone = true;
                    }
                    if ( enemies2[ e ].nextAction == 0 ) {
                        if ( enemies2[ e ].bodyLeft
                                > player.x ) {
                            enemies2[ e ].facing
                                    = 1;
                        }
                        else if ( enemies2[ e ].bodyRight < player.x ) {
                            enemies2[ e ].facing
                                    = 0;
                        }
                    }
                    continue;
            }

            // Facing follows the player only while idle or walking.
            if ( enemies2[ e ].action <= 1 ) {
                if ( enemies2[ e ].bodyLeft > player.x ) {
                    enemies2[ e ].facing = 1;
                }
                else if ( enemies2[ e ].bodyRight < player.x ) {
                    enemies2[ e ].facing = 0;
                }
            }

            int rnd = nextRandomInt();

            // A negative aiTimer sends the actor back to choosing.
            if ( enemies2[ e ].aiTimer < 0 ) {
                enemies2[ e ].aiState = 0;
            }
            // For the first 10 ticks of a screen, states other than 10, 17 and 18 are reset to
            // choosing.
            if ( stateTicks < 10 && enemies2[ e ].aiState != 10 && enemies2[ e ].aiState != 17 && enemies2[ e ].aiState != 18 ) {
                enemies2[ e ].aiState = 0;
            }
            int proc = rnd % 100;
            switch ( enemies2[ e ].aiState ) {
                case 0: // Pick the next AI state from the kind's table
                    // Each kind's aiChoices row lists the AI states it may pick.
                    enemies2[ e ].aiState = aiChoices[ enemies2[ e ].kind ][ nextRandomInt() % aiChoices[ enemies2[ e ].kind ].length ];
                    enemies2[ e ].aiTimer = 20;
                    break;
                case 1:
                    enemies2[ e ].nextAction = 1;

                    if ( enemies2[ e ].bodyLeft > player.bodyRight ) {
                        enemies2[ e ].moveDir = 1;
                    }
                    else if ( enemies2[ e ].bodyRight < player.bodyLeft ) {
                        enemies2[ e ].moveDir = 2;
                    }
                    // While chasing, the actor switches to attacking as soon as the player is
                    // within reach.
                    startAttack( e, xabs, yabs, proc );
                    if ( enemies2[ e ].aiTimer <= 0 ) {
                        enemies2[ e ].aiState = 0;
                    }
                    break;
                case 2: // Line up vertically with the player
                    enemies2[ e ].nextAction = 1;
                    if ( enemies2[ e ].aiState == 2 ) {
                        if ( enemies2[ e ].y - player.y > 6 ) {
                            enemies2[ e ].moveDir = 4;
                        }
                        else if ( player.y - enemies2[ e ].y > 6 ) {
                            enemies2[ e ].moveDir = 8;
                        }
                        else if ( absValue( enemies2[ e ].y - player.y ) < 6 ) {
                            enemies2[ e ].aiState = 1;
                        }
                    }
                    startAttack( e, xabs, yabs, proc );
                    if ( enemies2[ e ].aiTimer <= 0 ) {
                        enemies2[ e ].aiState = 0;
                    }
                    break;
                case 5:
                    enemies2[ e ].nextAction
                            = 0;
                    startAttack( e, xabs, yabs, proc );
                    if ( enemies2[ e ].aiState == 5 && enemies2[ e ].aiTimer <= 0 ) {
                        enemies2[ e ].aiState = 0;
                    }
                    break;
                case 6: // Attack
                    // When the attack timer runs out, the actor rests in state 5 for 10 more.
                    chooseAttack( e, proc );
                    if ( enemies2[ e ].aiTimer <= 0 ) {
                        enemies2[ e ].aiState = 5;
                        enemies2[ e ].aiTimer = 10;
                    }
                    break;
                case 7:
                    enemies2[ e ].nextAction = 1;
                    break;
                case 9:
                    // State 9 picks action 4 or 5 from proc's parity, then returns to lining up.
                    enemies2[ e ].nextAction = 4 + proc % 2;
                    enemies2[ e ].aiState
                            = 2;
                    enemies2[ e ].aiTimer = 10;
                    break;
                case 10:
                    if ( enemies2[ e ].subType != 14 ) {
                        enemies2[ e ].nextAction = 6;
                    }
                    else {
                        enemies2[ e ].nextAction = 6;
                    }

                    // Type ids 7, 8, 9, 11, 12 and 13 go to state 21 for 30 frames; the rest
                    // return to lining up for 10.
                    if ( !( enemies2[ e ].typeId == 7 || enemies2[ e ].typeId == 8 || enemies2[ e ].typeId == 9 || enemies2[ e ].typeId == 11 || enemies2[ e ].typeId == 12 || enemies2[ e ].typeId == 13 ) ) {
                        enemies2[ e ].aiState
                                = 2;
                        enemies2[ e ].aiTimer = 10;
                    }
                    else {
                        enemies2[ e ].aiState
                                = 21;
                        enemies2[ e ].aiTimer = 30;
                    }
                    break;
                case 17:
                    enemies2[ e ].nextAction = 13;
                    enemies2[ e ].aiState = 0;
                    break;
                case 18:
                    enemies2[ e ].nextAction = 14;
                    enemies2[ e ].aiState = 0;
                    break;
                case 20:
                    enemies2[ e ].nextAction = 12;
                    enemies2[ e ].aiState = 5;
                    break;
                case 21:
                    enemies2[ e ].nextAction = 15;
                    break;
            }
        }
        // When no enemy needs help, autoHeal is cleared; otherwise it keeps the value
        // resolveCombat left.
        if ( !eMissing ) {
            autoHeal = eMissing;
        }
    }

    public void chooseAttack( int e, int proc ) {
        // npcLevels must be at least 1 for an attacking kind. With npcLevels 2 and proc 37 the
        // attack is 8 + 1 = 9.
        enemies2[ e ].nextAction = 8 + proc % npcLevels[ enemies2[ e ].kind ];
    }

    public void startAttack( int e, int xabs, int yabs, int proc ) {
        // attackReach[kind] holds the horizontal and vertical reach. Both gaps must be strictly
        // smaller.
        if ( xabs < attackReach[ enemies2[ e ].kind ][ 0 ] && yabs < attackReach[ enemies2[ e ].kind ][ 1 ] ) {
            enemies2[ e ].aiState
                    = 6;
        }
    }

    /**
     * The offset keeps the player at the anchor, clamped to between minMapCameraX or minMapCameraY and 0. Example:
     * anchor 120 and player.x 50 give 70, clamped to 0. With minMapCameraX -200, player.x 400 gives -280,
     * clamped to -200. The lower bound is applied last, so it wins if it is above 0.
     */
    private void updateCamera() {
        if ( player == null ) {
            return;
        }

        mapCameraX = centerX - player.x;
        mapCameraY = centerY - player.y;

        if ( mapCameraX > 0 ) {
            mapCameraX = 0;
        }
        if ( mapCameraY > 0 ) {
            mapCameraY = 0;
        }

        if ( mapCameraX < minMapCameraX ) {
            mapCameraX = minMapCameraX;
        }
        if ( mapCameraY < minMapCameraY ) {
            mapCameraY = minMapCameraY;
        }
        // The fade and the menu sprites also step here, so during play stepFade runs twice per
        // frame, once here and once later in the same case.
        stepFade();
        updateMenuSprites();
    }

	// per-frame update of the player: hotspot indicator, special charges, carried objects
	private void updatePlayer()
	{
		if (player == null)
		{
			return;
		}
		// show an indicator over the hotspot the player stands in
		if (patterns != null)
		{
			// Scans the hotspots and stops at the first one containing the player. A new hotspot
			// replaces the indicator; leaving all of them removes it.
			byte found = -1;
			int i = 0;
			while (i < patterns.length)
			{
				if (!isPointInRect(player.x, player.y, patterns[i][1], patterns[i][2], patterns[i][3], patterns[i][4]))
				{
					found = -1;
					i++;
					continue;
				}
				found = (byte) i;
				if (i != eventIndex)
				{
					if (indicatorSlot != -1)
					{
						effects[indicatorSlot].done = true;
					}
					// findFreeEffect gives 0 when no slot is free, so the marker slot can be taken
					// over.
					indicatorSlot = findFreeEffect();
					effects[indicatorSlot].start(0, 0, patterns[i][1] + 15, patterns[i][2] - 50, -1, 0, 1);
					eventIndex = found;
				}
				break;
			}
			if (found == -1 && indicatorSlot != -1)
			{
				effects[indicatorSlot].done = true;
				indicatorSlot = -1;
				eventIndex = found;
			}
		}
		// Applies the action applyAction chose on the previous frame.
		player.setAction(player.nextAction);
		// Frame 8 of action 14 sets pendingEvent to 6.
		if (player.action == 14 && player.frame == 8)
		{
			pendingEvent = 6;
		}
		// Each charged kind spends one charge at a fixed attack frame (4, 7 or 2) and stops at 0.
		// Rule 10 in a task and rooms 61 and up refill all three charges.
		if (player.kind == 1 && (player.action == 8 || player.action == 9 || player.action == 10) && player.frame == 4)
		{
			charges0--;
			if (charges0 < 0)
			{
				charges0 = 0;
			}
			if (inBattle && planFlags[10])
			{
				charges0 = maxCharges0;
				charges1 = maxCharges1;
				charges2 = maxCharges2;
			}
			if (currentRoom >= 61)
			{
				charges0 = maxCharges0;
				charges1 = maxCharges1;
				charges2 = maxCharges2;
			}
		}
		if (player.kind == 6 && (player.action == 8 || player.action == 9 || player.action == 10) && player.frame == 7)
		{
			charges1--;
			if (charges1 <= 0)
			{
				charges1 = 0;
			}
			if (inBattle && planFlags[10])
			{
				charges0 = maxCharges0;
				charges1 = maxCharges1;
				charges2 = maxCharges2;
			}
			if (currentRoom >= 61)
			{
				charges0 = maxCharges0;
				charges1 = maxCharges1;
				charges2 = maxCharges2;
			}
		}
		if (player.kind == 7 && (player.action == 8 || player.action == 9 || player.action == 10) && player.frame == 2)
		{
			charges2--;
			if (charges2 < 0)
			{
				charges2 = 0;
			}
			if (inBattle && planFlags[10])
			{
				charges0 = maxCharges0;
				charges1 = maxCharges1;
				charges2 = maxCharges2;
			}
			if (currentRoom >= 61)
			{
				charges0 = maxCharges0;
				charges1 = maxCharges1;
				charges2 = maxCharges2;
			}
		}
		if (player.kind == 5 && player.action == 10 && player.frame == 10)
		{
			pendingEvent = 5;
		}
		// When a throwing action ends (event 12 outside action 12), a carried object is dropped if
		// the player was in an attack action, eaten if it is a type-4 pickup, or thrown using
		// actionObjects for the last weapon.
		if (player.event == 12 && player.action != 12)
		{
			if (player.objectIndex > -1 && player.objectIndex < activeTasks.size())
			{
				if (isInList(player.action, blockingActions))
				{
					if (player.kind != player.defaultKind)
					{
						player.kind = 0;
						player.kindTimer = 0;
						player.pendingKind = player.defaultKind;
					}
				}
				else if (((Bullet) activeTasks.elementAt(player.objectIndex)).type == 4)
				{
					// health pickup
					((Bullet) activeTasks.elementAt(player.objectIndex)).active = false;
					// Heals two fifths of max HP: max 100 gives 40, and max 7 gives 7 / 5 * 2 = 2.
					player.hp += player.maxHp / 5 * 2;
					player.hp = player.hp > player.maxHp ? player.maxHp : player.hp;
					playSound(14);
				}
				else
				{
					byte def = GameData.actionObjects[player.lastWeapon][player.event];
					if (def != -1)
					{
						((Bullet) activeTasks.elementAt(player.objectIndex)).start(GameData.objectDefs[def][9], 0, player.handX, player.handY, player.throwDir, 0);
					}
					else
					{
						((Bullet) activeTasks.elementAt(player.objectIndex)).active = false;
					}
				}
				player.objectIndex = -1;
			}
			else if (player.objectIndex == -2)
			{
				byte def = GameData.actionObjects[player.lastWeapon][player.event];
				if (def != -1)
				{
					activeTasks.addElement(new Bullet());
					((Bullet) activeTasks.elementAt(activeTasks.size() - 1)).start(GameData.objectDefs[def][9], 0, player.handX, player.handY, player.throwDir, 0);
					player.objectIndex = (byte) (activeTasks.size() - 1);
				}
			}
		}
		// Rule 8 counts frame 2 of the chosen action; reaching the count wins the task.
		if (inBattle && planFlags[8] && planParams[8] == player.action && player.frame == 2 && ++challengeCount >= planCounts[8])
		{
			taskOutcome = 2;
		}
		// Touching a type-4 object in front of the player also heals it.
		if (targetIndex != -1 && ((Bullet) activeTasks.elementAt(targetIndex)).touched)
		{
			player.objectIndex = (byte) targetIndex;
			if (player.objectIndex > -1 && player.objectIndex < activeTasks.size() && ((Bullet) activeTasks.elementAt(player.objectIndex)).type == 4)
			{
				((Bullet) activeTasks.elementAt(player.objectIndex)).active = false;
				player.hp += player.maxHp / 5 * 2;
				player.hp = player.hp > player.maxHp ? player.maxHp : player.hp;
				playSound(14);
			}
		}
	}

	// per-frame update of the enemies: projectiles and facing while blocking
	private void updateRoomEnemies()
	{
		if (enemies2 == null)
		{
			return;
		}
		for (int i = 0; i < enemies2.length; i++)
		{
			// Each enemy takes the action its AI chose.
			enemies2[i].setAction(enemies2[i].nextAction);
			// Event 2 fires the kind's projectile from its hand and switches the kind to nextKind.
			if (enemies2[i].event == 2)
			{
				byte def = GameData.actionObjects[enemies2[i].kind][enemies2[i].event];
				if (def != -1)
				{
					activeTasks.addElement(new Bullet());
					((Bullet) activeTasks.elementAt(activeTasks.size() - 1)).start(GameData.objectDefs[def][9], 0, enemies2[i].handX, enemies2[i].handY, enemies2[i].facing, 0);
					enemies2[i].kind = GameData.nextKind[enemies2[i].kind];
				}
			}
			if (enemies2[i].typeId == 9 && enemies2[i].action == 9 && enemies2[i].frame == 12)
			{
				pendingEvent = 10;
			}
			// On the first frame of an attack the enemy turns to face the player.
			if (enemies2[i].frame == 0 && isInList(enemies2[i].action, blockingActions))
			{
				if (enemies2[i].bodyLeft > player.x)
				{
					enemies2[i].facing = 1;
				}
				else if (enemies2[i].bodyRight < player.x)
				{
					enemies2[i].facing = 0;
				}
			}
		}
	}

	// put the player at the given door of a room, facing away from it
	private void placeAtDoor(int room, int door)
	{
		// Field 8 is the door's side (0 to 3). The player lands on that edge of the door
		// rectangle, centred along it. For example, with side 0, top 100 and bottom 140, the
		// player lands at the left x and y 120. The moveDir set here never match the bit
		// handleDoors needs for that same side (0 sets 2 but needs 1), so arriving does not pass
		// straight back through the door. Sides 1 and 3 keep the current facing, and any other
		// side leaves the player where it is.
		switch (GameData.doors[room][door][8])
		{
			case 0:
				player.x = GameData.doors[room][door][1];
				player.y = GameData.doors[room][door][2] + (GameData.doors[room][door][4] - GameData.doors[room][door][2]) / 2;
				player.moveDir = 2;
				player.facing = 0;
				break;
			case 1:
				player.x = GameData.doors[room][door][1] + (GameData.doors[room][door][3] - GameData.doors[room][door][1]) / 2;
				player.y = GameData.doors[room][door][2];
				player.moveDir = 8;
				break;
			case 2:
				player.x = GameData.doors[room][door][3];
				player.y = GameData.doors[room][door][2] + (GameData.doors[room][door][4] - GameData.doors[room][door][2]) / 2;
				player.moveDir = 1;
				player.facing = 1;
				break;
			case 3:
				player.x = GameData.doors[room][door][1] + (GameData.doors[room][door][3] - GameData.doors[room][door][1]) / 2;
				player.y = GameData.doors[room][door][4];
				player.moveDir = 4;
				break;
			default:
				break;
		}
	}

	/**
	 * An enemy counts as left while it is active and its deathTimer is above 0. A null array
	 * counts as empty.
	 */
	public boolean noEnemiesLeft()
	{
		if (enemies2 == null)
		{
			return true;
		}
		for (int i = 0; i < enemies2.length; i++)
		{
			if (enemies2[i].deathTimer > 0 && enemies2[i].active)
			{
				return false;
			}
		}
		return true;
	}

	// check the player against the room's doors, then keep actors inside the room
	private void handleDoors()
	{
		// Doors open only after the arrival delay. During a task with a locked room, during a
		// freeze, at 0 HP, after a win or during a cutscene they stay shut, and rooms 61 and up
		// also shut them while locked.
		if (animDone)
		{
			if (inBattle && roomLocked || freezeTimer > 0 || player.hp <= 0 || won || transition)
			{
				canUseDoors = false;
			}
			else if (currentRoom >= 61 && (roomLocked || transition))
			{
				canUseDoors = false;
			}
			else
			{
				canUseDoors = true;
			}
			if (canUseDoors && player.action == 1)
			{
				for (int i = 0; i < GameData.doors[currentRoom].length; i++)
				{
					// Each door row is eleven shorts: 1 to 4 the rectangle, 5 the target door, 6
					// the target room, 7 a screen code for doors without a target, and 8 the side.
					// Entries with field 5 below -1 are skipped.
					if (GameData.doors[currentRoom][i][5] >= -1)
					{
						// the player must walk towards the door's side
						switch (GameData.doors[currentRoom][i][8])
						{
							case 0:
								if ((player.moveDir & 1) == 0)
								{
									continue;
								}
								break;
							case 1:
								if (bossDefeated && bossState != 4 || (player.moveDir & 4) == 0)
								{
									continue;
								}
								break;
							case 2:
								if ((player.moveDir & 2) == 0)
								{
									continue;
								}
								break;
							case 3:
								if ((player.moveDir & 8) == 0)
								{
									continue;
								}
								break;
							default:
								break;
						}
						if (isCollision(player.bodyLeft, player.bodyTop, player.bodyRight, player.bodyBottom, GameData.doors[currentRoom][i][1], GameData.doors[currentRoom][i][2], GameData.doors[currentRoom][i][3], GameData.doors[currentRoom][i][4]))
						{
							short room = GameData.doors[currentRoom][i][6];
							short door = GameData.doors[currentRoom][i][5];
							// Doors with no target open the food shop, the slot machine, the
							// equipment shop or the helper shop. The codes match those screens'
							// numbers.
							if (room == -1 && door == -1)
							{
								switch (GameData.doors[currentRoom][i][7])
								{
									case 21:
										openShop(0);
										break;
									case 24:
										openSlotMachine();
										break;
									case 25:
										openShop(1);
										break;
									case 26:
										openShop(2);
										break;
									default:
										break;
								}
								return;
							}
							// After the boss, the side-1 door starts the exit sequence once,
							// hiding the player and remembering the target.
							if (bossDefeated && bossState == 4 && GameData.doors[currentRoom][i][8] == 1)
							{
								if (!exitPending)
								{
									exitPending = true;
									player.active = false;
									targetRoom = room;
									targetDoor = door;
									exitDoor = i;
								}
							}
							else if (savedAnim == -1 && counters[25] <= 0 && currentRoom < 61)
							{
								dialogId = 82;
								openDialog();
								targetRoom = room;
								targetDoor = door;
							}
							else if (inBattle)
							{
								// taskRooms holds one inclusive pair per stage. Stage 3
								// reads entries 6 and 7.
								if (room >= taskRooms[savedAnim * 2] && room <= taskRooms[savedAnim * 2 + 1])
								{
									if (savedAnim == 7 && room == 5)
									{
										setState(5, 5);
										playCutscene(0);
									}
									else if (savedAnim == 16 && room == 43)
									{
										setState(5, 5);
										playCutscene(2);
									}
									else if (savedAnim == 25 && room == 46)
									{
										setState(5, 5);
										playCutscene(4);
									}
									else if (savedAnim == 34 && room == 53)
									{
										setState(5, 5);
										playCutscene(6);
									}
									else if (savedAnim == 43 && room == 47)
									{
										setState(5, 5);
										playCutscene(7);
									}
									else if (savedAnim == 52 && room == 14)
									{
										setState(5, 5);
										playCutscene(9);
									}
									else if (savedAnim == 61 && room == 59)
									{
										setState(5, 5);
										playCutscene(11);
									}
									else if (savedAnim == 97 && room == 128)
									{
										setState(5, 5);
										playCutscene(16);
									}
									else if (savedAnim == 106 && room == 66)
									{
										setState(5, 5);
										playCutscene(17);
									}
									else if (savedAnim == 115 && room == 150)
									{
										setState(5, 5);
										playCutscene(18);
									}
									else if (savedAnim == 124 && room == 150)
									{
										setState(5, 5);
										playCutscene(19);
									}
									// find the area the target room belongs to
									for (int a = 0; a < GameData.roomRanges.length; a++)
									{
										if (room >= GameData.roomRanges[a][0] && room <= GameData.roomRanges[a][1])
										{
											targetResource = a;
											break;
										}
									}
									if (targetResource != currentResource)
									{
										// When no area was loaded yet and the area changes,
										// nothing happens and the door is passed over.
										if (currentResource != -1)
										{
											nextState = 5;
											nextRoom = room;
											placeAtDoor(room, door);
											enterRoom(room);
											startAnim();
											setState(19, 2);
										}
										return;
									}
									placeAtDoor(room, door);
									enterRoom(room);
									startAnim();
									return;
								}
								dialogId = 83;
								openDialog();
								targetRoom = room;
								targetDoor = door;
							}
							else
							{
								// Rooms 61 and up move freely. Elsewhere, dialog 84 or 85 opens,
								// but the player still moves through the door and keeps the old
								// spot as the fallback.
								if (currentRoom >= 61)
								{
									targetRoom = room;
									targetDoor = door;
									placeAtDoor(room, door);
									enterRoom(room);
									startAnim();
								}
								else
								{
									if (savedAnim >= 0 && savedAnim <= 25)
									{
										dialogId = 84;
										openDialog();
									}
									if (savedAnim > 25)
									{
										dialogId = 85;
										targetRoom = room;
										targetDoor = door;
										openDialog();
									}
								}
								fallbackRoom = currentRoom;
								fallbackX = player.x;
								fallbackY = player.y;
								placeAtDoor(room, door);
								nextState = 5;
								nextRoom = room;
								enterRoom(room);
								startAnim();
								setState(19, 5);
							}
							return;
						}
					}
				}
			}
		}
		// Clamping is skipped during action 14, and enemies are clamped only once inArea.
		if (player != null && player.action != 14)
		{
			constrainActor(player);
		}
		if (enemies2 != null)
		{
			for (int i = 0; i < enemies2.length; i++)
			{
				if (enemies2[i].inArea)
				{
					constrainActor(enemies2[i]);
				}
			}
		}
	}

	// keep an actor inside the room bounds and out of solid objects
	private void constrainActor(Actor actor)
	{
		// Clamps to the room box first, then pushes the actor out of any solid active object.
		if (actor.x < minX)
		{
			actor.x = minX;
		}
		if (actor.y < minY)
		{
			actor.y = minY;
		}
		if (actor.x > maxX)
		{
			actor.x = maxX;
		}
		if (actor.y > maxY)
		{
			actor.y = maxY;
		}
		for (int i = 0; i < activeTasks.size(); i++)
		{
			Bullet obj = (Bullet) activeTasks.elementAt(i);
			if (obj.solid && obj.active && isPointInRect(actor.x, actor.y, obj.left, obj.top, obj.right, obj.bottom))
			{
				actor.stopMoving();
				// With moveDir exactly 1 or 2 the actor is pushed out along x, otherwise along y.
				if (actor.moveDir != 1 && actor.moveDir != 2)
				{
					// Points inside a solid box move above it. Only a y exactly on the bottom edge
					// moves below: with top 100 and bottom 140, y 120 ends at 99, while y 140 ends
					// at 141.
					if (actor.y < obj.top || actor.y >= obj.top && actor.y < obj.bottom)
					{
						actor.y = obj.top - 1;
					}
					if (actor.y > obj.bottom || actor.y <= obj.bottom && actor.y > obj.top)
					{
						actor.y = obj.bottom + 1;
					}
				}
				else
				{
					// The same rule along x: with left 50 and right 90, x 70 ends at 49, while x
					// 90 ends at 91.
					if (actor.x < obj.left || actor.x >= obj.left && actor.x < obj.right)
					{
						actor.x = obj.left - 1;
					}
					if (actor.x > obj.right || actor.x <= obj.right && actor.x > obj.left)
					{
						actor.x = obj.right + 1;
					}
				}
			}
		}
	}

	private void checkCombat()
	{
		if (player != null && enemies2 != null)
		{
			resolveCombat();
		}
	}

	// hits between the player and the enemies
	private void resolveCombat()
	{
		// No hits are traded during a freeze or a pending exit.
		if (freezeTimer <= 0 && !exitPending)
		{
			int hit = 0;
			inAttackBox = false;
			autoHeal = false;
			actorIndex = -1;
			int target = -1;
			for (int i = 0; i < enemies2.length; i++)
			{
				if (enemies2[i].active && enemies2[i].collidable)
				{
					if (!inAttackBox)
					{
						if (enemies2[i].hasAttackBox)
						{
							// The attack set's box is placed at the enemy. Facing 0 uses columns 0
							// and 2, facing 1 the mirrored columns 4 and 5.
							byte frameIdx = attackSlot(enemies2[i].action);
							inAttackBox = isCollision(player.bodyLeft, player.bodyTop, player.bodyRight, player.bodyBottom,
									enemies2[i].x + (enemies2[i].facing == 0 ? hitBoxes[enemies2[i].kind][frameIdx][0] : hitBoxes[enemies2[i].kind][frameIdx][4]),
									enemies2[i].y + hitBoxes[enemies2[i].kind][frameIdx][1],
									enemies2[i].x + (enemies2[i].facing == 0 ? hitBoxes[enemies2[i].kind][frameIdx][2] : hitBoxes[enemies2[i].kind][frameIdx][5]),
									enemies2[i].y + hitBoxes[enemies2[i].kind][frameIdx][3]);
						}
						else
						{
							inAttackBox = false;
						}
					}
					if (!autoHeal)
					{
						if (enemies2[i].grabbable && enemies2[i].bodyLeft != enemies2[i].bodyRight)
						{
							autoHeal = isPointInRect(enemies2[i].x, enemies2[i].y, player.x + (player.facing == 0 ? 0 : -40), player.y - 8,
									player.x + (player.facing == 0 ? 40 : 0), player.y + 10);
							// This index is set for every grabbable enemy tested, so it is only
							// meaningful while autoHeal is true.
							actorIndex = i;
						}
						else
						{
							autoHeal = false;
						}
					}
					// both hit each other face to face: a clash
					if (player.action != 11 && isHit(player, enemies2[i]) && isHit(enemies2[i], player) && enemies2[i].facing == (player.facing + 1) % 2 && enemies2[i].mode != 4)
					{
						// Among clashing or hit enemies, the one with the lowest enemyRank becomes
						// the target; later enemies win ties.
						if (target == -1 || GameData.enemyRank[enemies2[target].kind] >= GameData.enemyRank[enemies2[i].kind])
						{
							target = i;
						}
						enemies2[i].reaction = 9;
						player.nextAction = 4;
						player.setAction(player.nextAction);
						if (currentRoom >= 61)
						{
							player.hp = player.maxHp;
						}
						hit = 1;
						spawnEffect(player.kind, player.action, 6, enemies2[i].x, enemies2[i].y, enemies2[i].facing);
						spawnEffect(enemies2[i].kind, enemies2[i].action, 6, player.x, player.y, player.facing);
					}
					else
					{
						if (isHit(player, enemies2[i]) && enemies2[i].mode != 4)
						{
							hit = 1;
							// The reaction comes from layers by player kind and attack slot.
							enemies2[i].reaction = hitReaction(player.kind, player.action);
							enemies2[i].flashTimer = 20;
							if (target == -1 || GameData.enemyRank[enemies2[target].kind] >= GameData.enemyRank[enemies2[i].kind])
							{
								target = i;
							}
							if (bought && player.kind == 0)
							{
								// Kind 0 with bought uses a fixed factor of 10 in place
								// of damageFactor. Attack power 3 then deals 30.
								enemies2[i].hp -= player.power * 10;
							}
							else
							{
								enemies2[i].hp -= player.power * damageFactor;
							}
							if (enemies2[i].reaction == 18 && enemies2[i].hp > 0)
							{
								enemies2[i].nextAction = 14;
								enemies2[i].setAction(enemies2[i].nextAction);
							}
							// A killing hit pays enemyStats by typeId and shows a money popup.
							if (enemies2[i].hp <= 0)
							{
								score += enemyStats[enemies2[i].typeId];
								pushMoneyPopup(enemyStats[enemies2[i].typeId]);
							}
							spawnEffect(player.kind, player.action, enemies2[i].reaction == 10 ? 6 : 4, enemies2[i].x, enemies2[i].y, enemies2[i].facing);
							// challenge goals counted on kills
							if (inBattle && enemies2[i].hp <= 0)
							{
								if (planFlags[2] && planParams[2] == player.kind)
								{
									hasBonus = true;
								}
								else
								{
									hasBonus = false;
								}
								if (planFlags[5] && planParams[5] == enemies2[i].kind && ++challengeCount >= planCounts[5])
								{
									taskOutcome = 2;
								}
								if (planFlags[4] && planParams[4] == player.action && ++challengeCount >= planCounts[4])
								{
									taskOutcome = 2;
								}
								if (planFlags[14] && ++challengeCount >= planCounts[14])
								{
									taskOutcome = 2;
								}
								if (planFlags[9] && planParams[9] == enemies2[i].kind)
								{
									taskOutcome = 3;
								}
								if (planFlags[16])
								{
									enemies2[i].hp = 1;
								}
							}
						}
						if (isHit(enemies2[i], player) && player.action != 11)
						{
							// When the player is hit, the target is the attacker with the lowest
							// typeId.
							if (target == -1 || enemies2[target].typeId > enemies2[i].typeId)
							{
								target = i;
							}
							// hitReactions is indexed by action-8, so enemy attack actions must be
							// 8 or higher whenever isHit() reports a hit on the player.
							player.nextAction = GameData.hitReactions[enemies2[i].kind][enemies2[i].action - 8];
							hitsTaken++;
							// knock down after the third hit in a row
							if (hitsTaken > 2)
							{
								hitsTaken = 0;
								player.nextAction = 6;
							}
							player.setAction(player.nextAction);
							player.facing = (byte) ((enemies2[i].facing + 1) % 2);
							int enemyAction = enemies2[i].action;
							Actor attacker = enemies2[i];
							if (enemyAction == 15)
							{
								// The bonus is indexed by difficulty, which must be 0 to 2.
								// At level 2 the base becomes damageBase+5.
								int[] bonus = {0, 3, 5};
								// Action-15 damage is row[4] + (damageBase + bonus) * row[0]. With
								// row[4] 20, row[0] 5, damageBase 0 and difficulty 1, that is 20 +
								// 3 * 5 = 35.
								player.hp -= flatIndex(GameData.attackStats[enemies2[i].kind][4], this.damageBase + bonus[difficulty], GameData.attackStats[enemies2[i].kind][0]);
								flatIndex(GameData.attackStats[player.kind][3], statLevels[(i + 1) * 2], GameData.attackStats[i][0]);
							}
							else
							{
								player.hp -= enemies2[i].power;
							}
							// Rooms 61 and up refill HP after every hit.
							if (currentRoom >= 61)
							{
								player.hp = player.maxHp;
							}
							spawnEffect(enemies2[i].kind, enemies2[i].action, player.nextAction, player.x, player.y, player.facing);
							if (inBattle && planFlags[3])
							{
								taskOutcome = 3;
							}
						}
					}
				}
			}
			if (hit != 0)
			{
				activeIndex = target;
				// chance to raise the skill of the attack used
				if (nextRandomInt() % 100 < GameData.skillChances[killLevel])
				{
					// Skill slot is kind * 2 + 2. Action 14 uses slot 14, kind 6 slot 16 and kind
					// 7 slot 18.
					int slot = player.kind * 2 + 2;
					if (player.action == 14)
					{
						slot = 14;
					}
					if (player.kind * 2 == 12)
					{
						slot = 16;
					}
					if (player.kind * 2 == 14)
					{
						slot = 18;
					}
					// The level is statLevels[slot] and the progress is at slot+1. The cap
					// index is slot/2*20 + level + 1. For kind 3 the slot is 8, so at level 2 the
					// cap index is 4*20+3 = 83. Slots 12 and 6 (kinds 5 and 2) never gain
					// progress, and nothing gains in rooms 61 and above.
					if (statLevels[slot + 1] < GameData.upgradeThresholds[slot / 2 * 20 + statLevels[slot] + 1] && currentRoom < 61 && slot != 12 && slot != 6)
					{
						statLevels[slot + 1]++;
					}
				}
			}
		}
	}

	private void postUpdate()
	{
		updateDying();
		tickFrame();
	}

	// count down the player's death and end the game when it runs out
	private void updateDying()
	{
		if (player == null)
		{
			return;
		}
		// The countdown begins once deathTimer drops below its maximum. From then on it falls each
		// frame and forces action 2, and at 2 or less the defeat screen is requested with a wipe.
		if (player.deathTimer < player.deathTimerMax)
		{
			if (inBattle && player.deathTimer <= 0)
			{
				taskOutcome = 3;
			}
			player.deathTimer--;
			player.nextAction = 2;
			if (player.deathTimer <= 2)
			{
				setState(10, 0);
				clearEventQueue();
			}
		}
	}

    private void updateDyingActors() {
        if (enemies2 == null) return;
        for (int i = 0; i < enemies2.length; i++) {
            // Skips actors not yet dying and those in action 6.
            if (enemies2[i].deathTimer >= enemies2[i].deathTimerMax || enemies2[i].action == 6) continue;
            if (enemies2[i].action != 2 && enemies2[i].action != 2) {
                enemies2[i].nextAction = enemies2[i].action == 6 ? 2 : 2;
            }
            enemies2[i].setAction(enemies2[i].nextAction);
            enemies2[i].deathTimer--;
            // A dialog armed with trigger type 1 opens three frames into the death of an enemy of
            // the script's type.
            if (enemies2[i].deathTimer == enemies2[i].deathTimerMax - 3 && dialogArmed && dialogId >= 0
                    && dialogId < GameData.dialogScripts.length
                    && GameData.dialogScripts[dialogId][3] == enemies2[i].typeId
                    && GameData.dialogScripts[dialogId][2] == 1) {
                openDialog();
            }
            // blink while dying: slowly at first, faster near the end
            if (enemies2[i].deathTimer > 8) {
                // Timers 16 to 19 show the enemy and 12 to 15 hide it. At 8 and below the blink
                // doubles: 8 shows, 7 and 6 hide, 5 and 4 show.
                enemies2[i].visible = enemies2[i].deathTimer / 4 % 2 == 0;
            } else if (enemies2[i].deathTimer > 0) {
                enemies2[i].visible = enemies2[i].deathTimer / 2 % 2 == 0;
            }
            if (enemies2[i].deathTimer == 0) {
                if (inArena) {
                    enemyCount--;
                    if (enemyCount == 0) {
                        // bracketOffset indexes the current wave row. It moves forward by the stored
                        // value plus one, so a value of 2 at index 0 moves it to 3. A non-negative
                        // entry there starts another wave. A negative one ends the level.
                        bracketOffset += GameData.brackets[cursor][bracketOffset] + 1;
                        if (GameData.brackets[cursor][bracketOffset] >= 0) {
                            entrantsShown = false;
                            slideX = 0;
                            entrantIndex = 0;
                            arenaPage = 11;
                            setState(33, 2);
                        } else {
                            // The last round clears unlockedRounds for the box and marks it
                            // finished; any other round advances cursor and opens the next round.
                            if (cursor == GameData.brackets.length - 1) {
                                unlockedRounds[chosenBox] = 0;
                                arenaPage = 30;
                                setState(33, 2);
                                finished = true;
                            } else {
                                arenaPage = 30;
                                setState(33, 2);
                                cursor++;
                                unlockedRounds[chosenBox] = cursor;
                            }
                            // This runs only when a level ends, after unlockedRounds has been updated.
                            saveRecord();
                        }
                    }
                }
                enemies2[i].visible = false;
                // The kill pays distance and kill points by typeId and updates killLevel.
                distance += costs[enemies2[i].typeId];
                killPoints += GameData.typeBonus[enemies2[i].typeId];
                killLevel = (byte) computeKillLevel();
                if (autoRepeat && isUnitClear(enemies2[i].groupId)) {
                    moveUnitsOff(enemies2[i].groupId);
                }
            }
            // activeIndex is cleared while its enemy is dying.
            if (i == activeIndex) {
                activeIndex = -1;
            }
        }
    }

    private void buildSpriteRows() {
        if (player == null) return;
        // Index lists are rebuilt from the current object flags. Indices are stored as bytes, so
        // an activeTasks index above 127 would wrap to a negative value.
        if (useIndices) {
            flagAIndices = null;
            flagBIndices = null;
            flagCIndices = null;
            flagDIndices = null;
            int countA = 0;
            int countB = 0;
            int countC = 0;
            int countD = 0;
            for (int k = 0; k < activeTasks.size(); k++) {
                if (((Bullet) activeTasks.elementAt(k)).collides) countA++;
                if (((Bullet) activeTasks.elementAt(k)).drawable) countB++;
                if (((Bullet) activeTasks.elementAt(k)).movable) countC++;
                if (((Bullet) activeTasks.elementAt(k)).removable) countD++;
            }
            if (countA > 0) flagAIndices = new byte[countA];
            if (countB > 0) flagBIndices = new byte[countB];
            if (countC > 0) flagCIndices = new byte[countC];
            if (countD > 0) flagDIndices = new byte[countD];
            int idxA = 0;
            int idxB = 0;
            int idxC = 0;
            int idxD = 0;
            for (int j = 0; j < activeTasks.size(); j++) {
                if (((Bullet) activeTasks.elementAt(j)).collides) flagAIndices[idxA++] = (byte) j;
                if (((Bullet) activeTasks.elementAt(j)).drawable) flagBIndices[idxB++] = (byte) j;
                if (((Bullet) activeTasks.elementAt(j)).movable) flagCIndices[idxC++] = (byte) j;
                if (((Bullet) activeTasks.elementAt(j)).removable) flagDIndices[idxD++] = (byte) j;
            }
        }
        spriteRows = null;
        int heroCount = 1;
        int activeCount = countActiveActors();
        int flagBCount = flagBIndices != null ? flagBIndices.length : 0;
        // The row count must equal the setSpriteRow calls below. countActiveActors uses the same
        // visible-and-active test. The inner size 5 does not matter, because setSpriteRow replaces
        // each row with a 12-int array whose index 5 is y.
        spriteRows = new int[heroCount + activeCount + flagBCount][5];
        int row = 0;
        if (heroCount != 0) {
            // The player row uses flag -1. Object rows use typeId -10 and put the object's
            // activeTasks index in the action field.
            setSpriteRow(row++, player.typeId, player.action, player.frame, player.kind, player.x, player.y, player.facing, -1, player.overlayAnim, player.overlayFrame, player.overlayMode);
        }
        if (activeCount != 0) {
            for (int k = 0; k < enemies2.length; k++) {
                if (enemies2[k].visible && enemies2[k].active) {
                    setSpriteRow(row++, enemies2[k].typeId, enemies2[k].action, enemies2[k].frame, enemies2[k].kind, enemies2[k].x, enemies2[k].y, enemies2[k].facing, -1, enemies2[k].overlayAnim, enemies2[k].overlayFrame, enemies2[k].overlayMode);
                }
            }
        }
        if (flagBCount != 0) {
            for (int k = 0; k < flagBIndices.length; k++) {
                setSpriteRow(row++, -10, flagBIndices[k], 0, 0, ((Bullet) activeTasks.elementAt(flagBIndices[k])).x, ((Bullet) activeTasks.elementAt(flagBIndices[k])).y, 0, 0, 0, 0, 0);
            }
        }
        // order rows by their y position
        for (int k = 0; k < spriteRows.length - 1; k++) {
            for (int m = k; m < spriteRows.length; m++) {
                if (spriteRows[k][5] > spriteRows[m][5]) {
                    int[] tmp = spriteRows[k];
                    spriteRows[k] = spriteRows[m];
                    spriteRows[m] = tmp;
                }
            }
        }
    }

    private void setSpriteRow(int row, int typeId, int action, int frame, int kind, int x, int y, int facing, int flag, int overlayAnim, int overlayFrame, int overlayMode) {
        // Row layout: typeId, action, frame, kind, x, y, 0, facing, flag and the three overlay
        // values.
        int[] values = {typeId, action, frame, kind, x, y, 0, facing, flag, overlayAnim, overlayFrame, overlayMode};
        spriteRows[row] = values;
    }

    private int countActiveActors() {
        int count = 0;
        if (enemies2 != null) {
            for (int i = 0; i < enemies2.length; i++) {
                if (enemies2[i].visible && enemies2[i].active) count++;
            }
        }
        return count;
    }

    /**
     * Gives slot 0 when no effect is free, so slot 0 is restarted.
     */
    private byte findFreeEffect() {
        for (int i = 0; i < effects.length; i++) {
            if (effects[i].free) return (byte) i;
        }
        return 0;
    }

    /**
     * First animInfo row matching both npc and animation; -1 when none matches.
     */
    private byte findAnimInfo(int npcId, int anim) {
        for (int k = 0; k < GameData.animInfo.length; k++) {
            if (npcId == GameData.animInfo[k][0] && anim == GameData.animInfo[k][1]) return (byte) k;
        }
        return -1;
    }

    private void tickFrame() {
        // Runs each room frame: the demo, object collisions, markers, effects and notices, with
        // task updates last.
        cooldown2--;
        updateDemo();
        if (activeTasks != null) {
            updateCollisions();
        }

        // An effect at hitDelay is released only when targetIndex is -1.
        if (targetIndex == -1) {
            if (hitDelay != -1) {
                effects[hitDelay].free = true;
                hitDelay = -1;
            }
        }

        // A fade starts only when roomLocked changes. lastRoomLocked holds the previous value, so a
        // steady state starts no new fade.
        if (roomLocked != lastRoomLocked) {
            lastRoomLocked = roomLocked;
            if (roomLocked) {
                startFade(-12, 0);
            } else {
                startFade(0, -12);
            }
        }

        // An idle player inside an attack box gets a marker 60 pixels above; it is released once
        // the player leaves the box.
        if (!inAttackBox && playerEffect >= 0) {
            if (!effects[playerEffect].free) effects[playerEffect].free = true;
            playerEffect = -1;
        }
        if (inAttackBox && player.action == 0 && playerEffect < 0) {
            playerEffect = findFreeEffect();
            effects[playerEffect].start(2, 0, player.x, player.y - 60, -1, 0, 1);
        }

        if (!autoHeal && healEffect >= 0) {
            if (!effects[healEffect].free) effects[healEffect].free = true;
            healEffect = -1;
        }
        // The grab marker sits 40 pixels above the enemy at actorIndex.
        if (autoHeal && healEffect < 0) {
            healEffect = findFreeEffect();
            effects[healEffect].start(2, 0, enemies2[actorIndex].x, enemies2[actorIndex].y - 40, -1, 0, 1);
        }
        if (effects != null) {
            activeEffects = 0;
            for (int i = 0; i < effects.length; i++) {
                if (!effects[i].free && effects[i].visible && effects[i].active) {
                    effects[i].update();
                    activeEffects++;
                }
            }
        }
        if (actionDelay > 0) {
            return;
        }
        if (noticeId >= 0) {
            // Because noticeTimer is incremented before the test, a duration of 3 clears the
            // action on the fourth tick. Action 28 is never cleared and keeps repeating.
            if (++noticeTimer > noticeDuration) {
                noticeTimer = 0;
                if (noticeId != 28) {
                    noticeId = -1;
                }
            }
        } else if (eventQueue[0] >= 0) {
            showNotice(eventQueue[0]);
            for (int i = 0; i < eventQueue.length - 1; i++) {
                eventQueue[i] = eventQueue[i + 1];
            }
            eventQueue[eventQueue.length - 1] = -1;
        }
        if (moneyPopups[0] >= 0) {
            ageMoneyPopups();
        }
        if (inBattle) {
            updateTask();
        }
    }

    private void loadImageSheet(int sheet) {
        host.loadImages(sheet);
    }

    private void releaseImageSheet(int sheet) {
        host.releaseGroup(sheet);
    }

    private void releaseImageSheets(int[] sheets) {
        host.releaseGroups(sheets);
    }

    private void releaseSheetFrames(int sheet, int[] frames) {
        host.releaseFrames(sheet, frames);
    }

    /**
     * Each .data file starts with a 4-byte length that includes itself. The body then starts with
     * a negated row count, followed by four shorts per region row.
     */
    private void loadSheetRegions(int mapId) {
        byte[] header = new byte[4];
        DataInputStream stream;
        try {
            this.stream = getClass()
                    .getResourceAsStream(new StringBuffer().append("/data/other/m").append(mapId).append(".data")
                    .toString());
            this.stream.read(header);
            byte[] body = new byte[new DataInputStream(new ByteArrayInputStream(header)).readInt() - 4];
            this.stream.read(body);
            this.stream.close();

            this.stream = null;
            stream = new DataInputStream(new ByteArrayInputStream(body));
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        // An IOException after allocation leaves a partly filled table; it is swallowed.
        GameData.sheetRegions[mapId] = null;
        try {
            GameData.sheetRegions[mapId] = new short[-stream.readShort()][4];
            for (int row = 0; row < GameData.sheetRegions[mapId].length; row++) {
                for (int col = 0; col < GameData.sheetRegions[mapId][row].length; col++) {
                    GameData.sheetRegions[mapId][row][col] = stream.readShort();
                }
            }

        } catch (IOException ex) {
        }
    }

    /**
     * The body holds frameRects, attackBoxes, frameParts and animFrames in that order, each with
     * negated counts, and is read as big-endian shorts.
     */
    private void loadNpcData(int npcId) {
        byte[] header = new byte[4];
        DataInputStream stream;
        try {
            this.stream = getClass()
                    .getResourceAsStream(new StringBuffer().append("/data/npc/").append(GameData.npcFiles[npcId]).append(".data")
                    .toString());
            this.stream.read(header);
            byte[] body = new byte[new DataInputStream(new ByteArrayInputStream(header)).readInt() - 4];
            this.stream.read(body);
            this.stream.close();

            this.stream = null;
            stream = new DataInputStream(new ByteArrayInputStream(body));
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        try {
            GameData.frameRects[npcId] = new short[-stream.readShort()][4];
            for (int row = 0; row < GameData.frameRects[npcId].length; row++) {
                for (int col = 0; col < GameData.frameRects[npcId][row].length; col++) {
                    GameData.frameRects[npcId][row][col] = stream.readShort();
                }
            }

            GameData.attackBoxes[npcId] = new short[-stream.readShort()][4];
            for (int row = 0; row < GameData.attackBoxes[npcId].length; row++) {
                for (int col = 0; col < GameData.attackBoxes[npcId][row].length; col++) {
                    GameData.attackBoxes[npcId][row][col] = stream.readShort();
                }
            }

            GameData.frameParts[npcId] = new short[-stream.readShort()][][];
            for (int row = 0; row < GameData.frameParts[npcId].length; row++) {
                GameData.frameParts[npcId][row] = new short[-stream.readShort()][5];
                for (int col = 0; col < GameData.frameParts[npcId][row].length; col++) {
                    for (int cell = 0; cell < GameData.frameParts[npcId][row][col].length; cell++) {
                        GameData.frameParts[npcId][row][col][cell] = stream.readShort();
                    }
                    // map the global module index to an image and its local index
                    for (int j = 0; j < GameData.imageIds[npcId].length; j++) {
                        GameData.frameParts[npcId][row][col][4] = (short) GameData.imageIds[npcId][j];
                        if (GameData.frameParts[npcId][row][col][0] < GameData.sheetRegions[GameData.frameParts[npcId][row][col][4]].length) {
                            break;
                        }
                        GameData.frameParts[npcId][row][col][0] -= GameData.sheetRegions[GameData.frameParts[npcId][row][col][4]].length;
                    }
                }
            }

            GameData.animFrames[npcId] = new short[-stream.readShort()][][];
            for (int row = 0; row < GameData.animFrames[npcId].length; row++) {
                GameData.animFrames[npcId][row] = new short[-stream.readShort()][2];
                // total sums the step durations in column 1, and last is the frame id of the final
                // step.
                int total = 0;
                short last = 0;
                for (int col = 0; col < GameData.animFrames[npcId][row].length; col++) {
                    for (int cell = 0; cell < GameData.animFrames[npcId][row][col].length; cell++) {
                        GameData.animFrames[npcId][row][col][cell] = stream.readShort();
                    }
                    total += GameData.animFrames[npcId][row][col][1];
                    if (col == GameData.animFrames[npcId][row].length - 1) {
                        last = GameData.animFrames[npcId][row][col][0];
                    }
                }
                // findAnimInfo returns -1 when no animInfo row has this npc and animation. That row
                // is then left untouched.
                byte entry = findAnimInfo(npcId, row);
                GameData.animInfoIndex[npcId][row] = entry;
                if (entry >= 0) {
                    GameData.animInfo[entry][2] = (byte) last;
                    // This indexes frameParts with the last frame of the animation. frameParts
                    // must therefore be read before sceneActors, which the file order already
                    // ensures.
                    int lastIdx = GameData.frameParts[npcId][last].length - 1;
                    GameData.animInfo[entry][4] = (byte) GameData.frameParts[npcId][last][lastIdx][2];
                    GameData.animInfo[entry][5] = (byte) GameData.frameParts[npcId][last][lastIdx][3];
                    GameData.animInfo[entry][6] = (byte) GameData.frameParts[npcId][last][lastIdx][1];
                    GameData.animInfo[entry][7] = (byte) total;
                }
            }

            // This needs frameRects and sceneActors already filled. An empty set gives a null
            // entry.
            hitBoxes[npcId][0] = computeBounds(npcId, 8);
            hitBoxes[npcId][1] = computeBounds(npcId, 9);
            hitBoxes[npcId][2] = computeBounds(npcId, 10);
            hitBoxes[npcId][3] = computeBounds(npcId, 11);
            hitBoxes[npcId][4] = computeBounds(npcId, 14);

            // Counts the non-empty attack sets 8, 9 and 10. Npc ids 9 to 18 and 21 get one fewer,
            // and the result becomes npcLevels. animFrames needs at least 15 rows for the bounds
            // above.
            int count = 0;
            if (GameData.animFrames[npcId][8].length != 0) {
                count++;
            }
            if (GameData.animFrames[npcId][9].length != 0) {
                count++;
            }
            if (GameData.animFrames[npcId][10].length != 0) {
                count++;
            }
            if (npcId == 21) {
                count--;
            }
            if (npcId == 18) {
                count--;
            }
            if (npcId == 17) {
                count--;
            }
            if (npcId == 16) {
                count--;
            }
            if (npcId == 15) {
                count--;
            }
            if (npcId == 14) {
                count--;
            }
            if (npcId == 13) {
                count--;
            }
            if (npcId == 12) {
                count--;
            }
            if (npcId == 11) {
                count--;
            }
            if (npcId == 10) {
                count--;
            }
            if (npcId == 9) {
                count--;
            }
            npcLevels[npcId] = (byte) count;
        } catch (IOException ex) {
        }
    }

    /**
     * Returns the union box of every frame in the set. Columns 4 and 5 are the mirrored left and
     * right: a box from -10 to 30 mirrors to -30 and 10.
     */
    private short[] computeBounds(int npcId, int setIndex) {
        if (GameData.animFrames[npcId][setIndex].length == 0) return null;
        short[] bounds = new short[6];
        bounds[0] = GameData.frameRects[npcId][GameData.animFrames[npcId][setIndex][0][0]][0];
        bounds[1] = GameData.frameRects[npcId][GameData.animFrames[npcId][setIndex][0][0]][1];
        bounds[2] = GameData.frameRects[npcId][GameData.animFrames[npcId][setIndex][0][0]][2];
        bounds[3] = GameData.frameRects[npcId][GameData.animFrames[npcId][setIndex][0][0]][3];
        for (int k = 1; k < GameData.animFrames[npcId][setIndex].length; k++) {
            if (bounds[0] > GameData.frameRects[npcId][GameData.animFrames[npcId][setIndex][k][0]][0]) bounds[0] = GameData.frameRects[npcId][GameData.animFrames[npcId][setIndex][k][0]][0];
            if (bounds[1] > GameData.frameRects[npcId][GameData.animFrames[npcId][setIndex][k][0]][1]) bounds[1] = GameData.frameRects[npcId][GameData.animFrames[npcId][setIndex][k][0]][1];
            if (bounds[2] < GameData.frameRects[npcId][GameData.animFrames[npcId][setIndex][k][0]][2]) bounds[2] = GameData.frameRects[npcId][GameData.animFrames[npcId][setIndex][k][0]][2];
            if (bounds[3] < GameData.frameRects[npcId][GameData.animFrames[npcId][setIndex][k][0]][3]) bounds[3] = GameData.frameRects[npcId][GameData.animFrames[npcId][setIndex][k][0]][3];
        }
        bounds[4] = (short) (-bounds[2]);
        bounds[5] = (short) (-bounds[0]);
        return bounds;
    }

    /**
     * Same layout as the npc files, with parts in image group list 29 followed by frame timings.
     */
    private void loadEffectData() {
        byte[] header = new byte[4];
        int unused = 0;
        DataInputStream stream;
        try {
            this.stream = getClass().getResourceAsStream("/data/other/effect.data");
            this.stream.read(header);
            byte[] body = new byte[new DataInputStream(new ByteArrayInputStream(header)).readInt() - 4];
            this.stream.read(body);
            this.stream.close();

            this.stream = null;
            stream = new DataInputStream(new ByteArrayInputStream(body));
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        try {
            GameData.effectParts = new short[-stream.readShort()][][];
            for (int i = 0; i < GameData.effectParts.length; i++) {
                GameData.effectParts[i] = new short[-stream.readShort()][5];
                for (int j = 0; j < GameData.effectParts[i].length; j++) {
                    for (int k = 0; k < GameData.effectParts[i][j].length; k++) {
                        GameData.effectParts[i][j][k] = stream.readShort();
                    }
                    for (int k = 0; k < GameData.imageIds[29].length; k++) {
                        GameData.effectParts[i][j][4] = (short) GameData.imageIds[29][k];
                        if (GameData.effectParts[i][j][0] < GameData.sheetRegions[GameData.effectParts[i][j][4]].length) {
                            break;
                        }
                        GameData.effectParts[i][j][0] -= GameData.sheetRegions[GameData.effectParts[i][j][4]].length;
                    }
                }
            }

            GameData.effectAnims = new short[-stream.readShort()][][];
            for (int i = 0; i < GameData.effectAnims.length; i++) {
                GameData.effectAnims[i] = new short[-stream.readShort()][2];
                for (int j = 0; j < GameData.effectAnims[i].length; j++) {
                    for (int k = 0; k < GameData.effectAnims[i][j].length; k++) {
                        GameData.effectAnims[i][j][k] = stream.readShort();
                    }
                }
            }

        } catch (IOException ex) {
        }
    }

    /**
     * Same layout as the effect file, using image group list 30.
     */
    private void loadPropData() {
        byte[] header = new byte[4];
        int unused = 0;
        DataInputStream stream;
        try {
            this.stream = getClass().getResourceAsStream("/data/other/prop.data");
            this.stream.read(header);
            byte[] body = new byte[new DataInputStream(new ByteArrayInputStream(header)).readInt() - 4];
            this.stream.read(body);
            this.stream.close();

            this.stream = null;
            stream = new DataInputStream(new ByteArrayInputStream(body));
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        try {
            GameData.propParts = new short[-stream.readShort()][][];
            for (int i = 0; i < GameData.propParts.length; i++) {
                GameData.propParts[i] = new short[-stream.readShort()][5];
                for (int j = 0; j < GameData.propParts[i].length; j++) {
                    for (int k = 0; k < GameData.propParts[i][j].length; k++) {
                        GameData.propParts[i][j][k] = stream.readShort();
                    }
                    for (int k = 0; k < GameData.imageIds[30].length; k++) {
                        GameData.propParts[i][j][4] = (short) GameData.imageIds[30][k];
                        if (GameData.propParts[i][j][0] < GameData.sheetRegions[GameData.propParts[i][j][4]].length) {
                            break;
                        }
                        GameData.propParts[i][j][0] -= GameData.sheetRegions[GameData.propParts[i][j][4]].length;
                    }
                }
            }

            GameData.propAnims = new short[-stream.readShort()][][];
            for (int i = 0; i < GameData.propAnims.length; i++) {
                GameData.propAnims[i] = new short[-stream.readShort()][2];
                for (int j = 0; j < GameData.propAnims[i].length; j++) {
                    for (int k = 0; k < GameData.propAnims[i][j].length; k++) {
                        GameData.propAnims[i][j][k] = stream.readShort();
                    }
                }
            }

        } catch (IOException ex) {
        }
    }

  /**
   * Unlike the npc files, counts here are stored positive. Seven tables follow in order: widths,
   * mapExits, mapTiles, doors, taskEvents, stageActors and mapTriggers.
   */
  private void loadMapData() {
    byte[] sizeBuffer = new byte[4];
    int mapSize = 0;
    GameData.widths = null;
    GameData.mapExits = null;
    GameData.mapTiles = null;
    GameData.doors = null;
    GameData.taskEvents = null;
    GameData.stageActors = null;
    GameData.mapTriggers = null;
    DataInputStream in;
    try {
      stream = getClass().getResourceAsStream("/data/other/map.data");
      stream.read(sizeBuffer);
      mapSize = new DataInputStream(new ByteArrayInputStream(sizeBuffer)).readInt();

      byte[] data = new byte[mapSize - 4];
      stream.read(data);
      stream.close();
      stream = null;
      in = new DataInputStream(new ByteArrayInputStream(data));
    } catch (Exception e) {
      e.printStackTrace();
      stream = null;
      return;
    }
    try {
      int count = in.readShort();
      GameData.widths = new short[count][10];
      for (int i = 0; i < GameData.widths.length; ++i)
        for (int j = 0; j < GameData.widths[i].length; ++j)
          GameData.widths[i][j] = in.readShort();
      count = in.readShort();
      GameData.mapExits = new short[count][5];
      for (int i = 0; i < GameData.mapExits.length; ++i)
        for (int j = 0; j < GameData.mapExits[i].length; ++j)
          GameData.mapExits[i][j] = in.readShort();
      count = in.readShort();
      GameData.mapTiles = new short[count][][][];
      for (int i = 0; i < GameData.mapTiles.length; ++i) {
        int count2 = in.readShort();
        GameData.mapTiles[i] = new short[count2][][];
        for (int j = 0; j < GameData.mapTiles[i].length; ++j) {
          count2 = in.readShort();
          GameData.mapTiles[i][j] = new short[count2][6];
          for (int k = 0; k < GameData.mapTiles[i][j].length; ++k)
            for (int l = 0; l < GameData.mapTiles[i][j][k].length; ++l)
              GameData.mapTiles[i][j][k][l] = in.readShort();
        }
      }

      count = in.readShort();
      GameData.doors = new short[count][][];
      for (int i = 0; i < GameData.doors.length; ++i) {
        int count2 = in.readShort();
        GameData.doors[i] = new short[count2][];
        for (int j = 0; j < GameData.doors[i].length; ++j) {
          count2 = 11;
          GameData.doors[i][j] = new short[count2];
          for (int k = 0; k < GameData.doors[i][j].length; ++k)
            GameData.doors[i][j][k] = in.readShort();
        }
      }

      count = in.readShort();
      GameData.taskEvents = new short[count][][];
      for (int i = 0; i < GameData.taskEvents.length; ++i) {
        int count2 = in.readShort();
        GameData.taskEvents[i] = new short[count2][];
        for (int j = 0; j < GameData.taskEvents[i].length; ++j) {
          count2 = 10;
          GameData.taskEvents[i][j] = new short[count2];
          for (int k = 0; k < GameData.taskEvents[i][j].length; ++k)
            GameData.taskEvents[i][j][k] = in.readShort();
        }
      }
      // The task table in the map file is skipped; tasks are loaded per task file.
      GameData.taskEvents = null;

      // Raw actor kinds 0 to 13 are remapped through this table as they are read.
      byte[] idMap = (new byte[]{
        8, 12, 47, 0, 1, 2, 3, 5, 6, 7, 9, 10, 11, 12
      });
      count = in.readShort();
      GameData.stageActors = new short[count][][];
      for (int i = 0; i < GameData.stageActors.length; ++i) {
        int count2 = in.readShort();
        GameData.stageActors[i] = new short[count2][];
        for (int j = 0; j < GameData.stageActors[i].length; ++j) {
          count2 = 10;
          GameData.stageActors[i][j] = new short[count2];
          for (int k = 0; k < GameData.stageActors[i][j].length; ++k)
            GameData.stageActors[i][j][k] = in.readShort();
          GameData.stageActors[i][j][0] = (short) idMap[GameData.stageActors[i][j][0]];
          // Any positive field 3 becomes 1.
          if (GameData.stageActors[i][j][3] > 0) {
            GameData.stageActors[i][j][3] = 1;
          }
        }
      }

      count = in.readShort();
      GameData.mapTriggers = new short[count][][];
      for (int i = 0; i < GameData.mapTriggers.length; ++i) {
        int count2 = in.readShort();
        GameData.mapTriggers[i] = new short[count2][];
        for (int j = 0; j < GameData.mapTriggers[i].length; ++j) {
          count2 = 10;
          GameData.mapTriggers[i][j] = new short[count2];
          for (int k = 0; k < GameData.mapTriggers[i][j].length; ++k)
            GameData.mapTriggers[i][j][k] = in.readShort();
        }
      }
    } catch (IOException localIOException) {
    }
  }

  /**
   * Replaces GameData.taskEvents with the tables in /data/task/t<theme>.data. For example,
   * theme 3 reads t3.data. The file has the same length header as map.data.
   */
  private void loadTaskData(int theme) {
    byte[] taskData = new byte[4];
    int idx = 0;
    GameData.taskEvents = null;

    DataInputStream in;
    try {
      stream = this.getClass()
              .getResourceAsStream(
                      (new StringBuffer())
                              .append("/data/task/t")
                              .append(theme)
                              .append(".data")
                              .toString());
      stream.read(taskData);
      idx = new DataInputStream(new ByteArrayInputStream(taskData)).readInt();

      byte[] body = new byte[idx - 4];
      stream.read(body);
      stream.close();
      stream = null;
      in = new DataInputStream(new ByteArrayInputStream(body));
    } catch (Exception e) {
      e.printStackTrace();
      stream = null;
      return;
    }
    try {
      idx = in.readShort();
      GameData.taskEvents = new short[idx][][];

      for (int group = 0; group < GameData.taskEvents.length; ++group) {
        idx = in.readShort();
        GameData.taskEvents[group] = new short[idx][];
        for (int entry = 0; entry < GameData.taskEvents[group].length; ++entry) {
          idx = 10;
          GameData.taskEvents[group][entry] = new short[idx];
          for (int field = 0; field < GameData.taskEvents[group][entry].length; ++field)
            GameData.taskEvents[group][entry][field] = in.readShort();
        }
      }
    } catch (IOException ex) {
    }
  }

  /**
   * Turns ui.data into uiParts, splitting each part index across image groups 9, 10, 11, 12, 21
   * and 23.
   */
  private void loadUiData() {
    byte[] uiHeader = new byte[4];
    GameData.uiParts = null;
    byte[] typeOffsets = new byte[]{
            9, 10, 11, 12, 21, 23
    };
    int uiSize = 0;

    DataInputStream uiStream;
    try {
      stream = getClass().getResourceAsStream("/data/other/ui.data");
      stream.read(uiHeader);
      uiSize = new DataInputStream(new ByteArrayInputStream(uiHeader)).readInt();

      byte[] uiData = new byte[uiSize - 4];
      stream.read(uiData);
      stream.close();
      stream = null;
      uiStream = new DataInputStream(new ByteArrayInputStream(uiData));
    } catch (Exception e) {
      e.printStackTrace();
      stream = null;
      return;
    }
    try {
      // Counts are stored negated in the file.
      int frameCount = -uiStream.readShort();
      GameData.uiParts = new short[frameCount][][];
      for (int i = 0; i < GameData.uiParts.length; ++i) {
        int uiCount = -uiStream.readShort();
        GameData.uiParts[i] = new short[uiCount][5];
        for (int j = 0; j < GameData.uiParts[i].length; ++j) {
          for (int k = 0; k < GameData.uiParts[i][j].length; ++k) {
            GameData.uiParts[i][j][k] = uiStream.readShort();
          }
          // Turn a global image index into an image group and an index within it.
          for (int k = 0; k < typeOffsets.length; ++k) {
            GameData.uiParts[i][j][4] = typeOffsets[k];
            if (GameData.uiParts[i][j][0]
                    < GameData.sheetRegions[GameData.uiParts[i][j][4]].length) {
              break;
            }
            GameData.uiParts[i][j][0] -=
                GameData.sheetRegions[GameData.uiParts[i][j][4]].length;
          }
        }
      }
    } catch (IOException localIOException1) {
    }
  }

  /**
   * Recomputes the actor's body and attack boxes from its current frame. Facing 1 mirrors x. It
   * also updates per-actor flags, and for enemies only, the weakness, retreat and guard states.
   */
  private void updateBounds(Actor actor, int index) {
    if (actor.active) {
      short frameId = GameData.animFrames[actor.kind][actor.action][actor.frame][0];
      if (actor.facing == 0) {
        actor.bodyLeft = actor.x + GameData.frameRects[actor.kind][frameId][0];
        actor.bodyRight = actor.x + GameData.frameRects[actor.kind][frameId][2];
        actor.attackLeft =
            actor.x + GameData.attackBoxes[actor.kind][frameId][0];
        actor.attackRight =
            actor.x + GameData.attackBoxes[actor.kind][frameId][2];
      } else if (actor.facing == 1) {
        actor.bodyLeft = actor.x - GameData.frameRects[actor.kind][frameId][2];
        actor.bodyRight = actor.x - GameData.frameRects[actor.kind][frameId][0];
        actor.attackLeft =
            actor.x - GameData.attackBoxes[actor.kind][frameId][2];
        actor.attackRight =
            actor.x - GameData.attackBoxes[actor.kind][frameId][0];
      }
      actor.bodyTop = actor.y + GameData.frameRects[actor.kind][frameId][1];
      actor.bodyBottom = actor.y + GameData.frameRects[actor.kind][frameId][3];
      actor.attackTop = actor.y + GameData.attackBoxes[actor.kind][frameId][1];
      actor.attackBottom = actor.y + GameData.attackBoxes[actor.kind][frameId][3];
      // An actor counts as on screen within 32 pixels outside the screen on every side.
      actor.onScreen = isPointInRect(actor.x + mapFileLoaded, actor.y + animTick, -32, -32, screenWidth + 32, screenHeight + 32);
      // inArea latches: once a mode-2 actor has entered the area it is never cleared here.
      if (!actor.inArea && actor.mode == 2) {
        actor.inArea = isPointInRect(actor.x, actor.y, previousRoom, laneTop, roomWidth, laneBottom);
      }
      // A box with zero width or height counts as no box.
      actor.hasAttackBox = actor.attackTop != actor.attackBottom && actor.attackLeft != actor.attackRight;
      actor.hasBodyBox = actor.bodyLeft != actor.bodyRight && actor.bodyTop != actor.bodyBottom;
      if (actor.powerIndex != -1) {
        actor.power = weaponStats[actor.kind][actor.powerIndex];
      }

      // The player's power is tripled for action 11 and taken from weaponRange for action 14.
      if (index < 0) {
        if (actor.action == 11) {
          actor.power = weaponStats[actor.kind][2] * 3;
        } else if (actor.action == 14) {
          actor.power = weaponRange[actor.kind];
        }
        return;
      }

      // Below two fifths of max HP the actor is marked weakened once; max 100 gives hp below 40.
      if (!actor.weakened && actor.hp < actor.maxHp / 5 * 2) {
        actor.weakened = true;
      }

      actor.inAttackRange = isInList(actor.action, blockingActions) && actor.facing != player.facing && actor.distance >= GameData.attackRanges[actor.kind][player.kind][0] && actor.distance < GameData.attackRanges[actor.kind][player.kind][1];

      // Below a fifth of max HP, an actor without noRetreat is sent into action 17.
      if (!actor.noRetreat && actor.hp < actor.maxHp / 5) {
        actor.nextAction = 17;
      }

      actor.guarding = actor.action == 13 && actor.facing != player.facing && actor.mode == 2;
    }
  }

  /**
   * Edges count as inside.
   */
  public boolean isPointInRect(int px, int py, int left, int top, int right, int bottom) {
    return px >= left && px <= right && py >= top && py <= bottom;
  }

  /**
   * Strict comparisons, so boxes that only touch along an edge do not collide: 0 to 10 and 10 to
   * 20 miss.
   */
  public boolean isCollision(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, int bottom2) {
    return left1 < right2 && right1 > left2 && top1 < bottom2 && bottom1 > top2;
  }

  private boolean isHit(Actor attacker, Actor target) {
    return attacker.hasAttackBox && target.hasBodyBox && isCollision(attacker.attackLeft, attacker.attackTop, attacker.attackRight, attacker.attackBottom, target.bodyLeft, target.bodyTop, target.bodyRight, target.bodyBottom);
  }

  /**
   * A null list matches nothing.
   */
  public boolean isInList(int value, int[] list) {
    if (list == null) {
      return false;
    } else {
      for (int index = 0; index < list.length; ++index) {
        if (value == list[index]) {
          return true;
        }
      }
      return false;
    }
  }

  public void setStunned(Actor actor, int blocked) {
    if (actor == null) {
      return;
    }
    // Stuns for 12 ticks with action 20. hitPower comes from shopCursor and hitKind from the
    // argument.
    actor.nextAction = 20;
    actor.actionTimer = 12;
    actor.hitPower = ((byte) shopCursor);
    actor.hitKind = ((byte) blocked);
  }

  public void openSlotMachine() {
    setState(24, 2);
    // Each of the five symbol rows gets three random symbols from 0 to 2.
    for (int line = 0; line < reelSymbols[0].length; line++) {
      reelSymbols[0][line] = (nextRandomInt() % 3);
      reelSymbols[1][line] = (nextRandomInt() % 3);
      reelSymbols[2][line] = (nextRandomInt() % 3);
      reelSymbols[3][line] = (nextRandomInt() % 3);
      reelSymbols[4][line] = (nextRandomInt() % 3);
    }

    betIndex = 0;
    optionIndex = 0;
    shownChapter = 0;
    stageIndex = 0;
    puzzleReward = 0;
    dialogId = 0;
    rulesOpen = false;
  }

  public void resetRound() {
    // Pays puzzleReward into score, clears the round buffers, saves, and returns to the room
    // screen.
    score += puzzleReward;
    puzzleReward = 0;
    savedBuffer = null;
    levelData = null;
    unlocked = null;
    saveAndNotify();
    host.collectGarbage();
    setState(5, 2);
  }

  public void resetDefaults() {
    // New-game values. All task counters start at -1 (locked), and equipment is rebuilt with 8
    // entries.
    heroHp = 1000;
    score = 500;
    distance = 0;
    charges0 = 6;
    charges1 = 8;
    charges2 = 25;
    savedAnim = 0;
    frameDelay = 6;
    killPoints = 0;
    heroXPos = 98;
    heroYPos = 148;
    savedRoom = 61;
    currentRoom = 61;

    currentTask = -1;
    inBattle = false;
    difficulty = 1;
    chapterStep = 0;
    counters = null;
    counters = new int[63];
    for (int index = 0; index < counters.length; ++index) counters[index] = -1;
    statLevels = null;
    statLevels = new int[20];
    equipment = null;
    equipment = new int[8];
    taskTier = 0;
    savedKills = 0;
    challengeCount = 0;

    lifeCheck = false;
    bossCleared = false;
    settlement = null;
    settlement = new int[9];
    recordData = null;
    recordData = new int[counters.length * 3];

    for (int index = 0; index < statCounters.length; ++index) statCounters[index] = 0;

    bonusScore = 0;
    bracketOffset = 0;
    bonusCount2 = 0;
    bonusFlag = false;
  }

  /**
   * Reads record 1 in exactly the order saveRecord writes it. Any exception stops reading and
   * leaves the fields read so far; the store is closed either way.
   */
  private void loadRecord() {
    try {
      saveStore = RecordStore.openRecordStore("UFO", true);
      byte[] bytes = new byte[saveStore.getRecordSize(1)];
      byte[] dst = saveStore.getRecord(1);

      ByteArrayInputStream byteStream = new ByteArrayInputStream(dst);
      DataInputStream in = new DataInputStream(byteStream);
      // enterRoom drops the settlement array and the constructor never makes it, but the record
      // always holds its 9 ints
      if (settlement == null) settlement = new int[9];

      heroHp = in.readInt();
      score = in.readInt();
      distance = in.readInt();
      charges0 = in.readByte();
      charges1 = in.readByte();
      charges2 = in.readByte();
      savedAnim = in.readInt();
      frameDelay = in.readInt();
      killPoints = in.readInt();
      heroXPos = in.readInt();
      heroYPos = in.readInt();
      // The loaded room also becomes the cutscene return target.
      cutsceneReturn = savedRoom = in.readInt();
      currentTask = in.readInt();
      difficulty = in.readByte();
      chapterStep = in.readByte();

      for (int index = 0; index < counters.length; ++index) {
        counters[index] = in.readInt();
      }

      for (int index = 0; index < statLevels.length; ++index) {
        statLevels[index] = in.readInt();
        // Negative stat levels read from the record become 0.
        if (statLevels[index] < 0) {
          statLevels[index] = 0;
        }
      }

      taskTier = in.readByte();
      savedKills = in.readInt();
      challengeCount = in.readInt();
      lifeCheck = in.readBoolean();
      bossCleared = in.readBoolean();

      for (int index = 0; index < settlement.length; ++index) {
        settlement[index] = in.readInt();
      }

      for (int index = 0; index < recordData.length; ++index) {
        recordData[index] = in.readInt();
      }

      for (int index = 0; index < equipment.length; ++index) {
        equipment[index] = in.readInt();
        if (equipment[index] < 0) {
          equipment[index] = 0;
        }
      }

      // Base stats are rebuilt from the loaded levels before the charge limits are derived.
      computeStats();
      // Each upgrade level adds 2 to the base capacity. For example, statLevels[4] = 2 gives 10. The
      // byte cast wraps once the sum passes 127.
      maxCharges0 = (byte) (6 + statLevels[4] * 2);
      maxCharges1 = (byte) (8 + statLevels[16] * 2);
      maxCharges2 = (byte) (25 + statLevels[18] * 2);
      // Heal equipment replaces the upgrade-based heal cap rather than adding to it. For example,
      // equipment[1] = 1 gives 18, and a larger stored charges0 is cut down to it.
      if (equipment[1] > 0) {
        maxCharges0 = (byte) (14 + equipment[1] * 4);
        if (charges0 > maxCharges0) {
          charges0 = maxCharges0;
        }
      }

      for (int index = 0; index < statCounters.length; ++index) {
        statCounters[index] = in.readInt();
      }

      bonusScore = in.readInt();
      bracketOffset = in.readInt();
      bonusCount2 = in.readInt();

      bonusFlag = in.readBoolean();
      isScripted = in.readBoolean();

      in.close();
      byteStream.close();
    } catch (Exception e) {
    } finally {
      try {
        saveStore.closeRecordStore();
      } catch (Exception closeError) {
      }
    }
  }

  /**
   * Creates the "UFODX" store with a one-byte record on first run, then writes fresh defaults to
   * the main store and marks hasSave false.
   */
  private void openProgressStore() {
    try {
      progressStore = RecordStore.openRecordStore("UFODX", true);
      if (progressStore.getNumRecords() <= 0) {
        byte[] initial = new byte[1];
        initial[0] = 0;
        progressStore.addRecord(initial, 0, initial.length);
        resetDefaults();
        saveRecord();
        hasSave = false;
      } else {
        hasSave = true;
      }
    } catch (Exception e) {
    } finally {
      try {
        progressStore.closeRecordStore();
      } catch (Exception closeError) {
      }
    }
  }

  /**
   * On first run this adds record 1 as a single byte; saveRecord then overwrites it with a full
   * default save. hasSave stays false, so the main menu treats the game as new.
   */
  private void openSaveStore() {
    try {
      saveStore = RecordStore.openRecordStore("UFO", true);
      if (saveStore.getNumRecords() <= 0) {
        byte[] initial = new byte[1];
        initial[0] = 0;
        saveStore.addRecord(initial, 0, initial.length);
        resetDefaults();
        saveRecord();
        hasSave = false;
      } else {
        hasSave = true;
      }
    } catch (Exception e) {
    } finally {
      try {
        saveStore.closeRecordStore();
      } catch (Exception closeError) {
      }
    }
  }

  /**
   * Record 1 must already exist; openSaveStore creates it. Any failure is printed and the store is
   * closed.
   */
  private void saveRecord() {
    try {
      saveStore = RecordStore.openRecordStore("UFO", true);
      DataOutputStream out = null;
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      out = new DataOutputStream(byteStream);
      if (settlement == null) settlement = new int[9];

      // Live player values are copied into the saved fields first, so the record reflects the
      // player rather than the last loaded values.
      if (player != null) {
        heroHp = player.hp;
        savedAnim = player.kind;
        frameDelay = player.subWeapon;
        heroXPos = player.x;
        heroYPos = player.y;
      }

      savedRoom = currentRoom;

      out.writeInt(heroHp);
      if (score < 0) {
        score = 0;
      }

      out.writeInt(score);
      out.writeInt(distance);
      out.writeByte(charges0);
      out.writeByte(charges1);
      out.writeByte(charges2);
      out.writeInt(savedAnim);
      out.writeInt(frameDelay);
      out.writeInt(killPoints);
      out.writeInt(heroXPos);
      out.writeInt(heroYPos);
      out.writeInt(savedRoom);
      out.writeInt(currentTask);
      out.writeByte(difficulty);
      out.writeByte(chapterStep);

      for (int index = 0; index < counters.length; ++index) {
        out.writeInt(counters[index]);
      }

      for (int index = 0; index < statLevels.length; ++index) {
        out.writeInt(statLevels[index]);
      }

      out.writeByte(taskTier);
      out.writeInt(savedKills);
      out.writeInt(challengeCount);

      out.writeBoolean(lifeCheck);
      out.writeBoolean(bossCleared);

      for (int index = 0; index < settlement.length; ++index) {
        out.writeInt(settlement[index]);
      }

      for (int index = 0; index < recordData.length; ++index) {
        out.writeInt(recordData[index]);
      }

      for (int index = 0; index < equipment.length; ++index) {
        out.writeInt(equipment[index]);
      }

      for (int index = 0; index < statCounters.length; ++index) {
        out.writeInt(statCounters[index]);
      }

      out.writeInt(bonusScore);
      out.writeInt(bracketOffset);
      out.writeInt(bonusCount2);

      out.writeBoolean(bonusFlag);
      out.writeBoolean(isScripted);

      byte[] record = byteStream.toByteArray();
      saveStore.setRecord(1, record, 0, record.length);
      out.close();
      byteStream.close();
    } catch (Exception e) {
      System.out.println(
              (new StringBuffer())
                      .append("rms_Write_RMS have error.")
                      .append(e.toString())
                      .toString());
    } finally {
      try {
        saveStore.closeRecordStore();
      } catch (Exception closeError) {
      }
    }
  }

    // ---------- lookup helpers ----------

    public byte hitReaction(int row, int key) {
        // Gives -1 for actions that are not attacks; otherwise the layers cell for that kind and
        // slot.
        byte slot = attackSlot(key);
        if (slot == -1) {
            return -1;
        }

        return layers[row][slot];
    }

    /**
     * Attack actions 8, 9, 10, 11, 14 and 15 map to slots 0 to 5; anything else gives -1.
     */
    public byte attackSlot(int action) {
        int slot = -1;
        switch (action) {
            case 8: {
                slot = 0;
                break;
            }

            case 9: {
                slot = 1;
                break;
            }

            case 10: {
                slot = 2;
                break;
            }

            case 11: {
                slot = 3;
                break;
            }

            case 14: {
                slot = 4;
                break;
            }

            case 15: {
                slot = 5;
                break;
            }

            default: {
                break;
            }
        }

        return (byte) slot;
    }

    // ---------- random / math helpers ----------
    public int nextRandomInt() {
        // Returns a non-negative int except when nextInt returns Integer.MIN_VALUE, which absValue
        // leaves negative.
        return absValue(random.nextInt());
    }

    public int randomBelow(int base, int range) {
        // Gives base up to base + range - 1; randomBelow(35, 5) gives 35 to 39. range must be
        // above 0.
        return base + nextRandomInt() % range;
    }

    public int flatIndex(int column, int row, int width) {
        // column + row * width; the stat code uses it as base + level * step.
        return column + row * width;
    }

    /**
     * Fills every pool slot with a new effect marked done.
     */
    public void resetEffects() {
        int i = 0;
        while (i < effects.length) {
            effects[i] = null;
            effects[i] = new Effect();
            effects[i].done = true;
            i++;
        }

    }

    // ---------- spawning a visual effect ----------
    public void spawnEffect(int kind, int action, int variant, int x, int y, int dir) {
        // The action is clamped to 8..10 because effectTypes holds three entries per kind. For
        // example, kind 2 with action 12 reads index 2*3 + 10 - 8 = 8.
        int clamped = action;
        if (clamped > 10) {
            clamped = 10;
        }

        if (clamped < 8) {
            clamped = 8;
        }

        int randomInt = 0;
        // Effect type 13 gets a random y offset from -9 to 9, because the remainder of a signed
        // nextInt keeps its sign.
        if (GameData.effectTypes[(kind * 3) + clamped - 8] == 13) {
            randomInt = random.nextInt() % 10;
        }

        // Variant 6 uses the effect three ids below the listed one.
        int slot = findFreeEffect();
        effects[slot].start(GameData.effectTypes[(kind * 3) + clamped - 8] - (variant == 6 ? 3 : 0), 0, x,
                y + randomInt, 1, dir, 2);
    }

    /**
     * Moves fadeLevel one step per call. fading is cleared only on the call after the target is
     * reached, so a fade from 3 to 5 takes three calls.
     */
    public void stepFade() {
        if (fading) {
            if (fadeLevel > fadeTarget) {
                --fadeLevel;
            } else if (fadeLevel < fadeTarget) {
                ++fadeLevel;
            } else {
                fading = false;
            }
        }

    }

    /**
     * Equal from and to values do not start a fade.
     */
    public void startFade(int from, int to) {
        fadeLevel = (byte) from;
        fadeTarget = (byte) to;
        fading = from != to;
    }

    // ---------- figure out level from progress ----------
    public int computeKillLevel() {
        int i = 0;
        while (i < GameData.levelThresholds.length) {
            // This returns the index just before the first threshold above killPoints. It gives -1
            // if killPoints is below the first threshold, and 4 if no threshold exceeds it,
            // whatever the table length.
            if (killPoints < GameData.levelThresholds[i]) {
                return i - 1;
            }

            ++i;
        }

        return 4;
    }

    /**
     * Steps each menu sprite once; null means none.
     */
    public void updateMenuSprites() {
        if (menuSprites != null) {
            int i = 0;
            while (i < menuSprites.length) {
                menuSprites[i].update();
                ++i;
            }

        }

    }

    // ---------- file reading ----------
    public String[] readLines(String path) {
        // Reads the whole resource as UTF-8 and splits on line feeds. A missing resource gives one
        // empty line.
        String temp = "";
        InputStream inputStream = null;
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(byteStream);
        byte[] bytes = new byte[10240];
        try {
            inputStream = getClass().getResourceAsStream(path);
            if (inputStream != null) {
                int len;
                while ((len = inputStream.read(bytes)) > 0) {
                    dataStream.write(bytes, 0, len);
                }

                bytes = byteStream.toByteArray();
                temp = new String(bytes, "UTF-8");
                inputStream.close();
            }

            dataStream.close();
            byteStream.close();
        } catch (Exception error) {
            System.out.println(new StringBuffer().append("getTextByUTF Error:").append(error.toString())
                    .toString());
        } finally {
            inputStream = null;
            dataStream = null;
            byteStream = null;
        }

        Vector<String> vector = new Vector<>();
        int start = 0;
        // each line drops the character just before its line break
        for(int old = start+1,idx=temp.indexOf("\n",old);idx != -1;old = start+1,idx=temp.indexOf("\n",old)){
            vector.addElement(temp.substring(start, idx-1));
            start = idx;
        }

        vector.addElement(temp.substring(start, temp.length()));
        String[] result;

        result=new String[vector.size()];

        for(int i=0;i<vector.size();i++){
            result[i]=vector.elementAt(i);
            if (result[i].length() != 0 && result[i].charAt(0) == 0x0A) {
                result[i] = result[i].substring(1);
            }
        }
        return result;
    }

    // ---------- level logic ----------
    public void updateCellStates() {
        // Unlocks first, so the kinds below reflect any stage clearBlockedCells just opened.
        clearBlockedCells();
        cellKinds = null;
        cellKinds = new byte[GameData.cellTypes.length];
        int i = 0;
        while (i < cellKinds.length) {
            cellKinds[i] = GameData.cellTypes[i];
            ++i;
        }

        i = 0;
        // cellTypes must be at least as long as counters, since both are indexed by i.
        while (i < counters.length) {
            if (counters[i] < 0) {
                cellKinds[i] = 0;
            }

            if (counters[i] >= 0) {
                cellKinds[i] = 1;
            }

            switch (GameData.cellTypes[i]) {
                case 1: {
                    if (counters[i] > 0) {
                        cellKinds[i] = 3;
                    }

                    break;
                }

                case 4: {
                    if (counters[i] < 0) {
                        cellKinds[i] = 4;
                    }

                    break;
                }
            }

            if (i == currentTask) {
                cellKinds[i] = 2;
            }

            ++i;
        }

    }

    public void clearBlockedCells() {
        boolean mark = true;
        blockedTop = false;
        for (int i = 0; i < GameData.cellTypes.length; i++) {
            if (GameData.cellTypes[i] == 1 && counters[i] <= 0) {
                mark = false;
                break;
            }
        }

        // A tile with a negative counter unlocks only once distance reaches its threshold, the
        // first of the four taskRewardTable entries per task.
        for (int i = 0; i < counters.length; i++) {
            if (counters[i] < 0 && distance >= GameData.taskRewardTable[i * 4]) {
                // Tasks 0 to 8 unlock when their distance threshold is reached.
                if (i - 8 <= 0) {
                    counters[i] = 0;
                }

                if (GameData.cellTypes[i] == 0) {
                    blockedTop = true;
                }

                // A type-1 tile at index 9 or more is handled only when distance also reaches the
                // threshold of the task seven places back. If the seven tasks before it are
                // uncleared while the one nine back is cleared, it, those seven and the tile after
                // it open. It stays open only if the nine-back tile and the seven before it are
                // all cleared; otherwise it returns to -1.
                if (GameData.cellTypes[i] == 1 && i - 9 >= 0
                        && distance >= GameData.taskRewardTable[(i - 7) * 4]) {
                    if (counters[i - 1] <= 0 && counters[i - 2] <= 0
                            && counters[i - 3] <= 0 && counters[i - 4] <= 0
                            && counters[i - 5] <= 0 && counters[i - 6] <= 0
                            && counters[i - 7] <= 0 && counters[i - 9] > 0) {
                        for (int j = 0; j < 8; j++) {
                            counters[i - j] = 0;
                        }

                        counters[i + 1] = 0;
                    }

                    counters[i] = 0;
                    if (counters[i - 9] > 0 && counters[i - 1] > 0
                            && counters[i - 2] > 0 && counters[i - 3] > 0
                            && counters[i - 4] > 0 && counters[i - 5] > 0
                            && counters[i - 6] > 0 && counters[i - 7] > 0) {
                        blockedTop = true;
                    } else {
                        counters[i] = -1;
                    }
                }

                // Task 7 goes back to locked unless tasks 0 to 6 are all cleared.
                if (i == 7
                        && (counters[i - 1] <= 0 || counters[i - 2] <= 0
                        || counters[i - 3] <= 0 || counters[i - 4] <= 0
                        || counters[i - 5] <= 0
                        || counters[i - 6] <= 0 || counters[i - 7] <= 0)) {
                    counters[i] = -1;
                }
            }
        }
    }

    public void loadGame() {
        // loadRecord runs first, then the saved room is entered while player is still null, so
        // enterRoom leaves the camera where its clamps put it.
        loadRecord();
        clearEventQueue();
        enemies2 = null;
        enterRoom(savedRoom);
        // animDone is forced on so a loaded game starts without the arrival delay.
        animDone = true;
        startAnimTicks = 0;
        clearMoneyPopups();
        killLevel = 0;
        killPoints = 0;
        player = null;
        player = new Actor();
        awaitingOutcome = true;
        freezeTimer = 0;
        int i = 0;
        while (i < activeItems.length) {
            activeItems[i] = -1;
            ++i;
        }

        player.setup(0, 0, 1, 0, 0, 100, 100);
        // Stats must be recalculated before heroStats[0] is read as max hp.
        recalcStats();
        player.maxHp = heroStats[0];
        if (heroHp > heroStats[0]) {
            heroHp = heroStats[0];
        }

        // A saved HP of 0 or below starts at full HP; above max it is cut to max.
        player.hp = heroHp <= 0 ? heroStats[0] : heroHp;
        player.x = heroXPos;
        player.y = heroYPos;
        heroHp = player.hp;
        // x is kept within 20 px of both edges. roomWidth serves as the horizontal limit.
        if (player.x < 20) {
            player.x = 20;
            player.facing = 1;
        }

        if (player.x > roomWidth - 20) {
            player.x = roomWidth - 20;
            player.facing = 0;
        }

        // Kind and sub weapon come from the saved fields.
        player.kind = (byte) savedAnim;
        player.subWeapon = (byte) frameDelay;
        player.savedWeapon = (byte) frameDelay;
        awaitingOutcome = true;
        freezeTimer = 0;
        player.facing = 0;
        eventState = -1;
    }

    public void showNotice(byte notice) {
        noticeId = notice;
        noticeTimer = 0;
    }

    public void queueEvent(int event) {
        // Appends at the first free slot. The same id as the last queued one is dropped, and so is
        // anything added to a full queue. With 3 queued, adding 3 changes nothing and adding 5
        // gives 3, 5.
        int i = 0;
        while (i < eventQueue.length) {
            if (eventQueue[i] >= 0) {
                ++i;
            } else {
                if (i == 0) {
                    eventQueue[i] = (byte) event;
                    break;
                }

                if (i > 0 && eventQueue[i - 1] != event) {
                    eventQueue[i] = (byte) event;
                }
                break;
            }
        }

    }

    public void clearEventQueue() {
        int i = 0;
        while (i < eventQueue.length) {
            eventQueue[i] = -1;
            ++i;
        }

        noticeId = -1;
    }

    // ---------- stage plan ----------
    public void loadStagePlan(int task) {
        // A negative task keeps the current plan.
        if (task < 0) {
            return;
        }

        taskOutcome = 0;
        elapsedTime = 0L;
        challengeCount = 0;
        planFlags = null;
        planParams = null;
        planCounts = null;
        planFlags = new boolean[18];
        planParams = new int[18];
        planCounts = new int[18];
        // entries are triples: flag index, count, parameter
        int i = 0;
        // Triples set a rule flag, its count and its parameter; a later triple for the same slot
        // overwrites the earlier one.
        while (i < stagePlans[task].length) {
            planFlags[stagePlans[task][i]] = true;
            planCounts[stagePlans[task][i]] = stagePlans[task][i + 1];
            planParams[stagePlans[task][i]] = stagePlans[task][i + 2];
            i += 3;
        }

    }

    public void beginTask() {
        if (planFlags[12]) {
        }

        // saveAndNotify does not return early, so the stage still starts below.
        if (currentTask != 7 || taskRooms[14] != 35) {
            saveAndNotify();
        }

        inBattle = true;
        // The pause menu's last entry puts the hero back here. Continue's first room change comes
        // before its hero is made, and the stage begins again once he stands there.
        if (player != null) {
            checkpointStage = currentRoom;
            checkpointX = player.x;
            checkpointY = player.y;
        }
        // The task music is picked here and the loading screen leads into state 4.
        stageMusic = trackTable[0][randomBelow(0, 2)];
        nextState = 4;
        nextRoom = savedRoom;
        setState(19, 2);
    }


    public void settleTask() {
        // Rule 10 refills every charge at settlement.
        if (planFlags[10]) {
            charges0 = maxCharges0;
            charges1 = maxCharges1;
            charges2 = maxCharges2;
        }

        setState(11, 2);
        lifeCheck = true;
        if (lifeCheck) {
            settlement = new int[9];
            // settlement[1] and [2] are the task's reward entries 2 and 3; [3] and [4] their extra
            // for the tier. [5] is a bonusScale share, 0 for tasks 0 to 8, and [6] is half of [2]
            // with the bonus. With [2] 200, a rate of 150, a scale of 20 and the bonus: 200 + 100
            // + 40 + 100 = 440 into score.
            settlement[0] = taskTier;
            settlement[1] = GameData.taskRewardTable[(currentTask * 4) + 2];
            settlement[2] = GameData.taskRewardTable[(currentTask * 4) + 3];
            // Extra over the base. With a base of 200 and difficultyRates 150, this gives 300 - 200 =
            // 100.
            settlement[3] = ((settlement[1] * GameData.difficultyRates[taskTier]) / 100) - settlement[1];
            settlement[4] = ((settlement[2] * GameData.difficultyRates[taskTier]) / 100) - settlement[2];
            settlement[5] = (settlement[2] * GameData.bonusScale[taskTier]) / 100;
            if (currentTask <= 8) {
                settlement[5] = 0;
            }

            if (hasBonus) {
                settlement[6] = settlement[2] / 2;
            } else {
                settlement[6] = 0;
            }

            settlement[7] = (settlement[2] + settlement[4] + settlement[5]) + settlement[6];
            distance += settlement[6];
            score += settlement[7];
            killPoints = 0;
            killLevel = 0;
        }

        inBattle = false;
    }


    public void updateTask() {
        // A dialog armed with trigger type 2 opens once the room is clear.
        if (dialogArmed && dialogId >= 0 && dialogId < GameData.dialogScripts.length) {
            if (GameData.dialogScripts[dialogId][2] == 2 && noEnemiesLeft()) {
                openDialog();
            }
        }

        // The first outcome latches: an 80-frame freeze starts and the room unlocks.
        if (taskOutcome > 1 && awaitingOutcome) {
            awaitingOutcome = false;
            freezeTimer = 80;
            roomLocked = false;
            clearFlag = false;
        }

        if (!awaitingOutcome) {
            if (freezeTimer > 0) {
                --freezeTimer;
                // Sixteen frames into the freeze the success or failure notice is queued.
                if (freezeTimer != 64) {
                    return;
                }

                queueEvent(taskOutcome == 2 ? 3 : 4);
                return;
            } else {
                awaitingOutcome = true;
                // Failure abandons the task and puts the player back at the fallback point, kept
                // 20 pixels inside the room edges.
                if (taskOutcome != 2) {
                    if (taskOutcome == 3) {
                        failTask();
                        nextState = 5;
                        placeHeroAtBase();
                        setState(19, 5);
                        player.x = fallbackX;
                        player.y = fallbackY;
                        if (player.x < 20) {
                            player.x = 20;
                            player.facing = 1;
                        }

                        if (player.x > roomWidth - 20) {
                            player.x = roomWidth - 20;
                            player.facing = 0;
                        }
                    }

                    return;
                }

                // Success counts the clear, records the tier, settles and refreshes the board.
                // Ending some tasks also plays a cutscene.
                ++counters[currentTask];
                // recordData holds three entries per task, so taskTier must be 0..2.
                ++recordData[(currentTask * 3) + taskTier];
                settleTask();
                updateCellStates();
                if (currentTask == 7) {
                    playCutscene(1);
                } else if (currentTask == 16) {
                    playCutscene(3);
                } else if (currentTask == 25) {
                    playCutscene(5);
                } else if (currentTask == 34) {
                    playCutscene(26);
                } else if (currentTask == 43) {
                    playCutscene(8);
                } else if (currentTask == 52) {
                    playCutscene(10);
                } else if (currentTask == 61) {
                    playCutscene(12);
                }

                currentTask = -1;
                return;
            }
        }

        // Rule 6 wins when the last screen left matches its parameter.
        if (planFlags[6] && prevState == planParams[6]) {
            taskOutcome = 2;
        } else {
            // Rule 1 counts down its count once per update. When it drops below 0 the task ends,
            // as success with rule 15 and as failure otherwise.
            if (planFlags[1]) {
                --planCounts[1];
                if (planCounts[1] < 0) {
                    taskOutcome = (byte) (planFlags[15] ? 2 : 3);
                    return;
                }
            }

            // Rule 7 wins once the end room is reached with more than 20 ticks on this screen.
            if (stateTicks > 20 && planFlags[7]
                    && currentRoom == taskRooms[(currentTask * 2) + 1]) {
                taskOutcome = 2;
            } else if (currentRoom == taskRooms[(currentTask * 2) + 1]) {
                // Rules 0 and 3 win when the end room is clear.
                if (planFlags[0] && noEnemiesLeft()) {
                    taskOutcome = 2;
                    return;
                }

                if (planFlags[3] && noEnemiesLeft()) {
                    taskOutcome = 2;
                    return;
                }

                if (planFlags[16]) {
                    boolean mark = true;
                    int i = 0;
                    // Needs at least planCounts[16] entries in enemies2. Marking an enemy also
                    // writes 13 into the shared GameData.stageActors entry for this stage.
                    while (i < planCounts[16]) {
                        if (enemies2[i].mode != 4 && enemies2[i].reached) {
                            enemies2[i].mode = 4;
                            GameData.stageActors[currentRoom][i][5] = 13;
                        }

                        if (enemies2[i].mode != 4) {
                            mark = false;
                        }

                        ++i;
                    }

                    if (mark) {
                        taskOutcome = 2;
                    }
                }

                // Flag 9 always returns here, so the autoRepeat check below never runs for such
                // stages. A result is forced only when exactly one enemy is alive: 2 if it has
                // kind planParams[9], else 3.
                if (planFlags[9]) {
                    if (noEnemiesLeft()) {
                        taskOutcome = 3;
                    } else {
                        int aliveCount = 0;
                        int matchCount = 0;
                        int i = 0;
                        while (i < enemies2.length) {
                            if (enemies2[i].hp > 0) {
                                ++aliveCount;
                                if (planParams[9] == enemies2[i].kind) {
                                    ++matchCount;
                                }
                            }

                            ++i;
                        }

                        if (aliveCount == 1 && matchCount != 1) {
                            taskOutcome = 3;
                        }

                        if (aliveCount == 1 && matchCount == 1) {
                            taskOutcome = 2;
                        }
                    }

                    return;
                }

                // Without a running goal, clearing the end room without success counts as failure.
                // autoRepeat keeps the doors shut instead.
                if (autoRepeat) {
                    canUseDoors = false;
                } else if (!planFlags[6] && !planFlags[5] && !planFlags[14]
                        && taskOutcome != 2 && noEnemiesLeft()) {
                    taskOutcome = 3;
                    return;
                }
            }

            if (planFlags[17]) {
            }
        }
    }

    /**
     * Base is room 60 at (60, 150), facing 0. player must not be null.
     */
    public void placeHeroAtBase() {
        nextRoom = 60;
        enterRoom(60);
        player.x = 60;
        player.y = 150;
        player.facing = 0;
    }

    // ---------- stage handling ----------
    public void beginExit(boolean flag) {
        placeHeroAtBase();
        // placeHeroAtBase already ran, so the saved fallback point is always (60, 150).
        // updateTask restores it after outcome 3.
        fallbackRoom = currentRoom;
        fallbackX = player.x;
        fallbackY = player.y;
        // The player is set to mode 1 and idled at once.
        player.mode = 1;
        player.nextAction = 0;
        player.setAction(player.nextAction);
    }

    public void failTask() {
        // Queues the failure notice and reloads the plan, which resets outcome, time and counters.
        queueEvent(4);
        loadStagePlan(currentTask);
        if (planFlags[10]) {
            charges0 = savedAction;
        }

        inBattle = false;
    }

    public void checkTaskRoom(int room) {
        if (inBattle) {
            // taskRooms holds a start and end position per task. Leaving that range ends the
            // stage, and only landing exactly on the start begins it.
            if (room < taskRooms[currentTask * 2] || room > taskRooms[(currentTask * 2) + 1]) {
                failTask();
            }
        } else if (currentTask >= 0 && room == taskRooms[currentTask * 2]) {
            inBattle = true;
            beginTask();
        }

    }

    /**
     * Every save also queues notice 9.
     */
    public void saveAndNotify() {
        saveRecord();
        queueEvent(9);
    }

    /**
     * True when no living actor belongs to the group, or when there are no actors.
     */
    public boolean isUnitClear(int group) {
        boolean mark = true;
        if (enemies2 != null) {
            int i = 0;
            while (i < enemies2.length) {
                if (enemies2[i].groupId == group && enemies2[i].hp > 0) {
                    return false;
                }

                ++i;
            }
        }

        return mark;
    }

    public void moveUnitsOff(int group) {
        int i = 0;
        while (i < enemies2.length) {
            if (enemies2[i].groupId == group) {
                // Each group member walks to 20 pixels past a random side of the room.
                enemies2[i].moveTo(0, nextRandomInt() % 2 == 0 ? -20 : roomWidth + 20, enemies2[i].y);
            }

            ++i;
        }

    }

    // ---------- collisions / combat ----------
    public void updateCollisions() {
        // Rebuilt each frame: objects in front, nearby bullets and splits.
        targetIndex = -1;
        nearBullet = -1;
        int i = 0;
        while (i < activeTasks.size()) {
            Bullet bullet = (Bullet) activeTasks.elementAt(i);
            if (!bullet.active) {
                ++i;
                continue;
            }

            if (bullet.hostile) {
                // Facing 1, a bullet counts as near from 50 pixels to one side of the player to 10
                // to the other; facing 0, from 40 to 20.
                if ((player.facing == 1 && player.x - bullet.x < 50 && player.x - bullet.x > -10)
                        || (player.facing == 0 && bullet.x - player.x < 20 && bullet.x - player.x > -40)) {
                    nearBullet = i;
                    if (bullet.direction == 0) {
                        effects[0].x = bullet.x + 15;
                    } else {
                        effects[0].x = bullet.x - 15;
                    }

                    effects[0].y = bullet.y - 70;
                }
            }

            ((Bullet) activeTasks.elementAt(i)).update();
            // A solid object overlapping a 22-pixel box in front of the player becomes
            // targetIndex, and the first time a gauge marker starts above it.
            if (bullet.solid) {
                int left = 0;
                int right = 0;
                if (player.facing == 0) {
                    left = player.x;
                    right = player.x + 22;
                } else {
                    left = player.x - 22;
                    right = player.x;
                }

                if (isCollision(left, player.y - 8, right,
                        player.y + 4, bullet.left, bullet.top, bullet.right,
                        bullet.bottom)) {

                    targetIndex = i;
                    if (gaugeEffect == -1) {
                        gaugeEffect = findFreeEffect();
                        effects[gaugeEffect].start(31, 0, bullet.left + ((bullet.right - bullet.left) / 2),
                                bullet.top + ((bullet.bottom - bullet.top) / 2) - 60, -1, 0, 1);
                    }
                }
            }

            // The player's attack box destroys hostile bullets it touches.
            if (player.hasAttackBox && bullet.hostile) {
                if (isCollision(player.attackLeft, player.attackTop, player.attackRight, player.attackBottom, bullet.left,
                        bullet.top, bullet.right, bullet.bottom)) {
                    ((Bullet) activeTasks.elementAt(i)).alive = false;
                    int slot = findFreeEffect();
                    effects[slot].start(7, 0, bullet.x, bullet.y, 1, player.effectDir, 2);
                }
            } else if (bullet.splits && bullet.type > 8) {
                ((Bullet) activeTasks.elementAt(i)).splits = false;
                activeTasks.addElement(new Bullet());
                ((Bullet) activeTasks.elementAt(activeTasks.size() - 1)).start(bullet.type - 8, 0, bullet.x,
                        bullet.y, bullet.direction, bullet.type - 8 == 4 ? 1 : 0);
            }

            ++i;
        }

        if (nearBullet < 0) {
            effects[0].x = -100;
        }

    }

    public void openDialog() {
        // Lines start at index 5, and the screen to return to is remembered.
        dialogLine = 5;
        returnState = levelId;
        setState(30, 2);
    }

    public void closeDialog() {
        if (transition) {
            setState(returnState, 2);
        } else {
            if (dialogId != 82) {
                if (dialogId == 83) {
                    if (dialogChoice == 0) {
                        setState(returnState, 2);
                    } else {
                        setState(returnState, 2);
                    }
                } else if (dialogId == 85) {
                    if (dialogChoice == 0) {
                        travelToTask();
                    } else {
                        nextState = returnState;
                        nextRoom = targetRoom;
                        placeAtDoor(targetRoom, targetDoor);
                        enterRoom(targetRoom);
                        startAnim();
                        setState(19, 2);
                    }
                }
                // every other dialog returns to the screen it was opened from
                else {
                    setState(returnState, 2);
                }
            } else {
                setState(returnState, 2);
            }

            // Skipped on the transition path, so dialogArmed and dialogId keep their values
            // there.
            dialogArmed = false;
            dialogId = -1;
        }

    }

    public void playCutscene(int cutscene) {
        // cutsceneReturn keeps the last levelId that is neither 22 nor 30.
        if (levelId != 22 && levelId != 30) {
            cutsceneReturn = levelId;
        }

        transition = true;
        loadCutscene(cutscene);
        setState(22, 5);
    }

  public void loadCutscene(int id)
  {
    loadedLevel = (byte) id;
    // levels[id] supplies the map in field 1, the display type in field 3 and the animation index
    // in field 4.
    displayType = GameData.levels[id][3];  //动画形式
    mapIndex = GameData.levels[id][1];
    // The camera offset is kept in [minCameraX, 0]. With screenWidth 240 and a map width of 400,
    // minCameraX is -160.
    minCameraX = screenWidth - GameData.widths[mapIndex][0];
    minCameraY = screenHeight - GameData.widths[mapIndex][1];
    tickInAnim = 0;
    cueIndex = 0;
    cuesPending = true;
    animIndex = GameData.levels[id][4];
    if (displayType == 0)
    {
      pageIndex = 0;
      lastPage = (byte) (pageSets[animIndex].length - 1);
    }

    //镜头偏移只能在 [minCamera, 0] 之间
    if (cameraX > 0)
      cameraX = 0;
    if (cameraY > 0) cameraY = 0;

    if (cameraX < minCameraX) cameraX = minCameraX;
    if (cameraY < minCameraY) cameraY = minCameraY;

    if (displayType == 0)
    {
      isScripted = false;
      sceneActors = null;
      // Paged cutscenes centre the camera, except cutscene 2, which follows x 177.
      if (id == 2)
      {
        cameraX = centerX - 177;
        if (cameraX < minCameraX) cameraX = minCameraX;
      }

      else cameraX = -centerX;
    } else if (displayType == 1)//播放帧动画
    {
      // frameTables rows begin with the actor count, followed by four shorts per actor: three init
      // values and a frameSets index.
      focusActor = GameData.startFrames[animIndex];
      sceneActors = null;
      short[] frameTable = GameData.frameTables[GameData.levels[id][4]];
      sceneActors = new Item[frameTable[0]];
      for (int i = 0; i < sceneActors.length; i++) {
        sceneActors[i] = new Item();
        sceneActors[i].init(frameTable[1 + i * 4], frameTable[2 + i * 4], frameTable[3 + i * 4],
                GameData.frameSets[frameTable[4 + i * 4]]);
      }
      cameraX = centerX - sceneActors[focusActor].x;
      cameraY = centerY - sceneActors[focusActor].y;
    } else if (displayType == 2)
    {
    }
  }//--end

  public void updateAnimation()
  {
    cameraX = centerX - sceneActors[focusActor].x;
    cameraY = centerY - sceneActors[focusActor].y;
    if (cameraX > 0) cameraX = 0;
    if (cameraY > 0) cameraY = 0;
    if (cameraX < minCameraX) cameraX = minCameraX;
    if (cameraY < minCameraY) cameraY = minCameraY;
    // Any item that is not done clears this flag, so endCutscene runs only on the tick when every
    // item has finished.
    allDone = true; //所有帧动画播放完毕时保持为true
    tickInAnim++;
    // soundCues holds (time, dialog) pairs. With {30, 5, 90, 6}, dialog 5 opens on tick 31 and
    // dialog 6 on tick 91, and then cues stop.
    if (cuesPending && tickInAnim > GameData.soundCues[animIndex][cueIndex * 2]) //到达时间表中的时刻就触发下一项
    {
      dialogId = (byte) GameData.soundCues[animIndex][cueIndex * 2 + 1];
      openDialog();
      cueIndex++;
      if (cueIndex * 2 + 1 >= GameData.soundCues[animIndex].length) cuesPending = false;
    }
    for (int i = 0; i < sceneActors.length; i++) {
      sceneActors[i].step(sceneActors[i].speed);
      if (!sceneActors[i].done) allDone = false;
    }
    if (allDone) endCutscene();
  }//--end

  /**
   * Display type 2 has no per-tick work.
   */
  public void tickIdle()
  {
  }

  public void endCutscene()
  {
    // Room 67 leads back to base through the loading screen; other rooms return to cutsceneReturn.
    if (currentRoom == 67) {
      player.mode = 0;
      // Both x and direction become 1.
      player.x = player.direction = 1;
      enterRoom(60);
      startAnim();
      nextState = returnState;
      nextRoom = 60;
      setState(19, 2);
    } else setState(cutsceneReturn, 2);

    if (loadedLevel == 27) {
      animating2 = false;
    }
    transition = false;
    shopMessage = 0;
    if (loadedLevel == 2) loadedLevel = -1;
  }//--end

  public void openMainMenu()
  {
    setState(2, 2);
    if (hasSave)
    {
      // All three fields mirror hasSave as 1 or 0.
      exitMode = menuCursor = displayMode = 1;
    } else {
      exitMode = menuCursor = displayMode = 0;
    }
  }//--end

  public void resetScene()
  {
    // Opens screen 31 with a clear queue and a new exit state.
    setState(31, 2);
    clearEventQueue();
    exitPending = false;
    ticksRemaining = 0;
  }//--end

  public void buildSprites()
  {
    // Starts the boss sequence for bossState, with only its first entry active.
    killCount = 0;
    pendingEvent = 0;
    enemies = null;
    enemies = new Effect[GameData.stageEnemies[bossState].length];
    for (int i = 0; i < enemies.length; i++) {
      enemies[i] = new Effect();
      enemies[i].start(GameData.stageEnemies[bossState][i], 0, 0, 0, -1, 0, 4);
      enemies[i].active = i == 0;
    }
  }//--end

  public void updateStage()
  {
    boolean dead2 = false;
    // pendingEvent counts frames since the last step and is reset when a step completes.
    pendingEvent++;
    if (enemies != null) for (int i = 0; i < enemies.length; i++) {
      enemies[i].update();
    }
    switch (bossState)
    {
      case 0:
        if (prevState == 20) {
          if (killCount == 0) dead2 = true;
        }
        break;
      case 3:
        if (killCount == 0) {
          if (hasTrigger(12)) dead2 = true;
        }
        if (killCount == 1) {
          if (!hasTrigger(4)) dead2 = true;
        }
        break;
      case 6:
        if (killCount == 0) {
          if (prevState == 27) dead2 = true;
        }
        break;
      case 7:
        if (prevState == 14) {
          if (killCount == 0) dead2 = true;
        }
        break;
      case 8:
        if (currentRoom != 98 && killCount == 0) dead2 = true;
        if (hitCounter2 >= 10) {
          if (killCount == 1) dead2 = true;
        }
        break;
    }
    // A completed step deactivates the current entry and activates the next. After the last one,
    // notice 19 is queued, the progress counted and the record saved, and bossState advances up to
    // 8.
    if (dead2) {
      if (killCount < 8) enemies[killCount++].active = false;
      pendingEvent = 0;
      if (killCount >= enemies.length) {
        queueEvent(19);
        awaitingOutcome = false;
        player.coinCount = heroHp;
        levelProgress[bossState]++;
        if (bossState < 8) bossState++;
        //存档
        saveRecord();
      } else enemies[killCount].active = true;
    }
  }

  /**
   * True when an active object of that type exists.
   */
  public boolean hasTrigger(int id)
  {
    if (activeTasks == null) return false;
    for (int i = 0; i < activeTasks.size(); i++) {
      if (((Bullet) activeTasks.elementAt(i)).type == id) if (((Bullet) activeTasks.elementAt(
              i)).active) return true;
    }
    return false;
  }

  public void clearMoneyPopups()
  {
    for (int i = 0; i < moneyPopups.length; i++) {
      // A value of -1 marks a pair free for pushMoneyPopup.
      moneyPopups[i] = -1;
    }
  }

  /**
   * moneyPopups holds pairs of (counter, amount), so its length must be even. Counters are decremented
   * up to the first free pair (counter below 0), and the new entry goes there. Pairs after it are
   * not aged in this call.
   */
  public void pushMoneyPopup(int amount)
  {
    int i;
    for (i = 0; i < moneyPopups.length; i += 2) {
      moneyPopups[i]--;
      if (moneyPopups[i] < 0) break;
    }
    //队列已满时整体前移两格，新项放在末尾
    if (i >= moneyPopups.length) {
      for (int j = 2; j < moneyPopups.length; j += 2) {
        i = j - 2;
        moneyPopups[i] = moneyPopups[j];
        moneyPopups[i + 1] = moneyPopups[j + 1];
      }
      i = moneyPopups.length - 2;
    }
    moneyPopups[i] = (short) popupLife;
    moneyPopups[i + 1] = (short) amount;
  }//--end

  /**
   * Ages every pair, free ones included.
   */
  public void ageMoneyPopups()
  {
    for (int i = 0; i < moneyPopups.length; i += 2) {
      moneyPopups[i]--;
    }
  }//--end

  public void updateReels()
  {
    final int speedScale = 5;
    // Spin-up is staggered: column 0 speeds up first, column 1 only once column 0 exceeds 2,
    // column 2 once column 1 exceeds 2. fullSpeedCount counts frames with all three at speed 5, and
    // after 5 such frames they slow down in the same order.
    if (stateTicks % 10 == 1)
    {
      // Every 10 frames the speeds change by one step: up during the first phase, down once
      // fullSpeedCount reaches 5.
      if (fullSpeedCount < 5)
      {
        if (reelState[5][0] < 5) reelState[5][0]++;
        if (reelState[5][0] > 2) if (reelState[5][1] < 5) reelState[5][1]++;
        if (reelState[5][1] > 2) if (reelState[5][2] < 5) reelState[5][2]++;
        if (reelState[5][0] == 5) if (reelState[5][1] == 5) if (reelState[5][2] == 5) fullSpeedCount++;
      } else {
        if (reelState[5][0] > 0) reelState[5][0]--;
        if (reelState[5][0] < 3) if (reelState[5][1] > 0) reelState[5][1]--;
        if (reelState[5][1] < 3) if (reelState[5][2] > 0) reelState[5][2]--;
      }
    }
    for (int i = 0; i < reelState[0].length; i++)
    {
      // While slowing, rows 2 and 4 reroll their symbol when a stopped column is at the listed
      // position.
      if (fullSpeedCount >= 5 && reelState[2][i] == 33 && reelState[5][i] == 0) reelSymbols[2][i] = nextRandomInt() % 3;
      if (fullSpeedCount >= 5 && reelState[4][i] == 139 && reelState[5][i] == 0) reelSymbols[4][i] = nextRandomInt() % 3;
      if (fullSpeedCount >= 5 && reelState[3][i] != 138 && reelState[5][i] == 0)
      {
        if (reelState[3][0] == 38) rollOutcome(betIndex);
        reelState[5][i] = 1;
      }
      //超出下界的行接到上一行之上，循环滚动
      if (reelState[0][i] >= 292) reelState[0][i] = reelState[1][i] - (53 - reelState[5][i] * speedScale);
      else reelState[0][i] = reelState[0][i] + reelState[5][i] * speedScale;

      if (reelState[1][i] >= 292) reelState[1][i] = reelState[2][i] - (53 - reelState[5][i] * speedScale);
      else reelState[1][i] = reelState[1][i] + reelState[5][i] * speedScale;

      if (reelState[2][i] >= 292) reelState[2][i] = reelState[3][i] - (53 - reelState[5][i] * speedScale);
      else reelState[2][i] = reelState[2][i] + reelState[5][i] * speedScale;

      if (reelState[3][i] >= 292) reelState[3][i] = reelState[4][i] - (53 - reelState[5][i] * speedScale);
      else reelState[3][i] = reelState[3][i] + reelState[5][i] * speedScale;

      if (reelState[4][i] >= 292) reelState[4][i] = reelState[0][i] - 53;
      else reelState[4][i] = reelState[4][i] + reelState[5][i] * speedScale;

    }
    // Payout runs only when all three speeds are 0 after the spin. slotResult holds the outcome
    // set by rollOutcome; case 5 never drops score below 0. Afterwards every row is copied back
    // from reelDefaults and fullSpeedCount is cleared, so the next spin starts clean.
    if (reelState[5][0] == 0 && reelState[5][1] == 0 && reelState[5][2] == 0 && fullSpeedCount >= 5)
    {
      // Results 1 to 3 pay 2, 3 or 5 times the stake, 4 loses the stake, and 5 loses double, never
      // going below 0. A 1000 stake with result 2 adds 3000.
      switch (slotResult)//按 rollOutcome 的结果结算
      {
        case 1:
          score += betAmounts[betIndex] * 2;
          blinkTimer = 20;

          break;
        case 2:
          score += betAmounts[betIndex] * 3;
          blinkTimer = 20;
          break;
        case 3:
          score += betAmounts[betIndex] * 5;
          blinkTimer = 20;
          break;
        case 4:
          score -= betAmounts[betIndex];
          break;
        case 5:
          if (score > 2 * betAmounts[betIndex]) score -= 2 * betAmounts[betIndex];
          else score = 0;
          break;
      }
      //内容复位
      spinning = false;
      leverPulling = false;

      for (int i = 0; i < reelDefaults.length; i++)
      {
        for (int j = 0; j < reelDefaults[i].length; j++) {
          reelState[i][j] = reelDefaults[i][j];
        }
      }
      fullSpeedCount = 0;
    }

  }//--end

  public void rollOutcome(int bet)
  {

    int[][] thresholds = {
            {40, 54, 58, 98},
            {10, 30, 40, 80},
            {5, 10, 15, 70},
    };

    // Three independent rolls from 0 to 99: tmp picks the outcome, and tmp2 and tmp3 pick
    // positions.
    int tmp = nextRandomInt() % 100;
    int tmp2 = nextRandomInt() % 100;
    int tmp3 = nextRandomInt() % 100;

    // The outcome thresholds are cumulative cut points on a 0..99 roll. For bet 0: 0..40 gives
    // outcome 1, 41..53 gives 2, 54..57 gives 3, 58..97 gives 4, and 98..99 gives 5. bet
    // must be 0..2.
    if (tmp <= thresholds[bet][0]) {
      // For bet 2 the bands are 0 to 5 for outcome 1, 6 to 9 for 2, 10 to 14 for 3, 15 to 69 for
      // 4, and 70 to 99 for 5.
      reelSymbols[3][tmp2 % 3] = nextRandomInt() % 2 + 1;
      reelSymbols[3][(tmp2 + 1) % 3] = 0;
      reelSymbols[3][(tmp2 + 2) % 3] = 0;
      slotResult = 1;
    }
    else if (tmp > thresholds[bet][0] && tmp < thresholds[bet][1]) {
      reelSymbols[3][0] = 0;
      reelSymbols[3][1] = 0;
      reelSymbols[3][2] = 0;
      slotResult = 2;
    }
    else if (tmp >= thresholds[bet][1] && tmp < thresholds[bet][2]) {
      reelSymbols[3][0] = 2;
      reelSymbols[3][1] = 2;
      reelSymbols[3][2] = 2;
      slotResult = 3;
    } else if (tmp >= thresholds[bet][2] && tmp < thresholds[bet][3]) {
      // Outcome 4 fills row 3 with a 0 and two symbols from 1 to 2, or with two of one symbol and
      // one of the other, so its three entries are never all equal.
      if (tmp2 % 2 == 0) {
        reelSymbols[3][tmp3 % 3] = 0;
        reelSymbols[3][(tmp3 + 1) % 3] = nextRandomInt() % 2 + 1;
        reelSymbols[3][(tmp3 + 2) % 3] = nextRandomInt() % 2 + 1;
      } else {
        if (nextRandomInt() % 2 == 0) {
          reelSymbols[3][tmp3 % 3] = 1;
          reelSymbols[3][(tmp3 + 1) % 3] = 1;
          reelSymbols[3][(tmp3 + 2) % 3] = 2;
        } else {
          reelSymbols[3][tmp3 % 3] = 2;
          reelSymbols[3][(tmp3 + 1) % 3] = 2;
          reelSymbols[3][(tmp3 + 2) % 3] = 1;
        }
      }
      slotResult = 4;
    } else if (tmp >= thresholds[bet][3]) {
      reelSymbols[3][0] = 1;
      reelSymbols[3][1] = 1;
      reelSymbols[3][2] = 1;
      slotResult = 5;
    }
  }//--end

  private void travelToTask() {
    // With rule 17 the player stays put.
    if (!planFlags[17]) {
      enterRoom(taskRooms[currentTask * 2]);
      startAnim();
      player.begin(1);
    }
  }

  private void returnToBase() {
    // Sends the player home through the loading screen into the room screen.
    placeHeroAtBase();
    startAnim();
    player.begin(1);
    nextState = 5;
    setState(19, 2);
  }


  private void updateSlide() {
    if (moveLock == 1)
    {
      slideTicks++;
      // A slide lasts four frames, moving scrollStep per frame unless already at the limit. Any
      // scrollStep other than 10 gets one extra unit at the end, so scrollStep 9 moves 37 and 10 moves
      // 40.
      if (scrollPos != scrollLimit) scrollPos += scrollStep;
      if (slideTicks == 4) {
        slideTicks = 0;
        moveLock = 0;
        if (scrollStep != 10) {
          scrollPos++;
        }
      }
    } else if (moveLock == 2) {
      slideTicks++;
      if (scrollPos != 0) scrollPos -= scrollStep;
      if (slideTicks == 4) {
        slideTicks = 0;
        moveLock = 0;
        if (scrollStep != 10) {
          scrollPos--;
        }
      }
    }
  }


  private void updateScroll() {
    // Down slide. Up is levelScrollDir 2, and 3 and 4 are the region animations.
    if (levelScrollDir == 1) {
      taskSlideTicks++;
      if (taskScroll != taskScrollLimit) {
        // This uses the same four-frame rule as updateSlide, applied to taskScroll with taskScrollStep as
        // the step.
        taskScroll += taskScrollStep;

      }
      if (taskSlideTicks == 4) {
        taskSlideTicks = 0;
        levelScrollDir = 0;
        if (taskScrollStep != 10) taskScroll++;
      }
    } else if (levelScrollDir == 2) {
      taskSlideTicks++;
      if (taskScroll != 0) {
        taskScroll -= taskScrollStep;
      }
      if (taskSlideTicks == 4) {
        taskSlideTicks = 0;
        levelScrollDir = 0;
        if (taskScrollStep != 10) {
          taskScroll--;
        }
      }
    } else if (levelScrollDir == 3)
    {
      // Each row falls 30 per frame until it reaches 0. When the last row gets there, all rows
      // reset and, on the task board, chapter goes up by one.
      for (int i = 0; i < scrollRows.length; i++) {
        if (scrollRows[i] > 0) {
          scrollRows[i] -= 2 * 15;
        } else {
          scrollRows[i] = 0;
          if (i == scrollRows.length - 1) {
            for (int i2 = 0; i2 < scrollRows.length; i2++) {
              scrollRows[i2] = scrollRowsSaved[i2];
            }
            levelScrollDir = 0;
            if (levelId == 20) {
              chapter++;
            }
          }
        }
      }
    } else if (levelScrollDir == 4)
    {
      // Each row starts once the row before it passes 90, grows 30 per frame and stops at 241.
      // When the last row stops, all reset to 0.
      for (int i = 0; i < cascadeX.length; i++) {
        if (cascadeX[i] < 241) {
          if (i > 0) {
            if (cascadeX[i - 1] >= 90) {
              cascadeX[i] += 2 * 15;
            }
          } else {
            cascadeX[i] += 2 * 15;
          }
        }
        else {
          cascadeX[i] = 241;
          if (i == cascadeX.length - 1) {
            for (int i2 = 0; i2 < cascadeX.length; i2++) {
              cascadeX[i2] = 0;
            }
            levelScrollDir = 0;
          }
        }
      }
    }


  }


  /**
   * Uses the String class to resolve an absolute resource path.
   */
  public static InputStream openStream(String filename) {
    InputStream is =
            (new String()).getClass().getResourceAsStream(filename);
    return is;
  }

  //格式: 行数(short)，每行为长度(short)加该行的int数据
  public static int[][] loadIntTable(String filename) {
    int[][] Array_Read = null;
    int q1 = 0;
    try {
      InputStream is =
              GameState.class.
                      getResourceAsStream(filename);
      DataInputStream lineread = new DataInputStream(is);  //输入流,读取数据
      short ww = lineread.readShort();

      // A negative row count leaves the table null. The loop then throws, and the catch returns
      // null; a missing file also gives null.
      if (ww >= 0) Array_Read = new int[ww][];
      for (int k = 0; k < Array_Read.length; k++) {
        Array_Read[k] = new int[lineread.readShort()];
        for (int ss = 0; ss < Array_Read[k].length; ss++) {
          Array_Read[k][ss] =
                  lineread.readInt();

        }//for
      }//for
      is.close();
    } catch (Exception e) {
    }//try
    return Array_Read;
  }//loadIntTable

  /**
   * Demo phases: 0 speeds up every sixth frame until itemIndex hits 385, 4 waits for frame 90 of a
   * 100 cycle, and 1 slows down. Everything resets after 400 frames.
   */
  public void updateDemo()
  {
    if (shopIndex == 0)
    {
      if (demoFrame % 6 >= 5) if (demoIndex < 11) {
        demoIndex++;
      }
      // This needs an exact match. itemIndex is a running sum of intervals, so it must land on 385
      // for the demo to move to state 4.
      if (itemIndex == 385)
      {
        shopIndex = 4;
        if (dead)
        {
          dead = false;
          player.active = true;
          placeAtDoor(currentRoom, exitDoor);
        }
      }
    } else if (shopIndex == 4) {
      if (demoFrame % 100 == 90) {
        shopIndex = 1;
      }
    }
    else if (shopIndex == 1)
    {
      if (demoFrame % 6 >= 5) if (demoIndex > 0) {
        demoIndex--;
      }
      if (itemIndex > 900 && dead)
      {
        demoFrame = 0;
        itemIndex = 0;
        shopIndex = 0;
        demoIndex = 0;
        enterRoom(targetRoom);
        startAnim();
      }
    }
    demoFrame++;
    itemIndex = itemIndex + demoIntervals[demoIndex];
    if (demoFrame > 20 * 20)
    {
      demoFrame = 0;
      itemIndex = 0;
      shopIndex = 0;
      demoIndex = 0;
    }
  }

  public void checkTriggers()
  {
    // Outside tasks and below room 61, notice 28 keeps being queued until anyWon is set.
    if (currentTask == -1 && !anyWon && currentRoom < 61) {
      queueEvent(28);
    } else
      if (currentRoom >= 61)
      {
        // Rooms 61 to 63 and above step through notices 11, 43 and 34 as the player attacks,
        // changes mode and uses action 13.
        if (currentRoom == 61 || currentRoom == 62) {
          if (eventState == -1) {
            queueEvent(11);
          }
          if (player.action == 8) {
            if (eventState != 2) eventState = 1;
          }
        } else if (currentRoom == 63) {
          if (eventState == 1) {
            queueEvent(43);
          }
          if (player.mode == 5) eventState = 2;

        } else {
          if (eventState == 2) {
            queueEvent(34);
          }
          if (player.action == 13 || player.action == 13) {
            eventState = 3;
          }
        }
      }

      else if (eventState == -1 && currentTask == 3 && inBattle) {
        if (eventState == -1) {
          queueEvent(31);
        }

        if (player.action == 14) {
          eventState = 1;
        }
      } else if (eventState == 1 && currentTask == 21 && inBattle) {
        if (eventState == 1) {
          queueEvent(42);
          eventState = 2;
        }
      } else if (eventState == -1 && currentTask == 2 && inBattle) {
        if (eventState == -1) {
          queueEvent(32);
        }
        if (prevState == 14) {
          eventState = 1;
        }
      } else if (eventState == -1 && currentTask == 4 && inBattle) {
        if (eventState == -1) {
          queueEvent(33);
        }
        if (prevState == 18) {
          eventState = 1;
        }
      } else if (eventState == -1&&currentTask==9&&inBattle) {
        if (eventState == -1) {
          queueEvent(34);
          eventState = 1;
        }
      } else if (eventState == -1 && currentTask == 28 && inBattle) {
        if (eventState == -1) {
          queueEvent(35);
          eventState = 1;
        }
      } else if (eventState == -1 && currentTask == 29 && inBattle) {
        if (eventState == -1) {
          queueEvent(36);
          eventState = 1;
        }
      } else if (eventState == -1 && currentTask == 29 && inBattle) {
        if (eventState == -1) {
          queueEvent(36);
          eventState = 1;
        }
      } else if (eventState == -5 && currentTask == -1) {
        queueEvent(37);
        eventState = -1;
      } else if (eventState == -1 && currentTask == 1 && inBattle) {
        if (eventState == -1) {
          queueEvent(38);
          eventState = 1;
        }
      } else if (eventState == -1 && currentTask == 10 && inBattle) {
        if (eventState == -1) {
          queueEvent(39);
          eventState = 1;
        }
      } else if (eventState == -1 && currentTask == 18 && inBattle) {
        if (eventState == -1) {
          queueEvent(40);
          eventState = 1;
        }
      } else if (eventState == -1 && currentTask == 19 && inBattle) {
        if (eventState == -1) {
          queueEvent(41);
          eventState = 1;
        }
      }

  }

  public void loadIntroMusic()
  {
    try {
      midiPlayer = Manager.createPlayer(getClass().getResourceAsStream("/data/mid/sound1.mid"),
              "audio/midi");
      // The player is only realized here; playIntroMusic prefetches and starts it. The volume level
      // is on the 0..100 VolumeControl scale.
      midiPlayer.realize();
      VolumeControl vc = (VolumeControl) midiPlayer.getControl("VolumeControl");
      if (vc != null) {
        vc.setLevel(60);
      }
    } catch (Exception e) {
    }
  }

  /**
   * Plays the intro track when sound is on; otherwise closes it.
   */
  public void playIntroMusic()
  {
    try {
      if (soundEnabled) {
        if (midiPlayer != null) {
          midiPlayer.prefetch();
          midiPlayer.start();
        }
      } else {
        // Closing drops the player, so loadIntroMusic has to run again before music can restart.
        midiPlayer.close();
        midiPlayer = null;
      }
    } catch (Exception e) {
    }
  }

  /**
   * The first screen asks to share; after that, confirm opens the host's link and stops, and back
   * just stops.
   */
  private void handleMoreGamesKey(int key) {
    if (sharePrompt) {
      // While sharePrompt is set, keys 4 and 5 close the menu and key 6 changes state; otherwise the
      // keys act on host.
      switch (key) {
        case 4:
        case 5:
          sharePrompt = false;
          break;
        case 6:

          setState(2, 0);
          break;
      }
    } else {
      switch (key) {
        case 4:
        case 5:
          host.openSpecUrl();
          host.stop();
          break;
        case 6:
          host.stop();
          break;
      }
    }
  }

    // play sound effect id once (/data/mid/<id>.mid) beside the music; nothing when sound is off or the file is missing
    private void playSound(int id) {
        // Sound effects obey soundEnabled, not musicEnabled.
        if (!soundEnabled) {
            return;
        }
        try {
            InputStream is = getClass().getResourceAsStream("/data/mid/" + id + ".mid");
            if (is == null) {
                return;
            }
            Player p = Manager.createPlayer(is, "audio/midi");
            // The player closes itself when the sound ends, so repeated heals do not pile up players.
            p.addPlayerListener(new javax.microedition.media.PlayerListener() {
                public void playerUpdate(Player pl, String event, Object data) {
                    if (event == END_OF_MEDIA) {
                        pl.close();
                    }
                }
            });
            p.start();
        } catch (Exception e) {
        }
    }
}
