package app.game;

import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class GameState {

    public GameCanvas host;
    public int stateTicks = -1;
    public boolean active = true;
    public int anchorX3;
    public int anchorY2;
    int pendingAction;
    public byte currentScreen;
    public byte[][] itemTable;
    public final byte gameMode;
    public byte hoverIndex;
    public int introTimer;
    public int lines;
    public int columnCount;
    public int cursorStep;
    public int scrollPos;
    public int cellSize;
    public int energy;
    public int scrollLimit;
    public int ammo;
    public boolean hasItem;
    public int spawnCounter;
    public int stageStep;
    public int subState;
    public final byte stateTitle;
    public final byte stateMenu;
    public final byte statePlay;
    public final byte stateOver;
    public int levelId;
    public int defaultState;
    public int backState;
    public int overlayState;
    private byte[] commandBytes;
    public byte cursor3;
    private Player player2;
    public boolean musicEnabled;
    public int volumeLevel;
    private VolumeControl volumeControl;
    public Actor player;
    public Actor[] enemies2;
    private boolean animating2;
    private byte[][] blockRows;
    public byte[][] mapData;
    public int cameraX2;
    public int cameraY2;
    public int mapX;
    public int mapY;
    public int mapFileLoaded;
    public int frameCounter;
    public int gameTimer;
    final byte dirUp;
    final byte dirDown;
    final byte dirLeft;
    final byte dirRight;
    public int baseYDefault;
    public int screenHeight;
    public int laneTop;
    public int laneBottom;
    /**
     * 0 means no transition. setState mode 0 sets 1, restoreState switches at 2 and leaves 3.
     */
    public int transitionPhase;
    public int prevScreenNo;
    public boolean autoCast;
    public boolean autoHeal;
    public int actorIndex;
    private byte[] npcLevels;
    public int originY;
    public int viewWidth;
    public int distance;
    public byte actionA;
    public byte actionB;
    public byte actionC;
    public int stepCount;
    public int baseY;
    public int currentTile;
    public byte difficulty;
    public byte bonusType;
    public int[] counters;
    public int[] stats;
    public int dialogState;
    public byte[][] layerTable;
    public byte viewMode;
    public boolean[] bannerGroups;
    public int[] bannerTimer;
    public byte[] bannerIndices;
    public int[] bannerThresholds;
    public boolean bannersReady;
    public int[] pathTable;
    public boolean buttonCapC;
    public byte hintMode;
    public short[][] eventTable;
    public byte eventIndex;
    public boolean enemyLayersReady;
    public byte levelTier;
    public int effectCursor;
    public byte inputValue;
    public byte bannerType;
    public boolean actorsActive;
    public boolean tutorialDone;
    public byte pageStep;
    public byte modeStep;
    public boolean inBattle;
    public short[] levelPlan;
    public byte roundIndex;
    public boolean[] actionFlags;
    public byte selectedSlot;
    public byte stageTheme;
    public byte currentFrame;
    public boolean aggressive;
    public int animOffset;
    public boolean[] defeatedMask;
    public int bonusTimer;
    public boolean hasSave;
    public byte freezeTimer;
    public boolean bossDefeated;
    public int[] extraStats;
    public byte hudMode;
    public boolean buttonC;
    public byte hintIndex;
    public byte maxCursor;
    public int moneyTimer;
    public int sessionTime;
    public boolean audioConfigured;
    public boolean soundEnabled;
    public int[] count;
    public byte[][] frames;
    public int delayTicks;
    public int maxScore;

    private void initLevel( int a ) {
        subState = 0;

        switch ( a ) {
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
                // Other values return before the event queue, cursor, input and banner type are
                // reset, so they keep their previous values.
                return;
        }
        clearEventQueue();
        effectCursor = 0;
        inputValue = 0;
        bannerType = 0;

        // Pick the banner type from distance and difficulty
        int[] distances = { 0, 2500, 6000, 10000, 15000 };
        // Thresholds ascend, so the last one reached wins. Example: distance 7000 and difficulty 1
        // give i = 2, so bannerType 2. Difficulty 2 gives 3.
        for ( int i = 0; i < distances.length; i++ ) {
            if ( distance >= distances[ i ] ) {
                bannerType = ( byte ) ( i + difficulty - 1 );
            }
        }
    }

    private void startStage( int a ) {
        hintMode = 0;

        clearEventQueue();
        levelTier = 0;
        switch ( a ) {
            case 1:
                break;
            case 2:
                lines = 7;
                moneyTimer = 0;
                scrollPos = 0;
                cellSize = 10;
                // With 7 lines and cellSize 10: 10 * (70 - 10) = 600.
                scrollLimit = cellSize * ( ( lines * 10 ) - 10 );
                cursorStep = 0;
                loadLevelStats();
                setState( 27, 2 );
                break;
        }

        int[] distances = { 0, 2500, 6000, 10000, 15000 };
        for ( int i = 0; i < distances.length; i++ ) {
            if ( distance >= distances[ i ] ) {
                // Each distance band spans two tiers, offset by difficulty. Example: distance
                // 10000 and difficulty 2 give 3 * 2 + 1 = 7. Cases 1 and 3 change nothing above,
                // but still recalculate the tier.
                levelTier = ( byte ) ( i * 2 + ( difficulty - 1 ) );
            }
        }
    }

    private void checkTutorial() {
        updateCellStates();

        setState( 20, 2 );

        columnCount = 8;
        energy = 10;
        // (8 * 10 - 10) * 10 = 700.
        ammo = ( columnCount * 10 - 10 ) * energy;

        clearEventQueue();

        tutorialDone = false;

        pageStep = 1;
        bonusType = 0;

        // Only difficulty 1 runs this chain. Each call advances bonusTimer by at most one step,
        // and steps 2 to 7 need both the matching counter (indices 7, 16, ... 52, 9 apart) and the
        // previous step. The counters[61] branch does not check bonusTimer.
        if ( difficulty == 1 ) {
            // Mode 5 applies at once, even if the mode-2 call above was dropped by a pending
            // transition.
            setState( 20, 5 );
            if ( bonusTimer <= 0 ) {
                switchRound( 20 );
                bonusTimer = 1;
            }
            else {
                System.out.println( counters[7] );
                if ( counters[7] > 0 && bonusTimer == 1 ) {
                    switchRound( 21 );
                    bonusTimer = 2;
                }
                else if ( counters[16] > 0 && bonusTimer == 2 ) {
                    switchRound( 22 );
                    bonusTimer = 3;
                }
                else if ( counters[25] > 0 && bonusTimer == 3 ) {
                    switchRound( 23 );
                    bonusTimer = 4;
                }
                else if ( counters[34] > 0 && bonusTimer == 4 ) {
                    switchRound( 24 );
                    bonusTimer = 5;
                }
                else if ( counters[43] > 0 && bonusTimer == 5 ) {
                    switchRound( 16 );
                    bonusTimer = 6;
                }
                else if ( counters[52] > 0 && bonusTimer == 6 ) {
                    switchRound( 17 );
                    bonusTimer = 7;
                }
                else if ( counters[61] > 0 ) {
                    switchRound( 18 );
                    bonusTimer = 8;
                }
            }
        }
    }

    private void loadLevelStats() {
        bannersReady = false;
        bannerGroups = null;
        bannerIndices = null;
        bannerGroups = new boolean[ 1 ];
        bannerIndices = new byte[ 1 ];
        bannerThresholds = new int[ 1 ];
        bannerTimer = new int[ 1 ];

        // Entries are filled only while stats[0] + 1 is at most 20, that is from table index 134
        // to 153. Otherwise the single entries stay zero or false.
        int sp = stats[ 0 ] + 1;
        if ( sp <= 20 ) {
            bannerThresholds[ 0 ] = GameData.bannerThresholdTable[ 133 + sp ];
            bannerIndices[ 0 ] = 66;
            // The banner counts as reached at once when distance already meets its threshold.
            bannerGroups[ 0 ] = distance >= bannerThresholds[ 0 ];
            bannerTimer[ 0 ] = GameData.bannerTimeTable[ 133 + sp ];
        }
    }

    private void loadMapFile() {
        mapFileLoaded = 0;
        // Every matching range loads its file, so when ranges overlap, the last match wins.
        // Example: range 3 loads "/data/mapf/ml3.UFO". With no match, mapFileLoaded stays 0 and
        // mapTable is left as it was.
        for ( int i = 0; i < GameData.mapRanges.length; i++ ) {
            if ( baseYDefault
                    >= GameData.mapRanges[ i ][ 0 ] && baseYDefault <= GameData.mapRanges[ i ][ 1 ] ) {
                mapFileLoaded = 1;
                GameData.mapTable
                        = loadIntTable( "/data/mapf/ml" + i + ".UFO" );
            }
        }
        setState( 14, 2 );
    }

    private void handleKey( int i ) {
        if ( buttonCapC ) {
            return;
        }
        switch ( i ) {
            case 2:
                // The cursor wraps in both directions over commandBytes.
                cursor3--;
                if ( cursor3 < 0 ) {
                    cursor3 = ( byte ) ( commandBytes.length - 1 );
                }
                break;
            case 3:
                cursor3++;
                if ( cursor3 >= commandBytes.length ) {
                    cursor3 = 0;
                }
                break;
            case 4:
            case 5:
                // Command 36 starts a transition to state 36 and skips everything below.
                if ( commandBytes[ cursor3 ] == 36 ) {
                    setState( commandBytes[ cursor3 ], 0 );
                    break;
                }
                // Command 5 does nothing until a save exists.
                if ( !hasSave && commandBytes[ cursor3 ] == 5 ) {
                    return;
                }
                // Creating the first save does not leave this case. Execution continues below, so
                // delayTicks ends as 13 instead of 3. The second setState(19, 0) is ignored
                // because transitionPhase is already 1.
                if ( !hasSave && commandBytes[ cursor3 ] == 13 ) {
                    animating2 = true;
                    player = null;
                    enemies2 = null;
                    resetDefaults();
                    saveRecord();

                    hasSave = true;
                    resetStage();
                    delayTicks = 3;
                    maxScore = baseY;
                    setState( 19, 0 );
                    hintIndex = 0;
                    maxCursor = ( byte ) ( frames[ 0 ].length - 1 );
                }
                if ( commandBytes[ cursor3 ] == 35 ) {
                    host.restartGame();
                    return;
                }
                // The command byte itself becomes delayTicks before the transition to state 19.
                delayTicks = commandBytes[ cursor3 ];
                maxScore = baseY;
                setState( 19, 0 );

                if ( commandBytes[ cursor3 ] == 5 ) {
                    animating2 = true;
                    resetStage();
                    loadStagePlan( currentTile );

                    updateCellStates();
                    if ( currentTile < 0 ) {
                        stageTheme = 0;
                    }
                    else {
                        // Tiles cycle through themes 1 to 9, for example tile 10 gives 2. A
                        // negative tile gives theme 0.
                        stageTheme = ( byte ) ( 1 + ( currentTile % 9 ) );
                    }
                    selectedSlot = -1;

                    if ( actionFlags[ 17 ] ) {
                        // transitionPhase is zeroed so the mode-2 setState below is not dropped by
                        // the transition started above. The next check can repeat the same steps.
                        transitionPhase = 0;
                        delayTicks = 4;
                        maxScore = baseY;
                        setState( 19, 2 );
                        inBattle = true;
                        hoverIndex = itemTable[ 0 ][ randomBelow( 0, 2 ) ];
                    }
                    // levelPlan holds two entries per tile: [tile * 2] is compared with
                    // baseYDefault, and [tile * 2 + 1] == 60 forces a battle.
                    if ( currentTile != -1 && levelPlan[ currentTile * 2 + 1 ] == 60 ) {
                        transitionPhase = 0;
                        delayTicks = 4;
                        maxScore = baseY;
                        setState( 19, 2 );
                        inBattle = true;
                        hoverIndex = itemTable[ 0 ][ randomBelow( 0, 2 ) ];

                    }
                    if ( currentTile >= 0 && baseYDefault == levelPlan[ currentTile * 2 ] ) {
                        transitionPhase = 0;
                        inBattle = true;
                        onStageEnter();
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

    private void onEvent( int a ) {
        // Event 4 applies the audio settings and deactivates. Event 11 reactivates, restarts
        // stateTicks and zeroes every count.
        if ( a == 4 ) {
            applyAudioSettings();
            active = false;
        }
        if ( a == 11 ) {
            active = true;
            stateTicks = 0;
            for ( int i = 0; i < count.length; i++ ) {
                count[ i ] = 0;
            }
        }
    }

    private void onMenuAction( int a ) {
        // Actions 4 and 5 turn music on at volume 4, and action 6 turns it off. levelId is set
        // directly, bypassing setState, so defaultState and any transition are untouched.
        if ( a == 5 || a == 4 ) {
            stateTicks = 0;
            musicEnabled = true;
            volumeLevel = 4;
            openSaveStore();
            soundEnabled = true;
            audioConfigured = true;
            levelId = 0;
            host.syncMusic();
        }
        else if ( a == 6 ) {
            stateTicks = 0;
            volumeLevel = 0;
            musicEnabled = false;
            volumeLevel = 0;
            openSaveStore();
            soundEnabled = false;
            audioConfigured = true;
            levelId = 0;
            host.syncMusic();
        }
    }

    // Mode 5 switches at once, mode 0 starts a transition, others switch and remember the previous state
    private void setState( int k, int j ) {
        if ( j == 5 ) {
            levelId = k;
            stateTicks = 0;
            return;
        }
        // While transitionPhase is above 0, every mode other than 5 is dropped, including a second
        // mode-0 request, so the first transition target wins.
        if ( transitionPhase > 0 ) {
            return;
        }
        pendingAction = -1;
        if ( j != 0 ) {
            // State 7 is never saved as defaultState, so leaving state 7 keeps the earlier return
            // target.
            if ( levelId != 7 ) {
                defaultState = levelId;
            }
            levelId = k;
            stateTicks = 0;
            return;
        }
        else {
            // Mode 0 only records the target and starts phase 1; the state changes later in
            // restoreState, once transitionPhase reaches 2.
            backState = k;
            prevScreenNo = 0;
            transitionPhase = 1;
        }
    }

    /**
     * Acts only at phase 2 and always moves to phase 3. If the target is already the current
     * state, only the phase and stateTicks change. overlayState is never saved as defaultState.
     */
    private void restoreState() {
        if ( transitionPhase == 2 ) {
            if ( backState != levelId ) {
                if ( levelId != overlayState ) {
                    defaultState = levelId;
                }
                levelId = backState;
            }
            transitionPhase = 3;
            stateTicks = 0;
        }
    }

    void playMidi( int no ) {
        // -1 stops and releases the current player.
        if ( no == -1 ) {
            stopMusic();
            return;
        }
        // With music off, nothing is loaded and any current player is kept.
        if ( !musicEnabled ) {
            return;
        }
        try {
            Object obj = null;
            InputStream is = this.getClass().getResourceAsStream( "/data/mid/" + no + ".mid" );
            // The old player is closed before the new one is created, so only one player is held
            // at a time.
            if ( player2 != null ) {
                player2.close();
                player2 = null;
                host.syncMusic();
            }
            player2 = Manager.createPlayer( is, "audio/midi" );

            player2.realize();
            volumeControl = ( VolumeControl ) ( ( Controllable ) player2 ).getControl( "VolumeControl" );

            // The level is scaled by 10 onto VolumeControl's 0 to 100 range, so 4 gives 40. The
            // player is realized but not started here.
            volumeControl.setLevel( volumeLevel * 10 );
        }
        catch ( Exception ex ) {
            ex.printStackTrace();
        }
    }

    public void startMusic() {
        try {
            if ( musicEnabled ) {
                // A loop count of -1 repeats without end. Failures, including a null player, are
                // swallowed.
                player2.setLoopCount( -1 );
                player2.start();
            }
        } catch ( Exception e ) {
        }
    }

    public void stopMusic() {
        if ( player2 != null ) {
            player2.close();
            player2 = null;
            // currentScreen -1 marks that no track is loaded.
            currentScreen = -1;
            host.syncMusic();
        }
    }

    public void pauseMusic() {
        try {
            // 400 is Player.STARTED and 300 is Player.PREFETCHED, the state a started player
            // returns to after stop.
            if ( player2 != null && player2.getState() == 400 ) {
                player2.stop();
            }
        } catch ( Exception e ) {
        }
    }

    void resumeMusic() {
        try {
            if ( player2 != null && musicEnabled && player2.getState() == 300 ) {
                player2.setLoopCount( -1 );
                player2.start();
            }
        } catch ( Exception e ) {
        }
    }

    private void processPending() {
        applyAction( pendingAction );
    }

    private void applyAction( int action ) {
        // Input is ignored while the player is dead, actors are inactive or buttonC is set.
        if ( player.health <= 0 || !actorsActive || buttonC ) {
            return;
        }

        switch ( action ) {
            case -1:
                // -1 means no input. Stance 6 idles with action 15 instead of 0.
                if ( player.stance == 6 ) {
                    player.action = 15;
                    break;
                }
                player.action = 0;
                break;
            case 0:
                // moveDir is a bit set: 4 is up, 8 is down, 1 is left and 2 is right, as the enemy
                // code below uses them.
                player.action = 1;
                player.moveDir = 4;
                break;
            case 1:
                player.action = 1;
                player.moveDir = 8;
                break;
            case 2:
                // Facing changes only in stances 0 and 1, so other stances keep their direction
                // while moving.
                if ( player.stance <= 1 ) {
                    player.facing = 1;
                }
                player.action = 1;
                player.moveDir = 1;
                break;
            case 3:
                if ( player.stance <= 1 ) {
                    player.facing = 0;
                }
                player.action = 1;
                player.moveDir = 2;
                break;
            case 4:
                // An event at the player's position takes precedence over attacking
                if ( eventIndex >= 0 ) {
                    switch ( eventTable[ eventIndex ][ 0 ] ) {
                        case 20:
                            if ( currentTile < 0 ) {
                                checkTutorial();
                            }
                            else if ( currentTile >= 0 && currentTile <= 25 ) {
                                startLevel();
                            }
                            else if ( currentTile > 25 ) {
                                dialogState = 1;
                                setState( 34, 2 );
                            }
                            break;
                        case 27:
                            startStage( 2 );
                            break;
                        case 29:
                            {
                                introTimer = 0;
                                setState( 33, 2 );
                                player.setAnimation( 0 );
                                clearEventQueue();
                            }
                            break;
                        case 30:
                            // The random frame applies only when currentTile is negative.
                            // Otherwise the tile sets the frame as tile + 40.
                            currentFrame = ( byte ) randomBelow( 35, 5 );
                            if ( currentTile >= 0 ) {
                                currentFrame = ( byte ) ( currentTile + 40 );
                            }
                            startBonusRound();
                            break;
                        case 31:
                            if ( !bossDefeated ) {
                                resetScene();
                            }
                            break;
                        case 32:
                            startStage( 3 );
                            break;
                    }
                    break;
                }
                if ( autoHeal ) {
                    player.action = 14;
                    actorIndex = -1;
                    autoHeal = false;
                    break;
                }
                if ( autoCast ) {
                    player.action = 11;
                    autoCast = false;
                    break;
                }

                if ( player.stance == 8 ) {
                    // The npcLevels entry for the kind limits the attack: stance 8 needs level 2
                    // for action 9, and stance 9 needs level 3 for action 10.
                    player.action = npcLevels[ player.kind ] >= 2 ? 9 : 8;
                }
                else if ( player.stance == 9 ) {
                    player.action = npcLevels[ player.kind ] >= 3 ? 10 : 8;
                }
                else {
                    player.action = 8;
                }

                // Attacking with kinds 1, 6 or 7 while their supply is empty queues an event instead
                if ( ( player.action == 8 || player.action == 9 || player.action == 10 ) &&
                                ( player.kind == 1 || player.kind == 6 || player.kind == 7 )
                        &&
                        !( inBattle && actionFlags[ 10 ] ) &&
                        !( baseYDefault
                        >= 61 ) &&
                                ( player.kind == 1 && actionA <= 0 ||
                                player.kind == 6 && actionB <= 0 ||
                                player.kind == 7 && actionC <= 0 ) ) {
                    // The swap to event 0 is skipped in a battle with actionFlags[10] set, or when
                    // baseYDefault is 61 or more.
                    queueEvent( 0 );
                    player.action = 0;
                }
                break;
            case 11:
                // Does nothing when baseYDefault is 61 or more. Without the item it opens dialog 0
                // instead of queuing event 42.
                if ( baseYDefault
                        >= 61 ) {
                    break;
                }
                if ( !hasItem ) {
                    dialogState = 0;
                    setState( 34, 2 );
                    break;
                }
                queueEvent( 42 );
                break;
            case 14:
                break;
            default:
                player.action = 0;
                break;
        }
    }

    /**
     * Integer.MIN_VALUE stays negative because negating it overflows.
     */
    public int absValue( int a ) {
        if ( a < 0 ) {
            a *= -1;
        }
        return a;
    }

    private void updateEnemies() {
        // Recomputed every tick. It is true when any live enemy is in mode 2.
        enemyLayersReady = false;
        if ( player == null || !player.active ) {
            return;
        }

        // Player bounds are refreshed first, so enemy facing tests use the current left and right.
        updateBounds( player, -1 );

        boolean eMissing = false;
        if ( enemies2 == null || !actorsActive ) {
            return;
        }
        for ( int e = 0; e < enemies2.length; e++ ) {
            if ( enemies2[ e ].health <= 0 || !enemies2[ e ].active ) {
                continue;
            }

            // Freezing idles enemies and skips their whole AI, including the bonus check.
            if ( freezeTimer > 0 ) {
                enemies2[ e ].action = 0;
                continue;
            }

            if ( enemies2[ e ].mode
                    == 2 ) {
                enemyLayersReady = true;
            }
            updateBounds( enemies2[ e ], e );

            // Latches true once any enemy needs help.
            if ( !eMissing ) {
                eMissing = enemies2[ e ].needsHelp;
            }

            int yabs = absValue( enemies2[ e ].y - player.y );
            int xabs = absValue( enemies2[ e ].x - player.x );

            // A matching enemy within 80 horizontally starts the bonus round.
            if ( aggressive && currentFrame >= 0 && currentFrame < GameData.bonusTable.length && GameData.bonusTable[ currentFrame ][ 3 ] == enemies2[ e ].typeId && GameData.bonusTable[ currentFrame ][ 2 ] == 0 && xabs <= 80 ) {
                startBonusRound();
            }
            switch ( enemies2[ e ].mode
                    ) {
                case 3:
                    if ( defeatedMask[ enemies2[ e ].groupId ] ) {
                        enemies2[ e ].mode
                                = 2;
                        continue;
                    }
                    if ( enemies2[ e ].aiState == 9 || enemies2[ e ].aiState == 10 ) {
                        defeatedMask[ enemies2[ e ].groupId ] = true;
                        enemies2[ e ].mode
                                = 2;
                        enemyLayersReady = true;
                        break;
                    }
                    // Field 5 of the spawn row scripts the enemy: 1 walks across, 0 stands, and
                    // other values fall through to the AI below.
                    if ( GameData.spawnTable[ baseYDefault][ e ][ 5 ] == 1 ) {
                        enemies2[ e ].action
                                = 1;
                        // Off-screen enemies re-enter at a random height in the walkable band
                        if ( enemies2[ e ].x <= -50 ) {
                            enemies2[ e ].moveDir
                                    = 2;
                            // An enemy in the top half of the lane band reappears in the bottom
                            // half, and the reverse. Example: band 100 to 180 gives a15 = 40, and
                            // y 120 becomes 140 plus the random offset.
                            int a15 = ( laneBottom - laneTop ) / 2;
                            if ( enemies2[ e ].y <= laneTop + ( laneBottom - laneTop ) / 2 ) {
                                enemies2[ e ].y = laneTop + a15 + ( nextRandomInt() % a15 );
                            }
                            else {
                                enemies2[ e ].y = laneTop + a15 - ( nextRandomInt() % a15 );
                            }
                        }
                        else if ( enemies2[ e ].x >= screenHeight + 50 ) {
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
                    if ( GameData.spawnTable[ baseYDefault][ e ][ 5 ] == 0 ) {
                        enemies2[ e ].action
                                = 0;
                        continue;
                    }
                    break;
                case 4:
                    // Mode 4 takes the action straight from the spawn row and skips the AI.
                    enemies2[ e ].action = GameData.spawnTable[ baseYDefault][ e ][ 5 ];
                    // Marked once, on the last frame of the current stance while the action is 13.
                    if ( !enemies2[ e ].animDone && enemies2[ e ].action == 13 && enemies2[ e ].frame == GameData.frameTable[ enemies2[ e ].kind ][ enemies2[ e ].stance ].length - 1 ) {
                        enemies2[ e ].animDone = true;
                    }
                    if ( enemies2[ e ].action == 0 ) {
                        if ( enemies2[ e ].left
                                > player.x ) {
                            enemies2[ e ].facing
                                    = 1;
                        }
                        else if ( enemies2[ e ].right < player.x ) {
                            enemies2[ e ].facing
                                    = 0;
                        }
                    }
                    continue;
            }

            if ( enemies2[ e ].stance <= 1 ) {
                if ( enemies2[ e ].left > player.x ) {
                    enemies2[ e ].facing = 1;
                }
                else if ( enemies2[ e ].right < player.x ) {
                    enemies2[ e ].facing = 0;
                }
            }

            int rnd = nextRandomInt();

            if ( enemies2[ e ].aiTimer < 0 ) {
                enemies2[ e ].aiState = 0;
            }
            // During the first 10 ticks of a state, the AI restarts unless the enemy is in state
            // 10, 17 or 18.
            if ( stateTicks < 10 && enemies2[ e ].aiState != 10 && enemies2[ e ].aiState != 17 && enemies2[ e ].aiState != 18 ) {
                enemies2[ e ].aiState = 0;
            }
            int proc = rnd % 100;
            switch ( enemies2[ e ].aiState ) {
                case 0: // Pick the next AI state from the kind's table
                    // Each kind's blockRows row lists the AI states it may pick.
                    enemies2[ e ].aiState = blockRows[ enemies2[ e ].kind ][ nextRandomInt() % blockRows[ enemies2[ e ].kind ].length ];
                    enemies2[ e ].aiTimer = 20;
                    break;
                case 1:
                    enemies2[ e ].action = 1;

                    if ( enemies2[ e ].left > player.right ) {
                        enemies2[ e ].moveDir = 1;
                    }
                    else if ( enemies2[ e ].right < player.left ) {
                        enemies2[ e ].moveDir = 2;
                    }
                    startAttack( e, xabs, yabs, proc );
                    if ( enemies2[ e ].aiTimer <= 0 ) {
                        enemies2[ e ].aiState = 0;
                    }
                    break;
                case 2: // Line up vertically with the player
                    enemies2[ e ].action = 1;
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
                    enemies2[ e ].action
                            = 0;
                    startAttack( e, xabs, yabs, proc );
                    if ( enemies2[ e ].aiState == 5 && enemies2[ e ].aiTimer <= 0 ) {
                        enemies2[ e ].aiState = 0;
                    }
                    break;
                case 6: // Attack
                    assignKind( e, proc );
                    if ( enemies2[ e ].aiTimer <= 0 ) {
                        // After attacking, the enemy waits 10 ticks in state 5 before choosing
                        // again.
                        enemies2[ e ].aiState = 5;
                        enemies2[ e ].aiTimer = 10;
                    }
                    break;
                case 7:
                    enemies2[ e ].action = 1;
                    break;
                case 9:
                    enemies2[ e ].action = 4 + proc % 2;
                    enemies2[ e ].aiState
                            = 2;
                    enemies2[ e ].aiTimer = 10;
                    break;
                case 10:
                    if ( enemies2[ e ].subType != 14 ) {
                        enemies2[ e ].action = 6;
                    }
                    else {
                        enemies2[ e ].action = 6;
                    }

                    // Type ids 7, 8, 9, 11, 12 and 13 hold state 21 for 30 ticks. The others
                    // return to state 2 for 10 ticks.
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
                    enemies2[ e ].action = 13;
                    enemies2[ e ].aiState = 0;
                    break;
                case 18:
                    enemies2[ e ].action = 14;
                    enemies2[ e ].aiState = 0;
                    break;
                case 20:
                    enemies2[ e ].action = 12;
                    enemies2[ e ].aiState = 5;
                    break;
                case 21:
                    enemies2[ e ].action = 15;
                    break;
            }
        }
        // This can only clear autoHeal, and only when no active enemy needs help. It never sets
        // it.
        if ( !eMissing ) {
            autoHeal = eMissing;
        }
    }

    public void assignKind( int e, int proc ) {
        // Gives actions from 8 to 8 + level - 1. Example: level 3 and proc 47 give 10.
        enemies2[ e ].action = 8 + proc % npcLevels[ enemies2[ e ].kind ];
    }

    public void startAttack( int e, int xabs, int yabs, int proc ) {
        // mapData[kind] holds the horizontal and vertical reach. Both gaps must be strictly
        // smaller.
        if ( xabs < mapData[ enemies2[ e ].kind ][ 0 ] && yabs < mapData[ enemies2[ e ].kind ][ 1 ] ) {
            enemies2[ e ].aiState
                    = 6;
        }
    }

    /**
     * The offset keeps the player at the anchor, clamped to between mapX or mapY and 0. Example:
     * anchor 120 and player.x 50 give 70, clamped to 0. With mapX -200, player.x 400 gives -280,
     * clamped to -200. The lower bound is applied last, so it wins if it is above 0.
     */
    private void updateCamera() {
        if ( player == null ) {
            return;
        }

        cameraX2 = anchorX3 - player.x;
        cameraY2 = anchorY2 - player.y;

        if ( cameraX2 > 0 ) {
            cameraX2 = 0;
        }
        if ( cameraY2 > 0 ) {
            cameraY2 = 0;
        }

        if ( cameraX2 < mapX ) {
            cameraX2 = mapX;
        }
        if ( cameraY2 < mapY ) {
            cameraY2 = mapY;
        }
        // Cursor and units are updated after the camera so they use the new offset.
        updateCursor();
        updateUnits();
    }

}
