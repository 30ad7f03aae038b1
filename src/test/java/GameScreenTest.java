/*
 * Plays the levels end to end through the Phone helpers. Each test resets diamonds, bottles and
 * drill level, starts a level, then presses keys and paints a set number of frames. It reads the
 * GameScreen fields and GameData statics directly. The placement helpers put the player beside a
 * chosen tile in row 17, the floor row these tests rely on, so the assertions depend on the layout
 * of the map files.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** The levels, entered through the canvas's own scene change and played with keys and paints. */
public class GameScreenTest {

    @BeforeClass
    public static void startPhone() throws InterruptedException {
        Phone.start();
        Phone.untilScreen(5);
    }

    static GameScreen level(int level) throws InterruptedException {
        // GameData is static and shared across tests, so earlier pickups would change the counts
        // without this reset.
        GameData.collectedCount = 0;
        GameData.energyBottles = 0;
        GameData.drillLevel = 0;
        GameScreen game = Phone.startLevel(level);
        Phone.paint(2);
        return game;
    }

    // stands the player on the floor with its right side just left of the first tile t in row 17
    static void standBefore(GameScreen game, char t) {
        // The right edge is put on the tile's left edge: tile 20 gives x = 320 - 12 = 308. y
        // stands the box on row 18, 288 - h.
        int tx = new String(game.map[17]).indexOf(t);
        game.x = tx * GameScreen.TILE - GameScreen.WIDTH;
        game.y = 18 * GameScreen.TILE - game.h;
        game.facing = 1;
        Phone.paint(1);
    }

    static void hold(int key, int frames) {
        Phone.canvas.keyPressed(key);
        Phone.paint(frames);
        Phone.canvas.keyReleased(key);
    }

    // the highest point (smallest y) the player reaches in the next frames
    static int top(GameScreen game, int frames) {
        int top = game.y;
        for (int i = 0; i < frames; i++) {
            Phone.paint(1);
            top = Math.min(top, game.y);
        }
        return top;
    }

    @Test
    public void walkingAndJumpingMoveThePlayerAndDiamondsCount() throws Exception {
        GameScreen game = level(0);
        int x = game.x;
        int floor = game.y;
        hold(Phone.action(Canvas.RIGHT), 10);
        // 10 frames at WALK 3 move the player 30 px.
        assertEquals(x + 10 * GameScreen.WALK, game.x);
        Phone.press('5');
        // A jump climbs 45 px, so its top is above floor - 40, and after 30 frames the player has
        // landed again.
        assertTrue(top(game, 30) < floor - 40);
        assertEquals(floor, game.y);
        x = game.x;
        // '1' is the diagonal jump to the left, carried by vx = -3.
        Phone.press('1');
        Phone.paint(30);
        assertTrue(game.x < x);
        standBefore(game, 'D');
        hold('6', 20);
        // The 20 frames at 3 px cover 60 px, which must cross three diamonds in the map.
        assertEquals(3, GameData.collectedCount);
    }

    @Test
    public void hazardsCostASegmentAndShakeThenABottleRefillsAndWithoutOneTheGameEnds() throws Exception {
        GameScreen game = level(0);
        standBefore(game, '^');
        Phone.canvas.keyPressed('6');
        Phone.paint(2);
        // The first hit takes 10 to 9 and shakes the canvas. The next 10 frames still fall inside
        // the 30 safe frames.
        assertEquals(9, GameData.health);
        assertTrue(Phone.canvas.shaking);
        Phone.paint(10);
        Phone.canvas.keyReleased('6');
        assertEquals("safe for a while", 9, GameData.health);

        GameData.health = 1;
        GameData.energyBottles = 1;
        game.safeTime = 0;
        standBefore(game, '^');
        hold('6', 2);
        // With 1 segment and 1 bottle, a hit reaches 0, and the bottle refills to 10.
        assertEquals(10, GameData.health);
        assertEquals(0, GameData.energyBottles);

        GameData.health = 1;
        game.safeTime = 0;
        standBefore(game, '^');
        hold('6', 2);
        // With no bottle left the game ends, and after 30 frames leave goes to scene 5.
        assertEquals(2, game.state);
        Phone.untilScreen(5);
        assertEquals(5, Phone.canvas.menuScene.scene);
    }

    @Test
    public void spinsBreakBoxesAndEnemiesWithinTheDrillLevelAndPickupsRaiseIt() throws Exception {
        GameScreen game = level(0);
        standBefore(game, '2');
        Phone.press('7');
        // Drill level 0 breaks only level 1, because 0 + 1 < 2.
        assertEquals("a level-2 box stays for drill level 0", '2', game.map[17][(game.x + GameScreen.WIDTH) / 16]);
        standBefore(game, '1');
        Phone.press('7');
        assertEquals('.', game.map[17][(game.x + GameScreen.WIDTH) / 16]);
        // A side spin covers only rows 16 and 17, the rows the 24 px box at y = 264 overlaps, so
        // the box in row 15 stays.
        assertEquals('1', game.map[15][(game.x + GameScreen.WIDTH) / 16]);
        standBefore(game, 'a');
        // Facing left, '9' spins to the right, onto the enemy.
        game.facing = -1;
        Phone.press('9');
        assertEquals(-1, new String(game.map[17]).indexOf('a'));
        standBefore(game, 'P');
        hold('6', 6);
        assertEquals(1, GameData.drillLevel);
        int tx = new String(game.map[14]).indexOf('2');
        game.x = tx * 16 + 2;
        // With '8' held the box is 12 px tall and its feet touch row 14. The downward spin breaks
        // the '2' there, because drill level 1 + 1 >= 2.
        game.y = 14 * 16 - game.h;   // on top of the box column, drilling down
        Phone.canvas.keyPressed('8');
        Phone.paint(1);
        Phone.press('7');
        Phone.canvas.keyReleased('8');
        assertEquals('.', game.map[14][tx]);
    }

    @Test
    public void theSlidePassesTheLowGapAndTheBounceJumpRisesHigherThanAJump() throws Exception {
        GameScreen game = level(0);
        standBefore(game, 'O');
        int floor = game.y;
        Phone.press('5');
        // The first spin arms the ball bounce, and the spin the other way launches at 13 instead
        // of 9.
        int jump = floor - top(game, 30);
        Phone.press('7');
        Phone.press('9');
        int bounce = floor - top(game, 40);
        assertTrue(bounce + " > " + jump, bounce > jump);

        // A low gap is a row-16 wall over open row 17. gapEnd is the pixel just past its last wall
        // tile.
        int gapEnd = (new String(game.map[16]).lastIndexOf("###") + 3) * 16;
        game.x = new String(game.map[16]).lastIndexOf("..###") * 16 + 2;
        game.y = floor;
        hold('6', 20);
        // A standing 24 px box is stopped before the first wall tile, at least 48 px short of
        // gapEnd.
        assertTrue("a standing player is stopped", game.x < gapEnd - 48);
        Phone.canvas.keyPressed('8');
        Phone.paint(1);
        Phone.press('5');
        Phone.canvas.keyReleased('8');
        Phone.paint(30);
        // The slide keeps going under the wall and stands up once there is room.
        assertTrue(game.x >= gapEnd);
        assertEquals(GameScreen.HEIGHT, game.h);
    }

    @Test
    public void clearingSavesAndGoesOnAndLevelSevenUnlocksTheHiddenLevel() throws Exception {
        GameScreen game = level(0);
        GameData.collectedCount = 120;
        standBefore(game, 'X');
        hold('6', 3);
        assertTrue(GameData.levelFinished);
        // 120 diamonds give 2 bottles and leave 20. The save records level 1 and a present stage.
        assertEquals(2, GameData.energyBottles);
        assertEquals(20, GameData.collectedCount);
        byte[] save = GameData.loadSaveData();
        assertEquals(1, save[4]);
        assertEquals(2, save[3]);
        assertTrue(save[5] != -100);
        Phone.until(() -> Phone.canvas.readyToStart);
        assertEquals(1, GameData.currentLevel);

        game = Phone.enterGame();
        assertFalse(GameData.levelFinished);
        // Clearing level 7 unlocks the hidden level and saves level min(8, 8) = 8.
        game = level(7);
        standBefore(game, 'X');
        hold('6', 3);
        Phone.paint(20);
        assertTrue(GameData.hiddenLevelUnlocked);
        Phone.untilScreen(5);
        assertEquals(8, GameData.loadSaveData()[4]);
    }

    @Test
    public void theGamesPauseResumesOrLeavesAndHidingDoesNotPauseTheCanvas() throws Exception {
        GameScreen game = level(0);
        Phone.press('0');
        assertEquals(50, game.state);
        int x = game.x;
        hold('6', 5);
        // The pause skips update, so held keys move nothing.
        assertEquals("no play while paused", x, game.x);
        Phone.canvas.hideNotify();
        assertFalse(Phone.canvas.paused);
        Phone.press(-6);
        assertEquals(0, game.state);
        // (80, 10) lies inside the HUD's '*' box, 70 to 93 by 3 to 26, which pauses the game.
        Phone.canvas.pointerPressed(80, 10);     // the '*' button
        assertEquals(50, game.state);
        Phone.canvas.pointerPressed(40, 270);    // bottom left: -6
        assertEquals(0, game.state);
        Phone.canvas.pointerPressed(200, 160);   // middle right: 6 walks while held
        Phone.paint(5);
        Phone.canvas.pointerReleased(200, 160);
        assertEquals(x + 5 * GameScreen.WALK, game.x);
        // The first -7 pauses and the second leaves from the pause through transition 5.
        Phone.press(-7);
        Phone.press(-7);
        Phone.untilScreen(5);
    }

    // walks right through every level, spinning, bouncing, sliding or jumping where it is stopped
    @Test
    public void everyLevelCanBeClearedFromItsStart() throws Exception {
        // The frames are capped at 3000 per level so a stuck level fails instead of hanging the
        // test.
        for (int level = 0; level <= 8; level++) {
            GameScreen game = level(level);
            Phone.canvas.keyPressed('6');
            for (int frame = 0; frame < 3000 && !GameData.levelFinished; frame++) {
                int x = game.x;
                Phone.paint(1);
                // Acts only when the player stands still on the ground, and looks at the row-17
                // tile just past the right edge.
                if (game.onGround && game.x == x) {
                    char ahead = game.tile((game.x + GameScreen.WIDTH) / 16, 17);
                    if (ahead == 'O') {
                        Phone.press('7');
                        Phone.press('9');
                    } else if (ahead >= '1' && ahead <= '3') {
                        Phone.press('7');
                    } else if (ahead == '.' && game.tile((game.x + GameScreen.WIDTH) / 16, 16) == '#') {
                        Phone.canvas.keyPressed('8');
                        Phone.paint(1);
                        Phone.press('5');
                        Phone.canvas.keyReleased('8');
                    } else {
                        Phone.press('3');
                    }
                }
            }
            Phone.canvas.keyReleased('6');
            assertTrue("level " + level, GameData.levelFinished);
            // Lets the 20-frame clear timer run out before the next level starts.
            Phone.paint(20);
        }
    }
}
