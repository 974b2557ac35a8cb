/*
 * Backs a RecyclerView of plain strings, one search_address_cell per entry, with the divider
 * hidden under the final row. It also turns a stored place name back into coordinates by scanning
 * the string set kept under the key "AddressesLoc" in the private preferences file of the same
 * name, where each entry packs a name and two coordinates joined by dashes. The rows change only
 * through UpdateData, and binding reads the list by position.
 */
package com.obvatra.vts.infomobil.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Geocoder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.db.SearchAddress;
import com.obvatra.vts.infomobil.model.Address;
import com.obvatra.vts.infomobil.util.FSLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LastAddressAdapter extends RecyclerView.Adapter<LastAddressAdapter.LastAddressHolder> {

    /**
     * Group 1 is lazy and the whole string must match, so the name takes every dash except the two
     * before the final fields. For "Depot-North-44.43--26.10" the name is "Depot-North", latitude
     * "44.43" and longitude "-26.10".
     */
    private static final Pattern ADDRESS_ENTRY = Pattern.compile("(.*?)-(-?[^-]+)-(-?[^-]+)");

    public List<String> myDataset = new ArrayList<>();
    private Context context;
    private Geocoder geocoder;

    public LastAddressAdapter(Context context) {
        this.context = context;
    }

    private Address getAddress(String addressStr, double latitudeAddr2, double longitudeAddr2) {
        SearchAddress searchAddress;
        List<Address> list;
        try {
            searchAddress = new SearchAddress(context);
            list = searchAddress.getAddress(addressStr, String.valueOf(latitudeAddr2), String.valueOf(longitudeAddr2), 1);
            if (list != null)
                return list.get(0);

        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
        }
        return null;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list are
     * not seen here; a full refresh follows because every row's divider depends on the new size.
     */
    public void UpdateData(List<String> myDataset) {
        this.myDataset.clear();
        this.myDataset.addAll(myDataset);
        notifyDataSetChanged();
    }

    /**
     * Returns the first entry whose name equals the argument exactly, case included, or null when
     * none does. Set order is not fixed, so if two entries share a name either one may win.
     * Entries that do not fit the pattern are skipped, while a coordinate field that is not a
     * number makes parseFloat throw NumberFormatException.
     */
    public Address findAddressByStr(String address) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("AddressesLoc", Context.MODE_PRIVATE);
        // Works on a copy, so the scan never touches the set instance held by SharedPreferences.
        Set<String> set = new HashSet<>(sharedPreferences.getStringSet("AddressesLoc", new HashSet<String>()));
        Object[] items = set.toArray();
        int index = 0;
        while (index < items.length) {
            // The last two fields are the coordinates, each possibly negative; the name is the rest
            // and may itself contain dashes.
            Matcher addressInfo = ADDRESS_ENTRY.matcher((String) items[index]);
            if (addressInfo.matches() && addressInfo.group(1).equals(address)) {
                Address result = new Address();
                result.setName(address);
                result.setLatitude(Float.parseFloat(addressInfo.group(2)));
                result.setLongitude(Float.parseFloat(addressInfo.group(3)));
                return result;
            } else {
                index++;
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(LastAddressHolder lastAddressHolder, int position) {
        lastAddressHolder.setData(myDataset.get(position), position);
    }

    @Override
    public LastAddressHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View lastAddressCell = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_address_cell, parent, false);
        return new LastAddressHolder(lastAddressCell);

    }

    @Override
    public int getItemCount() {
        return myDataset != null ? myDataset.size() : 0;
    }

    public class LastAddressHolder extends RecyclerView.ViewHolder {
        private TextView address;
        private View seperator;

        public LastAddressHolder(View itemView) {
            super(itemView);
            address = (TextView) itemView.findViewById(R.id.address_search_map);
            seperator = itemView.findViewById(R.id.separatorAs);
        }

        public void setData(String str, int position) {
            address.setText(str);

            // Only the row at size minus one loses its divider; since UpdateData redraws every
            // row, the divider returns to a row that is no longer last.
            if (position == myDataset.size() - 1) {
                seperator.setVisibility(View.GONE);
            } else {
                seperator.setVisibility(View.VISIBLE);
            }
        }
    }
}
