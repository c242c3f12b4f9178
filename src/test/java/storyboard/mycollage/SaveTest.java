/*
 * Robolectric tests of saving the collage from the save menu item. After a photo is picked and
 * items are added, and once the progress dialog is gone, the storage folder holds one file. The
 * media store gains a row with that file's path, the strip lists two photos, the overlays are
 * cleared and a toast confirms the save. The saved image is 320 x 470 with the items drawn over
 * the white photo. A folder that can't be written, or a save without a photo or an item, ends in
 * an alert instead.
 */
package storyboard.mycollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import storyboard.mycollage.activity.SelectImage;
import storyboard.mycollage.view.CustomProgressDialog;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** SelectImage.PATH is computed once for all tests: it is emptied, or made again, before each. */
    @Before
    public void emptyTheStorage() {
        File storage = new File(SelectImage.PATH);
        // mkdirs comes first so listFiles works even after the test that deletes the folder.
        storage.mkdirs();
        for (File file : storage.listFiles()) {
            file.delete();
        }
    }

    @Test
    public void savingDrawsTheItemsOntoThePhotoAndAddsItToTheStore() throws Exception {
        DecorationTest decorations = decorate(64, 64);
        decorations.add(1);
        // Star stays at (120, 195) to (200, 275), while hige moves 40 right to (160, 195) to (240,
        // 275). So x 140 shows only star, x 180 shows hige on top of both, and x 230 shows only
        // hige.
        decorations.drag(160, 235, 200, 235);

        Bitmap collage = save(decorations);
        assertClose(Color.WHITE, collage.getPixel(10, 10));
        assertClose(decorations.item(R.drawable.item_star), collage.getPixel(140, 235));
        assertClose(decorations.item(R.drawable.item_hige), collage.getPixel(180, 235));
        assertClose(decorations.item(R.drawable.item_hige), collage.getPixel(230, 235));
    }

    /** A photo of the screen's size is not stretched, so the picked bitmap is the decoded one. */
    @Test
    public void aPhotoOfTheScreensSizeSavesLikeAnyOther() throws Exception {
        DecorationTest decorations = decorate(320, 470);

        Bitmap collage = save(decorations);
        assertClose(Color.WHITE, collage.getPixel(10, 10));
        // The star at CENTRE covers the screen's middle, (160, 235).
        assertClose(decorations.item(R.drawable.item_star), collage.getPixel(160, 235));
    }

    /** With no storage folder to write in, the save alerts, adds no row and keeps the items. */
    @Test
    public void aSaveThatCannotWriteTheFileAlertsAndAddsNothing() throws Exception {
        DecorationTest decorations = decorate(64, 64);
        SelectImage screen = decorations.screen;
        // The delete succeeds because emptyTheStorage left the folder empty.
        assertTrue(new File(SelectImage.PATH).delete());

        shadowOf(screen).clickMenuItem(R.id.item_save);
        Screens.waitFor(() -> !(Screens.shownDialog() instanceof CustomProgressDialog));

        assertEquals(screen.getString(R.string.msg_save_error), Screens.alertMessage());
        // Only the picked photo's row is in the store.
        assertEquals(1, screen.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
        assertEquals(1, decorations.overlays().size());
        // No toast appears at all, not even the save message.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Picks a white photo of the given size and adds the first item. */
    private DecorationTest decorate(int width, int height) throws Exception {
        // The instance is built here outside its runner, so it takes this test's folder and none
        // of its @Before steps run.
        DecorationTest decorations = new DecorationTest();
        decorations.folder = folder;
        decorations.pickAPhoto(width, height);
        decorations.add(0);
        return decorations;
    }

    /** Saves, checks the row, strip, overlays and toast, and returns the one saved JPEG. */
    private static Bitmap save(DecorationTest decorations) throws Exception {
        SelectImage screen = decorations.screen;
        shadowOf(screen).clickMenuItem(R.id.item_save);
        Screens.waitFor(() -> !(Screens.shownDialog() instanceof CustomProgressDialog));

        File[] saved = new File(SelectImage.PATH).listFiles();
        assertEquals(1, saved.length);
        Cursor rows = screen.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        // One row is the picked photo and the other is the saved collage, the last one added.
        assertEquals(2, rows.getCount());
        rows.moveToLast();
        assertEquals(saved[0].getPath(), rows.getString(rows.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
        assertEquals(2, Screens.strip(screen).getCount());
        assertEquals(0, decorations.overlays().size());
        assertEquals(screen.getString(R.string.msg_save), ShadowToast.getTextOfLatestToast());
        Bitmap collage = BitmapFactory.decodeStream(new FileInputStream(saved[0]));
        // The collage has the screen's size, whether the photo was 64 x 64 or 320 x 470.
        assertEquals(320, collage.getWidth());
        assertEquals(470, collage.getHeight());
        return collage;
    }

    @Test
    public void savingWithoutAPhotoOrAnItemOnlyAlerts() throws Exception {
        Screens.mediaStore(Screens.photo(folder.getRoot(), "p.png", 64, 64, Color.WHITE));
        SelectImage screen = (SelectImage) Screens.next(Screens.startScreen());

        shadowOf(screen).clickMenuItem(R.id.item_save);
        // With no photo picked, saving shows msg4; with a photo but no item it shows msg5; neither
        // case writes a file.
        assertEquals(screen.getString(R.string.msg4), Screens.alertMessage());
        Screens.shownDialog().findViewById(R.id.dialog_check_btn).performClick();

        PhotoScreenTest.pick(screen, 0);
        shadowOf(screen).clickMenuItem(R.id.item_save);
        assertEquals(screen.getString(R.string.msg5), Screens.alertMessage());
        assertEquals(0, new File(SelectImage.PATH).list().length);
    }

    private static void assertClose(int expected, int actual) {
        // Each channel may differ by up to 7 to allow for lossy compression, and the failure
        // message shows the actual colour in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 8
                && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
    }
}
