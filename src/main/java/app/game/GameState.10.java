package app.game;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.media.control.VolumeControl;

public class GameState {

    // ---------- working values ----------
    public int selectedIndex = -1;
    public Random random = null;
    public boolean active = true;
    public byte[][] itemTable;
    public byte itemPick;
    public final byte anchorY;
    public final byte bottomEdge;
    public final byte topEdge;
    public final byte sideEdge;
    public int levelId;
    public int heroLane;
    public int counter;
    private VolumeControl volumeControl;
    public Actor player;
    public Actor[] enemies2;
    private byte[][] mapData;
    public int anchorX;
    public int effectCursor;
    final byte arrowKey;
    final byte dirKey;
    final byte fireKey;
    final byte menuKey;
    final byte backKey;
    final byte selectKey;
    public int baseYDefault;
    public int screenHeight;
    public int bossFlag;
    public boolean ready;
    public int eventState;
    public int stepCount;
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
    public byte bonusType;
    public int[] counters;
    public int[] recordData;
    public boolean canAct;
    private final byte layerCount;
    public byte[][] layers;
    public byte layerIndex;
    public byte viewMode;
    public byte orientation;
    public boolean[] unlocked;
    public int[] hitRate;
    public Sprite[] groups;
    public int[] atkStats;
    public int[] baseStats;
    public Sprite[] effects;
    public boolean paused2;
    public byte fadeLevel;
    public byte fadeTarget;
    public byte fireCooldown;
    public boolean blocked2;
    public int frameCount;
    public boolean battleActive;
    public byte tick;
    public byte[] cellKinds;
    public byte actionD;
    public byte actionE;
    public byte actionF;
    public byte nextAction;
    public byte actionTimer;
    public byte[] eventQueue;
    public boolean inBattle;
    public short[] levelPlan;
    public byte pendingAction;
    public boolean hasBonus;
    public boolean[] actionFlags;
    public long elapsedTime;
    public int hitCounter;
    public int[] actionParams;
    public int[] actionCounts;
    public byte savedAction;
    public boolean lifeCheck;
    public boolean transition;
    public byte[] buffs;
    public int[] damageStats;
    public boolean autoRepeat;
    public int collidedIndex;
    public Vector activeTasks;
    public byte currentFrame;
    public byte bonusTimer2;
    public boolean aggressive;
    public int returnState;
    public int hitFrames;
    public byte animState;
    public boolean menuOpen;
    public byte freezeTimer;
    public int[] bonusTable;
    public boolean finished;
    public boolean blockedTop;
    public int gaugeEffect;
    public int hitProjectile;
    public boolean clearFlag;
    public int demoReturn;
    public int savedOffset;
    public int fallbackTarget;
    public int fallbackX;
    public int fallbackY;
    public short[][] stagePlans;
    public int delayTicks;
    public int maxScore;

    // ---------- lookup helpers ----------

    public byte valueAt(int row, int key) {
        // Keys 8 to 11 map to slots 0 to 3, and keys 14 and 15 map to slots 4 and 5. Any other key
        // returns -1 without touching layers, so each row needs at least six columns.
        byte slot = slotOf(key);
        if (slot == -1) {
            return -1;
        }

        return layers[row][slot];
    }

    public byte slotOf(int key) {
        int slot = -1;
        switch (key) {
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
        return absValue(random.nextInt());
    }

    public int randomBelow(int base, int range) {
        // A range of 0 throws ArithmeticException. With a non-negative random value the result
        // lies in base to base+range-1, so randomBelow(0, 2) yields 0 or 1.
        return base + nextRandomInt() % range;
    }

    public int flatIndex(int column, int row, int width) {
        // Row-major index: column 3, row 2, width 10 gives 23.
        return column + row * width;
    }

    public void resetEffects() {
        int i = 0;
        while (i < effects.length) {
            effects[i] = null;
            // Each slot gets a new Sprite rather than null, so effects[i] can be dereferenced
            // directly. done = true starts it finished.
            effects[i] = new Sprite();
            effects[i].done = true;
            i++;
        }

    }

    // ---------- spawning a visual effect ----------
    public void spawnEffect(int type, int level, int variant, int x, int y, int dir) {
        // The level is clamped to 8..10 because effectTypes holds three entries per type. For
        // example, type 2 with level 12 reads index 2*3 + 10 - 8 = 8.
        int clamped = level;
        if (clamped > 10) {
            clamped = 10;
        }

        if (clamped < 8) {
            clamped = 8;
        }

        int randomInt = 0;
        if (GameData.effectTypes[(type * 3) + clamped - 8] == 13) {
            // Java's remainder keeps the sign, so the vertical jitter for effect 13 falls in
            // -9..9.
            randomInt = random.nextInt() % 10;
        }

        int slot = findFreeEffect();
        effects[slot].start(GameData.effectTypes[(type * 3) + clamped - 8] - (variant == 6 ? 3 : 0), 0, x,
                y + randomInt, 1, dir, 2);
    }

    /**
     * Moves fadeLevel one step per call. paused2 is cleared only on the call after the target is
     * reached, so a fade from 3 to 5 takes three calls.
     */
    public void stepFade() {
        if (paused2) {
            if (fadeLevel > fadeTarget) {
                --fadeLevel;
            } else if (fadeLevel < fadeTarget) {
                ++fadeLevel;
            } else {
                paused2 = false;
            }
        }

    }

    public void startFade(int from, int to) {
        fadeLevel = (byte) from;
        fadeTarget = (byte) to;
        // Equal values never start a fade.
        paused2 = from != to;
    }

    // ---------- figure out level from progress ----------
    public int currentLevel() {
        int i = 0;
        while (i < GameData.levelThresholds.length) {
            // This returns the index just before the first threshold above comboTimer. It gives -1
            // if comboTimer is below the first threshold, and 4 if no threshold exceeds it,
            // whatever the table length.
            if (comboTimer < GameData.levelThresholds[i]) {
                return i - 1;
            }

            ++i;
        }

        return 4;
    }

    public void updateGroups() {
        if (groups != null) {
            int i = 0;
            while (i < groups.length) {
                groups[i].update();
                ++i;
            }

        }

    }

    // ---------- file reading ----------
    public String[] readLines(String path) {
        String temp = "";
        InputStream inputStream = null;
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(byteStream);
        byte[] bytes = new byte[10240];
        try {
            // A missing resource leaves temp empty, so the result is a single empty string.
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

        // The text after the last line break is kept whole.
        vector.addElement(temp.substring(start, temp.length()));
        String[] bugList;

        bugList=new String[vector.size()];

        for(int i=0;i<vector.size();i++){
            bugList[i]=(String) vector.elementAt(i);
            if (bugList[i].length() != 0 && bugList[i].charAt(0) == 0x0A) {
                bugList[i] = bugList[i].substring(1);
            }
        }
        return bugList;
    }

    // ---------- level logic ----------
    public void updateCellStates() {
        clearBlockedCells();
        cellKinds = null;
        // The table is rebuilt from GameData.cellTypes on each call, and counters must not be
        // longer than it.
        cellKinds = new byte[GameData.cellTypes.length];
        int i = 0;
        while (i < cellKinds.length) {
            cellKinds[i] = GameData.cellTypes[i];
            ++i;
        }

        i = 0;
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

            // Applied last so the current tile's mark overrides every other kind.
            if (i == currentTile) {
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
        // first of the four tileStats entries per tile.
        for (int i = 0; i < counters.length; i++) {
            if (counters[i] < 0 && distance >= GameData.tileStats[i * 4]) {
                if (i - 8 <= 0) {
                    counters[i] = 0;
                }

                if (GameData.cellTypes[i] == 0) {
                    blockedTop = true;
                }

                // A type-1 tile at index 9 or above stays unlocked only when tile i-9 and the
                // seven tiles just before it all have positive counters. Otherwise it is set back
                // to -1 below.
                if (GameData.cellTypes[i] == 1 && i - 9 >= 0
                        && distance >= GameData.tileStats[(i - 7) * 4]) {
                    if (counters[i - 1] <= 0 && counters[i - 2] <= 0
                            && counters[i - 3] <= 0 && counters[i - 4] <= 0
                            && counters[i - 5] <= 0 && counters[i - 6] <= 0
                            && counters[i - 7] <= 0 && counters[i - 9] > 0) {
                        // This clears tiles i-7 through i and also tile i+1, so counters must have
                        // an entry after every such type-1 tile.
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

                // Tile 7 was just zeroed by the i <= 8 rule, so it is locked again unless tiles 0
                // to 6 all have positive counters.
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

    public void resetStage() {
        loadRecord();
        clearEventQueue();
        enemies2 = null;
        setStage(baseY);
        battleActive = true;
        tick = 0;
        initTables();
        fireCooldown = 0;
        comboTimer = 0;
        player = null;
        player = new Actor();
        menuOpen = true;
        freezeTimer = 0;
        int i = 0;
        while (i < buffs.length) {
            // -1 marks an empty buff slot.
            buffs[i] = -1;
            ++i;
        }

        player.init(0, 0, 1, 0, 0, 100, 100);
        // Stats must be recalculated before atkStats[0] is read as max hp.
        recalcStats();
        player.maxHp = atkStats[0];
        if (coinCount > atkStats[0]) {
            coinCount = atkStats[0];
        }

        // A stored value of zero or less means the player starts at full hp. The value is capped
        // at max hp above and written back below.
        player.hp = coinCount <= 0 ? atkStats[0] : coinCount;
        player.x = actionDelay;
        player.y = heroYPos;
        coinCount = player.hp;
        // x is kept within 20 px of both edges. screenHeight serves as the horizontal limit.
        if (player.x < 20) {
            player.x = 20;
            player.facing = 1;
        }

        if (player.x > screenHeight - 20) {
            player.x = screenHeight - 20;
            player.facing = 0;
        }

        player.kind = (byte) heroPowerX;
        player.delay = (byte) frameDelay;
        player.delayMax = (byte) frameDelay;
        menuOpen = true;
        freezeTimer = 0;
        player.facing = 0;
        eventState = -1;
    }

    public void setPendingState(byte action) {
        nextAction = action;
        actionTimer = 0;
    }

    /**
     * Appends at the first negative slot. An event equal to the last queued one is dropped, and a
     * full queue drops it silently. For example, with [3,-1,...], queueing 3 changes nothing and
     * queueing 4 gives [3,4,-1].
     */
    public void queueEvent(int event) {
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
            // -1 marks a free slot. queueEvent stops at the first one it finds.
            eventQueue[i] = -1;
            ++i;
        }

        nextAction = -1;
    }

    // ---------- stage plan ----------
    public void loadStagePlan(int stage) {
        // A negative stage keeps the previous plan arrays untouched.
        if (stage < 0) {
            return;
        }

        pendingAction = 0;
        elapsedTime = 0L;
        hitCounter = 0;
        actionFlags = null;
        actionParams = null;
        actionCounts = null;
        // 18 slots, so flag indices in stagePlans must be 0..17, and each plan's length must be a
        // multiple of 3. A repeated flag keeps its last triple.
        actionFlags = new boolean[18];
        actionParams = new int[18];
        actionCounts = new int[18];
        // entries are triples: flag index, count, parameter
        int i = 0;
        while (i < stagePlans[stage].length) {
            actionFlags[stagePlans[stage][i]] = true;
            actionCounts[stagePlans[stage][i]] = stagePlans[stage][i + 1];
            actionParams[stagePlans[stage][i]] = stagePlans[stage][i + 2];
            i += 3;
        }

    }

    public void onStageEnter() {
        if (actionFlags[12]) {
        }

        // abortStage does not return early, so the stage still starts below.
        if (currentTile != 7 || levelPlan[14] != 35) {
            abortStage();
        }

        inBattle = true;
        itemPick = itemTable[0][randomBelow(0, 2)];
        delayTicks = 4;
        maxScore = baseY;
        setState(19, 2);
    }


    public void finishRound() {
        if (actionFlags[10]) {
            actionA = actionD;
            actionB = actionE;
            actionC = actionF;
        }

        setState(11, 2);
        lifeCheck = true;
        if (lifeCheck) {
            damageStats = new int[9];
            damageStats[0] = bonusType;
            damageStats[1] = GameData.tileStats[(currentTile * 4) + 2];
            damageStats[2] = GameData.tileStats[(currentTile * 4) + 3];
            // Extra over the base. With a base of 200 and rewardScale 150, this gives 300 - 200 =
            // 100.
            damageStats[3] = ((damageStats[1] * GameData.rewardScale[bonusType]) / 100) - damageStats[1];
            damageStats[4] = ((damageStats[2] * GameData.rewardScale[bonusType]) / 100) - damageStats[2];
            damageStats[5] = (damageStats[2] * GameData.bonusScale[bonusType]) / 100;
            if (currentTile <= 8) {
                damageStats[5] = 0;
            }

            if (hasBonus) {
                // Integer halving, so 75 gives 37.
                damageStats[6] = damageStats[2] / 2;
            } else {
                damageStats[6] = 0;
            }

            // Score gains the base, the scaled extra, the tile bonus and the half bonus. distance
            // gains only the half bonus.
            damageStats[7] = (damageStats[2] + damageStats[4] + damageStats[5]) + damageStats[6];
            distance += damageStats[6];
            score += damageStats[7];
            int tile = currentTile;
            currentTile = -1;
            comboTimer = 0;
            fireCooldown = 0;
            currentTile = tile;
        }

        inBattle = false;
    }


    public void updateRound() {
        if (aggressive && currentFrame >= 0 && currentFrame < GameData.frameInfo.length) {
            if (GameData.frameInfo[currentFrame][2] == 2 && isIdle()) {
                startBonusRound();
            }
        }

        if (pendingAction > 1 && menuOpen) {
            menuOpen = false;
            freezeTimer = 80;
            blocked2 = false;
            clearFlag = false;
        }

        if (!menuOpen) {
            // The freeze lasts 80 calls. The 16th call brings it to 64 and queues event 3 or 4
            // once. The outcome is applied on the call after it reaches 0.
            if (freezeTimer > 0) {
                --freezeTimer;
                if (freezeTimer != 64) {
                    return;
                }

                queueEvent(pendingAction == 2 ? 3 : 4);
                return;
            } else {
                menuOpen = true;
                // Outcome 2 counts the tile as cleared and may switch rounds. Outcome 3 ends the
                // stage and puts the hero back at the saved fallback point.
                if (pendingAction != 2) {
                    if (pendingAction == 3) {
                        endStage();
                        delayTicks = 5;
                        prepareHeroEntry();
                        setState(19, 5);
                        player.x = fallbackX;
                        player.y = fallbackY;
                        if (player.x < 20) {
                            player.x = 20;
                            player.facing = 1;
                        }

                        if (player.x > screenHeight - 20) {
                            player.x = screenHeight - 20;
                            player.facing = 0;
                        }
                    }

                    return;
                }

                ++counters[currentTile];
                // recordData holds three entries per tile, so bonusType must be 0..2.
                ++recordData[(currentTile * 3) + bonusType];
                finishRound();
                updateCellStates();
                // Tiles 7, 16 and so on, nine apart, each switch to a fixed round.
                if (currentTile == 7) {
                    switchRound(1);
                } else if (currentTile == 16) {
                    switchRound(3);
                } else if (currentTile == 25) {
                    switchRound(5);
                } else if (currentTile == 34) {
                    switchRound(26);
                } else if (currentTile == 43) {
                    switchRound(8);
                } else if (currentTile == 52) {
                    switchRound(10);
                } else if (currentTile == 61) {
                    switchRound(12);
                }

                currentTile = -1;
                return;
            }
        }

        if (actionFlags[6] && heroLane == actionParams[6]) {
            pendingAction = 2;
        } else {
            // Flag 1 is a per-call countdown. With a count of 3, the fourth call drives it to -1
            // and decides the outcome: 2 if flag 15 is set, else 3.
            if (actionFlags[1]) {
                --actionCounts[1];
                if (actionCounts[1] < 0) {
                    pendingAction = (byte) (actionFlags[15] ? 2 : 3);
                    return;
                }
            }

            if (selectedIndex > 20 && actionFlags[7]
                    && baseYDefault == levelPlan[(currentTile * 2) + 1]) {
                pendingAction = 2;
            } else if (baseYDefault == levelPlan[(currentTile * 2) + 1]) {
                if (actionFlags[0] && isIdle()) {
                    pendingAction = 2;
                    return;
                }

                if (actionFlags[3] && isIdle()) {
                    pendingAction = 2;
                    return;
                }

                if (actionFlags[16]) {
                    boolean mark = true;
                    int i = 0;
                    // Needs at least actionCounts[16] entries in enemies2. Marking an enemy also
                    // writes 13 into the shared GameData.spawnTable entry for this stage.
                    while (i < actionCounts[16]) {
                        if (enemies2[i].state != 4 && enemies2[i].reached) {
                            enemies2[i].state = 4;
                            GameData.spawnTable[baseYDefault][i][5] = 13;
                        }

                        if (enemies2[i].state != 4) {
                            mark = false;
                        }

                        ++i;
                    }

                    if (mark) {
                        pendingAction = 2;
                    }
                }

                // Flag 9 always returns here, so the autoRepeat check below never runs for such
                // stages. A result is forced only when exactly one enemy is alive: 2 if it has
                // kind actionParams[9], else 3.
                if (actionFlags[9]) {
                    if (isIdle()) {
                        pendingAction = 3;
                    } else {
                        int aliveCount = 0;
                        int matchCount = 0;
                        int i = 0;
                        while (i < enemies2.length) {
                            if (enemies2[i].hp > 0) {
                                ++aliveCount;
                                if (actionParams[9] == enemies2[i].kind) {
                                    ++matchCount;
                                }
                            }

                            ++i;
                        }

                        if (aliveCount == 1 && matchCount != 1) {
                            pendingAction = 3;
                        }

                        if (aliveCount == 1 && matchCount == 1) {
                            pendingAction = 2;
                        }
                    }

                    return;
                }

                if (autoRepeat) {
                    canAct = false;
                } else if (!actionFlags[6] && !actionFlags[5] && !actionFlags[14]
                        && pendingAction != 2 && isIdle()) {
                    pendingAction = 3;
                    return;
                }
            }

            if (actionFlags[17]) {
            }
        }
    }

    public void prepareHeroEntry() {
        maxScore = 60;
        setStage(60);
        player.x = 60;
        player.y = 150;
        player.facing = 0;
    }

    // ---------- stage handling ----------
    public void beginExit(boolean flag) {
        prepareHeroEntry();
        // prepareHeroEntry already ran, so the saved fallback point is always (60, 150).
        // updateRound restores it after outcome 3.
        fallbackTarget = baseYDefault;
        fallbackX = player.x;
        fallbackY = player.y;
        player.mode = 1;
        player.anim = 0;
        player.setAnim(player.anim);
    }

    public void endStage() {
        queueEvent(4);
        // Reloads the current tile's plan, resetting every flag, count and parameter. A negative
        // tile keeps the old plan.
        loadStagePlan(currentTile);
        if (actionFlags[10]) {
            actionA = savedAction;
        }

        inBattle = false;
    }

    public void checkStageTrigger(int position) {
        if (inBattle) {
            // levelPlan holds a start and end position per tile. Leaving that range ends the
            // stage, and only landing exactly on the start begins it.
            if (position < levelPlan[currentTile * 2] || position > levelPlan[(currentTile * 2) + 1]) {
                endStage();
            }
        } else if (currentTile >= 0 && position == levelPlan[currentTile * 2]) {
            inBattle = true;
            onStageEnter();
        }

    }

    public void abortStage() {
        saveRecord();
        queueEvent(9);
    }

    public boolean isUnitClear(int group) {
        boolean mark = true;
        // A null enemies2 counts as clear. Only units with energy above 0 keep a group uncleared.
        if (enemies2 != null) {
            int i = 0;
            while (i < enemies2.length) {
                if (enemies2[i].group == group && enemies2[i].energy > 0) {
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
            if (enemies2[i].group == group) {
                // Each unit exits to a random side, 20 px beyond either edge.
                enemies2[i].moveTo(0, nextRandomInt() % 2 == 0 ? -20 : screenHeight + 20, enemies2[i].y);
            }

            ++i;
        }

    }

    // ---------- collisions / combat ----------
    public void updateCollisions() {
        collidedIndex = -1;
        hitProjectile = -1;
        int i = 0;
        while (i < activeTasks.size()) {
            Bullet bullet = (Bullet) activeTasks.elementAt(i);
            if (!bullet.active) {
                ++i;
                continue;
            }

            if (bullet.hostile) {
                // The hostile-bullet warning window sits ahead of the player and depends on
                // facing. effects[0] is reserved as the marker and is placed 15 px beside the
                // bullet and 70 px above it.
                if ((player.facing == 1 && player.x - bullet.x < 50 && player.x - bullet.x > -10)
                        || (player.facing == 0 && bullet.x - player.x < 20 && bullet.x - player.x > -40)) {
                    hitProjectile = i;
                    if (bullet.direction == 0) {
                        effects[0].x = bullet.x + 15;
                    } else {
                        effects[0].x = bullet.x - 15;
                    }

                    effects[0].y = bullet.y - 70;
                }
            }

            ((Bullet) activeTasks.elementAt(i)).update();
            if (bullet.solid) {
                int left = 0;
                int right = 0;
                // The player's hit box is 22 px wide on the side it faces and spans from y-8 to
                // y+4.
                if (player.facing == 0) {
                    left = player.x;
                    right = player.x + 22;
                } else {
                    left = player.x - 22;
                    right = player.x;
                }

                if (rectsOverlap(left, player.y - 8, right,
                        player.y + 4, bullet.left, bullet.top, bullet.right,
                        bullet.bottom)) {

                    collidedIndex = i;
                    // -1 means no gauge effect is running. Once set, it is not restarted here
                    // until something else resets it to -1.
                    if (gaugeEffect == -1) {
                        gaugeEffect = findFreeEffect();
                        effects[gaugeEffect].start(31, 0, bullet.left + ((bullet.right - bullet.left) / 2),
                                bullet.top + ((bullet.bottom - bullet.top) / 2) - 60, -1, 0, 1);
                    }
                }
            }

            if (player.attacking && bullet.hostile) {
                if (rectsOverlap(player.hitLeft, player.hitTop, player.hitRight, player.hitBottom, bullet.left,
                        bullet.top, bullet.right, bullet.bottom)) {
                    ((Bullet) activeTasks.elementAt(i)).alive = false;
                    int slot = findFreeEffect();
                    effects[slot].start(7, 0, bullet.x, bullet.y, 1, player.effectDir, 2);
                }
            } else if (bullet.splits && bullet.type > 8) {
                ((Bullet) activeTasks.elementAt(i)).splits = false;
                activeTasks.addElement(new Bullet());
                ((Bullet) activeTasks.elementAt(activeTasks.size() - 1)).init(bullet.type - 8, 0, bullet.x,
                        bullet.y, bullet.direction, bullet.type - 8 == 4 ? 1 : 0);
            }

            ++i;
        }

        if (hitProjectile < 0) {
            // When no hostile bullet is near, the marker is parked off-screen at x = -100.
            effects[0].x = -100;
        }

    }

    public void startBonusRound() {
        bonusTimer2 = 5;
        // Stores the state to return to after the bonus round.
        returnState = levelId;
        setState(30, 2);
    }

    public void processPendingInput() {
        if (transition) {
            setState(returnState, 2);
        } else {
            if (currentFrame != 82) {
                if (currentFrame == 83) {
                    if (animState == 0) {
                        setState(returnState, 2);
                    } else {
                        setState(returnState, 2);
                    }
                } else if (currentFrame == 85) {
                    if (animState == 0) {
                        startLevel();
                    } else {
                        delayTicks = returnState;
                        maxScore = demoReturn;
                        setCursorFromRegion(demoReturn, savedOffset);
                        setStage(demoReturn);
                        startAnim();
                        setState(19, 2);
                    }
                }
            } else {
                setState(returnState, 2);
            }

            // Skipped on the transition path, so aggressive and currentFrame keep their values
            // there.
            aggressive = false;
            currentFrame = -1;
        }

    }

    public void switchRound(int level) {
        // hitFrames keeps the last levelId that is neither 22 nor 30.
        if (levelId != 22 && levelId != 30) {
            hitFrames = levelId;
        }

        transition = true;
        loadLevel(level);
        setState(22, 5);
    }
}
