/*
 * Lists buy and sell rates for fifteen currencies in one of two cities, read from the syria_omlas
 * section of the JSON string stored under "price" in the default shared preferences. The index
 * passed to the constructor picks the city: 0 uses keys ending in _damascus, and any other value
 * uses keys ending in _idlib. The same choice also selects the header text and the activity title.
 * onViewCreated builds one OmlasItem per currency in a fixed order and hands the list to an
 * OmlasAdapter shown in a vertical RecyclerView. With no stored price, or after any JSON error, no
 * adapter is set.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.omlas.OmlasItem;
import app.omlas.OmlasAdapter;

import com.moh.syriatrade.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class OmlasFragment extends Fragment {
    /**
     * Set only by the constructor and read once in onViewCreated, where only the value 0 is
     * treated specially.
     */
    public int cityIndex;
    public RecyclerView omlasList;
    public SharedPreferences prefs;

    public OmlasFragment(int index) {
        cityIndex = index;

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.fragment_omla, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(view.getContext());

        omlasList = view.findViewById(R.id.recyclerView);
        TextView top_omlas = view.findViewById(R.id.topomlas);
        // suffix is left unassigned here; both branches of the city check set it before any key is
        // built.
        String priceJson = "", suffix;

        // check if prefs have price
        if (prefs.getString("price", null) != null) {
            priceJson = prefs.getString("price", null);
        } else {
            // Returning here also skips setting the activity title, which happens only inside the
            // try below.
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(priceJson);
            jsonObject = jsonObject.getJSONObject("syria_omlas");

            // Any index other than 0 selects the second city, so 1, -1 or 5 all read the _idlib
            // keys.
            if (cityIndex == 0) {
                top_omlas.setText("اسعار العملات في دمشق بتاريخ : " + jsonObject.getString("date"));
                requireActivity().setTitle(getString(R.string.drawer_omlas0));
                suffix = "_damascus";
            } else {
                top_omlas.setText("اسعار العملات في ادلب بتاريخ : " + jsonObject.getString("date"));
                requireActivity().setTitle(getString(R.string.drawer_omlas1));
                suffix = "_idlib";
            }

            // The list order is the order of the add calls below, starting with the dollar and
            // ending with the ruble.
            ArrayList<OmlasItem> omlasItems = new ArrayList<>();

            // Each entry builds a key such as "USD" + "_damascus" = "USD_damascus" and reads that
            // object twice, once for buy and once for sell. getInt turns both values into ints,
            // which are passed on as plain digit strings.
            omlasItems.add(new OmlasItem(getString(R.string.usa_omla),
                    String.valueOf(jsonObject.getJSONObject("USD" + suffix).getInt("buy")),
                    String.valueOf(jsonObject.getJSONObject("USD" + suffix).getInt("sell")),
                    R.mipmap.ic_usa));

            omlasItems.add(new OmlasItem(getString(R.string.euro_omla),
                    String.valueOf(jsonObject.getJSONObject("EURO" + suffix).getInt("buy")),
                    String.valueOf(jsonObject.getJSONObject("EURO" + suffix).getInt("sell")),
                    R.mipmap.ic_euro1));

            omlasItems.add(new OmlasItem(getString(R.string.trk_omla),
                    String.valueOf(jsonObject.getJSONObject("TRY" + suffix).getInt("buy")),
                    String.valueOf(jsonObject.getJSONObject("TRY" + suffix).getInt("sell")),
                    R.mipmap.ic_tr));

            omlasItems.add(new OmlasItem(getString(R.string.eg_omla),
                    String.valueOf(jsonObject.getJSONObject("EGP" + suffix).getInt("buy")),
                    String.valueOf(jsonObject.getJSONObject("EGP" + suffix).getInt("sell")),
                    R.mipmap.ic_eg));

            omlasItems.add(new OmlasItem(getString(R.string.su_omla),
                    String.valueOf(jsonObject.getJSONObject("SAR" + suffix).getInt("buy")),
                    String.valueOf(jsonObject.getJSONObject("SAR" + suffix).getInt("sell")),
                    R.mipmap.ic_su));

            omlasItems.add(new OmlasItem(getString(R.string.em_omla),
                    String.valueOf(jsonObject.getJSONObject("AED" + suffix).getInt("buy")),
                    String.valueOf(jsonObject.getJSONObject("AED" + suffix).getInt("sell")),
                    R.mipmap.ic_em));

            omlasItems.add(new OmlasItem(getString(R.string.qa_omla),
                    String.valueOf(jsonObject.getJSONObject("QAR" + suffix).getInt("buy")),
                    String.valueOf(jsonObject.getJSONObject("QAR" + suffix).getInt("sell")),
                    R.mipmap.ic_qatar));

            omlasItems.add(new OmlasItem(getString(R.string.en_omla),
                    String.valueOf(jsonObject.getJSONObject("GBP" + suffix).getInt("buy")),
                    String.valueOf(jsonObject.getJSONObject("GBP" + suffix).getInt("sell")),
                    R.mipmap.ic_en));

            omlasItems.add(new OmlasItem(getString(R.string.lib_omla),
                    String.valueOf(jsonObject.getJSONObject("LYD" + suffix).getInt("buy")),
                    String.valueOf(jsonObject.getJSONObject("LYD" + suffix).getInt("sell")),
                    R.mipmap.ic_libya));

            omlasItems.add(new OmlasItem(getString(R.string.jor_omla),
                    String.valueOf(jsonObject.getJSONObject("JOD" + suffix).getInt("buy")),
                    String.valueOf(jsonObject.getJSONObject("JOD" + suffix).getInt("sell")),
                    R.mipmap.ic_jordan));

            omlasItems.add(new OmlasItem(getString(R.string.canda_omla),
                    String.valueOf(jsonObject.getJSONObject("CAD" + suffix).getInt("buy")),
                    String.valueOf(jsonObject.getJSONObject("CAD" + suffix).getInt("sell")),
                    R.mipmap.ic_canda));

            omlasItems.add(new OmlasItem(getString(R.string.ku_omla),
                    String.valueOf(jsonObject.getJSONObject("KWD" + suffix).getInt("buy")),
                    String.valueOf(jsonObject.getJSONObject("KWD" + suffix).getInt("sell")),
                    R.mipmap.ic_ku));

            omlasItems.add(new OmlasItem(getString(R.string.bah_omla),
                    String.valueOf(jsonObject.getJSONObject("BHD" + suffix).getInt("buy")),
                    String.valueOf(jsonObject.getJSONObject("BHD" + suffix).getInt("sell")),
                    R.mipmap.ic_bahren));

            omlasItems.add(new OmlasItem(getString(R.string.om_omla),
                    String.valueOf(jsonObject.getJSONObject("OMR" + suffix).getInt("buy")),
                    String.valueOf(jsonObject.getJSONObject("OMR" + suffix).getInt("sell")),
                    R.mipmap.ic_oman));

            // The items are only collected here, so a missing key in this or any earlier entry
            // throws before the adapter exists, and none of the fifteen rows appear.
            omlasItems.add(new OmlasItem("الروبل الروسي",
                    String.valueOf(jsonObject.getJSONObject("RUB" + suffix).getInt("buy")),
                    String.valueOf(jsonObject.getJSONObject("RUB" + suffix).getInt("sell")),
                    R.mipmap.ic_update));

            // The adapter is created only after all fifteen items have parsed, and it receives the
            // hosting context from getContext().
            OmlasAdapter adapter = new OmlasAdapter(omlasItems, getContext());

            // vertical orientation
            omlasList.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
            omlasList.setAdapter(adapter);

        } catch (JSONException e) {
            // Only JSONException is caught. The list then has no adapter, and the header and title
            // are set only if the date was read before the failure.
            e.printStackTrace();

        }
    }

}
