package app.game;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class GameState
{
  public GameCanvas host;
  public int selectedIndex = -1;
  public int actionCode = -1;
  public int playerX;
  public int playerY;
  public int anchorX3;
  public int anchorY2;
  public final byte baseSize;
  public int scrollPos;
  public int groupIndex;
  public int cellSize;
  public int energy;
  public int scrollLimit;
  public int ammo;
  public int coins;
  public int mana;
  public int moveLock;
  public int highScore;
  public int[] boxIndices;
  private int pageOffset;
  public boolean confirmed;
  public boolean hintShown;
  public int pauseTimer;
  public int bonusTimer3;
  public int[][] colorTable2;
  public int[][] gridDefault;
  public int[][] gridCounts;
  public final byte kindA;
  public final byte difficulty3;
  public final byte anchorX2;
  public final byte anchorY;
  public final byte colCount;
  public final byte hitH;
  public int sceneId;
  public int heroLane;
  public byte cursor3;
  public byte displayMode;
  public byte exitMode;
  private Player player2;
  public Actor player;
  private boolean animating2;
  public int mapY;
  public int animTick;
  public int frameCount;
  final byte KEY_DOWN;
  final byte bottomEdge;
  final byte kindB;
  final byte buttonH;
  final byte bandSize;
  public int levelId;
  public boolean autoCast;
  public int bonusCount2;
  public int eventState;
  public byte difficultyLevel;
  int[] difficultyBonus;
  public int coinCount;
  public int score;
  public int frameDelay;
  public int currentTile;
  public byte arrowKey;
  public byte dirKey;
  public boolean[] enabled;
  public Sprite[] enemies;
  public int[] hitRate;
  public boolean inBattle;
  public short[] levelPlan;
  public boolean[] actionFlags;
  public boolean transition;
  public Vector activeTasks;
  public byte currentFrame;
  public int returnState;
  public byte loadedLevel;
  public short displayType;
  public short animIndex;
  public boolean isScripted;
  public Item[] animFrames;
  public int nextState;
  public short mapIndex;
  public int cameraX;
  public int cameraY;
  public int minCameraX;
  public int minCameraY;
  public boolean allDone;
  public int tickInAnim;
  public int cueIndex;
  public boolean cuesPending;
  public byte activeFrame;
  public boolean challengeMode;
  public boolean soundOn;
  public boolean stageActive;
  public boolean anyWon;
  public int[] levelProgress;
  public int stageIndex;
  public boolean menuOpen;
  public byte menuCursor;
  public boolean interactable;
  public byte killCount;
  public int stageTimer;
  public int hitCounter2;
  public int demoState;
  public boolean dead;
  public int demoTimer;
  public int demoFrame;
  public byte firstFrame;
  public byte lastFrame;
  public int demoReturn;
  public int demoSeed;
  public byte fxKind;
  public short[] actionQueue;
  public boolean musicRunning;
  public boolean menuOpen2;
  public byte[][] frameLists;
  public int[] scrollRows;
  public int[] scrollRowsSaved;
  public int[] columnHeights;
  public int[] demoIntervals;
  public int demoIndex;
  public int delayTicks;
  public int holdTicks;

  public void loadLevel(int id)
  {
    loadedLevel = (byte) id;
    displayType = GameData.levels[id][3];  //动画形式
    mapIndex = GameData.levels[id][1];
    // The camera offset is kept in [minCameraX, 0]. With playerX 240 and a map width of 400,
    // minCameraX is -160.
    minCameraX = playerX - GameData.mapBounds[mapIndex][0];
    minCameraY = playerY - GameData.mapBounds[mapIndex][1];
    tickInAnim = 0;
    cueIndex = 0;
    cuesPending = true;
    animIndex = GameData.levels[id][4];
    if (displayType == 0)
    {
      firstFrame = 0;
      lastFrame = (byte) (frameLists[animIndex].length - 1);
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
      animFrames = null;
      if (id == 2)
      {
        cameraX = anchorX3 - 177;
        if (cameraX < minCameraX) cameraX = minCameraX;
      }

      else cameraX = -anchorX3;
    } else if (displayType == 1)//播放帧动画
    {
      activeFrame = GameData.startFrames[animIndex];
      animFrames = null;
      short[] tmpR_p = GameData.frameTables[GameData.levels[id][4]];
      // The table starts with the item count, followed by four shorts per item: three init values
      // and a frameSets index. With a count of 2, the table is 9 long and item 1 reads indices
      // 5..8.
      animFrames = new Item[tmpR_p[0]];
      for (int i_j = 0; i_j < animFrames.length; i_j++) {
        animFrames[i_j] = new Item();
        animFrames[i_j].init(tmpR_p[1 + i_j * 4], tmpR_p[2 + i_j * 4], tmpR_p[3 + i_j * 4],
                GameData.frameSets[tmpR_p[4 + i_j * 4]]);
      }
      cameraX = anchorX3 - animFrames[activeFrame].footX;
      cameraY = anchorY2 - animFrames[activeFrame].footY;
    } else if (displayType == 2)
    {
    }
  }//--end

  public void updateAnimation()
  {
    cameraX = anchorX3 - animFrames[activeFrame].footX;
    cameraY = anchorY2 - animFrames[activeFrame].footY;
    if (cameraX > 0) cameraX = 0;
    if (cameraY > 0) cameraY = 0;
    if (cameraX < minCameraX) cameraX = minCameraX;
    if (cameraY < minCameraY) cameraY = minCameraY;
    // Any item that is not done clears this flag, so finishStage runs only on the tick when every
    // item has finished.
    allDone = true; //所有帧动画播放完毕时保持为true
    tickInAnim++;
    // soundCues is a list of (tick, frame) pairs. A cue fires once tickInAnim passes its tick.
    // With a length of 6 there are three cues, and the check stops after cueIndex reaches 3.
    if (cuesPending && tickInAnim > GameData.soundCues[animIndex][cueIndex * 2]) //到达时间表中的时刻就触发下一项
    {
      currentFrame = (byte) GameData.soundCues[animIndex][cueIndex * 2 + 1];
      startBonusRound();
      cueIndex++;
      if (cueIndex * 2 + 1 >= GameData.soundCues[animIndex].length) cuesPending = false;
    }
    for (int i = 0; i < animFrames.length; i++) {
      animFrames[i].step(animFrames[i].speed);
      if (!animFrames[i].done) allDone = false;
    }
    if (allDone) finishStage();
  }//--end

  public void tickIdle()
  {
  }

  public void finishStage()
  {
    if (levelId == 67) {
      player.mode = 0;
      player.x = player.direction = 1;
      setStage(60);
      startAnim();
      delayTicks = returnState;
      holdTicks = 60;
      setState(19, 2);
    } else setState(nextState, 2);

    if (loadedLevel == 27) {
      animating2 = false;
    }
    transition = false;
    actionCode = 0;
    // Level 2 is marked unloaded so it is not treated as loaded afterwards.
    if (loadedLevel == 2) loadedLevel = -1;
  }//--end

  public void applyAudioSettings()
  {
    setState(2, 2);
    if (soundOn)
    {
      // All three fields mirror soundOn as 1 or 0.
      exitMode = cursor3 = displayMode = 1;
    } else {
      exitMode = cursor3 = displayMode = 0;
    }
  }//--end

  public void resetScene()
  {
    setState(31, 2);
    clearEventQueue();
    menuOpen = false;
    menuCursor = 0;
  }//--end

  public void buildSprites()
  {
    killCount = 0;
    stageTimer = 0;
    enemies = null;
    enemies = new Sprite[GameData.stageEnemies[stageIndex].length];
    for (int i = 0; i < enemies.length; i++) {
      enemies[i] = new Sprite();
      enemies[i].init(GameData.stageEnemies[stageIndex][i], 0, 0, 0, -1, 0, 4);
      // Only the first enemy starts active; updateStage activates the rest one at a time.
      enemies[i].active = i == 0;
    }
  }//--end

  public void updateStage()
  {
    boolean dead2 = false;
    stageTimer++;
    if (enemies != null) for (int i = 0; i < enemies.length; i++) {
      enemies[i].update();
    }
    switch (stageIndex)
    {
      case 0:
        if (heroLane == 20) {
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
          if (heroLane == 27) dead2 = true;
        }
        break;
      case 7:
        if (heroLane == 14) {
          if (killCount == 0) dead2 = true;
        }
      case 8:
        if (levelId != 98 && killCount == 0) dead2 = true;
        if (hitCounter2 >= 10) {
          if (killCount == 1) dead2 = true;
        }
        break;
    }
    if (dead2) {
      // The index guard keeps killCount inside the enemy array. Each kill deactivates the current
      // enemy and activates the next one. Once the last is gone, the stage is recorded, stageIndex
      // advances up to 8, and progress is saved.
      if (killCount < 8) enemies[killCount++].active = false;
      stageTimer = 0;
      if (killCount >= enemies.length) {
        queueEvent(19);
        stageActive = false;
        player.coinCount = coinCount;
        levelProgress[stageIndex]++;
        if (stageIndex < 8) stageIndex++;
        //存档
        saveRecord();
      } else enemies[killCount].active = true;
    }
  }

  public boolean hasTrigger(int id)
  {
    // A null list means no triggers. Elements are Bullets, and a match needs both the type and the
    // active flag.
    if (activeTasks == null) return false;
    for (int i = 0; i < activeTasks.size(); i++) {
      if (((Bullet) activeTasks.elementAt(i)).type == id) if (((Bullet) activeTasks.elementAt(
              i)).active) return true;
    }
    return false;
  }

  public void clearEffects()
  {
    for (int i = 0; i < actionQueue.length; i++) {
      // A value of -1 marks a pair free for pushEffect.
      actionQueue[i] = -1;
    }
  }

  /**
   * actionQueue holds pairs of (counter, y), so its length must be even. Counters are decremented
   * up to the first free pair (counter below 0), and the new entry goes there. Pairs after it are
   * not aged in this call.
   */
  public void pushEffect(int ranY)
  {
    int i;
    for (i = 0; i < actionQueue.length; i += 2) {
      actionQueue[i]--;
      if (actionQueue[i] < 0) break;
    }
    //队列已满时整体前移两格，新项放在末尾
    if (i >= actionQueue.length) for (int j = 2; j < actionQueue.length; j += 2) {
      i = j - 2;
      actionQueue[i] = actionQueue[j];
      actionQueue[i + 1] = actionQueue[j + 1];
    }
    actionQueue[i] = (short) fxKind;
    actionQueue[i + 1] = (short) ranY;
  }//--end

  public void tickEffects()
  {
    for (int i = 0; i < actionQueue.length; i += 2) {
      actionQueue[i]--;
    }
  }//--end

  public void updateGrid()
  {
    final int ymn = 5;
    // Spin-up is staggered: column 0 speeds up first, column 1 only once column 0 exceeds 2,
    // column 2 once column 1 exceeds 2. pageOffset counts frames with all three at speed 5, and
    // after 5 such frames they slow down in the same order.
    if (selectedIndex % 10 == 1)
    {
      if (pageOffset < 5)
      {
        if (colorTable2[5][0] < 5) colorTable2[5][0]++;
        if (colorTable2[5][0] > 2) if (colorTable2[5][1] < 5) colorTable2[5][1]++;
        if (colorTable2[5][1] > 2) if (colorTable2[5][2] < 5) colorTable2[5][2]++;
        if (colorTable2[5][0] == 5) if (colorTable2[5][1] == 5) if (colorTable2[5][2] == 5) pageOffset++;
      } else {
        if (colorTable2[5][0] > 0) colorTable2[5][0]--;
        if (colorTable2[5][0] < 3) if (colorTable2[5][1] > 0) colorTable2[5][1]--;
        if (colorTable2[5][1] < 3) if (colorTable2[5][2] > 0) colorTable2[5][2]--;
      }
    }
    for (int i = 0; i < colorTable2[0].length; i++)
    {
      if (pageOffset >= 5 && colorTable2[2][i] == 33 && colorTable2[5][i] == 0) gridCounts[2][i] = nextRandomInt() % 3;
      if (pageOffset >= 5 && colorTable2[4][i] == 139 && colorTable2[5][i] == 0) gridCounts[4][i] = nextRandomInt() % 3;
      if (pageOffset >= 5 && colorTable2[3][i] != 138 && colorTable2[5][i] == 0)
      {
        if (colorTable2[3][0] == 38) rollOutcome(difficultyLevel);
        colorTable2[5][i] = 1;
      }
      //超出下界的行接到上一行之上，循环滚动
      if (colorTable2[0][i] >= 292) colorTable2[0][i] = colorTable2[1][i] - (53 - colorTable2[5][i] * ymn);
      else colorTable2[0][i] = colorTable2[0][i] + colorTable2[5][i] * ymn;

      if (colorTable2[1][i] >= 292) colorTable2[1][i] = colorTable2[2][i] - (53 - colorTable2[5][i] * ymn);
      else colorTable2[1][i] = colorTable2[1][i] + colorTable2[5][i] * ymn;

      if (colorTable2[2][i] >= 292) colorTable2[2][i] = colorTable2[3][i] - (53 - colorTable2[5][i] * ymn);
      else colorTable2[2][i] = colorTable2[2][i] + colorTable2[5][i] * ymn;

      if (colorTable2[3][i] >= 292) colorTable2[3][i] = colorTable2[4][i] - (53 - colorTable2[5][i] * ymn);
      else colorTable2[3][i] = colorTable2[3][i] + colorTable2[5][i] * ymn;

      // Row 4 wraps relative to row 0, which has already moved this pass, so it subtracts the full
      // 53 with no step.
      if (colorTable2[4][i] >= 292) colorTable2[4][i] = colorTable2[0][i] - 53;
      else colorTable2[4][i] = colorTable2[4][i] + colorTable2[5][i] * ymn;

    }
    // Payout runs only when all three speeds are 0 after the spin. pauseTimer holds the outcome
    // set by rollOutcome; case 5 never drops score below 0. Afterwards every row is copied back
    // from gridDefault and pageOffset is cleared, so the next spin starts clean.
    if (colorTable2[5][0] == 0 && colorTable2[5][1] == 0 && colorTable2[5][2] == 0 && pageOffset >= 5)
    {
      switch (pauseTimer)//按 rollOutcome 的结果结算
      {
        case 1:
          score += difficultyBonus[difficultyLevel] * 2;
          bonusTimer3 = 20;

          break;
        case 2:
          score += difficultyBonus[difficultyLevel] * 3;
          bonusTimer3 = 20;
          break;
        case 3:
          score += difficultyBonus[difficultyLevel] * 5;
          bonusTimer3 = 20;
          break;
        case 4:
          score -= difficultyBonus[difficultyLevel];
          break;
        case 5:
          if (score > 2 * difficultyBonus[difficultyLevel]) score -= 2 * difficultyBonus[difficultyLevel];
          else score = 0;
          break;
      }
      //内容复位
      confirmed = false;
      hintShown = false;

      for (int i = 0; i < gridDefault.length; i++)
      {
        for (int j = 0; j < gridDefault[i].length; j++) {
          colorTable2[i][j] = gridDefault[i][j];
        }
      }
      pageOffset = 0;
    }

  }//--end

  public void rollOutcome(int difficulty)
  {

    int[][] pss = {
            {40, 54, 58, 98},
            {10, 30, 40, 80},
            {5, 10, 15, 70},
    };

    int tmp = nextRandomInt() % 100;
    int tmp2 = nextRandomInt() % 100;
    int tmp3 = nextRandomInt() % 100;

    // The pss thresholds are cumulative cut points on a 0..99 roll. For difficulty 0: 0..40 gives
    // outcome 1, 41..53 gives 2, 54..57 gives 3, 58..97 gives 4, and 98..99 gives 5. difficulty
    // must be 0..2.
    if (tmp <= pss[difficulty][0]) {
      // Outcome 1 gives one random column a value of 1 or 2 and the other two 0. The three indices
      // are taken mod 3, so they cover each column exactly once.
      gridCounts[3][tmp2 % 3] = nextRandomInt() % 2 + 1;
      gridCounts[3][(tmp2 + 1) % 3] = 0;
      gridCounts[3][(tmp2 + 2) % 3] = 0;
      pauseTimer = 1;
    }
    else if (tmp > pss[difficulty][0] && tmp < pss[difficulty][1]) {
      gridCounts[3][0] = 0;
      gridCounts[3][1] = 0;
      gridCounts[3][2] = 0;
      pauseTimer = 2;
    }
    else if (tmp >= pss[difficulty][1] && tmp < pss[difficulty][2]) {
      gridCounts[3][0] = 2;
      gridCounts[3][1] = 2;
      gridCounts[3][2] = 2;
      pauseTimer = 3;
    } else if (tmp >= pss[difficulty][2] && tmp < pss[difficulty][3]) {
      if (tmp2 % 2 == 0) {
        gridCounts[3][tmp3 % 3] = 0;
        gridCounts[3][(tmp3 + 1) % 3] = nextRandomInt() % 2 + 1;
        gridCounts[3][(tmp3 + 2) % 3] = nextRandomInt() % 2 + 1;
      } else {
        if (nextRandomInt() % 2 == 0) {
          gridCounts[3][tmp3 % 3] = 1;
          gridCounts[3][(tmp3 + 1) % 3] = 1;
          gridCounts[3][(tmp3 + 2) % 3] = 2;
        } else {
          gridCounts[3][tmp3 % 3] = 2;
          gridCounts[3][(tmp3 + 1) % 3] = 2;
          gridCounts[3][(tmp3 + 2) % 3] = 1;
        }
      }
      pauseTimer = 4;
    } else if (tmp >= pss[difficulty][3]) {
      gridCounts[3][0] = 1;
      gridCounts[3][1] = 1;
      gridCounts[3][2] = 1;
      pauseTimer = 5;
    }
  }//--end

  private void startLevel() {
    if (!actionFlags[17]) {
      setStage(levelPlan[currentTile * 2]);
      startAnim();
      player.begin(1);
    }
  }

  private void enterTitle() {
    prepareHeroEntry();
    startAnim();
    player.begin(1);
    delayTicks = 5;
    setState(19, 2);
  }


  private void updateSlide() {
    if (moveLock == 1)
    {
      coins++;
      // A slide lasts four frames, moving cellSize per frame unless already at the limit. Any
      // cellSize other than 10 gets one extra unit at the end, so cellSize 9 moves 37 and 10 moves
      // 40.
      if (scrollPos != scrollLimit) scrollPos += cellSize;
      if (coins == 4) {
        coins = 0;
        moveLock = 0;
        if (cellSize != 10) {
          scrollPos++;
        }
      }
    } else if (moveLock == 2) {
      coins++;
      if (scrollPos != 0) scrollPos -= cellSize;
      if (coins == 4) {
        coins = 0;
        moveLock = 0;
        if (cellSize != 10) {
          scrollPos--;
        }
      }
    }
  }


  private void updateScroll() {
    if (highScore == 1) {
      mana++;
      if (groupIndex != ammo) {
        // This uses the same four-frame rule as updateSlide, applied to groupIndex with energy as
        // the step.
        groupIndex += energy;

      }
      if (mana == 4) {
        mana = 0;
        highScore = 0;
        if (energy != 10) groupIndex++;
      }
    } else if (highScore == 2) {
      mana++;
      if (groupIndex != 0) {
        groupIndex -= energy;
      }
      if (mana == 4) {
        mana = 0;
        highScore = 0;
        if (energy != 10) {
          groupIndex--;
        }
      }
    } else if (highScore == 3)
    {
      for (int i = 0; i < scrollRows.length; i++) {
        if (scrollRows[i] > 0) {
          // Rows slide toward 0 by 30 per tick. When the last row reaches 0, every row is restored
          // from scrollRowsSaved.
          scrollRows[i] -= 2 * 15;
        } else {
          scrollRows[i] = 0;
          if (i == scrollRows.length - 1) {
            for (int i2 = 0; i2 < scrollRows.length; i2++) {
              scrollRows[i2] = scrollRowsSaved[i2];
            }
            highScore = 0;
            if (sceneId == 20) {
              bonusCount2++;
            }
          }
        }
      }
    } else if (highScore == 4)
    {
      for (int i = 0; i < columnHeights.length; i++) {
        if (columnHeights[i] < 241) {
          if (i > 0) {
            // Columns drop in a cascade: each one starts only once the column before it has
            // reached 90. Heights are capped at 241, and all reset to 0 when the last column hits
            // the cap.
            if (columnHeights[i - 1] >= 90) {
              columnHeights[i] += 2 * 15;
            }
          } else {
            columnHeights[i] += 2 * 15;
          }
        }
        else {
          columnHeights[i] = 241;
          if (i == columnHeights.length - 1) {
            for (int i2 = 0; i2 < columnHeights.length; i2++) {
              columnHeights[i2] = 0;
            }
            highScore = 0;
          }
        }
      }
    }


  }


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
              (new String()).getClass().
                      getResourceAsStream(filename);
      DataInputStream lineread = new DataInputStream(is);  //输入流,读取数据
      short ww = lineread.readShort();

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

  public void updateDemo()
  {
    if (demoState == 0)
    {
      // demoIndex climbs by one every sixth frame, up to 11, and indexes demoIntervals, so that
      // array needs at least 12 entries.
      if (demoFrame % 6 >= 5) if (demoIndex < 11) {
        demoIndex++;
      }
      // This needs an exact match. demoTimer is a running sum of intervals, so it must land on 385
      // for the demo to move to state 4.
      if (demoTimer == 385)
      {
        demoState = 4;
        if (dead)
        {
          dead = false;
          player.active = true;
          setCursorFromRegion(levelId, demoSeed);
        }
      }
    } else if (demoState == 4) {
      if (demoFrame % 100 == 90) {
        demoState = 1;
      }
    }
    else if (demoState == 1)
    {
      if (demoFrame % 6 >= 5) if (demoIndex > 0) {
        demoIndex--;
      }
      if (demoTimer > 900 && dead)
      {
        demoFrame = 0;
        demoTimer = 0;
        demoState = 0;
        demoIndex = 0;
        setStage(demoReturn);
        startAnim();
      }
    }
    demoFrame++;
    demoTimer = demoTimer + demoIntervals[demoIndex];
    // The whole demo cycle resets after 400 frames whatever state it is in.
    if (demoFrame > 20 * 20)
    {
      demoFrame = 0;
      demoTimer = 0;
      demoState = 0;
      demoIndex = 0;
    }
  }

  public void checkTriggers()
  {
    if (currentTile == -1 && !anyWon && levelId < 61) {
      queueEvent(28);
    } else
      if (levelId >= 61)
      {
        if (levelId == 61 || levelId == 62) {
          // An eventState of -1 means the tile's event has not started. Most tiles queue their
          // event once and move to 1, but tiles 3, 2 and 4 keep queuing until the player meets
          // their condition.
          if (eventState == -1) {
            queueEvent(11);
          }
          if (player.action == 8) {
            if (eventState != 2) eventState = 1;
          }
        } else if (levelId == 63) {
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

      else if (eventState == -1 && currentTile == 3 && inBattle) {
        if (eventState == -1) {
          queueEvent(31);
        }

        if (player.action == 14) {
          eventState = 1;
        }
      } else if (eventState == 1 && currentTile == 21 && inBattle) {
        if (eventState == 1) {
          queueEvent(42);
          eventState = 2;
        }
      } else if (eventState == -1 && currentTile == 2 && inBattle) {
        if (eventState == -1) {
          queueEvent(32);
        }
        if (heroLane == 14) {
          eventState = 1;
        }
      } else if (eventState == -1 && currentTile == 4 && inBattle) {
        if (eventState == -1) {
          queueEvent(33);
        }
        if (heroLane == 18) {
          eventState = 1;
        }
      } else if (eventState == -1&&currentTile==9&&inBattle) {
        if (eventState == -1) {
          queueEvent(34);
          eventState = 1;
        }
      } else if (eventState == -1 && currentTile == 28 && inBattle) {
        if (eventState == -1) {
          queueEvent(35);
          eventState = 1;
        }
      } else if (eventState == -1 && currentTile == 29 && inBattle) {
        if (eventState == -1) {
          queueEvent(36);
          eventState = 1;
        }
      } else if (eventState == -1 && currentTile == 29 && inBattle) {
        if (eventState == -1) {
          queueEvent(36);
          eventState = 1;
        }
      } else if (eventState == -5 && currentTile == -1) {
        queueEvent(37);
        eventState = -1;
      } else if (eventState == -1 && currentTile == 1 && inBattle) {
        if (eventState == -1) {
          queueEvent(38);
          eventState = 1;
        }
      } else if (eventState == -1 && currentTile == 10 && inBattle) {
        if (eventState == -1) {
          queueEvent(39);
          eventState = 1;
        }
      } else if (eventState == -1 && currentTile == 18 && inBattle) {
        if (eventState == -1) {
          queueEvent(40);
          eventState = 1;
        }
      } else if (eventState == -1 && currentTile == 19 && inBattle) {
        if (eventState == -1) {
          queueEvent(41);
          eventState = 1;
        }
      }

  }

  public void startMusic2()
  {
    try {
      player2 = Manager.createPlayer(getClass().getResourceAsStream("/data/mid/sound1.mid"),
              "audio/midi");
      // The player is only realized here; toggleMusic prefetches and starts it. The volume level
      // is on the 0..100 VolumeControl scale.
      player2.realize();
      VolumeControl vc = (VolumeControl) ((Controllable) player2).getControl("VolumeControl");
      if (vc != null) {
        vc.setLevel(60);
      }
    } catch (Exception e) {
    }
  }

  public void toggleMusic()
  {
    try {
      if (musicRunning) {
        if (player2 != null) {
          player2.prefetch();
          player2.start();
        }
      } else {
        // Closing drops the player, so startMusic2 has to run again before music can restart.
        player2.close();
        player2 = null;
      }
    } catch (Exception e) {
    }
  }

  private void handleSoftKey3(int keyCode) {
    if (menuOpen2) {
      // While menuOpen2 is set, keys 4 and 5 close the menu and key 6 changes state; otherwise the
      // keys act on host.
      switch (keyCode) {
        case 4:
        case 5:
          menuOpen2 = false;
          break;
        case 6:

          setState(2, 0);
          break;
      }
    } else {
      switch (keyCode) {
        case 4:
        case 5:
          host.reset();
          host.resume();
          break;
        case 6:
          host.resume();
          break;
      }
    }
  }

}//class
