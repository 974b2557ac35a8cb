/*
 * Binds a list of events to rows inflated from event_cell, one row per event. UpdateData replaces
 * the whole list and redraws it, and the untyped onBindViewHolder casts the holder and hands the
 * row's event to EventHolder.setData. Each row shows the alias, the exception description, the
 * hour and minute taken from the position timestamp, and the LBS location with spacing added after
 * separators.
 */
package com.obvatra.vts.infomobil.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.model.Event;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("SetTextI18n")
public class EventAdapter extends RecyclerView.Adapter {

  public List<Event> myDataset = new ArrayList<>();
  private Context    context;

  // Provide a reference to the views for each data item
  // Complex data items may need more than one view per item, and
  // you provide access to all the views for a data item in a view holder
  public class EventHolder extends RecyclerView.ViewHolder {
    TextView      eventDescription;
    FrameLayout   eventFrame;
    TextView address;
    public TextView  date;
    private TextView time;

    public EventHolder(View v) {
      super(v);

      eventDescription = v.findViewById(R.id.eventDes);
      address = v.findViewById(R.id.adddressEventCell);
      eventFrame = v.findViewById(R.id.eventFrame);
      date = v.findViewById(R.id.date);
      time = v.findViewById(R.id.time);

    }

    public void setData(final Event data) {

      // The timestamp is split on single spaces and the second token is read as the time of day; a
      // second token of "14:05:33" makes the row show "14:05", dropping the seconds.
      String aeb[] = data.getPosTimeStamp().split(" ");
      String[] hourMinuteSeconds = null;
      if(aeb[1] != null) {
        hourMinuteSeconds = aeb[1].split(":");
      }
      if(hourMinuteSeconds != null &&
         hourMinuteSeconds[0] != null &&
         hourMinuteSeconds[1] != null) {
        time.setText(hourMinuteSeconds[0] + ":" + hourMinuteSeconds[1]);
      }
      date.setText(data.getAlias());
      eventDescription.setText(data.getExceptionDescription());

      // Puts a space after every comma and semicolon, so "Main St,12;North" is shown as "Main St,
      // 12; North".
      String address1 = data.getLbsLocation().replace(",", ", ").replace(";", "; ");

      address.setText(address1);
    }
  }

  public EventAdapter(Context context) {
    this.context = context;
  }

  /**
   * Replaces the contents in place, keeping the same list object, and then redraws every row
   * because no finer change notice is sent.
   */
  public void UpdateData(List<Event> data) {
    myDataset.clear();
    myDataset.addAll(data);
    notifyDataSetChanged();
  }

  // Create new views (invoked by the layout manager)
  @Override
  public EventHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // create a new view
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_cell, parent, false);
    return new EventHolder(v);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
    onBindViewHolder((EventHolder) viewHolder, position);
  }

  public void onBindViewHolder(EventHolder holder, @SuppressLint("RecyclerView") int position) {
    holder.setData(myDataset.get(position));
  }

  @Override
  public int getItemCount() {
    return myDataset != null ? myDataset.size() : 0;
  }
}
