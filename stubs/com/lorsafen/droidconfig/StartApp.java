/*
 * Runs the app's start under Robolectric in place of a device. Unlike on Android, the splash's
 * LoginTask does not run by itself: it waits in a PausedExecutorService until openNext calls
 * runAll. The pager's scroll settles only when computeScroll is called by hand, which on a device
 * happens when the pager draws.
 */
package com.lorsafen.droidconfig;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorsafen.droidconfig.extra.Screenshot;
import com.lorsafen.droidconfig.stubs.SimulatedTransmitter;
import com.lorsafen.droidconfig.stubs.TransmitterConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, with Robolectric as the Android host: attaches the transmitter stand-in (product
 * 1040, or -Dproduct=3093 for the RHT device), launches the splash as the launcher does, lets its
 * 3 s task finish, opens the screen that it started, and prints and saves (target/screens/) what
 * each screen shows. Its launch helpers serve the tests too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TransmitterConnection.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        SimulatedTransmitter.attach(RuntimeEnvironment.getApplication(), Integer.getInteger("product", 1040), true);
        PausedExecutorService loginTasks = new PausedExecutorService();
        ActivityController<SplashActivity> splash = launchSplash(loginTasks);
        show("splash", splash.get());
        Activity next = openNext(splash.get(), loginTasks);
        if (next instanceof MainActivity) {
            MainActivity main = (MainActivity) next;
            show("config", main);
            main.mViewPager.setCurrentItem(1);
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            main.mViewPager.computeScroll(); // a draw ends the pager's scroll on a device
            main.mViewPager.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
            System.out.println("chart: " + main.fChart.series.getHighestValueX() + " s plotted, last reading "
                    + main.fChart.series.getHighestValueY());
            show("chart", main);
        } else {
            show("rht", next);
        }
    }

    /** Launches the splash with the launcher's intent; its LoginTask waits in the given executor. */
    static ActivityController<SplashActivity> launchSplash(PausedExecutorService loginTasks) {
        // From here on AsyncTasks go to this executor, so they queue instead of running.
        ShadowPausedAsyncTask.overrideExecutor(loginTasks);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup();
    }

    /** Lets the splash's LoginTask finish and builds the screen that it started. */
    static Activity openNext(SplashActivity splash, PausedExecutorService loginTasks) {
        loginTasks.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(splash).getNextStartedActivity();
        try {
            Class<? extends Activity> screen = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, started).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void show(String name, Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "), latest toast: "
                + ShadowToast.getTextOfLatestToast());
        View decor = activity.getWindow().getDecorView();
        print(decor, "  ");
        File dir = new File("target/screens");
        dir.mkdirs();
        Bitmap bitmap = new Screenshot(decor, name).snap();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof Spinner) {
            System.out.println(indent + "[" + ((Spinner) view).getSelectedItem() + "]");
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
