/*
 * Plays the menu through the real Midlet and StoryCanvas. Tests run in name order because the
 * first one sees the first start, and later ones read the saves and records it writes and the
 * textHeight that c keeps. menuWithSave stores a chosen save before the main menu opens, so each
 * test picks the save the menu finds, then moves the selection to an item. Scenes are compared by
 * number, with 5 the scene the tests return to.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/** The menu side, played through the real Midlet and StoryCanvas; the first test is the first start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    /**
     * The same bytes as GameData's default save, with -100 in slot 5 for no saved stage.
     */
    static final byte[] NO_SAVE = {0, 0, 0, 0, 0, -100, 0};
    /**
     * Set by test c and compared in test d, which depends on the fixed order.
     */
    static int levelOneLines;

    @BeforeClass
    public static void startPhone() {
        Phone.start();
    }

    static GameMenuScreen menuWithSave(byte[] save, int item) throws InterruptedException {
        GameData.storeSaveData(save);
        GameMenuScreen menu = Phone.mainMenu();
        for (int i = 0; i < item; i++) {
            Phone.press('8');
        }
        return menu;
    }

    @Test
    public void a_startShowsLogosMusicPromptAndStartScreenAndWritesTheSaves() throws Exception {
        assertTrue("loading screen first", Phone.canvas.transitioning);
        Phone.untilScreen(5);
        GameMenuScreen menu = Phone.canvas.menuScene;
        assertEquals(1, menu.scene);
        Phone.paint(1);
        // '5' and -6 skip the two logos, reaching scene 0, where only a soft key answers.
        Phone.press('5');
        Phone.press(-6);
        assertEquals("both logos skipped", 0, menu.scene);
        Phone.press('5');
        assertEquals("only a soft key answers the prompt", 0, menu.scene);
        Phone.press(-6);
        assertTrue(GameData.musicOn);
        assertEquals(2, menu.scene);
        Phone.paint(1);
        Phone.press('7');
        assertEquals(5, menu.scene);

        // The first start wrote the default save and record entries 1 and 2, each 0. There is no
        // entry 3, so readRecord gives -1.
        assertArrayEquals(GameData.saveData, GameData.loadSaveData());
        assertEquals(0, GameData.readRecord(1));
        assertEquals(0, GameData.readRecord(2));
        assertEquals(-1, GameData.readRecord(3));
    }

    @Test
    public void b_mainMenuMovesTheSelectionAndScrolls() throws Exception {
        GameMenuScreen menu = Phone.mainMenu();
        Phone.press('8');
        Phone.press(Phone.action(Canvas.DOWN));
        assertEquals(2, menu.selectedIndex);
        assertEquals(2, menu.menuOffset);
        Phone.press(Phone.action(Canvas.UP));
        Phone.press('2');
        Phone.press('2');
        assertEquals(0, menu.selectedIndex);
        assertEquals(0, menu.menuOffset);
        // Seven presses stop at index 5, the last item.
        for (int i = 0; i < 7; i++) {
            Phone.press('8');
        }
        assertEquals(5, menu.selectedIndex);
        assertEquals(3, menu.menuOffset);
    }

    @Test
    public void c_newGameShowsStoryThenLevelOneAndWarnsBeforeOverwritingASave() throws Exception {
        // A save at level 3 makes new game warn in scene 18. -7 backs out, and -6 confirms to
        // story scene 13.
        GameMenuScreen menu = menuWithSave(new byte[]{0, 0, 0, 0, 3, 0, 0}, 0);
        Phone.press(-6);
        assertEquals(18, menu.scene);
        Phone.press(-7);
        assertEquals(5, menu.scene);
        Phone.press(Phone.action(Canvas.FIRE));
        Phone.press(-6);
        assertEquals(13, menu.scene);

        menu = menuWithSave(NO_SAVE, 0);
        Phone.press('5');
        assertEquals(13, menu.scene);
        Phone.paint(1);
        Phone.press(-7);
        // Leaving the story asks for transition 16, the same level start GameScreen.leave uses.
        assertEquals(16, StoryCanvas.pendingState);
        Phone.until(() -> Phone.canvas.readyToStart);
        levelOneLines = Phone.canvas.textHeight;
        assertTrue(levelOneLines > 0);
        GameScreen game = Phone.enterGame();
        assertNotNull(game);
        assertEquals(0, GameData.currentLevel);
        assertEquals(10, GameData.health);
    }

    @Test
    public void d_continueResumesTheSavedLevelOrSaysThereIsNoSave() throws Exception {
        GameMenuScreen menu = menuWithSave(NO_SAVE, 1);
        Phone.press('5');
        // With no save, continue shows scene 14. Only the second -6 returns to scene 5.
        assertEquals(14, menu.scene);
        Phone.press(-7);
        Phone.press(-6);
        assertEquals(14, menu.scene);
        Phone.press(-6);
        assertEquals(5, menu.scene);

        // The save's level 4, drill level 2 and 1 bottle are loaded into GameData.
        menuWithSave(new byte[]{0, 0, 0, 1, 4, 0, 2}, 1);
        Phone.press(-6);
        assertEquals(4, GameData.currentLevel);
        assertEquals(2, GameData.drillLevel);
        Phone.until(() -> Phone.canvas.readyToStart);
        assertTrue("level 3-1's story is longer than 1-1's", Phone.canvas.textHeight > levelOneLines);
        Phone.enterGame();
        assertEquals(1, GameData.energyBottles);
    }

    @Test
    public void e_musicItemTogglesTheMusic() throws Exception {
        GameData.musicOn = true;
        GameMenuScreen menu = menuWithSave(NO_SAVE, 2);
        Phone.paint(1);
        assertTrue(GameData.soundPlaying);
        // Choosing the item turns the music off, and choosing it again restarts the menu track.
        Phone.press('5');
        Phone.paint(1);
        assertFalse(GameData.musicOn);
        assertFalse(GameData.soundPlaying);
        Phone.press('5');
        Phone.paint(1);
        assertTrue(GameData.soundPlaying);
        assertEquals("/index.mid", GameData.playingTrack);
        assertEquals(5, menu.scene);
    }

    @Test
    public void f_helpPagesAndCreditsGoBack() throws Exception {
        GameMenuScreen menu = menuWithSave(NO_SAVE, 3);
        Phone.press('5');
        assertEquals(9, menu.scene);
        Phone.paint(1);
        assertTrue(GameMenuScreen.textExtent > 9);
        // One step down moves to page 2 and scrolls by 9.
        Phone.press('8');
        assertEquals(2, GameMenuScreen.pageIndex);
        assertEquals(9, GameMenuScreen.scrollOffset);
        Phone.press('2');
        assertEquals(1, GameMenuScreen.pageIndex);
        Phone.press(-7);
        assertEquals(5, menu.scene);
        Phone.press('8');
        Phone.press(Phone.action(Canvas.FIRE));
        assertEquals(10, menu.scene);
        Phone.paint(1);
        Phone.press(-7);
        assertEquals(5, menu.scene);
    }

    @Test
    public void g_hidingPausesAndTouchSendsTheGridKeys() throws Exception {
        GameMenuScreen menu = menuWithSave(NO_SAVE, 0);
        Phone.canvas.hideNotify();
        Phone.canvas.showNotify();
        Phone.ownFrames();
        Phone.paint(1);
        // After hide and show the menu is paused, and keys other than -6 are ignored until it
        // resumes.
        assertTrue(Phone.canvas.paused);
        Phone.press('8');
        Phone.press('5');
        assertEquals(0, menu.selectedIndex);
        Phone.press(-6);
        assertFalse(Phone.canvas.paused);
        Phone.canvas.hideNotify();
        Phone.canvas.showNotify();
        Phone.ownFrames();
        Phone.canvas.pointerPressed(200, 300);
        assertFalse(Phone.canvas.paused);
        // A touch that resumes does not also act as a key.
        assertEquals("the resuming touch is no key", 5, menu.scene);

        Phone.canvas.pointerPressed(120, 270);   // bottom middle: 8
        Phone.canvas.pointerPressed(120, 270);
        Phone.canvas.pointerPressed(120, 270);
        Phone.canvas.pointerPressed(120, 50);    // top middle: 2
        assertEquals(2, menu.selectedIndex);
        // Item 2 is the music toggle, so -6 turns the music off.
        Phone.canvas.pointerPressed(40, 270);    // bottom left: -6 chooses
        assertFalse(GameData.musicOn);
        Phone.canvas.pointerPressed(120, 270);
        Phone.canvas.pointerPressed(120, 160);   // centre: 5 chooses
        assertEquals(9, menu.scene);
        Phone.canvas.pointerPressed(200, 270);   // bottom right: -7
        assertEquals(5, menu.scene);
    }

    @Test
    public void h_savesAreReadBackByTheNextMenu() throws Exception {
        byte[] save = {0, 1, 0, 2, 3, 0, 1};
        GameData.storeSaveData(save);
        // Clearing saveData first shows that opening the menu reloads it from the store.
        GameData.saveData = NO_SAVE.clone();
        Phone.mainMenu();
        assertArrayEquals(save, GameData.saveData);
        assertEquals(2, GameData.energyBottles);
    }

    @Test
    public void i_endingShowsOnceUnlockedAndStartsTheHiddenLevel() throws Exception {
        GameMenuScreen menu = menuWithSave(NO_SAVE, 0);
        GameData.hiddenLevelUnlocked = true;
        // An unlocked hidden level shows the ending, scene 17, once. -7 dismisses it without it
        // showing again.
        Phone.paint(1);
        assertEquals(17, menu.scene);
        Phone.press(-7);
        assertEquals(5, menu.scene);
        Phone.paint(1);
        assertEquals(5, menu.scene);

        GameData.hiddenLevelUnlocked = true;
        Phone.paint(1);
        // -6 from the ending starts the hidden level 8, whose map has a 'c' enemy in row 17.
        Phone.press(-6);
        assertEquals(8, GameData.currentLevel);
        GameScreen game = Phone.enterGame();
        assertTrue("the hidden level's map", new String(game.map[17]).indexOf('c') > 0);
    }

    @Test
    public void z_exitEndsTheMidlet() throws Exception {
        menuWithSave(NO_SAVE, 5);
        Phone.press('5');
        // Item 5 exits, so the emulator no longer holds this Midlet.
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
