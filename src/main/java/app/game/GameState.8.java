package app.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.media.control.VolumeControl;

public class GameState {

    public GameCanvas canvas;
    public boolean soundEnabled = true;
    public final byte keyUp;
    public int introTimer;
    public int totalScore;
    public int cursor;
    public boolean hasItem;
    public int enemyCount;
    public int bonusCount;
    public boolean finished;
    public int difficulty2;
    public int cooldown;
    public boolean hasOffer;
    public int[] levelFlags;
    public int chosenBox;
    public final byte keyDown;
    public final byte keyLeft;
    private VolumeControl volumeControl;
    public Actor player;
    public Actor[] actors;
    private byte[][] imageBytes;
    final byte keyRight;
    final byte keyFire;
    final byte keySoft;
    public int actionDelay;
    private InputStream stream;
    public boolean autoCast;
    public boolean autoHeal;
    public int actorIndex;
    public int activeIndex;
    private byte[] npcLevels;
    public short[][][] npcBounds;
    public int mapWidth;
    public int mapHeight;
    public int distance;
    public int viewX;
    public int viewY;
    public int comboTimer;
    private final byte keyBack;
    public byte[][] mapLayers;
    public byte selectedItem;
    public byte selectedMenu;
    public boolean[] unlocked;
    public int[] costs;
    public byte activeEffects;
    public Effect[] effects;
    public byte playerEffect;
    public byte healEffect;
    public byte fireCooldown;
    public boolean blocked2;
    public boolean lastBlocked;
    public int frameCounter;
    public byte nextAction;
    public byte actionTimer;
    public byte actionDuration;
    public byte[] eventQueue;
    public boolean inBattle;
    public boolean autoRepeat;
    public int collidedIndex;
    public Vector activeTasks;
    public byte[] flagAIndices;
    public byte[] flagBIndices;
    public byte[] flagCIndices;
    public boolean useIndices;
    public byte[] flagDIndices;
    public byte triggerIndex;
    public boolean triggerEnabled;
    public Entity[] entities;
    public byte pauseMode;
    public int[] scores;
    public boolean paused;
    public boolean gameOver;
    public int cooldown2;
    public int effectCursor;
    public short[] actionQueue;
    public int timeLeft;
    public int[][] spriteRows;

    private void tickActors() {
        if (actors == null) return;
        for (int i = 0; i < actors.length; i++) {
            // Actors whose timer is at or above its maximum, and actors in state 6, are skipped.
            if (actors[i].deathTimer >= actors[i].deathTimerMax || actors[i].state == 6) continue;
            if (actors[i].state != 2 && actors[i].state != 2) {
                actors[i].nextState = actors[i].state == 6 ? 2 : 2;
            }
            actors[i].setAction(actors[i].nextState);
            actors[i].deathTimer--;
            // This fires once per actor, on the tick its timer reaches deathTimerMax - 3. The
            // trigger row must name this actor's type in column 3 and hold 1 in column 2.
            if (actors[i].deathTimer == actors[i].deathTimerMax - 3 && triggerEnabled && triggerIndex >= 0
                    && triggerIndex < GameData.triggerTable.length
                    && GameData.triggerTable[triggerIndex][3] == actors[i].typeId
                    && GameData.triggerTable[triggerIndex][2] == 1) {
                startBonusRound();
            }
            // blink while dying: slowly at first, faster near the end
            if (actors[i].deathTimer > 8) {
                actors[i].visible = actors[i].deathTimer / 4 % 2 == 0;
            } else if (actors[i].deathTimer > 0) {
                // Over the last eight ticks it is visible at 8, 5, 4 and 1.
                actors[i].visible = actors[i].deathTimer / 2 % 2 == 0;
            }
            if (actors[i].deathTimer == 0) {
                if (hasItem) {
                    enemyCount--;
                    if (enemyCount == 0) {
                        // bonusCount indexes the current wave row. It moves forward by the stored
                        // value plus one, so a value of 2 at index 0 moves it to 3. A non-negative
                        // entry there starts another wave. A negative one ends the level.
                        bonusCount += GameData.waveTable[cursor][bonusCount] + 1;
                        if (GameData.waveTable[cursor][bonusCount] >= 0) {
                            hasOffer = false;
                            cooldown = 0;
                            difficulty2 = 0;
                            introTimer = 11;
                            setState(33, 2);
                        } else {
                            // On the last level the box's flag is reset to 0 and the game is
                            // marked finished. Otherwise the next level index is stored for the
                            // chosen box.
                            if (cursor == GameData.waveTable.length - 1) {
                                levelFlags[chosenBox] = 0;
                                introTimer = 30;
                                setState(33, 2);
                                finished = true;
                            } else {
                                introTimer = 30;
                                setState(33, 2);
                                cursor++;
                                levelFlags[chosenBox] = cursor;
                            }
                            // This runs only when a level ends, after levelFlags has been updated.
                            saveRecord();
                        }
                    }
                }
                actors[i].visible = false;
                distance += costs[actors[i].typeId];
                comboTimer += GameData.typeBonus[actors[i].typeId];
                fireCooldown = (byte) currentLevel();
                if (autoRepeat && isUnitClear(actors[i].groupId)) {
                    moveUnitsOff(actors[i].groupId);
                }
            }
            // This clears for any actor processed this tick, not only one whose timer reached
            // zero.
            if (i == activeIndex) {
                activeIndex = -1;
            }
        }
    }

    private void buildSpriteRows() {
        if (player == null) return;
        // The first pass counts and the second pass fills. An array stays null when its count is
        // zero. Indices are stored as bytes, so only the first 128 task positions keep their
        // value.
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
        // There is one row for the player, one per visible active actor and one per drawable
        // bullet. countActiveActors uses the same visible-and-active test as the fill loop below,
        // so the row count matches.
        spriteRows = new int[heroCount + activeCount + flagBCount][5];
        int row = 0;
        if (heroCount != 0) {
            setSpriteRow(row++, player.typeId, player.state, player.anim, player.animFrame, player.x, player.y, player.facing, -1, player.overlayAnim, player.overlayFrame, player.overlayMode);
        }
        if (activeCount != 0) {
            for (int k = 0; k < actors.length; k++) {
                if (actors[k].visible && actors[k].active) {
                    setSpriteRow(row++, actors[k].typeId, actors[k].state, actors[k].anim, actors[k].animFrame, actors[k].x, actors[k].y, actors[k].facing, -1, actors[k].overlayAnim, actors[k].overlayFrame, player.overlayMode);
                }
            }
        }
        if (flagBCount != 0) {
            for (int k = 0; k < flagBIndices.length; k++) {
                // Bullet rows carry -10 as their id and the bullet's task index as their kind.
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
                    Object obj = null;
                }
            }
        }
    }

    private void setSpriteRow(int row, int id, int kind, int x, int y, int px, int py, int frame, int flag, int w1, int w2, int w3) {
        // This is the twelve-entry row layout. Each call replaces the row allocated by
        // buildSpriteRows.
        int[] values = {id, kind, x, y, px, py, 0, frame, flag, w1, w2, w3};
        spriteRows[row] = values;
    }

    private int countActiveActors() {
        int count = 0;
        if (actors != null) {
            for (int i = 0; i < actors.length; i++) {
                if (actors[i].visible && actors[i].active) count++;
            }
        }
        return count;
    }

    /**
     * When no slot is free, this returns slot 0, so the caller restarts whatever effect is there.
     */
    private byte findFreeEffect() {
        for (int i = 0; i < effects.length; i++) {
            if (effects[i].free) return (byte) i;
        }
        return 0;
    }

    /**
     * This is a linear scan over animInfo, matching columns 0 and 1. It returns -1 when nothing
     * matches.
     */
    private byte findEntry(int first, int second) {
        for (int k = 0; k < GameData.animInfo.length; k++) {
            if (first == GameData.animInfo[k][0] && second == GameData.animInfo[k][1]) return (byte) k;
        }
        return -1;
    }

    private void tickFrame() {
        cooldown2--;
        updateDemo();
        if (activeTasks != null) {
            updateCollisions();
        }

        // An effect at effectCursor is released only when collidedIndex is -1.
        if (collidedIndex == -1) {
            if (effectCursor != -1) {
                effects[effectCursor].free = true;
                effectCursor = -1;
            }
        }

        // A fade starts only when blocked2 changes. lastBlocked holds the previous value, so a
        // steady state starts no new fade.
        if (blocked2 != lastBlocked) {
            lastBlocked = blocked2;
            if (blocked2) {
                startFade(-12, 0);
            } else {
                startFade(0, -12);
            }
        }

        // Each auto effect keeps one slot while its flag is on and gives it back once the flag
        // turns off.
        if (!autoCast && playerEffect >= 0) {
            if (!effects[playerEffect].free) effects[playerEffect].free = true;
            playerEffect = -1;
        }
        // The cast effect starts only while the player is in state 0. It is placed 60 above the
        // player.
        if (autoCast && player.state == 0 && playerEffect < 0) {
            playerEffect = findFreeEffect();
            effects[playerEffect].start(2, 0, player.x, player.y - 60, -1, 0, 1);
        }

        if (!autoHeal && healEffect >= 0) {
            if (!effects[healEffect].free) effects[healEffect].free = true;
            healEffect = -1;
        }
        // The heal effect follows the actor at actorIndex, 40 above it.
        if (autoHeal && healEffect < 0) {
            healEffect = findFreeEffect();
            effects[healEffect].start(2, 0, actors[actorIndex].x, actors[actorIndex].y - 40, -1, 0, 1);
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
        // While actionDelay is positive, the action timer, event queue, action queue and round
        // update all wait. Effects still animate.
        if (actionDelay > 0) {
            return;
        }
        if (nextAction >= 0) {
            // Because actionTimer is incremented before the test, a duration of 3 clears the
            // action on the fourth tick. Action 28 is never cleared and keeps repeating.
            if (++actionTimer > actionDuration) {
                actionTimer = 0;
                if (nextAction != 28) {
                    nextAction = -1;
                }
            }
        } else if (eventQueue[0] >= 0) {
            handleActionEvent(eventQueue[0]);
            for (int i = 0; i < eventQueue.length - 1; i++) {
                eventQueue[i] = eventQueue[i + 1];
            }
            eventQueue[eventQueue.length - 1] = -1;
        }
        if (actionQueue[0] >= 0) {
            tickEffects();
        }
        if (inBattle) {
            updateRound();
        }
    }

    private void sendCommand(int command) {
        canvas.handleCommand(command);
    }

    private void sendSignal(int signal) {
        canvas.handleSignal(signal);
    }

    private void sendValues(int[] values) {
        canvas.handleValues(values);
    }

    private void sendIndexedValues(int index, int[] values) {
        canvas.handleIndexedValues(index, values);
    }

    /**
     * This reads /data/other/m<mapId>.data. If opening or reading fails, it returns early and the
     * module table keeps its old entry.
     */
    private void loadMapData(int mapId) {
        byte[] header = new byte[4];
        int unusedCount = 0;
        Object placeholder = null;
        DataInputStream stream;
        try {
            this.stream = getClass()
                    .getResourceAsStream(new StringBuffer().append("/data/other/m").append(mapId).append(".data")
                    .toString());
            this.stream.read(header);
            // The first four bytes are a big-endian int giving the whole file length, header
            // included. The body is the rest, so a value of 1004 gives a 1000-byte body.
            byte[] body = new byte[new DataInputStream(new ByteArrayInputStream(header)).readInt() - 4];
            Object placeholder1 = null;
            this.stream.read(body);
            this.stream.close();

            this.stream = null;
            stream = new DataInputStream(new ByteArrayInputStream(body));
            Object placeholder2 = null;
        } catch (Exception ex) {
            ex.printStackTrace();
            Object placeholder1 = null;
            return;
        }

        // If the count cannot be read, the slot stays null.
        GameData.modules[mapId] = null;
        try {
            // Counts are stored negated in the file. A stored -12 gives 12 rows of four shorts.
            GameData.modules[mapId] = new short[-stream.readShort()][4];
            for (int row = 0; row < GameData.modules[mapId].length; row++) {
                for (int col = 0; col < GameData.modules[mapId][row].length; col++) {
                    GameData.modules[mapId][row][col] = stream.readShort();
                }
            }

        } catch (IOException ex) {
        }
    }

    /**
     * The module tables for every image in imageIds[npcId] must be loaded first, because part
     * indices are resolved against them.
     */
    private void loadNpcData(int npcId) {
        byte[] header = new byte[4];
        int unusedCount = 0;
        Object placeholder = null;
        DataInputStream stream;
        try {
            this.stream = getClass()
                    .getResourceAsStream(new StringBuffer().append("/data/npc/").append(GameData.npcFiles[npcId]).append(".data")
                    .toString());
            this.stream.read(header);
            byte[] body = new byte[new DataInputStream(new ByteArrayInputStream(header)).readInt() - 4];
            Object placeholder1 = null;
            this.stream.read(body);
            this.stream.close();

            this.stream = null;
            stream = new DataInputStream(new ByteArrayInputStream(body));
            Object placeholder2 = null;
        } catch (Exception ex) {
            ex.printStackTrace();
            Object placeholder1 = null;
            return;
        }

        try {
            // The sections come in fixed order: frame rectangles, hit rectangles, frame parts,
            // then animations.
            GameData.frameRects[npcId] = new short[-stream.readShort()][4];
            for (int row = 0; row < GameData.frameRects[npcId].length; row++) {
                for (int col = 0; col < GameData.frameRects[npcId][row].length; col++) {
                    GameData.frameRects[npcId][row][col] = stream.readShort();
                }
            }

            GameData.hitRects[npcId] = new short[-stream.readShort()][4];
            for (int row = 0; row < GameData.hitRects[npcId].length; row++) {
                for (int col = 0; col < GameData.hitRects[npcId][row].length; col++) {
                    GameData.hitRects[npcId][row][col] = stream.readShort();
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
                        // The loop turns the global module index in column 0 into an index local
                        // to one image. Column 4 holds that image. For example, with imageIds [a,
                        // b], modules[a].length 10 and global index 13, the index drops to 3 and
                        // column 4 becomes b. If the index passes every image, column 4 keeps the
                        // last id and column 0 keeps the leftover.
                        if (GameData.frameParts[npcId][row][col][0] < GameData.modules[GameData.frameParts[npcId][row][col][4]].length) {
                            break;
                        }
                        GameData.frameParts[npcId][row][col][0] -= GameData.modules[GameData.frameParts[npcId][row][col][4]].length;
                    }
                }
            }

            GameData.animFrames[npcId] = new short[-stream.readShort()][][];
            for (int row = 0; row < GameData.animFrames[npcId].length; row++) {
                GameData.animFrames[npcId][row] = new short[-stream.readShort()][2];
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
                // findEntry returns -1 when no animInfo row has this npc and animation. That row
                // is then left untouched.
                byte entry = findEntry(npcId, row);
                GameData.animInfoIndex[npcId][row] = (byte) entry;
                if (entry >= 0) {
                    GameData.animInfo[entry][2] = (byte) last;
                    // This indexes frameParts with the last frame of the animation. frameParts
                    // must therefore be read before animFrames, which the file order already
                    // ensures.
                    int lastIdx = GameData.frameParts[npcId][last].length - 1;
                    GameData.animInfo[entry][4] = (byte) GameData.frameParts[npcId][last][lastIdx][2];
                    GameData.animInfo[entry][5] = (byte) GameData.frameParts[npcId][last][lastIdx][3];
                    GameData.animInfo[entry][6] = (byte) GameData.frameParts[npcId][last][lastIdx][1];
                    // total is the sum of every frame's duration in column 1. Stored as a byte, it
                    // keeps its value only from -128 to 127.
                    GameData.animInfo[entry][7] = (byte) total;
                }
            }

            // This needs frameRects and animFrames already filled. An empty set gives a null
            // entry.
            npcBounds[npcId][0] = computeBounds(npcId, 8);
            npcBounds[npcId][1] = computeBounds(npcId, 9);
            npcBounds[npcId][2] = computeBounds(npcId, 10);
            npcBounds[npcId][3] = computeBounds(npcId, 11);
            npcBounds[npcId][4] = computeBounds(npcId, 14);

            // The level counts how many of animation sets 8, 9 and 10 have frames, then takes one
            // off for ids 9 to 18 and 21. For example, npc 12 with all three sets present gets 2.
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
     * This takes the union box over every frame of one animation set: the minimum of columns 0 and
     * 1 and the maximum of columns 2 and 3. It returns null when the set is empty.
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
        // Slots 4 and 5 are columns 2 and 0 negated and swapped. With column 0 at -10 and column 2
        // at 20, they become -20 and 10.
        bounds[4] = (short) (-bounds[2]);
        bounds[5] = (short) (-bounds[0]);
        return bounds;
    }

    /**
     * Part indices are resolved against the images listed in imageIds[29].
     */
    private void loadEffectData() {
        byte[] header = new byte[4];
        int unused = 0;
        Object placeholder = null;
        DataInputStream stream;
        try {
            this.stream = getClass().getResourceAsStream("/data/other/effect.data");
            this.stream.read(header);
            byte[] body = new byte[new DataInputStream(new ByteArrayInputStream(header)).readInt() - 4];
            Object placeholder1 = null;
            this.stream.read(body);
            this.stream.close();

            this.stream = null;
            stream = new DataInputStream(new ByteArrayInputStream(body));
            Object placeholder2 = null;
        } catch (Exception ex) {
            ex.printStackTrace();
            Object placeholder1 = null;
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
                        if (GameData.effectParts[i][j][0] < GameData.modules[GameData.effectParts[i][j][4]].length) {
                            break;
                        }
                        GameData.effectParts[i][j][0] -= GameData.modules[GameData.effectParts[i][j][4]].length;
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
     * Part indices are resolved against the images listed in imageIds[30].
     */
    private void loadPropData() {
        byte[] header = new byte[4];
        int unused = 0;
        Object placeholder = null;
        DataInputStream stream;
        try {
            this.stream = getClass().getResourceAsStream("/data/other/prop.data");
            this.stream.read(header);
            byte[] body = new byte[new DataInputStream(new ByteArrayInputStream(header)).readInt() - 4];
            Object placeholder1 = null;
            this.stream.read(body);
            this.stream.close();

            this.stream = null;
            stream = new DataInputStream(new ByteArrayInputStream(body));
            Object placeholder2 = null;
        } catch (Exception ex) {
            ex.printStackTrace();
            Object placeholder1 = null;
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
                        if (GameData.propParts[i][j][0] < GameData.modules[GameData.propParts[i][j][4]].length) {
                            break;
                        }
                        GameData.propParts[i][j][0] -= GameData.modules[GameData.propParts[i][j][4]].length;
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
}
