/*
 * Exercises the swipe-to-delete rows of the points list, opened from the menu tab after signing in
 * through Screens. A left swipe reveals the delete layout, and a click on it deletes the point and
 * reloads the list from the server. An opened row also follows its point when a search changes
 * which point each row shows. swipeLeft sends touch events. assertOpen reads the front layout's
 * left edge, which is minus the delete layout's width when open and 0 when closed.
 */
package com.obvatra.vts.infomobil.shared;

import static com.obvatra.vts.infomobil.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.TestServer;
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
        RecyclerView list = openPoints();
        PointAdapter adapter = (PointAdapter) list.getAdapter();
        int points = adapter.getItemCount();

        View row = list.getChildAt(0);
        View delete = row.findViewById(R.id.delete_layout);
        // The name is read before the swipe, so the reloaded list can be checked for its absence.
        String name = ((TextView) row.findViewById(R.id.pointName)).getText().toString();
        swipeLeft(row);
        assertOpen(row, true);

        delete.performClick();
        waitFor(() -> "Point deleted".equals(ShadowToast.getTextOfLatestToast()));
        // The list is then reloaded from the server, which no longer has the point.
        waitFor(() -> adapter.getItemCount() == points - 1 && adapter.myDatasetCopy.size() == points - 1);
        // This relies on point names being distinct; a second point with the same name would fail
        // the check.
        for (CustomerPoint point : adapter.myDataset) {
            assertFalse(name.equals(point.getName()));
        }
    }

    @Test
    public void anOpenRowStaysWithItsPointWhenTheSearchReordersTheList() {
        RecyclerView list = openPoints();
        PointAdapter adapter = (PointAdapter) list.getAdapter();
        View second = list.getChildAt(1);
        String name = ((TextView) second.findViewById(R.id.pointName)).getText().toString();
        swipeLeft(second);

        // The search puts the opened point first, in the row that showed a closed point before.
        ((SearchView) list.getRootView().findViewById(R.id.pointSearch)).setQuery(name, false);
        waitFor(() -> adapter.getItemCount() == 1 && list.getChildCount() == 1);
        assertOpen(list.getChildAt(0), true);

        ((SearchView) list.getRootView().findViewById(R.id.pointSearch)).setQuery("", false);
        // After the search is cleared, the original order comes back: the first row is closed
        // again, and the opened point is back in the second row.
        waitFor(() -> adapter.getItemCount() == adapter.myDatasetCopy.size() && list.getChildCount() > 1);
        assertOpen(list.getChildAt(0), false);
        assertOpen(list.getChildAt(1), true);
    }

    private static RecyclerView openPoints() {
        MainActivity activity = Screens.signInAndOpenMain(TestServer.USER, TestServer.PASSWORD);
        activity.bottomNavigationView.setSelectedItemId(R.id.action_menu);
        waitFor(() -> activity.findViewById(R.id.points) != null);
        activity.findViewById(R.id.points).performClick();
        waitFor(() -> activity.findViewById(R.id.recyclerPoints) != null);
        RecyclerView list = activity.findViewById(R.id.recyclerPoints);
        // More than one row is needed, since the search test swipes the second row.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);
        return list;
    }

    private static void assertOpen(View row, boolean open) {
        int left = row.findViewById(R.id.front_layout).getLeft();
        // Open means the front layout is shifted left by exactly the delete layout's width.
        assertEquals(open ? -row.findViewById(R.id.delete_layout).getWidth() : 0, left);
    }

    /** A finger drag from the right edge of the row to the left, as a user swipes. */
    private static void swipeLeft(View row) {
        long down = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        // Starts 10 px in from the right edge. Ten moves of width/15 drag two thirds of the row;
        // on a 360 px row that is 24 px steps, 240 px in all. The events are 16 ms apart and end
        // with ACTION_UP at the last position.
        float x = row.getWidth() - 10;
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            x -= row.getWidth() / 15f;
            row.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(down, down + 11 * 16, MotionEvent.ACTION_UP, x, y, 0));
    }
}
