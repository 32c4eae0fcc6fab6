package com.e510.chill;

import static com.e510.chill.AppTestSupport.next;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.e510.chill.view.activity.MainActivity;
import com.e510.chill.view.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start command: starts the server stand-in, then the app from the launcher of its
 * manifest under Robolectric, and shows each screen it reaches (its texts on stdout, a picture in
 * target/screens): the splash, Welcome on a fresh install, then, once a user has signed in,
 * Main with its drawer open. Not a test of the suite (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        AppTestSupport.startServer();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Class<? extends Activity> launcherClass = activityClass(launcher);

        Activity splash = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        show("1-splash", splash);
        show("2-welcome", next(splash, WelcomeActivity.class));

        AppTestSupport.signIn("visitor-" + System.currentTimeMillis() + "@example.com", "visitor1");
        Activity splashAgain = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        Activity main = next(splashAgain, MainActivity.class);
        AppTestSupport.waitFor("the first screen's data", () -> false == AppTestSupport.texts(main).isEmpty());
        AppTestSupport.openDrawer(main);
        show("3-main-with-drawer", main);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent launcher) {
        try {
            return (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void show(String name, Activity screen) throws IOException {
        System.out.println("== " + name + " (" + screen.getClass().getSimpleName() + "): "
                + AppTestSupport.texts(screen));
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap picture = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, screen.getPackageName() + "-" + name + ".png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
