/*
 * Shows a spinner whose rows pair a label with an image, using the same row layout for the closed
 * spinner and its drop-down list. Both getView and getDropDownView delegate to getCustomView,
 * which reads the label and the image resource at one position from the two parallel arrays kept
 * by the constructor.
 */
package com.obvatra.vts.infomobil.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvatra.vts.infomobil.R;

public class SpinnerAdapter extends ArrayAdapter<String> {

    private Context context;
    private String[] contentArray;
    private Integer[] imageArray;

    // constructor

    public SpinnerAdapter(Context context, int resource, String[] objects, Integer[] images) {
        super(context, R.layout.spinner_cell, R.id.tv, objects);
        this.context = context;
        this.contentArray = objects;
        this.imageArray = images;

    }

    /**
     * Inflates a spinner_cell row and fills its text and image from index position of contentArray
     * and imageArray, so the image array must be at least as long as the label array.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowItem = inflater.inflate(R.layout.spinner_cell, parent, false);
        TextView txt = rowItem.findViewById(R.id.tv);
        txt.setText(contentArray[position]);

        ImageView image = rowItem.findViewById(R.id.imageView13);
        image.setImageResource(imageArray[position]);

        return rowItem;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }
}
