/*
 * Launches MainActivity through the package's own launcher intent, lets the start tasks'
 * background threads finish by pumping the main looper, then checks the home screen's grid and URL
 * field and saves a rendered screenshot. waitFor is the polling step the test needs before
 * asserting, and picture draws the laid-out window into a PNG under target/screens.
 */
package sites.google.com.hctandr.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The start: the manifest's launcher intent opens the browser on its home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /** Runs the main looper until the start tasks' threads have posted what they build. */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The loop gives up after 200 rounds of 25 ms, about five seconds, without failing, so a
        // condition that never holds shows up only in the caller's asserts.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One last idle runs anything posted in the same moment the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void picture(android.app.Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force a 1080 by 1920 frame whatever size the emulated display has.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Layout must follow measure before draw, or the views have no bounds and the bitmap stays
        // blank.
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void launcherOpensTheHomeScreen() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // A null here means no launcher activity is declared in the merged manifest.
        assertNotNull(launcher);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        MainActivity activity = controller.get();
        // Waiting for more than six tiles matches the seven asserted below.
        waitFor(() -> activity.gridView != null && activity.gridView.getCount() > 6);

        GridView grid = activity.findViewById(R.id.gridview);
        // six built-in tiles and the "+" tile
        assertEquals(7, grid.getCount());
        assertTrue(activity.urlField.isShown());
        assertTrue(activity.bookmarkText.isEmpty());
        picture(activity, "MainActivity");
    }

    /** FileProvider keeps the roots it resolved in a static map; each test has its own sandbox. */
    static void resetFileProvider() throws Exception {
        // Reflection throws NoSuchFieldException if the support library's FileProvider has no
        // field with this name.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }
}
