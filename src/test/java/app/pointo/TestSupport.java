package app.pointo;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.pointo.db.AppDatabase;
import app.pointo.db.Recording;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Test helpers: the app's process-wide state between tests, work off the main thread, waiting. */
public final class TestSupport {
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    private TestSupport() {
    }

    /** Each Robolectric test has new app folders: forget the database and folders the app keeps. */
    public static void resetApp() {
        try {
            AppDatabase db = (AppDatabase) setStatic(AppDatabase.class, "instance", null);
            if (db != null) {
                db.close();
            }
            setStatic(Recording.class, "imagesDir", null);
            setStatic(Recording.class, "recordsDir", null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }

    /** Reads a private field of one of the app's objects, for a value no public member hands out. */
    public static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Android's part of a sign-in: starts the screen that the app's sign-in intent names (as the
     * manifest declares it), answers its account chooser with the account as the chooser does, and
     * returns the finished screen, whose result is the answer for the app.
     */
    public static Activity signIn(Intent signInIntent, String account) {
        try {
            String screen = RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(signInIntent, 0).activityInfo.name;
            Activity activity = Robolectric.buildActivity(Class.forName(screen).asSubclass(Activity.class), signInIntent)
                    .setup().get();
            ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent()
                    .putExtra(AccountManager.KEY_ACCOUNT_NAME, account).putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Draws the view into a new bitmap, as the display draws a frame (real pixels in native graphics mode). */
    public static Bitmap drawFrame(View root) {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Runs what is queued on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Room refuses the main thread, which is the test's thread. */
    public static <T> T offMain(Callable<T> work) {
        try {
            return worker.submit(work).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void offMain(Runnable work) {
        offMain(() -> {
            work.run();
            return null;
        });
    }

    /** Runs the main looper until the condition holds (20 s at most: a loaded machine is slow). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Observes the live data until a value passes the test, and returns it. */
    public static <T> T await(LiveData<T> live, Predicate<T> test) {
        Object[] seen = new Object[1];
        Observer<T> observer = value -> seen[0] = value;
        live.observeForever(observer);
        try {
            waitFor(() -> {
                @SuppressWarnings("unchecked") T value = (T) seen[0];
                return value != null && test.test(value);
            });
            @SuppressWarnings("unchecked") T value = (T) seen[0];
            return value;
        } finally {
            live.removeObserver(observer);
        }
    }
}
