package storyboard.mycollage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import mediastore.MediaStoreProvider;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import storyboard.mycollage.activity.Main;
import storyboard.mycollage.view.CustomProgressDialog;

/** Drives the app under Robolectric the way a user and the phone do, for StartApp and the tests. */
public final class Screens {

    /** Registers the media store stand-in and adds each file to it, as the media scanner would. */
    public static MediaStoreProvider mediaStore(File... photos) {
        MediaStoreProvider store = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        for (File photo : photos) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, photo.getAbsolutePath());
            values.put(MediaStore.Images.Media.DISPLAY_NAME, photo.getName());
            RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return store;
    }

    /** Writes a real PNG photo of one colour. */
    public static File photo(File dir, String name, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Launches Main as the launcher does. */
    public static Main startScreen() {
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    /**
     * Taps Main's start button, starts the activity that its intent names and lets the photo list
     * load.
     */
    public static Activity next(Main main) throws ClassNotFoundException {
        ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog)
                || !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    /** The photo strip: the Gallery in the layout with id 1, or null before the list has loaded. */
    public static Gallery strip(Activity activity) {
        ViewGroup layout = (ViewGroup) activity.findViewById(1);
        return layout.getChildCount() == 0 ? null : (Gallery) layout.getChildAt(0);
    }

    /** Runs the main looper, where other threads post their results, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** The dialog shown last, if it is still showing. */
    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The message of the alert that shows. */
    public static String alertMessage() {
        return ((TextView) shownDialog().findViewById(R.id.alert_dialog_msg)).getText().toString();
    }

    /**
     * Draws the activity's window, once its animations have run, into a PNG file. Views draw their
     * animations at the window's drawing time, which is set here as a window that draws itself would.
     */
    public static void draw(Activity activity, File file) throws IOException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View root = activity.getWindow().getDecorView();
        ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime",
                SystemClock.uptimeMillis());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
