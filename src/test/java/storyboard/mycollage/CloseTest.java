/*
 * Robolectric tests of closing the app. The close menu item, on the start screen and on the screen
 * after it, moves the task to the back without finishing the activity. The photo screen consumes
 * Back and Search so that it stays open, while the Menu key still opens an options menu that holds
 * the save item.
 */
package storyboard.mycollage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import storyboard.mycollage.activity.Main;

@RunWith(RobolectricTestRunner.class)
public class CloseTest {

    @Test
    public void closeSendsBothScreensToTheBackWithoutFinishing() throws Exception {
        Main main = Screens.startScreen();
        shadowOf(main).clickMenuItem(R.id.item_close);
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());

        Activity screen = Screens.next(main);
        shadowOf(screen).clickMenuItem(R.id.item_close);
        assertTrue(shadowOf(screen).isTaskMovedToBack());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void thePhotoScreenSwallowsBackAndSearchButNotTheMenuKey() throws Exception {
        Activity screen = Screens.next(Screens.startScreen());

        View window = screen.getWindow().getDecorView();
        for (int key : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_SEARCH}) {
            // dispatchKeyEvent returns true only when some handler consumed the event, so
            // asserting true on both the down and the up shows the screen swallows each key.
            assertTrue(window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
            assertTrue(window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key)));
        }
        assertFalse(screen.isFinishing());
        assertFalse(shadowOf(screen).isTaskMovedToBack());

        // Pressing Menu builds the options menu, which the next line reads back.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(shadowOf(screen).getOptionsMenu().findItem(R.id.item_save) != null);
    }
}
