/*
 * The start command of the program (no device, no emulator): starts the stand-in for the app's
 * server (ApiServer, which replaces the server that can't be had), then the app under Robolectric
 * from the manifest's launcher activity (Robolectric creates the Application first), saves a
 * screenshot of the first screen to screenshots/start.png in the build dir (target/, or the
 * -Dbuild.dir given), prints where, and stops the stand-in. Not a test: its name keeps surefire
 * from picking it up; run it with
 *   mvn -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in server: " + ApiServer.start());
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch == null) {
                throw new IllegalStateException("the manifest names no launcher activity");
            }
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName(), true,
                    StartProgram.class.getClassLoader()).asSubclass(Activity.class);
            System.out.println("Launcher activity: " + launcher.getName());

            ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
            shadowOf(Looper.getMainLooper()).idle();

            View root = controller.get().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File(System.getProperty("build.dir", new File(System.getProperty("basedir", "."), "target").getPath()),
                    "screenshots/start.png").getAbsoluteFile();
            out.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("Screenshot of the first screen: " + out);
        } finally {
            ApiServer.stop();
        }
    }
}
