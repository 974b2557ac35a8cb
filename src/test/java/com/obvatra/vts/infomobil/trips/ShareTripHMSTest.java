/*
 * Runs the trip share flow under Robolectric with native graphics, so views really draw into
 * bitmaps. It opens today's latest trip through ActiveTripTest and taps share. It then starts
 * ShareTripHMSActivity itself from the captured intent and waits for the activity to finish
 * itself. Last, it checks the chooser's wrapped ACTION_SEND intent and the PNG written to the
 * app's external Pictures folder.
 */
package com.obvatra.vts.infomobil.trips;

import static com.obvatra.vts.infomobil.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.activity.ShareTripHMSActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Sharing a trip from its route screen: the screen with the route is saved as a PNG and offered through ACTION_SEND. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTripHMSTest {

    @Test
    public void sharingATripWritesThePngAndOffersIt() throws Exception {
        MainActivity activity = ActiveTripTest.openLatestTripOfToday(true);
        activity.findViewById(R.id.shareButton).performClick();
        // Robolectric does not launch activities, so the click only records its intent; the next
        // lines build the share screen from that intent by hand.
        Intent start = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareTripHMSActivity.class.getName(), start.getComponent().getClassName());

        // setup() takes the activity through create, start, resume and visible, so the screen is
        // laid out before it draws itself.
        ActivityController<ShareTripHMSActivity> controller = Robolectric.buildActivity(ShareTripHMSActivity.class, start).setup();
        ShareTripHMSActivity share = controller.get();
        // The share screen finishes on its own once the picture is written and the chooser
        // started, so finishing marks the end of its work.
        waitFor(share::isFinishing);

        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // Without the read grant, the app picked in the chooser could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(share.getPackageName() + ".fileprovider", uri.getAuthority());

        // This relies on the provider mapping the Pictures folder so that the file's name is the
        // URI's last path segment.
        File png = new File(share.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.getLastPathSegment());
        assertTrue(png.getName(), png.getName().startsWith("trip_info_") && png.getName().endsWith(".png"));
        BufferedImage picture = ImageIO.read(png);
        // ImageIO.read gives null, not an exception, when no reader recognises the bytes, so a
        // corrupt file shows up here.
        assertNotNull("a readable PNG", picture);
        View root = share.findViewById(R.id.mainContent);
        // Equal sizes show that the whole laid-out mainContent view was drawn, not the screen or
        // the map alone.
        assertEquals(root.getWidth(), picture.getWidth());
        assertEquals(root.getHeight(), picture.getHeight());
    }
}
