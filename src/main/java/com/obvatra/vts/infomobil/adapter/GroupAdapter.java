/*
 * Shows groups as rows with an optional check mark and routes row clicks to the hosting fragment,
 * whose tag picks the behaviour. On each bind, setGroupCellFrameListener installs a click listener
 * for the tag and setData decides the tick: for "Performance", "Trips"/"TripsMobile" and
 * "SelectionReports" it compares the row's key with the group held in a Config static field,
 * falling back to Config.getFilterGroup(), and records the ticked TextView on the fragment; any
 * other tag uses the group's own isSelected flag. Click handlers keep one tick by clearing the
 * TextView the fragment stored earlier, write selectedGroupId and the groupNew/groupChanged flags,
 * and the three tagged handlers then press the fragment's OK button in code.
 */
package com.obvatra.vts.infomobil.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.fragment.SelectGroupFragment;
import com.obvatra.vts.infomobil.fragment.menu.SelectionReportsFragment;
import com.obvatra.vts.infomobil.fragment.performance.PerformanceFragment;
import com.obvatra.vts.infomobil.fragment.trips.TripsFragment;
import com.obvatra.vts.infomobil.model.Group;
import com.obvatra.vts.infomobil.util.Config;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("SetTextI18n")
public class GroupAdapter extends RecyclerView.Adapter {

  private List<Group>     myDataset        = new ArrayList<>();
  private BaseFragment    fragment;
  /**
   * These typed references are filled by casting fragment inside the matching click installer, so
   * each is null until a row has been bound under its tag.
   */
  private SelectGroupFragment selectGroupFragment;
  private TripsFragment tripsFragment;
  private SelectionReportsFragment selectionReportsFragment;
  private PerformanceFragment performanceFragment;

  // Provide a reference to the views for each data item
  // Complex data items may need more than one view per item, and
  // you provide access to all the views for a data item in a view holder
  public class GroupHolder extends RecyclerView.ViewHolder {
    TextView    groupName;
    /**
     * The frame takes the click, while the tick is drawn as a right-hand drawable on the text
     * view.
     */
    FrameLayout groupCellFrame;

    public GroupHolder(View v) {
      super(v);

      groupName = v.findViewById(R.id.textCellFrame);
      groupCellFrame = v.findViewById(R.id.cellFrame);
    }

    public void setData(final Group data) {

      // The leading tab indents the group name inside the cell.
      groupName.setText("\t" + data.getGroupValue());

      if(fragment.getTag().equals("Performance")) {
        Group temp = Config.selectedGroupPerformance;
        // The stored group is looked up again by its value through Config.findGroupIdByName, and
        // the key of that result, not of the stored object, decides the tick; with nothing stored
        // the filter group is used. If neither gives a group, the row's drawable is left as it
        // was.
        if(Config.selectedGroupPerformance != null) {
          temp = Config.findGroupIdByName(Config.selectedGroupPerformance.getGroupValue());
        }
        else {
          temp = setDefaultGroup();
        }
        if (temp != null) {
          if (data.getGroupKey().equals(temp.getGroupKey())) {
            groupName.setCompoundDrawablesWithIntrinsicBounds(0,
                0,
                R.drawable.check,
                0
            );
            // Remembering the ticked text view lets a later click on another row clear this tick.
            performanceFragment.selectedGroup = groupName;
          } else {
            // Holders are recycled, so a row that no longer matches must have its tick cleared
            // explicitly.
            groupName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
          }
        }
      }
      else if(fragment.getTag().equals("Trips") || fragment.getTag().equals("TripsMobile")) {
        Group temp = Config.selectedGroupTrip;
        if(Config.selectedGroupTrip != null) {
          temp = Config.findGroupIdByName(Config.selectedGroupTrip.getGroupValue());
        }
        else {
          temp = setDefaultGroup();
        }
        if (temp != null) {
          if (data.getGroupKey().equals(temp.getGroupKey())) {
            groupName.setCompoundDrawablesWithIntrinsicBounds(0,
                0,
                R.drawable.check,
                0
            );
            tripsFragment.selectedGroup = groupName;
          } else {
            groupName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
          }
        }
      }
      else if(fragment.getTag().equals("SelectionReports")) {
        Group temp = Config.selectedReportGroup;
        if(Config.selectedReportGroup != null) {
          temp = Config.findGroupIdByName(Config.selectedReportGroup.getGroupValue());
        }
        else {
          temp = setDefaultGroup();
        }
        if (temp != null) {
          if (data.getGroupKey().equals(temp.getGroupKey())) {
            groupName.setCompoundDrawablesWithIntrinsicBounds(0,
                0,
                R.drawable.check,
                0
            );
            selectionReportsFragment.selectedGroup = groupName;
          } else {
            groupName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
          }
        }
      }
      else {
        // Hosts with other tags draw the tick straight from the group's own isSelected flag.
        groupName.setCompoundDrawablesWithIntrinsicBounds(0,
            0,
            data.isSelected() ? R.drawable.check : 0,
            0
        );
      }
    }

    private Group setDefaultGroup() {
      return Config.getFilterGroup();
    }
  }

  /**
   * Both arguments must be non-null for the list and host to be stored; otherwise the adapter
   * starts empty with no host, so there are no rows to bind.
   */
  public GroupAdapter(final BaseFragment fragment, final List<Group> data) {
    if (fragment != null && data != null) {
      this.myDataset.clear();
      this.myDataset.addAll(data);
      this.fragment = fragment;
    }
  }

  public void UpdateData(final List<Group> data) {
    myDataset.clear();
    myDataset.addAll(data);
    notifyDataSetChanged();
  }

  // Create new views (invoked by the layout manager)
  @Override
  public GroupHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
    // create a new view
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.alias_cell, parent, false);
    return new GroupHolder(v);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
    onBindViewHolder((GroupHolder) viewHolder, position);
  }

  public void onBindViewHolder(final GroupHolder holder, @SuppressLint("RecyclerView") final int position) {
    // The listener is installed first because that step casts fragment into the typed field that
    // setData's tagged branch writes to; binding in the other order would leave that field unset
    // on the first bind.
    setGroupCellFrameListener(holder, position);
    holder.setData(myDataset.get(position));
  }

    /**
     * Toggles a single tick using the host's checkList, indexed by adapter position with 0 for
     * unticked and 1 for ticked, plus selectedGroup and selectedGroupId for the one ticked row.
     * For example, with row 2 ticked, tapping row 5 clears row 2's drawable, sets checkList[2] to
     * 0 and checkList[5] to 1, and sets selectedGroupId to 5. Tapping a ticked row unticks it and
     * clears selectedGroup.
     */
    private void selectGroup(final GroupHolder holder, @SuppressLint("RecyclerView") final int position) {
        selectGroupFragment = (SelectGroupFragment)fragment;
        holder.groupCellFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectGroupFragment.checkList[position] == 0 && selectGroupFragment.selectedGroup == null) {
                    holder.groupName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                    selectGroupFragment.showOk(true);
                    selectGroupFragment.checkList[position] = 1;
                    selectGroupFragment.selectedGroup = holder.groupName;
                    selectGroupFragment.selectedGroupId = position;
                }
                else if(selectGroupFragment.selectedGroup != null && selectGroupFragment.checkList[position] == 0) {
                    holder.groupName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                    selectGroupFragment.showOk(true);
                    selectGroupFragment.selectedGroup.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    selectGroupFragment.checkList[selectGroupFragment.selectedGroupId] = 0;
                    selectGroupFragment.selectedGroup = holder.groupName;
                    selectGroupFragment.selectedGroupId = position;
                    selectGroupFragment.checkList[position] = 1;
                }
                else if(selectGroupFragment.checkList[position] == 1) {
                    holder.groupName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    selectGroupFragment.selectedGroup = null;
                    selectGroupFragment.checkList[position] = 0;
                }
            }
        });
    }

    /**
     * The case is picked by comparing the clicked row with Config.selectedGroupPerformance: no
     * stored group sets groupNew, a different key sets groupChanged, and the same key clears both.
     * This handler leaves Config.selectedGroupPerformance as it is.
     */
    private void selectPerformanceGroup(final GroupHolder holder, @SuppressLint("RecyclerView") final int position) {
      performanceFragment = (PerformanceFragment) fragment;

      holder.groupCellFrame.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
              if (Config.selectedGroupPerformance == null) {
                if (performanceFragment.selectedGroup != null) {
                  performanceFragment.selectedGroup.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                holder.groupName.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.check,
                    0
                );
                performanceFragment.selectedGroup = holder.groupName;
                performanceFragment.selectedGroupId = position;
                performanceFragment.bottomViewSelectGroup.groupChanged = false;
                performanceFragment.bottomViewSelectGroup.groupNew = true;
              } else if (Config.selectedGroupPerformance != null && !Config.selectedGroupPerformance.getGroupKey().equals(myDataset.get(position).getGroupKey())) {
                holder.groupName.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.check,
                    0
                );
                // selectedGroup is set by an earlier bind or click, and stays null while no row
                // has been ticked.
                if (performanceFragment.selectedGroup != null) {
                  performanceFragment.selectedGroup.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                performanceFragment.selectedGroup = holder.groupName;
                performanceFragment.selectedGroupId = position;
                performanceFragment.bottomViewSelectGroup.groupChanged = true;
                performanceFragment.bottomViewSelectGroup.groupNew = false;
              } else if (Config.selectedGroupPerformance != null && Config.selectedGroupPerformance.getGroupKey().equals(myDataset.get(position).getGroupKey())) {
                holder.groupName.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.check,
                    0
                );
                performanceFragment.selectedGroup = holder.groupName;
                performanceFragment.selectedGroupId = position;
                performanceFragment.bottomViewSelectGroup.groupChanged = false;
                performanceFragment.bottomViewSelectGroup.groupNew = false;
              }
              // callOnClick runs the OK button's listener directly, so one tap on a row also
              // confirms the choice.
              performanceFragment.bottomViewSelectGroup.okGroupButton.callOnClick();
            }
          }
      );
    }

  /**
   * Same three cases as the performance handler, but the groupNew and groupChanged flags live on
   * the fragment itself and the OK button sits in group_bs.
   */
  private void selectReportsGroup(final GroupHolder holder, @SuppressLint("RecyclerView") final int position) {
    selectionReportsFragment = (SelectionReportsFragment)fragment;

    holder.groupCellFrame.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(final View v) {
            if (Config.selectedReportGroup == null) {
              holder.groupName.setCompoundDrawablesWithIntrinsicBounds(
                  0,
                  0,
                  R.drawable.check,
                  0
              );
              selectionReportsFragment.selectedGroup = holder.groupName;
              selectionReportsFragment.selectedGroupId = position;
              selectionReportsFragment.groupNew = true;
              selectionReportsFragment.groupChanged = false;
            } else if (Config.selectedReportGroup != null && !Config.selectedReportGroup.getGroupKey().equals(myDataset.get(position).getGroupKey())) {
              holder.groupName.setCompoundDrawablesWithIntrinsicBounds(
                  0,
                  0,
                  R.drawable.check,
                  0
              );
              if (selectionReportsFragment.selectedGroup != null) {
                selectionReportsFragment.selectedGroup.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
              }
              selectionReportsFragment.selectedGroup = holder.groupName;
              selectionReportsFragment.selectedGroupId = position;
              selectionReportsFragment.groupNew = false;
              selectionReportsFragment.groupChanged = true;
            } else if (Config.selectedReportGroup != null && Config.selectedReportGroup.getGroupKey().equals(myDataset.get(position).getGroupKey())) {
              holder.groupName.setCompoundDrawablesWithIntrinsicBounds(
                  0,
                  0,
                  R.drawable.check,
                  0
              );
              selectionReportsFragment.selectedGroup = holder.groupName;
              selectionReportsFragment.selectedGroupId = position;
              selectionReportsFragment.groupNew = false;
              selectionReportsFragment.groupChanged = false;
            }
            selectionReportsFragment.group_bs.okGroupButton.callOnClick();
            // Reloading the fragment's group list rebinds every row, so setData recomputes each
            // tick from Config.selectedReportGroup as it stands after the OK listener has run.
            UpdateData(selectionReportsFragment.groupList);
          }
        }
    );
  }

  /**
   * Unlike the performance and report handlers, each case here writes the clicked group to
   * Config.selectedGroupTrip before the OK button is pressed, so later binds tick this row.
   */
  private void selectTripGroup(final GroupHolder holder, @SuppressLint("RecyclerView") final int position) {
    tripsFragment = (TripsFragment) fragment;

    holder.groupCellFrame.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(final View v) {
            // With no stored trip group, any previous tick is cleared and the choice is flagged as
            // new rather than changed.
            if (Config.selectedGroupTrip == null) {
              if (tripsFragment.selectedGroup != null) {
                tripsFragment.selectedGroup.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
              }
              holder.groupName.setCompoundDrawablesWithIntrinsicBounds(
                  0,
                  0,
                  R.drawable.check,
                  0
              );
              Config.selectedGroupTrip = myDataset.get(position);
              tripsFragment.bottomViewSelectGroup.groupNew = true;
              tripsFragment.bottomViewSelectGroup.groupChanged = false;
              tripsFragment.selectedGroup = holder.groupName;
              tripsFragment.selectedGroupId = position;
            } else if (Config.selectedGroupTrip != null && !Config.selectedGroupTrip.getGroupKey().equals(myDataset.get(position).getGroupKey())) {
              holder.groupName.setCompoundDrawablesWithIntrinsicBounds(
                  0,
                  0,
                  R.drawable.check,
                  0
              );
              Config.selectedGroupTrip = myDataset.get(position);
              if (tripsFragment.selectedGroup != null) {
                tripsFragment.selectedGroup.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
              }
              tripsFragment.selectedGroup = holder.groupName;
              tripsFragment.selectedGroupId = position;
              tripsFragment.bottomViewSelectGroup.groupChanged = true;
              tripsFragment.bottomViewSelectGroup.groupNew = false;
            } else if (Config.selectedGroupTrip != null && Config.selectedGroupTrip.getGroupKey().equals(myDataset.get(position).getGroupKey())) {
              holder.groupName.setCompoundDrawablesWithIntrinsicBounds(
                  0,
                  0,
                  R.drawable.check,
                  0
              );
              // Re-clicking the stored group keeps it stored, re-ticks the row and clears both
              // flags.
              Config.selectedGroupTrip = myDataset.get(position);
              tripsFragment.selectedGroup = holder.groupName;
              tripsFragment.selectedGroupId = position;
              tripsFragment.bottomViewSelectGroup.groupChanged = false;
              tripsFragment.bottomViewSelectGroup.groupNew = false;
            }
            tripsFragment.bottomViewSelectGroup.okGroupButton.callOnClick();
          }
        }
    );
  }

  // Picks the click behaviour from the tag of the hosting fragment
  private void setGroupCellFrameListener(final GroupHolder holder, @SuppressLint("RecyclerView") final int position) {
    // A missing host or tag installs no listener, so such rows ignore clicks. Any tag not listed
    // expects the host to be a SelectGroupFragment, since selectGroup casts it.
    if (fragment != null && fragment.getTag() != null) {
      switch (fragment.getTag()) {
        case "SelectionReports":
          selectReportsGroup(holder, position);
          break;
        case "Performance":
          selectPerformanceGroup(holder, position);
          // return and break end the same way here, because nothing follows the switch.
          return;
        case "TripsMobile":
        case "Trips":
          selectTripGroup(holder, position);
          break;
        default:
          selectGroup(holder, position);
      }
    }
  }

  @Override
  public int getItemCount() {
    return myDataset != null ? myDataset.size() : 0;
  }
}
