package com.obvatra.vts.infomobil.fragment.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MenuFragment extends BaseFragment {

    private TextView initial;
    private TextView nameSurname;
    private TextView companyName;
    private TextView logOutButton;
    private TextView reportsButton;
    private TextView notificationsButton;
    private TextView eventsButton;
    private TextView supportButton;
    private TextView settingsButton;

    private LinearLayout settingsExpanded;

    private TextView changePasswordButton;

    private TextView changeLanguageButton;

    private TextView addMobileButton;

    private TextView pointsButton;

    private TextView privacyPolicyButton;

    /**
     * Whether the settings group is open; it outlives view recreation on the same instance and is
     * reset only by the toggle or in onDestroy.
     */
    private boolean showSettingsExpanded = false;

    private TextView notificationSettingsButton;

    /**
     * Divider shown only while the settings group is collapsed; it and settingsExpanded are always
     * switched in opposite directions.
     */
    private View seperator;

    private TextView copyRight;

    private TextView version;

    /**
     * Points row and its divider, shown only for users whose getRightGeo() is above zero.
     */
    private ConstraintLayout lyt_points;

    private View sp_points;

    {
        // Set in an instance initializer so every instance, including ones the framework recreates
        // through the no-argument constructor, carries its layout id.
        layoutId = R.layout.fragment_menu;
    }

    /**
     * Formats the current time as yyyy-MM-dd and keeps the text before the first dash, which is
     * the four-digit year.
     */
    public static String getCurrentYear() {
        //Bugünün tarihini al
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = "";
        try {
            Date date = new Date();
            dateStr = dateFormat.format(date).toString();
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
        }

        return dateStr.split("-")[0];
    }

    /**
     * The arguments bundle is empty; the menu takes its data from Config rather than from
     * arguments.
     */
    public static MenuFragment newInstance() {
        Bundle args = new Bundle();

        MenuFragment fragment = new MenuFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private void setCopyRight() {
        // The resource text is prefixed with "@" and followed directly by the year, with no space
        // between them.
        this.copyRight.setText("@" + getContext().getResources().getString(R.string.infotech) + getCurrentYear());
        // The version label is a fixed literal, not read from the installed package.
        this.version.setText("v5.2.4");
    }

    /**
     * Without a logged-in user, or one without a name, the name, company and points entries keep
     * their layout defaults.
     */
    private void setName() {
        if(Config.user == null || !Config.isNotNull(Config.getUser().getUsername()))
            return;

        // Only the first character of the username is shown, upper-cased, so a name starting with
        // "k" shows "K".
        this.initial.setText(Character.toString(Config.getUser().getUsername().charAt(0)).toUpperCase());
        this.companyName.setText(Config.getUser().getCompany());
        this.nameSurname.setText(Config.getUser().getUsername());

        // A rights value of zero or less hides both the points row and its divider; the same test
        // drives both so they never disagree.
        this.lyt_points.setVisibility(Config.getUser().getRightGeo() > 0 ? View.VISIBLE : View.GONE);
        this.sp_points.setVisibility(Config.getUser().getRightGeo() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void handler() {
        // The listeners below attach to fields assigned in setViewRef, so handler must run after
        // that call.
        setName();
        setLogOutButtonListener();
        setReportsButtonListener();
        setSupportButtonListener();
        setNotificationsButtonListener();
        setEventsButtonListener();
        setSettingsButtonListener();

        setChangePasswordButtonListener();
        setChangeLanguageButtonListener();
        setAddMobileButtonListener();
        setPointsButtonListener();
        setNotificationSettingsButton();
        setPrivacyPolicyButton();
        setCopyRight();

        // Restores an open settings group when the views are set up again on an instance whose
        // flag is still true; a false flag leaves the layout's own visibility.
        if(showSettingsExpanded) {
            this.settingsExpanded.setVisibility(View.VISIBLE);
            this.seperator.setVisibility(View.GONE);
            this.showSettingsExpanded = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the view references and resets the settings flag to closed.
        this.initial = null;
        this.nameSurname = null;
        this.companyName = null;
        this.logOutButton = null;
        this.reportsButton = null;
        this.notificationsButton = null;
        this.eventsButton = null;
        this.supportButton = null;
        this.settingsButton = null;
        this.changePasswordButton = null;
        this.changeLanguageButton = null;
        this.addMobileButton = null;
        this.pointsButton = null;
        this.settingsExpanded = null;
        this.showSettingsExpanded = false;
        this.notificationSettingsButton = null;
        this.seperator = null;
        this.copyRight = null;
        this.version = null;
    }

    @Override
    public void setViewRef(View view) {
        this.initial = view.findViewById(R.id.inital);
        this.nameSurname = view.findViewById(R.id.nameSurname);
        this.companyName = view.findViewById(R.id.companyName);
        this.logOutButton = view.findViewById(R.id.logOut);
        this.reportsButton = view.findViewById(R.id.reports);
        this.supportButton = view.findViewById(R.id.support);
        this.notificationsButton = view.findViewById(R.id.notifications);
        this.eventsButton = view.findViewById(R.id.events);
        this.settingsButton = view.findViewById(R.id.settings);
        this.settingsExpanded = view.findViewById(R.id.settingsExpanded);
        this.changePasswordButton = view.findViewById(R.id.changePassword);
        this.changeLanguageButton = view.findViewById(R.id.changeLanguage);
        this.addMobileButton = view.findViewById(R.id.add_mobile);
        this.pointsButton = view.findViewById(R.id.points);
        this.notificationSettingsButton = view.findViewById(R.id.notificationSettings);
        this.seperator = view.findViewById(R.id.separator4);
        this.copyRight = view.findViewById(R.id.copyRight);
        this.version = view.findViewById(R.id.version);
        this.lyt_points = view.findViewById(R.id.lyt_points);
        this.sp_points = view.findViewById(R.id.sp_points);
        this.privacyPolicyButton = view.findViewById(R.id.privacy_policy);
    }

    /**
     * Static accessors through which the Runnable in showSettingsExpanded reads and writes this
     * fragment's state.
     */
    public static View getSeparator(MenuFragment fragment) {
        return fragment.seperator;
    }

    public static LinearLayout getSettingsExpanded(MenuFragment fragment) {
        return fragment.settingsExpanded;
    }

    public static boolean isShowSettingsExpanded(MenuFragment fragment) {
        return fragment.showSettingsExpanded;
    }

    public static void setShowSettingsExpanded(MenuFragment fragment, boolean value) {
        fragment.showSettingsExpanded = value;
    }

    /**
     * Entry point the settings button listener uses to run the toggle.
     */
    public static void triggerShowSettingsExpanded(MenuFragment fragment) {
        fragment.showSettingsExpanded();
    }

    private void setAddMobileButtonListener() {
        this.addMobileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each navigation button passes changeFragment a new fragment, two name strings
                // and an optional argument bundle.
                MainActivity.Current.changeFragment(AddMobileFragment.newInstance(), "AddMobile", "AddMobileFragment", null);
            }
        });
    }

    private void setChangeLanguageButtonListener() {
        this.changeLanguageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.Current.changeFragment(ChangeLanguageFragment.newInstance(), "ChangeLanguage", "ChangeLanguageFragment", null);
            }
        });
    }
    private void setChangePasswordButtonListener() {
        this.changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.Current.changeFragment(ChangePasswordFragment.newInstance(), "ChangePasssword", "ChangePasswordFragment", null);
            }
        });
    }

    private void setLogOutButtonListener() {
        this.logOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout overwrites the stored username and password with null and turns off
                // remember in the "Login" preferences file; apply() writes them asynchronously.
                SharedPreferences sharedPreferences = MenuFragment.this.getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("username", null);
                editor.putString("password", null);
                editor.putBoolean("remember", false); // 'false' değeri kaydedilir
                editor.apply();

                // onTick is empty, so only onFinish matters; it runs once the 100 ms have passed.
                CountDownTimer timer = new CountDownTimer(100, 100) {
                    public void onTick(long millisUntilFinished) { }

                    public void onFinish() {
                        cancel();
                        // In-memory Config state is cleared before the restart is launched.
                        Config.clearAllData();
                        // Builds a restart intent for the package's launcher activity; the added
                        // flags start it as a new, cleared task whose activity is not kept in
                        // history once left.
                        Intent mStartActivity = Intent.makeRestartActivityTask(
                                getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName()).getComponent()
                        );

                        mStartActivity.addFlags(
                                Intent.FLAG_ACTIVITY_NO_HISTORY
                                        | Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        );

                        startActivity(mStartActivity);
                        // Ends the current process right after the launch, so static state from
                        // this session does not carry into the relaunched app.
                        System.exit(0);
                    }
                };

                timer.start();
            }
        });

    }

    private void setNotificationSettingsButton() {
        this.notificationSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.Current.changeFragment(NotificationSettingsFragment.newInstance(), "NotificationSettings", "NotificationSettingsFragment", null);
            }
        });
    }

    private void setNotificationsButtonListener() {
        this.notificationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.Current.changeFragment(NotificationsFragment.newInstance(true), "Notifications", "NotificationsFragment", null);
            }
        });
    }

    private void setEventsButtonListener() {
        this.eventsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.Current.changeFragment(EventFragment.newInstance(), "Events", "EventFragment", null);
            }
        });
    }

    private void setPointsButtonListener() {
        this.pointsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.Current.changeFragment(PointsFragment.newInstance(), "Points", "PointsFragment", null);
            }
        });
    }

    private void setPrivacyPolicyButton() {
        this.privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();

                // The privacy policy URL resource goes under the "url" key; this is the only
                // navigation here that passes arguments.
                bundle.putString("url", getResources().getString(R.string.privacy_policy_url));

                MainActivity.Current.changeFragment(WebViewFragment.newInstance(), "WebView", "WebViewFragment", bundle);
            }
        });
    }

    private void setReportsButtonListener() {
        this.reportsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.Current.changeFragment(ReportsFragment.newInstance(), "Reports", "ReportsFragment", null);
            }
        });
    }

    private void setSettingsButtonListener() {
        this.settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the settings group instead of opening a screen.
                MenuFragment.triggerShowSettingsExpanded(MenuFragment.this);
            }
        });
    }

    private void setSupportButtonListener() {
        this.supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.Current.changeFragment(SupportFragment.newInstance(), "Support", "SupportFtaagment", null);
            }
        });
    }

    private void showSettingsExpanded() {
        // Runs the toggle on the UI thread: it reads the flag, flips both views and stores the new
        // state, so each click alternates between open and closed.
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Open: collapse the group, show the divider and clear the flag.
                if(MenuFragment.isShowSettingsExpanded(MenuFragment.this)) {
                    MenuFragment.getSettingsExpanded(MenuFragment.this).setVisibility(View.GONE);
                    MenuFragment.getSeparator(MenuFragment.this).setVisibility(View.VISIBLE);
                    MenuFragment.setShowSettingsExpanded(MenuFragment.this, false);
                    return;
                }

                // Closed: open the group and hide the divider; the stored flag lets handler
                // restore this later.
                MenuFragment.getSettingsExpanded(MenuFragment.this).setVisibility(View.VISIBLE);
                MenuFragment.getSeparator(MenuFragment.this).setVisibility(View.GONE);
                MenuFragment.setShowSettingsExpanded(MenuFragment.this, true);
            }
        });
    }

    @NonNull
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // View model factories get empty creation extras instead of the fragment's default ones.
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void onBackPressed() {
        // Back pops the top back-stack entry of the fragment manager this menu belongs to.
        getFragmentManager().popBackStack();
    }
}
