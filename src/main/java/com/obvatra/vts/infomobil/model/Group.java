/*
 * Gathers a list of Mobile entries under a name, key and value, with a selection flag. contains
 * matches members by numeric mobile id, and getMobile finds one by its display text.
 */
package com.obvatra.vts.infomobil.model;

import com.obvatra.vts.infomobil.util.Config;

import java.util.List;

public class Group {
    private List<Mobile> mobiles;
    private String groupName;
    private String groupKey;
    private String groupValue;
    private boolean isSelected;

    /**
     * Leaves mobiles null; contains handles that, but getMobile walks the list directly, so
     * setMobiles must run before getMobile is used.
     */
    public Group() {
        groupName = "";
        groupKey = "";
        groupValue = "";
        isSelected = false;

    }

    /**
     * Matches by getMobile() value, so a different Mobile object with the same id counts as a
     * member; the first match ends the loop.
     */
    public boolean contains(Mobile marker) {
        if (this.mobiles == null) {
            return false;
        }
        for (Mobile m : mobiles) {
            if (m.getMobile() == marker.getMobile()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first member whose alias, or alias plus driver info from getAliasAndDriverInfo,
     * exactly equals the argument, and null if none does. Example: alias "34 AB 12" with driver
     * info "D1" matches "34 AB 12" or "34 AB 12 - D1".
     */
    public Mobile getMobile(String alias) {
        for (int i = 0; i < mobiles.size(); i++) {
            if (alias.equals(mobiles.get(i).getAlias()) || alias.equals(mobiles.get(i).getAliasAndDriverInfo())) {
                return mobiles.get(i);
            }
        }
        return null;
    }

    public String getGroupKey() {
        if (Config.isNotNull(groupKey)) {
            return groupKey;
        } else {
            return "";
        }
    }

    public String getGroupValue() {
        if (Config.isNotNull(groupValue)) {
            return groupValue;
        } else {
            return "";
        }
    }

    public String getGroup_Name() {
        if (Config.isNotNull(groupName)) {

            return groupName;

        } else {
            return "";
        }
    }

    /**
     * Returns the stored list itself, so changes a caller makes show up in contains and getMobile.
     */
    public List<Mobile> getMobiles() {
        return mobiles;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupValue(String groupValue) {
        this.groupValue = groupValue;
    }

    public void setMobiles(List<Mobile> mobiles) {
        this.mobiles = mobiles;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

}
