/*
 * Abstract base for screens hosted by MainActivity, plus helpers that render map marker icons.
 * onCreateView inflates layoutId into the shared static view, copies MainActivity.Current's
 * support fragment manager into fragmentManager and registers the fragment as
 * MainActivity.Current.activeFragment. The framework then calls onViewCreated, which runs the
 * subclass hooks setViewRef, handler and created in that order. The marker helpers turn a drawable
 * resource, optionally with a text label, into a BitmapDescriptor for Google Maps or, in the
 * hms-prefixed copies, for HMS Maps; they differ only in how the bitmap is sized and labelled.
 * MainActivity.Current must be set before any of these fragments creates its view.
 */
package com.obvatra.vts.infomobil.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.task.TaskRunner;
import com.obvatra.vts.infomobil.util.Config;


import androidx.appcompat.content.res.AppCompatResources;

public abstract class BaseFragment extends Fragment {

    /**
     * Layout resource inflated in onCreateView; subclasses assign it in their constructor, so it
     * must be set before the view is created.
     */
    protected int layoutId;
    /**
     * Left null here; a subclass's handler() hook is where one gets created.
     */
    protected Handler handler;
    /**
     * Static, so it holds the view of whichever fragment of any subclass inflated last, until that
     * view is destroyed, not this instance's own view.
     */
    protected static View view;
    /**
     * The activity's support fragment manager, not this fragment's child manager, captured again
     * on each onCreateView.
     */
    protected FragmentManager fragmentManager;
    /**
     * Created on the first getRunner call and then reused for the life of this instance.
     */
    private TaskRunner taskRunner;

    /**
     * Last of the three hooks run by onViewCreated, after setViewRef and handler; the Bundle is
     * null on first creation.
     */
    public void created(Bundle savedInstanceState) {
    }

    /**
     * First hook run by onViewCreated, given the freshly inflated view so subclasses can look up
     * child views before handler and created use them.
     */
    public void setViewRef(View view) {
    }

    /**
     * Second hook run by onViewCreated, after setViewRef has filled the view references; the
     * default does nothing.
     */
    public void handler() {
    }

    /**
     * Pops only while more than one entry is on the back stack, so the last fragment is never
     * popped from here.
     */
    public void onBackPressed() {
        int backStack = MainActivity.Current.getSupportFragmentManager().getBackStackEntryCount();
        if (backStack > 1) {
            MainActivity.Current.getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Overwrites the static view, so after this call it points at this fragment's layout even
        // while another fragment's view is still shown.
        view = inflater.inflate(layoutId, container, false);
        getFragmentActivity();
        // Registers as the active fragment on every view creation, including when the fragment
        // comes back from the back stack.
        MainActivity.Current.activeFragment = this;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setViewRef(view);
        handler();
        created(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Another fragment may have inflated since, so the shared reference is cleared only while
        // it still holds this fragment's view; otherwise the newer fragment's view would be
        // dropped.
        if (view == getView()) {
            view = null;
        }
        super.onDestroyView();
    }

    public TaskRunner getRunner() {
        if (taskRunner == null)
            taskRunner = new TaskRunner();
        return taskRunner;
    }

    public BitmapDescriptor bitmapDescriptorFromVector(int vectorResId, String iconTxt) {
        // When Config.isNotNull rejects the label, a single dash is drawn instead, so the marker
        // always carries some text.
        if (!Config.isNotNull(iconTxt)) {
            iconTxt = "-";
        }

        float scale = getContext().getResources().getDisplayMetrics().density;
        // Marker edge is 50 dp in pixels, truncated to int: at density 2.0 this is 100 px, at 1.5
        // it is 75 px.
        int dpAsPixels = (int) (50 * scale);
        Drawable vectorDrawable = AppCompatResources.getDrawable(getContext(), vectorResId);
        vectorDrawable.setBounds(0, 0, dpAsPixels, dpAsPixels);

        // The resource is decoded as a raster and scaled without filtering to the same square,
        // then the drawable is drawn over it with bounds set to that square.
        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), vectorResId);
        bitmap = Bitmap.createScaledBitmap(bitmap, dpAsPixels, dpAsPixels, false);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTypeface(Typeface.create("roboto_medium", Typeface.NORMAL));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        // Label size is 9 dp in pixels, which is 18 px at density 2.0.
        textPaint.setTextSize(9 * scale);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setLinearText(true);
        Rect bounds = new Rect();
        textPaint.getTextBounds(iconTxt, 0, iconTxt.length(), bounds);
        // Text wider than the icon is cut at the end with an ellipsis so it fits the dpAsPixels
        // width.
        CharSequence ellipsizedText = TextUtils.ellipsize(iconTxt, textPaint, dpAsPixels, TextUtils.TruncateAt.END);
        // The text starts at the left edge with its baseline on the bottom edge of the bitmap.
        int y = bitmap.getHeight();
        canvas.drawText(ellipsizedText, 0, ellipsizedText.length(), 0, y, textPaint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Same 50 dp square as the labelled variant, but only the decoded and scaled resource, with no
     * drawable pass and no text.
     */
    public BitmapDescriptor bitmapDescriptorFromVector(int vectorResId) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        int dpAsPixels = (int) (50 * scale);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), vectorResId);
        bitmap = Bitmap.createScaledBitmap(bitmap, dpAsPixels, dpAsPixels, false);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Renders the drawable at its own intrinsic width and height into a new ARGB_8888 bitmap, so
     * marker size follows the resource rather than a fixed dp size.
     */
    public BitmapDescriptor bitmapDescriptorFromVectorIntrinsicSize(int vectorResId) {
        Drawable vectorDrawable = getResources().getDrawable(vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Unlike bitmapDescriptorFromVector, the bitmap is a blank ARGB_8888 canvas at the drawable's
     * intrinsic size, and the label is white text placed near the middle.
     */
    public BitmapDescriptor bitmapDescriptorFromVectorSVG(int vectorResId, String iconTxt) {
        if (!Config.isNotNull(iconTxt)) {
            iconTxt = "-";
        }
        Context context = this.getContext();
        Drawable vectorDrawable = AppCompatResources.getDrawable(context, vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        float scale = getContext().getResources().getDisplayMetrics().density;
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        Paint paint;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // Text shrinks by one dp per character: a 2-character label gets (15 - 2) = 13 dp, which
        // is 26 px at density 2.0.
        paint.setTextSize((15 - iconTxt.length()) * scale);
        Rect bounds = new Rect();
        paint.getTextBounds(iconTxt, 0, iconTxt.length(), bounds);
        // Baseline sits 10 px below the vertical centre; for a 96 px tall bitmap that is 48 + 10 =
        // 58.
        int y = (bitmap.getHeight() / 2) + 10;
        // x is width / (length + 1) minus 10 / length, both in integer division: for width 96 and
        // label "AB" this is 96 / 3 - 10 / 2 = 32 - 5 = 27 px.
        canvas.drawText(iconTxt, bitmap.getWidth() / (iconTxt.length() + 1) - 10 / iconTxt.length(), y, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);

    }

    /**
     * Same result as bitmapDescriptorFromVectorIntrinsicSize, but the drawable is loaded through
     * AppCompatResources with this fragment's context.
     */
    public BitmapDescriptor bitmapDescriptorFromVectorSVG(int vectorResId) {
        Context context = this.getContext();
        Drawable vectorDrawable = AppCompatResources.getDrawable(context, vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    // FOR HUAWEI MAPS
    public com.huawei.hms.maps.model.BitmapDescriptor hmsbitmapDescriptorFromVector(int vectorResId, String iconTxt) {
        // HMS Maps copy of bitmapDescriptorFromVector(int, String): same 50 dp square, same
        // bottom-left ellipsized black label and dash for a rejected label; only the returned
        // descriptor type differs.
        if (!Config.isNotNull(iconTxt)) {
            iconTxt = "-";
        }

        float scale = getContext().getResources().getDisplayMetrics().density;
        int dpAsPixels = (int) (50 * scale);
        Drawable vectorDrawable = AppCompatResources.getDrawable(getContext(), vectorResId);
        vectorDrawable.setBounds(0, 0, dpAsPixels, dpAsPixels);

        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), vectorResId);
        bitmap = Bitmap.createScaledBitmap(bitmap, dpAsPixels, dpAsPixels, false);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTypeface(Typeface.create("roboto_medium", Typeface.NORMAL));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(9 * scale);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setLinearText(true);
        Rect bounds = new Rect();
        textPaint.getTextBounds(iconTxt, 0, iconTxt.length(), bounds);
        CharSequence ellipsizedText = TextUtils.ellipsize(iconTxt, textPaint, dpAsPixels, TextUtils.TruncateAt.END);
        int y = bitmap.getHeight();
        canvas.drawText(ellipsizedText, 0, ellipsizedText.length(), 0, y, textPaint);
        return com.huawei.hms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * HMS Maps copy of the unlabelled 50 dp variant.
     */
    public com.huawei.hms.maps.model.BitmapDescriptor hmsbitmapDescriptorFromVector(int vectorResId) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        int dpAsPixels = (int) (50 * scale);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), vectorResId);
        bitmap = Bitmap.createScaledBitmap(bitmap, dpAsPixels, dpAsPixels, false);
        return com.huawei.hms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * HMS Maps copy of the intrinsic-size render.
     */
    public com.huawei.hms.maps.model.BitmapDescriptor hmsbitmapDescriptorFromVectorIntrinsicSize(int vectorResId) {
        Drawable vectorDrawable = getResources().getDrawable(vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return com.huawei.hms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * HMS Maps copy of the labelled intrinsic-size render, with the same size and position
     * arithmetic for the white label.
     */
    public com.huawei.hms.maps.model.BitmapDescriptor hmsbitmapDescriptorFromVectorSVG(int vectorResId, String iconTxt) {
        if (!Config.isNotNull(iconTxt)) {
            iconTxt = "-";
        }
        Context context = this.getContext();
        Drawable vectorDrawable = AppCompatResources.getDrawable(context, vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        float scale = getContext().getResources().getDisplayMetrics().density;
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        Paint paint;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize((15 - iconTxt.length()) * scale);
        Rect bounds = new Rect();
        paint.getTextBounds(iconTxt, 0, iconTxt.length(), bounds);
        int y = (bitmap.getHeight() / 2) + 10;
        canvas.drawText(iconTxt, bitmap.getWidth() / (iconTxt.length() + 1) - 10 / iconTxt.length(), y, paint);
        return com.huawei.hms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap);

    }

    /**
     * HMS Maps copy of the unlabelled AppCompat render.
     */
    public com.huawei.hms.maps.model.BitmapDescriptor hmsbitmapDescriptorFromVectorSVG(int vectorResId) {
        Context context = this.getContext();
        Drawable vectorDrawable = AppCompatResources.getDrawable(context, vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return com.huawei.hms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Stores MainActivity.Current's support fragment manager in fragmentManager; called from
     * onCreateView before the fragment registers itself.
     */
    private void getFragmentActivity() {
        fragmentManager = MainActivity.Current.getSupportFragmentManager();
    }
}
