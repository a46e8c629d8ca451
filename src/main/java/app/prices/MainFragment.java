/*
 * Builds the summary screen from the JSON string stored under "price" in the default shared
 * preferences. From syria_omlas it shows the Damascus dollar and euro buy and sell rates, their
 * date, the trend arrows and the age of the data. It also shows the t_syria value from extra and
 * the 21-karat gold price from syria_gold. The views are local variables found before the stored
 * string is checked, so with no price the layout stays as inflated. formatElapsed and
 * addThousandsSeparator follow the same logic as the other price screens, turning seconds into a
 * unit string and adding commas.
 */
package app.prices;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.moh.syriatrade.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment {


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        requireActivity().setTitle(getString(R.string.app_name));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(view.getContext());

        TextView dollarBuyText = view.findViewById(R.id.dol_buy),
                dollarSellText = view.findViewById(R.id.dol_sell),
                euroBuyText = view.findViewById(R.id.euro_buy),
                euroSellText = view.findViewById(R.id.euro_sell),
                mSellText = view.findViewById(R.id.m_sell),
                gold21Text = view.findViewById(R.id.main_gold21),
                dateText = view.findViewById(R.id.tv_date);

        ImageView firstArrow = view.findViewById(R.id.arrow1),
            secondArrow = view.findViewById(R.id.arrow2);

        String priceJson = "";

        // check if prefs have price
        if (prefs.getString("price", null) != null) {
            priceJson = prefs.getString("price", null);
        } else {
            return;
        }

        try {
            // All six objects are fetched before any text is set, so a missing syria_omlas,
            // syria_gold, extra or city object fails with nothing on screen changed.
            JSONObject mainJson = new JSONObject(priceJson),
                    omlas = mainJson.getJSONObject("syria_omlas"),
                    gold = mainJson.getJSONObject("syria_gold"),
                    extra = mainJson.getJSONObject("extra"),
                    usd = omlas.getJSONObject("USD_damascus"),
                    euro = omlas.getJSONObject("EURO_damascus");

            dateText.setText(omlas.getString("date"));

            // The rates are shown as raw ints without separators; only the gold price below gets
            // commas.
            dollarBuyText.setText(String.valueOf(usd.getInt("buy")));
            dollarSellText.setText(String.valueOf(usd.getInt("sell")));

            euroBuyText.setText(String.valueOf(euro.getInt("buy")));
            euroSellText.setText(String.valueOf(euro.getInt("sell")));

            mSellText.setText(String.valueOf(extra.getInt("t_syria")));

            // Unlike the gold screen, no currency string is appended here; 205000 becomes
            // "205,000".
            gold21Text.setText(addThousandsSeparator(String.valueOf(gold.getInt("goldprice"))));

            // Any value other than 1 shows down arrows on both images.
            if (omlas.getInt("arrow") == 1) {
                firstArrow.setImageDrawable(getResources().getDrawable(R.mipmap.ic_arrow_up, view.getContext().getTheme()));
                secondArrow.setImageDrawable(getResources().getDrawable(R.mipmap.ic_arrow_up, view.getContext().getTheme()));

            } else {
                firstArrow.setImageDrawable(getResources().getDrawable(R.mipmap.ic_arrow_down, view.getContext().getTheme()));
                secondArrow.setImageDrawable(getResources().getDrawable(R.mipmap.ic_arrow_down, view.getContext().getTheme()));
            }

            // The time view is looked up only here, after the other fields succeed, so a JSON
            // error earlier leaves it untouched.
            TextView timeTv = view.findViewById(R.id.tv_time);

            // getLong accepts the time as a number or a numeric string. The float difference lets
            // dif / 1000 round to the nearest second, so 59600 ms shows as 60 seconds and falls
            // into the minutes branch as 1.
            float dif = System.currentTimeMillis() - omlas.getLong("time");
            timeTv.setText(formatElapsed(Math.round(dif / 1000)));

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    // format elapsed seconds as human-readable text
    public final String formatElapsed(int dif) {
        // The ranges are the same as on the Lebanon screen: below 10, below 60, below 600, below
        // 3600, below 86400 and beyond, each with its own unit string.
        if (dif < 60) {
            if (dif < 10)
                return dif + " " + getString(R.string.seconds1);
            else
                return dif + " " + getString(R.string.seconds2);
        } else if (dif < 60 * 60) {
            // Minutes are truncated by integer division before Math.round sees them, so 3599
            // seconds shows 59.
            if (dif < 10 * 60)
                return Math.round(dif / 60) + " " + getString(R.string.minutes1);
            else
                return Math.round(dif / 60) + " " + getString(R.string.minutes2);

        } else if (dif < 24 * 60 * 60) {
            return Math.round(dif / 3600) + " " + getString(R.string.hours);
        } else {
            // 86400 seconds is the first value that reaches this branch and gives 1; 172799 still
            // gives 1, since 172799 / 24 = 7199 and 7199 / 3600 = 1.
            return Math.round(dif / 24 / 3600) + " " + getString(R.string.days);

        }
    }

    // add thousands separator to the price
    public final String addThousandsSeparator(String price) {
        // Seven characters or more get a comma before each group of three. Lengths under 4 split
        // after the second character, so "123" becomes "12,3". Strings shorter than two characters
        // make substring throw.
        if (price.length() == 4) {
            return  price.substring(0, 1) + "," + price.substring(1);
        }

        else if (price.length() == 5) {
            return  price.substring(0, 2) + "," + price.substring(2);

        }

        else if (price.length() == 6) {
            // A price like "205000" takes this case and becomes "205,000".
            return  price.substring(0, 3) + "," + price.substring(3);
        }

        else if (price.length() >= 7) {
            // "12345678" recurses on "12345", which the five-character case turns into "12,345",
            // and then ",678" is appended.
            return  addThousandsSeparator(price.substring(0, price.length() - 3)) + "," + price.substring(price.length() - 3);
        }

        else {
            return  price.substring(0, 2) + "," + price.substring(2);
        }
    }

}
