package app.game;

import game.GameMIDlet;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

/**
 * 游戏状态类，管理游戏核心状态、逻辑和流程。
 */
public class GameState {

    // 游戏画布
    public GameCanvas host;

    /**
     * This -1 is only the value before construction ends; the constructor sets it to 0.
     */
    public int selectedIndex = -1;

    public Random random = null;

    public int playerX;  // 窗口宽度
    public int playerY; // 窗口高度
    /**
     * Set in the constructor to playerX >> 1.
     */
    public int anchorX3;     // 窗口水平中心坐标
    /**
     * Set in the constructor to playerY >> 1.
     */
    public int anchorY2;      // 窗口垂直中心坐标

    /**
     * These finals are instance fields, not static, so every GameState carries its own copy of the
     * values -1 through 16.
     */
    public final int cellNone = -1, cellEmpty = 0, cellOne = 1, cellTwo = 2, cellThree = 3, cellFour = 4, cellFive = 5,
        cellSix = 6, cellSeven = 7, cellEight = 8, cellNine = 9, cellTen = 10, cellEleven = 11, cellTwelve = 12,
        cellThirteen = 13, cellFourteen = 14, cellFifteen = 15, cellSixteen = 16;

    int menuMode = 0;

    int damageScale = 1;
    public int lastAction = -1;
    int[] flags = new int[17];

    boolean attackMode = false;
    boolean cancelled = true;
    public boolean bought = false;

    int combo = 0;

    public boolean won = false;
    public int frameCount2 = 0;

    public byte[] moveTables2 = {-1, -1, 0, 0, -1, -1, -1, -1, 5, -1, 2, -1, -1, 0, -1, 0, 0, 0, -1, 0, 0, 1, -1, 0, 1, 1, 1, 0,
        0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

    public byte currentState = -1;

    /**
     * The middle entry is an empty array, not null.
     */
    public byte[][] colCounts2 = {{6, 6}, new byte[0], {4, 5, 8}};

    public boolean bonusEarned2 = false;

    public final byte depthLimit = 0x3; // 深度限制值
    public final byte boardSize  = 0x6;  // 棋盘尺寸
    public final byte baseSize  = 0x6;  // 基础尺寸

    public byte hoverIndex = -1; // 悬停索引
    public byte pressIndex = -1; // 按下索引
    public byte dragIndex = -1; // 拖拽索引
    public int introTimer = 0;
    public int lines = 0;
    public int columnCount = 0;
    public int bonus2 = 0;
    public int cursor = 0;
    public int cursorStep = 0;
    public int colStep = 0;
    public int attempts = 0;
    public int scrollPos = 0;
    public int groupIndex = 0;
    public int cellSize = 0;
    public int energy = 0;
    public int scrollLimit = 0;

    public int ammo = 0;
    public int coins = 0;
    public int page = 0;
    public int mana = 0;
    public int moveLock = 0;

    public int highScore = 0;
    public boolean hasItem = false;
    public int enemyCount = 0;
    public int bonusCount = 0;
    public boolean finished = false;
    public int difficulty2 = 0;

    public int cooldown = 0;
    public boolean hasOffer = false;
    public int[] levelFlags = {0,0,0};

    public int bonus = 0;

    public int chosenBox = 0;
    public int redoCount = 0;
    public int currentLevel = 0;
    /**
     * This starts at -1, unlike the zero-initialized counters around it.
     */
    public int newItemCount = -1;

    /**
     * Three indices spaced five apart: 5, 10 and 15.
     */
    public int[] boxIndices   = {0x5, 0xa, 0xf};
    private int pageOffset  = 0;

    public boolean confirmed  = false;
    public boolean hintShown  = false;
    public int pauseTimer  = 0;
    public int bonusTimer3  = 0;
    public boolean finished2 = false;

    public int cursor2 = 0;

    /**
     * colorTable2 and gridDefault have equal contents but are separate arrays, so writing to one
     * leaves the other unchanged. Being int, -26 stays negative here.
     */
    public int[][] colorTable2 = {
        {-26, -26, -26},
        {0x1b, 0x1b, 0x1b},
        {0x50, 0x50, 0x50},
        {0x85, 0x85, 0x85},
        {0xba, 0xba, 0xba},
        {0x00, 0x00, 0x00}
        };
    public int[][] gridDefault = {
        {-26, -26, -26},
        {0x1b, 0x1b, 0x1b},
        {0x50, 0x50, 0x50},
        {0x85, 0x85, 0x85},
        {0xba, 0xba, 0xba},
        {0x00, 0x00, 0x00}
  };

    /**
     * Five rows, one fewer than the six in colorTable2 and gridDefault.
     */
    public int[][] gridCounts = {
      {0, 0, 0},
      {0, 0, 0},
      {0, 0, 0},
      {0, 0, 0},
      {0, 0, 0},
    };

    public int subState = 0;
    public int buttonHeld = 0;

    /**
     * These constants cover 0 to 36 with no gaps, and every value in specialTypes and baseTypes
     * lies in that range.
     */
    public final byte typeZero = 0, typeOne = 1, typeTwo = 2, typeThree = 3, typeFour = 4, typeFive = 5, difficulty3 = 6, typeSeven = 7,
    typeEight = 8, typeNine = 9, typeTen = 10, typeEleven = 11, typeTwelve = 12, anchorX2 = 13, typeFourteen = 14, typeFifteen = 15, typeSixteen = 16,
    anchorY = 17, baseStep = 18,  typeNineteen = 19, typeTwenty = 20, typeTwentyOne = 21, typeTwentyTwo = 22, btnLeft = 23,
    colCount = 24, hitH = 25, btnRight = 26, typeTwentySeven = 27, typeTwentyEight = 28, typeTwentyNine = 29, typeThirty = 30, typeThirtyOne = 31,
    typeThirtyTwo = 32, typeThirtyThree = 33, typeThirtyFour = 34, typeThirtyFive = 35, typeThirtySix = 36;

    public int levelId = 0;

    public int heroLane = -1;
    public int prevIndex = -1;
    public int defaultState = -1;

    private byte[] specialTypes = {13, 5, 35, 17, 23, 16, 36};
    public byte selectedType = 0;
    public byte hoverType = 0;
    public byte pendingType = 0;
    private byte[] baseTypes = {5, 17, 23, 15};
    public int typeTimer = 0;
    public boolean animating = true;
    public int stepCount = 4;
    public boolean typeLocked = false;
    private boolean typeEnabled = true;
    public int typeCursor = 0;
    /**
     * 29 rows of ten bytes, one row per entry of typeSizes.
     */
    private byte[][] stageTypeTable = {{1, 1, 0, 2, 2, 2, 0, 0, 0, 0}, {1, 1, 0, 2, 2, 5, 5, 2, 3, 0}, {1, 2, 5, 2, 1, 2, 2, 1, 5, 2},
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
     * The first nine entries are empty arrays rather than null, so reading their length gives 0.
     */
    public byte[][] typeSizes = {new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0],
        new byte[0], new byte[0], {36, 6}, {100, 6}, {36, 6}, {36, 6}, {68, 6}, {68, 6}, {38, 6}, {52, 8},
        {100, 8}, {40, 40}, {46, 8}, {35, 6}, {72, 6}, {24, 6}, {40, 6}, {20, 6}, {48, 6}, {40, 6}, {40, 6},
        {33, 6}};
    public int offsetX = 0;
    public int offsetY = 0;
    public int targetX = 0;
    public int targetY = 0;
    public int frameTick = 0;
    public int loopIndex = 0;
    public int groupStep = 0;
    public int maxSteps = 4;
    public int startX = 0;
    public int startY = 0;
    public int endX = 0;
    public int endY = 0;

    final byte  kindZero = 0, kindOne = 1, kindTwo = 2, kindThree = 3, kindFour = 4, kindFive = 5, kindSix = 6, kindSeven = 7, kindEight = 8,
        kindNine = 9, kindTen = 10, kindEleven = 11, kindTwelve = 12, kindThirteen = 13, bottomEdge = 14, buttonVoid = 15, kindSixteen = 16, kindSeventeen = 17, kindEighteen = 18,
        kindNineteen = 19, kindTwenty = 20, kindTwentyOne = 21, buttonX = 22, kindB = 23, buttonH = 24, kindTwentyFive = 25, kindTwentySix = 26, kindTwentySeven = 27,
        kindTwentyEight = 28, buttonD = 29, bandSize = 30, kindThirtyOne = 31, kindThirtyTwo = 32, kindThirtyThree = 33, kindThirtyFour = 34, buttonGoto = 35, kindThirtySix = 36,
        buttonCapC = 37, kindThirtyEight = 38, kindThirtyNine = 39, kindForty = 40, kindFortyOne = 41, kindFortyTwo = 42, kindFortyThree = 43, kindFortyFour = 44, kindFortyFive = 45;

    public int[] itemIds = null;

    public int baseYDefault = 0;
    public int itemIndex2 = 0;
    public int screenHeight = 0;
    public int stageTop = 0;
    public int delay = 0;
    public int minX = 0;

    public int lives = 0;
    public int checkpoint = 0;
    public int extraLives = 0;
    public boolean paused = false;

    public int comboCount = 0;
    public int minMatch = 3;
    public int anchorX = 0;
    public int chainCount = 0;

    private InputStream resourceStream = null;
    public int streamPos = 0;

    public boolean autoCast = false;
    public boolean autoHeal = false;
    public int actorIndex = -1;
    public int activeIndex = -1;

    private int[] enemyTypes = {0x8, 0x9, 0xa};
    private byte[] npcLevels       = null;
    private int[] bonusIds = {0x4, 0x5, 0xe, 0x6};
    public int bonusCount2 = 0;
    public int charIndex = 0;
    public int charCount = 0;

    public int cursorY = 0;
    public boolean inRange = true;
    public int eventState = -1;

    public short[][][] bounds;

    public byte difficultyLevel     = 0;
    public byte fontStyle           = 0;
    public boolean scrollMode    = false;
    public int counter       = 0;
    public byte moveStep    = 0;
    public boolean gameOver        = true;

    /**
     * In decimal these are 200, 1000 and 5000.
     */
    int[] difficultyBonus           = {0xc8, 0x3e8, 0x1388};
    public boolean[] unlocked     = null;
    public int pauseTicks     = -1;
    public int comboCount2    = -1;
    public int bonusLevel           = 0;

    public byte[] savedBuffer         = null;
    public byte[] levelData  = null;
    /**
     * Three rows of six entries each. The rows sum to 165, 138 and 43, so they have no common
     * total.
     */
    public short[][] weightTable    = {
                                           {60, 40, 30, 20, 10,
                                            5   },
                                           {40, 25, 45, 15, 10,
                                            3   },
                                           {20, 10, 5, 4, 3, 1},
    };
    public boolean scrolling     = false;
    public int coinCount        = 0;
    /**
     * score starts at 500, not 0.
     */
    public int score                = 500;
    public int distance               = 0;

    /**
     * 构造函数：初始化游戏状态并加载资源数据
     *
     * @param host 游戏画布
     * @param playerX   屏幕宽度
     * @param playerY  屏幕高度
     * @param midlet  游戏MIDlet主类
     */
    public GameState(GameCanvas host, int playerX, int playerY, GameMIDlet midlet) {
        actionA = 0;
        actionB = 0;
        actionC = 0;
        heroPowerX = 0;
        frameDelay = 6;
        comboTimer = 0;
        actionDelay = 0;
        heroYPos = 0;
        baseY = 61;
        currentTile = -1;
        difficulty = 1;
        subMode = 0;
        bonusType = 0;
        counters = null;
        recordData = null;
        stats = null;
        equipLevels = null;
        sceneStep = 0;
        canAct = true;
        dialogState = 0;
        eventTimer = 0;
        stepIndex = 1;
        phaseCount = 2;
        spawnTimer = 5;
        loopCount = 6;
        hitCount = 7;
        bannerTimer = 9;
        sliderValue = 10;
        pageCount = 17;
        difficulty4 = 18;
        waveTimer = 20;
        spriteCount = 21;
        // Nine rows of six bytes each.
        layers = new byte[][]{{9, 9, 10, 10, 18, 10}, {9, 9, 9, 10, 18, 10}, {9, 9, 10, 10, 18, 10}, {9, 9, 10, 10, 18, 10},
                {9, 9, 10, 10, 18, 10}, {9, 9, 10, 10, 18, 10}, {10, 10, 10, 10, 18, 10}, {9, 9, 9, 9, 18, 10},
                {9, 9, 9, 10, 18, 10}};
        configByte = 0;
        lastCursor = 0;
        dirKey = 9;
        enabled = null;
        loadFailed = false;
        laneTimers = null;
        unlockGroups = null;
        unlockScores = null;
        groupCodes = null;
        enemies = null;
        dirty = false;
        scrollSpeed = 9;
        fadeSpeed = 21;
        maxTicks = 30;
        activeEffects = 0;
        lastKey = 0;
        soundOn = true;
        playerEffect = -1;
        lastHit = -1;
        paused2 = false;
        wheelIndex = 0;
        fadeTarget = 0;
        showHint = false;
        lastEvent = -1;
        labelIndex = -1;
        fireCooldown = 0;
        blocked2 = false;
        lastBlocked = false;
        levelTier = 0;
        effectCursor = 0;
        pendingSlot = -1;
        inputValue = 0;
        bannerType = 0;
        menuIndex = 0;
        flashOn = false;
        shaking = false;
        battleActive = false;
        inSelect = false;
        pageStep = 0;
        targetChanged = true;
        powerLevel = 0;
        actionD = 6;
        actionE = 8;
        actionF = 25;
        nextAction = -1;
        actionCount = 0;
        actionDuration = 32;
        eventQueue = new byte[]{-1, -1, -1, -1, -1, -1, -1, -1, -1};
        lastCount = 0;
        inBattle = false;
        levelPlan = new short[]{15, 15, 15, 15, 0, 5, 0, 5, 0, 4, 0, 5, 0, 5, 0, 5, 39, 43, 15, 15, 16, 16, 39, 43, 39, 43, 39,
                43, 39, 43, 39, 39, 39, 43, 39, 43, 16, 16, 16, 16, 60, 60, 44, 47, 44, 47, 44, 44, 44, 47, 44, 47, 48,
                53, 17, 31, 6, 14, 6, 14, 6, 14, 48, 53, 48, 53, 48, 53, 48, 53, 39, 43, 16, 16, 15, 15, 54, 59, 54, 59,
                54, 59, 54, 59, 54, 59, 44, 47, 44, 47, 6, 14, 6, 14, 6, 14, 6, 14, 6, 14, 6, 14, 6, 6, 6, 14, 48, 53,
                39, 43, 0, 5, 44, 47, 54, 59, 54, 59, 54, 59, 54, 59, 54, 59, 54, 59};
        pendingAction = 0;
        hasBonus = false;
        actionFlags = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false};
        elapsedTime = 0L;
        hitCounter = 0;
        savedAction = 0;
        lifeCheck = false;
        selectedSlot = -1;
        stageTheme = 0;
        transition = false;
        holdState = 0;
        buffActive = false;
        buffs = new byte[]{-1, -1, -1};
        dropRate = 1;
        hasSpecial = false;
        damageStats = null;
        autoRepeat = false;
        lockInput = false;
        showBanner = false;
        collidedIndex = -1;
        activeTasks = new Vector<>();
        flagAIndices = null;
        flagBIndices = null;
        flagCIndices = null;
        useIndices = true;
        tileMap = null;
        flagDIndices = null;
        currentFrame = 0;
        bonusTimer2 = 0;
        aggressive = false;
        returnState = -1;
        hpTarget = -1;
        actionType = 0;
        animIndex = -1;
        isScripted = false;
        animFrames = null;
        hitFrames = -1;
        pressCount = -1;
        cameraX = 0;
        cameraY = 0;
        minCameraX = 0;
        minCameraY = 0;
        allDone = false;
        shakeTimer = 0;
        keyIndex = 0;
        animPlaying = true;
        animState = 0;
        activeFrame = 0;
        hitBonus = 14;
        statusEffects = null;
        bonusTimer = 0;
        bonusScore = 0;
        challengeMode = false;
        hasSave = true;
        menuOpen = true;
        delayTicks = 0;
        bossDefeated = false;
        anyWon = false;
        levelProgress = null;
        stageIndex = 0;
        retries = 0;
        typeCount = 0;
        interactable = false;
        ticksRemaining = 0;
        isTitle = true;
        heroSide = 0;
        stepTimer = 0;
        hitCounter2 = 0;
        frozen = false;
        demoState = 0;
        dead = false;
        demoTimer = 0;
        demoFrame = 0;
        cooldown2 = 0;
        hintIndex = 0;
        maxCursor = 0;
        blockedTop = false;
        lastCell = -1;
        lastSlot = -1;
        gaugeEffect = -1;
        hitProjectile = -1;
        phase = 0;
        itemCursor = 0;
        clearFlag = false;
        spawnDelay = 0;
        demoReturn = -1;
        savedOffset = -1;
        demoSeed = -1;
        fallbackTarget = -1;
        fallbackX = -1;
        fallbackY = -1;
        speedMul = 1;
        fxKind = 16;
        actionQueue = new short[]{-1, -1, -1, -1, -1, -1, -1, -1};
        colIndex = 0;
        attacked = false;
        waitCounter = 0;
        lastAnim = 0;
        lastRow = 0;
        rowCount = 0;
        frameIndex = 0;
        tickCount = 0;
        hasLoot = false;
        looping = false;
        musicRunning = false;
        lastState = 0;
        menuVisible = true;
        moved = false;
        slotCounts = new int[]{0, 0, 0, 0, 0, 0, 0};
        spriteRows = null;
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
        // 48 appears in both the ninth and tenth groups, and 16 to 24 appear in no group.
        kindGroups = new short[][]{{0, 1, 2, 3}, {4, 5, 6, 7}, {8, 9, 10, 11, 12}, {13, 14, 15}, {25, 26, 27}, {28, 29, 30, 31},
                {32, 33, 34}, {35, 36, 37, 38}, {39, 40, 41, 42, 43, 44, 45, 46, 47, 48}, {48, 49, 50, 51, 52, 53},
                {54, 55, 56, 57, 58, 59}, {60, 61, 62, 63, 64, 65, 66, 67}};
        frames = new byte[][]{{0, 1, 2, 3}, {4}, {5}, {6}, {7}, {8}, {9}, {10}, {11}};
        // Nine rows from 240 to 720 in steps of 60. scrollRowsSaved starts with the same values in
        // a separate array, so changing one does not change the other.
        scrollRows = new int[]{240, 300, 360, 420, 480, 540, 600, 660, 720};
        scrollRowsSaved = new int[]{240, 300, 360, 420, 480, 540, 600, 660, 720};
        // Nine entries, one per scroll row.
        columnHeights = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
        labels = new String[]{"\u5e38\u89c4", "\u5e38\u89c4", "\u5e38\u89c4", "\u5e38\u89c4", "\u5e38\u89c4",
                "\u5e38\u89c4", "\u5e38\u89c4", "\u4e3b\u7ebf", "\u6311\u6218"};
        // Twelve entries counting down from 11 to 0.
        demoIntervals = new int[]{11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0};
        demoIndex = 0;
        prevSection = -1;
        sectionIndex = -1;
        sectionOffset = 0;
        // This copies baseY, so it has to stay after baseY is set to 61 above; lastLevel therefore
        // starts at 61.
        lastLevel = baseY;
        this.midlet = midlet;
        // setState runs before host, playerX and playerY are assigned, so during this call host is
        // still null and both sizes are still 0. Anything setState needs from them must be moved
        // above this line.
        setState(0, 5);
        this.host = host;
        this.playerX = playerX; 
        this.playerY = playerY;
        
        // 初始化常用屏幕坐标（中心点）
        anchorX3 = this.playerX >> 1;
        // A right shift by one halves the size, rounding down for odd sizes; 176 x 208 gives 88,
        // 104 and a width of 175 gives 87.
        anchorY2 = this.playerY >> 1;
        
        // 加载数据文件
        GameData.indicatorTable = loadIntTable("/data/num/zhibiao.UFO");
        GameData.textLines = readLines("/data/other/dx.txt");
        
        // 初始化随机数生成器
        random = new Random();

        // 29 rows of 16 bytes, all starting at 0.
        GameData.stageFlags = new byte[29][16];
        
        GameData.mapData = new short[45][][];
        // The loop starts at 1, so mapData[0] is never loaded here. Together with the eleven
        // skipped indices, 33 of the 45 entries are filled and the other 12 stay null after
        // construction.
        for (int i = 1; i < 45; i++) {
            // 编号 13~20、33、43、44 不在此处加载
            if ((i >= 13 && i <= 20) || i == 33 || i == 44 || i == 43) continue;
            loadMapData(i);
        }

        // GameData.npcTable must already be set before a GameState is built, or reading its length
        // throws NullPointerException. Every per-NPC array below is sized from this count.
        int npcCount = GameData.npcTable.length;
            GameData.npcFrames = new short[npcCount][][][];
            GameData.npcActions = new short[npcCount][][][];
            GameData.npcItems = new short[npcCount][][];
            GameData.npcPaths = new short[npcCount][][];
        // All zeros: 29 rows of 5 x 6 shorts. stageFlags, stageTypeTable and typeSizes also have
        // 29 rows each.
        bounds = new short[29][5][6];
        
        npcLevels = new byte[npcCount];

        counters = new int[63];
        // Three ints per counter: 63 * 3 = 189.
        recordData = new int[counters.length * 3];

        stats = new int[20];
        // Always the same length as stats, 20.
        equipLevels = new int[stats.length];
        levelProgress = new int[9];
        
        for (int i = 0; i < npcCount; i++) {
            loadNpcData(i);
        }

        // 加载各类资源
        loadUiData();
        loadTileData();
        loadEffectData();
        // Thirty effect slots, created before resetEffects is called.
        effects = new Sprite[30];
        resetEffects();
        loadPropData();

        // 初始化各类数组
        atkStats = new int[GameData.attackTable.length / 2];
        defStats = new int[GameData.defenseTable.length / 2];
        costs = new int[GameData.costTable.length / 2];
        // One row of three ints for each colorEntries element, all starting at 0.
        colorTable = new int[GameData.colorEntries.length][3];
        hitRate = new int[9];
        // Field initializers run before the constructor body, so this overrides the -1 given at
        // the declaration; after construction selectedIndex is 0.
        selectedIndex = 0;
        // This overrides the true from the declaration, so animating is false once construction
        // ends.
        animating = false;
        startMusic2();
    }
}
