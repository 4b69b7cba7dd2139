package app.game;

import java.util.Vector;
import javax.microedition.media.control.VolumeControl;

public class GameState {
    public int resultState = -1;
    int lastKey;
    // 1: not enough money, 2: requirement not met, 3: already at the highest level
    public int shopMessage;
    boolean attackPressed;
    boolean jumpPressed;
    public boolean upgraded;
    public byte[] settings;
    public byte musicTrack;
    public int exitTimer;
    public int listCount;
    public int levelLimit;
    public int listCursor;
    public int levelCursor;
    public int listOffset;
    public int levelOffset;
    public int rowHeight;
    public int listHeight;
    public int frameCounter;
    public int listScrollDir;
    public int levelScrollDir;
    public boolean previewing;
    public int previewTimer;
    public int previewFrame;
    public int previewStep;
    public boolean previewActive;
    public int playLevel;
    public int savedPlayLevel;
    public final byte screenTitle;
    public final byte screenOptions;
    public final byte screenHelp;
    public int screen;
    public int returnScreen;
    public int backScreen;
    private byte[] pauseMenu;
    public int pauseIndex;
    public boolean musicOn;
    public int volume;
    private VolumeControl volumeControl;
    public Actor hero;
    public boolean jumping;
    public int actionTimer;
    private byte[][] tileMap;
    public byte[][] layerMap;
    public int cameraX;
    public int cameraY;
    final byte screenAbout;
    final byte screenLoading;
    final byte screenMap;
    final byte screenPause;
    final byte screenOver;
    final byte screenEnd;
    final byte screenShop;
    public int currentStage;
    public int mapWidth;
    public int chapter;
    public int shownChapter;
    public int stageIndex;
    public int offsetY;
    public boolean mapLoaded;
    public int exitCode;
    public int score;
    public byte energy;
    public int savedAnim;
    public int savedNextAnim;
    public int comboCount;
    public int killCount;
    public int elapsed;
    public int stageKey;
    public byte difficulty;
    public byte stageFlag;
    public byte activeBonus;
    public int[] progress;
    public int[] statLevels;
    public int[] equipment;
    public int cutscene;
    private final byte screenCredits;
    public byte cursorX;
    public byte cursorY;
    public boolean[] unlocked;
    public Sprite[] menuSprites;
    public Sprite[] effectSprites;
    public int[] heroStats;
    public int[] enemyStats;
    public int[] bossStats;
    public int[][] weaponStats;
    public int[] weaponRange;
    public boolean paused;
    public byte warning;
    public byte menuTab;
    public boolean confirming;
    public byte confirmCursor;
    public byte[] stageStates;
    public boolean stageChanged;
    public byte bonusType;
    public byte maxEnergy;
    public byte maxSpecial;
    public byte maxCharge;
    public byte comboLevel;
    public byte blinkTimer;
    public boolean bossStage;
    public short[] stageMap;
    public byte hitCount;
    public boolean[] eventFlags;
    public byte stageTheme;
    public boolean okPressed;
    public byte[] activeItems;
    public int targetIndex;
    public Vector actors;
    public byte actorCount;
    public Effect[] effects;
    public byte eventStep;
    public boolean bossSeen;
    public boolean hasProgress;
    public byte weather;
    public boolean inputLocked;
    public byte helpPage;
    public int checkpointStage;
    public int checkpointX;
    public int checkpointY;
    public int shopIndex;
    public int itemIndex;
    public boolean confirmShown;
    public int detailOpen;
    public int seed;
    public boolean bonusShown;
    public int[] highScores;
    public int fadeSteps;

    private void handleInput(int key) {
        // No input is taken while the level list is scrolling or the game is paused.
        if (levelScrollDir != 0) {
            return;
        }
        if (paused) {
            return;
        }
        if (confirming) {
            switch (key) {
                case 2:
                    // The bonus tier stays within 0 to 2.
                    if (--bonusType < 0) {
                        bonusType = 0;
                    }
                    break;
                case 3:
                    if (++bonusType > 2) {
                        bonusType = 2;
                    }
                    break;
                case 4:
                case 5:
                    {
                        short stage = GameData.stageTable[shownChapter][stageIndex];
                        // Stage ids come three to a key, so stage / 3 picks the key and stageInfo
                        // keeps four ints per key with the base price in the fourth. Multiplying
                        // before dividing by 100 avoids rounding the percent away: a base of 200
                        // at 150 percent gives 300. Chapter 0 is always free.
                        int price = GameData.stageInfo[stage / 3 * 4 + 3] * GameData.tierPercent[bonusType] / 100;
                        if (shownChapter == 0) {
                            price = 0;
                        }
                        if (score < price) {
                            warning = 5;
                        }
                        score -= price;
                        activeBonus = bonusType;
                        stageChanged = false;
                        stageKey = GameData.stageTable[shownChapter][stageIndex] / 3;
                        loadStagePlan(stageKey);
                        updateCellStates();
                        playLevel = shownChapter;
                        confirming = false;
                        startTurn();
                        // Keys 0 to 25 are playable stages. Higher keys open cutscene 1 on screen
                        // 34.
                        if (stageKey >= 0 && stageKey <= 25) {
                            startLevel();
                            break;
                        }
                        if (stageKey > 25) {
                            cutscene = 1;
                            setScreen(34, 2);
                        }
                        break;
                    }
                case 6:
                    confirming = false;
                    if (!mapLoaded) {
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
                    // The stage list shows five rows, with levelCursor from 0 to 4. Moving past
                    // the top or bottom row starts a scroll (2 up, 1 down) in place of moving the
                    // cursor.
                    if (stageIndex < 5 && stageIndex > 0 && levelCursor == 0) {
                        if (levelScrollDir != 0) {
                            return;
                        }
                        levelScrollDir = 2;
                    }
                    if (stageIndex > 0) {
                        stageIndex--;
                        if (levelCursor > 0) {
                            levelCursor--;
                        }
                    }
                    break;
                case 1:
                    if (stageIndex >= 4 && stageIndex < levelLimit && levelCursor == 4) {
                        if (levelScrollDir != 0) {
                            return;
                        }
                        levelScrollDir = 1;
                    }
                    if (stageIndex < levelLimit) {
                        stageIndex++;
                        if (levelCursor < 4) {
                            levelCursor++;
                        }
                    }
                    break;
                case 2:
                    if (levelScrollDir != 0) {
                        return;
                    }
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
                    // This only starts the scroll (3). chapter itself is not changed here.
                    if (chapter < GameData.chapters.length - 1) {
                        levelScrollDir = 3;
                    }
                    break;
                case 4:
                case 5:
                    // only stages in state 1 or 2 can be chosen
                    if (stageStates[GameData.stageTable[shownChapter][stageIndex] / 3] != 1 && stageStates[GameData.stageTable[shownChapter][stageIndex] / 3] != 2) {
                        break;
                    }
                    stageChanged = GameData.stageTable[shownChapter][stageIndex] / 3 != stageKey;
                    confirming = true;
                    confirmCursor = 1;
                    confirmShown = true;
                    break;
                case 6:
                    startTurn();
                    break;
                default:
                    break;
            }
        }
    }

    public void startTurn() {
        // Themes cycle through 1 to 9. A stageKey of 10 gives 2. Java's % keeps the sign, so a
        // stageKey of -1 gives theme 0.
        stageTheme = (byte) (1 + stageKey % 9);
        bossStage = false;
        abortStage();
        setScreen(5, 2);
        if (stageKey >= 0) {
            // stageMap stores two shorts per stage key. A second value of 60 marks a boss stage
            // and moves to that stage; 60 is also the stage restartGame returns to.
            if (stageMap[stageKey * 2 + 1] == 60) {
                bossStage = true;
                onStageEnter();
                setStage(stageMap[stageKey * 2 + 1]);
            }
            if (currentStage == stageMap[stageKey * 2]) {
                bossStage = true;
                onStageEnter();
            }
        }
        // Flag 17 forces boss mode and also suppresses event 29.
        if (eventFlags[17]) {
            bossStage = true;
            onStageEnter();
        }
        if (stageKey >= 0 && !eventFlags[17]) {
            queueEvent(29);
        }
        menuTab = 2;
    }

    private void handleMenuKey2(int key) {
        switch (key) {
            case 0:
                if (menuTab == 3) {
                    // The item list uses the same five-row window as the stage list.
                    if (itemIndex < 5 && itemIndex > 0 && listCursor == 0) {
                        if (listScrollDir != 0) {
                            return;
                        }
                        listScrollDir = 2;
                    }
                    if (itemIndex > 0) {
                        itemIndex--;
                        if (listCursor > 0) {
                            listCursor--;
                        }
                    }
                }
                break;
            case 1:
                if (menuTab == 3) {
                    if (itemIndex >= 4 && itemIndex < listCount - 1 && listCursor == 4) {
                        if (listScrollDir != 0) {
                            return;
                        }
                        listScrollDir = 1;
                    }
                    if (itemIndex < listCount - 1) {
                        itemIndex++;
                        if (listCursor < 4) {
                            listCursor++;
                        }
                    }
                }
                break;
            case 2:
                // Tabs wrap both ways, but they cannot change while a detail view is open.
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
                if (menuTab == 2) {
                    if (!previewing) {
                        if (stageKey >= 0) {
                            // hero.reset wipes the animation, so anim and nextAnim are saved
                            // before the call and restored after it to keep the current pose.
                            savedAnim = hero.anim;
                            savedNextAnim = hero.nextAnim;
                            hero.reset(0, 0, 0);
                            hero.anim = (byte) savedAnim;
                            hero.nextAnim = (byte) savedNextAnim;
                            recalcStats();
                            beginExit(difficulty == 1);
                            // The plan and theme must be taken from stageKey before it is set to
                            // -1, which marks that no stage is chosen.
                            loadStagePlan(stageKey);
                            stageTheme = (byte) (1 + stageKey % 9);
                            stageKey = -1;
                            bossStage = false;
                            queueEvent(6);
                            eventStep = 0;
                            fadeSteps = 5;
                            prepareHeroEntry();
                            setScreen(19, 2);
                        }
                        break;
                    }
                    // When leaving a preview, the real play level is restored and the hero is
                    // placed at (98, 148).
                    playLevel = savedPlayLevel;
                    previewing = false;
                    previewTimer = 0;
                    previewActive = false;
                    previewStep = 0;
                    previewFrame = 0;
                    fadeSteps = 5;
                    prepareHeroEntry();
                    setScreen(19, 2);
                    beginExit(difficulty == 1);
                    startAnim();
                    hero.posX = 98;
                    hero.posY = 148;
                    exitTimer = 0;
                }
                break;
            case 6:
                if (detailOpen == 0) {
                    setScreen(5, 2);
                    break;
                }
                detailOpen = 0;
                break;
            default:
                break;
        }
        // Key 0 leaves the tab icon as it is.
        if (key > 0) {
            menuSprites[0].frame = GameData.tabIcons[menuTab];
        }
    }

    private void handleVolume(int key) {
        if (key == 2) {
            // Volume runs from 0 to 8 and maps to control levels 0 to 80. Reaching zero turns the
            // music off.
            if (--volume < 0) {
                volume = 0;
            }
            if (!musicOn && volume > 0) {
                musicTrack = -1;
            }
            musicOn = volume != 0;
            if (!musicOn) {
                stopMusic();
            } else {
                volumeControl.setLevel(volume * 10);
            }
        }
        if (key == 3) {
            if (++volume > 8) {
                volume = 8;
            }
            // Raising the volume from silence restarts the music with the track stored in
            // settings[17].
            if (!musicOn) {
                musicOn = true;
                musicTrack = settings[17];
                playMidi(musicTrack);
                startMusic();
            }
            volumeControl.setLevel(volume * 10);
        } else if (key == 6) {
            musicOn = volume != 0;
            if (!musicOn) {
                stopMusic();
            }
            // Screen 2 has no return target, so back does nothing there.
            if (screen != 2) {
                setScreen(returnScreen, 2);
            }
        }
    }

    private void cycleItemSelection() {
        switch (lastKey) {
            case 2:
                // Help pages wrap around at both ends.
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
                if (screen != 2) {
                    setScreen(returnScreen, 2);
                }
                break;
            default:
                break;
        }
    }

    private void handleBack(int key) {
        if (key == 6) {
            setScreen(2, 2);
        }
    }

    private void handleConfirm(int key) {
        if (key == 5 || key == 4) {
            setScreen(5, 2);
            resultState = 0;
        }
    }

    private void handleSoftKey(int key) {
        // okPressed is rewritten on every key, so it is true only right after key 4.
        okPressed = key == 4;
        switch (key) {
            case 6:
            case 14:
                setScreen(5, 2);
                break;
            default:
                break;
        }
    }

    private void handleStageClearKey(int key) {
        if (key == 5 || key == 4) {
            // Stage 7 does not advance the cursor. Clearing any other stage moves to the next one,
            // using the same scroll rule as the list.
            if (stageIndex != 7) {
                if (stageIndex >= 4 && stageIndex < levelLimit && levelCursor == 4) {
                    if (levelScrollDir != 0) {
                        return;
                    }
                    levelScrollDir = 1;
                }
                if (stageIndex < levelLimit) {
                    stageIndex++;
                    if (levelCursor < 4) {
                        levelCursor++;
                    }
                }
            }
            fadeSteps = 5;
            prepareHeroEntry();
            beginExit(difficulty == 1);
            hero.hp = hero.maxHp;
            exitCode = -1;
            for (int i = 0; i < 9; i++) {
                // a finished chapter opens the next one
                if (progress[chapter * 9 + i] == progress[chapter * 9 + 7] && progress[chapter * 9 + 7] > 0 && chapter < 6) {
                    chapter++;
                    stageIndex = 0;
                    levelCursor = 0;
                    levelOffset = 0;
                }
                // Only chapter 0's slots, progress[0] to progress[8], decide hasProgress.
                if (progress[i] > 0) {
                    hasProgress = true;
                }
            }
            for (int i = 0; i < activeItems.length; i++) {
                activeItems[i] = -1;
            }
            setScreen(19, 2);
            // This screen replaces the 19 set just above and is shown only once, because
            // bonusShown is never cleared here.
            if (progress[61] > 0 && !bonusShown) {
                setScreen(8, 2);
                bonusShown = true;
            }
            abortStage();
        }
    }

    private void handleAnyKey(int key) {
        if (key > 0) {
            setScreen(backScreen, 2);
        }
    }

    private void resetBattle(int key) {
        if (key == 6) {
            exitCode = -5;
            savedAnim = hero.anim;
            savedNextAnim = hero.nextAnim;
            hero.reset(0, 0, 0);
            hero.anim = (byte) savedAnim;
            hero.nextAnim = (byte) savedNextAnim;
            if (savedPlayLevel != -1) {
                playLevel = savedPlayLevel;
                savedPlayLevel = -1;
            }
            previewing = false;
            previewTimer = 0;
            previewActive = false;
            previewStep = 0;
            previewFrame = 0;
            exitTimer = 0;
            if (bossStage) {
                for (int i = 0; i < activeItems.length; i++) {
                    activeItems[i] = -1;
                }
                recalcStats();
                hero.maxHp = heroStats[0];
                beginExit(difficulty == 1);
                loadStagePlan(stageKey);
                stageTheme = (byte) (1 + stageKey % 9);
                stageKey = -1;
                queueEvent(6);
                eventStep = 0;
                bossStage = false;
                bossSeen = false;
                eventStep = -1;
            } else {
                beginExit(difficulty == 1);
            }
            recalcStats();
            hero.maxHp = heroStats[0];
            // This keeps the hero 20 pixels inside either map edge and turns them to face inward.
            if (hero.posX < 20) {
                hero.posX = 20;
                hero.facing = 1;
            }
            if (hero.posX > mapWidth - 20) {
                hero.posX = mapWidth - 20;
                hero.facing = 0;
            }
            loadStagePlan(stageKey);
            stageTheme = (byte) (1 + stageKey % 9);
            comboCount = 0;
            // With progress[25] set, the hero restarts at 50 HP rather than full.
            if (progress[25] <= 0) {
                hero.hp = hero.maxHp;
            } else {
                hero.hp = 50;
            }
            saveRecord();
            fadeSteps = 5;
            prepareHeroEntry();
            setScreen(19, 0);
        }
        // This penalty and the HP refill run for every key, not only 6. Integer division takes a
        // tenth, rounded down: 1234 drops to 1111, and a score under 10 stays the same.
        score -= score / 10;
        if (score < 0) {
            score = 0;
        }
        hero.hp = hero.maxHp;
    }

    private void restartGame(int key) {
        if (key == 6) {
            hero.posX = 80;
            hero.posY = 150;
            currentStage = 60;
            hero.hp = hero.maxHp;
            hero.anim = 0;
            hero.nextAnim = 1;
            stageKey = -1;
            // settings[8] must be written before difficulty is reset, because it depends on the
            // old value: 5 for difficulty 1, 4 otherwise.
            settings[8] = (byte) (difficulty == 1 ? 5 : 4);
            difficulty = 1;
            stageFlag = 0;
            for (int i = 0; i < activeItems.length; i++) {
                activeItems[i] = -1;
            }
            saveRecord();
            setScreen(15, 2);
        }
    }

    private void selectItem(int key) {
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
                setScreen(pauseMenu[0], 2);
            }
        } else {
            // Only the first entry uses transition 2. The others use 0.
            setScreen(pauseMenu[pauseIndex], pauseIndex == 0 ? 2 : 0);
            if (pauseMenu[pauseIndex] == 15) {
                // Leaving through entry 15 during a boss fight that flag 17 has not marked puts
                // the hero back at the boss stage entry (272, 160) or at the last checkpoint.
                if (bossStage && !eventFlags[17]) {
                    if (stageMap[stageKey * 2 + 1] == 60) {
                        currentStage = stageMap[stageKey * 2 + 1];
                        hero.posX = 272;
                        hero.posY = 160;
                        hero.facing = 1;
                    } else {
                        currentStage = checkpointStage;
                        hero.posX = checkpointX;
                        hero.posY = checkpointY;
                    }
                }
                for (int i = 0; i < activeItems.length; i++) {
                    activeItems[i] = -1;
                }
                if (savedPlayLevel != -1) {
                    playLevel = savedPlayLevel;
                    savedPlayLevel = -1;
                }
                if (previewing) {
                    prepareHeroEntry();
                    startAnim();
                    previewing = false;
                }
                previewTimer = 0;
                previewActive = false;
                previewStep = 0;
                previewFrame = 0;
                saveRecord();
            }
        }
    }

    private void handleStatKey(int key) {
        // stats that can be bought in the shop
        int[] shopStats = {0, 1, 2, 4, 5, 7, 8};
        switch (key) {
            case 0:
                // The shop list shows four rows, with listCursor from 0 to 3.
                if (shopIndex < listCount - 2 && shopIndex > 0 && listCursor == 0) {
                    if (listScrollDir != 0) {
                        return;
                    }
                    listScrollDir = 2;
                }
                if (shopIndex > 0) {
                    shopIndex--;
                    if (listCursor > 0) {
                        listCursor--;
                    }
                }
                break;
            case 1:
                if (shopIndex >= 3 && shopIndex < listCount - 1 && listCursor == 3) {
                    if (listScrollDir != 0) {
                        return;
                    }
                    listScrollDir = 1;
                }
                if (shopIndex < listCount - 1) {
                    shopIndex++;
                    if (listCursor < 3) {
                        listCursor++;
                    }
                }
                break;
            case 4:
            case 5:
                if (listScrollDir != 0) {
                    return;
                }
                if (shopMessage == 1) {}
                if (shopStats[shopIndex] == 0) {
                    // For stat 0, row 0 of upgradeCost is used (stat * 20 is 0), so the checked
                    // price at level + 1 is the same entry that is charged after the increment.
                    // Levels stop at 19.
                    if (score >= GameData.upgradeCost[statLevels[shopStats[shopIndex] * 2] + 1] && statLevels[shopStats[shopIndex] * 2] < 19) {
                        statLevels[shopStats[shopIndex] * 2]++;
                        score -= GameData.upgradeCost[statLevels[shopStats[shopIndex] * 2] + shopStats[shopIndex] * 20];
                        recalcStats();
                        hero.hp = hero.maxHp;
                        upgraded = true;
                        break;
                    }
                    if (statLevels[shopStats[shopIndex] * 2] >= 19) {
                        shopMessage = 3;
                        break;
                    }
                    shopMessage = 1;
                    break;
                }
                // upgradeCost and upgradeRequirement hold 20 entries per stat, indexed by level +
                // stat * 20. For stat 4 at level 3 the next step reads entry 4 + 80 = 84.
                // statLevels keeps pairs: the level at stat * 2 and the points toward the next
                // requirement at stat * 2 + 1.
                if (score >= GameData.upgradeCost[statLevels[shopStats[shopIndex] * 2] + 1 + shopStats[shopIndex] * 20]) {
                    if (statLevels[shopStats[shopIndex] * 2 + 1] >= GameData.upgradeRequirement[statLevels[shopStats[shopIndex] * 2] + 1 + shopStats[shopIndex] * 20] && statLevels[shopStats[shopIndex] * 2] != 19) {
                        statLevels[shopStats[shopIndex] * 2]++;
                        score -= GameData.upgradeCost[statLevels[shopStats[shopIndex] * 2] + shopStats[shopIndex] * 20];
                        // Requirement points start again from zero after each paid level.
                        statLevels[shopStats[shopIndex] * 2 + 1] = 0;
                        recalcStats();
                        upgraded = true;
                        actionTimer = 0;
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
                if (listScrollDir != 0) {
                    return;
                }
                // The first back press only dismisses a shop message. The second leaves the shop.
                if (shopMessage != -1) {
                    shopMessage = -1;
                    break;
                }
                setScreen(5, 2);
                abortStage();
                break;
            default:
                break;
        }
    }

    public void recalcStats() {
        int[] tierBonus = {0, 3, 5};
        // activeBonus is 0 to 2, and it raises the level used for every table by 0, 3 or 5.
        int level = playLevel + tierBonus[activeBonus];
        for (int i = 1; i < heroStats.length; i++) {
            heroStats[i] = flatIndex(GameData.heroStatTable[i * 2], level, GameData.heroStatTable[2 * i + 1]);
        }
        for (int i = 1; i < enemyStats.length; i++) {
            enemyStats[i] = flatIndex(GameData.enemyStatTable[i * 2], level, GameData.enemyStatTable[2 * i + 1]);
        }
        for (int i = 1; i < bossStats.length; i++) {
            bossStats[i] = flatIndex(GameData.bossStatTable[i * 2], level, GameData.bossStatTable[2 * i + 1]);
        }
        // Max HP is linear in statLevels[0]. Item 0 adds 20 percent with integer division, so 137
        // becomes 164.
        heroStats[0] = GameData.heroStatTable[0] + statLevels[0] * GameData.heroStatTable[1];
        if (activeItems[0] >= 0) {
            heroStats[0] += 20 * heroStats[0] / 100;
        }
        for (int i = 0; i < 9; i++) {
            // Weapons 0 to 8 grow with their own level at statLevels[2], [4] … [18]. Those same
            // slots also set the energy, special and charge limits below. Range uses
            // statLevels[14] for every weapon.
            weaponStats[i][0] = flatIndex(GameData.weaponTable[i][1], statLevels[(i + 1) * 2], GameData.weaponTable[i][0]);
            weaponStats[i][1] = flatIndex(GameData.weaponTable[i][2], statLevels[(i + 1) * 2], GameData.weaponTable[i][0]);
            weaponStats[i][2] = flatIndex(GameData.weaponTable[i][3], statLevels[(i + 1) * 2], GameData.weaponTable[i][0]);
            weaponRange[i] = flatIndex(160, statLevels[14], 160);
            if (activeItems[1] >= 0) {
                weaponStats[i][0] += 20 * weaponStats[i][0] / 100;
                weaponStats[i][1] += 20 * weaponStats[i][1] / 100;
                weaponStats[i][2] += 20 * weaponStats[i][2] / 100;
                weaponRange[i] += 20 * weaponRange[i] / 100;
            }
        }
        if (activeItems[2] >= 0) {
            for (int i = 0; i < 9; i++) {
                // weaponCooldown is shared static data, so the item's value of 5 stays in force
                // until this method runs again without the item and copies baseCooldown back.
                GameData.weaponCooldown[i] = 5;
            }
        } else {
            for (int i = 0; i < 9; i++) {
                GameData.weaponCooldown[i] = GameData.baseCooldown[i];
            }
        }
        // Weapons from index 9 on have no purchasable level and follow the stage level instead.
        for (int i = 9; i < weaponStats.length; i++) {
            weaponStats[i][0] = flatIndex(GameData.weaponTable[i][1], level, GameData.weaponTable[i][0]);
            weaponStats[i][1] = flatIndex(GameData.weaponTable[i][2], level, GameData.weaponTable[i][0]);
            weaponStats[i][2] = flatIndex(GameData.weaponTable[i][3], level, GameData.weaponTable[i][0]);
        }
        maxEnergy = (byte) (6 + statLevels[4] * 2);
        maxSpecial = (byte) (8 + statLevels[16] * 2);
        maxCharge = (byte) (25 + statLevels[18] * 2);
        if (equipment[1] > 0) {
            // Equipment replaces the energy limit rather than adding to it. The byte cast only
            // holds up to 127, so the formula stays in range for equipment[1] up to 28. Energy is
            // cut down to the new limit.
            maxEnergy = (byte) (14 + equipment[1] * 4);
            if (energy > maxEnergy) {
                energy = maxEnergy;
            }
        }
        // hero may still be null when this runs. The stat arrays are filled anyway.
        if (hero != null) {
            hero.maxHp = heroStats[0];
            if (hero.hp > hero.maxHp) {
                hero.hp = hero.maxHp;
            }
        }
    }

    private void handleActionEvent(int action) {
        if (inputLocked) {
            return;
        }
        switch (action) {
            case 5:
                setScreen(6, 2);
                break;
            case 6:
                openItemList();
                break;
            case 10:
                startStage(2);
                break;
            case 12:
                // In a boss stage with flag 13, grabbing a targeted actor of any kind other than 4
                // is refused and the hero's action is cleared.
                if (bossStage && eventFlags[13] && targetIndex > -1 && targetIndex < actors.size() && ((Bullet) actors.elementAt(targetIndex)).kind != 4) {
                    hero.action = 0;
                    return;
                }
                // An action 12 or 13 is never started while the hero is already in either one,
                // whether through action, target or prevAction.
                if (hero.action != 12 && hero.target != 12 && hero.prevAction != 12 && hero.action != 13 && hero.target != 13 && hero.prevAction != 13) {
                    if (targetIndex != -1 && ((Bullet) actors.elementAt(targetIndex)).grabbable) {
                        // Kind 4 is grabbed and its index is kept in target. Any other grabbable
                        // actor stuns the hero with its power plus 2.
                        if (((Bullet) actors.elementAt(targetIndex)).kind != 4) {
                            if (hero.anim == hero.idleAnim) {
                                hero.anim = hero.nextAnim;
                                hero.nextAnim = hero.idleAnim;
                            }
                            setStunned(hero, ((Bullet) actors.elementAt(targetIndex)).power + 2);
                        } else {
                            hero.lastAnim = hero.anim;
                            hero.action = 12;
                            hero.target = (byte) targetIndex;
                        }
                        hero.setAction(hero.action);
                        break;
                    }
                    // target -2 and -1 record whether the stun came from a moving animation or
                    // from idle or 6 or 7.
                    if (hero.anim > 1 && hero.anim != 6 && hero.anim != 7) {
                        setStunned(hero, 0);
                        hero.target = -2;
                    } else {
                        setStunned(hero, hero.anim);
                        hero.target = -1;
                    }
                    hero.setAction(hero.action);
                    break;
                }
                return;
            case 13:
                if (bossStage && eventFlags[12]) {
                    return;
                }
                // jumping is set even when the guard below refuses the jump.
                jumping = true;
                actionTimer = 0;
                if (hero.action != 12 && hero.target != 12 && hero.prevAction != 12 && hero.action != 13 && hero.target != 13 && hero.prevAction != 13) {
                    hero.action = 13;
                    hero.setAction(hero.action);
                    attackPressed = false;
                    jumpPressed = false;
                    int target = -1;
                    break;
                }
                return;
            case 14:
                // The map file is not reloaded during a preview or on stage 60.
                if (!previewing && currentStage != 60) {
                    loadMapFile();
                }
                break;
            default:
                break;
        }
    }

    private void openItemList() {
        menuSprites = null;
        menuSprites = new Sprite[1];
        menuSprites[0] = new Sprite();
        menuSprites[0].init(1, 0, GameData.tabIcons[menuTab], 16, -1, 0, 1);
        listCount = 6;
        itemIndex = 0;
        listOffset = 0;
        rowHeight = 10;
        // With six rows of height 10 this gives 10 * 50 = 500.
        listHeight = rowHeight * (listCount * 10 - 10);
        setScreen(18, 2);
        clearEventQueue();
    }
}
