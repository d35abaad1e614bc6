/*
 * Delivers Firebase messaging Intents straight to MyFCMMessagingService and checks the resulting
 * notification, the Intent it opens and the MerchantProfile badge count. Each delivery builds and
 * starts a fresh service instance, as the system would for each message. The badge is seeded
 * before the app is launched so the launch's effect on it can be seen.
 */
package com.tordeza.merchantapp.shang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.tordeza.merchantapp.shang.firebase.MyFCMMessagingService;
import com.tordeza.merchantapp.shang.support.MerchantProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A delivered push message becomes a notification and raises the badge count, which opening the app clears. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void pushMessageNotifiesAndCountsTheBadge() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A badge of 2 set before launch, followed by a count of 1 after the first message, shows
        // that startApp reset the count to zero rather than counting on from 2.
        new MerchantProfile(app).setNotificationBadge(2);
        PortalTestSupport.setUp();
        // No user is given, so the app starts without logging in.
        PortalTestSupport.startApp(null, null);
        Intent delivered = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", "Weekend promotion")
                .putExtra("gcm.notification.body", "20% off all cakes");
        // startCommand hands the Intent to the service as a message would arrive, with
        // notification title and body in the gcm.notification extras.
        Robolectric.buildService(MyFCMMessagingService.class, delivered).create().startCommand(0, 1);
        assertEquals(1, new MerchantProfile(app).getNotificationBadge());
        // A second identical delivery raises the badge again, from 1 to 2.
        Robolectric.buildService(MyFCMMessagingService.class, delivered).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Weekend promotion", shadowOf(notification).getContentTitle().toString());
        assertEquals("20% off all cakes", shadowOf(notification).getContentText().toString());
        // The notification's PendingIntent opens MainActivity, the launcher screen, which is where
        // the badge is cleared.
        assertEquals(MainActivity.class.getName(),
                shadowOf(shadowOf(notification.contentIntent).getSavedIntent()).getIntentClass().getName());
        assertEquals(2, new MerchantProfile(app).getNotificationBadge());

        // a data-only message is no notification: nothing is shown and the badge stays
        Intent dataOnly = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("promotion", "cakes");
        Robolectric.buildService(MyFCMMessagingService.class, dataOnly).create().startCommand(0, 1);
        // The first notification still carries the earlier title, and the badge stays at 2 because
        // no title or body extras were sent.
        assertEquals("Weekend promotion", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle().toString());
        assertEquals(2, new MerchantProfile(app).getNotificationBadge());
    }
}
