import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the real Midlet in MicroEmulator's headless host and drives its canvas. The host paints
 * on every repaint of the canvas's run loop; so that frames can be counted, the test paints them
 * itself and lets the run loop go on only while it waits for a scene change.
 */
final class Phone {

    static Midlet midlet;
    static StoryCanvas canvas;
    static Graphics g;

    static void start() {
        GameData.frameDelay = 5;   // shorter frames, so a scene change takes a fraction of a second
        Headless.main(new String[]{"--appclassloader", "system", "Midlet"});
        midlet = (Midlet) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.canvas;
        g = Image.createImage(GameData.screenWidth, GameData.screenHeight).getGraphics();
    }

    static void paint(int frames) {
        for (int i = 0; i < frames; i++) {
            canvas.paint(g);
        }
    }

    // lets the run loop and the host's repaints go on until the condition holds
    static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        canvas.hidden = false;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(1);
        }
        ownFrames();
    }

    // the run loop idles as it does while the canvas is hidden, and the test paints every frame
    static void ownFrames() throws InterruptedException {
        canvas.hidden = true;
        Thread.sleep(20);
    }

    static void untilScreen(int state) throws InterruptedException {
        until(() -> !canvas.transitioning && canvas.screenState == state);
    }

    static void press(int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    static int action(int gameAction) {
        return canvas.getKeyCode(gameAction);
    }

    // lets a scene change end, entering the level where a loading screen waits for the player
    static void settle() throws InterruptedException {
        until(() -> !canvas.transitioning || canvas.readyToStart);
        if (canvas.readyToStart) {
            press('5');
        }
    }

    // a fresh main menu, as the game builds when it goes back to it
    static GameMenuScreen mainMenu() throws InterruptedException {
        settle();
        canvas.beginTransition((byte) 5);
        untilScreen(5);
        return canvas.menuScene;
    }

    // from a loading screen that waits for the player, into the level
    static GameScreen enterGame() throws InterruptedException {
        until(() -> canvas.readyToStart);
        press('5');
        untilScreen(16);
        return canvas.gameScreen;
    }

    static GameScreen startLevel(int level) throws InterruptedException {
        settle();
        GameData.currentLevel = level;
        canvas.beginTransition((byte) 16);
        return enterGame();
    }
}
