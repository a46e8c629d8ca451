/*
 * Binds a list of OmlasItem rows into a RecyclerView. The holder looks up a row's icon and three
 * text views once, when the row view is inflated from omla_item. Each bind then copies one item's
 * fields into those views. The adapter keeps the caller's list object itself, so the row count and
 * contents follow that list as it stands.
 */
package app.omlas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import com.moh.syriatrade.R;

/**
 * Shows each currency as a row with its icon, name, buy and sell rates.
 */
public class OmlasAdapter extends RecyclerView.Adapter<OmlasAdapter.Holder> {
    public ArrayList<OmlasItem> items;
    public Context context;

    public OmlasAdapter(ArrayList<OmlasItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row gets its layout params from the list. attachToRoot is
        // false because RecyclerView adds the view itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.omla_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        OmlasItem item = items.get(position);
        holder.icon.setImageResource(item.icon);
        holder.name.setText(item.name);
        holder.buy.setText(item.buy);
        holder.sell.setText(item.sell);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name, buy, sell;

        public Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.omla_icon);
            name = view.findViewById(R.id.omla_name);
            buy = view.findViewById(R.id.omla_buy);
            sell = view.findViewById(R.id.omla_sell);
        }
    }
}
