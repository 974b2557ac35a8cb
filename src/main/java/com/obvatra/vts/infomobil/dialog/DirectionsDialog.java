/*
 * Offers up to three external map apps as route targets for the active address, point or mobile,
 * plus a cancel button that returns to the matching options sheet. init stores the two target
 * flags, publishes the dialog in Config and calls handler. handler styles the window, hides each
 * button whose app package is missing together with its separator, and attaches the click
 * listeners. It does not show the dialog, so callers call show after init. Every app button picks
 * its destination the same way: the address when isAddress is true, else the point when isPoint is
 * true, else the active mobile's position.
 */
package com.obvatra.vts.infomobil.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.fragment.map.HMSMapFragment;
import com.obvatra.vts.infomobil.fragment.map.MapFragment;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import java.util.Locale;

/**
 * Map directions dialog.
 */
public class DirectionsDialog extends Dialog {

    private View view;
    private Button googleMaps;
    private Button yandex;
    private Button cancel;
    private Button yandexNavi;
    /**
     * Boxed flags set only by init; the click listeners unbox them, so init must run before any
     * button is pressed.
     */
    private Boolean isPoint;
    private Boolean isAddress;
    /**
     * Separators between the buttons; each is hidden together with its button when that button's
     * package is not installed.
     */
    private View seperator1;
    private View seperator2;
    private View seperator3;

    /**
     * Sets google maps.
     */
    private void setGoogleMaps() {
        // Checked again on every handler run, so the button's visibility follows whichever
        // packages are installed at that time.
        if (!isPackageInstalled("com.google.android.apps.maps", getContext().getPackageManager())) {
            googleMaps.setVisibility(View.GONE);
            seperator1.setVisibility(View.GONE);
        } else {
            googleMaps.setVisibility(View.VISIBLE);
            googleMaps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The zero starting values are always replaced by one of the three branches
                    // below.
                    float fLat = 0, fLong = 0;
                    if (getIsAddress(DirectionsDialog.this)) {
                        fLat = Config.activeAddress.getLatitude();
                        fLong = Config.activeAddress.getLongitude();
                    } else if (getIsPoint(DirectionsDialog.this)) {
                        fLat = Config.activePoint.getLatitude();
                        fLong = Config.activePoint.getLongitude();
                    } else {
                        fLat = Config.activeMobile.getPosLatitude();
                        fLong = Config.activeMobile.getPosLongitude();
                    }

                    Uri.Builder builder = new Uri.Builder();
                    // The empty path segment ends the path with a slash after dir; for coordinates
                    // 41.0 and 29.0 the destination value is 41.0,29.0 before the builder encodes
                    // it.
                    builder.scheme("https").authority("www.google.com").appendPath("maps").appendPath("dir").appendPath("")
                            .appendQueryParameter("api", "1")
                            .appendQueryParameter("destination", fLat + "," + fLong);
                    String url = builder.build().toString();
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Restricting the intent to the app's package keeps the web URL from opening
                    // anywhere else; if that package cannot handle it, resolveActivity returns
                    // null and nothing is launched or logged.
                    i.setPackage("com.google.android.apps.maps");
                    if (i.resolveActivity(getContext().getPackageManager()) != null) {
                        try {
                            getContext().startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            FSLog.setLog(e.getMessage());
                        }
                    }
                }
            });
        }
    }

    /**
     * Sets yandex.
     */
    private void setYandex() {
        if (!isPackageInstalled("ru.yandex.yandexmaps", getContext().getPackageManager())) {
            yandex.setVisibility(View.GONE);
            seperator2.setVisibility(View.GONE);
        } else {
            yandex.setVisibility(View.VISIBLE);
            yandex.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    float fLat = 0, fLong = 0;
                    if (getIsAddress(DirectionsDialog.this)) {
                        fLat = Config.activeAddress.getLatitude();
                        fLong = Config.activeAddress.getLongitude();
                    } else if (getIsPoint(DirectionsDialog.this)) {
                        fLat = Config.activePoint.getLatitude();
                        fLong = Config.activePoint.getLongitude();
                    } else {
                        fLat = Config.activeMobile.getPosLatitude();
                        fLong = Config.activeMobile.getPosLongitude();
                    }

                    // The route starts at the device location held by MainActivity; without one,
                    // it falls back to Config's preset position for the HMS or non-HMS map, chosen
                    // by the build flag.
                    double siteLat = 0, siteLong = 0;
                    if (MainActivity.Current != null && MainActivity.Current.location != null) {
                        siteLat = MainActivity.Current.location.getLatitude();
                        siteLong = MainActivity.Current.location.getLongitude();
                    } else {
                        if (Config.IS_HMS) {
                            siteLat = Config.turkeyHMSPosition.latitude;
                            siteLong = Config.turkeyHMSPosition.longitude;
                        } else {
                            siteLat = Config.turkeyPosition.latitude;
                            siteLong = Config.turkeyPosition.longitude;
                        }
                    }
                    // Locale.ENGLISH keeps a dot as the decimal separator so it cannot clash with
                    // the separating commas; %f prints six decimals, so a start of 41.0,29.0 and
                    // an end of 40.5,30.25 give rtext=41.000000,29.000000~40.500000,30.250000.
                    String str = String.format(Locale.ENGLISH, "yandexmaps://maps.yandex.ru/?rtext=%f,%f~%f,%f&rtt=mt", siteLat, siteLong, fLat, fLong);
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
                    i.setPackage("ru.yandex.yandexmaps");
                    // Unlike the first app, a failed resolve here sends the user to the app's
                    // store listing, and any failure there is only logged.
                    if (i.resolveActivity(getContext().getPackageManager()) != null) {
                        try {
                            getContext().startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            FSLog.setLog(e.getMessage());
                        }
                    } else{
                        try{
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(Uri.parse("market://details?id=" + "ru.yandex.yandexmaps"));
                            getContext().startActivity(marketIntent);
                        }catch (Exception e){
                            FSLog.setLog(e.getMessage());
                        }
                    }
                }
            });
        }
    }

    /**
     * Sets yandex navi.
     */
    private void setYandexNavi() {
        if (!isPackageInstalled("ru.yandex.yandexnavi", getContext().getPackageManager())) {
            yandexNavi.setVisibility(View.GONE);
            seperator3.setVisibility(View.GONE);
        } else {
            yandexNavi.setVisibility(View.VISIBLE);
            yandexNavi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    float fLat = 0, fLong = 0;
                    if (getIsAddress(DirectionsDialog.this)) {
                        fLat = Config.activeAddress.getLatitude();
                        fLong = Config.activeAddress.getLongitude();
                    } else if (getIsPoint(DirectionsDialog.this)) {
                        fLat = Config.activePoint.getLatitude();
                        fLong = Config.activePoint.getLongitude();
                    } else {
                        fLat = Config.activeMobile.getPosLatitude();
                        fLong = Config.activeMobile.getPosLongitude();
                    }

                    // Requests the route by action and passes only the destination as float
                    // extras; no start point is given.
                    Intent intent = new Intent("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP");
                    intent.setPackage("ru.yandex.yandexnavi");
                    intent.putExtra("lat_to", fLat);
                    intent.putExtra("lon_to", fLong);
                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        try {
                            getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            FSLog.setLog(e.getMessage());
                        }
                    } else{
                        try{
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(Uri.parse("market://details?id=" + "ru.yandex.yandexnavi"));
                            getContext().startActivity(marketIntent);
                        }catch (Exception e){
                            FSLog.setLog(e.getMessage());
                        }
                    }
                }
            });
        }
    }

    public DirectionsDialog(Context context) {
        super(context, R.style.MyAlertDialogTheme);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.
                LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.dialog_directions, null);
        setViewRef(view);
        setContentView(view);
    }

    /**
     * Re-checks packages and re-attaches listeners on each call; setOnClickListener replaces the
     * previous listener, so repeated init calls do not stack click handlers.
     */
    public void handler() {
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.BOTTOM);
        setCancelListener();
        setYandexNavi();
        setYandex();
        setGoogleMaps();
    }


    /**
     * Initializes the dialog for the given target type.
     *
     * @param isPoint   the is point
     * @param isAddress the is address
     */
    public void init(Boolean isPoint, Boolean isAddress) {
        this.isPoint = isPoint;
        this.isAddress = isAddress;
        // Publishes this instance through Config and replaces any dialog stored there before.
        Config.directionsDialog = this;
        handler();
    }

    /**
     * Sets view ref.
     *
     * @param view the view
     */
    public void setViewRef(View view) {
        googleMaps = view.findViewById(R.id.GoogleMapsButton);
        yandex = view.findViewById(R.id.YandexButton);
        yandexNavi = view.findViewById(R.id.YandexNaviButton);
        cancel = view.findViewById(R.id.cancelMapDirections);
        seperator1 = view.findViewById(R.id.separatorA7);
        seperator2 = view.findViewById(R.id.separatorA9);
        seperator3 = view.findViewById(R.id.separatorA10);
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
            this.dismiss();
        }
    }

    /**
     * Gets is address.
     *
     * @param dialog the dialog
     * @return true if point is an address, otherwise false
     */
    public static Boolean getIsAddress(DirectionsDialog dialog) {
        // Returns the Boolean as stored, which is null until init sets it.
        return dialog.isAddress;
    }

    /**
     * Gets is point.
     *
     * @param dialog the dialog
     * @return the is point
     */
    public static Boolean getIsPoint(DirectionsDialog dialog) {
        return dialog.isPoint;
    }

    /**
     * Is package installed boolean.
     *
     * @param targetPackage the target package
     * @param pm            the pm
     * @return the boolean
     */
    private boolean isPackageInstalled(String targetPackage, PackageManager pm) {
        // getPackageInfo throws NameNotFoundException when the package is absent; flags of 0
        // request no extra package details.
        try {
            pm.getPackageInfo(targetPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Sets cancel listener.
     */
    private void setCancelListener() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes first, then reopens an options sheet on the map fragment chosen by the
                // HMS flag. Address wins over point, and point over mobile; each is chosen by
                // either the global focus flag or this dialog's own flag. Example: when the dialog
                // was opened from the address sheet with isAddress true, cancel reshows the
                // address sheet even if focusPoint is set.
                dismiss();
                if (Config.focusAddress || getIsAddress(DirectionsDialog.this)) {
                    if (Config.IS_HMS)
                        HMSMapFragment.instance.addressOptionsDialog.show();
                    else
                        MapFragment.instance.addressOptionsDialog.show();
                } else if (Config.focusPoint || getIsPoint(DirectionsDialog.this)) {
                    if (Config.IS_HMS)
                        HMSMapFragment.instance.pointOptionsDialog.show();
                    else
                        MapFragment.instance.pointOptionsDialog.show();
                } else {
                    if (Config.IS_HMS) {
                        HMSMapFragment.instance.mobileOptionsDialog.show();
                    } else {
                        MapFragment.instance.mobileOptionsDialog.show();
                    }
                }
            }
        });
    }
}
