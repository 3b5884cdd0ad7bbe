/*
 * Tests the location service MyService. start() creates the service and delivers one start
 * command. The service then runs in the foreground and writes GPS fixes to the member's location
 * record until it is destroyed. It also posts notifications when another member's statusKendaraan
 * changes to "sos" or "kopdar". assertAlert checks an alert's title together with the map screen
 * and focus uid that tapping the alert opens.
 */
package com.dranolix.tovility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;

import com.dranolix.tovility.service.MyService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The location service and its alerts. */
public class ServiceTest extends AppTest {
    /**
     * startCommand(0, 1) delivers flags 0 and start id 1.
     */
    static MyService start() {
        return Robolectric.buildService(MyService.class).create().startCommand(0, 1).get();
    }

    @Test
    public void foregroundNotificationAndLocationWrites() {
        String uid = member("andi", "aktif", "normal");
        MapTest.grantLocation();
        MyService service = start();
        assertEquals("Location Service", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-6.2);
        fix.setLongitude(106.8);
        // The fix is fed to Robolectric's LocationManager, and idle() lets its delivery run before
        // the record is read.
        shadowOf((LocationManager) service.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        // lat and Long take the fix's -6.2 and 106.8.
        assertEquals("-6.2 106.8", read("location/" + uid + "/lat") + " " + read("location/" + uid + "/Long"));
        service.onDestroy();
        fix.setLatitude(-7.1);
        // After onDestroy a later, distinct fix with latitude -7.1 is sent. lat must stay -6.2,
        // showing that the destroyed service no longer writes fixes.
        fix.setElapsedRealtimeNanos(20_000_000_000L);
        shadowOf((LocationManager) service.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        assertEquals("-6.2", read("location/" + uid + "/lat"));
    }

    static void assertAlert(Notification alert, String title, Class<?> map, String uidFocus) {
        // The alert's content intent is a PendingIntent; Robolectric's shadow exposes the Intent
        // it was created with.
        Intent intent = shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals(title + " " + map.getName() + " " + uidFocus, alert.extras.getString(Notification.EXTRA_TITLE) + " "
                + intent.getComponent().getClassName() + " " + intent.getStringExtra("uidFocus"));
    }

    @Test
    public void alertsForOtherMembersOnly() {
        // The alarm sound is registered with a length of 500 ms so ShadowMediaPlayer can prepare
        // and play it. The create listener collects every player made, so players.get(0) is the
        // alarm.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.dranolix.tovility/" + R.raw.smoke_alarm),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        String budi = member("budi", "aktif", "normal");
        String cici = member("cici", "aktif", "normal");
        String andi = member("andi", "aktif", "normal");
        MyService service = start();
        service.onStartCommand(null, 0, 2);
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        set("statuses/" + andi + "/statusKendaraan", "sos");
        set("statuses/" + andi + "/statusKendaraan", "kopdar");
        // andi's own changes to "sos" and then "kopdar" leave notification ids 2 and 3 empty,
        // since alerts are only for other members.
        assertNull(shadowOf(notifications).getNotification(2));
        assertNull(shadowOf(notifications).getNotification(3));
        set("statuses/" + budi + "/statusKendaraan", "sos");
        // An "sos" alert uses id 2 and the title "name, #nra dalam masalah". It opens MapsActivity
        // focused on budi and starts the alarm player.
        assertAlert(shadowOf(notifications).getNotification(2), "budi, #0014 dalam masalah", MapsActivity.class, budi);
        assertTrue(players.get(0).isPlaying());
        set("statuses/" + cici + "/statusKendaraan", "kopdar");
        // A "kopdar" alert uses id 3 and opens MapsActivity2 focused on cici.
        assertAlert(shadowOf(notifications).getNotification(3), "cici, #0014 kopdar", MapsActivity2.class, cici);
        service.onDestroy();
        notifications.cancelAll();
        auth.signOut();
        start();
        set("statuses/" + budi + "/statusKendaraan", "kopdar");
        // After destroy, cancelAll and sign-out, a newly started service posts nothing for budi's
        // change.
        assertNull(shadowOf(notifications).getNotification(3));
    }
}
