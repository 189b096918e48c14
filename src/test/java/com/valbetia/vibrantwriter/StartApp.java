/*
 * Plays one launch through in a fixed order, because each screen is reached only through the
 * intent the screen before it started. next() takes that intent and builds the activity it names,
 * and show() idles the main looper before it reads the views and draws the window. hostServices()
 * runs after each step that can ask for services, so their work is done before the looper clock
 * moves on. The screen counter is the only state kept between calls, and it numbers the saved
 * images in the order they were taken.
 */
package com.valbetia.vibrantwriter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * The start: runs the app under Robolectric as a phone would, from the launcher through the
 * first-run setup against the stub blog to the main screen and a post. For each screen it prints
 * the visible texts and saves a PNG under target/screens/. Run by name (see README).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHarness {
    /**
     * Counts the screens saved so far. show() increments it before use, so the first image is
     * 01-privacy-notice.png.
     */
    private int screen;

    @Test
    public void start() throws Exception {
        // An explicit launcher intent (MAIN plus LAUNCHER) gives the splash the same intent a tap
        // on the home screen would give it.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashScreen.class);
        SplashScreen splash = show(Robolectric.buildActivity(SplashScreen.class, launcher).setup().get(), "privacy notice");
        splash.findViewById(R.id.policy_accept).performClick();

        // On a first run the main screen starts the setup screen at once (StartupTest checks
        // this), so the cast on the next line relies on registration not being complete yet.
        Activity main = next(splash);
        GcmActivation setup = show((GcmActivation) next(main), "first-run setup");
        hostServices();
        // The setup taps Try again itself after 3 s, fetches the feeds, and checks every 15 s.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Placed after the 3 s idle so it comes after the fetch that the automatic retry starts.
        drainFetches();
        hostServices();
        // The next 15 s check finds the fetch finished and starts the main screen, which
        // next(setup) then picks up.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);

        MainActivity tabs = show((MainActivity) next(setup), "main screen");
        hostServices();
        ViewPager pager = tabs.findViewById(R.id.viewpager);
        // The pager's first page holds the post list, and child 0 of the RecyclerView is its first
        // visible row.
        RecyclerView posts = ((ViewGroup) pager.getChildAt(0)).findViewById(R.id.pagerRecyclerView);
        posts.getChildAt(0).performClick();
        show(next(tabs), "post detail");
    }

    /**
     * Looks at the activity's started intents first, then at the application's, because an
     * activity started through the application context is recorded on the app.
     * getNextStartedActivity removes the intent it returns, so each intent is used once. If
     * neither has an intent, getComponent throws a NullPointerException. A class name that cannot
     * be loaded becomes an AssertionError.
     */
    private Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the services the app asked for, as the system would. */
    private void hostServices() {
        Intent intent;
        // Drains the started-service queue until it is empty, so services started by a service
        // being run here are also picked up in the same loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                // An IntentService does its work on its own worker thread after onStartCommand, so
                // it goes to the harness's runService. Any other service is created and given one
                // start command, with flags 0 and start id 1.
                if (IntentService.class.isAssignableFrom(type)) {
                    runService(type, intent);
                } else {
                    Robolectric.buildService(type, intent).create().startCommand(0, 1);
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    private <T extends Activity> T show(T activity, String name) throws IOException {
        // Runs pending main-thread work such as layout and adapter updates before the views are
        // read.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")" + texts);
        File dir = new File("target/screens");
        dir.mkdirs();
        // Uses the decor view's laid-out size. A width or height of zero would make createBitmap
        // throw IllegalArgumentException. NATIVE graphics mode makes draw() produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The name "post detail" on the fourth screen gives 04-post-detail.png.
        File png = new File(dir, String.format("%02d-%s.png", ++screen, name.replace(' ', '-')));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + png);
        return activity;
    }

    /**
     * Walks the tree depth first, parent before children. A view that is not shown is skipped
     * along with its whole subtree. Buttons are TextViews, so their labels are listed too. Empty
     * texts are left out, and every text is trimmed.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n   ").append(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
