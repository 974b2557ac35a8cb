/*
 * Holds the app's process-wide state as static fields, plus small helpers for dialogs, date text,
 * map styling, list lookups and string checks. Screens read and write these fields directly, and
 * several position and bounds values are kept twice, once per map library type. clearAllData
 * returns most of the session fields to their starting values. The lookup helpers search
 * mobileList, groupList and customerPointList, so those lists must be loaded first. Settings load
 * lazily through getAppSettings and getSettings, and the date picker helper keeps its two dialogs
 * in static fields for its click listeners to show later.
 */
package com.obvatra.vts.infomobil.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.huawei.hms.maps.HuaweiMap;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.model.Address;
import com.obvatra.vts.infomobil.model.CustomerPoint;
import com.obvatra.vts.infomobil.model.Event;
import com.obvatra.vts.infomobil.model.Group;
import com.obvatra.vts.infomobil.model.Mobile;
import com.obvatra.vts.infomobil.model.Notification;
import com.obvatra.vts.infomobil.model.NotificationSettings;
import com.obvatra.vts.infomobil.model.PerformanceEvent;
import com.obvatra.vts.infomobil.model.Positions;
import com.obvatra.vts.infomobil.model.Report;
import com.obvatra.vts.infomobil.model.ReportGroup;
import com.obvatra.vts.infomobil.model.Settings;
import com.obvatra.vts.infomobil.model.TotalScore;
import com.obvatra.vts.infomobil.model.Trip;
import com.obvatra.vts.infomobil.model.TripData;
import com.obvatra.vts.infomobil.model.User;
import com.obvatra.vts.infomobil.model.UserNotification;
import com.obvatra.vts.infomobil.model.UserNotificationDay;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Config {

    public static User user;

    public static List<Mobile> mobileList;
    public static List<Group> groupList;
    public static Mobile activeMobile;
    public static Mobile selectedMobilePerformance;
    public static List<PerformanceEvent> selectedPerforamnceEventList;
    public static ConnectionChangeReceiver connectionChangeReceiver;
    public static List<TripData> showTripDaysTrips;
    public static List<Positions> allTripsPositions;

    public static Group activeGroup;
    public static Boolean IS_HMS = false;

    public static String language;
    public static String settings_file_name = "settings_v1";
    public static AppSettings appSettings;
    public static float maxZoomReference = 17;

    public static String deviceID = null;

    /**
     * The same coordinates are held once per map library, because the Google and Huawei LatLng
     * types cannot be used in place of each other.
     */
    public static LatLng turkeyPosition = new LatLng(38.9637, 35.2433);
    public static com.huawei.hms.maps.model.LatLng turkeyHMSPosition = new com.huawei.hms.maps.model.LatLng(38.9637, 35.2433);
    /**
     * Both builders start as null, so code that reads them must assign them first.
     */
    public static LatLngBounds.Builder defaultLatLngBoundsBuilder = null;
    public static com.huawei.hms.maps.model.LatLngBounds.Builder defaultHMSLatLngBoundsBuilder = null;

    public static LatLng myPosition = null;
    public static com.huawei.hms.maps.model.LatLng myHMSPosition = null;
    public static boolean mobileS = false;

    /**
     * Starts as an empty list, and clearAllData does not touch it, so markers in it outlive a
     * clearAllData call.
     */
    public static List<Marker> mobileMarkersList = new ArrayList<Marker>();

    public static boolean focusPoint = false;
    public static boolean focusMobile = false;
    public static boolean focusAddress = false;
    public static boolean fromMobiles = false;
    public static boolean clickClose = false;

    public static boolean RememberMe = false;
    public static List<Mobile> pointList = new ArrayList<>();

    public static List<String> supportList;

    public static boolean groupSelected = false;
    public static Group filter_group = null;
    /**
     * Starts at the all-statuses value, and clearAllData sets it back to that value.
     */
    public static int filter_status_code = Mobile.MOBILE_STATUS_ALL;
    public static boolean performanceGroupSelected = false;
    public static boolean performanceMobileSelected = false;
    public static boolean tripGroupSelected = false;
    public static boolean tripMobileSelected = false;
    public static boolean tripDateSelected = false;
    public static boolean performanceDateSelected = false;

    public static boolean mobilesFiltered = false;
    public static boolean mapMobilesFiltered = false;

    public static boolean logout = false;

    public static boolean satellite = false;
    public static boolean myLocation = false;

    public static boolean focusClickMap = false;
    public static boolean focusClickTrip = false;

    public static CustomerPoint activePoint;
    public static Address activeAddress;
    public static String activeAddressStr;
    public static List<CustomerPoint> customerPointList;
    public static CustomerPoint selectedPoint;
    public static String pointUpdateRadius;
    public static String pointAddRadius;
    public static String namePointAdd;
    public static LatLng pointUpdatePosition;
    public static com.huawei.hms.maps.model.LatLng pointUpdatePositionHMS;
    public static LatLng pointAddPosition;
    public static com.huawei.hms.maps.model.LatLng pointAddPositionHMS;
    public static List<TextView> pointSelection;

    public static List<ReportGroup> reportGroupList;
    public static List<NotificationSettings> notificationSettings;
    public static List<Event> events;
    public static Event selectedEvent;
    public static Report selectedReport;
    public static Group selectedReportGroup;
    public static TotalScore selectedMobileTotalScore;

    public static String selectedSupport;
    public static Mobile selectedMobileTrip;

    public static TripData selectedTripData;
    public static Group selectedGroupTrip;
    public static Group selectedGroupPerformance;
    public static List<String> dateIntervalSelectionTrips;
    public static List<String> dateIntervalSelectionPerformance;
    public static List<String> dateIntervalSelectionReports;
    public static String tripDateSpinner;
    public static String performanceDateSpinner;
    public static Notification selectedNotification;
    public static UserNotificationDay userNotificationDay;
    public static UserNotification userNotification;
    public static List<UserNotificationDay> userNotificationDayList;

    public static List<Mobile> filteredMobilesList;
    public static List<Mobile> selectedMobileListReports;

    public static boolean newMobileAdded = false;
    public static Trip showTrip;

    public static Boolean appBackground = false;

    public static String username;
    public static String password;

    public static Marker currentMarker;

    public static String supportMail = "destek@company.example";
    public static String infomobilMail = "info@company.example";

    /**
     * Fixed Locale instances for the supported languages, each built from a language code and a
     * country code.
     */
    public static Locale trlocale = new Locale("tr", "TR");
    public static Locale enlocale = new Locale("en", "EN");
    public static Locale delocale = new Locale("de", "DE");
    public static Locale nllocale = new Locale("nl", "NL");
    public static Locale rulocale = new Locale("ru", "RU");
    public static Locale arlocale = new Locale("ar", "AR");


    private Calendar[] setDates() {
        List<Calendar> allCalendars = new ArrayList<>();


        return null;
    }

    /**
     * Boxed Boolean flags that start as false; clearAllData leaves them unchanged, and unboxing
     * one in a condition would throw if it were ever set to null.
     */
    public static Boolean is_point_switch = false;
    public static Boolean is_mobile_tag_switch = false;
    public static Boolean is_traffic_switch = false;
    public static Boolean is_cluster_switch = false;
    public static Boolean is_traffic_switch_cache = false;
    public static Boolean is_mobile_tag_switch_cache = false;

    public static Dialog directionsDialog;
    public static Dialog mobileOptionsDialog;

    /**
     * Package-private and static, so the click listeners set in showDatePickerDialog show
     * whichever dialog was built last for that slot; clearAllData drops both.
     */
    static DatePickerDialog datePickerDialogStartDate;
    static DatePickerDialog datePickerDialogEndDate;


    /**
     * Puts the session fields listed here back to their declared defaults: null for objects and
     * lists, false for flags, and the all-statuses code for filter_status_code. Fields not
     * assigned here keep their values, including mobileMarkersList, appSettings, settings,
     * language, username, password and the map switch flags. Call it before loading another
     * session so that stale selections are not reused.
     */
    public static void clearAllData() {
        user = null;
        mobileList = null;
        groupList = null;
        activeMobile = null;
        activeGroup = null;
        selectedMobilePerformance = null;
        groupSelected = false;
        selectedMobileTotalScore = null;
        selectedMobileTrip = null;
        selectedTripData = null;
        filter_group = null;
        filter_status_code = Mobile.MOBILE_STATUS_ALL;
        performanceGroupSelected = false;
        selectedGroupPerformance = null;
        performanceMobileSelected = false;
        tripGroupSelected = false;
        selectedGroupTrip = null;
        dateIntervalSelectionTrips = null;
        dateIntervalSelectionPerformance = null;
        supportList = null;
        performanceDateSelected = false;
        mobilesFiltered = false;
        satellite = false;
        customerPointList = null;
        activePoint = null;
        activeAddress = null;
        activeAddressStr = null;
        reportGroupList = null;
        notificationSettings = null;
        events = null;
        selectedEvent = null;
        selectedReport = null;
        selectedReportGroup = null;
        selectedMobileListReports = null;
        selectedSupport = null;
        selectedPoint = null;
        pointUpdatePosition = null;
        pointUpdateRadius = null;
        pointAddRadius = null;
        pointAddPosition = null;
        namePointAdd = null;
        myLocation = false;
        focusClickMap = false;
        focusClickTrip = false;
        directionsDialog = null;
        mobileOptionsDialog = null;
        showTripDaysTrips = null;
        dateIntervalSelectionReports = null;
        newMobileAdded = false;
        selectedPerforamnceEventList = null;
        selectedNotification = null;
        userNotificationDayList = null;
        userNotificationDay = null;
        userNotification = null;
        datePickerDialogStartDate = null;
        datePickerDialogEndDate = null;
    }

    /**
     * Shows a one-button dialog whose OK button only dismisses it. Nothing is shown when context
     * is null, or when both title and msg fail isNotNull, so a title of "null" with an empty
     * message shows nothing.
     */
    public static void AlertDialog(Context context, String title, String msg) {
        if (context != null) {
            if (Config.isNotNull(title) || Config.isNotNull(msg)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // With a usable title, both title and message are set. Otherwise the title is
                // forced to an empty string and only the message appears.
                if (Config.isNotNull(title)) {
                    AlertDialog dialog = builder
                            .setTitle(title)
                            .setMessage(msg)
                            .setPositiveButton(context.getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create();
                    dialog.show();
                    // For right-to-left layouts the text is right-aligned after show(), because
                    // the dialog's views only exist once it is shown. The title view has no public
                    // id constant, so its id is looked up by name, and the null check covers a
                    // lookup that finds nothing.
                    if (Config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        TextView messageText = dialog.findViewById(android.R.id.message);
                        messageText.setGravity(Gravity.RIGHT);
                        int titleId = context.getResources().getIdentifier("alertTitle", "id", "android");
                        TextView titleTextView = dialog.findViewById(titleId);
                        if (titleTextView != null) {
                            titleTextView.setGravity(Gravity.RIGHT);
                        }
                    }
                } else {
                    AlertDialog dialog = builder
                            .setTitle("")
                            .setMessage(msg)
                            .setPositiveButton(context.getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create();
                    dialog.show();
                    if (Config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        TextView messageText = dialog.findViewById(android.R.id.message);
                        messageText.setGravity(Gravity.RIGHT);
                        int titleId = context.getResources().getIdentifier("alertTitle", "id", "android");
                        TextView titleTextView = dialog.findViewById(titleId);
                        if (titleTextView != null) {
                            titleTextView.setGravity(Gravity.RIGHT);
                        }
                    }
                }

            }
        }
    }

    /**
     * Lazily creates a single AppSettings and reuses it. Only the context from the first call is
     * passed on; later contexts are ignored.
     */
    public static AppSettings getAppSettings(Context context) {
        if (appSettings == null) {
            appSettings = new AppSettings(context);
        }
        return appSettings;
    }

    /**
     * Cuts fixed-width parts out of dateStr: 4 characters for the year and 2 each for the month
     * and day, starting at the given indices. For a yyyy-MM-dd string the indices are 0, 5 and 8,
     * and the result is the day, the localized month name and the year joined by spaces. If an
     * index runs past the string, substring throws.
     */
    public static String getDateStr(Activity context, String dateStr, int index_year, int index_month, int index_day) {
        String resultDate = null;

        String month = dateStr.substring(index_month, index_month + 2);
        String day = dateStr.substring(index_day, index_day + 2);
        String year = dateStr.substring(index_year, index_year + 4);
        resultDate = day + " " + monthString(month, context) + " " + year;

        return resultDate;
    }

    /**
     * Maps a two-digit month ("01" to "12") to its localized name. Any other input, such as "3" or
     * "13", falls through every case and returns an empty string.
     */
    public static String monthString(String month, Context context) {
        String result_str = "";
        switch (month) {
            case "01": {
                result_str = context.getResources().getString(R.string.january);
                break;
            }
            case "02": {
                result_str = context.getResources().getString(R.string.february);
                break;
            }
            case "03": {
                result_str = context.getResources().getString(R.string.march);
                break;
            }
            case "04": {
                result_str = context.getResources().getString(R.string.april);
                break;
            }
            case "05": {
                result_str = context.getResources().getString(R.string.may);
                break;
            }
            case "06": {
                result_str = context.getResources().getString(R.string.june);
                break;
            }
            case "07": {
                result_str = context.getResources().getString(R.string.july);
                break;
            }
            case "08": {
                result_str = context.getResources().getString(R.string.august);
                break;
            }
            case "09": {
                result_str = context.getResources().getString(R.string.september);
                break;
            }
            case "10": {
                result_str = context.getResources().getString(R.string.october);
                break;
            }
            case "11": {
                result_str = context.getResources().getString(R.string.november);
                break;
            }
            case "12": {
                result_str = context.getResources().getString(R.string.december);
                break;
            }
        }
        return result_str;
    }

    /**
     * Picks the initial map zoom from the display width in pixels: below 480 gives 4.7, below 720
     * gives 5.2, and anything wider gives 6.2. For example, a width of 600 gives 5.2. When no
     * context is available, the middle value 5.2 is used.
     */
    public static float getDefaultZoomForDevice(Context context) {
        if (context != null && context.getApplicationContext() != null) {
            int width = ((WindowManager) context.getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getWidth();
            if (width < 480) {
                return 4.7f;
            }
            if (width < 720) {
                return 5.2f;
            }
        } else {
            return 5.2f;
        }
        return 6.2f;
    }

    /**
     * Returns an empty string when no filter group is set, because getFilterGroup then supplies a
     * blank group.
     */
    public static String getGroupName() {
        return getFilterGroup().getGroupValue();
    }

    /**
     * Never returns null. Without a filter it builds a new blank group on each call, so callers
     * must not expect the same instance back.
     */
    public static Group getFilterGroup() {
        if (filter_group != null) {
            return filter_group;
        } else {
            Group group = new Group();
            group.setGroupName("");
            group.setGroupKey("");
            group.setGroupValue("");
            return group;
        }
    }

    public static Settings settings;

    /**
     * Reloads when either cached object is missing: it makes sure AppSettings exists, calls its
     * getSettings, and copies the language into the static language field. The return value of
     * that call is ignored, so reading the language expects settings to be non-null once the call
     * returns.
     */
    public static Settings getSettings(Context context) {
        if (settings == null || appSettings == null) {
            getAppSettings(context);
            appSettings.getSettings();
            language = settings.getLanguage();
        }
        return settings;
    }

    public static FragmentManager FragmentManager;
    /**
     * Returns a fixed left-to-right value; AlertDialog checks it to decide whether to right-align
     * dialog text.
     */
    public static int getLayoutDirection() {
        return View.LAYOUT_DIRECTION_LTR;
    }

    /**
     * Maps the satellite flag to hybrid, otherwise normal. The type is only set when it differs
     * from the current one, which avoids redundant calls on the map.
     */
    public static void setMapType(GoogleMap map) {
        if (satellite) {
            if (map.getMapType() != GoogleMap.MAP_TYPE_HYBRID) {
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            }
        } else {
            if (map.getMapType() != GoogleMap.MAP_TYPE_NORMAL) {
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        }
    }

    /**
     * Same rule as setMapType, applied to the Huawei map.
     */
    public static void setHMSMapType(HuaweiMap map) {
        if (satellite) {
            if (map.getMapType() != HuaweiMap.MAP_TYPE_HYBRID) {
                map.setMapType(HuaweiMap.MAP_TYPE_HYBRID);
            }
        } else {
            if (map.getMapType() != HuaweiMap.MAP_TYPE_NORMAL) {
                map.setMapType(HuaweiMap.MAP_TYPE_NORMAL);
            }
        }
    }

    /**
     * Only applies margins when the view's layout params support them; otherwise it does nothing
     * and no error is raised. requestLayout makes the new margins take effect.
     */
    public static void setMapMargins(View v, int left, int top, int right, int bottom){
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            v.requestLayout();
        }
    }

    /**
     * Uses only the address name. The result is an empty string when the name fails isNotNull.
     */
    public static String getStringAddress(Address address) {
        StringBuilder addressStr = new StringBuilder();

        if (isNotNull(address.getName())) {
            addressStr.append(address.getName());

        }
        return addressStr.toString();
    }

    /**
     * Returns the first mobile whose plain alias or alias-with-driver-info equals alias, or null
     * if none does. mobileList must already be loaded, because iterating a null list throws.
     */
    public static Mobile findMobileByAlias(String alias) {
        for (Mobile mobileSearch : mobileList) {
            if (mobileSearch.getAlias().equals(alias)
                    || mobileSearch.getAliasAndDriverInfo().equals(alias)
            ) {
                return mobileSearch;
            }
        }
        return null;
    }

    /**
     * Searches the group's mobiles when a group is given, otherwise the full mobileList. The
     * returned index refers to the list that was searched, and -1 means no match.
     */
    public static int findMobileIndexByAlias(String alias, Group group) {
        List<Mobile> mobileSearchList;
        if (group == null) {
            mobileSearchList = mobileList;
        } else {
            mobileSearchList = group.getMobiles();
        }
        for (int i = 0; i < mobileSearchList.size(); i++) {
            if (mobileSearchList.get(i).getAlias().equals(alias)
                    || mobileSearchList.get(i).getAliasAndDriverInfo().equals(alias)
            ) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first point with an exactly matching name, or null. customerPointList must be
     * loaded first.
     */
    public static CustomerPoint findPointByName(String name) {
        for (CustomerPoint pointSearch : customerPointList) {
            if (pointSearch.getName().equals(name)) {
                return pointSearch;
            }
        }
        return null;
    }

    /**
     * Despite its name, it returns the whole Group whose group value equals the argument,
     * comparing case-sensitively. It returns null when groupList is not loaded or when nothing
     * matches.
     */
    public static Group findGroupIdByName(String groupValue) {
        if (groupList == null) {
            return null;
        } else {
            for (Group group : groupList) {
                if (group.getGroupValue().equals(groupValue)) {
                    return group;
                }
            }
        }
        return null;
    }

    /**
     * Returns the whole days from date1 to date2, with the millisecond difference cut toward zero.
     * For example, 36 hours gives 1, and a date2 earlier than date1 gives a negative count.
     */
    public static int countDays( String date1, String date2, SimpleDateFormat dateFormat)
    {
        long difference = 0;
        try
        {
            Date firstDate = dateFormat.parse(date1);
            Date secondDate =dateFormat.parse( date2);
            difference = secondDate.getTime() - firstDate.getTime();
        }
        catch (ParseException exception)
        {
            // When either date fails to parse, difference stays 0, so the method returns 0 after
            // logging.
            FSLog.setLog(exception.getMessage());
        }
        return (int) TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns a new empty User instead of null when no user is stored, so callers can read fields
     * without a null check.
     */
    public static User getUser(){
        if(user!=null){
            return user;
        }else{
            return new User();
        }
    }

    /**
     * Treats null, blank, "null" and "[]" as missing, comparing after trimming whitespace. For
     * example, " null " returns false and "x" returns true.
     */
    public static boolean isNotNull(String ip){
        if(ip!=null){
            if(!ip.trim().equals("")){
                if(!ip.trim().equals("null")){
                    if(!ip.trim().equals("[]")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean hasURL(String str){
        return isNotNull(str) && str.length() > 6 && str.substring(0, 4).equalsIgnoreCase("http") && str.contains("://");
    }

    /**
     * Calendar.add rolls back across month and year boundaries, so going 30 days back from early
     * in a month lands in the previous month.
     */
    private static Date dayBefore(final Date date, final int days) {
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, -days);
        return cal.getTime();
    }

    /**
     * Sets up a date field based on its hint. A start-date field defaults to a past day, and an
     * end-date field defaults to today. Either way the text is filled immediately, and tapping the
     * field opens a picker capped at today. A field with any other hint is left untouched.
     * isUserWeekly, isUserDaily and the field's hint must be non-null, or unboxing or equals
     * throws.
     */
    public static void showDatePickerDialog(Context context, Boolean isUserWeekly, Boolean isUserDaily, TextView editText) {
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                setPickedDateToEditText(dayOfMonth, monthOfYear, year, editText);
            }
        };
        if (editText.getHint().equals(context.getResources().getString(R.string.start_date))) {
            // Başlangıç tarihi
            int i_days;
            // Weekly takes priority over daily. The look-back is 7 days for weekly, 1 for daily,
            // and 30 otherwise.
            if(isUserWeekly){
                i_days = 7;
            }else{
                if(isUserDaily){
                    i_days = 1;
                }else{
                    i_days = 30;
                }
            }
            Date date = dayBefore(new Date(), i_days);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            datePickerDialogStartDate = new DatePickerDialog(context, dateListener, year, month, day);
            datePickerDialogStartDate.getDatePicker().setMaxDate(new Date().getTime());
            datePickerDialogStartDate.setTitle(context.getResources().getString(R.string.select_start_date));
            // Writes the default start date before any tap, so the field always shows a value even
            // if the picker is never opened.
            setStringDateToEditText(day, month, year, editText);
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    datePickerDialogStartDate.show();
                }
            });
        } else if(editText.getHint().equals(context.getResources().getString(R.string.end_date))){
            //bugünün tarihini seçecek
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            setStringDateToEditText(day,month,year,editText);
            datePickerDialogEndDate = new DatePickerDialog(context, dateListener, year, month, day);
            datePickerDialogEndDate.getDatePicker().setMaxDate(new Date().getTime());
            datePickerDialogEndDate.setTitle(context.getResources().getString(R.string.select_end_date));
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    datePickerDialogEndDate.show();
                }
            });
        }
    }

    /**
     * Called by the picker listener with the zero-based month it receives from DatePicker.
     */
    public static void setPickedDateToEditText(int dayOfMonth, int monthOfYear, int year, TextView picked_date){
        setStringDateToEditText(dayOfMonth, monthOfYear, year,picked_date);
    }

    /**
     * Formats the date as dd.MM.yyyy from a zero-based month. For example, day 5 with monthOfYear
     * 2 gives "05.03." followed by the year.
     */
    private static void setStringDateToEditText(int dayOfMonth, int monthOfYear, int year, TextView picked_date){
        StringBuffer date = new StringBuffer();
        if (String.valueOf(dayOfMonth).length() == 1) {
            date.append("0");
        }
        date.append(dayOfMonth).append(".");
        // The pad is tested against the zero-based value and then 1 is added. So monthOfYear 8
        // becomes "09", and 9 becomes "10" with no pad.
        if (String.valueOf(monthOfYear).length() == 1 && monthOfYear < 9) {
            date.append("0");
        }
        date.append(monthOfYear + 1).append(".").append(year);
        picked_date.setText(date.toString());
    }

    /**
     * Copies the list into a HashSet, which drops duplicates and does not keep the list order.
     */
    public static <T> HashSet<T> convertListToSet(List<T> list){
        return new HashSet<>(list);
    }

}
