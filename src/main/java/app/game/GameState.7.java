package app.game;
import java.util.Vector;

public class GameState
{
	int				damageFactor;
	public boolean	strongBasicAttack;
	public boolean	inputLocked;
	public int		damageBase;
	public final byte	stateIdle;
	public final byte	stateRunning;
	public final byte	statePaused;
	public int		keyState;
	public Actor	player;
	public Actor[]	enemies;
	public int		gameMode;
	final byte		layerBack;
	final byte		layerMid;
	final byte		layerFront;
	public int		currentRoom;
	public int		previousRoom;
	public int		minX;
	public int		maxX;
	public int		minY;
	public int		maxY;
	public int		hitsTaken;
	public boolean	playerInEnemyRange;
	public boolean	enemyNearPlayer;
	public int		nearEnemyIndex;
	public int		lastHitEnemy;
	private int[]	blockingActions;
	public short[][][]	hitBoxes;
	public int		score;
	public byte		charges0;
	public byte		charges1;
	public byte		charges2;
	public int		stageIndex;
	public byte		difficultyLevel;
	public int[]	inventory;
	public int[]	skillProgress;
	public boolean	canUseDoors;
	private final byte	stepSize;
	public boolean[]	flags;
	public Effect[]	effects;
	public int[]	enemyScores;
	public Effect[]	indicators;
	public short[][]	hotspots;
	public byte		activeHotspot;
	public byte		indicatorSlot;
	public byte		skillChanceLevel;
	public boolean	roomLocked;
	public int		tick;
	public boolean	doorsEnabled;
	public byte		maxCharges0;
	public byte		maxCharges1;
	public byte		maxCharges2;
	public byte		stageType;
	public boolean	challengeMode;
	public short[]	stageRoomRanges;
	public byte		challengeResult;
	public boolean	bonusKill;
	public boolean[]	challengeRules;
	public int		challengeCount;
	public int[]	challengeTargets;
	public int[]	challengeGoals;
	public boolean	cutsceneActive;
	public int		touchedObject;
	public Vector	objects;
	public byte		messageId;
	public int		animTick;
	public byte		selection;
	public byte		freezeTimer;
	public boolean	bossFight;
	public int		bossState;
	public boolean	exitPending;
	public int		pendingEvent;
	public int		targetRoom;
	public int		targetDoor;
	public int		targetDoorIndex;
	public int		returnRoom;
	public int		returnX;
	public int		returnY;
	public int		stepCounter;
	public int[]	slotValues;
	public int		currentArea;
	public int		nextArea;
	public int		transitionStep;
	public int		transitionRoom;

	// per-frame update of the player: hotspot indicator, special charges, carried objects
	private void updatePlayer()
	{
		if (player == null)
		{
			return;
		}
		// show an indicator over the hotspot the player stands in
		if (hotspots != null)
		{
			byte found = -1;
			int i = 0;
			while (i < hotspots.length)
			{
				if (!pointInRect(player.x, player.y, hotspots[i][1], hotspots[i][2], hotspots[i][3], hotspots[i][4]))
				{
					found = -1;
					i++;
					continue;
				}
				// Only the first hotspot containing the player counts. The indicator restarts only
				// when that hotspot changes, and the old one is marked done before a new slot is
				// taken.
				found = (byte) i;
				if (i != activeHotspot)
				{
					if (indicatorSlot != -1)
					{
						indicators[indicatorSlot].done = true;
					}
					indicatorSlot = allocIndicator();
					// The indicator is drawn 15 to the right of and 50 above the hotspot's corner.
					indicators[indicatorSlot].start(0, 0, hotspots[i][1] + 15, hotspots[i][2] - 50, -1, 0, 1);
					activeHotspot = found;
				}
				break;
			}
			// When the player leaves every hotspot, the slot is released so the next entry
			// allocates a fresh one.
			if (found == -1 && indicatorSlot != -1)
			{
				indicators[indicatorSlot].done = true;
				indicatorSlot = -1;
				activeHotspot = found;
			}
		}
		// The pending action is applied first, so the frame checks below see the new action.
		player.setAction(player.nextAction);
		if (player.action == 14 && player.frame == 8)
		{
			pendingEvent = 6;
		}
		// Each kind spends a charge once, on a fixed frame of actions 8 to 10, and the count never
		// goes below 0. Challenge rule 10 and rooms 61 and above refill all three charges to their
		// maximums.
		if (player.kind == 1 && (player.action == 8 || player.action == 9 || player.action == 10) && player.frame == 4)
		{
			charges0--;
			if (charges0 < 0)
			{
				charges0 = 0;
			}
			if (challengeMode && challengeRules[10])
			{
				charges0 = maxCharges0;
				charges1 = maxCharges1;
				charges2 = maxCharges2;
			}
			if (currentRoom >= 61)
			{
				charges0 = maxCharges0;
				charges1 = maxCharges1;
				charges2 = maxCharges2;
			}
		}
		if (player.kind == 6 && (player.action == 8 || player.action == 9 || player.action == 10) && player.frame == 7)
		{
			charges1--;
			if (charges1 <= 0)
			{
				charges1 = 0;
			}
			if (challengeMode && challengeRules[10])
			{
				charges0 = maxCharges0;
				charges1 = maxCharges1;
				charges2 = maxCharges2;
			}
			if (currentRoom >= 61)
			{
				charges0 = maxCharges0;
				charges1 = maxCharges1;
				charges2 = maxCharges2;
			}
		}
		if (player.kind == 7 && (player.action == 8 || player.action == 9 || player.action == 10) && player.frame == 2)
		{
			charges2--;
			if (charges2 < 0)
			{
				charges2 = 0;
			}
			if (challengeMode && challengeRules[10])
			{
				charges0 = maxCharges0;
				charges1 = maxCharges1;
				charges2 = maxCharges2;
			}
			if (currentRoom >= 61)
			{
				charges0 = maxCharges0;
				charges1 = maxCharges1;
				charges2 = maxCharges2;
			}
		}
		if (player.kind == 5 && player.action == 10 && player.frame == 10)
		{
			pendingEvent = 5;
		}
		if (player.event == 12 && player.action != 12)
		{
			// An index of -1 means nothing is carried, and -2 means an object must be created. The
			// range check keeps elementAt inside the vector.
			if (player.objectIndex > -1 && player.objectIndex < objects.size())
			{
				// A blocking action reverts the kind to its default. The carried object is dropped
				// from the player without being thrown or deactivated.
				if (isInList(player.action, blockingActions))
				{
					if (player.kind != player.defaultKind)
					{
						player.kind = 0;
						player.kindTimer = 0;
						player.pendingKind = player.defaultKind;
					}
				}
				else if (((MapObject) objects.elementAt(player.objectIndex)).type == 4)
				{
					// health pickup
					((MapObject) objects.elementAt(player.objectIndex)).active = false;
					// Integer division comes first, so this heals 40% rounded down: maxHp 100
					// gives 40 and maxHp 12 gives 4. A maxHp below 5 gives no heal.
					player.hp += player.maxHp / 5 * 2;
					player.hp = player.hp > player.maxHp ? player.maxHp : player.hp;
					playSound(14);
				}
				else
				{
					byte def = Tables.actionObjects[player.weapon][player.event];
					if (def != -1)
					{
						((MapObject) objects.elementAt(player.objectIndex)).start(Tables.objectDefs[def][9], 0, player.handX, player.handY, player.throwDir, 0);
					}
					else
					{
						((MapObject) objects.elementAt(player.objectIndex)).active = false;
					}
				}
				// The index is cleared in every branch, so a carried object is handled once.
				player.objectIndex = -1;
			}
			else if (player.objectIndex == -2)
			{
				byte def = Tables.actionObjects[player.weapon][player.event];
				if (def != -1)
				{
					objects.addElement(new MapObject());
					((MapObject) objects.elementAt(objects.size() - 1)).start(Tables.objectDefs[def][9], 0, player.handX, player.handY, player.throwDir, 0);
					// The new object is last, at size-1. Because the index is stored as a byte, it
					// must stay below 128.
					player.objectIndex = (byte) (objects.size() - 1);
				}
			}
		}
		// Short-circuiting means challengeCount only rises on frame 2 of the target action. Rules
		// 4, 5, 8 and 14 share this single counter.
		if (challengeMode && challengeRules[8] && challengeTargets[8] == player.action && player.frame == 2 && ++challengeCount >= challengeGoals[8])
		{
			challengeResult = 2;
		}
		if (touchedObject != -1 && ((MapObject) objects.elementAt(touchedObject)).touched)
		{
			player.objectIndex = (byte) touchedObject;
			if (player.objectIndex > -1 && player.objectIndex < objects.size() && ((MapObject) objects.elementAt(player.objectIndex)).type == 4)
			{
				((MapObject) objects.elementAt(player.objectIndex)).active = false;
				player.hp += player.maxHp / 5 * 2;
				player.hp = player.hp > player.maxHp ? player.maxHp : player.hp;
				playSound(14);
			}
		}
	}

	// per-frame update of the enemies: projectiles and facing while blocking
	private void updateEnemies()
	{
		if (enemies == null)
		{
			return;
		}
		for (int i = 0; i < enemies.length; i++)
		{
			enemies[i].setAction(enemies[i].nextAction);
			// Event 2 fires a projectile from the hand in the facing direction. The kind advances
			// only when a projectile was defined.
			if (enemies[i].event == 2)
			{
				byte def = Tables.actionObjects[enemies[i].kind][enemies[i].event];
				if (def != -1)
				{
					objects.addElement(new MapObject());
					((MapObject) objects.elementAt(objects.size() - 1)).start(Tables.objectDefs[def][9], 0, enemies[i].handX, enemies[i].handY, enemies[i].facing, 0);
					enemies[i].kind = Tables.nextKind[enemies[i].kind];
				}
			}
			if (enemies[i].type == 9 && enemies[i].action == 9 && enemies[i].frame == 12)
			{
				pendingEvent = 10;
			}
			// On the first frame of a block the enemy turns toward the player. Facing is unchanged
			// while the player's x lies between its left and right edges.
			if (enemies[i].frame == 0 && isInList(enemies[i].action, blockingActions))
			{
				if (enemies[i].left > player.x)
				{
					enemies[i].facing = 1;
				}
				else if (enemies[i].right < player.x)
				{
					enemies[i].facing = 0;
				}
			}
		}
	}

	// put the player at the given door of a room, facing away from it
	private void placeAtDoor(int room, int door)
	{
		// Field 8 is the door's side (0 to 3). The player lands on that edge of the door
		// rectangle, centred along it. For example, with side 0, top 100 and bottom 140, the
		// player lands at the left x and y 120. The dirFlags set here never match the bit
		// handleDoors needs for that same side (0 sets 2 but needs 1), so arriving does not pass
		// straight back through the door. Sides 1 and 3 keep the current facing, and any other
		// side leaves the player where it is.
		switch (Tables.doors[room][door][8])
		{
			case 0:
				player.x = Tables.doors[room][door][1];
				player.y = Tables.doors[room][door][2] + (Tables.doors[room][door][4] - Tables.doors[room][door][2]) / 2;
				player.dirFlags = 2;
				player.facing = 0;
				break;
			case 1:
				player.x = Tables.doors[room][door][1] + (Tables.doors[room][door][3] - Tables.doors[room][door][1]) / 2;
				player.y = Tables.doors[room][door][2];
				player.dirFlags = 8;
				break;
			case 2:
				player.x = Tables.doors[room][door][3];
				player.y = Tables.doors[room][door][2] + (Tables.doors[room][door][4] - Tables.doors[room][door][2]) / 2;
				player.dirFlags = 1;
				player.facing = 1;
				break;
			case 3:
				player.x = Tables.doors[room][door][1] + (Tables.doors[room][door][3] - Tables.doors[room][door][1]) / 2;
				player.y = Tables.doors[room][door][4];
				player.dirFlags = 4;
				break;
			default:
				break;
		}
	}

	/**
	 * This is also true for an empty array. Only enemies that are active with a positive
	 * deathTimer count as left.
	 */
	public boolean noEnemiesLeft()
	{
		if (enemies == null)
		{
			return true;
		}
		for (int i = 0; i < enemies.length; i++)
		{
			if (enemies[i].deathTimer > 0 && enemies[i].active)
			{
				return false;
			}
		}
		return true;
	}

	// check the player against the room's doors, then keep actors inside the room
	private void handleDoors()
	{
		if (doorsEnabled)
		{
			// The && binds first, so roomLocked only blocks doors in challenge mode here. Rooms 61
			// and above block doors separately below.
			if (challengeMode && roomLocked || freezeTimer > 0 || player.hp <= 0 || inputLocked || cutsceneActive)
			{
				canUseDoors = false;
			}
			else if (currentRoom >= 61 && (roomLocked || cutsceneActive))
			{
				canUseDoors = false;
			}
			else
			{
				canUseDoors = true;
			}
			if (canUseDoors && player.action == 1)
			{
				for (int i = 0; i < Tables.doors[currentRoom].length; i++)
				{
					// Doors whose field 5 is below -1 are never entered.
					if (Tables.doors[currentRoom][i][5] >= -1)
					{
						// the player must walk towards the door's side
						switch (Tables.doors[currentRoom][i][8])
						{
							case 0:
								if ((player.dirFlags & 1) == 0)
								{
									continue;
								}
								break;
							case 1:
								// During a boss fight this side stays shut until bossState reaches
								// 4.
								if (bossFight && bossState != 4 || (player.dirFlags & 4) == 0)
								{
									continue;
								}
								break;
							case 2:
								if ((player.dirFlags & 2) == 0)
								{
									continue;
								}
								break;
							case 3:
								if ((player.dirFlags & 8) == 0)
								{
									continue;
								}
								break;
							default:
								break;
						}
						if (rectsOverlap(player.left, player.top, player.right, player.bottom, Tables.doors[currentRoom][i][1], Tables.doors[currentRoom][i][2], Tables.doors[currentRoom][i][3], Tables.doors[currentRoom][i][4]))
						{
							short room = Tables.doors[currentRoom][i][6];
							short door = Tables.doors[currentRoom][i][5];
							// A target of room -1 and door -1 marks an event door. Field 7 picks
							// the event, and the player never moves.
							if (room == -1 && door == -1)
							{
								switch (Tables.doors[currentRoom][i][7])
								{
									case 21:
										runDoorEvent(0);
										break;
									case 24:
										runExitEvent();
										break;
									case 25:
										runDoorEvent(1);
										break;
									case 26:
										runDoorEvent(2);
										break;
									default:
										break;
								}
								return;
							}
							// Leaving through side 1 after the boss is beaten is deferred. The
							// player is deactivated and the target stored, and exitPending also
							// stops combat in resolveCombat.
							if (bossFight && bossState == 4 && Tables.doors[currentRoom][i][8] == 1)
							{
								if (!exitPending)
								{
									exitPending = true;
									player.active = false;
									targetRoom = room;
									targetDoor = door;
									targetDoorIndex = i;
								}
							}
							else if (stageIndex == -1 && inventory[25] <= 0 && currentRoom < 61)
							{
								messageId = 82;
								showMessage();
								targetRoom = room;
								targetDoor = door;
							}
							else if (challengeMode)
							{
								// stageRoomRanges holds one inclusive pair per stage. Stage 3
								// reads entries 6 and 7.
								if (room >= stageRoomRanges[stageIndex * 2] && room <= stageRoomRanges[stageIndex * 2 + 1])
								{
									// Finishing a stage here does not stop the move. The room
									// change below still runs.
									if (stageIndex == 7 && room == 5)
									{
										changeMode(5, 5);
										completeStage(0);
									}
									else if (stageIndex == 16 && room == 43)
									{
										changeMode(5, 5);
										completeStage(2);
									}
									else if (stageIndex == 25 && room == 46)
									{
										changeMode(5, 5);
										completeStage(4);
									}
									else if (stageIndex == 34 && room == 53)
									{
										changeMode(5, 5);
										completeStage(6);
									}
									else if (stageIndex == 43 && room == 47)
									{
										changeMode(5, 5);
										completeStage(7);
									}
									else if (stageIndex == 52 && room == 14)
									{
										changeMode(5, 5);
										completeStage(9);
									}
									else if (stageIndex == 61 && room == 59)
									{
										changeMode(5, 5);
										completeStage(11);
									}
									else if (stageIndex == 97 && room == 128)
									{
										changeMode(5, 5);
										completeStage(16);
									}
									else if (stageIndex == 106 && room == 66)
									{
										changeMode(5, 5);
										completeStage(17);
									}
									else if (stageIndex == 115 && room == 150)
									{
										changeMode(5, 5);
										completeStage(18);
									}
									else if (stageIndex == 124 && room == 150)
									{
										changeMode(5, 5);
										completeStage(19);
									}
									// find the area the target room belongs to
									for (int a = 0; a < Areas.roomRanges.length; a++)
									{
										if (room >= Areas.roomRanges[a][0] && room <= Areas.roomRanges[a][1])
										{
											nextArea = a;
											break;
										}
									}
									if (nextArea != currentArea)
									{
										// An area change with no current area returns without
										// moving the player.
										if (currentArea != -1)
										{
											transitionStep = 5;
											transitionRoom = room;
											placeAtDoor(room, door);
											loadRoom(room);
											setupRoom();
											changeMode(19, 2);
										}
										return;
									}
									placeAtDoor(room, door);
									loadRoom(room);
									setupRoom();
									return;
								}
								messageId = 83;
								showMessage();
								targetRoom = room;
								targetDoor = door;
							}
							else
							{
								if (currentRoom >= 61)
								{
									targetRoom = room;
									targetDoor = door;
									placeAtDoor(room, door);
									loadRoom(room);
									setupRoom();
								}
								else
								{
									if (stageIndex >= 0 && stageIndex <= 25)
									{
										messageId = 84;
										showMessage();
									}
									if (stageIndex > 25)
									{
										messageId = 85;
										targetRoom = room;
										targetDoor = door;
										showMessage();
									}
								}
								// The return point is saved before placeAtDoor overwrites the
								// player's position.
								returnRoom = currentRoom;
								returnX = player.x;
								returnY = player.y;
								placeAtDoor(room, door);
								transitionStep = 5;
								transitionRoom = room;
								loadRoom(room);
								setupRoom();
								changeMode(19, 5);
							}
							return;
						}
					}
				}
			}
		}
		// Clamping is skipped during action 14, and enemies are clamped only when bounded.
		if (player != null && player.action != 14)
		{
			constrainActor(player);
		}
		if (enemies != null)
		{
			for (int i = 0; i < enemies.length; i++)
			{
				if (enemies[i].bounded)
				{
					constrainActor(enemies[i]);
				}
			}
		}
	}

	// keep an actor inside the room bounds and out of solid objects
	private void constrainActor(Actor actor)
	{
		// Min is applied before max, so if the bounds cross, the max wins.
		if (actor.x < minX)
		{
			actor.x = minX;
		}
		if (actor.y < minY)
		{
			actor.y = minY;
		}
		if (actor.x > maxX)
		{
			actor.x = maxX;
		}
		if (actor.y > maxY)
		{
			actor.y = maxY;
		}
		for (int i = 0; i < objects.size(); i++)
		{
			MapObject obj = (MapObject) objects.elementAt(i);
			if (obj.solid && obj.active && pointInRect(actor.x, actor.y, obj.left, obj.top, obj.right, obj.bottom))
			{
				actor.stopMoving();
				// With dirFlags exactly 1 or 2 the actor is pushed out along x, otherwise along y.
				if (actor.dirFlags != 1 && actor.dirFlags != 2)
				{
					if (actor.y < obj.top || actor.y >= obj.top && actor.y < obj.bottom)
					{
						actor.y = obj.top - 1;
					}
					if (actor.y > obj.bottom || actor.y <= obj.bottom && actor.y > obj.top)
					{
						actor.y = obj.bottom + 1;
					}
				}
				else
				{
					if (actor.x < obj.left || actor.x >= obj.left && actor.x < obj.right)
					{
						actor.x = obj.left - 1;
					}
					if (actor.x > obj.right || actor.x <= obj.right && actor.x > obj.left)
					{
						actor.x = obj.right + 1;
					}
				}
			}
		}
	}

	private void checkCombat()
	{
		if (player != null && enemies != null)
		{
			resolveCombat();
		}
	}

	// hits between the player and the enemies
	private void resolveCombat()
	{
		// No hits are resolved while frozen or while a boss exit is pending.
		if (freezeTimer <= 0 && !exitPending)
		{
			int hit = 0;
			playerInEnemyRange = false;
			enemyNearPlayer = false;
			nearEnemyIndex = -1;
			int target = -1;
			for (int i = 0; i < enemies.length; i++)
			{
				if (enemies[i].active && enemies[i].collidable)
				{
					// Once one enemy sets these flags to true, later enemies do not clear them in
					// this pass.
					if (!playerInEnemyRange)
					{
						if (enemies[i].attacking)
						{
							byte frameIdx = hitBoxFrame(enemies[i].action);
							// Facing 0 takes the x edges from hit box columns 0 and 2, facing 1
							// from columns 4 and 5. Columns 1 and 3 are the y offsets.
							playerInEnemyRange = rectsOverlap(player.left, player.top, player.right, player.bottom,
									enemies[i].x + (enemies[i].facing == 0 ? hitBoxes[enemies[i].kind][frameIdx][0] : hitBoxes[enemies[i].kind][frameIdx][4]),
									enemies[i].y + hitBoxes[enemies[i].kind][frameIdx][1],
									enemies[i].x + (enemies[i].facing == 0 ? hitBoxes[enemies[i].kind][frameIdx][2] : hitBoxes[enemies[i].kind][frameIdx][5]),
									enemies[i].y + hitBoxes[enemies[i].kind][frameIdx][3]);
						}
						else
						{
							playerInEnemyRange = false;
						}
					}
					if (!enemyNearPlayer)
					{
						if (enemies[i].grabbable && enemies[i].left != enemies[i].right)
						{
							// The grab zone is 40 wide in front of the player and spans from 8
							// above to 10 below its y.
							enemyNearPlayer = pointInRect(enemies[i].x, enemies[i].y, player.x + (player.facing == 0 ? 0 : -40), player.y - 8,
									player.x + (player.facing == 0 ? 40 : 0), player.y + 10);
							// This index is set for every grabbable enemy tested, so it is only
							// meaningful while enemyNearPlayer is true.
							nearEnemyIndex = i;
						}
						else
						{
							enemyNearPlayer = false;
						}
					}
					// both hit each other face to face: a clash
					if (player.action != 11 && hits(player, enemies[i]) && hits(enemies[i], player) && enemies[i].facing == (player.facing + 1) % 2 && enemies[i].status != 4)
					{
						// The enemy with the lowest rank becomes the target. Ties go to the later
						// enemy.
						if (target == -1 || Tables.enemyRank[enemies[target].kind] >= Tables.enemyRank[enemies[i].kind])
						{
							target = i;
						}
						enemies[i].reaction = 9;
						player.nextAction = 4;
						player.setAction(player.nextAction);
						if (currentRoom >= 61)
						{
							player.hp = player.maxHp;
						}
						hit = 1;
						spawnHitEffect(player.kind, player.action, 6, enemies[i].x, enemies[i].y, enemies[i].facing);
						spawnHitEffect(enemies[i].kind, enemies[i].action, 6, player.x, player.y, player.facing);
					}
					else
					{
						if (hits(player, enemies[i]) && enemies[i].status != 4)
						{
							hit = 1;
							enemies[i].reaction = reactionFor(player.kind, player.action);
							enemies[i].flashTimer = 20;
							if (target == -1 || Tables.enemyRank[enemies[target].kind] >= Tables.enemyRank[enemies[i].kind])
							{
								target = i;
							}
							if (strongBasicAttack && player.kind == 0)
							{
								// Kind 0 with strongBasicAttack uses a fixed factor of 10 in place
								// of damageFactor. Attack power 3 then deals 30.
								enemies[i].hp -= player.attackPower * 10;
							}
							else
							{
								enemies[i].hp -= player.attackPower * damageFactor;
							}
							if (enemies[i].reaction == 18 && enemies[i].hp > 0)
							{
								enemies[i].nextAction = 14;
								enemies[i].setAction(enemies[i].nextAction);
							}
							if (enemies[i].hp <= 0)
							{
								score += enemyScores[enemies[i].type];
								showPoints(enemyScores[enemies[i].type]);
							}
							spawnHitEffect(player.kind, player.action, enemies[i].reaction == 10 ? 6 : 4, enemies[i].x, enemies[i].y, enemies[i].facing);
							// challenge goals counted on kills
							if (challengeMode && enemies[i].hp <= 0)
							{
								if (challengeRules[2] && challengeTargets[2] == player.kind)
								{
									bonusKill = true;
								}
								else
								{
									bonusKill = false;
								}
								// The counter increments only when the rule and target match.
								if (challengeRules[5] && challengeTargets[5] == enemies[i].kind && ++challengeCount >= challengeGoals[5])
								{
									challengeResult = 2;
								}
								if (challengeRules[4] && challengeTargets[4] == player.action && ++challengeCount >= challengeGoals[4])
								{
									challengeResult = 2;
								}
								if (challengeRules[14] && ++challengeCount >= challengeGoals[14])
								{
									challengeResult = 2;
								}
								if (challengeRules[9] && challengeTargets[9] == enemies[i].kind)
								{
									challengeResult = 3;
								}
								// Rule 16 leaves the enemy at 1 hp, after its score has already
								// been added.
								if (challengeRules[16])
								{
									enemies[i].hp = 1;
								}
							}
						}
						if (hits(enemies[i], player) && player.action != 11)
						{
							if (target == -1 || enemies[target].type > enemies[i].type)
							{
								target = i;
							}
							// hitReactions is indexed by action-8, so enemy attack actions must be
							// 8 or higher whenever hits() reports a hit on the player.
							player.nextAction = Tables.hitReactions[enemies[i].kind][enemies[i].action - 8];
							hitsTaken++;
							// knock down after the third hit in a row
							if (hitsTaken > 2)
							{
								hitsTaken = 0;
								player.nextAction = 6;
							}
							player.setAction(player.nextAction);
							player.facing = (byte) ((enemies[i].facing + 1) % 2);
							int enemyAction = enemies[i].action;
							Actor attacker = enemies[i];
							if (enemyAction == 15)
							{
								// The bonus is indexed by difficultyLevel, which must be 0 to 2.
								// At level 2 the base becomes damageBase+5.
								int[] bonus = {0, 3, 5};
								player.hp -= damageFor(Tables.attackStats[enemies[i].kind][4], this.damageBase + bonus[difficultyLevel], Tables.attackStats[enemies[i].kind][0]);
								damageFor(Tables.attackStats[player.kind][3], skillProgress[(i + 1) * 2], Tables.attackStats[i][0]);
							}
							else
							{
								player.hp -= enemies[i].attackPower;
							}
							// In rooms 61 and above the player is restored to full hp after every
							// hit.
							if (currentRoom >= 61)
							{
								player.hp = player.maxHp;
							}
							spawnHitEffect(enemies[i].kind, enemies[i].action, player.nextAction, player.x, player.y, player.facing);
							if (challengeMode && challengeRules[3])
							{
								challengeResult = 3;
							}
						}
					}
				}
			}
			if (hit != 0)
			{
				lastHitEnemy = target;
				// chance to raise the skill of the attack used
				if (nextRandom() % 100 < Tables.skillChances[skillChanceLevel])
				{
					// The slot is kind*2+2, so kind 3 uses slot 8. Action 14 switches to slot 14,
					// but kinds 6 and 7 then override it with 16 and 18.
					int slot = player.kind * 2 + 2;
					if (player.action == 14)
					{
						slot = 14;
					}
					if (player.kind * 2 == 12)
					{
						slot = 16;
					}
					if (player.kind * 2 == 14)
					{
						slot = 18;
					}
					// The level is skillProgress[slot] and the progress is at slot+1. The cap
					// index is slot/2*20 + level + 1. For kind 3 the slot is 8, so at level 2 the
					// cap index is 4*20+3 = 83. Slots 12 and 6 (kinds 5 and 2) never gain
					// progress, and nothing gains in rooms 61 and above.
					if (skillProgress[slot + 1] < Tables.skillCaps[slot / 2 * 20 + skillProgress[slot] + 1] && currentRoom < 61 && slot != 12 && slot != 6)
					{
						skillProgress[slot + 1]++;
					}
				}
			}
		}
	}

	private void postUpdate()
	{
		updateDying();
		updateEffects();
	}

	// count down the player's death and end the game when it runs out
	private void updateDying()
	{
		if (player == null)
		{
			return;
		}
		// The countdown runs once it drops below its maximum. At 2 or less the mode changes and
		// the game ends.
		if (player.deathTimer < player.deathTimerMax)
		{
			if (challengeMode && player.deathTimer <= 0)
			{
				challengeResult = 3;
			}
			player.deathTimer--;
			player.nextAction = 2;
			if (player.deathTimer <= 2)
			{
				changeMode(10, 0);
				gameOver();
			}
		}
	}
}
