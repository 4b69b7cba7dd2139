package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.rms.RecordStore;

public class GameState {
  public GameCanvas canvas;
  public boolean active = true;
  public int screenWidth;
  public int screenHeight;
  public boolean bonusFlag;
  public int[] statCounters;
  public int bonusScore;
  public int bonusCount;
  public int[][] puzzleGrid;
  public final byte constantLimit;
  public Actor player;
  public int cameraX;
  public int cameraY;
  public int phase;
  final byte constantStart;
  final byte constantMiddle;
  final byte constantEnd;
  final byte constantExtra;
  public int currentMapId;
  public int areaLeft;
  public int areaRight;
  public int areaTop;
  public int areaBottom;
  private InputStream resourceStream;
  private int[] attackActions;
  public int bonusIndex;
  public int selection;
  public byte puzzleRow;
  public byte puzzleColumn;
  public boolean puzzleSolved;
  public boolean[] puzzleMarks;
  public int puzzleMoves;
  public int puzzleTime;
  public int puzzleReward;
  public byte[] puzzleCells;
  public byte[] puzzleTargets;
  private RecordStore saveStore;
  private RecordStore progressStore;
  public int playerHp;
  public int money;
  public int experience;
  public byte healItems;
  public byte specialItems;
  public byte ammoItems;
  public int playerType;
  public int playerLevel;
  public int missionIndex;
  public int playerX;
  public int playerY;
  public int mapId;
  public int questId;
  public byte chapter;
  public byte chapterStep;
  public byte upgradeLevel;
  public int[] itemSlots;
  public int[] itemSlotData;
  public int[] upgrades;
  public int[] equipment;
  public byte menuIndex;
  public byte menuPage;
  public boolean[] flags;
  public int[][] attackPowers;
  public int[] specialPowers;
  public byte comboStep;
  public byte maxHealItems;
  public byte maxSpecialItems;
  public byte maxAmmoItems;
  public int stunPower;
  public int killCount;
  public int playTime;
  public boolean tutorialSeen;
  public boolean hasSaveData;
  public boolean bossCleared;
  public int[] taskProgress;
  public byte puzzleState;
  public int subState;
  public boolean extraFlag;
  public int loadedMapId;

  /**
   * map.data starts with a 4-byte big-endian length that counts itself, so a value of 1000 leaves
   * 996 body bytes. The sections follow in fixed order, each preceded by a short count: headers
   * (10 shorts each), exits (5), tiles, entities (11), task events (10), actors (10) and triggers
   * (10).
   */
  private void loadMapData() {
    byte[] sizeBuffer = new byte[4];
    int mapSize = 0;
    // Every table is cleared first. If the file cannot be opened they all stay null, and an
    // IOException part way through leaves later tables null.
    GameData.mapHeaders = null;
    GameData.mapExits = null;
    GameData.mapTiles = null;
    GameData.mapEntities = null;
    GameData.taskEvents = null;
    GameData.mapActors = null;
    GameData.mapTriggers = null;
    DataInputStream in;
    try {
      resourceStream = getClass().getResourceAsStream("/data/other/map.data");
      resourceStream.read(sizeBuffer);
      mapSize = new DataInputStream(new ByteArrayInputStream(sizeBuffer)).readInt();

      byte[] data = new byte[mapSize - 4];
      resourceStream.read(data);
      resourceStream.close();
      resourceStream = null;
      in = new DataInputStream(new ByteArrayInputStream(data));
    } catch (Exception e) {
      e.printStackTrace();
      resourceStream = null;
      return;
    }
    try {
      int count = in.readShort();
      GameData.mapHeaders = new short[count][10];
      for (int i = 0; i < GameData.mapHeaders.length; ++i)
        for (int j = 0; j < GameData.mapHeaders[i].length; ++j)
          GameData.mapHeaders[i][j] = in.readShort();
      count = in.readShort();
      GameData.mapExits = new short[count][5];
      for (int i = 0; i < GameData.mapExits.length; ++i)
        for (int j = 0; j < GameData.mapExits[i].length; ++j)
          GameData.mapExits[i][j] = in.readShort();
      count = in.readShort();
      // Tiles are nested three deep, each level with its own short count, and each innermost
      // record holds 6 shorts.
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
      GameData.mapEntities = new short[count][][];
      for (int i = 0; i < GameData.mapEntities.length; ++i) {
        int count2 = in.readShort();
        GameData.mapEntities[i] = new short[count2][];
        for (int j = 0; j < GameData.mapEntities[i].length; ++j) {
          count2 = 11;
          GameData.mapEntities[i][j] = new short[count2];
          for (int k = 0; k < GameData.mapEntities[i][j].length; ++k)
            GameData.mapEntities[i][j][k] = in.readShort();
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

      byte[] idMap = (new byte[]{
        8, 12, 47, 0, 1, 2, 3, 5, 6, 7, 9, 10, 11, 12
      });
      count = in.readShort();
      GameData.mapActors = new short[count][][];
      for (int i = 0; i < GameData.mapActors.length; ++i) {
        int count2 = in.readShort();
        GameData.mapActors[i] = new short[count2][];
        for (int j = 0; j < GameData.mapActors[i].length; ++j) {
          count2 = 10;
          GameData.mapActors[i][j] = new short[count2];
          for (int k = 0; k < GameData.mapActors[i][j].length; ++k)
            GameData.mapActors[i][j][k] = in.readShort();
          // Each raw actor id is used as an index into idMap, so it must be 0 to 13. For example,
          // a raw 2 becomes 47. Any other value throws an exception that the IOException handler
          // does not catch.
          GameData.mapActors[i][j][0] = (short) idMap[GameData.mapActors[i][j][0]];
          // Field 3 is collapsed to 1 when positive. Zero and negative values are left as read.
          if (GameData.mapActors[i][j][3] > 0) {
            GameData.mapActors[i][j][3] = 1;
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
   * Replaces GameData.taskEvents with the tables in /data/task/t<question>.data. For example,
   * question 3 reads t3.data. The file has the same length header as map.data.
   */
  private void loadTaskData(int question) {
    byte[] taskData = new byte[4];
    int idx = 0;
    GameData.taskEvents = null;

    DataInputStream in;
    try {
      resourceStream = this.getClass()
              .getResourceAsStream(
                      (new StringBuffer())
                              .append("/data/task/t")
                              .append(question)
                              .append(".data")
                              .toString());
      resourceStream.read(taskData);
      idx = new DataInputStream(new ByteArrayInputStream(taskData)).readInt();

      byte[] body = new byte[idx - 4];
      resourceStream.read(body);
      resourceStream.close();
      resourceStream = null;
      in = new DataInputStream(new ByteArrayInputStream(body));
    } catch (Exception e) {
      e.printStackTrace();
      resourceStream = null;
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

  private void loadUiData() {
    byte[] uiHeader = new byte[4];
    GameData.uiParts = (short[][][]) null;
    byte[] typeOffsets = new byte[]{
            9, 10, 11, 12, 21, 23
    };
    int uiSize = 0;

    DataInputStream uiStream;
    try {
      resourceStream = getClass().getResourceAsStream("/data/other/ui.data");
      resourceStream.read(uiHeader);
      uiSize = new DataInputStream(new ByteArrayInputStream(uiHeader)).readInt();

      byte[] uiData = new byte[uiSize - 4];
      resourceStream.read(uiData);
      resourceStream.close();
      resourceStream = null;
      uiStream = new DataInputStream(new ByteArrayInputStream(uiData));
    } catch (Exception e) {
      e.printStackTrace();
      resourceStream = null;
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
            // Overwrites the fifth short read from the file.
            GameData.uiParts[i][j][4] = typeOffsets[k];
            if (GameData.uiParts[i][j][0]
                    < GameData.uiImages[GameData.uiParts[i][j][4]].length) {
              break;
            }
            GameData.uiParts[i][j][0] -=
                GameData.uiImages[GameData.uiParts[i][j][4]].length;
          }
        }
      }
    } catch (IOException localIOException1) {
    }
  }

  private void updateBounds(Actor enemy, int mode) {
    if (enemy.active) {
      short frameId = GameData.actionFrames[enemy.type][enemy.action][enemy.frame][0];
      // Facing 0 adds the box offsets to x. Facing 1 mirrors them, so a box from 2 to 10 at x =
      // 100 spans 90 to 98. Any other facing leaves the horizontal bounds unchanged.
      if (enemy.facing == 0) {
        enemy.bodyLeft = enemy.x + GameData.bodyBoxes[enemy.type][frameId][0];
        enemy.bodyRight = enemy.x + GameData.bodyBoxes[enemy.type][frameId][2];
        enemy.attackLeft =
            enemy.x + GameData.attackBoxes[enemy.type][frameId][0];
        enemy.attackRight =
            enemy.x + GameData.attackBoxes[enemy.type][frameId][2];
      } else if (enemy.facing == 1) {
        enemy.bodyLeft = enemy.x - GameData.bodyBoxes[enemy.type][frameId][2];
        enemy.bodyRight = enemy.x - GameData.bodyBoxes[enemy.type][frameId][0];
        enemy.attackLeft =
            enemy.x - GameData.attackBoxes[enemy.type][frameId][2];
        enemy.attackRight =
            enemy.x - GameData.attackBoxes[enemy.type][frameId][0];
      }
      enemy.bodyTop = enemy.y + GameData.bodyBoxes[enemy.type][frameId][1];
      enemy.bodyBottom = enemy.y + GameData.bodyBoxes[enemy.type][frameId][3];
      enemy.attackTop = enemy.y + GameData.attackBoxes[enemy.type][frameId][1];
      enemy.attackBottom = enemy.y + GameData.attackBoxes[enemy.type][frameId][3];
      // Converts to screen space with a 32-pixel margin on every side, so actors just off screen
      // still count.
      enemy.onScreen = isClipMe(enemy.x + cameraX, enemy.y + cameraY, -32, -32, screenWidth + 32, screenHeight + 32);
      // inArea latches: once a camp-2 actor has entered the area it is never cleared here.
      if (!enemy.inArea && enemy.camp == 2) {
        enemy.inArea = isClipMe(enemy.x, enemy.y, areaLeft, areaTop, areaRight, areaBottom);
      }
      // A box with zero width or height counts as no box.
      enemy.hasAttackBox = enemy.attackTop != enemy.attackBottom && enemy.attackLeft != enemy.attackRight;
      enemy.hasBodyBox = enemy.bodyLeft != enemy.bodyRight && enemy.bodyTop != enemy.bodyBottom;
      if (enemy.powerIndex != -1) {
        enemy.power = attackPowers[enemy.type][enemy.powerIndex];
      }

      // A negative mode only refreshes power and skips the health, range and guard checks. These
      // later checks read player, so it must be non-null for other modes.
      if (mode < 0) {
        if (enemy.action == 11) {
          // Action 11 hits for three times the power of attack slot 2.
          enemy.power = attackPowers[enemy.type][2] * 3;
        } else if (enemy.action == 14) {
          enemy.power = specialPowers[enemy.type];
        }
        return;
      }

      // Integer division applies, so maxHp 1000 weakens below 400 and maxHp 7 weakens below 2.
      if (!enemy.weakened && enemy.hp < enemy.maxHp / 5 * 2) {
        enemy.weakened = true;
      }

      // The distance range includes its minimum and excludes its maximum.
      enemy.inAttackRange = isInList(enemy.action, attackActions) && enemy.facing != player.facing && enemy.distance >= GameData.attackRanges[enemy.type][player.type][0] && enemy.distance < GameData.attackRanges[enemy.type][player.type][1];

      // This is re-requested on every call while hp stays below a fifth of maxHp. When maxHp is
      // under 5, the threshold is 0 and it never fires.
      if (!enemy.noRetreat && enemy.hp < enemy.maxHp / 5) {
        enemy.nextAction = 17;
      }

      enemy.guarding = enemy.action == 13 && enemy.facing != player.facing && enemy.camp == 2;
    }
  }

  /**
   * All four edges are inclusive.
   */
  public boolean isClipMe(int px, int py, int left, int top, int right, int bottom) {
    return px >= left && px <= right && py >= top && py <= bottom;
  }

  public boolean isCollision(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, int bottom2) {
    // The overlap test is strict, so boxes that only touch edges do not collide.
    return left1 < right2 && right1 > left2 && top1 < bottom2 && bottom1 > top2;
  }

  private boolean isHit(Actor attacker, Actor target) {
    return attacker.hasAttackBox && target.hasBodyBox && isCollision(attacker.attackLeft, attacker.attackTop, attacker.attackRight, attacker.attackBottom, target.bodyLeft, target.bodyTop, target.bodyRight, target.bodyBottom);
  }

  /**
   * A null list contains nothing.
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
    actor.nextAction = 20;
    actor.actionTimer = 12;
    // Both values are truncated to a byte.
    actor.hitPower = ((byte) stunPower);
    actor.hitKind = ((byte) blocked);
  }

  public void initPuzzle() {
    setState(24, 2);
    // Assumes at least five rows, each as long as row 0, and fills every cell with 0, 1 or 2.
    for (int line = 0; line < puzzleGrid[0].length; line++) {
      puzzleGrid[0][line] = (nextRandomInt() % 3);
      puzzleGrid[1][line] = (nextRandomInt() % 3);
      puzzleGrid[2][line] = (nextRandomInt() % 3);
      puzzleGrid[3][line] = (nextRandomInt() % 3);
      puzzleGrid[4][line] = (nextRandomInt() % 3);
    }

    puzzleRow = 0;
    puzzleColumn = 0;
    puzzleMoves = 0;
    puzzleTime = 0;
    puzzleReward = 0;
    puzzleState = 0;
    puzzleSolved = false;
  }

  public void resetRound() {
    // The reward is banked before being zeroed, so calling this twice does not pay it twice.
    money += puzzleReward;
    puzzleReward = 0;
    puzzleCells = null;
    puzzleTargets = null;
    puzzleMarks = null;
    abortStage();
    canvas.refresh();
    setState(5, 2);
  }

  public void resetDefaults() {
    playerHp = 1000;
    money = 500;
    experience = 0;
    healItems = 6;
    specialItems = 8;
    ammoItems = 25;
    playerType = 0;
    playerLevel = 6;
    missionIndex = 0;
    playerX = 98;
    playerY = 148;
    mapId = 61;
    currentMapId = 61;

    questId = -1;
    chapter = 1;
    chapterStep = 0;
    itemSlots = null;
    // Every slot starts at -1.
    itemSlots = new int[63];
    for (int index = 0; index < itemSlots.length; ++index) itemSlots[index] = -1;
    upgrades = null;
    upgrades = new int[20];
    equipment = null;
    equipment = new int[8];
    upgradeLevel = 0;
    killCount = 0;
    playTime = 0;

    tutorialSeen = false;
    bossCleared = false;
    taskProgress = null;
    taskProgress = new int[9];
    itemSlotData = null;
    // Three ints per item slot, 189 in all.
    itemSlotData = new int[itemSlots.length * 3];

    // statCounters is reused, not reallocated, so it must already exist.
    for (int index = 0; index < statCounters.length; ++index) statCounters[index] = 0;

    bonusScore = 0;
    bonusCount = 0;
    bonusIndex = 0;
    bonusFlag = false;
  }

  /**
   * Fields are read in exactly the order saveRecord writes them, so any field added, removed or
   * resized must change both methods together. The array loops take their lengths from arrays that
   * already exist, so resetDefaults must have run first. With those sizes a record is 1226 bytes
   * plus 4 per statCounters entry.
   */
  private void loadRecord() {
    try {
      saveStore = RecordStore.openRecordStore("UFO", true);
      byte[] bytes = new byte[saveStore.getRecordSize(1)];
      byte[] dst = saveStore.getRecord(1);

      ByteArrayInputStream byteStream = new ByteArrayInputStream(dst);
      DataInputStream in = new DataInputStream(byteStream);

      playerHp = in.readInt();
      money = in.readInt();
      experience = in.readInt();
      healItems = in.readByte();
      specialItems = in.readByte();
      ammoItems = in.readByte();
      playerType = in.readInt();
      playerLevel = in.readInt();
      missionIndex = in.readInt();
      playerX = in.readInt();
      playerY = in.readInt();
      loadedMapId = mapId = in.readInt();
      questId = in.readInt();
      chapter = in.readByte();
      chapterStep = in.readByte();

      for (int index = 0; index < itemSlots.length; ++index) {
        itemSlots[index] = in.readInt();
      }

      for (int index = 0; index < upgrades.length; ++index) {
        upgrades[index] = in.readInt();
        if (upgrades[index] < 0) {
          upgrades[index] = 0;
        }
      }

      upgradeLevel = in.readByte();
      killCount = in.readInt();
      playTime = in.readInt();
      tutorialSeen = in.readBoolean();
      bossCleared = in.readBoolean();

      for (int index = 0; index < taskProgress.length; ++index) {
        taskProgress[index] = in.readInt();
      }

      for (int index = 0; index < itemSlotData.length; ++index) {
        itemSlotData[index] = in.readInt();
      }

      for (int index = 0; index < equipment.length; ++index) {
        equipment[index] = in.readInt();
        if (equipment[index] < 0) {
          equipment[index] = 0;
        }
      }

      applySavedState();
      // Each upgrade level adds 2 to the base capacity. For example, upgrades[4] = 2 gives 10. The
      // byte cast wraps once the sum passes 127.
      maxHealItems = (byte) (6 + upgrades[4] * 2);
      maxSpecialItems = (byte) (8 + upgrades[16] * 2);
      maxAmmoItems = (byte) (25 + upgrades[18] * 2);
      // Heal equipment replaces the upgrade-based heal cap rather than adding to it. For example,
      // equipment[1] = 1 gives 18, and a larger stored healItems is cut down to it.
      if (equipment[1] > 0) {
        maxHealItems = (byte) (14 + equipment[1] * 4);
        if (healItems > maxHealItems) {
          healItems = maxHealItems;
        }
      }

      for (int index = 0; index < statCounters.length; ++index) {
        statCounters[index] = in.readInt();
      }

      bonusScore = in.readInt();
      bonusCount = in.readInt();
      bonusIndex = in.readInt();

      bonusFlag = in.readBoolean();
      extraFlag = in.readBoolean();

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

  private void openProgressStore() {
    try {
      progressStore = RecordStore.openRecordStore("UFODX", true);
      // The one-byte record is only a marker in this store. resetDefaults and saveRecord write the
      // defaults to record 1 of the "UFO" store, not this one.
      if (progressStore.getNumRecords() <= 0) {
        byte[] initial = new byte[1];
        initial[0] = 0;
        progressStore.addRecord(initial, 0, initial.length);
        resetDefaults();
        saveRecord();
        hasSaveData = false;
      } else {
        hasSaveData = true;
      }
    } catch (Exception e) {
    } finally {
      try {
        progressStore.closeRecordStore();
      } catch (Exception closeError) {
      }
    }
  }

  private void openSaveStore() {
    try {
      saveStore = RecordStore.openRecordStore("UFO", true);
      // A new store has no records, so a one-byte placeholder is added first. It becomes record 1,
      // which lets saveRecord replace it with setRecord(1, ...).
      if (saveStore.getNumRecords() <= 0) {
        byte[] initial = new byte[1];
        initial[0] = 0;
        saveStore.addRecord(initial, 0, initial.length);
        resetDefaults();
        saveRecord();
        hasSaveData = false;
      } else {
        hasSaveData = true;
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
   * Copies the live player into the saved fields first, so the record reflects the current
   * position and hp, not the last loaded values.
   */
  private void saveRecord() {
    try {
      saveStore = RecordStore.openRecordStore("UFO", true);
      DataOutputStream out = null;
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      out = new DataOutputStream(byteStream);

      if (player != null) {
        playerHp = player.hp;
        playerType = player.type;
        playerLevel = player.level;
        playerX = player.x;
        playerY = player.y;
      }

      mapId = currentMapId;

      out.writeInt(playerHp);
      // Money is clamped to 0 in the field itself as well as in the record.
      if (money < 0) {
        money = 0;
      }

      out.writeInt(money);
      out.writeInt(experience);
      out.writeByte(healItems);
      out.writeByte(specialItems);
      out.writeByte(ammoItems);
      out.writeInt(playerType);
      out.writeInt(playerLevel);
      out.writeInt(missionIndex);
      out.writeInt(playerX);
      out.writeInt(playerY);
      out.writeInt(mapId);
      out.writeInt(questId);
      out.writeByte(chapter);
      out.writeByte(chapterStep);

      for (int index = 0; index < itemSlots.length; ++index) {
        out.writeInt(itemSlots[index]);
      }

      for (int index = 0; index < upgrades.length; ++index) {
        out.writeInt(upgrades[index]);
      }

      out.writeByte(upgradeLevel);
      out.writeInt(killCount);
      out.writeInt(playTime);

      out.writeBoolean(tutorialSeen);
      out.writeBoolean(bossCleared);

      for (int index = 0; index < taskProgress.length; ++index) {
        out.writeInt(taskProgress[index]);
      }

      for (int index = 0; index < itemSlotData.length; ++index) {
        out.writeInt(itemSlotData[index]);
      }

      for (int index = 0; index < equipment.length; ++index) {
        out.writeInt(equipment[index]);
      }

      for (int index = 0; index < statCounters.length; ++index) {
        out.writeInt(statCounters[index]);
      }

      out.writeInt(bonusScore);
      out.writeInt(bonusCount);
      out.writeInt(bonusIndex);

      out.writeBoolean(bonusFlag);
      out.writeBoolean(extraFlag);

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
}
