/*
 * Binds a list of country beans to RecyclerView rows inflated from country_row, and each row shows
 * the desh text, the number text and a flag image that Picasso loads from the bean's flag string.
 * The adapter keeps the caller's list reference rather than a copy, so later changes to that list
 * show only after the caller notifies the adapter.
 */
package com.AllaVia.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.AllaVia.Bean.country;
import com.AllaVia.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.ViewHolder> {
    private Context context;
    private ArrayList<country> list;

    public CountryAdapter(Context context, ArrayList<country> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row gets its layout params, and attachToRoot is false
        // because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.country_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        country model = list.get(position);
        holder.desh.setText(model.getDesh());
        holder.number.setText(model.getNumber());
        // Picasso loads in the background; a recycled holder gets a new request for the same
        // ImageView, which replaces the earlier one.
        Picasso.with(context).load(model.getFlag()).into(holder.flag);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The three views are looked up once per inflated row, so each bind only sets values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView flag;
        TextView desh, number;

        public ViewHolder(View view) {
            super(view);
            flag = view.findViewById(R.id.flag);
            desh = view.findViewById(R.id.desh);
            number = view.findViewById(R.id.number);
        }
    }
}
