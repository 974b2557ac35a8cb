/*
 * Lists customer points with a type icon and a distance, lets the user swipe a row open to delete
 * it, and opens the edit screen when the row is tapped. myDatasetCopy keeps the full list loaded
 * by UpdateData. filter rebuilds myDataset from that copy by matching names without regard to
 * case. ViewBinderHelper stores each row's open or closed swipe state by point id, and saveStates
 * and restoreStates carry that state through a Bundle. A delete runs a server task; if it
 * succeeds, the row is removed locally and the points fragment reloads. Swiping is locked for
 * users without geo rights.
 */
package com.obvatra.vts.infomobil.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.custom.swipereveal.SwipeRevealLayout;
import com.obvatra.vts.infomobil.custom.swipereveal.ViewBinderHelper;
import com.obvatra.vts.infomobil.fragment.menu.PointsFragment;
import com.obvatra.vts.infomobil.fragment.menu.UpdatePointFragment;
import com.obvatra.vts.infomobil.model.CustomerPoint;
import com.obvatra.vts.infomobil.task.AsyncResponse;
import com.obvatra.vts.infomobil.task.DeletePointTask;
import com.obvatra.vts.infomobil.task.TaskRunner;
import com.obvatra.vts.infomobil.util.Config;

import java.util.ArrayList;
import java.util.List;

public class PointAdapter extends RecyclerView.Adapter<PointAdapter.PointHolder> {

    /**
     * Rows currently shown. After filter this can be a subset of myDatasetCopy.
     */
    public List<CustomerPoint> myDataset = new ArrayList<>();
    /**
     * The full, unfiltered list. Only UpdateData changes it, so filter always searches the most
     * recently loaded data.
     */
    public List<CustomerPoint> myDatasetCopy = new ArrayList<>();
    /**
     * Keyed by the point id as a string, so a swipe state follows its point rather than a row
     * position.
     */
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();
    private Context context;

    public PointAdapter(Context context) {
        this.context = context;
    }

    /**
     * Both lists receive the same elements, which also drops any filter in effect.
     */
    public void UpdateData(List<CustomerPoint> myDataset) {
        this.myDataset.clear();
        this.myDatasetCopy.clear();
        this.myDataset.addAll(myDataset);
        this.myDatasetCopy.addAll(myDataset);
        notifyDataSetChanged();
    }

    public void filter(String newText) {
        myDataset.clear();
        // An empty query brings back the full list.
        if (newText.isEmpty()) {
            myDataset.addAll(myDatasetCopy);
        } else {
            // Both sides are lowercased before the match, so "depot" matches "North Depot".
            // toLowerCase uses the default locale.
            String searchText = newText.toLowerCase();
            for (CustomerPoint point : myDatasetCopy) {
                // Null points and points without a name are skipped, so they are never shown while
                // a non-empty filter is active.
                if (point != null) {
                    if (point.getName() != null) {
                        if (point.getName().toLowerCase().contains(searchText)) {
                            myDataset.add(point);
                        }
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public PointAdapter.PointHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.point_cell, parent, false);
        return new PointAdapter.PointHolder(view);
    }

    @Override
    public void onBindViewHolder(PointHolder holder, @SuppressLint("RecyclerView") int position) {
        // The swipe layout is bound before setData, so a recycled layout is reset to the state
        // stored for this point's id.
        binderHelper.bind(holder.swipeRevealLayout, String.valueOf(myDataset.get(position).getId()));
        holder.setData(myDataset.get(position));
    }

    @Override
    public int getItemCount() {
        if (myDataset != null) {
            return myDataset.size();
        }
        return 0;
    }

    public class PointHolder extends RecyclerView.ViewHolder {
        TextView pointName;
        TextView distance;
        View frontLayout;
        View deleteLayout;
        SwipeRevealLayout swipeRevealLayout;

        public PointHolder(View itemView) {
            super(itemView);
            swipeRevealLayout = itemView.findViewById(R.id.pointFrame);
            frontLayout = itemView.findViewById(R.id.front_layout);
            deleteLayout = itemView.findViewById(R.id.delete_layout);
            pointName = itemView.findViewById(R.id.pointName);
            distance = itemView.findViewById(R.id.pointDistance);
        }

        /**
         * Returns the drawable with its bounds set to its intrinsic size. setCompoundDrawables
         * draws nothing for a drawable whose bounds were never set.
         */
        private Drawable bitmapDescriptorFromVector(Context context, int vectorResId) {
            Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
            vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
            return vectorDrawable;
        }

        public void setData(final CustomerPoint point) {
            // Locking the drag when the user lacks the geo right keeps the delete view hidden.
            swipeRevealLayout.setLockDrag(!Config.getUser().getRightGeoBool());
            pointName.setText(point.getName());

            // The type is cast to int before the icon lookup. For example, 3.0 gives cp_3.
            int pointTypeIcon = getPointIcon((int) point.getTyp());
            Drawable myDrawable = bitmapDescriptorFromVector(context, pointTypeIcon);
            pointName.setCompoundDrawables(myDrawable, null, null, null);
            // Whole values are shown without decimals: 120.0 shows "120\tm" and 120.5 shows
            // "120.5\tm".
            if (((int) point.getDistance()) == point.getDistance()) {
                distance.setText(((int) point.getDistance()) + "\tm");
            } else {
                distance.setText(point.getDistance() + "\tm");
            }
            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TaskRunner taskRunner = new TaskRunner();
                    // The id is cast to int before it is sent as text, so any fractional part is
                    // dropped.
                    taskRunner.executeAsync(new DeletePointTask(context, String.valueOf((int) point.getId()), new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {
                            // The result is unboxed as a boolean. If it is false, nothing changes
                            // locally.
                            boolean serverResponse = (boolean) output;
                            if (!serverResponse) {
                                return;
                            }
                            // The point is found by object rather than by its bind position,
                            // because filtering or an earlier removal may have shifted positions.
                            // If the point is no longer in the list, the index is -1 and the
                            // removal is skipped.
                            int index = myDataset.indexOf(point);
                            if (index >= 0) {
                                myDataset.remove(index);
                                notifyItemRemoved(index);
                            }
                            // Shows the refresh spinner, then reloads the points through the
                            // fragment's static instance.
                            PointsFragment.instance.swipeRefreshLayout.setRefreshing(true);
                            PointsFragment.instance.PointTask();
                            Toast.makeText(context, context.getResources().getString(R.string.point_deleted), Toast.LENGTH_SHORT).show();

                        }
                    }));
                }
            });
            frontLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen point is handed over through a static Config field, which is set
                    // before the edit fragment is opened.
                    Config.selectedPoint = point;
                    MainActivity.Current.changeFragment(UpdatePointFragment.newInstance(), "UpdatePoint", "UpdatePointFragment", null);
                }
            });
        }

        /**
         * Types 0 to 14 map to the icon with the same number. Any other value keeps the cp_0
         * default.
         */
        private int getPointIcon(int point_type) {
            int PointResId = R.drawable.cp_0;
            switch (point_type) {
                case 0:
                    PointResId = R.drawable.cp_0;
                    break;
                case 1:
                    PointResId = R.drawable.cp_1;
                    break;
                case 2:
                    PointResId = R.drawable.cp_2;
                    break;
                case 3:
                    PointResId = R.drawable.cp_3;
                    break;
                case 4:
                    PointResId = R.drawable.cp_4;
                    break;
                case 5:
                    PointResId = R.drawable.cp_5;
                    break;
                case 6:
                    PointResId = R.drawable.cp_6;
                    break;
                case 7:
                    PointResId = R.drawable.cp_7;
                    break;
                case 8:
                    PointResId = R.drawable.cp_8;
                    break;
                case 9:
                    PointResId = R.drawable.cp_9;
                    break;
                case 10:
                    PointResId = R.drawable.cp_10;
                    break;
                case 11:
                    PointResId = R.drawable.cp_11;
                    break;
                case 12:
                    PointResId = R.drawable.cp_12;
                    break;
                case 13:
                    PointResId = R.drawable.cp_13;
                    break;
                case 14:
                    PointResId = R.drawable.cp_14;
                    break;
            }
            return PointResId;
        }
    }

    /**
     * Applies the swipe states that saveStates wrote into the Bundle.
     */
    public void restoreStates(Bundle bundle) {
        binderHelper.restoreStates(bundle);
    }

    public void saveStates(Bundle bundle) {
        binderHelper.saveStates(bundle);
    }
}
