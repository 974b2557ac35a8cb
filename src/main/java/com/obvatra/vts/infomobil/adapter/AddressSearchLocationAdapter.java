package com.obvatra.vts.infomobil.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.model.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * Same row layout as AddressSearchAdapter, but shows only the address name and keeps myDataset2
 * without ever reading it.
 */
public class AddressSearchLocationAdapter extends RecyclerView.Adapter {

    public List<Address> myDataset = new ArrayList<>();
    public List<String> myDataset2 = new ArrayList<>();

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class AddressHolder extends RecyclerView.ViewHolder {
        private TextView address;

        public AddressHolder(View v) {
            super(v);
            address = v.findViewById(R.id.address_search_map);
        }

        public void setData(final Address data) {
            address.setText(getStringAddress(data));
        }
    }

    /**
     * Returns an empty string when the name is null or the literal text "null", so the row shows
     * blank rather than the word null.
     */
    public String getStringAddress(Address address) {
        StringBuilder sb = new StringBuilder();

        if (!checkNull(address.getName())) {
            sb.append(address.getName());
        }
        return sb.toString();
    }

    /**
     * Treats the four-character string "null" the same as a real null, since names can arrive
     * already turned into that text.
     */
    private static boolean checkNull(String str) {
        if (str == null || str.equals("null"))
            return true;
        else
            return false;
    }

    /**
     * Copies both lists into the adapter's own lists and redraws every row; a null argument throws
     * from addAll.
     */
    public void UpdateData(List<Address> data, List<String> data2) {
        myDataset.clear();
        myDataset.addAll(data);

        myDataset2.clear();
        myDataset2.addAll(data2);
        notifyDataSetChanged();
    }


    // Create new views (invoked by the layout manager)
    @Override
    public AddressHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_address_cell, parent, false);
        return new AddressHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        onBindViewHolder((AddressHolder) viewHolder, position);
    }

    public void onBindViewHolder(AddressHolder holder, int position) {
        holder.setData(myDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return myDataset != null ? myDataset.size() : 0;
    }
}
