package app.game;

import java.util.Vector;
import javax.microedition.media.control.VolumeControl;

/**
 * Holds the whole session state and runs it as a screen machine keyed by screen: tick() advances
 * one frame of logic and paint() draws the same screen. Each frame handles input first, then
 * updates the screen.
 */
public class GameState {
    public GameCanvas host;
    public int stateTicks = -1;
    public int totalTicks = -1;
    public boolean active = true;
    public int screenWidth;
    public int screenHeight;
    public int scrollXAnchor;
    public int scrollYAnchor;
    int activeItem;
    boolean keyHeld;
    boolean keyPending;
    public int cursor;
    public byte[] musicByScreen;
    public byte currentMusic;
    public final byte defaultTrack;
    public byte stageMusic;
    public int sceneStep;
    public int starRound;
    public int animCounter;
    public int phase;
    public boolean arenaMode;
    public int starNum;
    public int fish2;
    public int shopSelect;
    public int[] markers;
    public boolean autoAdvance;
    public int scrollMode;
    public int confirmChoice;
    public final byte layerSky;
    public final byte layerFar;
    public final byte layerNear;
    public final byte layerGround;
    public final byte layerFront;
    public final byte layerHud;
    public int screen;
    public int extraCount;
    public byte menuHover;
    public byte menuSelected;
    public boolean musicEnabled;
    private VolumeControl volumeControl;
    public Actor hero;
    public Actor[] stars;
    private boolean exitReached;
    private byte[][] mapData;
    public int scrollX;
    public int scrollY;
    public int maxX2;
    public int maxY2;
    public int cameraX;
    public int cameraY;
    final byte tileFloor;
    final byte tileWall;
    final byte tileDoor;
    final byte tileStairs;
    final byte tileWater;
    final byte tileGrass;
    final byte tileSand;
    final byte tileRock;
    final byte tileTree;
    final byte tileBridge;
    final byte tileChest;
    final byte tileSign;
    final byte tileTrap;
    final byte tileExit;
    public int[] loadQueue;
    public int stageAux;
    public int previousStage;
    public int stageW2;
    public int stageH2;
    public int worldOffset2;
    public int worldGravity2;
    public int worldLives2;
    public int worldExtraLives2;
    public int worldFeather2;
    public boolean paused;
    public int actionCount;
    public int inputDelay;
    public int selectedObject;
    public int hoverRow;
    public int selectedRow;
    public int hoverColumn;
    public int selectedColumn;
    public int money;
    public int savedFacing;
    public int savedPose;
    public int levelFrames;
    public int feather;
    public byte speed;
    public byte numRound;
    public int[] upgrades;
    public int[] statLevels;
    public int questStep;
    private final byte stepSmall;
    private final byte stepLarge;
    public byte orientation;
    public boolean[] unlocked;
    public int[] counters;
    public Effect[] effects;
    public int[] maxStats;
    public int[][] weaponStats;
    public int[] shieldStats;
    public boolean showTime;
    public Effect[] sparkle;
    public boolean animating;
    public byte cursorPos;
    public byte cursorTarget;
    public boolean columnMode;
    public short[][] patterns;
    public byte patternIndex;
    public byte gravity2;
    public boolean twinkling;
    public boolean shopBuyAnim;
    public boolean oldCollision;
    public boolean animRestart;
    public boolean animDone;
    public byte fireCounter3;
    public byte tryCount;
    public byte bonusType;
    public boolean backup;
    public short[] difficulty;
    public byte rank;
    public boolean[] switches;
    public byte backFeather;
    public byte chapter;
    public boolean selectPressed;
    public byte[] stock;
    public byte defeat;
    public boolean cliffWait;
    public int[] midiMap;
    public boolean matchKey2;
    public boolean shopOwned9;
    public boolean isPaused2;
    public int fakeKey;
    public Vector finishLines;
    public byte[] decoData;
    public byte[] earth;
    public byte[] grey;
    public short[][] shopScrollY2;
    public byte[] poison;
    public byte getLE;
    public byte dropCount;
    public boolean underwind;
    public short dialogChoice;
    public Slot[] slots;
    public boolean[] groupFlags;
    public boolean forced;
    public byte questBonus;
    public byte hoverItem;
    public byte selectedItem;
    public boolean accepted;
    public byte hintLevel;
    public boolean darkStage;
    public int starRound2;
    public boolean illusion;
    public int starNum2;
    public int markerIndex;
    public boolean inputReady;
    public boolean holdSplash;
    public int[][] rippleY2;
    public int currentResource;
    public int targetResource;
    public int returnScreen;
    public int destinationRoom;

    public void setStage(int stage) {
        if (feather == -1) {
            shopSelect = 0;
        }
        // This must be saved before stageAux is overwritten.
        previousStage = stageAux;
        stageAux = stage;
        stageW2 = GameData.widths[stage][0];
        stageH2 = GameData.widths[stage][1];
        worldOffset2 = GameData.widths[stage][2];
        worldGravity2 = GameData.widths[stage][3];
        worldLives2 = GameData.widths[stage][4];
        worldExtraLives2 = GameData.widths[stage][5];
        worldFeather2 = GameData.widths[stage][6];
        // The legal scroll range is maxX2..0. A screen of 240 and a stage of 400 gives -160..0. If
        // the stage is narrower than the screen, maxX2 is positive, and the lower clamp below wins
        // over the clamp to 0.
        maxX2 = screenWidth - stageW2;
        maxY2 = screenHeight - stageH2;
        if (scrollX > 0) {
            scrollX = 0;
        }
        if (scrollY > 0) {
            scrollY = 0;
        }
        if (scrollX < maxX2) {
            scrollX = maxX2;
        }
        if (scrollY < maxY2) {
            scrollY = maxY2;
        }
        // These per-stage flags are cleared on every stage change. The stage-60 branch below sets
        // cliffWait again after lose().
        cliffWait = false;
        shopOwned9 = false;
        loadStageMap(stage);
        twinkling = false;
        shopBuyAnim = false;
        shopScrollY2 = (short[][]) null;
        underwind = false;
        decoData = null;
        earth = null;
        grey = null;
        poison = null;
        isPaused2 = false;
        starRound2 = -1;
        starNum2 = -1;
        markerIndex = -1;
        countStarTypes();
        resetStageFlags();
        fakeKey = -1;
        // a stat that has reached its cap raises notice 25
        for (int i = 0; i < statLevels.length; i += 2) {
            // Levels are stored in pairs: the even slot is the level and the odd slot is the
            // progress. levelCaps has 20 entries per stat, so stat 2 at level 3 reads index 2*20 +
            // 4 = 44. Level 19 is skipped because 19 + 1 would read the first entry of the next
            // stat's row.
            if (statLevels[i] != 19 && statLevels[i + 1] >= GameData.levelCaps[i / 2 * 20 + statLevels[i] + 1]) {
                summonStars(25);
                break;
            }
        }
        handleReward();
        if (stage != 17 && stage != 31) {
            darkStage = false;
        } else {
            darkStage = true;
        }
        updateItems();
        // This must run before the backFeather comparison below, so that leaving a quest reaches
        // continueGame(0).
        if (feather < 0) {
            chapter = 0;
            numRound = 0;
        }
        if (arenaMode) {
            continueGame(10);
            backFeather = -1;
        } else if (chapter != backFeather) {
            backFeather = chapter;
            if (feather < 0) {
                continueGame(0);
            } else {
                continueGame(feather % 9 + 1);
            }
        }
        // This is a percentage: eventChance plus the accumulated levelFrames is compared against a
        // roll from random(0, 100).
        int chance = GameData.eventChance[stage] + levelFrames;
        if (arenaMode) {
            spawnStars();
        } else {
            createDecos(random(0, 100) < chance);
        }
        if (stage == 60) {
            levelFrames = 0;
            gravity2 = 0;
            // Clearing illusion makes notice 24 fire only once per illusion.
            if (illusion) {
                summonStars(24);
                illusion = false;
            }
            lose();
            cliffWait = true;
        }
        // Only the hundreds digit counts: 250 hides the timer and 150 shows it.
        showTime = GameData.widths[stage][7] / 100 != 2;
        selectedObject = -1;
        resetAnim();
        activeItem = -1;
        // defeat caches the last speed, so the police lines and difficulty[80] and [81] are
        // rewritten only when speed changes.
        if (defeat != speed) {
            defeat = speed;
            GameData.policeLines = readLines("/data/other/police.txt");
            if (speed == 1) {
                difficulty[81] = 9;
                difficulty[80] = 9;
            } else {
                difficulty[81] = 1;
                difficulty[80] = 1;
            }
        }
        midiMap = null;
        matchKey2 = false;
        if (backup) {
            if (feather == 46) {
                if (stage == 83) {
                    difficulty[31] = 39;
                }
                if (stage == 84) {
                    difficulty[31] = 40;
                }
            }
            if (feather == 15 && stage == 39 || feather == 51 && stage == 6) {
                matchKey2 = true;
            }
        } else if (stage == 67) {
            matchKey2 = true;
        }
        // The vector is emptied first, so element i is always the Bullet added in the same pass.
        finishLines.setSize(0);
        if (GameData.finishLineData[stage].length > 0) {
            for (int i = 0; i < GameData.finishLineData[stage].length; i++) {
                finishLines.addElement(new Bullet());
                ((Bullet) finishLines.elementAt(i)).setup(GameData.finishLineData[stage][i][0], 0,
                        GameData.finishLineData[stage][i][1], GameData.finishLineData[stage][i][2],
                        GameData.finishLineData[stage][i][3], GameData.finishLineData[stage][i][4]);
            }
        }
        sparkle[0].spawn(2, 0, -50, -50, -1, 0, 1);
        // This runs after the clamp above, so when a hero exists this hero-centred scroll is what
        // remains and is not clamped here.
        if (hero != null) {
            scrollX = scrollXAnchor - hero.posX;
            scrollY = scrollYAnchor - hero.posY;
        }
        if (backup) {
            // These fourteen values are 7 + 9k for k = 0..13, one for each row of specialRooms.
            // The loop stops at the first row whose feather is greater, so that early exit relies
            // on the rows being sorted by column 0.
            if (feather == 7 || feather == 16 || feather == 25 || feather == 34 || feather == 43 || feather == 52
                    || feather == 61 || feather == 70 || feather == 79 || feather == 88 || feather == 97
                    || feather == 106 || feather == 115 || feather == 124) {
                underwind = false;
                for (int i = 0; i < 14; i++) {
                    if (GameData.specialRooms[i][0] == feather && GameData.specialRooms[i][1] == stage) {
                        underwind = true;
                        getLE = (byte) i;
                    }
                    if (underwind || GameData.specialRooms[i][0] > feather) {
                        break;
                    }
                }
            }
            // difficulty holds two entries per feather: index feather*2 is a destination room and
            // index feather*2+1 is the feather's target stage. The music choice in updateScreen
            // reads the same stage entry.
            isPaused2 = stage == difficulty[feather * 2 + 1];
        }
        rippleY2 = (int[][]) null;
    }

    /**
     * This sets a quiet start: oldCollision true with animDone false, so tickAnim runs the counter
     * once and then finishes.
     */
    private void resetAnim() {
        oldCollision = true;
        animDone = false;
        fireCounter3 = 0;
    }

    private void startAnim() {
        oldCollision = false;
        animRestart = true;
        animDone = false;
        fireCounter3 = 0;
    }

    /**
     * Each run lasts seven ticks: six increments take the counter from 0 to 6, then one more tick
     * either restarts once (both flags set) or marks the animation done.
     */
    private void tickAnim() {
        if (animDone) {
            return;
        }
        if (fireCounter3 > 5) {
            if (animRestart && oldCollision) {
                animRestart = false;
                fireCounter3 = 0;
            } else {
                oldCollision = false;
                animRestart = false;
                animDone = true;
                fireCounter3 = 0;
            }
        } else {
            fireCounter3++;
        }
    }

    public void spawnStars() {
        // x, y pairs of the fixed spawn points
        int[] positions = {131, 136, 131, 154, 131, 172, 29, 136, 29, 154, 29, 172, 154, 136, 154, 154, 154, 172};
        starNum = 0;
        stars = null;
        patterns = (short[][]) null;
        patternIndex = -1;
        // The layout row holds the star count at fish2 and the kinds right after it. There are
        // nine spawn points, so the count must not exceed 9.
        stars = new Actor[GameData.starLayouts[starRound][fish2]];
        for (int i = 0; i < stars.length; i++) {
            stars[i] = new Actor();
            stars[i].setup(GameData.starLayouts[starRound][i + fish2 + 1], 1, 1, 2, 2, positions[i * 2],
                    positions[i * 2 + 1]);
            stars[i].maxHealth = stars[i].health = maxStats[stars[i].kind];
            stars[i].group = 2;
            stars[i].mode = 2;
            if (stars[i].mode == 2) {
                twinkling = true;
            }
        }
        starNum = GameData.starLayouts[starRound][fish2];
    }

    public void createDecos(boolean forceMode) {
        stars = null;
        patterns = (short[][]) null;
        groupFlags = null;
        byte maxGroup = 0;
        int triggerCount = 0;
        patternIndex = -1;
        // Actors come from the current stageAux, so setStage must set stageAux before calling
        // this.
        if (GameData.stageActors[stageAux].length != 0) {
            stars = new Actor[GameData.stageActors[stageAux].length];
            for (int i = 0; i < stars.length; i++) {
                stars[i] = new Actor();
                stars[i].setup(GameData.stageActors[stageAux][i][0], GameData.stageActors[stageAux][i][5],
                        GameData.stageActors[stageAux][i][4], GameData.stageActors[stageAux][i][3],
                        GameData.stageActors[stageAux][i][7], GameData.stageActors[stageAux][i][1],
                        GameData.stageActors[stageAux][i][2]);
                stars[i].maxHealth = stars[i].health = maxStats[stars[i].kind];
                if (stars[i].group > maxGroup) {
                    maxGroup = stars[i].group;
                }
                // forceMode turns every actor except mode 4 into mode 2. That also sets twinkling,
                // which setStage cleared beforehand.
                if (stars[i].mode != 4 && forceMode) {
                    stars[i].mode = 2;
                }
                if (stars[i].mode == 2) {
                    twinkling = true;
                }
                if (stars[i].mode == 4 && GameData.stageActors[stageAux][i][6] != 0) {
                    triggerCount++;
                }
            }
            // One flag per group number, from 0 up to the highest group seen.
            groupFlags = new boolean[maxGroup + 1];
            // Trigger patterns are only built on stage 60. Everywhere else patterns stays null.
            if (stageAux != 60) {
                triggerCount = 0;
            }
            if (triggerCount > 0) {
                // trigger id, bounding box around the actor, pattern kind
                patterns = new short[triggerCount][6];
                int index = 0;
                for (int i = 0; i < stars.length; i++) {
                    if (stars[i].mode == 4) {
                        stars[i].triggerId = (byte) GameData.stageActors[stageAux][i][6];
                        patterns[index][0] = GameData.stageActors[stageAux][i][6];
                        // The box is 30 by 20, centred on the actor: an actor at 100, 50 gives 85,
                        // 40 to 115, 60.
                        patterns[index][1] = (short) (stars[i].posX - 15);
                        patterns[index][2] = (short) (stars[i].posY - 10);
                        patterns[index][3] = (short) (stars[i].posX + 15);
                        patterns[index][4] = (short) (stars[i].posY + 10);
                        switch (GameData.stageActors[stageAux][i][6]) {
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
                            // Trigger ids not listed keep kind 0, the same as id 20.
                            default:
                                break;
                        }
                        index++;
                    }
                }
            }
        }
    }

    public void computeStats() {
        // Weapon i reads its level from statLevels[(i + 1) * 2], because slot 0 belongs to the
        // hero stat: weapon 0 uses index 2 and weapon 8 uses index 18.
        maxStats[0] = scaleStat(GameData.heroBaseStats[0], statLevels[0], GameData.heroBaseStats[1]);
        for (int i = 0; i < 9; i++) {
            weaponStats[i][0] = scaleStat(GameData.weaponTable[i][1], statLevels[(i + 1) * 2], GameData.weaponTable[i][0]);
            weaponStats[i][1] = scaleStat(GameData.weaponTable[i][2], statLevels[(i + 1) * 2], GameData.weaponTable[i][0]);
            weaponStats[i][2] = scaleStat(GameData.weaponTable[i][3], statLevels[(i + 1) * 2], GameData.weaponTable[i][0]);
            shieldStats[i] = scaleStat(240, statLevels[14], 240);
        }
    }

    public void tick() {
        if (keyHeld) {
            handleKey();
        }
        updateScreen();
    }

    public void updateScreen() {
        // totalTicks starts at -1, so the first frame is 0 and actionCount resets on frames 0,
        // 100, 200 and so on. It keeps counting while paused, but stateTicks does not.
        totalTicks++;
        if (totalTicks % 100 == 0) {
            actionCount = 0;
        }
        if (paused) {
            return;
        }
        stateTicks++;
        switch (screen) {
            case 0:
                if (holdSplash) {
                    stateTicks = 0;
                }
                break;
            case 1:
                // Loading spreads one queued resource per frame: with three entries, frames 1 to 3
                // load them and frame 4 moves on to screen 15. The text files are read only on the
                // first loading frame.
                if (stateTicks - 1 < loadQueue.length) {
                    loadResource(loadQueue[stateTicks - 1]);
                    if (stateTicks == 1) {
                        GameData.policeLines = readLines("/data/other/police.txt");
                        GameData.tips = readLines("/data/other/tips.txt");
                        GameData.roomNames = readLines("/data/other/room_name.txt");
                        GameData.dialogs = readLines("/data/other/dialog.txt");
                        GameData.longWords = readLines("/data/other/c_word_long.txt");
                        GameData.hints = readLines("/data/other/tishi.txt");
                        GameData.infoLines = readLines("/data/other/info.txt");
                        GameData.helpLines = readLines("/data/other/help.txt");
                    }
                    break;
                }
                switchScreen(15, 0);
                break;
            case 2:
                // The selection follows the hover once the cursor is within one step of its target
                // or not moving at all.
                if (abs(cursorPos - cursorTarget) == 1 || !animating) {
                    menuSelected = menuHover;
                }
                updateCursor();
                break;
            case 5:
                updateHero();
                updateActors();
                updateCamera();
                updateEffects();
                checkTriggers();
                updateDrops();
                updateEnemies();
                updateTimers();
                checkEvents();
                updateCursor();
                tickAnim();
                // The hero is positioned after setStage, so the scroll that setStage derives from
                // the hero uses the position from before the move.
                if (stageAux == 67 && stateTicks >= 500) {
                    hero.facing = 0;
                    hero.motion = 1;
                    hero.pose = 1;
                    setStage(60);
                    hero.posX = 60;
                    hero.posY = 150;
                    hero.momentum = 0;
                    startAnim();
                    switchScreen(5, 5);
                    triggerEvent(25);
                }
                if (stageAux == 61 && exitReached) {
                    triggerEvent(27);
                }
                break;
            case 9:
                if (stateTicks > 60) {
                    switchScreen(15, 0);
                }
                break;
            case 14:
                selectPressed = activeItem == 4;
                updateDialog();
                break;
            case 18:
            case 27:
                updateDialog();
                scrollText();
                break;
            case 19:
                // Without a hero, the room change skips straight to the final step.
                if (hero == null) {
                    stateTicks = 4;
                }
                if (stateTicks == 1) {
                    if (destinationRoom == -1) {
                        chooseDestination();
                    }
                    break;
                }
                // Each step of the room change takes its own frame. Frame 1 picks a room, frame 2
                // maps it to a resource range and releases the old one, frame 3 loads the new one,
                // and frame 4 returns. A currentResource of -1 means nothing is loaded, so nothing
                // is released. If no range matches, targetResource keeps its previous value.
                if (stateTicks == 2) {
                    for (int i = 0; i < ResourceTable.ranges.length; i++) {
                        if (destinationRoom >= ResourceTable.ranges[i][0] && destinationRoom <= ResourceTable.ranges[i][1]) {
                            targetResource = i;
                            break;
                        }
                    }
                    if (targetResource != currentResource && currentResource != -1) {
                        releaseResource(ResourceTable.ids[currentResource]);
                    }
                    break;
                }
                if (stateTicks == 3) {
                    if (targetResource != currentResource) {
                        currentResource = targetResource;
                        loadResource(ResourceTable.ids[currentResource]);
                    }
                    break;
                }
                if (stateTicks == 4) {
                    cursor = 0;
                    switchScreen(returnScreen, 5);
                }
                break;
            case 20:
                if (abs(cursorPos - cursorTarget) == 1 || !animating) {
                    if (!columnMode) {
                        selectedRow = hoverRow;
                    } else {
                        selectedColumn = hoverColumn;
                    }
                }
                updateGrid();
                updateCursor();
                updateDialog();
                break;
            case 21:
            case 25:
            case 26:
                if (scrollMode == 1) {
                    scrollText();
                }
                break;
            case 22:
                if (dialogChoice == 1) {
                    dialogAccept();
                    break;
                }
                if (dialogChoice == 2) {
                    dialogDecline();
                }
                break;
            case 24:
                if (autoAdvance) {
                    advancePage();
                }
                break;
            case 31:
                if ((abs(cursorPos - cursorTarget) == 1 || !animating) && columnMode) {
                    selectedItem = hoverItem;
                }
                updateCursor();
                break;
            case 33:
                if (sceneStep < 11) {
                    scrollText();
                    break;
                }
                updateEffects();
                break;
            default:
                break;
        }
        updateNotices();
        if (musicEnabled) {
            byte track = musicByScreen[screen];
            // In play, the feather's target stage uses track 6, other stages use stageMusic, and
            // play with no active quest (feather < 0) uses track 3.
            if (screen == 5) {
                if (feather >= 0) {
                    if (difficulty[feather * 2 + 1] == stageAux) {
                        track = 6;
                    } else {
                        track = stageMusic;
                    }
                } else {
                    track = 3;
                }
            }
            // The track restarts only when it changes, so going back and forth between screens
            // that share a track does not restart it.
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
                playMusic(currentMusic);
                applyMusic();
            }
        }
    }

    public void paint() {
        // Screens without a case here draw only the overlay.
        switch (screen) {
            case 0:
                host.paintScreen0();
                break;
            case 1:
                host.paintScreen1();
                break;
            case 2:
                host.paintScreen2();
                break;
            case 3:
                host.paintScreen3();
                break;
            case 4:
                host.paintScreen4();
                break;
            case 5:
                host.paintScreen5();
                break;
            case 6:
                host.paintScreen6();
                break;
            case 7:
                host.paintScreen7();
                break;
            case 8:
                host.paintScreen8();
                break;
            case 9:
                host.paintScreen9();
                break;
            case 10:
                host.paintScreen10();
                break;
            case 11:
                host.paintScreen11();
                break;
            case 12:
                host.paintScreen12();
                break;
            case 13:
                host.paintScreen13();
                break;
            case 14:
                host.paintScreen14();
                break;
            case 15:
                host.paintScreen15();
                break;
            case 16:
                host.paintScreen16();
                break;
            case 17:
                host.paintScreen17();
                break;
            case 18:
                host.paintScreen18();
                break;
            case 19:
                host.paintScreen19();
                break;
            case 20:
                host.paintScreen20();
                break;
            case 21:
                host.paintScreen21();
                break;
            case 22:
                host.paintScreen22();
                break;
            case 23:
                host.paintScreen23();
                break;
            case 24:
                host.paintScreen24();
                break;
            case 25:
                host.paintScreen25();
                break;
            case 26:
                host.paintScreen26();
                break;
            case 27:
                host.paintScreen27();
                break;
            case 28:
                host.paintScreen28();
                break;
            case 29:
                host.paintScreen29();
                break;
            case 30:
                host.paintScreen30();
                break;
            case 33:
                host.paintScreen33();
                break;
            case 34:
                host.paintScreen34(questStep);
                break;
            case 36:
                host.paintScreen36();
                break;
            default:
                break;
        }
        host.paintOverlay();
        host.flush();
    }

    public void keyPressed(int activeItem) {
        this.activeItem = activeItem;
        keyHeld = true;
        keyPending = true;
    }

    /**
     * Any release clears both flags. The key only clears if it is still the active one, so
     * releasing an older key keeps a newer press.
     */
    public void keyReleased(int key) {
        keyHeld = false;
        keyPending = false;
        if (activeItem == key) {
            activeItem = -1;
        }
    }

    public void handleKey() {
        // A press is handled once. While inputDelay is positive it stays pending and is handled
        // when the delay runs out, but only if the key is still held, because release clears
        // keyPending and tick only calls this while a key is held.
        if (keyPending && inputDelay <= 0) {
            keyPending = false;
            switch (screen) {
                case 0:
                    if (inputReady) {
                        onKeyScreen0(activeItem);
                    }
                    break;
                case 2:
                    onKeyScreen2(activeItem);
                    break;
                case 3:
                    onKeyScreen3(activeItem);
                    break;
                case 4:
                    onKeyScreen4(activeItem);
                    break;
                case 5:
                    onKeyScreen5(activeItem);
                    break;
                case 6:
                    onKeyScreen6(activeItem);
                    break;
                case 7:
                    onKeyScreen7(activeItem);
                    break;
                case 8:
                    onKeyScreen8(activeItem);
                    break;
                case 10:
                    onKeyScreen10(activeItem);
                    break;
                case 11:
                    onKeyScreen11(activeItem);
                    break;
                case 13:
                    onKeyScreen13(activeItem);
                    break;
                case 14:
                    onKeyScreen14(activeItem);
                    break;
                case 15:
                    onKeyScreen15(activeItem);
                    break;
                case 16:
                    onKeyScreen16(activeItem);
                    break;
                case 17:
                    onKeyScreen17(activeItem);
                    break;
                case 18:
                    onKeyScreen18(activeItem);
                    break;
                case 20:
                    onKeyScreen20(activeItem);
                    break;
                case 21:
                    onKeyScreen21(activeItem);
                    break;
                case 22:
                    onKeyScreen22(activeItem);
                    break;
                case 23:
                    onKeyScreen23();
                    break;
                case 24:
                    onKeyScreen24(activeItem);
                    break;
                case 25:
                    onKeyScreen25(activeItem);
                    break;
                case 26:
                    onKeyScreen26(activeItem);
                    break;
                case 27:
                    onKeyScreen27(activeItem);
                    break;
                case 28:
                    onKeyScreen28(activeItem);
                    break;
                case 29:
                    onKeyScreen29(activeItem);
                    break;
                case 30:
                    onKeyScreen30(activeItem);
                    break;
                case 33:
                    onKeyScreen33(activeItem);
                    break;
                case 34:
                    onKeyScreen34(activeItem);
                    break;
                case 36:
                    onKeyScreen36(activeItem);
                    break;
                default:
                    break;
            }
        }
    }

    private void onKeyScreen34(int key) {
        switch (key) {
            case 2:
            case 3:
                // Left and right toggle between 0 (confirm) and 1 (cancel).
                confirmChoice = confirmChoice == 1 ? 0 : 1;
                break;
            case 4:
            case 5:
                if (confirmChoice == 0) {
                    if (questStep == 0) {
                        if (feather >= 0) {
                            returnScreen = 5;
                            // Facing and pose are saved across hero.reset, which would otherwise
                            // overwrite them.
                            savedFacing = hero.facing;
                            savedPose = hero.pose;
                            hero.reset(0, 0, 0);
                            hero.facing = (byte) savedFacing;
                            hero.pose = (byte) savedPose;
                            updateItems();
                            hero.health = maxStats[0];
                            setPoliceMode(speed == 1);
                            completeQuest(feather);
                            // The chapter must be taken from feather before feather is cleared:
                            // feather 20 gives chapter 3.
                            chapter = (byte) (1 + feather % 9);
                            feather = -1;
                            backup = false;
                            summonStars(6);
                            questBonus = 0;
                            chooseDestination();
                            switchScreen(19, 5);
                            break;
                        }
                        showQuestPrompt();
                        break;
                    }
                    if (questStep == 1) {
                        // A hint costs 200. Without enough money, the dialog moves to step 2 and
                        // nothing is charged.
                        if (money >= 200) {
                            money -= 200;
                            // Unless switch 17 is set, buying the hint also sends the hero to the
                            // quest's destination room.
                            if (!switches[17]) {
                                returnScreen = 5;
                                destinationRoom = difficulty[feather * 2];
                                switchScreen(19, 2);
                            }
                            buyHint();
                            break;
                        }
                        questStep = 2;
                        break;
                    }
                    if (questStep == 2) {}
                    break;
                }
                switchScreen(5, 2);
                break;
            case 6:
                switchScreen(5, 2);
                break;
            default:
                break;
        }
    }
}
