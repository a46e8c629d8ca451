/*
 * Runs the app's single activity: onCreate shows the summary and starts one background thread that
 * fetches the price JSON. Menu item ids are the screen positions, so both a menu tap and the
 * finished download go through show. show builds a fresh fragment, which reads the stored price.
 * The screen field links the two paths: the download redraws whatever position is current when its
 * posted task runs.
 */
package app.prices;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import com.moh.syriatrade.R;

/**
 * The launcher: shows the summary, downloads the price JSON into "price" and opens each screen
 * from the options menu.
 */
public class MainActivity extends FragmentActivity {
    // menu items in order: summary, currencies in Damascus and in Idlib, gold, Lebanon
    public static final int[] SCREEN_TITLES = {R.string.app_name, R.string.drawer_omlas0,
            R.string.drawer_omlas1, R.string.drawer_gold, R.string.drawer_lebanon};
    public int screen;
    /**
     * Created with the activity and started once in onCreate, since a Thread can be started only
     * once; tests join it to wait for the download.
     */
    public Thread download = new Thread(this::downloadPrice);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show(0);
        download.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < SCREEN_TITLES.length; i++) {
            menu.add(0, i, i, SCREEN_TITLES[i]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        show(item.getItemId());
        return true;
    }

    // put a new screen of the given menu position in place; it reads the stored price anew
    public void show(int position) {
        screen = position;
        Fragment fragment;
        if (position == 0) {
            fragment = new MainFragment();
        } else if (position < 3) {
            fragment = new OmlasFragment(position - 1);
        } else if (position == 3) {
            fragment = new GoldFragment();
        } else {
            fragment = new LebanonFragment();
        }
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment).commitAllowingStateLoss();
    }

    // fetch the price JSON, keep it under "price" and show the current screen again with it;
    // when the server can't be reached the stored price stays
    public void downloadPrice() {
        try (InputStream in = new URL(getString(R.string.price_url)).openStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString("price", body.toString("UTF-8")).apply();
            // The task is posted to the main thread, and screen is read only when it runs, so a
            // screen opened during the download is the one redrawn.
            runOnUiThread(() -> show(screen));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
