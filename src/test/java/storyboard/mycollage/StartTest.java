/*
 * Checks, under Robolectric, that moving on from the start screen opens SelectImage, and that its
 * strip has one entry for each photo given to Screens.mediaStore.
 */
package storyboard.mycollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import storyboard.mycollage.activity.SelectImage;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * TemporaryFolder gives each test a fresh directory for its photo files and deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startButtonOpensThePhotoScreenWithEveryStoredPhoto() throws Exception {
        Screens.mediaStore(Screens.photo(folder.getRoot(), "a.png", 64, 48, Color.RED),
                Screens.photo(folder.getRoot(), "b.png", 48, 64, Color.BLUE));

        Activity next = Screens.next(Screens.startScreen());

        assertTrue(next instanceof SelectImage);
        // Two photos go in, so the strip must hold exactly two; any other count fails here.
        assertEquals(2, Screens.strip(next).getCount());
    }
}
