/*
 * Shows gold prices for several karats, all scaled from one stored 21-karat price. onViewCreated
 * reads the JSON string saved under "price" in the default shared preferences and takes
 * syria_gold.goldprice as the 21-karat base. karatPrice scales that base to each other karat and
 * returns the result as a string. addThousandsSeparator then inserts commas, and the currency
 * string is appended to each row. If no price is stored, the views keep their inflated text; if
 * the stored price cannot be read, a fixed fallback base is used.
 */
package app.prices;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.moh.syriatrade.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields are assigned only in onViewCreated, after a stored price is found, so they stay
 * null when that method returns early.
 */
public class GoldFragment extends Fragment {
    public TextView localGold21Text;
    public TextView gold24Text;
    public TextView gold22Text;
    public TextView gold21Text;
    public TextView gold18Text;
    public SharedPreferences prefs;
    public TextView gold14Text;
    public TextView gold12Text;
    public TextView ounceGold24Text;

    /**
     * Passing false for attachToRoot leaves attaching the view to the fragment manager; the
     * returned root is the view that onViewCreated later receives.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_gold, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        requireActivity().setTitle(getString(R.string.drawer_gold));

        // The other price screens in this package read the same "price" key, so they all show one
        // stored snapshot.
        prefs = PreferenceManager.getDefaultSharedPreferences(view.getContext());
        String priceJson = "";

        // check if prefs have price
        if (prefs.getString("price", null) != null) {
            priceJson = prefs.getString("price", null);
        } else {
            return;
        }

        int gold21;
        try {
            // A malformed string, a missing syria_gold object, or a missing or non-integer
            // goldprice each throws JSONException and lands in the catch below.
            gold21 = new JSONObject(priceJson).getJSONObject("syria_gold").getInt("goldprice");
        } catch (JSONException e) {
            e.printStackTrace();
            // On failure the base becomes 205000, and the screen is still filled from it rather
            // than left blank.
            gold21 = 205000;
        }

        gold24Text = view.findViewById(R.id.gold24);
        gold22Text = view.findViewById(R.id.gold22);
        gold21Text = view.findViewById(R.id.gold21);
        gold18Text = view.findViewById(R.id.gold18);
        gold14Text = view.findViewById(R.id.gold14);
        gold12Text = view.findViewById(R.id.gold12);
        localGold21Text = view.findViewById(R.id.lgold21);
        ounceGold24Text = view.findViewById(R.id.ogold24);

        gold24Text.setText(addThousandsSeparator(karatPrice(gold21, 24)) + " " + getString(R.string.sp));

        gold22Text.setText(addThousandsSeparator(karatPrice(gold21, 22)) + " " + getString(R.string.sp));

        // The 21-karat row shows the base itself, which equals karatPrice(gold21, 21) because
        // multiplying and dividing by 21 cancel.
        gold21Text.setText(addThousandsSeparator(String.valueOf(gold21)) + " " + getString(R.string.sp));

        // With 205000, 205000 * 18 / 21 = 175714, shown as "175,714" followed by the currency
        // string.
        gold18Text.setText(addThousandsSeparator(karatPrice(gold21, 18)) + " " + getString(R.string.sp));

        gold14Text.setText(addThousandsSeparator(karatPrice(gold21, 14)) + " " + getString(R.string.sp));

        // For 12 karat, 205000 * 12 / 21 = 117142, so the row reads "117,142".
        gold12Text.setText(addThousandsSeparator(karatPrice(gold21, 12)) + " " + getString(R.string.sp));

        // The 168 and 750 multipliers go through the same formula, so 205000 gives 1640000 and
        // 7321428, seven digits each.
        localGold21Text.setText(addThousandsSeparator(karatPrice(gold21, 168)) + " " + getString(R.string.sp));

        ounceGold24Text.setText(addThousandsSeparator(karatPrice(gold21, 750)) + " " + getString(R.string.sp));

    }

    // calculate price of carat gold from 21
    public final String karatPrice(int g21, int carat) {
        // Multiplying before dividing keeps the remainder: 205000 * 24 / 21 = 234285. A long keeps
        // the product from overflowing.
        return "" + (long) g21 * carat / 21;
    }

    // add thousands separator to the price
    public final String addThousandsSeparator(String price) {

        // "9761" becomes "9,761" and "234264" becomes "234,264". Seven characters or more get a
        // comma before each group of three, so "1639848" becomes "1,639,848".
        // Strings shorter than two characters make substring throw.
        if (price.length() == 4) {
            return  price.substring(0, 1) + "," + price.substring(1);
        }

        else if (price.length() == 5) {
            return  price.substring(0, 2) + "," + price.substring(2);

        }

        else if (price.length() == 6) {
            return  price.substring(0, 3) + "," + price.substring(3);
        }

        else if (price.length() >= 7) {
            // The recursion keeps cutting three digits off the end until the leading part has 4 to
            // 6 characters. For example, "1640000" recurses on "1640", which becomes "1,640", and
            // then ",000" is added to give "1,640,000".
            return  addThousandsSeparator(price.substring(0, price.length() - 3)) + "," + price.substring(price.length() - 3);
        }

        else {
            return  price.substring(0, 2) + "," + price.substring(2);
        }
    }

}
