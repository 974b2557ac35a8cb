/*
 * Abstract base for fragments that MainActivity tracks as activeOtherFragment, with the same hook
 * sequence and marker helpers as BaseFragment. onCreateView inflates layoutId into this instance's
 * own view, stores the activity's support fragment manager and registers the fragment, and
 * onDestroy clears that registration again. onViewCreated then runs setViewRef, handler and
 * created in order. The labelled marker helpers return null for a null label instead of drawing a
 * dash, and there are no SVG variants.
 */
package com.obvatra.vts.infomobil.fragment;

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

import androidx.appcompat.content.res.AppCompatResources;

public abstract class BaseOtherFragment extends Fragment {

    /**
     * Layout resource a subclass must set before onCreateView inflates it.
     */
    protected int layoutId;
    protected Handler handler;
    /**
     * Per-instance, unlike BaseFragment's static view, so each fragment keeps its own inflated
     * layout.
     */
    protected View view;
    /**
     * The activity's support fragment manager, set on each onCreateView.
     */
    protected FragmentManager fragmentManager;
    /**
     * Created lazily by getRunner and reused afterwards.
     */
    private TaskRunner taskRunner;

    /**
     * Last hook from onViewCreated; savedInstanceState is null on first creation.
     */
    public void created(Bundle savedInstanceState) {
    }

    /**
     * First hook from onViewCreated, for finding child views in the inflated layout.
     */
    public void setViewRef(View view) {
    }

    /**
     * Second hook, run once setViewRef has filled the view references.
     */
    public void handler() {
    }

    /**
     * Does nothing by default, so back handling pops nothing here unless a subclass overrides it.
     */
    public void onBackPressed() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(layoutId, container, false);
        getFragmentActivity();
        // The framework calls onViewCreated after onCreateView returns,
        // so setViewRef, handler and created each run once per view creation.
        MainActivity.Current.activeOtherFragment = this;
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the active reference on destroy, only if no other fragment has since replaced it.
        if (MainActivity.Current.activeOtherFragment == this)
            MainActivity.Current.activeOtherFragment = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setViewRef(view);
        handler();
        created(savedInstanceState);
    }

    public TaskRunner getRunner() {
        if (taskRunner == null)
            taskRunner = new TaskRunner();
        return taskRunner;
    }

    public BitmapDescriptor bitmapDescriptorFromVector(int vectorResId, String iconTxt) {
        // A null label yields a null descriptor rather than a placeholder, so callers must handle
        // null; an empty string is still drawn.
        if (iconTxt == null) {
            return null;
        }
        float scale = getContext().getResources().getDisplayMetrics().density;
        // 50 dp square in pixels, e.g. 100 px at density 2.0; the resource is decoded, scaled
        // unfiltered to this square and the drawable drawn over it.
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
        // The label is 9 dp black text, ellipsized at the end to the icon width and drawn with its
        // baseline on the bottom edge.
        CharSequence ellipsizedText = TextUtils.ellipsize(iconTxt, textPaint, dpAsPixels, TextUtils.TruncateAt.END);
        int y = bitmap.getHeight();
        canvas.drawText(ellipsizedText, 0, ellipsizedText.length(), 0, y, textPaint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Unlabelled 50 dp square built from the decoded resource alone.
     */
    public BitmapDescriptor bitmapDescriptorFromVector(int vectorResId) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        int dpAsPixels = (int) (50 * scale);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), vectorResId);
        bitmap = Bitmap.createScaledBitmap(bitmap, dpAsPixels, dpAsPixels, false);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Renders the drawable at its intrinsic size into a new ARGB_8888 bitmap.
     */
    public BitmapDescriptor bitmapDescriptorFromVectorIntrinsicSize(int vectorResId) {
        Drawable vectorDrawable = getResources().getDrawable(vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    // FOR HUAWEI MAPS
    public com.huawei.hms.maps.model.BitmapDescriptor hmsbitmapDescriptorFromVector(int vectorResId, String iconTxt) {
        // HMS Maps copy of the labelled 50 dp variant, with the same null return for a null label.
        if (iconTxt == null) {
            return null;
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
     * Captures MainActivity.Current's support fragment manager for subclasses.
     */
    private void getFragmentActivity() {
        fragmentManager = MainActivity.Current.getSupportFragmentManager();
    }
}
