/*
 * Tests ImageUtil. file2bmp decodes an image file into a bitmap shrunk by a whole-number sample
 * size, and returns null when the file is missing or cannot be decoded. bmp2data compresses a
 * bitmap into bytes that decode back to the same size. Each test makes its photos with
 * Screens.photo inside its own temporary folder.
 */
package storyboard.util.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import storyboard.mycollage.Screens;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void file2bmpShrinksEvenAnImageOfExactlyTwiceTheTarget() throws Exception {
        File photo = Screens.photo(folder.getRoot(), "p.png", 800, 400, Color.GREEN);

        Bitmap thumb = ImageUtil.file2bmp(photo.getPath(), 400, 200);

        // 800 / 400 + 1 gives a sample size of 3.
        assertEquals(800 / 3, thumb.getWidth());
        // Integer division gives 800 / 3 = 266 and 400 / 3 = 133, so the thumbnail ends up smaller
        // than the 400 by 200 target.
        assertEquals(400 / 3, thumb.getHeight());
        assertEquals(Color.GREEN, thumb.getPixel(0, 0));
    }

    @Test
    public void file2bmpGivesNullForAMissingOrUndecodableFile() throws Exception {
        File text = folder.newFile("notes.png");
        // The file has a .png name but holds text, so it exists yet cannot be decoded.
        Files.write(text.toPath(), "not an image".getBytes());

        assertNull(ImageUtil.file2bmp(new File(folder.getRoot(), "none.png").getPath(), 10, 10));
        assertNull(ImageUtil.file2bmp(text.getPath(), 10, 10));
    }

    @Test
    public void bmp2dataGivesBytesThatDecodeToTheSameSize() {
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);

        byte[] data = ImageUtil.bmp2data(bitmap, Bitmap.CompressFormat.JPEG, 90);

        Bitmap back = BitmapFactory.decodeByteArray(data, 0, data.length);
        assertEquals(30, back.getWidth());
        assertEquals(20, back.getHeight());
    }
}
