/*
 * Shows one row per notification setting, with its description and an on/off switch, and sends
 * each switch change to the server. UpdateData replaces the list and redraws all rows. Binding a
 * row sets the switch from the stored status first and only then attaches the listener that posts
 * changes. When the server task returns a non-null result, that text is shown as a toast and the
 * notification settings fragment is asked to load the settings again.
 */
package com.obvatra.vts.infomobil.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.fragment.menu.NotificationSettingsFragment;
import com.obvatra.vts.infomobil.model.NotificationSettings;
import com.obvatra.vts.infomobil.task.AsyncResponse;
import com.obvatra.vts.infomobil.task.SetAlarmToUserMobilesTask;
import com.obvatra.vts.infomobil.task.TaskRunner;

import java.util.ArrayList;
import java.util.List;

public class NotificationSettingsAdapter extends RecyclerView.Adapter<NotificationSettingsAdapter.NotifHolder> {
    /**
     * The adapter owns this list: UpdateData copies the caller's elements into it, so later
     * changes to the caller's list do not reach the rows.
     */
    public List<NotificationSettings> myDataset = new ArrayList<>();
    private Context context;

    public NotificationSettingsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the whole dataset and has RecyclerView rebind every visible row, with no diffing.
     * Each rebind removes the listener and sets the switch again.
     */
    public void UpdateData(List<NotificationSettings> myDataset) {
        this.myDataset.clear();
        this.myDataset.addAll(myDataset);
        notifyDataSetChanged();
    }

    @Override
    public NotificationSettingsAdapter.NotifHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.switch_notification_cell, parent, false);
        return new NotificationSettingsAdapter.NotifHolder(view);
    }

    @Override
    public void onBindViewHolder(NotifHolder holder, @SuppressLint("RecyclerView") int position) {
        // The old listener is removed and setData runs before setSwitch, so the checked state is
        // set while no listener is attached; binding sends nothing to the server.
        holder.aSwitch.setOnCheckedChangeListener(null);
        holder.setData(myDataset.get(position));
        holder.setSwitch(myDataset.get(position));
    }

    @Override
    public int getItemCount() {
        if (myDataset != null) {
            return myDataset.size();
        }
        return 0;
    }

    public class NotifHolder extends RecyclerView.ViewHolder {
        TextView notification;
        Switch aSwitch;
        FrameLayout notificationFrame;

        public NotifHolder(View itemView) {
            super(itemView);
            notification = itemView.findViewById(R.id.setting);
            notificationFrame = itemView.findViewById(R.id.switchSettingFrame);
            aSwitch = itemView.findViewById(R.id.settingSwitch);
        }

        @SuppressLint("SetTextI18n")
        public void setData(final NotificationSettings notificationSetting) {
            // The leading tab indents the description inside the cell.
            notification.setText("\t" + notificationSetting.getDescription());
            // Only the exact string "1" turns the switch on. Any other status, such as "0" or "2",
            // leaves it off.
            if (notificationSetting.getStatus().equals("1")) {
                aSwitch.setChecked(true);
            } else {
                aSwitch.setChecked(false);
            }
        }

        public void setSwitch(final NotificationSettings notificationSettings) {
            // Replaces any listener left from an earlier bind, so a recycled row posts changes
            // only for the setting it now shows.
            aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    TaskRunner taskRunner = new TaskRunner();
                    // The switch state is sent as 1 or 0 together with this setting's key. For
                    // example, turning a switch on sends 1.
                    taskRunner.executeAsync(new SetAlarmToUserMobilesTask(context, notificationSettings.getKey(), isChecked ? 1 : 0, new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {
                            // When the result is null, no toast is shown and no reload happens, so
                            // the switch keeps the position the user left it in.
                            if (output == null)
                                return;
                            Toast.makeText(context, (String) output, Toast.LENGTH_SHORT).show();
                            // The reload goes through the fragment's static instance, so that
                            // fragment must have set its instance before any switch is toggled.
                            NotificationSettingsFragment.instance.NotificationSettingsTask();
                        }
                    }));
                }
            });
        }
    }
}
