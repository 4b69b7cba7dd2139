package app.game;

/**
 * The view GameState drives: it paints each screen, loads and frees image sheets, and ends the
 * application. game.UndergroundCanvas implements it. The draw methods are valid only while the
 * canvas is painting, so GameState calls them from paint().
 */
public interface GameCanvas {

    // ---------- one draw method per screen (GameState.levelId) ----------

    /** 0: logo, then the sound prompt, then the intro rows. */
    void drawIntro();

    /** 1: start-up loading bar. */
    void drawLoading();

    /** 2: main menu. */
    void drawMenu();

    /** 3: the text pages shown after a new game. */
    void drawOpeningPages();

    /** 5: play. */
    void drawMap();

    /** 6: pause menu. */
    void drawPauseMenu();

    /** 7: press any key to return (hideNotify). */
    void drawAnyKey();

    /** 8: ending story. */
    void drawStory();

    /** 9: studio credits splash. */
    void drawBrand();

    /** 10: defeat. */
    void drawDefeat();

    /** 11: task settlement. */
    void drawSettlement();

    /** 13: restart confirmation. */
    void drawRestartConfirm();

    /** 14: area or city map. */
    void drawNavigation();

    /** 15: title. */
    void drawTitle();

    /** 16: about. */
    void drawAbout();

    /** 17: volume. */
    void drawVolume();

    /** 18: status tabs. */
    void drawStatusTabs();

    /** 19: room change. */
    void drawLoadingText();

    /** 20: task board. */
    void drawMissions();

    /** 21: food shop. */
    void drawFoodShop();

    /** 22: cutscene. */
    void drawCutscene();

    /** 23: help pages. */
    void drawHelpPages();

    /** 24: slot machine. */
    void drawSlotMachine();

    /** 25: weapon shop. */
    void drawWeaponShop();

    /** 26: the third shop. */
    void drawHelperShop();

    /** 27: upgrades. */
    void drawUpgrades();

    /** 28: reward description page. */
    void drawRewards();

    /** 4 and 29: the current task's brief. */
    void drawTaskBrief();

    /** 30: dialog over play or a cutscene. */
    void drawDialog();

    /** 33: arena. */
    void drawCompetition();

    /** 34: yes/no prompt; kind 0 return to base, 1 travel to the task area, 2 not enough money. */
    void drawReturnConfirm(int kind);

    /** 36: more games. */
    void drawMoreGames();

    // ---------- after every screen ----------

    /** Advances and draws the screen-change wipe while transitionPhase is above 0. */
    void updateWipe();

    /** Called last in every paint. */
    void onTick();

    // ---------- resources and application ----------

    /** Asks for a garbage collection, e.g. after a music player is closed. */
    void collectGarbage();

    /** Loads image sheet index. */
    void loadImages(int index);

    /** Frees image sheet index. */
    void releaseGroup(int index);

    /** Frees each listed image sheet. */
    void releaseGroups(int[] indices);

    /** Frees the listed frames of image sheet index. */
    void releaseFrames(int index, int[] frames);

    /** Opens the more-games address. */
    void openSpecUrl();

    /** Stops the game loop, which then ends the application. */
    void stop();
}
