/*
 * Robolectric tests of decorating a picked white photo with items from a picker that the last
 * button of the control panel opens. The tests check what the overlays in the main frame draw
 * after drags, pinches, taps and long presses. Each overlay is rendered into a 320 x 470 bitmap
 * and measured by its visible pixels, so positions are asserted as drawn bounds. Layer icons are
 * told apart by their centre pixel, compared with the top-left pixel of each item drawable.
 * SaveTest reuses pickAPhoto, add, drag, item and overlays through an instance it builds itself.
 */
package storyboard.mycollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import storyboard.mycollage.activity.SelectImage;
import storyboard.mycollage.view.CustomDialog;

@RunWith(RobolectricTestRunner.class)
public class DecorationTest {

    // Items are 80 x 80; the screen is 320 x 470, so a new one covers (120, 195) to (200, 275).
    private static final Rect CENTRE = new Rect(120, 195, 200, 275);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Package-private so that SaveTest can read the screen from its own instance.
     */
    SelectImage screen;

    @Before
    public void pickAPhoto() throws Exception {
        pickAPhoto(64, 64);
    }

    void pickAPhoto(int width, int height) throws Exception {
        // The store holds just this photo before the screen starts, so the strip loads one cell,
        // and pick waits until that photo is shown.
        Screens.mediaStore(Screens.photo(folder.getRoot(), "p.png", width, height, Color.WHITE));
        screen = (SelectImage) Screens.next(Screens.startScreen());
        PhotoScreenTest.pick(screen, 0);
    }

    @Test
    public void thePickerAddsTheTappedItemCentredOnTop() {
        Gallery picker = picker();
        // The picker offers nine items, and position 0 turns out to be the star.
        assertEquals(9, picker.getCount());
        picker.performItemClick(null, 0, 0);
        idle();
        assertEquals(1, overlays().size());
        assertEquals(CENTRE, shown(overlays().get(0)));
        assertEquals(item(R.drawable.item_star), icon(R.id.icon_layer3));

        add(2);

        // The newest item goes on top: icon_layer3 follows it and the earlier item drops to
        // icon_layer2.
        assertEquals(2, overlays().size());
        assertEquals(item(R.drawable.item_sunglass), color(overlays().get(1)));
        assertEquals(item(R.drawable.item_sunglass), icon(R.id.icon_layer3));
        assertEquals(item(R.drawable.item_star), icon(R.id.icon_layer2));

        Dialog dialog = openPicker();
        // Closing the picker without a choice leaves the overlays as they were.
        dialog.findViewById(R.id.dialog_close).performClick();
        idle();
        assertEquals(2, overlays().size());
    }

    @Test
    public void aFourthItemIsRefusedWithAnAlert() {
        add(0);
        add(1);
        add(2);

        // With three overlays, the parts button shows the msg3 alert and the count stays at three.
        partsButton().performClick();

        assertEquals(screen.getString(R.string.msg3), Screens.alertMessage());
        assertEquals(3, overlays().size());
    }

    @Test
    public void aDragMovesOnlyTheTopItem() {
        add(0);
        add(1);

        // (160, 235) is CENTRE's middle, where both items overlap; the drag moves 30 right and 20
        // down, and only the last item added follows.
        drag(160, 235, 190, 255);

        assertEquals(CENTRE, shown(overlays().get(0)));
        Rect moved = new Rect(CENTRE);
        moved.offset(30, 20);
        assertEquals(moved, shown(overlays().get(1)));
    }

    @Test
    public void aPinchScalesTheTopItemFromItsCorner() {
        add(0);

        // Scaling starts once the fingers have spread past the slop, at 220 px apart.
        pinch(180, 220, 330);

        // The scale is 330 / 220 = 1.5, so the 80 px item becomes 120 px, grown from its top-left
        // corner (120, 195) to right 240 and bottom 315.
        assertEquals(new Rect(120, 195, 240, 315), shown(overlays().get(0)));
    }

    @Test
    public void theScaleStaysBetweenPoint3And2() {
        add(0);
        pinch(180, 220, 330);
        pinch(180, 220, 330);
        // Two 1.5 pinches would give 2.25, but the side is 160 px, which is 80 x 2.
        assertEquals(new Rect(120, 195, 280, 355), shown(overlays().get(0)));

        add(1);
        pinch(395, 355, 170);
        pinch(395, 355, 170);
        // The second item's pinches, 170 / 355 each, would go below 0.3, yet it stops at 24 px,
        // which is 80 x 0.3.
        assertEquals(new Rect(120, 195, 144, 219), shown(overlays().get(1)));
    }

    @Test
    public void theLowerIconsSwapTheirItemWithTheTopOne() {
        add(0);
        add(1);
        add(2);
        View star = overlays().get(0);
        View hige = overlays().get(1);
        View sunglass = overlays().get(2);

        // A lower icon swaps its item with the top one: icon_layer2 lifts hige and sends sunglass
        // down, then icon_layer1 lifts star and sends hige to the bottom.
        screen.findViewById(R.id.icon_layer2).performClick();
        assertSame(hige, top());
        assertEquals(item(R.drawable.item_hige), icon(R.id.icon_layer3));
        assertEquals(item(R.drawable.item_sunglass), icon(R.id.icon_layer2));

        screen.findViewById(R.id.icon_layer1).performClick();
        assertSame(star, top());
        assertEquals(item(R.drawable.item_star), icon(R.id.icon_layer3));
        assertEquals(item(R.drawable.item_sunglass), icon(R.id.icon_layer2));
        assertEquals(item(R.drawable.item_hige), icon(R.id.icon_layer1));
        // Only star, now on top, moves the 10 px; sunglass stays at CENTRE.
        drag(160, 235, 170, 235);
        assertEquals(CENTRE, shown(sunglass));
        assertEquals(CENTRE.left + 10, shown(star).left);
    }

    @Test
    public void touchingALowerItemBringsItToTopAndTouchingNoneChangesNothing() {
        add(0);
        // Moving star by -100, -100 gives it (20, 95) to (100, 175), clear of the next item; (60,
        // 135) is its middle and (300, 300) touches neither item.
        drag(160, 235, 60, 135);
        add(1);
        View star = overlays().get(0);
        View hige = overlays().get(1);

        tap(300, 300);
        assertSame(hige, top());

        tap(60, 135);
        assertSame(star, top());
        assertEquals(item(R.drawable.item_star), icon(R.id.icon_layer3));
        assertEquals(item(R.drawable.item_hige), icon(R.id.icon_layer2));
        drag(60, 135, 70, 135);
        assertEquals(CENTRE, shown(hige));
    }

    @Test
    public void aLongPressOnTheTopItemRemovesItOnYesOnly() {
        add(0);
        add(1);

        // A one-second press on the top item opens a confirm dialog. No keeps both items, while
        // Yes removes the top one, moves the icons up and shows the spacer in the emptied slot.
        longPress(160, 235).findViewById(R.id.dialog_no_btn).performClick();
        idle();
        assertEquals(2, overlays().size());

        longPress(160, 235).findViewById(R.id.dialog_yes_btn).performClick();
        idle();
        assertEquals(1, overlays().size());
        assertEquals(item(R.drawable.item_star), icon(R.id.icon_layer3));
        assertEquals(item(R.drawable.icon_item_spacer), icon(R.id.icon_layer2));

        longPress(160, 235).findViewById(R.id.dialog_yes_btn).performClick();
        idle();
        assertEquals(0, overlays().size());
        assertEquals(item(R.drawable.icon_item_spacer), icon(R.id.icon_layer3));
    }

    @Test
    public void aRemovedItemsSlotIsReused() {
        add(0);
        add(1);
        screen.findViewById(R.id.icon_layer2).performClick();
        // The swap puts star, the first item added, on top, and _overlay1 is that same view.
        assertSame(screen._overlay1, top());

        longPress(160, 235).findViewById(R.id.dialog_yes_btn).performClick();
        idle();
        assertNull(screen._overlay1);
        // The next item fills the slot freed by the removal, so _overlay1 is set again and is on
        // top.
        add(2);

        assertSame(screen._overlay1, top());
        assertEquals(item(R.drawable.item_sunglass), color(top()));
    }

    private Button partsButton() {
        ViewGroup panel = (ViewGroup) screen.findViewById(R.id.control_panel);
        return (Button) panel.getChildAt(panel.getChildCount() - 1);
    }

    private Dialog openPicker() {
        partsButton().performClick();
        Dialog dialog = Screens.shownDialog();
        assertTrue(dialog instanceof CustomDialog);
        return dialog;
    }

    private Gallery picker() {
        ViewGroup list = (ViewGroup) openPicker().findViewById(R.id.itemlist);
        return (Gallery) list.getChildAt(list.getChildCount() - 1);
    }

    void add(int item) {
        picker().performItemClick(null, item, item);
        idle();
    }

    List<View> overlays() {
        ViewGroup frame = (ViewGroup) screen.findViewById(R.id.main_frame);
        List<View> overlays = new ArrayList<View>();
        for (int i = 0; i < frame.getChildCount(); i++) {
            // Only children whose class is named OverlayView count, kept in child order so the
            // last one is the one drawn on top.
            if (frame.getChildAt(i).getClass().getSimpleName().equals("OverlayView")) {
                overlays.add(frame.getChildAt(i));
            }
        }
        return overlays;
    }

    private View top() {
        return overlays().get(overlays().size() - 1);
    }

    /** The bounds of what the overlay draws. */
    private static Rect shown(View overlay) {
        return bounds(drawn(overlay));
    }

    private static Rect bounds(int[] pixels) {
        // The rect starts inverted and so empty; union replaces an empty rect outright, so the
        // first visible pixel sets it, and with no visible pixel it stays empty.
        Rect bounds = new Rect(320, 470, 0, 0);
        for (int i = 0; i < pixels.length; i++) {
            if (Color.alpha(pixels[i]) != 0) {
                // Index i is pixel (i % 320, i / 320), so i = 640 is (0, 2); each pixel adds a 1 x
                // 1 rect, which keeps right and bottom exclusive.
                bounds.union(i % 320, i / 320, i % 320 + 1, i / 320 + 1);
            }
        }
        return bounds;
    }

    private static int color(View overlay) {
        int[] pixels = drawn(overlay);
        Rect bounds = bounds(pixels);
        // Reads the row-major pixel at the middle of what was drawn.
        return pixels[bounds.centerY() * 320 + bounds.centerX()];
    }

    private static int[] drawn(View overlay) {
        Bitmap bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(bitmap));
        int[] pixels = new int[320 * 470];
        bitmap.getPixels(pixels, 0, 320, 0, 0, 320, 470);
        return pixels;
    }

    int item(int drawable) {
        // Each item is identified by the top-left pixel of its decoded drawable.
        return BitmapFactory.decodeResource(screen.getResources(), drawable).getPixel(0, 0);
    }

    private int icon(int id) {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private void touch(long down, int action, float... xy) {
        // xy holds one x, y pair per pointer, and each pointer's id is its index.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // All events of one gesture share its down time; the 20 ms of looper time after each lets
        // timed handlers run between them.
        screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count,
                properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    void drag(float x, float y, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 4; step++) {
            // Four even steps: from 160 to 190, x goes 167.5, 175, 182.5, 190.
            touch(down, MotionEvent.ACTION_MOVE, x + (toX - x) * step / 4, y + (toY - y) * step / 4);
        }
        touch(down, MotionEvent.ACTION_UP, toX, toY);
        idle();
    }

    private void tap(float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        touch(down, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /**
     * Two fingers on a diagonal through (160, 200), above the photo strip, the given distances
     * apart one after the other.
     */
    private void pinch(float... spans) {
        long down = SystemClock.uptimeMillis();
        // Offsets of (0.4, 0.3) x span put each finger span / 2 from (160, 200), since the square
        // root of 0.16 + 0.09 is 0.5, so the two fingers are exactly span apart.
        float x = 0.4f * spans[0];
        float y = 0.3f * spans[0];
        touch(down, MotionEvent.ACTION_DOWN, 160 - x, 200 - y);
        // The pointer index sits in the action's index bits, so the down and up below are for
        // pointer 1.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(down, MotionEvent.ACTION_POINTER_DOWN | second, 160 - x, 200 - y, 160 + x, 200 + y);
        for (float span : spans) {
            x = 0.4f * span;
            y = 0.3f * span;
            touch(down, MotionEvent.ACTION_MOVE, 160 - x, 200 - y, 160 + x, 200 + y);
        }
        // The lift reuses the last span's positions so that it adds no further scaling.
        touch(down, MotionEvent.ACTION_POINTER_UP | second, 160 - x, 200 - y, 160 + x, 200 + y);
        touch(down, MotionEvent.ACTION_UP, 160 - x, 200 - y);
        idle();
    }

    private Dialog longPress(float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        // One second between down and up is longer than the platform's long-press timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(down, MotionEvent.ACTION_UP, x, y);
        return Screens.shownDialog();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
