/*
 * Robolectric tests of the help dialog, which the photo screen's help menu item opens. Its five
 * pages sit in a ViewFlipper and are stepped with the next and previous buttons or with sideways
 * flicks. The previous button hides on the first page and the next button hides on the last, and
 * the check button closes the dialog.
 */
package storyboard.mycollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import storyboard.mycollage.view.CustomHelpDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    private CustomHelpDialog help;
    private ViewFlipper pages;

    @Before
    public void openHelp() throws Exception {
        Activity screen = Screens.next(Screens.startScreen());
        shadowOf(screen).clickMenuItem(R.id.item_help);
        // The dialog comes up through the main looper, so the looper is idled before the dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        help = (CustomHelpDialog) Screens.shownDialog();
        pages = (ViewFlipper) help.findViewById(R.id.help_dialog_main);
    }

    @Test
    public void theHelpStepsThroughItsPagesAndClosesOnCheck() {
        assertPage(1, false, true);
        help.findViewById(R.id.btn_next).performClick();
        assertPage(2, true, true);
        help.findViewById(R.id.btn_pre).performClick();
        assertPage(1, false, true);

        // A flick from x 100 to 200 moves to the next page, and one from 200 to 100 moves back.
        flick(100, 200);
        assertPage(2, true, true);
        flick(200, 100);
        assertPage(1, false, true);

        help.findViewById(R.id.dialog_check_btn).performClick();
        assertFalse(help.isShowing());
        assertTrue(help.isAction());
    }

    @Test
    public void theButtonsAndFlicksStopAtTheFirstAndLastPage() {
        flick(200, 100);
        assertPage(1, false, true);
        for (int page = 2; page <= 4; page++) {
            flick(100, 200);
            assertPage(page, true, true);
        }
        help.findViewById(R.id.btn_next).performClick();
        assertPage(5, true, false);
        flick(100, 200);
        assertPage(5, true, false);
        // A flick with no horizontal travel leaves the page as it is.
        flick(100, 100);
        assertPage(5, true, false);
        help.findViewById(R.id.btn_pre).performClick();
        assertPage(4, true, true);
    }

    private void assertPage(int page, boolean previous, boolean next) {
        // Pages are counted from 1 here, while the flipper's child index starts at 0.
        assertEquals(page - 1, pages.getDisplayedChild());
        assertEquals(previous, help.findViewById(R.id.btn_pre).getVisibility() == View.VISIBLE);
        assertEquals(next, help.findViewById(R.id.btn_next).getVisibility() == View.VISIBLE);
    }

    private void flick(float fromX, float toX) {
        int[] at = new int[2];
        pages.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        // Both events land 5 px below the flipper's top, with the flipper's window position added,
        // and the up comes 100 ms after the down.
        help.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + fromX, at[1] + 5, 0));
        help.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, at[0] + toX, at[1] + 5, 0));
    }
}
