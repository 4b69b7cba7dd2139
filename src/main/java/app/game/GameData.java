/*
 * Holds every shared table as a public static field, indexed directly by npc kind, task, skill
 * level or room. The static initializer runs once on first use and fills the sized final arrays
 * with uniform values per kind or task, then sets a few single cases such as npc 10. Loader-filled
 * fields stay null until GameState reads their files, which is why Actor and Effect test
 * animFrames and effectAnims for null before indexing.
 */
package app.game;

/**
 * The static tables shared by GameState and the canvas. Tables without an initializer are filled
 * at run time by GameState's loaders (readLines, loadIntTable and the .data readers); the others
 * are compiled in. Ids used below: 29 sprite sets (npc ids 0..28; 0..8 are the player with weapon
 * 0..8), 63 tasks (7 regions of 9), 10 skills of 20 levels, 45 image sheets, rooms 0..159.
 */
public class GameData {

    // ---- text, /data/other/*.txt (readLines) ----

    /** dx.txt. */
    public static String[] textLines;
    /** police.txt. */
    public static String[] policeLines;
    /** tips.txt. */
    public static String[] tips;
    /** room_name.txt. */
    public static String[] roomNames;
    /** dialog.txt: lines named by the codes in dialogScripts. */
    public static String[] dialogTexts;
    /** c_word_long.txt. */
    public static String[] longWords;
    /** tishi.txt: the hints cycled on the hint screen. */
    public static String[] hintTexts;
    /** info.txt. */
    public static String[] infoLines;
    /** help.txt: lines named by helpPages. */
    public static String[] helpTexts;

    // ---- int tables, /data/num and /data/mapf (loadIntTable) ----

    /** zhibiao.UFO. */
    public static int[][] indicatorTable;
    /** BOX0..2.UFO, one row per arena round: entrant count then npc ids, repeated; -1 ends. */
    public static int[][] brackets;
    /** ml[i].UFO for the mapRanges row i: rows of six (room, link code) pairs. */
    public static int[][] cityGrid;

    // ---- allocated and filled by the .data loaders ----

    /** Per image sheet (45): frame rectangles x, y, w, h (m[id].data). */
    public static short[][][] sheetRegions;
    /** Per npc: frame boxes left, top, right, bottom (npc/[name].data). */
    public static short[][][] frameRects;
    /** Per npc: attack boxes, same layout as frameRects. */
    public static short[][][] attackBoxes;
    /** Per npc: [frame][part] = frame in sheet, transform, dx, dy, sheet. */
    public static short[][][][] frameParts;
    /** Per npc: [animation][step] = frame, ticks. */
    public static short[][][][] animFrames;
    /** effect.data: part sets and animations, layouts as frameParts and animFrames. */
    public static short[][][] effectParts;
    /**
     * Effect.frameCount takes effectAnims[kind].length as its frame count and uses 1 while this is
     * null.
     */
    public static short[][][] effectAnims;
    /** prop.data: the same for props. */
    public static short[][][] propParts;
    public static short[][][] propAnims;
    /** ui.data: part sets. */
    public static short[][][] uiParts;
    /** map.data, per room: header (width, lane top, lane bottom ... , [7] timer flag). */
    public static short[][] widths;
    /** map.data, per room: layer flags (a layer of mapTiles is drawn when its flag is not 0). */
    public static short[][] mapExits;
    /** map.data, per room: tile layers of [?, x, y, sheet, frame, mirror]. */
    public static short[][][][] mapTiles;
    /** map.data, per room: doors [?, x1, y1, x2, y2, target door, target room, event, side, markX, markY]. */
    public static short[][][] doors;
    /** map.data, per room: actors [kind, x, y, flag, ?, action, trigger, ?, ...]. */
    public static short[][][] stageActors;
    /** map.data, per room: objects [type, x, y, dir, flag, ...]. */
    public static short[][][] mapTriggers;
    /** task/t[n].data: event groups of the current task. */
    public static short[][][] taskEvents;
    /** Flags per npc, allocated by the GameState constructor. */
    public static byte[][] stageFlags;

    // ---- sprite sets ----

    /** File base name of each npc, /data/npc/[name].data; its length is the npc count. */
    public static final String[] npcFiles = new String[29];
    /** Image sheets the part indexes resolve against: rows 0..28 npcs, 29 effects, 30 props. */
    public static final int[][] imageIds = new int[31][];
    /**
     * Rows (npc, animation, last frame, event, hand dx, hand dy, hand transform, ticks) matched by
     * GameState.findAnimInfo; the npc loader fills columns 2 and 4 to 7. The hero's lift (12) and
     * throw (20) raise event 12, the second attack (9) of npc 10 event 2.
     */
    public static final byte[][] animInfo = new byte[19][];
    /** animInfo row of each npc animation, written by the npc loader. */
    public static final byte[][] animInfoIndex = new byte[29][32];
    /** Three effect kinds per npc kind, for attack actions 8..10 (3 is subtracted for variant 6). */
    public static final int[] effectTypes = new int[87];
    /** Attack distance range [min, max) of npc type a against npc type b. */
    public static final int[][][] attackRanges = new int[29][29][];
    /** Portrait slot of each npc and the sheet-36 frame of each slot. */
    public static final int[] portraitIndex = new int[29];
    /**
     * The static block sets slot i to npc i and its frame to 40 + i, so npc 5 shows sheet-36 frame
     * 45.
     */
    public static final int[] portraitFrames = new int[29];

    // ---- combat, per npc kind ----

    /** (base, per level) pairs: max hp, attack, reputation for a kill. */
    public static final int[] heroStatTable = new int[58];
    /**
     * Like heroStatTable, 58 entries: the pair for npc kind k sits at 2k and 2k + 1, so kind 10 is
     * at 20 and 21.
     */
    public static final int[] enemyStatTable = new int[58];
    public static final int[] bossStatTable = new int[58];
    /** [per level, base 0, base 1, base 2]; rows 0..8 grow with the weapon skill. */
    public static final int[][] weaponTable = new int[29][];
    /**
     * The static block sets each kind's rank to its own id.
     */
    public static final int[] enemyRank = new int[29];
    /** Player action after a hit by an attack action 8..17. */
    public static final int[][] hitReactions = new int[29][];
    public static final int[][] attackStats = new int[29][];
    /** Object thrown or fired on an animation event (-1 none), by kind and event. */
    public static final byte[][] actionObjects = new byte[29][13];
    /** Object definitions; column 9 is the object type: 0 the hero's throw, 1 npc 10's shot. */
    public static final int[][] objectDefs = {{0, 0, 0, 0, 0, 0, 0, 0, 0, 5},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 7}};
    public static final int[] nextKind = new int[29];
    /** Combo points for a kill, per npc type. */
    public static final int[] typeBonus = new int[29];
    public static final int[] tagIcons = new int[29];
    /**
     * Nine entries each, one per hero weapon kind 0..8.
     */
    public static final int[] baseCooldown = {10, 10, 10, 10, 10, 10, 10, 10, 10};
    public static final int[] weaponCooldown = {10, 10, 10, 10, 10, 10, 10, 10, 10};
    public static final int[] baseStats = {100, 10, 10, 10, 10, 10};
    public static final int[] stats = {100, 10, 10, 10, 10, 10};
    public static final int[] stageStats = {100, 10, 10, 10, 10, 10};
    /** Combo level thresholds (levels 0..4) and the skill-gain chance of each level. */
    public static final int[] levelThresholds = {0, 100, 300, 600, 1000};
    /**
     * Index i pairs with levelThresholds[i]; both have five entries, one per combo level.
     */
    public static final int[] skillChances = {10, 20, 30, 40, 50};

    // ---- skills: 10 skills of 20 levels, index skill * 20 + level ----

    /** Progress needed for the next level. */
    public static final int[] upgradeThresholds = new int[201];
    /** Price of a level. */
    public static final int[] upgradeCost = new int[201];
    /**
     * 154 entries that stay 0 except 134..153, which the static block fills.
     */
    public static final int[] bannerThresholdTable = new int[154];
    public static final int[] bannerTimeTable = new int[154];

    // ---- tasks ----

    /** Task step (task * 3) of each region's nine tasks. */
    public static final short[][] regionTasks = new short[7][9];
    /** Per task: required reputation, unused, reputation reward, money reward. */
    public static final int[] taskRewardTable = new int[252];
    /** Per task: 0 normal, 1 main, 4 challenge. */
    public static final byte[] cellTypes = new byte[63];
    /** Per task: name, brief, goal. */
    public static final String[] taskTexts = new String[189];
    /** Target rooms of each task, shown on the city map. */
    public static final int[][] taskTargets = {{15}, {15}, {5}, {5}, {4}, {5}, {5}, {5}, {43}, {15}, {16},
        {43}, {43}, {43}, {43}, {39}, {43}, {43}, {16}, {16}, {60}, {47}, {47}, {44}, {47}, {47}, {53}, {31},
        {14}, {14}, {14}, {53}, {53}, {53}, {53}, {43}, {16}, {15}, {59}, {59}, {59}, {59}, {59}, {47}, {47},
        {14}, {14}, {14}, {14}, {14}, {14}, {6}, {14}, {53}, {43}, {5}, {47}, {59}, {59}, {59}, {59}, {59},
        {59}};
    /** Reward percent per difficulty, and the extra task bonus percent. */
    public static final int[] difficultyRates = {100, 150, 200};
    public static final int[] bonusScale = {0, 10, 20};
    /** Shop prices: hp items (the price is also the hp gained), equipment by item id, buffs. */
    public static final int[][] prices = {{30, 60, 90, 120, 150}, {50, 200, 300, 400, 50, 250, 350, 450, 500},
        {500, 800, 1200}};

    // ---- dialogs and cutscenes ----

    /** Per dialog: [2] trigger (0 near, 1 death, 2 idle, -1 none), [3] speaker, [4] 0 shows the frame, [5..] line codes. */
    public static final short[][] dialogScripts = new short[103][];
    /** Per cutscene: [1] room, [3] display type (0 text pages, 1 actors), [4] page set or script set. */
    public static final short[][] levels = new short[28][];
    public static final byte[] startFrames = {0};
    /** Actor count, then (kind, x, y, script) per actor. */
    public static final short[][] frameTables = {{1, 0, 60, 250, 0}};
    /** Scripts of (action, facing, target x, target y) steps. */
    public static final short[][] frameSets = {{1, 0, 180, 250}};
    /** (tick, dialog) cues. */
    public static final int[][] soundCues = {{30000, 0}};
    public static final int[][] stageEnemies = {{1, 2}, {1, 2}, {1, 2}, {1, 2}, {1, 2}, {1, 2}, {1, 2}, {1, 2}, {1, 2}};

    // ---- rooms and maps ----

    /** Per room: percent chance of the alternative decoration. */
    public static final int[] eventChance = new int[160];
    /** (quest step, room) pairs sorted by step. */
    public static final int[][] specialRooms = {{7, 1}, {16, 2}, {25, 3}, {34, 4}, {43, 5}, {52, 6}, {61, 7}, {70, 8},
        {79, 9}, {88, 10}, {97, 11}, {106, 12}, {115, 13}, {124, 14}};
    /** Room range of each area and its tile sheet. */
    public static final int[][] roomRanges = {{0, 8}, {9, 17}, {18, 26}, {27, 35}, {36, 44}, {45, 52}, {53, 60},
        {61, 159}};
    /**
     * roomRanges runs from 0 to 159 without gaps, with the last row holding every room from 61 up;
     * ids has one entry per row.
     */
    public static final int[] ids = {13, 14, 15, 16, 17, 18, 19, 20};
    /** Room range of each city map (ml[i].UFO). */
    public static final int[][] mapRanges = {{0, 8}, {9, 17}, {18, 26}, {27, 35}, {36, 44}, {45, 52}, {53, 60}};
    /** Area map points (room, x, y, type). */
    public static final int[] navPoints = {61, 40, 60, 2, 62, 80, 100, 3, 63, 120, 140, 4, 99, 160, 180, 0,
        100, 160, 220, 1};
    /** Name icons (sheet 1) of each area. */
    public static final int[][] areaIcons = new int[18][];
    /**
     * The same rooms in the same order as the room column of areaMarkers, which holds four values
     * per room.
     */
    public static final int[] taskAreaIds = {0, 6, 15, 16, 17, 39, 44, 48, 54, 60};
    /** Area map task markers (room, x, y, unused). */
    public static final int[] areaMarkers = {0, 30, 60, 0, 6, 50, 80, 0, 15, 70, 100, 0, 16, 90, 120, 0,
        17, 110, 140, 0, 39, 130, 160, 0, 44, 150, 180, 0, 48, 170, 200, 0, 54, 190, 220, 0, 60, 210, 240, 0};

    // ---- menus and pages ----

    /** Icons (sheet 35) of each main menu entry; -1 shows text. */
    public static final int[][] menuIcons = {{82, 80, 81}, {83, 84}, {85, 86}, {87, 88}, {89, 90}, {91, 92}, {-1}};
    /** x of each status tab. */
    public static final int[] tabIcons = {22, 83, 144};
    /**
     * One name per tabIcons x position, in the same order.
     */
    public static final String[] statusTabNames = {"Status", "Items", "Skills"};
    /** Lines of each help page: [0] title, then body lines. */
    public static final int[][] helpPages = {{0, 1, 2, 3}, {4, 5, 6, 7}, {8, 9, 10, 11}, {12, 13, 14, 15}};
    /**
     * These three text tables have a fixed size and get numbered lines from the static block.
     */
    public static final String[] pageTexts = new String[68];
    public static final String[] noticeTexts = new String[44];
    public static final String[] talkTexts = new String[16];

    static {
        // One pass per npc kind 0..28 fills every per-kind table; i < 9 selects the hero's weapon
        // kinds.
        for (int i = 0; i < 29; i++) {
            npcFiles[i] = String.valueOf(i);
            // Heroes 0..8 resolve parts against sheet 2, npcs 9..18 against sheet 3 and 19..28
            // against sheet 5.
            imageIds[i] = new int[] {i < 9 ? 2 : i < 19 ? 3 : 5};
            // Layout k * 3 + (action - 8): attacks 8, 9 and 10 of every kind play effects 3, 4 and
            // 5.
            effectTypes[i * 3] = 3;
            effectTypes[i * 3 + 1] = 4;
            effectTypes[i * 3 + 2] = 5;
            for (int j = 0; j < 29; j++) {
                // Every pair of types gets [0, 40), so distances 0 to 39 are in range.
                attackRanges[i][j] = new int[] {0, 40};
            }
            portraitIndex[i] = i;
            portraitFrames[i] = 40 + i;
            heroStatTable[i * 2] = 100;
            heroStatTable[i * 2 + 1] = 10;
            enemyStatTable[i * 2] = 5;
            enemyStatTable[i * 2 + 1] = 1;
            bossStatTable[i * 2] = 10;
            bossStatTable[i * 2 + 1] = 1;
            weaponTable[i] = new int[] {1, 10, 5, 3};
            enemyRank[i] = i;
            // Ten entries, one per attack action 8..17 at index action - 8.
            hitReactions[i] = new int[] {5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
            attackStats[i] = new int[] {1, 0, 0, 5, 5};
            for (int j = 0; j < 13; j++) {
                // The column is the animInfo event. Heroes fire objectDefs row 0 on event 12 and
                // npc 10 fires row 1 on event 2; all other entries are -1. Example: npc 10 ends
                // attack 9, row 18 raises event 2, and actionObjects[10][2] gives object 1, of
                // type 7.
                actionObjects[i][j] = (byte) (j == 12 && i < 9 ? 0 : j == 2 && i == 10 ? 1 : -1);
            }
            if (i < 9) {
                // Row i is hero kind i's lift (12) and row 9 + i its throw (20); columns 2 and
                // 4..7 stay 0 until the npc loader fills them.
                animInfo[i] = new byte[] {(byte) i, 12, 0, 12, 0, 0, 0, 0};
                animInfo[9 + i] = new byte[] {(byte) i, 20, 0, 12, 0, 0, 0, 0};
            }
            nextKind[i] = i;
            typeBonus[i] = 10;
            tagIcons[i] = 60;
        }
        // The last of the 19 rows: npc 10's attack 9, which raises event 2.
        animInfo[18] = new byte[] {10, 9, 0, 2, 0, 0, 0, 0};
        // npc 10 throws what it holds and fights on as kind 11, which throws nothing
        nextKind[10] = 11;
        // Rows 29 and 30 cover effects and props.
        imageIds[29] = new int[] {24};
        imageIds[30] = new int[] {25};
        for (int i = 0; i < 201; i++) {
            // Level is i % 20, so index 65 is skill 3 level 5, with progress 50 and cost 600.
            // Index 200 gets the level 0 values.
            upgradeThresholds[i] = 10 * (i % 20);
            upgradeCost[i] = 100 * (i % 20 + 1);
        }
        for (int i = 134; i < 154; i++) {
            // Example: i 134 gives 100 and i 153 gives 2000.
            bannerThresholdTable[i] = 100 * (i - 133);
            bannerTimeTable[i] = 60;
        }
        for (int t = 0; t < 63; t++) {
            int region = t / 9;
            // A task's step is t * 3, which is also the index of its name in taskTexts; task 20 is
            // region 2, slot 2, step 60.
            regionTasks[region][t % 9] = (short) (t * 3);
            // Slot 7 of each region is its main task and slot 8 its challenge.
            cellTypes[t] = (byte) (t % 9 == 7 ? 1 : t % 9 == 8 ? 4 : 0);
            // Four ints per task. For task 20 in region 2: required reputation 200, [1] left at 0,
            // reputation reward 30, money 300.
            taskRewardTable[t * 4] = 100 * region;
            taskRewardTable[t * 4 + 2] = 10 * (region + 1);
            taskRewardTable[t * 4 + 3] = 100 * (region + 1);
            String n = String.valueOf(t + 1);
            // Task t's name, brief and goal sit at t * 3, t * 3 + 1 and t * 3 + 2, numbered from 1
            // in the text.
            taskTexts[t * 3] = "Task ".concat(n);
            taskTexts[t * 3 + 1] = "Brief of task ".concat(n);
            taskTexts[t * 3 + 2] = "Goal of task ".concat(n);
        }
        for (int d = 0; d < dialogScripts.length; d++) {
            // Each dialog gets trigger -1 (none), speaker 0, the frame shown, and the single line
            // code d + 1.
            dialogScripts[d] = new short[] {0, 0, -1, 0, 0, (short) (d + 1)};
        }
        for (int i = 0; i < levels.length; i++) {
            // Five zeros: room 0, display type 0 (text pages) and page set 0.
            levels[i] = new short[] {0, 0, 0, 0, 0};
        }
        for (int i = 0; i < areaIcons.length; i++) {
            // Area i uses icons 2i and 2i + 1.
            areaIcons[i] = new int[] {2 * i, 2 * i + 1};
        }
        for (int i = 0; i < pageTexts.length; i++) {
            pageTexts[i] = "Page line ".concat(String.valueOf(i));
        }
        for (int i = 0; i < noticeTexts.length; i++) {
            noticeTexts[i] = "Notice ".concat(String.valueOf(i));
        }
        for (int i = 0; i < talkTexts.length; i++) {
            talkTexts[i] = "Talk ".concat(String.valueOf(i));
        }
    }
}
