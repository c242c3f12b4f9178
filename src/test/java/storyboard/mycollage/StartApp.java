package storyboard.mycollage;

import android.app.Activity;
import android.widget.Gallery;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import storyboard.mycollage.activity.Main;

/**
 * Starts the app under Robolectric: mvn -q test -Dtest=StartApp [-Dphotos=FOLDER]. The media store
 * stand-in holds the image files of FOLDER (default stubs/photos); each screen is printed and drawn
 * to target/ACTIVITY.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        File[] photos = new File(System.getProperty("photos", "stubs/photos"))
                .listFiles((dir, name) -> name.matches("(?i).*\\.(png|jpe?g|gif|bmp|webp)"));
        Screens.mediaStore(photos);
        Main main = Screens.startScreen();
        show(main, "");
        Activity photoScreen = Screens.next(main);
        Gallery strip = Screens.strip(photoScreen);
        show(photoScreen, ": " + (strip == null ? 0 : strip.getCount()) + " photos in the strip");
    }

    private static void show(Activity activity, String detail) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println(name + detail);
        Screens.draw(activity, new File("target", name + ".png"));
    }
}
