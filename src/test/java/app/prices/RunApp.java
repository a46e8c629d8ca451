/*
 * Launches MainActivity under Robolectric and waits for the download thread and its posted redraw.
 * It then opens the screen named by the screen property through the menu and prints the title and
 * every text under the content view. A name's position in SCREENS is used as the menu id, so the
 * list's order must match MainActivity's screen positions.
 */
package app.prices;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app as Android would, on Robolectric as its host, and prints the title and every text
 * of the screen named by -Dscreen (main, omlas0, omlas1, gold or lb). Not part of the test run:
 * mvn -q test -Dtest=RunApp -Dscreen=gold, with the price server's stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough for every currency row
public class RunApp {
    static final List<String> SCREENS = Arrays.asList("main", "omlas0", "omlas1", "gold", "lb");

    @Test
    public void run() throws Exception {
        // With no property set, the summary at position 0 is printed; an unknown name gives -1.
        int screen = SCREENS.indexOf(System.getProperty("screen", "main"));
        if (screen < 0) {
            throw new IllegalArgumentException("-Dscreen takes one of " + SCREENS);
        }
        // setup runs the activity through create, which starts the download thread that the next
        // line joins.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.download.join();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(screen);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(activity.getTitle());
        print(activity.findViewById(android.R.id.content));
    }

    static void print(View view) {
        // A TextView is printed and not searched further. Groups are walked child by child, so
        // texts come out depth-first in layout order.
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
