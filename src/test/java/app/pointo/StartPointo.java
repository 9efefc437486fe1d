package app.pointo;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.pointo.stubs.LocalServers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: starts the app as a tap on its icon does, on this machine (README, "Starting the app").
 * Robolectric has run Application.onCreate; this starts the launcher activity the manifest names and
 * each activity the app starts in turn, taps through the first-start screens as a user would, saves
 * the window to target/start.png and prints the texts on screen.
 * Run: mvn -B test -Dtest=StartPointo
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartPointo {

    @Test
    public void start() throws Exception {
        // The Drive and backend stand-ins on 127.0.0.1, and every host of the app pointed at them
        final LocalServers servers = new LocalServers().start();
        try {
            final Application app = RuntimeEnvironment.getApplication();
            final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            final String launcher = launch.getComponent().getClassName();
            Activity front = follow(app, launch);

            // First start: the user taps the button on each screen until the launcher's screen shows
            for (int taps = 0; taps < 10 && !front.getClass().getName().equals(launcher); taps++) {
                final Button button = buttonOnScreen(front.getWindow().getDecorView());
                if (button == null) {
                    break;
                }
                button.performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                front = follow(app, front);
                // A frame drawn, as the display would, lets scrolled views settle
                TestSupport.drawFrame(front.getWindow().getDecorView());
            }

            final View root = front.getWindow().getDecorView();
            final Bitmap bitmap = TestSupport.drawFrame(root);
            final File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== " + front.getClass().getName() + " (" + png.getPath() + ")");
            printTexts(root);
        } finally {
            servers.stop();
        }
    }

    /**
     * Starts the intent (an Activity) or, for null, keeps the front one; then starts whatever the
     * front activity started in this package, as the system would.
     */
    private static Activity follow(Application app, Object start) throws Exception {
        Activity front = start instanceof Activity ? (Activity) start : launch((Intent) start);
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            final ComponentName component = next.resolveActivity(app.getPackageManager());
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                front = launch(next);
            }
        }
        return front;
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws Exception {
        final Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        final Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    private static Button buttonOnScreen(View view) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof Button && view.getGlobalVisibleRect(new Rect())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                final Button button = buttonOnScreen(group.getChildAt(i));
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
