/*
 * The app's start. Android runs here under Robolectric, its host: this starts the ad server stand-in on this
 * machine, launches the game's launcher Activity (MainActivity: Ad2.init and Adx.init), advances the clock
 * past Ad2's timed shows, and prints what the app puts on the screen (views, dialogs, toasts) and what the
 * stand-in received.
 *     mvn -B -q test -Dtest=Start [-Dads=path/to/ads.json] [-Dseconds=200]
 */
package com.calvilix.madcrimecity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import adserver.AdServer;

import java.io.File;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // Port 18180 is the one the tests' address uses.
        AdServer server = new AdServer(18180, new File(System.getProperty("ads", "stubs/server/ads.json")));
        try {
            launch(Integer.parseInt(System.getProperty("seconds", "200")), System.out);
        } finally {
            server.stop();
        }
    }

    /** launches MainActivity and runs it for the given seconds of its clock, printing what it shows */
    public static Activity launch(int seconds, PrintStream out) throws Exception {
        // This has to be set before the Activity is built, so that frames follow the clock from
        // the first layout.
        framesFollowTheClock();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int dialogs = 0;
        int toasts = 0;
        String screen = "";
        long start = SystemClock.uptimeMillis();
        for (int second = 0; second <= seconds; second++) {
            for (int i = 0; i < 10; i++) {
                Thread.sleep(second < 3 || second % 10 == 0 ? 30 : 3);
                // 10 steps of 100 ms move the looper's clock one second per pass. The loop runs
                // from 0 to seconds inclusive, so the default 200 gives 201 s.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            // The time comes from the looper's clock, not from the loop counter.
            String t = "t=" + (SystemClock.uptimeMillis() - start) / 1000 + "s ";
            String now = describe(activity.findViewById(android.R.id.content), "");
            // The screen is printed only when its description changes.
            if (!now.equals(screen))
                out.print(t + "screen:\n" + now);
            screen = now;
            List shown = ShadowDialog.getShownDialogs();
            // The counters carry over between passes, so each dialog and toast is printed once.
            for (; dialogs < shown.size(); dialogs++)
                out.println(t + "dialog: " + describe((Dialog) shown.get(dialogs)));
            for (; toasts < ShadowToast.shownToastCount(); toasts++)
                out.println(t + "toast: " + ShadowToast.getTextOfLatestToast());
        }
        return activity;
    }

    /** frames follow the clock, as on a device, so that endless animations (a banner's title switching) let the looper idle */
    public static void framesFollowTheClock() {
        // While paused, a frame runs only when the clock passes the next 16 ms step, so each 100
        // ms idle runs about 6 frames.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    private static String describe(Dialog dialog) {
        // An AlertDialog with a title is printed by its title alone.
        if (dialog instanceof android.app.AlertDialog && shadowOf((android.app.AlertDialog) dialog).getTitle() != null)
            return "AlertDialog \"" + shadowOf((android.app.AlertDialog) dialog).getTitle() + "\"";
        View content = dialog.getWindow().getDecorView();
        return dialog.getClass().getSimpleName() + "\n" + describe(content, "    ");
    }

    /** one line a view: class, id, size, gravity and scale where set, text */
    private static String describe(View view, String indent) {
        // The framework's internal views, such as the decor's, are left out, and their children
        // keep the same indent.
        if (view.getClass().getName().startsWith("com.android.internal"))
            return describeChildren(view, indent);
        StringBuffer line = new StringBuffer(indent + view.getClass().getSimpleName());
        // Views without an id have NO_ID, -1, and print none.
        if (view.getId() > 0)
            line.append(" #" + view.getId());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // FrameLayout's unset gravity is -1, so > 0 leaves out both unset and NO_GRAVITY.
        if (lp instanceof FrameLayout.LayoutParams && ((FrameLayout.LayoutParams) lp).gravity > 0)
            line.append(" gravity=0x" + Integer.toHexString(((FrameLayout.LayoutParams) lp).gravity));
        if (view.getScaleX() != 1 || view.getScaleY() != 1)
            line.append(" scale=" + view.getScaleX() + "x" + view.getScaleY());
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            line.append(" \"" + ((TextView) view).getText() + "\"");
        if (view.getVisibility() != View.VISIBLE)
            line.append(" hidden");
        return line + "\n" + describeChildren(view, indent + "  ");
    }

    private static String describeChildren(View view, String indent) {
        String children = "";
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                children += describe(((ViewGroup) view).getChildAt(i), indent);
        return children;
    }
}
