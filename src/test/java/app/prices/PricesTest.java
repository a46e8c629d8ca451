/*
 * Drives MainActivity under Robolectric and checks each screen's text against values taken from
 * stubs/price.json. Each test edits the parsed JSON and stores it through launch. It then opens
 * screens via the menu, idling the main looper so posted fragment work is done before views are
 * read. In most tests no server answers, so the download thread fails and the stored price is what
 * gets shown.
 */
package app.prices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.omlas.OmlasAdapter;
import app.omlas.OmlasItem;

import com.moh.syriatrade.R;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/**
 * Runs the app through its launcher activity with stubs/price.json stored under "price"; nothing
 * serves price_url here but in the download test.
 */
@RunWith(RobolectricTestRunner.class)
public class PricesTest {
    SharedPreferences prefs;
    JSONObject price;
    MainActivity activity;

    @Before
    public void readStub() throws Exception {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        price = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/price.json")),
                StandardCharsets.UTF_8));
    }

    // store the price (none when null), start the app and wait for its download to end
    void launch(JSONObject stored) throws Exception {
        if (stored != null) {
            // commit writes synchronously, so the price is in place before the activity's first
            // fragment reads it.
            prefs.edit().putString("price", stored.toString()).commit();
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting here keeps the download's posted redraw from replacing the fragment in the
        // middle of a test's assertions.
        finishDownload();
    }

    // wait for the download to end and let the main thread show what it posted
    void finishDownload() throws Exception {
        activity.download.join();
        // The join covers the thread itself, but the task it posted with runOnUiThread runs only
        // once the paused main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // open a screen from the activity's menu
    Fragment open(int screen) {
        // Menu ids equal screen positions in MainActivity, so the position doubles as the item id.
        shadowOf(activity).clickMenuItem(screen);
        shadowOf(Looper.getMainLooper()).idle();
        return shown();
    }

    Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    int arrow(int id) {
        // Compares the mipmap resource the drawable was created from, so the check names a
        // resource rather than a drawable instance.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    String string(int id) {
        return activity.getString(id);
    }

    @Test
    public void summaryShowsTheStoredPriceWhenNoServerAnswers() throws Exception {
        JSONObject omlas = price.getJSONObject("syria_omlas");
        // The stored time is in milliseconds: 125000 ms ago is 125 seconds, which the summary
        // shows as 2 with minutes1.
        omlas.put("time", System.currentTimeMillis() - 125000);
        // goldprice 205000 reaches the summary as 205,000, after passing through the thousands
        // separator.
        price.getJSONObject("syria_gold").put("goldprice", 205000);
        launch(price);

        // The stored price is still the one written, so the failed download left it alone.
        assertEquals(price.toString(), prefs.getString("price", null));
        assertEquals(string(R.string.app_name), activity.getTitle());
        assertEquals(omlas.getString("date"), text(R.id.tv_date));
        assertEquals("2 " + string(R.string.minutes1), text(R.id.tv_time));
        assertEquals(omlas.getJSONObject("USD_damascus").getString("buy"), text(R.id.dol_buy));
        assertEquals(omlas.getJSONObject("USD_damascus").getString("sell"), text(R.id.dol_sell));
        assertEquals(omlas.getJSONObject("EURO_damascus").getString("buy"), text(R.id.euro_buy));
        assertEquals(omlas.getJSONObject("EURO_damascus").getString("sell"), text(R.id.euro_sell));
        assertEquals(price.getJSONObject("extra").getString("t_syria"), text(R.id.m_sell));
        assertEquals("205,000", text(R.id.main_gold21));
        assertEquals(R.mipmap.ic_arrow_up, arrow(R.id.arrow1));
        assertEquals(R.mipmap.ic_arrow_up, arrow(R.id.arrow2));
    }

    @Test
    public void startDownloadsThePriceAndShowsIt() throws Exception {
        // 4321 differs from the stub, so seeing it on screen shows the text came from the served
        // body.
        price.getJSONObject("syria_omlas").getJSONObject("USD_damascus").put("buy", 4321);
        byte[] body = price.toString().getBytes(StandardCharsets.UTF_8);
        CountDownLatch shown = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        // The handler runs on the server's own thread, so blocking on the latch holds back the
        // response without stalling the test.
        server.createContext("/price.json", exchange -> {
            try {
                shown.await(); // answer once the summary is up without a price
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // The length is sent up front so the body ends where it should and the download's read
            // loop sees -1.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // With no price stored yet, the summary still shows its layout text. This is checked
            // before the latch lets the answer go.
            assertEquals("-", text(R.id.dol_buy));
            shown.countDown();
            finishDownload();
        } finally {
            // Stopping in finally frees port 8080 even when an assertion fails.
            server.stop(0);
        }
        assertEquals(price.toString(), prefs.getString("price", null));
        assertEquals("4321", text(R.id.dol_buy));
    }

    @Test
    public void currencyListsShowEachCity() throws Exception {
        launch(price);
        // city picks both the JSON key suffix and the title: 0 is Damascus at screen 1, and 1 is
        // Idlib at screen 2.
        String[] suffixes = {"_damascus", "_idlib"};
        int[] titles = {R.string.drawer_omlas0, R.string.drawer_omlas1};
        JSONObject omlas = price.getJSONObject("syria_omlas");
        for (int city = 0; city < 2; city++) {
            open(1 + city);
            assertEquals(string(titles[city]), activity.getTitle());
            // Only the end of the header is checked: the section's date after a spaced colon.
            assertTrue(text(R.id.topomlas).endsWith(" : " + omlas.getString("date")));

            RecyclerView list = activity.findViewById(R.id.recyclerView);
            OmlasAdapter adapter = (OmlasAdapter) list.getAdapter();
            assertEquals(15, adapter.getItemCount());
            OmlasItem rub = adapter.items.get(14);
            assertEquals(omlas.getJSONObject("RUB" + suffixes[city]).getString("sell"), rub.sell);
            assertEquals(R.mipmap.ic_update, rub.icon);

            // the first row as shown
            JSONObject usd = omlas.getJSONObject("USD" + suffixes[city]);
            assertEquals(string(R.string.usa_omla), ((TextView) list.getChildAt(0).findViewById(R.id.omla_name)).getText());
            assertEquals(usd.getString("buy"), ((TextView) list.getChildAt(0).findViewById(R.id.omla_buy)).getText());
            assertEquals(usd.getString("sell"), ((TextView) list.getChildAt(0).findViewById(R.id.omla_sell)).getText());
        }
    }

    @Test
    public void goldShowsEachKaratFromThe21KaratPrice() throws Exception {
        // From 105000 for 21 karat, each karat scales by karat over 21. So 24 gives 105000 × 24 /
        // 21 = 120,000, 18 gives 90,000 and 12 gives 60,000.
        price.getJSONObject("syria_gold").put("goldprice", 105000);
        launch(price);
        open(3);
        String sp = " " + string(R.string.sp);
        assertEquals(string(R.string.drawer_gold), activity.getTitle());
        assertEquals("120,000" + sp, text(R.id.gold24));
        assertEquals("110,000" + sp, text(R.id.gold22));
        assertEquals("105,000" + sp, text(R.id.gold21));
        assertEquals("90,000" + sp, text(R.id.gold18));
        assertEquals("70,000" + sp, text(R.id.gold14));
        assertEquals("60,000" + sp, text(R.id.gold12));
        // lgold21 is eight times the 21 karat price, 840,000. ogold24 is 31.25 times the 24 karat
        // price, 3,750,000.
        assertEquals("840,000" + sp, text(R.id.lgold21));
        assertEquals("3,750,000" + sp, text(R.id.ogold24));
    }

    @Test
    public void lebanonShowsItsRates() throws Exception {
        JSONObject lebanon = price.getJSONObject("lebanon_prices");
        // Here time is stored as a string, unlike the summary's number. Two hours back reads as 2
        // with hours.
        lebanon.put("time", String.valueOf(System.currentTimeMillis() - 2 * 3600 * 1000));
        launch(price);
        open(4);
        assertEquals(string(R.string.drawer_lebanon), activity.getTitle());
        assertEquals(lebanon.getString("date"), text(R.id.tv_date));
        assertEquals("2 " + string(R.string.hours), text(R.id.tv_time));
        assertEquals(lebanon.getString("dol_buy"), text(R.id.dol_buy));
        assertEquals(lebanon.getString("dol_sell"), text(R.id.dol_sell));
        assertEquals(lebanon.getString("euro_buy"), text(R.id.euro_buy));
        assertEquals(lebanon.getString("euro_sell"), text(R.id.euro_sell));
        assertEquals(lebanon.getString("s_dol"), text(R.id.s_dol));
        assertEquals(lebanon.getString("t_dol"), text(R.id.t_dol));
        assertEquals(R.mipmap.ic_arrow_down, arrow(R.id.arrow1));
        assertEquals(R.mipmap.ic_arrow_down, arrow(R.id.arrow2));
    }

    @Test
    public void menuOpensEachScreenUnderItsTitle() throws Exception {
        launch(price);
        // A RoboMenu filled by calling onCreateOptionsMenu directly lets the test read each item's
        // id and title.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        Class<?>[] screens = {MainFragment.class, OmlasFragment.class, OmlasFragment.class,
                GoldFragment.class, LebanonFragment.class};
        assertEquals(screens.length, menu.size());
        for (int i = 0; i < screens.length; i++) {
            // Selecting an item calls show with its id. The idle runs the fragment replace before
            // the class and title are checked.
            activity.onOptionsItemSelected(menu.getItem(i));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i], shown().getClass());
            // Every fragment must set the activity title to the same string as its menu item.
            assertEquals(menu.getItem(i).getTitle(), activity.getTitle());
        }
    }

    @Test
    public void elapsedTimeNamesEachUnit() throws Exception {
        launch(price);
        // The cases sit on each side of the unit changes. Under 10 seconds uses seconds1 and 10
        // uses seconds2. 125 floors to 2 minutes, and 600 is 10 with minutes2. 7199 floors to 1
        // hour, and 90000 to 1 day.
        int[] seconds = {9, 10, 125, 600, 7199, 90000};
        String[] expected = {"9 " + string(R.string.seconds1), "10 " + string(R.string.seconds2),
                "2 " + string(R.string.minutes1), "10 " + string(R.string.minutes2),
                "1 " + string(R.string.hours), "1 " + string(R.string.days)};
        MainFragment main = (MainFragment) open(0);
        for (int i = 0; i < seconds.length; i++) {
            assertEquals(expected[i], main.formatElapsed(seconds[i]));
        }
        // Lebanon's formatter must give the same words as the summary's in every case.
        LebanonFragment lebanon = (LebanonFragment) open(4);
        for (int i = 0; i < seconds.length; i++) {
            assertEquals(expected[i], lebanon.formatElapsed(seconds[i]));
        }
    }

    @Test
    public void thousandsCommaSplitsByLength() {
        MainFragment main = new MainFragment();
        GoldFragment gold = new GoldFragment();
        String[][] both = {{"9761", "9,761"}, {"12345", "12,345"}, {"234264", "234,264"},
                {"1639848", "1,639,848"}, {"12345678", "12,345,678"}};
        for (String[] c : both) {
            assertEquals(c[1], main.addThousandsSeparator(c[0]));
            assertEquals(c[1], gold.addThousandsSeparator(c[0]));
        }
        assertEquals("12,3", main.addThousandsSeparator("123"));
    }

    @Test
    public void noStoredPriceLeavesEachLayoutsText() throws Exception {
        // launch(null) writes no price, and the failed download stores none either.
        launch(null);
        // One view per screen position, read after open(i): the summary, both currency headers,
        // gold and Lebanon must each still show "-".
        int[] firstViews = {R.id.dol_buy, R.id.topomlas, R.id.topomlas, R.id.gold24, R.id.dol_buy};
        for (int i = 0; i < firstViews.length; i++) {
            open(i);
            assertEquals("-", text(firstViews[i]));
        }
        open(2);
        // With no price, the currency screen never sets an adapter, so the list's adapter is null.
        assertNull(((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter());
    }

    @Test
    public void missingSectionsKeepTheirFallbacks() throws Exception {
        price.remove("syria_gold");
        // Removing all of syria_gold but only RUB_idlib shows which fallback each screen takes
        // when part of the JSON is gone.
        price.getJSONObject("syria_omlas").remove("RUB_idlib");
        launch(price);
        // the summary sets nothing, gold uses 205000 and the Idlib list stays empty
        assertEquals("-", text(R.id.dol_buy));
        open(3);
        // Gold falls back to 205000 for 21 karat, and 205000 × 24 / 21 = 234,285.7, shown as
        // 234,285.
        assertEquals("234,285 " + string(R.string.sp), text(R.id.gold24));
        open(2);
        // A missing RUB_idlib alone leaves the Idlib list without an adapter, the same as having
        // no price at all.
        assertNull(((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter());
    }
}
