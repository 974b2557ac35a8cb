/*
 * Runs a support request form: the user picks a category from a spinner, fills in a message, phone
 * and email, and sends them through an async task, which shows a toast and then leaves the screen.
 * setViewRef must run before handler, because every listener that handler wires up dereferences
 * views and the label array that setViewRef fills. Each text watcher copies its field's text into
 * a String field, and the send check reads those copies rather than the views. The spinner shares
 * its labels and the current choice through the static Config.supportList and
 * Config.selectedSupport.
 */
package com.obvatra.vts.infomobil.fragment.menu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.db.SupportSendInfo;
import com.obvatra.vts.infomobil.dialog.LoadingDialog;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.task.AsyncResponse;
import com.obvatra.vts.infomobil.task.SupportSendInfoTask;
import com.obvatra.vts.infomobil.util.Config;

import java.util.Arrays;

public class SupportFragment extends BaseFragment {
    private TextView cancel;
    private EditText message;
    /**
     * Starts as "" rather than null so the send check can compare it before the user types
     * anything.
     */
    private String stringMessage = "";
    private EditText phone;
    private EditText email;
    private TextView send;
    String[] support;
    private Spinner spinner;
    private String stringPhone = "";
    private String stringEmail = "";
    private TextView phoneNumber;
    /**
     * Request category code sent with the task: "1" support, "2" suggestion, "3" complaint, and
     * "0" when the selected label matches none of them.
     */
    private String type = "0";

    private void setEditTextEmail() {

        // The email is prefilled and locked only when a user exists and has a non-empty email;
        // otherwise the field stays editable and stringEmail stays "".
        if (Config.user != null && Config.getUser().getEmail() != null && !Config.getUser().getEmail().equals("")){
            stringEmail = Config.getUser().getEmail();
            email.setText(stringEmail);
            email.setEnabled(false);
        } else {
            email.setEnabled(true);
        }

        // The watcher is added after setText, so the prefill does not trigger it; stringEmail was
        // already set directly above.
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                stringEmail = String.valueOf(s);
                // The normal border comes back only once the text is non-blank, and clearing the
                // field does not turn it red; red is set only by a failed send.
                if (!stringEmail.trim().equals("")) {
                    email.setBackground(getContext().getResources().getDrawable(R.drawable.border));
                }
            }

        });
    }

    private void setEditTextMessage() {
        message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                stringMessage = String.valueOf(s);
                if (!stringMessage.trim().equals("")) {
                    message.setBackground(getContext().getResources().getDrawable(R.drawable.border));
                }
            }
        });
    }

    private void setEditTextPhone() {

        // Same rule as the email: the phone number is prefilled and locked only when the user's
        // msisdn is non-empty.
        if (Config.user != null && Config.getUser().getMsisdn() != null && !Config.getUser().getMsisdn().equals("")){
            stringPhone = Config.getUser().getMsisdn();
            phone.setText(stringPhone);
            phone.setEnabled(false);
        } else {
            phone.setEnabled(true);
        }

        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                stringPhone = String.valueOf(s);
                if (!stringPhone.trim().equals("")) {
                    phone.setBackground(getContext().getResources().getDrawable(R.drawable.border));
                }
            }

        });
    }

    private void setEditTexts() {
        setEditTextMessage();
        setEditTextPhone();
        setEditTextEmail();
    }

    public static SupportFragment newInstance() {

        Bundle args = new Bundle();

        SupportFragment fragment = new SupportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public SupportFragment() {
        // Sets the inherited layoutId to the support form layout; it is set in the constructor,
        // before any view exists.
        layoutId = R.layout.fragment_support;
    }

    private void setSpinner(String[] support) {

        // The labels are kept statically so the listener can turn a position back into its label;
        // position 0 is the support-title label.
        Config.supportList = Arrays.asList(support);
        ArrayAdapter<String> supportAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, support);
        supportAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(supportAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Android reports the initial selection too, so selectedSupport usually holds the
                // first label even if the user never touches the spinner.
                Config.selectedSupport = Config.supportList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void handler() {
        setCancelButtonListener();
        setEditTexts();
        // Uses the label array built in setViewRef; if that has not run, the array is null here.
        setSpinner(support);
        setSendListener();
        setPhoneCallListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Views and strings are nulled on destroy. A late task reply finds no view and returns
        // before it reads them.
        cancel = null;
        phone = null;
        email = null;
        message = null;
        stringMessage = null;
        send = null;
        support = null;
        spinner = null;
        stringPhone = null;
        stringEmail = null;
        phoneNumber = null;
    }

    @Override
    public void setViewRef(View view) {
        cancel = view.findViewById(R.id.cancel);
        message = view.findViewById(R.id.messageText);

        phone = view.findViewById(R.id.phoneText);
        email = view.findViewById(R.id.emailText);
        spinner = view.findViewById(R.id.spinner_support);
        // The order here fixes the spinner positions. The send handler maps a choice by comparing
        // label text, so choosing the suggestion label gives type "2".
        support = new String[]{getString(R.string.supportTitle), getString(R.string.suggestion), getString(R.string.complaint)};
        send = view.findViewById(R.id.send_button);
        phoneNumber = view.findViewById(R.id.phoneCall);
    }

    private void setCancelButtonListener() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
          // Returns to the previous fragment on the back stack without sending anything.
          getFragmentManager().popBackStack();;
            }
        });
    }

    private void setSendListener() {
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields must be non-empty. The check does not trim, so a value of only
                // spaces passes it.
                if (!stringMessage.equals("") && !stringPhone.equals("") && !stringEmail.equals("")) {
                    final LoadingDialog loadingDialog = new LoadingDialog(getContext());
                    loadingDialog.init(true);
                    loadingDialog.show();

                    // The type is reset before each send so that a label matching none of the
                    // three leaves "0".
                    type = "0";
                    if (Config.selectedSupport.equals(getString(R.string.supportTitle))) {
                        type = "1";
                    } else if (Config.selectedSupport.equals(getString(R.string.suggestion))) {
                        type = "2";
                    } else if (Config.selectedSupport.equals(getString(R.string.complaint))) {
                        type = "3";
                    }
                    // Calls getUser() without the null checks the prefill methods use, so sending
                    // assumes a user is present. The suffix is written back into stringMessage
                    // itself.
                    stringMessage += " - " + Config.getUser().getUsername() + " - " + Config.getUser().getUname() + " " + Config.getUser().getUsurname() + " - " + Config.getUser().getCompany();
                    // processFinish receives the task's result; the dialog is captured as final so
                    // the callback can dismiss it.
                    getRunner().executeAsync(new SupportSendInfoTask(getContext(), type, stringEmail, stringPhone, stringMessage, new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {
                            if (loadingDialog != null) loadingDialog.dismiss();
                            // The user may have left the screen before the reply came.
                            if (getView() == null) return;

                            // Picks the success text from the type: "0" falls through to the
                            // generic request message.
                            String toastMessage = getResources().getString(type.equals("1")
                                    ? R.string.send_support_message
                                    : type.equals("2")
                                    ? R.string.send_suggestion_message
                                    : type.equals("3")
                                    ? R.string.send_complaint_message
                                    : R.string.send_request_message);

                            // A null output still shows the success text. Only a non-null
                            // errorDesc that lacks "Success" is shown as the server's own message.
                            if (output != null) {
                                SupportSendInfo supportSendInfo = (SupportSendInfo) output;
                                if (supportSendInfo.getErrorDesc() != null && !supportSendInfo.getErrorDesc().contains("Success"))
                                    Toast.makeText(getContext(), supportSendInfo.getErrorDesc(), Toast.LENGTH_LONG).show();
                                else
                                    Toast.makeText(getContext(), toastMessage, Toast.LENGTH_LONG).show();
                            } else
                                Toast.makeText(getContext(), toastMessage, Toast.LENGTH_LONG).show();

                            // Leaves the form after every outcome, including when the server
                            // reports an error.
                            onBackPressed();
                        }
                    }));
                } else {
                    // Only the empty fields turn red; each watcher restores the normal border once
                    // its field has non-blank text.
                    if (stringMessage.equals("")) message.setBackground(getContext().getResources().getDrawable(R.drawable.border_red));
                    if (stringPhone.equals("")) phone.setBackground(getContext().getResources().getDrawable(R.drawable.border_red));
                    if (stringEmail.equals(""))email.setBackground(getContext().getResources().getDrawable(R.drawable.border_red));
                }
            }
        });
    }

    private void setPhoneCallListener() {
        phoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL opens the dialer prefilled with the number shown in the view and
                // does not place the call itself.
                Intent call = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", String.valueOf(phoneNumber.getText()), null));
                startActivity(call);
            }
        });
    }
}
