/*
 * Shows a list of locales in a RecyclerView, one text row per locale showing its display name, and
 * reports taps to a CountrySelectListener by position. The highlighted row is the one whose
 * position equals selectedPosition, which is set from outside through setSelectedPosition.
 * bindItem reads that value every time a row is bound, so a new value appears only on rows that
 * are bound again.
 */
package com.zenrivio.anydroid.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anydroid.R;

import java.util.List;
import java.util.Locale;

public class ModifyCountryAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    /**
     * Held as passed in. bindItem reads it by position and getItemCount reads its size.
     */
    private List<Locale> countries;
    private CountrySelectListener listener;
    private Context context;
    /**
     * Starts at 0, so the first row is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition ;

    public ModifyCountryAdapter(List<Locale> countries, Context context, CountrySelectListener listener) {
        this.countries = countries;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.context = context;
    }

    public interface CountrySelectListener {
        void onCountrySelected(int position);
    }
    private void bindItem(@NonNull CountryViewHolder countryViewHolder, int position) {
        Locale locale = countries.get(position);
        countryViewHolder.nameView.setText(locale.getDisplayName());
        // Both outcomes are set explicitly, so a recycled holder drops any highlight left over
        // from the row it showed before.
        countryViewHolder.nameView.setSelected(position==selectedPosition?true:false);
        // The lambda captures the position of this bind, so a tap reports the row the holder was
        // last bound to.
        countryViewHolder.itemView.setOnClickListener((v)-> { onCountryClicked(countryViewHolder,position,v);});
    }

    private void onCountryClicked(CountryViewHolder countryViewHolder,int position,View view){
        // Highlights the tapped row at once. Other rows keep their current look, because nothing
        // here notifies the adapter.
        countryViewHolder.nameView.setSelected(true);
        listener.onCountrySelected(position);
    }
    /**
     * Returns the value just stored and triggers no redraw, so rows repaint only when they are
     * next bound.
     */
    public int setSelectedPosition(int pos){
        return selectedPosition=pos;
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a CountryViewHolder.
        bindItem((CountryViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself, while parent still
        // supplies the layout params.
        View view = inflater.inflate(R.layout.country_list_item_view, parent, false);
        return new CountryViewHolder(view);
    }

    class CountryViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        CountryViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.country);
        }
    }
}
