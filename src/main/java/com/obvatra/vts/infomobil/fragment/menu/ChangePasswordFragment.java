/*
 * Lets the user replace their password after checking the old one against the user object held by
 * Config. Three text watchers copy each field into a string and clear its red border once the text
 * is non-blank. The click handler validates those strings and marks problem fields red. When every
 * check passes, it sends the new password through ChangePasswordTask on the fragment's runner. The
 * async callback re-enables the form and, on status 0, updates the stored user and any remembered
 * login, then leaves the screen.
 */
package com.obvatra.vts.infomobil.fragment.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.db.Register;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.model.NewPassword;
import com.obvatra.vts.infomobil.task.AsyncResponse;
import com.obvatra.vts.infomobil.task.ChangePasswordTask;
import com.obvatra.vts.infomobil.util.Config;

public class ChangePasswordFragment extends BaseFragment {
    private TextView change;
    private EditText oldPassword;
    private EditText newPassword;
    private EditText newPassword2;
    /**
     * Mirrors of the field text, kept current by the watchers; they start empty so the click
     * checks can call trim before anything is typed.
     */
    private String oldPasswordString = "";
    private String newPasswordString = "";
    private String newPassword2String = "";

    public ChangePasswordFragment() {
        layoutId = R.layout.fragment_change_password;
    }

    public static ChangePasswordFragment newInstance() {
        Bundle args = new Bundle();
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void handler() {
        setChangeOnClickListener();
        setOldPasswordTextListener();
        setNewPasswordTextListener();
        setNewPassword2TextListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the view references and the text mirrors when the fragment is destroyed.
        change = null;
        oldPassword = null;
        newPassword = null;
        newPassword2 = null;
        oldPasswordString = null;
        newPasswordString = null;
        newPassword2String = null;
    }

    @Override
    public void setViewRef(View rootView) {
        change = rootView.findViewById(R.id.changePassword);
        oldPassword = rootView.findViewById(R.id.passwordOld);
        newPassword = rootView.findViewById(R.id.passwordNew);
        newPassword2 = rootView.findViewById(R.id.passwordNew2);
    }

    private void setChangeOnClickListener() {
        change.setOnClickListener(view -> {
            // Each blank check runs on its own, so one click marks every empty field, not just the
            // first.
            if (newPassword2String.trim().equals("")) {
                newPassword2.setBackground(getContext().getResources().getDrawable(R.drawable.border_red));
            }
            if (newPasswordString.trim().equals("")) {
                newPassword.setBackground(getContext().getResources().getDrawable(R.drawable.border_red));
            }
            if (oldPasswordString.trim().equals("")) {
                oldPassword.setBackground(getContext().getResources().getDrawable(R.drawable.border_red));
            } else if (oldPasswordString.equals(Config.getUser().getPassword())
                    && !newPasswordString.trim().equals("") && !newPassword2String.trim().equals("")) {
                // Reaching here needs an old password exactly equal to the user's stored one
                // (untrimmed) and both new fields non-blank. The comparison is exact, so a
                // trailing space in only one entry counts as a mismatch.
                if (newPasswordString.equals(newPassword2String)) {
                    // The form stays locked while the request runs, so no second task can start
                    // from the same click target. The callback unlocks it on every outcome,
                    // including null output.
                    change.setEnabled(false);
                    oldPassword.setEnabled(false);
                    newPassword.setEnabled(false);
                    newPassword2.setEnabled(false);
                    // The confirmation text is sent; at this point it equals newPasswordString.
                    getRunner().executeAsync(new ChangePasswordTask(getContext(), newPassword2String,
                            new AsyncResponse() {
                                @Override
                                public void processFinish(Object output) {
                                    change.setEnabled(true);
                                    oldPassword.setEnabled(true);
                                    newPassword.setEnabled(true);
                                    newPassword2.setEnabled(true);
                                    // With null output the form is re-enabled, nothing is stored
                                    // and the screen stays open.
                                    if (output == null) return;
                                    NewPassword password = (NewPassword) output;
                                    // An error description is shown whenever present, even
                                    // alongside status 0; only status 0 is treated as success.
                                    if (Config.isNotNull(password.getErrorDesc())) {
                                        Toast.makeText(getContext(), password.getErrorDesc(), Toast.LENGTH_SHORT).show();
                                    }
                                    SharedPreferences sp = getContext().getSharedPreferences("Login", Context.MODE_PRIVATE);
                                    if (password.getStatus() == 0) {
                                        SharedPreferences.Editor editor = sp.edit();
                                        // The in-memory password changes first, so later
                                        // old-password checks compare against the new value.
                                        Config.getUser().setPassword(newPassword2String);
                                        // Saved credentials are rewritten only when remember-me is
                                        // on or the Login preferences already hold a password, so
                                        // a login that was never remembered is not saved here.
                                        if (Config.RememberMe || sp.contains("password")) {
                                            Register.password = newPassword2String;
                                            editor.putString("username", Register.userName);
                                            editor.putString("password", Register.password);
                                            editor.apply();
                                        }
                                        // The screen is left only on success; for other statuses
                                        // the entries stay in place.
                                        getFragmentManager().popBackStack();

                                    }
                                }
                            }));
                } else {
                    // Both new fields are marked because the difference could be in either one.
                    newPassword.setBackground(getContext().getResources().getDrawable(R.drawable.border_red));
                    newPassword2.setBackground(getContext().getResources().getDrawable(R.drawable.border_red));
                    Toast.makeText(getContext(), R.string.new_password_not_matching, Toast.LENGTH_SHORT).show();
                }
            } else if (!oldPasswordString.equals(Config.getUser().getPassword())) {
                // Only a wrong old password reaches this branch. Example: old password correct,
                // new "abc", confirmation blank. The first branch fails on the blank confirmation
                // and this one fails because the old password matches, so the click only leaves
                // the red border set above.
                oldPassword.setBackground(getContext().getResources().getDrawable(R.drawable.border_red));
                Toast.makeText(getContext(), R.string.password_incorrect, Toast.LENGTH_SHORT).show();
            }

        });
    }

    private void setNewPassword2TextListener() {
        newPassword2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The raw text is stored, spaces included. A non-blank entry restores the normal
                // border; emptying the field does not mark it until the next click.
                newPassword2String = s.toString();
                if (!newPassword2String.trim().equals("")) {
                    newPassword2.setBackground(getContext().getResources().getDrawable(R.drawable.border));
                }
            }
        });
    }

    private void setNewPasswordTextListener() {
        newPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the confirmation field: the mirror keeps the raw text, and a
                // non-blank value resets the border.
                newPasswordString = s.toString();
                if (!newPasswordString.trim().equals("")) {
                    newPassword.setBackground(getContext().getResources().getDrawable(R.drawable.border));
                }
            }
        });
    }

    private void setOldPasswordTextListener() {
        oldPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The old password is compared untrimmed at click time, so spaces typed here
                // count.
                oldPasswordString = s.toString();
                if (!oldPasswordString.trim().equals("")) {
                    oldPassword.setBackground(getContext().getResources().getDrawable(R.drawable.border));
                }
            }
        });
    }

}
