/*
 * Shows each mobile as a cell with its speed, position time, address, alias and driver text, and a
 * circle colored by status. The four circle drawables are loaded once in the constructor, and the
 * holder reaches them through the static getters with MobilesAdapter.this. UpdateData sets the
 * full list, filter narrows it by a case-insensitive substring match on alias and driver text, and
 * both redraw through notifyDataSetChanged. Speed is cast to int, so 57.9 shows as 57 followed by
 * the speed unit string. The circle color comes from the mobile Config returns for the same alias,
 * not from the bound item itself.
 */
package com.obvatra.vts.infomobil.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.model.Mobile;
import com.obvatra.vts.infomobil.util.Config;

import java.util.ArrayList;
import java.util.List;

//mobile list adapter class
@SuppressLint("SetTextI18n")
public class MobilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public List<Mobile> myDataset = new ArrayList<>();
    private List<Mobile> copyList;

    private Context context;

    private Drawable circleGreen;
    private Drawable circleRed;
    private Drawable circleYellow;
    private Drawable circleGray;

    public MobilesAdapter(Context context)
    {
        // Kept so the holder can read the speed unit string at bind time through the static
        // getContext.
        this.context = context;

        //get colored circles
        circleGreen = context.getResources().getDrawable(R.drawable.car_circle_green);
        // Loaded here rather than per bind, so every row reuses the same four drawable objects.
        circleRed = context.getResources().getDrawable(R.drawable.car_circle_red);
        circleYellow = context.getResources().getDrawable(R.drawable.car_circle_yellow);
        circleGray = context.getResources().getDrawable(R.drawable.car_circle);
    }

    //data update
    public void UpdateData(List<Mobile> mobiles)
    {
        myDataset = mobiles;
        // Both fields refer to the caller's list. filter assigns a new list to myDataset before
        // adding to it, so copyList keeps the full set until the next UpdateData.
        copyList = myDataset;

        notifyDataSetChanged();
    }

    //data filter list
    public void filter(String query) {

        // Returns without change if UpdateData has not run yet, since there is no source list to
        // filter.
        if(copyList == null) return;
        myDataset = new ArrayList<>();

        if (query.isEmpty())
        {
            myDataset.addAll(copyList);
        }
        else
        {
            for (Mobile mobile : copyList)
            {

                // Matching is a lowercase substring test, so query "van" matches "Van 3". An empty
                // query takes the branch above and keeps every mobile.
                if (mobile.getAliasAndDriverInfo().toLowerCase().contains(query.toLowerCase())) {
                    myDataset.add(mobile);
                }
            }
        }

        //update data
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position)
    {
        onBindViewHolder((MobileHolder) holder, position);
    }

    @Override
    public MobileHolder onCreateViewHolder( ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mobile_cell, parent, false);

        return new MobileHolder(view);
    }

    public void onBindViewHolder(MobileHolder holder, @SuppressLint("RecyclerView") int position)
    {
        // The position indexes the current list, which may be the filtered one.
        holder.setData(position,   myDataset.get(position));
    }

    public static Drawable getCircleGray(MobilesAdapter adapter)
    {
        return adapter.circleGray;
    }

    public static Drawable getCircleGreen(MobilesAdapter adapter)
    {
        return adapter.circleGreen;
    }

    public static Drawable getCircleRed(MobilesAdapter adapter)
    {
        return adapter.circleRed;
    }

    public static Drawable getCircleYellow(MobilesAdapter adapter)
    {
        return adapter.circleYellow;
    }

    public static Context getContext(MobilesAdapter adapter)
    {
        return adapter.context;
    }

    @Override
    public int getItemCount()
    {
        return myDataset != null ? myDataset.size() : 0;
    }

    public class MobileHolder extends RecyclerView.ViewHolder
    {
        private TextView address, alias, speed, time;
        private FrameLayout frameLayout;
        private FrameLayout mobileDetailFragment;
        private ImageView mobileCircle;
        private View separator;

        public MobileHolder(View view)
        {
            super(view);
            address = view.findViewById(R.id.addr);
            alias = view.findViewById(R.id.alias);
            speed = view.findViewById(R.id.speed);
            time = view.findViewById(R.id.time);
            frameLayout = view.findViewById(R.id.frameL);
            mobileDetailFragment = view.findViewById(R.id.mobileDetailFragment);
            mobileCircle = view.findViewById(R.id.mobileCircle);
            separator = view.findViewById(R.id.separatorMobiles);
        }

        //data set for items in list
        public void setData(int position, Mobile mobile)
        {
            //last item separator is gone
            if(position == getItemCount() - 1)
            {
                separator.setVisibility(View.GONE);
            }else
            {
                separator.setVisibility(View.VISIBLE);
            }

            //set texts
            speed.setText((int) mobile.getPosSpeed() + " " + getContext(MobilesAdapter.this).getResources().getString(R.string.speedUnit));
            time.setText(mobile.getPosTimestampStrtime());
            // Both address parts are joined with a single space.
            address.setText(mobile.getAddr1() + " " + mobile.getAddr2());

            alias.setText(mobile.getAliasAndDriverInfo());

            // Status is read from the mobile Config finds under this alias. When no match is
            // found, the circle is gray.
            Mobile temp = Config.findMobileByAlias(mobile.getAlias());

            //if temp is null, color it gray
            if(temp == null){
                mobileCircle.setImageDrawable(getCircleGray(MobilesAdapter.this));

            }
            //circle color by mobile status
            else if(temp.getMobileStatus() == Mobile.MOBILE_STATUS_MOVING){
                // Moving maps to green, ROLANTED to yellow, stable to red and passive to gray.
                mobileCircle.setImageDrawable(getCircleGreen(MobilesAdapter.this));
            }
            else if(temp.getMobileStatus() == Mobile.MOBILE_STATUS_ROLANTED){
                mobileCircle.setImageDrawable(getCircleYellow(MobilesAdapter.this));
            }
            else if(temp.getMobileStatus() == Mobile.MOBILE_STATUS_STABLE){
                mobileCircle.setImageDrawable(getCircleRed(MobilesAdapter.this));
            }
            else if(temp.getMobileStatus() == Mobile.MOBILE_STATUS_PASSIVE){
                mobileCircle.setImageDrawable(getCircleGray(MobilesAdapter.this));
            }
        }
    }
}
