/*
 * Runs the app's main screen: onCreate attaches the bottom-navigation listener and opens the map
 * screen, choosing the HMS or Google variant from Config.IS_HMS. It then fetches the user in the
 * background and registers a connectivity receiver. Screen swaps go through changeFragment or
 * changeOtherFragment, which share newFragment as a guard against repeats, while checkedItem and
 * onBackPressed keep the tab selection and the back stack in step. askPermissions and
 * onRequestPermissionsResult ask for location access and pass a grant on to whichever map or
 * location-picker instance exists. changeLanguage checks the stored login again before setLocale
 * rewrites the resources and onConfigurationChanged rebuilds the menu and every attached fragment.
 */
package com.obvatra.vts.infomobil.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.huawei.hms.push.HmsMessaging;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.db.Register;
import com.obvatra.vts.infomobil.dialog.ExitDialog;
import com.obvatra.vts.infomobil.dialog.PermAlertView;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.fragment.BaseOtherFragment;
import com.obvatra.vts.infomobil.fragment.map.HMSMapFragment;
import com.obvatra.vts.infomobil.fragment.map.MapFragment;
import com.obvatra.vts.infomobil.fragment.menu.ChangeLanguageFragment;
import com.obvatra.vts.infomobil.fragment.menu.ChooseLocationFragment;
import com.obvatra.vts.infomobil.fragment.menu.ChooseLocationHMSFragment;
import com.obvatra.vts.infomobil.fragment.menu.MenuFragment;
import com.obvatra.vts.infomobil.fragment.mobiles.MobileFragment;
import com.obvatra.vts.infomobil.fragment.performance.PerformanceFragment;
import com.obvatra.vts.infomobil.fragment.trips.TripsFragment;
import com.obvatra.vts.infomobil.task.AsyncResponse;
import com.obvatra.vts.infomobil.task.FetchUserTask;
import com.obvatra.vts.infomobil.task.TaskRunner;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.ConnectionChangeReceiver;
import com.obvatra.vts.infomobil.util.FSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

/**
 * Host for the bottom-navigation screens and the map, and receiver of location updates. The last
 * created instance is kept in Current until it is destroyed, so other classes can reach it statically.
 */
public class MainActivity extends AppCompatActivity
        implements LocationListener {

    /**
     * Tags the location permission request; onRequestPermissionsResult handles only results
     * carrying this code and passes any other code to the superclass.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    /**
     * Latest fix delivered through onLocationChanged; it stays null until the first update
     * arrives, and each update replaces the one before.
     */
    public Location location;
    public FragmentManager fragmentManager;
    public FrameLayout viewLayout;
    public BottomNavigationView bottomNavigationView;
    public static MainActivity Current;
    /**
     * Neither this field nor activeOtherFragment is assigned in this class; onBackPressed gives
     * activeOtherFragment priority when both are set.
     */
    public BaseFragment activeFragment;
    public BaseOtherFragment activeOtherFragment;
    /**
     * Last fragment handed to either change method; its tag is compared with the requested TAG so
     * that asking for the screen already shown does nothing.
     */
    private Fragment newFragment;
    private FragmentTransaction transaction;

    public MainActivity() {
        // The manager is taken as early as construction, and the change methods and getFragment
        // fetch it again if it is still null.
        fragmentManager = getSupportFragmentManager();
    }

    /**
     * Adds the permission to the list when it is not yet granted.
     * Returns false only when it is missing and no rationale should be shown; granted permissions
     * return true and are not added.
     */
    public boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // The rationale check is false both before the first request and after "don't ask
            // again", so a false return alone cannot tell those two cases apart.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                return false;
        }
        return true;
    }

    /**
     * Shows the location explanation dialog when at least one permission is missing, whether or
     * not a rationale is due; the system request follows only when the user confirms it.
     */
    public void askPermissions() {
        // Collects labels only for permissions that are missing with no rationale due; both
        // branches in onDismiss make the same request, so these labels do not change what is
        // asked.
        final List<String> permissionsNeeded = new ArrayList<>();

        final List<String> permissionsList = new ArrayList<>();
        if (!addPermission(permissionsList, ACCESS_COARSE_LOCATION))
            permissionsNeeded.add("Coarse Location");
        if (!addPermission(permissionsList, ACCESS_FINE_LOCATION))
            permissionsNeeded.add("Fine Location");

        // When both permissions are already granted no dialog appears and nothing is requested.
        if (permissionsList.size() > 0) {
            final PermAlertView permView = new PermAlertView(MainActivity.this);
            permView.initView(getResources().getDrawable(R.drawable.ic_perm_loc), getResources().getString(R.string.perm_location_title), getResources().getString(R.string.perm_location_description));
            permView.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The dialog's confirm flag is read after it closes; a dismissal without
                    // confirming requests nothing, and this method is not run again by itself.
                    if (permView.confirm) {
                        if (permissionsList.size() > 0) {
                            if (permissionsNeeded.size() > 0) {
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        permissionsList.toArray(new String[permissionsList.size()]),
                                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                                return;
                            } else {
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        permissionsList.toArray(new String[permissionsList.size()]),
                                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                                return;
                            }
                        }
                    }
                }
            });
            // Posting to the UI thread lets the dialog show even when askPermissions is called
            // from a callback off the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    permView.show();
                }
            });
        }
    }

    /**
     * Replaces the content of viewlayout with the fragment under TAG and pushes a back-stack entry
     * named BACKSTACK_TAG, with the open transition.
     */
    public void changeFragment(BaseFragment fragment, String TAG, String BACKSTACK_TAG, Bundle bundle) {
        // Example: while Map is shown, a second request with TAG "Map" returns here, so tapping
        // the map tab again adds no duplicate entry.
        if (newFragment != null && newFragment.getTag() != null && newFragment.getTag().equals(TAG))
            return;
        if (fragmentManager == null)
            fragmentManager = getSupportFragmentManager();

        transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        newFragment = fragment;

        if (bundle != null) {
            newFragment.setArguments(bundle);
        }
        transaction.replace(R.id.viewlayout, newFragment, TAG);
        // commitAllowingStateLoss lets the swap run even after the activity state has been saved,
        // for example from an async callback, at the cost that the change may be lost on restore.
        transaction.addToBackStack(BACKSTACK_TAG).commitAllowingStateLoss();
    }

    /**
     * Loads the saved credentials into Register's static fields and validates them; if they pass,
     * it fetches the user and then applies Config.language; if not, it opens SplashActivity and
     * finishes this activity.
     */
    public void changeLanguage() {
        SharedPreferences preferences = getSharedPreferences("Login", MODE_PRIVATE);//getting the shared preferences file as private
        Register.userName = preferences.getString("username", null);
        Register.password = preferences.getString("password", null);
        Register.signup = false;
        Register register = new Register(this);
        if (register.getValidation()) {
            TaskRunner runner = new TaskRunner();
            runner.executeAsync(new FetchUserTask(MainActivity.this, new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    // setLocale runs only after the fetch completes and reads Config.language at
                    // that moment.
                    setLocale(Config.language);
                }
            }));
        } else {
            Intent intent = new Intent(MainActivity.this, SplashActivity.class);// make intent ready for splash screen
            startActivity(intent);
            finish();
        }
    }

    /**
     * Works like changeFragment but targets otherlayout with a fade. Because both methods share
     * newFragment, the tag guard compares with whichever of them ran last.
     */
    public void changeOtherFragment(BaseOtherFragment fragment, String TAG, String BACKSTACK_TAG, Bundle bundle) {
        if (newFragment != null && newFragment.getTag() != null && newFragment.getTag().equals(TAG))
            return;
        if (fragmentManager == null)
            fragmentManager = getSupportFragmentManager();

        transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        newFragment = fragment;

        if (bundle != null) {
            newFragment.setArguments(bundle);
        }
        transaction.replace(R.id.otherlayout, newFragment, TAG);
        transaction.addToBackStack(BACKSTACK_TAG).commitAllowingStateLoss();
    }

    /**
     * Returns true only when both coarse and fine location are granted; a single missing
     * permission gives false.
     */
    public boolean check_location_permission() {
        return ContextCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Maps a screen name to a tab index: map 0, mobiles 1, trips 2, performance 3, menu 4. Any
     * other value accepted by Config.isNotNull falls back to the map tab.
     */
    public void checkedItem(String fragmentConstant) {
        if (bottomNavigationView == null)
            return;

        // An empty menu makes the method attach the selection listener again before it marks a
        // tab.
        if (bottomNavigationView != null && bottomNavigationView.getMenu() != null && bottomNavigationView.getMenu().size() == 0)
            BottomNavigationViewListener();

        if (Config.isNotNull(fragmentConstant))
            switch (fragmentConstant) {
                case "map":
                    bottomNavigationView.getMenu().getItem(0).setChecked(true);
                    break;
                case "mobiles":
                    bottomNavigationView.getMenu().getItem(1).setChecked(true);
                    break;
                case "trips":
                    bottomNavigationView.getMenu().getItem(2).setChecked(true);
                    break;
                case "performance":
                    bottomNavigationView.getMenu().getItem(3).setChecked(true);
                    break;
                case "menu":
                    bottomNavigationView.getMenu().getItem(4).setChecked(true);
                    break;
                default:
                    bottomNavigationView.getMenu().getItem(0).setChecked(true);
            }
    }

    public void connectionErrorMessage() {
        try {
            // Any exception raised here, such as one from a null activeFragment, is logged instead
            // of shown.
            Toast.makeText(activeFragment.getContext(), this.getResources().getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
        }
    }

    /**
     * Returning true consumes the touch so that no view receives it. The check reads the static
     * instance of whichever map variant Config.IS_HMS selects.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Swallow touches while the map is busy
        if ((Config.IS_HMS && HMSMapFragment.instance.inProgress) || (!Config.IS_HMS && MapFragment.instance.inProgress))
            return true;
        else
            return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns null when no fragment with that tag has been added.
     */
    public Fragment getFragment(String TAG) {
        if (fragmentManager == null)
            fragmentManager = getSupportFragmentManager();
        return fragmentManager.findFragmentByTag(TAG);
    }

    @Override
    public void onBackPressed() {
        try {
            // changeFragment puts even the first map screen on the back stack, so the exit dialog
            // appears only once every entry has been popped. Any exception during back handling
            // also falls back to the exit dialog.
            int count = getSupportFragmentManager().getBackStackEntryCount();
            if (count > 0) {
                if (activeOtherFragment != null)
                    activeOtherFragment.onBackPressed();
                else if (activeFragment != null)
                    activeFragment.onBackPressed();
                else
                    getSupportFragmentManager().popBackStack();
            } else {
                ExitDialog exit = new ExitDialog(this);
                exit.init();
            }
        } catch (Exception e) {
            ExitDialog exit = new ExitDialog(this);
            exit.init();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The Turkish locale is left-to-right, so layout direction stays LTR whatever language is
        // applied.
        newConfig.setLayoutDirection(new Locale("tr"));
        // Clearing and inflating the menu again reloads the tab titles from resources under the
        // new locale.
        bottomNavigationView.getMenu().clear();
        bottomNavigationView.inflateMenu(R.menu.bottom_menu);

//Recreate views in fragments by detaching and attaching them
        List<Fragment> fragments = new ArrayList<>(getSupportFragmentManager().getFragments());
        // The loop iterates over a copy of the fragment list because detach and attach change the
        // manager's own list. commitNow rebuilds each fragment's view at once, before the next one
        // is handled.
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.detach(fragment);
                transaction.attach(fragment);
                transaction.commitNow();
            }
        }

        // The language screen is also refreshed through its static instance, when one exists.
        ChangeLanguageFragment fragment = ChangeLanguageFragment.Current;
        if (fragment != null) {
            fragment.recreateView();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A permit-all thread policy, set before super.onCreate, lets the main thread do disk and
        // network work without StrictMode penalties.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy
                .Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        super.onCreate(savedInstanceState);
        // Push auto-init is turned on only for the push service that matches Config.IS_HMS.
        if (!Config.IS_HMS)
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        else
            HmsMessaging.getInstance(this).setAutoInitEnabled(true);
        Config.FragmentManager = fragmentManager;
        setContentView(R.layout.activity_main);
        viewLayout = findViewById(R.id.viewlayout);
        bottomNavigationView = findViewById(R.id.bottom_navigation);

        // Current is set after the views are found, so static callers reaching it see
        // bottomNavigationView already assigned.
        Current = this;
        BottomNavigationViewListener();

        // Manually displaying the first fragment
        if (Config.IS_HMS)
            changeFragment(HMSMapFragment.newInstance(), "Map", "MapFragment", null);
        else
            changeFragment(MapFragment.newInstance(), "Map", "MapFragment", null);

        TaskRunner runner = new TaskRunner();
        runner.executeAsync(new FetchUserTask(MainActivity.this, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                // If this selection reaches the listener, it resets the map focus flags and
                // requests "Map" again; the tag guard in changeFragment then adds no second
                // transaction.
                bottomNavigationView.setSelectedItemId(R.id.action_map);
            }
        }));
        // The receiver lives in Config and is reused across activity instances; each onCreate
        // registers it again and onDestroy unregisters it.
        if (Config.connectionChangeReceiver == null)
            Config.connectionChangeReceiver = new ConnectionChangeReceiver();

        this.registerReceiver(Config.connectionChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Current is cleared only when it still points to this instance, so a newer activity
        // created before this one is destroyed keeps its reference.
        if (Current == this)
            Current = null;
        if (Config.connectionChangeReceiver != null)
            this.unregisterReceiver(Config.connectionChangeReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                // Both permissions default to granted, so only those actually in the result can
                // fail the check. An empty result, for example a cancelled request, counts as
                // denied.
                final Map<String, Integer> perms = new HashMap<>();
                perms.put(ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

                // Each permission in the result overwrites its granted default with the actual
                // outcome.
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }

                if (grantResults.length > 0
                        &&
                        perms.get(ACCESS_COARSE_LOCATION) == PERMISSION_GRANTED
                        &&
                        perms.get(ACCESS_FINE_LOCATION) == PERMISSION_GRANTED
                ) {
                    // Only the map variant matching Config.IS_HMS is notified, and only when its
                    // static instance exists; the location picker is handled the same way below.
                    if (Config.IS_HMS && HMSMapFragment.instance != null)
                        HMSMapFragment.instance.requestLocationPermission(true);
                    else if (!Config.IS_HMS && MapFragment.instance != null)
                        MapFragment.instance.requestLocationPermission(true);

                    if (Config.IS_HMS)
                        if (ChooseLocationHMSFragment.instance != null)
                            ChooseLocationHMSFragment.instance.requestLocationPermission();
                    if (!Config.IS_HMS)
                        if (ChooseLocationFragment.instance != null)
                            ChooseLocationFragment.instance.requestLocationPermission();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, ACCESS_COARSE_LOCATION)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, ACCESS_FINE_LOCATION)) {
                    // On a plain denial the explanation flow runs again. After "don't ask again"
                    // no rationale is due and the request would be refused at once, so nothing
                    // more is asked and the dialog does not loop.
                    askPermissions();
                }

            }
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Example: setLocale("en") sets the JVM default locale, updates the base context resources and
     * this activity's resources, then calls onConfigurationChanged directly, so the menu and
     * fragments reload their strings without the activity being recreated.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        // Locale.setDefault changes the locale used by all locale-sensitive formatting in the
        // process, not just in this screen.
        Locale.setDefault(myLocale);

        // The base context receives a new Configuration that carries only this locale and the
        // layout direction.
        android.content.res.Configuration conf = new android.content.res.Configuration();
        conf.setLayoutDirection(new Locale("tr"));
        conf.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());

        android.content.res.Resources res = getResources();
        // Change locale settings in the app.
        android.util.DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration configuration = res.getConfiguration();
        configuration.locale = myLocale;
        configuration.setLayoutDirection(new Locale("tr"));
        res.updateConfiguration(configuration, dm);

        // Flushing the layout cache keeps inflated layouts from reusing resources cached under the
        // old configuration.
        res.flushLayoutCache();
        onConfigurationChanged(configuration);
    }

    /**
     * Each tab resets its own Config selections before it swaps screens. Returning true marks the
     * tapped item as selected, and an unknown id returns false, which leaves the selection
     * unchanged.
     */
    private void BottomNavigationViewListener() {
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull final MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_map:
                        // Choosing the map tab clears every focus flag and sets fromMobiles, so
                        // the map opens without a focused target.
                        Config.focusMobile = false;
                        Config.focusAddress = false;
                        Config.focusPoint = false;
                        Config.fromMobiles = true;
                        Config.focusClickMap = false;
                        if (Config.IS_HMS)
                            changeFragment(HMSMapFragment.newInstance(), "Map", "MapFragment", null);
                        else
                            changeFragment(MapFragment.newInstance(), "Map", "MapFragment", null);
                        return true;
                    case R.id.action_mobiles:
                        changeFragment(MobileFragment.newInstance(), "Mobiles", "MobilesFragment", null);
                        return true;
                    case R.id.action_trips:
                        // Clears any stored trip group and mobile before the trips screen is
                        // created; the performance tab does the same with its own fields.
                        Config.selectedGroupTrip = null;
                        Config.selectedMobileTrip = null;
                        changeFragment(TripsFragment.newInstance(), "Trips", "TripsFragment", null);
                        return true;
                    case R.id.action_performance:
                        Config.selectedGroupPerformance = null;
                        Config.selectedMobilePerformance = null;
                        changeFragment(PerformanceFragment.newInstance(), "Performance", "PerformanceFragment", null);
                        return true;
                    case R.id.action_menu:
                        changeFragment(MenuFragment.newInstance(), "Menu", "MenuFragment", null);
                        return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the newest fix is kept, and no history is recorded.
        this.location = location;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The provider callbacks do nothing; only onLocationChanged has an effect.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
