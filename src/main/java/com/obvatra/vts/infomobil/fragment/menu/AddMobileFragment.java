/*
 * Lets the user register a device by typing an IMEI and an alias, then sends both to the server
 * through AddMobileTask. Text watchers copy each field into a string mirror as it changes, and the
 * OK handler reads only those mirrors. Because of this, handler needs setViewRef to have bound the
 * views first. On submit, a blank field gets a red border, and the normal border comes back once
 * the field holds non-blank text. The status code in the task result picks the toast, and a
 * success also reloads map icons while Config.newMobileAdded is raised.
 */
package com.obvatra.vts.infomobil.fragment.menu;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.db.AddMobile;
import com.obvatra.vts.infomobil.dialog.LoadingDialog;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.task.AddMobileTask;
import com.obvatra.vts.infomobil.task.AsyncResponse;
import com.obvatra.vts.infomobil.task.MapIconsTask;
import com.obvatra.vts.infomobil.util.Config;

public class AddMobileFragment extends BaseFragment {

    private TextView okNewMobile;
    private EditText imei, alias;
    private ConstraintLayout imeiConstraint;

    /**
     * These start empty rather than null so the blank checks in the click handler work before the
     * user types anything. onDestroy sets them to null again.
     */
    private String imeiString = "", aliasString = "";

    /**
     * Both values are copied from the AddMobile result. The click handler treats 1, 0 and -1 each
     * with its own fallback message.
     */
    private int statusCode;
    private String error_desc;

    public AddMobileFragment() {
        layoutId = R.layout.fragment_add_mobile;
    }

    public static AddMobileFragment newInstance() {
        Bundle args = new Bundle();
        AddMobileFragment instance = new AddMobileFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void handler() {
        setOkListener();
        setAliasTextListener();
        setImeiTextListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        okNewMobile = null;
        imei = null;
        alias = null;
        imeiString = null;
        aliasString = null;
        imeiConstraint = null;
    }

    @Override
    public void setViewRef(View v) {
        okNewMobile = v.findViewById(R.id.okNewMobile);
        alias = v.findViewById(R.id.aliasEditText);
        imei = v.findViewById(R.id.imeiEditText);
        imeiConstraint = v.findViewById(R.id.imeiConstraint);
    }

    private void setAliasTextListener() {
        alias.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                AddMobileFragment.this.aliasString = s.toString();
                // Only a non-blank value resets the red error border. Erasing the text again does
                // not bring the red border back until the next OK press.
                if (!AddMobileFragment.this.aliasString.trim().equals("")){
                    AddMobileFragment.this.alias.setBackground(getContext().getResources().getDrawable(R.drawable.border));
                }
            }
        });
    }

    private void setImeiTextListener() {
        imei.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                AddMobileFragment.this.imeiString = String.valueOf(s);
                // The IMEI's error border is on the surrounding ConstraintLayout, while the alias
                // border is on its EditText.
                if (!AddMobileFragment.this.imeiString.trim().equals("")){
                    AddMobileFragment.this.imeiConstraint.setBackground(getContext().getResources().getDrawable(R.drawable.border));
                }
            }
        });
    }

    private void setOkListener() {
        okNewMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values must be non-blank after trimming, but the untrimmed strings are what
                // AddMobileTask receives.
                if (!aliasString.trim().equals("") && !imeiString.trim().equals("")){
                    // A new dialog is made for each request. The callback dismisses it before
                    // reading the result, whatever the outcome.
                    final LoadingDialog loadingDialog = new LoadingDialog(getContext());
                    loadingDialog.init(true);
                    loadingDialog.show();
                    getRunner().executeAsync(new AddMobileTask(getContext(), AddMobileFragment.this.imeiString, AddMobileFragment.this.aliasString,
                            new AsyncResponse() {
                                @Override
                                public void processFinish(Object output) {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                    // A null output means there is no parsed result. The dialog is
                                    // already gone and the user sees no message.
                                    if (output == null) {
                                        return;
                                    }
                                    AddMobile addMobile = (AddMobile) output;
                                    AddMobileFragment.this.statusCode = addMobile.getStatusCode();
                                    AddMobileFragment.this.error_desc = addMobile.getErrorDesc();

                                    // On success, Config.newMobileAdded is raised and map icons
                                    // are reloaded. The toast appears and the flag drops only when
                                    // MapIconsTask calls back, so the flag stays true for the
                                    // whole reload.
                                    if (AddMobileFragment.this.statusCode == 1) {
                                        Config.newMobileAdded = true;
                                        getRunner().executeAsync(new MapIconsTask(getContext(), new AsyncResponse() {
                                            @Override
                                            public void processFinish(Object output) {
                                                // When Config.isNotNull accepts error_desc, the
                                                // server text replaces the local default message.
                                                // The other branches follow the same rule.
                                                Toast.makeText(getContext(), Config.isNotNull(AddMobileFragment.this.error_desc) ? AddMobileFragment.this.error_desc : AddMobileFragment.this.getString(R.string.mobile_added), Toast.LENGTH_SHORT).show();
                                                Config.newMobileAdded = false;
                                            }
                                        }));
                                    } else if (AddMobileFragment.this.statusCode == 0) {
                                        Toast.makeText(getContext(), Config.isNotNull(AddMobileFragment.this.error_desc) ? AddMobileFragment.this.error_desc : AddMobileFragment.this.getString(R.string.mobile_not_found), Toast.LENGTH_SHORT).show();
                                    } else if (AddMobileFragment.this.statusCode == -1) {
                                        Toast.makeText(getContext(), Config.isNotNull(AddMobileFragment.this.error_desc) ? AddMobileFragment.this.error_desc : AddMobileFragment.this.getString(R.string.mobile_adding_error), Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (Config.isNotNull(AddMobileFragment.this.error_desc)) {
                                            Toast.makeText(getContext(), Config.isNotNull(AddMobileFragment.this.error_desc) ? AddMobileFragment.this.error_desc : AddMobileFragment.this.getString(R.string.mobile_not_found), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }));
                } else {
                    // Each blank field is checked on its own, so both can be flagged red in one
                    // press.
                    if (aliasString.trim().equals("")){
                        alias.setBackground(getContext().getResources().getDrawable(R.drawable.border_red));
                    }
                    if (imeiString.trim().equals("")){
                        imeiConstraint.setBackground(getContext().getResources().getDrawable(R.drawable.border_red));
                    }
                }
            }
        });

    }
}
