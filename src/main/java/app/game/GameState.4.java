package app.game;

/**
 * This holds mutable state for the menu, box, shop and dialogue screens. Each handler takes an
 * input code i and changes these fields directly, and most screens leave through setState(5, 2).
 */
public class GameState {
    public int difficulty2;
    public int attempts;
    public int lines;
    public int cursorStep;
    public int[][] colorTable2;
    public int subState;
    public int cursor2;
    public int[] levelFlags;
    public int buttonHeld;
    public boolean hasItem;
    public int chosenBox;
    public int newItemCount;
    public int[] boxIndices;
    public boolean finished2;
    public boolean finished;
    public int bonusCount;
    public boolean hasOffer;
    public int cooldown;
    public int bonus;
    public boolean confirmed;
    public boolean hintShown;
    public int pendingSlot;
    public byte actionD;
    public byte actionE;
    public byte actionF;
    public boolean[] enabled;
    public int currentLevel;
    public boolean menuOpen;
    public int selectedIndex = -1;
    public boolean scrollMode;
    public int counter;
    public int streamPos;
    private int pageOffset;
    public int[][] gridDefault;
    public boolean bought;
    public int frameCount2;
    public int effectCursor;
    public byte inputValue;
    public byte fontStyle;
    public byte[] buffs;
    public int bonusTimer3;
    int[] difficultyBonus;
    public int score;
    public byte maxCursor;
    public int comboCount2;
    public byte hintIndex;
    public byte difficultyLevel;
    public int stageNumber;
    public boolean bonusEarned;
    public int introTimer;
    public int bonus2;
    public int cursor;
    public int scrollPos;
    public int cellSize;
    public int scrollLimit;
    public int moveLock;
    public final byte screenMode;
    public int levelId;
    public Player player;
    public Player[] enemies2;
    private boolean animating2;
    public int animFrame;
    public int tickCount;
    final byte keyUp;
    final byte keyDown;
    final byte keyLeft;
    final byte keyRight;
    final byte keyFire;
    final byte keySelect;
    final byte keyBack;
    final byte keyMenu;
    public int eventId;
    public int charIndex;
    public byte actionA;
    public byte actionB;
    public byte actionC;
    public int baseY;
    public int currentTile;
    public byte viewMode;
    public byte bannerType;
    public byte currentFrame;
    public byte bonusTimer2;
    public short heroSide;
    public byte animState;
    public byte hudMode;
    public byte[][] frames;
    public int delayTicks;
    public int maxScore;

    /**
     * i is an input code handled per introTimer, which acts as this screen's substate. Codes 0 and
     * 1 move cursor, 2 and 3 change attempts or flip a two-way choice, 4 and 5 confirm, and 6
     * backs out one level.
     */
    private void updateScreen(int i) {
        switch (i) {
            case 0:  // '\0'
                switch (introTimer) {
                    case 1: // '\001'
                        if (cursor > 0) {
                            cursor--;
                        } else {
                            cursor = lines - 1;
                        }
                        break;

                    case 2: // '\002'
                        if (cursor > 0) {
                            cursor--;
                        } else {
                            cursor = lines - 1;
                        }
                        break;

                    case 4: // '\004'
                        // In substate 4 each step needs moveLock 0 and then sets it, 2 going back
                        // and 1 going forward, so a further step waits until moveLock is cleared.
                        if (moveLock != 0) {
                            break;
                        }
                        if (cursor > 0) {
                            cursor--;
                        } else {
                            cursor = lines - 1;
                        }
                        moveLock = 2;
                        break;

                    case 8: // '\b'
                    case 9: // '\t'
                    case 10: // '\n'
                        // In the scrolling list the highlight sits at cursorStep 0 to 4 within the
                        // visible window, and the cursor does not wrap. At cursorStep 0 with
                        // cursor 1 to 5, moving up is refused while moveLock is nonzero; otherwise
                        // it sets moveLock to 2.
                        if (cursor < 6 && cursor > 0 && cursorStep == 0) {
                            if (moveLock != 0) {
                                break;
                            }
                            moveLock = 2;
                        }
                        if (cursor > 0) {
                            cursor--;
                            if (cursorStep > 0) {
                                cursorStep--;
                            }
                        }
                        break;
                }
                break;

            case 1: // '\001'
                switch (introTimer) {
                    case 1: // '\001'
                        if (cursor < lines - 1) {
                            cursor++;
                        } else {
                            cursor = 0;
                        }
                        break;

                    case 2: // '\002'
                        if (cursor < lines - 1) {
                            cursor++;
                        } else {
                            cursor = 0;
                        }
                        break;

                    case 4: // '\004'
                        if (moveLock != 0) {
                            break;
                        }
                        if (cursor < lines - 1) {
                            cursor++;
                        } else {
                            cursor = 0;
                        }
                        moveLock = 1;
                        break;

                    case 8: // '\b'
                    case 9: // '\t'
                    case 10: // '\n'
                        // This mirrors the upward rule. At cursorStep 4, with cursor 4 or more and
                        // not on the last row, the step needs moveLock 0 and sets it to 1. Moving
                        // up sets 2 and moving down sets 1.
                        if (cursor >= 4 && cursor < lines - 1 && cursorStep == 4) {
                            if (moveLock != 0) {
                                break;
                            }
                            moveLock = 1;
                        }
                        if (cursor < lines - 1) {
                            cursor++;
                            if (cursorStep < 4) {
                                cursorStep++;
                            }
                        }
                        break;
                }
                break;

            case 2: // '\002'
                switch (introTimer) {
                    case 4: // '\004'
                        if (attempts > 0) {
                            attempts--;
                        } else {
                            // attempts wraps over 0 to bonus2 - 1. Substate 4 is entered with
                            // bonus2 set to 3, which gives 0 to 2.
                            attempts = bonus2 - 1;
                        }
                        break;

                    case 5: // '\005'
                    case 6: // '\006'
                    case 7: // '\007'
                        // In substates 5 to 7 cursor is a two-way choice, and codes 2 and 3 both
                        // flip it.
                        cursor = cursor != 1 ? 1 : 0;
                        break;
                }
                break;

            case 3: // '\003'
                switch (introTimer) {
                    case 4: // '\004'
                        if (attempts < bonus2 - 1) {
                            attempts++;
                        } else {
                            attempts = 0;
                        }
                        break;

                    case 5: // '\005'
                    case 6: // '\006'
                    case 7: // '\007'
                        cursor = cursor != 0 ? 0 : 1;
                        break;
                }
                break;

            case 4: // '\004'
            case 5: // '\005'
                switch (introTimer) {
                    case 0: // '\0'
                        // currentTile 20 leaves this screen at once instead of opening the menu.
                        if (currentTile == 20) {
                            setState(5, 2);
                            break;
                        }
                        // The box table is dropped on entry and loaded again when a box is picked
                        // in substate 2.
                        GameData.boxTable = null;
                        introTimer = 1;
                        lines = 3;
                        cursor = 0;
                        break;

                    case 1: // '\001'
                        if (cursor == 0) {
                            lines = 3;
                            cursor = 0;
                            introTimer = 2;
                        } else {
                            if (cursor == 1) {
                                introTimer = 3;
                                break;
                            }
                            if (cursor == 2) {
                                lines = 3;
                                cursor = 0;
                                bonus2 = 3;
                                introTimer = 4;
                                scrollPos = 0;
                                cellSize = 10;
                                // Three rows give 10 * (3 * 5 - 5) = 100.
                                scrollLimit = cellSize * (lines * 5 - 5);
                                cursorStep = 0;
                            }
                        }
                        break;

                    case 2: // '\002'
                        if (cursor == 0) {
                            introTimer = 5;
                            chosenBox = cursor;
                            cursor = 0;
                            GameData.boxTable = loadIntTable("/data/num/BOX0.UFO");
                        } else {
                            if (cursor == 1) {
                                // Box 1 needs bonus 1 and box 2 needs bonus 2. bonus rises by one,
                                // up to 2, each time a box is finished, so boxes open in order.
                                if (bonus > 0) {
                                    introTimer = 6;
                                    chosenBox = cursor;
                                    cursor = 0;
                                    GameData.boxTable = loadIntTable("/data/num/BOX1.UFO");
                                }
                                break;
                            }
                            if (cursor == 2 && bonus > 1) {
                                introTimer = 7;
                                chosenBox = cursor;
                                cursor = 0;
                                GameData.boxTable = loadIntTable("/data/num/BOX2.UFO");
                            }
                        }
                        break;

                    case 3: // '\003'
                        introTimer = 1;
                        break;

                    case 4: // '\004'
                        attempts = 0;
                        introTimer = 1;
                        break;

                    case 5: // '\005'
                        // The price is taken only when cursor 0 confirms, and cursor 1 goes back
                        // to box choice. With too little score, banner 5 shows whichever option is
                        // chosen. Box prices are 100, 300 and 500.
                        if (score >= 100) {
                            if (cursor == 0) {
                                introTimer = 8;
                                lines = 9;
                                scrollPos = 0;
                                cellSize = 10;
                                // Nine rows give 10 * (9 * 10 - 10) = 800.
                                scrollLimit = cellSize * (lines * 10 - 10);
                                cursor = 0;
                                cursorStep = 0;
                                score -= 100;
                            } else {
                                introTimer = 2;
                                cursor = 0;
                            }
                        } else {
                            bannerType = 5;
                        }
                        break;

                    case 6: // '\006'
                        if (score >= 300) {
                            if (cursor == 0) {
                                introTimer = 9;
                                lines = 9;
                                scrollPos = 0;
                                cellSize = 10;
                                scrollLimit = cellSize * (lines * 10 - 10);
                                cursor = 0;
                                cursorStep = 0;
                                score -= 300;
                            } else {
                                introTimer = 2;
                                cursor = 0;
                            }
                        } else {
                            bannerType = 5;
                        }
                        break;

                    case 7: // '\007'
                        if (score >= 500) {
                            if (cursor == 0) {
                                introTimer = 10;
                                lines = 9;
                                scrollPos = 0;
                                cellSize = 10;
                                scrollLimit = cellSize * (lines * 10 - 10);
                                cursor = 0;
                                cursorStep = 0;
                                score -= 500;
                            } else {
                                introTimer = 2;
                                cursor = 0;
                            }
                        } else {
                            bannerType = 5;
                        }
                        break;

                    // Box stages fall through, so a lower box also accepts the later limits.
                    case 8: // '\b'
                        if (cursor <= levelFlags[0]) {
                            player.actionState = 0;
                            lines = 0;
                            scrollPos = 0;
                            cellSize = 0;
                            introTimer = 11;
                            // newItemCount keeps the level that was in play before the box, and
                            // substate 30 puts it back into currentLevel. A row beyond every
                            // checked limit does nothing, so the list stays open.
                            newItemCount = currentLevel;
                        }
                    case 9: // '\t'
                        if (cursor <= levelFlags[1]) {
                            player.actionState = 0;
                            lines = 0;
                            scrollPos = 0;
                            cellSize = 0;
                            introTimer = 11;
                            newItemCount = currentLevel;
                        }
                    case 10: // '\n'
                        if (cursor <= levelFlags[2]) {
                            player.actionState = 0;
                            lines = 0;
                            scrollPos = 0;
                            cellSize = 0;
                            introTimer = 11;
                            newItemCount = currentLevel;
                        }
                        break;

                    case 11: // '\013'
                        // chosenBox is 0 to 2, the row picked in substate 2, so boxIndices needs
                        // three entries.
                        currentLevel = boxIndices[chosenBox];
                        hasItem = true;
                        setStage(44);
                        startAnim();
                        player.setMode(1);
                        delayTicks = 5;
                        maxScore = 44;
                        setState(19, 2);
                        break;

                    case 30: // '\036'
                        currentLevel = newItemCount;
                        hasItem = false;
                        bonusCount = 0;
                        hasOffer = false;
                        cooldown = 0;
                        difficulty2 = 0;
                        delayTicks = 5;
                        prepareHeroEntry();
                        setState(19, 2);
                        prepareHeroEntry();
                        startAnim();
                        player.posX = 98;
                        player.posY = 148;
                        introTimer = 0;
                        // finished marks a completed box run, and the reward is paid once because
                        // the flag is cleared below. Box 0 gives 50000, box 1 gives 150000 plus
                        // weapon 5, and box 2 gives 500000 plus bonusEarned.
                        if (finished) {
                            if (chosenBox == 0) {
                                score += 50000;
                            } else if (chosenBox == 1) {
                                score += 150000;
                                // Weapon 1, 6 or 7 is kept in savedWeapon and lastWeapon before
                                // weapon 5 replaces it. Other weapons are simply replaced.
                                if (player.weapon == 1 || player.weapon == 6 || player.weapon == 7) {
                                    player.savedWeapon = player.lastWeapon = player.weapon;
                                    player.weapon = 5;
                                } else {
                                    player.weapon = 5;
                                }
                            } else if (chosenBox == 2) {
                                score += 500000;
                                bonusEarned = true;
                            }
                            // bonus is capped at 2, the highest value the box choice checks.
                            if (bonus < 2) {
                                bonus++;
                            }
                            finished = false;
                        }
                        break;
                }
                break;

            case 6: // '\006'
                switch (introTimer) {
                    case 0: // '\0'
                        setState(5, 2);
                        break;

                    case 1: // '\001'
                        setState(5, 2);
                        break;

                    case 2: // '\002'
                        introTimer = 1;
                        break;

                    case 3: // '\003'
                        introTimer = 1;
                        break;

                    case 4: // '\004'
                        attempts = 0;
                        introTimer = 1;
                        // Backing out of substate 4 sets cursor back to 2, the row that opens that
                        // substate.
                        cursor = 2;
                        lines = 3;
                        break;

                    case 5: // '\005'
                    case 6: // '\006'
                    case 7: // '\007'
                        introTimer = 2;
                        cursor = 0;
                        break;

                    case 8: // '\b'
                    case 9: // '\t'
                    case 10: // '\n'
                        // Leaving the list does not return the price taken when substates 5 to 7
                        // confirmed.
                        introTimer = 0;
                        cursor = 0;
                        setState(5, 2);
                        hasItem = false;
                        prepareHeroEntry();
                        startAnim();
                        player.posX = 98;
                        player.posY = 148;
                        break;
                }
                break;
        }
    }

    private void changePage(int i) {
        // Codes 2 and 3 cycle hintIndex over 0 to maxCursor with wraparound.
        if (i == 2) {
            hintIndex--;
            if (hintIndex < 0) {
                hintIndex = maxCursor;
            }
        } else if (i == 3) {
            hintIndex++;
            if (hintIndex > maxCursor) {
                hintIndex = 0;
            }
        }
        if (i == 6) {
            setState(5, 2);
            animating2 = true;
        }
    }

    private void changePageIfEnabled(int i) {
        // Paging works only while heroSide is 0, but code 6 ends the stage regardless.
        if (heroSide == 0) {
            if (i == 2) {
                hintIndex--;
                if (hintIndex < 0) {
                    hintIndex = maxCursor;
                }
            } else if (i == 3) {
                hintIndex++;
                if (hintIndex > maxCursor) {
                    hintIndex = 0;
                }
            }
        }
        if (i == 6) {
            finishStage();
        }
    }

    private void handleActionKey(int i) {
        switch (i) {
            case 2: // '\002'
            case 3: // '\003'
                switch (currentFrame) {
                    case 21: // '\025'
                    case 34: // '"'
                    case 85: // 'U'
                        if (animState == 0) {
                            animState = 1;
                        } else {
                            animState = 0;
                        }
                        break;
                }
                break;

            case 4: // '\004'
            case 5: // '\005'
                // bonusTimer2 is the page within dialogPages[currentFrame]. Confirming on the last
                // page hands off to processPendingInput instead of advancing.
                if (bonusTimer2 >= GameData.dialogPages[currentFrame].length - 1) {
                    processPendingInput();
                    break;
                }
                bonusTimer2++;
                break;

            // Skipping sets animState 1 on frames 21, 34, 83 and 85 before handing off. Frame 83
            // is set here but is not toggled by codes 2 and 3.
            case 6: // '\006'
                switch (currentFrame) {
                    case 21: // '\025'
                    case 34: // '"'
                    case 83: // 'S'
                    case 85: // 'U'
                        animState = 1;
                        break;
                }
                processPendingInput();
                break;
        }
    }

    // This screen ignores key input.
    private void handleUnusedKey(int i) {
    }

    // This screen ignores key input.
    private void handleIdleKey(int i) {
    }

    private void handleMenuKey(int i) {
        // While confirmed is set, this handler ignores every key.
        if (confirmed) {
            return;
        }
        switch (i) {
            case 0: // '\0'
                if (scrollMode) {
                    // Starting from 0 or -35, code 0 always leaves counter at 0 and code 1 always
                    // leaves it at -35. Other start values move by 35 toward that range.
                    if (counter > -35) {
                        counter = 0;
                    } else {
                        counter += 35;
                    }
                } else {
                    comboCount2 = comboCount2 != 0 ? 0 : 1;
                }
                break;

            case 1: // '\001'
                if (scrollMode) {
                    if (counter >= 0) {
                        counter -= 35;
                    } else {
                        counter = -35;
                    }
                } else {
                    comboCount2 = comboCount2 != 0 ? 0 : 1;
                }
                break;

            case 2: // '\002'
                if (comboCount2 == 0) {
                    difficultyLevel--;
                    if (difficultyLevel < 0) {
                        difficultyLevel = 2;
                    }
                } else {
                    fontStyle--;
                    if (fontStyle < 0) {
                        fontStyle = 2;
                    }
                }
                break;

            case 3: // '\003'
                if (comboCount2 == 0) {
                    difficultyLevel++;
                    if (difficultyLevel > 2) {
                        difficultyLevel = 0;
                    }
                } else {
                    fontStyle++;
                    if (fontStyle > 2) {
                        fontStyle = 0;
                    }
                }
                break;

            case 4: // '\004'
            case 5: // '\005'
                if (comboCount2 == 0) {
                    comboCount2 = 1;
                } else if (fontStyle == 0) {
                    // Row 1 with fontStyle 0 confirms only when score reaches the threshold for
                    // the chosen difficulty. Score is compared, not reduced, and difficultyBonus
                    // needs entries for levels 0 to 2. Otherwise the screen resets and exits.
                    if (comboCount2 == 1 && score >= difficultyBonus[difficultyLevel]) {
                        confirmed = true;
                        hintShown = true;
                        selectedIndex = 0;
                        bonusTimer3 = 0;
                    } else {
                        bonusTimer3 = 0;
                        confirmed = false;
                        // Unlike the other exits, this assigns the reference, so colorTable2 and
                        // gridDefault then name the same array, and later writes through either
                        // one show in both.
                        colorTable2 = gridDefault;
                        pageOffset = 0;
                        setState(5, 2);
                    }
                } else if (fontStyle == 1) {
                    confirmed = false;
                    hintShown = false;
                    // This copies element by element, so colorTable2 keeps its own arrays. Each
                    // colorTable2 row must be at least as long as the matching gridDefault row.
                    for (int j = 0; j < gridDefault.length; j++) {
                        for (int i1 = 0; i1 < gridDefault[j].length; i1++) {
                            colorTable2[j][i1] = gridDefault[j][i1];
                        }
                    }
                    pageOffset = 0;
                    bonusTimer3 = 0;
                    setState(5, 2);
                } else if (fontStyle == 2) {
                    scrollMode = true;
                }
                break;

            case 6: // '\006'
                if (scrollMode) {
                    scrollMode = false;
                } else {
                    confirmed = false;
                    hintShown = false;
                    for (int k = 0; k < gridDefault.length; k++) {
                        for (int j1 = 0; j1 < gridDefault[k].length; j1++) {
                            colorTable2[k][j1] = gridDefault[k][j1];
                        }
                    }
                    pageOffset = 0;
                    bonusTimer3 = 0;
                    setState(5, 2);
                }
                break;
        }
    }

    private void buttonVoid(int i) {
        switch (i) {
            case 2: // '\002'
            case 3: // '\003'
                // streamPos alternates between 0 and 1 for either code.
                streamPos = (streamPos + 1) % 2;
                break;

            case 4: // '\004'
            case 5: // '\005'
                // Row 0 starts over. player and enemies2 are cleared, then the defaults, record
                // and stage are reset, and the six base stats are copied into both stat arrays.
                if (streamPos == 0) {
                    player = null;
                    enemies2 = null;
                    resetDefaults();
                    saveRecord();
                    resetStage();
                    for (int j = 0; j < 6; j++) {
                        GameData.stats[j] = GameData.stageStats[j] = GameData.baseStats[j];
                    }
                    delayTicks = 3;
                    maxScore = baseY;
                    setState(19, 0);
                    hintIndex = 0;
                    // The byte cast holds lengths up to 128 without wrapping, and hintIndex
                    // restarts at the first page.
                    maxCursor = (byte) (frames[0].length - 1);
                } else {
                    applyAudioSettings();
                }
                break;

            case 6: // '\006'
                applyAudioSettings();
                break;
        }
    }

    private void handleShopKey(int i) {
        switch (i) {
            case 0: // '\0'
            case 1: // '\001'
                // buttonHeld picks one of two rows, and codes 0 and 1 both flip it.
                buttonHeld = buttonHeld == 1 ? 0 : 1;
                break;

            case 4: // '\004'
            case 5: // '\005'
                if (buttonHeld == 0) {
                    subState = 1;
                    cursorStep = 0;
                    if (levelId == 21) {
                        lines = 5;
                    } else if (levelId == 26) {
                        lines = 3;
                    } else if (levelId == 25) {
                        lines = 7;
                    }
                    cursor = 0;
                    scrollPos = 0;
                    cellSize = 10;
                    // Five rows give 10 * 40 = 400, three rows give 200 and seven rows give 600.
                    // Any other levelId keeps the previous lines.
                    scrollLimit = cellSize * (lines * 10 - 10);
                    cursorStep = 0;
                } else if (!finished2) {
                    cursor2++;
                    if (cursor2 >= GameData.messageList.length) {
                        cursor2 = 0;
                    }
                    finished2 = true;
                }
                break;

            case 6: // '\006'
                // Code 6 on row 1 only returns to row 0; on row 0 it leaves the shop.
                if (buttonHeld == 0) {
                    setState(5, 2);
                    abortStage();
                    subState = 0;
                } else {
                    buttonHeld = 0;
                    finished2 = false;
                }
                break;
        }
    }

    private void handleBuyKey(int i) {
        // subState 0 is the shop's top-row choice, 1 is the item list, and 2 is the
        // not-enough-score notice, which codes 4, 5 and 6 all dismiss back to the list.
        if (subState == 0) {
            handleShopKey(i);
        } else if (subState == 1) {
            switch (i) {
                case 0: // '\0'
                    // The list shows four rows at once, cursorStep 0 to 3. Crossing the window
                    // edge needs moveLock 0 and then sets it, 2 going up and 1 going down.
                    if (effectCursor < lines - 2 && effectCursor > 0 && cursorStep == 0) {
                        if (moveLock != 0) {
                            break;
                        }
                        moveLock = 2;
                    }
                    if (effectCursor > 0) {
                        effectCursor--;
                        if (cursorStep > 0) {
                            cursorStep--;
                        }
                    }
                    break;

                case 1: // '\001'
                    if (effectCursor >= 3 && effectCursor < lines - 1 && cursorStep == 3) {
                        if (moveLock != 0) {
                            break;
                        }
                        moveLock = 1;
                    }
                    if (effectCursor < lines - 1) {
                        effectCursor++;
                        if (cursorStep < 3) {
                            cursorStep++;
                        }
                    }
                    break;

                case 4: // '\004'
                case 5: // '\005'
                    // The price is also the amount added to hpTarget, capped at hpMax. For
                    // example, price 30 with hpTarget 90 and hpMax 100 gives 100.
                    if (score >= GameData.prices[0][effectCursor]) {
                        score -= GameData.prices[0][effectCursor];
                        player.hpTarget += GameData.prices[0][effectCursor];
                        if (player.hpTarget > player.hpMax) {
                            player.hpTarget = player.hpMax;
                        }
                        bought = true;
                        animFrame = 0;
                    } else {
                        subState = 2;
                    }
                    break;

                case 6: // '\006'
                    setState(5, 2);
                    abortStage();
                    break;
            }
        } else if (subState == 2) {
            switch (i) {
                case 4: // '\004'
                case 5: // '\005'
                case 6: // '\006'
                    subState = 1;
                    break;
                default:
                    break;
            }
        }
    }

    private void handleEquipKey(int i) {
        // Item ids offered by the equipment shop, one per row.
        int items[] = {1, 2, 3, 5, 6, 7, 8};
        if (subState == 0) {
            handleShopKey(i);
        } else if (subState == 1) {
            switch (i) {
                case 0: // '\0'
                    if (effectCursor < lines - 2 && effectCursor > 0 && cursorStep == 0) {
                        if (moveLock != 0) {
                            break;
                        }
                        moveLock = 2;
                    }
                    if (effectCursor > 0) {
                        effectCursor--;
                        if (cursorStep > 0) {
                            cursorStep--;
                        }
                    }
                    break;

                case 1: // '\001'
                    if (effectCursor >= 3 && effectCursor < lines - 1 && cursorStep == 3) {
                        if (moveLock != 0) {
                            break;
                        }
                        moveLock = 1;
                    }
                    if (effectCursor < lines - 1) {
                        effectCursor++;
                        if (cursorStep < 3) {
                            cursorStep++;
                        }
                    }
                    break;

                case 4: // '\004'
                case 5: // '\005'
                    // items maps the row to an item id, so effectCursor must stay below 7. lines
                    // is 7 only for levelId 25.
                    if (score >= GameData.prices[1][items[effectCursor]]) {
                        score -= GameData.prices[1][items[effectCursor]];
                        // Ids 1 to 3 become weapons 3 to 5. If the held weapon is 1, 6 or 7, it is
                        // first replaced by subWeapon and subWeapon by savedWeapon, and then
                        // weapon is overwritten.
                        if (items[effectCursor] <= 3) {
                            if (player.weapon == 1 || player.weapon == 6 || player.weapon == 7) {
                                player.weapon = player.subWeapon;
                                player.subWeapon = player.savedWeapon;
                            }
                            player.weapon = (byte) (items[effectCursor] + 2);
                        } else if (items[effectCursor] == 4) {
                            if (player.weapon == 1 || player.weapon == 6 || player.weapon == 7) {
                                player.weapon = player.subWeapon;
                                player.subWeapon = player.savedWeapon;
                            }
                            player.weapon = 8;
                        } else {
                            // Ids 5 and 7 put weapon 1 or 6 on whichever of weapon or subWeapon
                            // already holds 1, 6 or 7, checking weapon first, and also record it
                            // in savedWeapon.
                            if (player.weapon == 1 || player.weapon == 6 || player.weapon == 7) {
                                if (items[effectCursor] == 5) {
                                    player.weapon = player.savedWeapon = 1;
                                }
                                if (items[effectCursor] == 7) {
                                    player.weapon = player.savedWeapon = 6;
                                } else if (items[effectCursor] == 9) {
                                    player.weapon = player.savedWeapon = 7;
                                }
                            } else if (player.subWeapon == 1 || player.subWeapon == 6 || player.subWeapon == 7) {
                                if (items[effectCursor] == 5) {
                                    player.subWeapon = player.savedWeapon = 1;
                                }
                                if (items[effectCursor] == 7) {
                                    player.subWeapon = player.savedWeapon = 6;
                                } else if (items[effectCursor] == 9) {
                                    player.subWeapon = player.savedWeapon = 7;
                                }
                            }
                            // Ids 6 and 8 change no weapon. They copy actionD into actionA or
                            // actionE into actionB.
                            if (items[effectCursor] == 6) {
                                actionA = actionD;
                            } else if (items[effectCursor] == 8) {
                                actionB = actionE;
                            } else if (items[effectCursor] == 10) {
                                actionC = actionF;
                            }
                        }
                        bought = true;
                        animFrame = 0;
                        abortStage();
                    } else {
                        subState = 2;
                    }
                    break;

                case 6: // '\006'
                    setState(5, 2);
                    abortStage();
                    break;
            }
        } else if (subState == 2) {
            switch (i) {
                case 4: // '\004'
                case 5: // '\005'
                case 6: // '\006'
                    subState = 1;
                    break;
                default:
                    break;
            }
        }
    }

    private void handleSlotKey(int i) {
        if (subState == 0) {
            handleShopKey(i);
        } else if (subState == 1) {
            switch (i) {
                case 0: // '\0'
                    if (effectCursor < lines - 2 && effectCursor > 0 && cursorStep == 0) {
                        if (moveLock != 0) {
                            break;
                        }
                        moveLock = 2;
                    }
                    if (effectCursor > 0) {
                        effectCursor--;
                        if (cursorStep > 0) {
                            cursorStep--;
                        }
                    }
                    break;

                case 1: // '\001'
                    if (effectCursor >= 3 && effectCursor < lines - 1 && cursorStep == 3) {
                        if (moveLock != 0) {
                            break;
                        }
                        moveLock = 1;
                    }
                    if (effectCursor < lines - 1) {
                        effectCursor++;
                        if (cursorStep < 3) {
                            cursorStep++;
                        }
                    }
                    break;

                case 4: // '\004'
                case 5: // '\005'
                    // pendingSlot -1 means nothing has been bought on this visit. The first
                    // confirm buys and records the row, and the next confirm leaves. Both exits
                    // set it back to -1.
                    if (pendingSlot == -1) {
                        if (score >= GameData.prices[2][effectCursor]) {
                            buffs[effectCursor] = inputValue;
                            score -= GameData.prices[2][effectCursor];
                            recalcStats();
                            // This check runs after recalcStats, so the refill uses the hpMax that
                            // recalcStats leaves.
                            if (buffs[0] >= 0) {
                                player.hpTarget = player.hpMax;
                            }
                            pendingSlot = effectCursor;
                        } else {
                            subState = 2;
                        }
                    } else {
                        setState(5, 2);
                        abortStage();
                        pendingSlot = -1;
                    }
                    break;

                case 6: // '\006'
                    pendingSlot = -1;
                    setState(5, 2);
                    abortStage();
                    break;
            }
        } else if (subState == 2) {
            switch (i) {
                case 4: // '\004'
                case 5: // '\005'
                case 6: // '\006'
                    subState = 1;
                    break;
                default:
                    break;
            }
        }
    }

}
