/*
 * Feeds a spinner from a list of Spinner model items, showing each item's title both in the closed
 * view and in the dropdown. Both paths go through createItemView, which inflates a fresh row each
 * time, so convertView is never reused. Both layouts must contain an offer_type_txt text view.
 */
package com.e510.chill.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.e510.chill.R;
import com.e510.chill.model.Spinner;
import com.e510.chill.utils.FontUtils;

import java.util.List;

public class CustomSpinnerAdapter extends ArrayAdapter<String> {

    Context mContext;
    LayoutInflater mInflater;
    List items;
    int mResource;

    public CustomSpinnerAdapter(Context context, int resource, List spinnerList) {
        // Passing 0 as the text view id leaves row building entirely to createItemView.
        super(context, resource, 0, spinnerList);
        this.mContext = context;
        this.mInflater =  LayoutInflater.from(mContext);
        this.mResource = resource;
        this.items = spinnerList;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The dropdown always uses the underlined layout, while the closed view uses the resource
        // given to the constructor.
        return createItemView(position, convertView, parent, R.layout.custom_spinner_with_under_line);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent, this.mResource);
    }

    private View createItemView(int position, View convertView, ViewGroup parent, int layoutId){
        final View view = mInflater.inflate(layoutId, parent, false);

        // Items must be Spinner objects despite the String type parameter, otherwise this cast
        // fails.
        Spinner spinner = (Spinner) this.items.get(position);

        FontUtils.setStandarTypeValueText(view, mContext);

        TextView title = view.findViewById(R.id.offer_type_txt);

        title.setText(spinner.getTitle());

        return view;
    }

    public List getItems(){
        return this.items;
    }

}
