/*
 * Robolectric tests of the photo screen, reached from the start screen with a given number of
 * generated photos in the media store. An empty store shows an alert and moves the task back once
 * the alert is dismissed. Picking a photo stretches it to the display and removes the hint. The
 * strip slides away and back. Photos differ in width and colour so picks can be told apart, and
 * pick is shared with DecorationTest and SaveTest.
 */
package storyboard.mycollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoScreenTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity open(int photos) throws Exception {
        File[] files = new File[photos];
        for (int i = 0; i < photos; i++) {
            // Photo 0 is 100 x 200 and red, and photo 1 is 150 x 200 and blue.
            files[i] = Screens.photo(folder.getRoot(), i + ".png", 100 + 50 * i, 200, i == 0 ? Color.RED : Color.BLUE);
        }
        Screens.mediaStore(files);
        return Screens.next(Screens.startScreen());
    }

    @Test
    public void anEmptyStoreShowsTheNoPhotoAlertThenSendsTheTaskBack() throws Exception {
        Activity screen = open(0);

        assertEquals(screen.getString(R.string.msg4), Screens.alertMessage());
        // The task moves back only after the alert's check button is pressed and the looper runs.
        assertFalse(shadowOf(screen).isTaskMovedToBack());
        Screens.shownDialog().findViewById(R.id.dialog_check_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(screen).isTaskMovedToBack());
    }

    @Test
    public void pickingAPhotoStretchesItToTheScreenAndRemovesTheHint() throws Exception {
        Activity screen = open(2);

        Bitmap first = pick(screen, 0);
        // Whatever the source's size, the shown bitmap matches the display's pixel width and
        // height.
        assertEquals(screen.getResources().getDisplayMetrics().widthPixels, first.getWidth());
        assertEquals(screen.getResources().getDisplayMetrics().heightPixels, first.getHeight());
        assertEquals(Color.RED, first.getPixel(10, 10));
        assertNull(child(screen, TextView.class));
        // Picking a photo also starts an animation on the control panel.
        assertTrue(screen.findViewById(R.id.control_panel).getAnimation() != null);

        assertEquals(Color.BLUE, pick(screen, 1).getPixel(10, 10));
    }

    @Test
    public void theCloseButtonSlidesTheStripAwayAndSelectImageBringsItBack() throws Exception {
        Activity screen = open(2);
        // View id 1 is the strip's layout, the same one that Screens.strip reads.
        View strip = screen.findViewById(1);
        Bitmap photo = pick(screen, 0);

        child(screen, ImageButton.class).performClick();
        // The close button slides the strip down by its own height, within half a pixel.
        assertEquals(strip.getHeight(), slide(strip), 0.5f);
        Screens.strip(screen).performItemClick(null, 1, 1);
        // Real time passes so that work on another thread could post a result, yet the same bitmap
        // stays shown.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(photo, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageView1)).getDrawable()).getBitmap());

        shadowOf(screen).clickMenuItem(R.id.item_select);
        // The select menu item brings the strip back to an offset of 0 and animates the close
        // button again.
        assertEquals(0, slide(strip), 0.5f);
        assertTrue(child(screen, ImageButton.class).getAnimation() != null);
    }

    /** Taps a cell of the strip and waits for the photo to be shown. */
    static Bitmap pick(Activity screen, int position) {
        ImageView photo = (ImageView) screen.findViewById(R.id.imageView1);
        Object before = photo.getDrawable();
        Gallery strip = Screens.strip(screen);
        strip.performItemClick(strip.getChildAt(position), position, position);
        // The test waits for a different drawable object, so picking the photo already shown would
        // time out.
        Screens.waitFor(() -> photo.getDrawable() != before);
        return ((BitmapDrawable) photo.getDrawable()).getBitmap();
    }

    /** The photo frame's first child of the given type: the hint text, the strip's close button. */
    private static View child(Activity screen, Class<? extends View> type) {
        ViewGroup frame = (ViewGroup) screen.findViewById(R.id.main_frame);
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (type.isInstance(frame.getChildAt(i))) {
                return frame.getChildAt(i);
            }
        }
        return null;
    }

    /** How far down the view's animation has moved it once it has run. */
    static float slide(View view) {
        // Two seconds of looper time let the animation finish before its transformation is read at
        // the current time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Transformation end = new Transformation();
        view.getAnimation().getTransformation(SystemClock.uptimeMillis(), end);
        float[] values = new float[9];
        end.getMatrix().getValues(values);
        // The matrix's y translation, in pixels.
        return values[Matrix.MTRANS_Y];
    }
}
