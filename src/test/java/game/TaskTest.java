/*
 * Tests tasks from the base in room 60, reached with Phone.atBase, where use(100) opens the board.
 * takeTask scrolls the board to a row, confirms the task, reads its briefing and ends in play with
 * the task running. reachGoal jumps to room 4 with enterRoom, without walking, and waits for the
 * settlement screen. The other tests check rewards, counters, the room and inBattle after
 * settling, giving up, defeat, hints and continuing from the title, and they open the map (key 0)
 * and the return question (key 3).
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Tasks: the board at the base (screen 20), the briefing, the goal, the settlement (11), the
 * talk (30), the map (14), the status screen (18) and the return question (34). Task 4 starts
 * in room 0 and is reached in room 4; going there is play on screen 5 (doors), so it is a room
 * change here.
 */
public class TaskTest {

    /** Takes the task in the given row of the board and reads its briefing; task 4 starts in room 0. */
    private static Phone takeTask(int row) throws Exception {
        Phone p = Phone.atBase();
        // With boardScenesSeen at 0 the board plays its cutscene (22) first, as the first test
        // shows.
        p.engine.boardScenesSeen = 1; // the board's first cutscene was seen
        p.use(100);
        for (int i = 0; i < row; i++) {
            p.press(-2);
            p.frames(5);
        }
        // The first OK shows the task's text and reward (confirming), and the second takes the
        // task.
        p.press(-5);
        p.press(-5);
        p.frames(20);
        p.settle();
        // OK ends the briefing and starts play in the task's start room.
        p.press(-5);
        p.frames(20);
        p.settle();
        return p;
    }

    /** Arrives in the task's target room and waits for the settlement. */
    private static void reachGoal(Phone p) {
        p.engine.enterRoom(4);
        // Waits at most 200 frames for the settlement screen (11).
        for (int i = 0; i < 200 && p.engine.levelId != 11; i++) {
            p.frame();
        }
    }

    @Test
    public void aTaskIsTakenFromTheBoard() throws Exception {
        Phone p = Phone.atBase();
        p.engine.boardScenesSeen = 0;
        p.use(100);
        assertEquals("the board's first visit plays its cutscene", 22, p.engine.levelId);
        p.press(-7);
        p.settle();
        assertEquals(20, p.engine.levelId);
        // Row 4 of the board is expected to hold an open task (cellKinds 1) before it is taken.
        assertEquals(1, p.engine.cellKinds[4]);
        for (int i = 0; i < 4; i++) {
            p.press(-2);
            p.frames(5);
        }
        p.press(-5);
        assertTrue("the task's text and reward are shown", p.engine.confirming);
        p.press(-5);
        p.frames(20);
        p.settle();
        assertEquals(4, p.engine.currentTask);
        assertEquals("the briefing", 4, p.engine.levelId);
        assertEquals(0, p.engine.currentRoom);
        p.press(-5);
        p.settle();
        assertEquals(5, p.engine.levelId);
        assertTrue(p.engine.inBattle);
    }

    @Test
    public void reachingTheGoalPaysTheReward() throws Exception {
        Phone p = takeTask(4);
        int money = p.engine.score;
        int done = p.engine.counters[4];
        reachGoal(p);
        assertEquals(11, p.engine.levelId);
        // settlement[7] holds the reward of 100, which is also added to the money.
        assertEquals(100, p.engine.settlement[7]);
        assertEquals(money + 100, p.engine.score);
        assertEquals(done + 1, p.engine.counters[4]);
        p.press(-5);
        p.frames(20);
        p.settle();
        assertEquals("back at the base", 60, p.engine.currentRoom);
        // currentTask -1 means no task is running.
        assertEquals(-1, p.engine.currentTask);
    }

    @Test
    public void doorsOpenAgainAfterTheSettlement() throws Exception {
        Phone p = takeTask(4);
        reachGoal(p);
        p.press(-5);
        p.frames(20);
        p.settle();
        // Walks right (-4) through the base's door.
        p.walkThroughDoor(-4);
        assertEquals("the base's door leads to the start room", 61, p.engine.currentRoom);
    }

    @Test
    public void aDefeatEndsTheTaskAndItsFreeze() throws Exception {
        Phone p = takeTask(4);
        p.engine.player.hp = 0;
        for (int i = 0; i < 200 && p.engine.levelId != 10; i++) {
            p.frame();
        }
        p.settle();
        // Back on the defeat screen returns the hero to the base in room 60.
        p.press(-7);
        p.frames(20);
        p.settle();
        assertEquals(60, p.engine.currentRoom);
        p.walkThroughDoor(-4);
        assertEquals("the base's door opens", 61, p.engine.currentRoom);
        boolean acts = false;
        // Runs at most 100 frames until some enemy of room 61 has a nonzero action, which shows
        // the task's freeze has ended.
        for (int f = 0; f < 100 && !acts; f++) {
            p.frame();
            for (int i = 0; i < p.engine.enemies2.length; i++) {
                acts |= p.engine.enemies2[i].action != 0;
            }
        }
        assertTrue("an enemy of the start room acts", acts);
    }

    @Test
    public void theMainTaskOpensOnceTheOthersAreDone() throws Exception {
        Phone p = takeTask(4);
        for (int i = 0; i < 8; i++) {
            // Every task but 4 and 7 is marked done (1); task 4 is left at 0 for reachGoal to
            // finish, and task 7 is left at -1, so finishing task 4 opens task 7 on the board.
            p.engine.counters[i] = i == 4 ? 0 : i == 7 ? -1 : 1;
        }
        reachGoal(p);
        assertEquals(1, p.engine.cellKinds[7]);
    }

    @Test
    public void theMapAndTheStatusScreenShowTheTask() throws Exception {
        Phone p = takeTask(4);
        // 48 is the key code of key 0, which opens the map (14).
        p.press(48);
        p.settle();
        assertEquals(14, p.engine.levelId);
        p.press(-7);
        p.settle();
        // Two presses of back lead from the map to the status screen (18), and a third returns to
        // play.
        p.press(-7);
        p.settle();
        assertEquals(18, p.engine.levelId);
        assertEquals("the task tab", 2, p.engine.menuTab);
        p.press(-7);
        p.settle();
        assertEquals(5, p.engine.levelId);
        assertEquals(4, p.engine.currentTask);
    }

    @Test
    public void aTalkPlaysItsDialog() throws Exception {
        Phone p = Phone.atBase();
        p.use(200);
        assertEquals(30, p.engine.levelId);
        // A talk picks one of the dialogs 35 to 39.
        assertTrue(p.engine.dialogId >= 35 && p.engine.dialogId < 40);
        p.press(-5);
        p.settle();
        assertEquals(5, p.engine.levelId);
        assertEquals(-1, p.engine.dialogId);
    }

    @Test
    public void theReturnQuestionGivesUpTheTask() throws Exception {
        Phone p = takeTask(4);
        // 51 is the key code of key 3, which asks the return question (34) at step 0.
        p.press(51);
        assertEquals(34, p.engine.levelId);
        assertEquals(0, p.engine.questStep);
        p.press(-5);
        p.frames(20);
        p.settle();
        assertEquals(-1, p.engine.currentTask);
        assertEquals(60, p.engine.currentRoom);
    }

    @Test
    public void aHintTakes200AndGoesToTheTaskArea() throws Exception {
        Phone p = Phone.atBase();
        // With task 27 set, using the board asks for a hint (step 1) instead of opening the board.
        p.engine.currentTask = 27;
        p.engine.score = 1000;
        p.use(100);
        assertEquals(34, p.engine.levelId);
        assertEquals(1, p.engine.questStep);
        p.press(-5);
        p.frames(20);
        p.settle();
        assertEquals(800, p.engine.score);
        // taskRooms holds two entries per task, and index 27 * 2 is the hint's target room; a hint
        // costs 200, so 1000 becomes 800.
        assertEquals(p.engine.taskRooms[27 * 2], p.engine.currentRoom);
    }

    @Test
    public void aHintWithoutTheMoneyIsRefused() throws Exception {
        Phone p = Phone.atBase();
        p.engine.currentTask = 27;
        // 150 is short of the 200 a hint costs, so step 2 refuses it and leaves the money as it
        // was.
        p.engine.score = 150;
        p.use(100);
        p.press(-5);
        assertEquals(2, p.engine.questStep);
        assertEquals(150, p.engine.score);
        p.press(-7);
        p.settle();
        assertEquals(5, p.engine.levelId);
    }

    @Test
    public void aNewGameFromTheTitleLeavesTheTaskBehind() throws Exception {
        Phone p = takeTask(4);
        p.toTitle();
        p.press(-5);
        p.settle();
        p.newGame();
        assertEquals(61, p.engine.currentRoom);
        assertFalse(p.engine.inBattle);
    }

    @Test
    public void continueAfterLeavingATaskResumesItWhereItsStageBegan() throws Exception {
        Phone p = takeTask(0);
        int room = p.engine.currentRoom;
        int x = p.engine.player.x;
        int y = p.engine.player.y;
        // Holding right for 10 frames moves the hero off the stage's start, so the test can show
        // that continue goes back to where the stage began.
        p.hold(-4, 10);
        assertTrue("the hero walked on", p.engine.player.x != x);
        p.toTitle();
        p.press(-5);
        p.settle();
        p.open(1);
        assertEquals(p.engine.taskRooms[0], room);
        assertEquals("the task's start room", room, p.engine.currentRoom);
        // x and y are compared as one string, so both show if either is wrong.
        assertEquals(x + " " + y, p.engine.player.x + " " + p.engine.player.y);
        assertTrue("the stage is on", p.engine.inBattle);
        // A new Phone reads only the store, so the resumed task must come from the save.
        Phone again = Phone.menu();
        again.open(1);
        assertEquals("a second start continues there too", room, again.engine.currentRoom);
        assertTrue(again.engine.inBattle);
    }
}
