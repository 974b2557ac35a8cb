/*
 * Lays out two children so the main layer sits over the secondary one and slides sideways between
 * a closed left edge (the left padding) and an open left edge, which is the closed edge moved left
 * by the secondary layer's width. A ViewDragHelper receives touches from onInterceptTouchEvent and
 * onTouchEvent and moves the main layer. Its callback limits the motion and decides on release
 * whether the row opens or closes. When the helper goes idle, the callback records the settled
 * state in mState and reports it to the DragStateChangeListener. Calls to open and close set
 * mState first, then either animate through the same helper, which computeScroll keeps stepping,
 * or jump at once. onLayout reads mState, so a relayout keeps the row where it last settled.
 */
package com.obvatra.vts.infomobil.custom.swipereveal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * A row with two children: the first is the secondary layer (for example a delete action) lying at
 * the right edge behind the second, the main layer. Dragging the main layer to the left reveals
 * the secondary layer; releasing it past half way (or flinging) opens the row, otherwise it
 * closes again.
 */
public class SwipeRevealLayout extends ViewGroup {
    /**
     * ViewBinderHelper stores these two values per id, so both classes rely on them being the only
     * states.
     */
    static final int STATE_CLOSE = 0;
    static final int STATE_OPEN = 1;

    /**
     * Receives STATE_CLOSE or STATE_OPEN once dragging or settling has stopped, judged from where
     * the main layer ended up.
     */
    interface DragStateChangeListener {
        void onDragStateChanged(int state);
    }

    private View mMainView;
    private View mSecondaryView;
    private int mState = STATE_CLOSE;
    private boolean mLockDrag = false;
    private final ViewDragHelper mDragHelper;
    private final int mMinFlingVelocity;
    private DragStateChangeListener mDragStateChangeListener;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The callback is a field initializer, so it has already run by the time this constructor
        // body executes. A sensitivity of 1.0 keeps the helper's default touch slop.
        mDragHelper = ViewDragHelper.create(this, 1.0f, mDragHelperCallback);
        // onViewReleased uses this: a horizontal release at least this fast decides by its
        // direction rather than by where the layer stands.
        mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    /** A locked row can no longer be dragged open or closed by the user. */
    public void setLockDrag(boolean lock) {
        // Only the touch path reads this flag, so open and close called from code still move a
        // locked row.
        mLockDrag = lock;
    }

    boolean isOpened() {
        return mState == STATE_OPEN;
    }

    /**
     * mState is set before the move, so a layout pass during the animation already places the main
     * layer at its target.
     */
    void open(boolean animation) {
        mState = STATE_OPEN;
        moveMainTo(openLeft(), animation);
    }

    void close(boolean animation) {
        mState = STATE_CLOSE;
        moveMainTo(closedLeft(), animation);
    }

    /**
     * ViewBinderHelper calls this before rebinding a row, so a settle left over from the previous
     * item stops first.
     */
    void abort() {
        mDragHelper.abort();
    }

    void setDragStateChangeListener(DragStateChangeListener listener) {
        mDragStateChangeListener = listener;
    }

    private int closedLeft() {
        return getPaddingLeft();
    }

    /**
     * Example: with left padding 0 and a 120 px secondary layer, closed left is 0 and open left is
     * -120. Before the first layout the width is 0, so the two positions coincide.
     */
    private int openLeft() {
        return closedLeft() - (mSecondaryView != null ? mSecondaryView.getWidth() : 0);
    }

    /**
     * Without animation, any settle in progress is aborted first so it cannot pull the view back.
     * The view is then shifted by the gap between its current left and the target.
     */
    private void moveMainTo(int left, boolean animation) {
        if (mMainView == null) {
            return;
        }
        if (animation) {
            mDragHelper.smoothSlideViewTo(mMainView, left, mMainView.getTop());
        } else {
            mDragHelper.abort();
            mMainView.offsetLeftAndRight(left - mMainView.getLeft());
        }
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are taken by index: with two or more, index 0 is the secondary layer and index
        // 1 the main layer, and any further children are neither measured nor laid out. A single
        // child becomes the main layer with nothing to reveal.
        if (getChildCount() >= 2) {
            mSecondaryView = getChildAt(0);
            mMainView = getChildAt(1);
        } else if (getChildCount() == 1) {
            mMainView = getChildAt(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row's size is the main layer's size plus padding, resolved against the parent's
        // spec. The secondary layer is then measured to fit inside that size.
        int width = 0;
        int height = 0;
        if (mMainView != null) {
            measureChild(mMainView, widthMeasureSpec, heightMeasureSpec);
            width = mMainView.getMeasuredWidth();
            height = mMainView.getMeasuredHeight();
        }
        width = resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        height = resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        if (mSecondaryView != null) {
            // The secondary layer is as tall as the row.
            int childHeight = height - getPaddingTop() - getPaddingBottom();
            // A wrap_content secondary layer may end up shorter than the row; any other height
            // setting is forced to the row's inner height.
            int heightSpec = mSecondaryView.getLayoutParams().height == LayoutParams.WRAP_CONTENT
                    ? MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST)
                    : MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
            int widthSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), mSecondaryView.getLayoutParams().width);
            mSecondaryView.measure(widthSpec, heightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The secondary layer is pinned to the inner right edge. When the main layer slides left
        // by that layer's width, the two meet edge to edge.
        int right = r - l - getPaddingRight();
        if (mSecondaryView != null) {
            mSecondaryView.layout(right - mSecondaryView.getMeasuredWidth(), getPaddingTop(),
                    right, getPaddingTop() + mSecondaryView.getMeasuredHeight());
        }
        if (mMainView != null) {
            int left = mState == STATE_OPEN ? openLeft() : closedLeft();
            mMainView.layout(left, getPaddingTop(), left + mMainView.getMeasuredWidth(),
                    getPaddingTop() + mMainView.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the row is locked or has no main layer, touches get ViewGroup's default handling
        // and reach the children normally.
        if (mLockDrag || mMainView == null) {
            return super.onInterceptTouchEvent(ev);
        }
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLockDrag || mMainView == null) {
            return super.onTouchEvent(event);
        }
        mDragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, so the helper sees the move
        // and up events.
        return true;
    }

    @Override
    public void computeScroll() {
        // Steps the smoothSlideViewTo started in moveMainTo one frame at a time. Posting another
        // frame while this returns true keeps the animation running until it settles.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private final ViewDragHelper.Callback mDragHelperCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            if (mLockDrag) {
                return false;
            }
            // A touch on the revealed secondary layer drags the main layer back.
            if (child != mMainView) {
                // The main layer is captured directly and false is returned, so the touched
                // secondary layer is never itself the dragged view.
                mDragHelper.captureChildView(mMainView, pointerId);
                return false;
            }
            return true;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // The helper uses this range in its touch-slop check and to size settle durations. It
            // is 0 when there is no secondary layer.
            return mSecondaryView != null ? mSecondaryView.getWidth() : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the main layer between open left and closed left. Example with closed 0 and
            // open -120: a drag to -200 is held at -120, and a drag to 30 is held at 0.
            return Math.max(Math.min(left, closedLeft()), openLeft());
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Returning the current top rules out any vertical movement.
            return child.getTop();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            boolean open;
            // Example with closed 0 and open -120: the midpoint is -60, so a slow release at -70
            // opens and one at -50 closes. A fast leftward fling opens from any position.
            if (xvel <= -mMinFlingVelocity) {
                open = true;
            } else if (xvel >= mMinFlingVelocity) {
                open = false;
            } else {
                open = mMainView.getLeft() < (closedLeft() + openLeft()) / 2;
            }
            if (open) {
                open(true);
            } else {
                close(true);
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            ViewCompat.postInvalidateOnAnimation(SwipeRevealLayout.this);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // Once a real drag starts, ancestors are asked not to intercept, so they cannot take
            // the gesture from the row.
            if (state == ViewDragHelper.STATE_DRAGGING && getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            } else if (state == ViewDragHelper.STATE_IDLE) {
                // The state comes from the actual final position, not from the last open or close
                // call. Any position other than closed counts as open.
                mState = mMainView.getLeft() == closedLeft() ? STATE_CLOSE : STATE_OPEN;
                if (mDragStateChangeListener != null) {
                    mDragStateChangeListener.onDragStateChanged(mState);
                }
            }
        }
    };
}
