/*
 * Shows performance events as labelled progress bars with their rounded scores, and tints each bar
 * from a fixed list of 14 colours. The colour comes from the static counter index:
 * onBindViewHolder advances it before each setData, and setData wraps it back to 0. Because of
 * this, the colour follows the order in which rows are bound, not their position. The constructor
 * resets the counter to -1 so that the first bind uses the first colour.
 */
package com.obvatra.vts.infomobil.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.model.PerformanceEvent;

import java.util.ArrayList;
import java.util.List;

public class ProgressBarAdapter extends RecyclerView.Adapter<ProgressBarAdapter.ProgressBarHolder> {
    public List<PerformanceEvent> myDataset = new ArrayList<>();
    private Context context;
    /**
     * Fourteen colours, read once in the constructor in the order performance1 to performance14.
     */
    private List<Integer> colorList;

    public ProgressBarAdapter(Context context) {
        // index is static, so this reset affects every instance of the adapter.
        index = -1;
        this.context = context;
        colorList = new ArrayList<>();

        colorList.add(ContextCompat.getColor(context, R.color.performance1));
        colorList.add(ContextCompat.getColor(context, R.color.performance2));
        colorList.add(ContextCompat.getColor(context, R.color.performance3));
        colorList.add(ContextCompat.getColor(context, R.color.performance4));
        colorList.add(ContextCompat.getColor(context, R.color.performance5));
        colorList.add(ContextCompat.getColor(context, R.color.performance6));
        colorList.add(ContextCompat.getColor(context, R.color.performance7));
        colorList.add(ContextCompat.getColor(context, R.color.performance8));
        colorList.add(ContextCompat.getColor(context, R.color.performance9));
        colorList.add(ContextCompat.getColor(context, R.color.performance10));
        colorList.add(ContextCompat.getColor(context, R.color.performance11));
        colorList.add(ContextCompat.getColor(context, R.color.performance12));
        colorList.add(ContextCompat.getColor(context, R.color.performance13));
        colorList.add(ContextCompat.getColor(context, R.color.performance14));
    }

    public void UpdateData(List<PerformanceEvent> myDataset) {
        this.myDataset.clear();
        this.myDataset.addAll(myDataset);
        notifyDataSetChanged();
    }

    @Override
    public ProgressBarAdapter.ProgressBarHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_bar_cell, parent, false);
        return new ProgressBarHolder(view);
    }

    public static int index = -1;

    @Override
    public void onBindViewHolder(ProgressBarHolder holder, @SuppressLint("RecyclerView") int position) {
        // The counter goes up before setData, so the first bind after construction moves it from
        // -1 to 0.
        index++;
        holder.setData(myDataset.get(position));
    }

    @Override
    public int getItemCount() {
        if (myDataset != null) {
            return myDataset.size();
        }
        return 0;
    }

    public class ProgressBarHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView progress;
        TextView eventName;

        public ProgressBarHolder(View itemView) {
            super(itemView);
            progress = itemView.findViewById(R.id.progress);
            progressBar = itemView.findViewById(R.id.progressBar);
            eventName = itemView.findViewById(R.id.eventCodeTextView);
        }

        public void setData(final PerformanceEvent performanceEvent) {
            // Math.round on a float gives an int, so 72.5 becomes 73 and 72.4 becomes 72.
            Integer score = Math.round(performanceEvent.getScm_value());
            eventName.setText(performanceEvent.getEventName());
            // ProgressBar clamps a score outside 0 to its max at the nearest bound.
            progressBar.setProgress(score);
            progress.setText(String.valueOf(score));
            // the color index starts over once every row has been bound or the colour list runs out
            if (index == myDataset.size() || index >= colorList.size()) {
                index = 0;
            }

            // With 3 events bound in order, the bars get colours 0, 1 and 2. The fourth bind
            // raises index to 3, which equals the size, so it is set back to 0. With 20 events,
            // index 14 is set back to 0 because the colour list has run out.
            progressBar.setProgressTintList(ColorStateList.valueOf(colorList.get(index)));
        }
    }
}
