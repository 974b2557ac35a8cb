package com.obvatra.vts.infomobil.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.model.Address;
import com.obvatra.vts.infomobil.util.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists search results; one row per Address in myDataset, with myDataset2 used only to decide
 * which row drops its separator.
 */
public class AddressSearchAdapter extends RecyclerView.Adapter {

  public List<Address> myDataset = new ArrayList<>();
  public List<String>  myDataset2 = new ArrayList<>();

  // Provide a reference to the views for each data item
  // Complex data items may need more than one view per item, and
  // you provide access to all the views for a data item in a view holder
  public class AddressHolder extends RecyclerView.ViewHolder {
    private TextView address;
    private View seperator;

    public AddressHolder(View v) {
      super(v);
      address = v.findViewById(R.id.address_search_map);
      seperator = v.findViewById(R.id.separatorAs);
    }

    /**
     * i is the adapter position; the separator is hidden only when i is the last index of
     * myDataset2, so if the two lists differ in size the wrong row (or none) loses it.
     */
    public void setData(final Address data, int i) {
      address.setText(Config.getStringAddress(data));

      if(i == myDataset2.size() - 1)
        seperator.setVisibility(View.GONE);
      else
        seperator.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Both lists are copied into the adapter's own lists, so later changes to the caller's lists are
   * not seen until the next call; a null argument throws from addAll.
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
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
    onBindViewHolder((AddressHolder) viewHolder, position);
  }

  public void onBindViewHolder(AddressHolder holder, @SuppressLint("RecyclerView") int position) {
    // Row count follows myDataset only; myDataset2 plays no part in how many rows exist.
    holder.setData(myDataset.get(position), position);
  }

  @Override
  public int getItemCount() {
    return myDataset != null ? myDataset.size() : 0;
  }
}
