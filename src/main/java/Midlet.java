/*
 * Entry point. startApp builds the single StoryCanvas on the first start and shows it again on
 * resume. destroyApp stops the music. exit runs that cleanup before notifyDestroyed. openUrl hands
 * a link to the platform and prints a failure instead of throwing it.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Midlet extends MIDlet {

    StoryCanvas canvas;

    protected void startApp() {
        // A resume shows the same canvas again instead of building a second one.
        if (canvas == null) {
            canvas = new StoryCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        GameData.stopMusic();
    }

    public final void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    public final void openUrl(String url) {
        try {
            platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
    }
}
