package com.obvatra.vts.infomobil.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.adapter.PointAdapter;
import com.obvatra.vts.infomobil.model.CustomerPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
public class PointSwipeDeleteTest {

    @Test
    public void swipingAPointRowRevealsDeleteWhichRemovesThePoint() {
        MainActivity activity = Screens.signInAndOpenMain("demo", "demo123");
        activity.bottomNavigationView.setSelectedItemId(R.id.action_menu);
        Screens.waitFor(() -> activity.findViewById(R.id.points) != null);
        activity.findViewById(R.id.points).performClick();
        Screens.waitFor(() -> activity.findViewById(R.id.recyclerPoints) != null);
        RecyclerView list = activity.findViewById(R.id.recyclerPoints);
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6 && list.getChildCount() > 0);
        PointAdapter adapter = (PointAdapter) list.getAdapter();

        View row = list.getChildAt(0);
        View front = row.findViewById(R.id.front_layout);
        View delete = row.findViewById(R.id.delete_layout);
        String name = ((TextView) row.findViewById(R.id.pointName)).getText().toString();
        swipeLeft(row);
        assertEquals("the row stays open with the delete action shown", -delete.getWidth(), front.getLeft());

        delete.performClick();
        Screens.waitFor(() -> "Point deleted".equals(ShadowToast.getTextOfLatestToast()));
        // The list is then reloaded from the server, which no longer has the point.
        Screens.waitFor(() -> adapter.getItemCount() == 5 && adapter.myDatasetCopy.size() == 5);
        for (CustomerPoint point : adapter.myDataset) {
            assertFalse(name.equals(point.getName()));
        }
    }

    /** A finger drag from the right edge of the row to the left, as a user swipes. */
    private static void swipeLeft(View row) {
        long down = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        float x = row.getWidth() - 10;
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            x -= row.getWidth() / 15f;
            row.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(down, down + 11 * 16, MotionEvent.ACTION_UP, x, y, 0));
    }
}
