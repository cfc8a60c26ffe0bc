package com.myApp.mazala.quarterlyLesson;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts LauncherActivity as the app does and waits for what its threads post. */
final class LaunchSupport {

    private LaunchSupport() {
    }

    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** Creates, starts and resumes the activity, to be destroyed by destroyAll. */
    static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        started.add(controller);
        return controller.get();
    }

    static LauncherActivity launch() {
        return launch(LauncherActivity.class, null);
    }

    /**
     * Destroys the activities a test started, so that a later night mode change in the same
     * sandbox does not recreate them.
     */
    static void destroyAll() {
        for (ActivityController<?> controller : started) {
            Lifecycle.State state = ((LifecycleOwner) controller.get()).getLifecycle().getCurrentState();
            if (state == Lifecycle.State.RESUMED)
                controller.pause();
            if (state.isAtLeast(Lifecycle.State.STARTED))
                controller.stop();
            if (state != Lifecycle.State.DESTROYED)
                controller.destroy();
        }
        started.clear();
    }

    /** Starts LauncherActivity, lets the 2 s splash pass and waits for the wallpaper and its blur. */
    static LauncherActivity start() {
        LauncherActivity activity = launch();
        idle(3000);
        waitFor(() -> activity.findViewById(R.id.hostFrame).getBackground() != null);
        return activity;
    }

    static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper and draws the screen every 50 ms, as frames drive drawer slides. */
    static void render(Activity activity, long millis) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (long time = 0; time < millis; time += 50) {
            idle(50);
            decor.draw(new Canvas(bitmap));
        }
    }

    /** Polls, running the main looper, until the condition holds (at most about 10 s). */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(50);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Taps a drawer menu item and returns the activity it starts 200 ms later. */
    static Intent selectDrawerItem(LauncherActivity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        idle(300);
        return nextStarted(activity);
    }

    static Intent nextStarted(LauncherActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static int centreColour(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Colours equal but for a little scaling or JPEG drift. */
    static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 8 && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8;
    }

    static int colourOf(int drawableId) {
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawableId).getPixel(0, 0);
    }
}
