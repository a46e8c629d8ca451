/*
 * Shows Lebanese exchange rates from the lebanon_prices section of the JSON string stored under
 * "price" in the default shared preferences. onViewCreated finds all views first and then, if a
 * price is stored, parses it. It fills the date, the age of the data, the dollar and euro buy and
 * sell values, two further values and the trend arrows. formatElapsed turns the seconds since the
 * stored time into a count plus a unit string. A JSON error stops the filling at the failing field
 * and is only printed.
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

public class LebanonFragment extends Fragment {

    public TextView dollarBuyText;
    public TextView dollarSellText;
    public TextView euroBuyText;
    public TextView euroSellText;
    public TextView smallDollarText;
    public TextView tDollarText;
    public TextView dateText;
    public TextView timeText;
    public ImageView firstArrow;
    public ImageView secondArrow;
    public SharedPreferences prefs;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lb, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        requireActivity().setTitle("الليرة اللبنانية");

        prefs = PreferenceManager.getDefaultSharedPreferences(view.getContext());
        dollarBuyText = view.findViewById(R.id.dol_buy);
        dollarSellText = view.findViewById(R.id.dol_sell);
        euroBuyText = view.findViewById(R.id.euro_buy);
        euroSellText = view.findViewById(R.id.euro_sell);
        smallDollarText = view.findViewById(R.id.s_dol);
        tDollarText = view.findViewById(R.id.t_dol);
        dateText = view.findViewById(R.id.tv_date);
        timeText = view.findViewById(R.id.tv_time);
        firstArrow = view.findViewById(R.id.arrow1);
        secondArrow = view.findViewById(R.id.arrow2);

        // The views are looked up before this check, so the fields are set even when no price is
        // stored and the method returns with the layout's own text.
        String priceJson = "";

        // check if prefs have price
        if (prefs.getString("price", null) != null) {
            priceJson = prefs.getString("price", null);
        } else {
            return;
        }


        try {
            JSONObject jsonObject = new JSONObject(priceJson);
            jsonObject = jsonObject.getJSONObject("lebanon_prices");

            dateText.setText(jsonObject.getString("date"));

            // The time field holds epoch milliseconds as a string. The difference is kept as a
            // float so dif / 1000 keeps its fraction, and Math.round(float) rounds it to an int;
            // 90500 ms gives 91 seconds.
            float dif = System.currentTimeMillis() - Long.parseLong(jsonObject.getString("time"));
            timeText.setText(formatElapsed(Math.round(dif / 1000)));

            // getInt returns an int, so these values are shown as plain digits without thousands
            // separators.
            dollarBuyText.setText(String.valueOf(jsonObject.getInt("dol_buy")));
            dollarSellText.setText(String.valueOf(jsonObject.getInt("dol_sell")));
            euroBuyText.setText(String.valueOf(jsonObject.getInt("euro_buy")));
            euroSellText.setText(String.valueOf(jsonObject.getInt("euro_sell")));

            smallDollarText.setText(String.valueOf(jsonObject.getInt("s_dol")));
            tDollarText.setText(jsonObject.getString("t_dol"));

            // Only the value 1 selects the up arrow; any other number selects down, and both
            // arrows always show the same direction.
            if (jsonObject.getInt("arrow") == 1) {
                firstArrow.setImageDrawable(getResources().getDrawable(R.mipmap.ic_arrow_up, view.getContext().getTheme()));
                secondArrow.setImageDrawable(getResources().getDrawable(R.mipmap.ic_arrow_up, view.getContext().getTheme()));

            } else {
                firstArrow.setImageDrawable(getResources().getDrawable(R.mipmap.ic_arrow_down, view.getContext().getTheme()));
                secondArrow.setImageDrawable(getResources().getDrawable(R.mipmap.ic_arrow_down, view.getContext().getTheme()));
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    // format elapsed seconds as human-readable text
    public final String formatElapsed(int dif) {
        // Under 10 seconds and 10 to 59 seconds use two different second strings. From 60 to 599
        // and from 600 to 3599 use two minute strings, then hours apply below 86400 and days
        // beyond that. A negative difference, which happens when the stored time is ahead of the
        // device clock, takes the first branch.
        if (dif < 60) {
            if (dif < 10)
                return dif + " " + getString(R.string.seconds1);
            else
                return dif + " " + getString(R.string.seconds2);
        } else if (dif < 60 * 60) {
            // dif / 60 is integer division, done before Math.round sees it, so the value is
            // truncated: 599 seconds gives 9 and 91 seconds gives 1.
            if (dif < 10 * 60)
                return Math.round(dif / 60) + " " + getString(R.string.minutes1);
            else
                return Math.round(dif / 60) + " " + getString(R.string.minutes2);

        } else if (dif < 24 * 60 * 60) {
            return Math.round(dif / 3600) + " " + getString(R.string.hours);
        } else {
            // Days come from two whole-number divisions: 200000 / 24 = 8333, then 8333 / 3600 = 2.
            return Math.round(dif / 24 / 3600) + " " + getString(R.string.days);

        }
    }
}
