/*
 * Backs a searchable list of mobiles. UpdateData keeps the given list as the source. filter
 * rebuilds the shown list from that source by a case-insensitive substring match on each mobile's
 * alias and driver text. Each bind writes that text into a search cell. Both methods end with
 * notifyDataSetChanged, so the view redraws from myDataset; UpdateData must run before filter,
 * since filter reads copyList.
 */
package com.obvatra.vts.infomobil.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.model.Mobile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MobileSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    //main list
    public List<Mobile> myDataset = new ArrayList<>();

     //Copy of the list
    private List<Mobile> copyList;

    //recycelerview adapter update
    public void UpdateData(List<Mobile> mobiles)
    {
        //copy of original list
        myDataset = mobiles;
        // Both fields point at the caller's list. filter then assigns a fresh list to myDataset,
        // so copyList keeps the full set until the next UpdateData.
        copyList = myDataset;
        notifyDataSetChanged();
    }

    //data filter according to query
    public void filter(String query)
    {
        myDataset = new ArrayList<>();

        // An empty query restores every mobile. Otherwise both sides are lowercased, so query "AB"
        // matches the text "xab 12".
        if (query.isEmpty())
        {
            myDataset.addAll(copyList);
        }
        else
        {
            for (Mobile mobile : copyList)
            {
                if (mobile.getAliasAndDriverInfo().toLowerCase().contains(query.toLowerCase()))
                {
                    myDataset.add(mobile);
                }
            }
        }


        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position)
    {
        onBindViewHolder((MobileHolder) holder, position);
    }

    @Override
    public MobileHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_mobile_cell, parent, false);

        return new MobileHolder(view);
    }

    public void onBindViewHolder(MobileHolder holder, @SuppressLint("RecyclerView") int position)
    {
        holder.setData(myDataset.get(position),position);
    }

    //convert to list to set
    public static <T> HashSet<T> convertListToSet(List<T> list)
    {
        // create a set from the List
        return new HashSet<>(list);
    }

    @Override
    public int getItemCount()
    {
        return myDataset != null ? myDataset.size() : 0;
    }

    public class MobileHolder extends RecyclerView.ViewHolder
    {
        private View seperator;
        private TextView mobileAlias;

        public MobileHolder(View view)
        {
            super(view);
            mobileAlias = view.findViewById(R.id.mobile_search_map);
            seperator = view.findViewById(R.id.separator25);
        }

        public void setData(Mobile m, int position)
        {
            mobileAlias.setText(m.getAliasAndDriverInfo());

            // The separator is hidden only on the last row, judged against the current, possibly
            // filtered, list size.
            if(position == myDataset.size() - 1)
                seperator.setVisibility(View.GONE);
            else
                seperator.setVisibility(View.VISIBLE);
        }
    }
}
