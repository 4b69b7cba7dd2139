package app.game;

import game.GameMIDlet;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Shared mutable state for the game. Fields without an initializer start at the Java defaults: 0
 * for numbers, false for booleans and null for arrays and objects. Every array here stays null
 * until something allocates it.
 */
public class GameState {

	public GameCanvas host;
	/**
	 * Both selections start at -1, which is never a valid array index. Check for it before
	 * indexing, or an ArrayIndexOutOfBoundsException follows.
	 */
	public int selectedIndex = -1;
	public int lastSelectedIndex = -1;
	/**
	 * Starts null, so any call on it before assignment throws NullPointerException.
	 */
	public Random random = null;
	public boolean active = true;
	/**
	 * Starts at -1 rather than the default 0, so 0 stays usable as a real code.
	 */
	public int actionCode = -1;
	public int stateTimer;
	public int stateCounter;
	public int nextState;
	public int prevState;

	/**
	 * These blank finals have no initializer. Java requires every constructor path to assign each
	 * of them exactly once; adding a constructor means assigning all of them there too.
	 */
	public final int TYPE_BELOW;
	public final int TYPE_NONE;
	public final int TYPE_EMPTY;
	public final int TYPE_ONE;
	public final int TYPE_TWO;
	public final int TYPE_THREE;
	public final int TYPE_FOUR;
	public final int TYPE_FIVE;
	public final int TYPE_SIX;
	public final int TYPE_SEVEN;
	public final int TYPE_EIGHT;
	public final int TYPE_NINE;
	public final int TYPE_TEN;
	public final int TYPE_ELEVEN;
	public final int TYPE_TWELVE;
	public final int TYPE_THIRTEEN;
	public final int TYPE_FOURTEEN;
	public final int TYPE_FIFTEEN;
	int menuMode;
	int paintMode;
	public int lastAction;
	int[] flags;
	boolean redraw;
	boolean ready;
	public boolean visible;
	int combo;
	public boolean won;
	public int menuCursor;
	public byte[] moveTable;
	public byte currentState;
	public byte[][] itemTable;
	public boolean bonusEarned;
	/**
	 * Byte-typed limits hold only -128 to 127. A value such as 200 cannot be stored here.
	 */
	public final byte rowMax;
	public final byte colMax;
	public final byte bonusMax;
	/**
	 * These byte indexes wrap past 127. For example, 127 plus 1 stored back into a byte becomes
	 * -128, which then fails as an array index.
	 */
	public byte hoverIndex;
	public byte pressIndex;
	public byte dragIndex;
	public int introTimer;
	public int selectRow;
	public int columnCount;
	public int bonus2;
	public int scrollY;
	public int scrollVelocity;
	public int colStep;
	public int airborne;
	public int scrollPos;
	public int groupIndex;
	public int cellSize;
	public int energy;
	public int scrollLimit;
	public int ammo;
	public int coins;
	public int page;
	public int mana;
	public int moveLock;
	public int highScore;
	public boolean hasItem;
	public int enemyCount;
	public int bonusCount;
	public boolean finished;
	public int difficulty2;
	public int cooldown;
	public boolean hasOffer;
	public int[] levelFlags;
	public int bonus;
	public int chosenBox;
	public int redoCount;
	public int currentLevel;
	public int newItemCount;
	public int[] boxIndices;
	private int pageOffset;
	public boolean confirmed;
	public boolean hintShown;
	public int pauseTimer;
	public int bonusTimer3;
	public boolean finished2;
	public int cursor2;
	public int[][] colorTable2;
	public int[][] gridDefault;
	public int[][] gridCounts;
	public int subState;
	public int buttonHeld;
	/**
	 * More blank finals. Like the TYPE_ ints, each must be set exactly once per constructor.
	 */
	public final byte typeZero;
	public final byte typeOne;
	public final byte typeTwo;
	public final byte typeThree;
	public final byte typeFour;
	public final byte typeFive;
	public final byte difficulty3;
	public final byte typeSeven;
	public final byte typeEight;
	public final byte typeNine;
	public final byte typeTen;
	public final byte typeEleven;
	public final byte typeTwelve;
	public final byte anchorX2;
	public final byte typeFourteen;
	public final byte typeFifteen;
	public final byte typeSixteen;
	public final byte anchorY;
	public final byte baseStep;
	public final byte typeNineteen;
	public final byte typeTwenty;
	public final byte typeTwentyOne;
	public final byte typeTwentyTwo;
	public final byte btnLeft;
	public final byte colCount;
	public final byte hitH;
	public final byte btnRight;
	public final byte typeTwentySeven;
	public final byte typeTwentyEight;
	public final byte typeTwentyNine;
	public final byte typeThirty;
	public final byte typeThirtyOne;
	public final byte typeThirtyTwo;
	public final byte typeThirtyThree;
	public final byte typeThirtyFour;
	public final byte typeThirtyFive;
	public final byte typeThirtySix;
	public int levelId;
	public int heroLane;
	public int prevIndex;
	public int defaultState;
	private byte[] commandBytes;
	public byte cursor3;
	public byte displayMode;
	public byte exitMode;
	private byte[] itemList;
	public int itemIndex;
	/**
	 * MMAPI handles. A Player holds native resources until close() is called on it. Any
	 * VolumeControl obtained from a Player stops working once that Player is closed.
	 */
	private Player player2;
	public boolean animating;
	public int maxDepth;
	private VolumeControl volumeControl;
	public Actor player;
	public Actor[] enemies2;
	public boolean blocked;
	private boolean animating2;
	public int animFrame;
	private byte[][] blockRows;
	public byte[][] mapData;
	public int cameraX2;
	public int cameraY2;
	public int mapX;
	public int mapY;
	public int mapFlag;
	public int animTick;
	public int frameCount;
	public int gap;
	public int rightCount;
	public int leftCount;
	public int topCount;
	public int bottomCount;
	/**
	 * Package-private blank finals, visible to other classes in app.game. They follow the same
	 * once-per-constructor assignment rule.
	 */
	final byte kindZero;
	final byte kindOne;
	final byte kindTwo;
	final byte kindThree;
	final byte kindFour;
	final byte kindFive;
	final byte kindSix;
	final byte kindSeven;
	final byte kindEight;
	final byte kindNine;
	final byte kindTen;
	final byte kindEleven;
	final byte kindTwelve;
	final byte kindThirteen;
	final byte bottomEdge;
	final byte kindFifteen;
	final byte kindSixteen;
	final byte kindSeventeen;
	final byte kindEighteen;
	final byte kindNineteen;
	final byte kindTwenty;
	final byte kindTwentyOne;
	final byte kindTwentyTwo;
	final byte kindTwentyThree;
	final byte kindTwentyFour;
	final byte kindTwentyFive;
	final byte kindTwentySix;
	final byte kindTwentySeven;
	final byte kindTwentyEight;
	final byte kindTwentyNine;
	final byte bandSize;
	final byte kindThirtyOne;
	final byte kindThirtyTwo;
	final byte kindThirtyThree;
	final byte kindThirtyFour;
	final byte kindThirtyFive;
	final byte kindThirtySix;
	final byte kindThirtySeven;
	final byte kindThirtyEight;
	final byte kindThirtyNine;
	final byte kindForty;
	final byte kindFortyOne;
	final byte kindFortyTwo;
	final byte kindFortyThree;
	final byte kindFortyFour;
	final byte kindFortyFive;
	public int[] itemIds;
	public int baseYDefault;
	public int itemIndex2;
	public int screenHeight;
	public int stageTop;
	public int delay;
	public int minX;
	public int lives;
	public int checkpoint;
	public int extraLives;
	public boolean paused;
	public int comboCount;
	public int minMatch;
	public int anchorX;
	public int chainCount;
	/**
	 * An open InputStream keeps its resource open until close() is called. Reassigning the field
	 * without closing leaks it.
	 */
	private InputStream resourceStream;
	public int streamPos;
	public boolean autoCast;
	public boolean autoHeal;
	public int actorIndex;
	public int activeIndex;
	private int[] enemyTypes;
	private byte[] npcLevels;
	private int[] bonusIds;
	public int bonusCount2;
	public int charIndex;
	public int charCount;
	public int cursorY;
	public boolean inRange;
	public int eventState;
	/**
	 * A three-level jagged array. Each level can be null or a different length independently, so
	 * check the length at every level before indexing.
	 */
	public short[][][] bounds;
	public byte difficultyLevel;
	public byte fontStyle;
	public boolean scrollMode;
	public int counter;
	public byte moveStep;
	public boolean gameOver;
	int[] difficultyBonus;
	public boolean[] unlocked;
	public int pauseTicks;
	public int comboCount2;
	public int bonusLevel;
	/**
	 * Byte buffers used with RecordStore records. getRecord copies the record into a new array, so
	 * edits to the array alone are not persisted until written back with setRecord or addRecord.
	 */
	public byte[] savedBuffer;
	public byte[] levelData;
	public short[][] weightTable;
	public boolean scrolling;
	/**
	 * Each openRecordStore call must be matched by a closeRecordStore. The store is not actually
	 * closed until every open has been matched.
	 */
	private RecordStore gameStore;
	private RecordStore backupStore;
	public int coinCount;
	public int score;
	public int distance;
	public byte actionA;
	public byte actionB;
	public byte actionC;
	public int heroPowerX;
	public int frameDelay;
	public int comboTimer;
	public int actionDelay;
	public int heroYPos;
	public int baseY;
	public int currentTile;
	public byte difficulty;
	public byte subMode;
	public byte bonusType;
	public int[] counters;
	public int[] recordData;
	public int[] stats;
	public int[] equipLevels;
	public byte pageType;
	public boolean canAct;
	public int dialogState;
	/**
	 * Private blank finals. They are set only in constructors and cannot change afterwards.
	 */
	private final byte fontSize;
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
	public byte[][] layers;
	public byte configByte;
	public byte arrowKey;
	public byte dirKey;
	public boolean[] enabled;
	public boolean cleared;
	public int[] laneTimers;
	public byte[] unlockGroups;
	public int[] unlockScores;
	public Sprite[] groups;
	public Sprite[] enemies;
	public boolean dirty;
	public final byte hitTimer;
	public final byte swapCount;
	public int[] atkStats;
	public int[] defStats;
	public int[] costs;
	public int[][] colorTable;
	public int[] hitRate;
	public final byte stepCount;
	public byte activeEffect;
	public byte shakeTimer;
	public boolean scrollDone;
	public Sprite[] effects;
	public byte playerEffect;
	public byte healEffect;
	public boolean paused2;
	public byte rowIndex;
	public byte fadeTarget;
	public boolean showHint;
	public short[][] eventTable;
	public byte eventIndex;
	public byte labelIndex;
	public byte fireCooldown;
	public boolean blocked2;
	public boolean wasBlocked;
	public byte levelTier;
	public int effectCursor;
	public int pendingSlot;
	public byte inputValue;
	public byte bannerType;
	public byte menuIndex;
	public boolean loaded;
	public boolean fading;
	public boolean battleActive;
	public byte tick;
	public boolean inSelect;
	public byte pageStep;
	public byte[] dataBytes;
	public boolean targetChanged;
	public byte powerLevel;
	public byte actionD;
	public byte actionE;
	public byte actionF;
	public byte nextAction;
	public byte repeatCount;
	public byte actionDuration;
	public byte[] eventQueue;
	public byte barHeight;
	public boolean inBattle;
	public short[] levelPlan;
	public byte pendingAction;
	public boolean hasBonus;
	public boolean[] actionFlags;
	/**
	 * A long so that millisecond times do not overflow. An int of milliseconds wraps after about
	 * 24.8 days.
	 */
	public long elapsedTime;
	public int hitCounter;
	public int[] actionParams;
	public int[] actionCounts;
	public byte savedAction;
	public boolean lifeCheck;
	public byte selectedSlot;
	public byte stageTheme;
	public boolean transition;
	public byte hitType;
	public boolean holding;
	public byte[] buffs;
	public byte gridMode;
	public boolean reversed;
	public int[] damageStats;
	public boolean dimmed;
	public boolean snapping;
	public boolean hovered;
	public int collidedIndex;
	/**
	 * Raw Vector, so elements come out as Object and need a cast. A wrong cast throws
	 * ClassCastException at the point of use, not when the element is added.
	 */
	public Vector activeTasks;
	public byte[] bodyBytes;
	public byte[] flagBIndices;
	public byte[] flagCIndices;
	public boolean useIndices;
	public short[][] soundTable;
	public byte[] flagDIndices;
	public byte hitCount;
	public byte hitKind;
	public boolean skipIntro;
	public int returnState;
	public byte hpTarget;
	public short actionType;
	public short fadeStep;
	public boolean isScripted;
	public Item[] animFrames;
	public int hitFrames;
	public short spriteIndex;
	public int cameraX;
	public int cameraY;
	public int minCameraX;
	public int minCameraY;
	public boolean allDone;
	public int tickInAnim;
	public int keyIndex;
	public boolean animPlaying;
	public byte animState;
	public byte activeFrame;
	public final byte maxStage;
	public boolean[] hitFlags;
	public int bonusTimer;
	public int bonusScore;
	public boolean challengeMode;
	public boolean hasSave;
	public boolean menuOpen;
	public byte freezeTimer;
	public boolean bossDefeated;
	public boolean anyWon;
	public int[] levelProgress;
	public int stageIndex2;
	public byte bossIntro;
	public byte marker;
	public boolean interactable;
	public byte ticksRemaining;
	public boolean isTitle;
	public byte hudMode;
	public int stepTimer;
	public int hitCounter2;
	public boolean bossFlag;
	public int demoState;
	public boolean dead;
	public int demoTimer;
	public int demoFrame;
	public int cooldown2;
	public byte hintIndex;
	public byte maxCursor;
	public boolean blockedTop;
	public int hitDelay;
	public int lineCount;
	public int gaugeEffect;
	public int hitProjectile;
	public byte phase;
	public byte spawnCount;
	public boolean clearFlag;
	public byte moveDir;
	public int demoReturn;
	public int savedOffset;
	public int demoSeed;
	public int fallbackTarget;
	public int fallbackX;
	public int fallbackY;
	public byte menuState;
	public byte fxKind;
	public short[] actionQueue;
	public int moneyTimer;
	public int colIndex;
	public boolean attacked;
	public int waitCounter;
	public int rowCount;
	public int scrollSpeed;
	public int lockedSlot;
	public int frameIndex;
	public int stageBonus;
	/**
	 * Reference back to the MIDlet, kept so state code can reach MIDlet-level operations.
	 */
	public GameMIDlet midlet;
	public boolean soundEnabled;
	public boolean looping;
	public boolean musicRunning;
	public int hitMarker;
	public boolean menuOpen2;
	public boolean bossSeen;
	public int[] slotCounts;
	public int[][] spriteRows;
	public short[][] stagePlans;
	public short[][] tileTable;
	public byte[][] frames;
	public int[] scrollRows;
	public int[] scrollRowsSaved;
	public int[] columnHeights;
	public String[] labels;
	public int[] demoIntervals;
	public int demoIndex;
	public int prevSection;
	public int sectionIndex;
	public int delayTicks;
	public int maxScore;

}
