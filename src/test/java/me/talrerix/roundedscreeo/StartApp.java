/*
 * Runs the launch path end to end with native graphics on a 360x640dp xhdpi screen. It makes the
 * service bindable, starts whatever activity the package's launch intent names and saves its drawn
 * window. It then idles five seconds of main looper so the splash starts its successor, and starts
 * and saves that activity too. The start helper resolves the activity class from the intent, so
 * neither screen is named here.
 */
package me.talrerix.roundedscreeo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app the way Android does, with Robolectric as the device: `mvn -B test -Dtest=StartApp`.
 * Writes target/screens/splash.png and target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.bindableService();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(launch);
        save(splash, "splash");

        // Five seconds covers the splash delay, which SplashActivityTest places between two and
        // five seconds.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        save(start(shadowOf(splash).getNextStartedActivity()), "main");
    }

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create through resume and lays the window out, and the idle after it runs
        // whatever the activity posted while starting.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void save(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this relies on the decor view having
        // been laid out by setup.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + new File(dir, name + ".png").getAbsolutePath());
    }
}
