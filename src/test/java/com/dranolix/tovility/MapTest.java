/*
 * Tests the members' map screens. Each test creates members through the shared test base and opens
 * MapsActivity or MapsActivity2 through Robolectric with a "uidFocus" extra. The tests then check
 * the marker list, camera, zoom and my-location settings, the redirect to sign-in, the map-type
 * dialog, and the return to the home screen once the member's status is set to "tidak aktif".
 * grantLocation is also used by ServiceTest.
 */
package com.dranolix.tovility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** The members' map. */
public class MapTest extends AppTest {
    /**
     * Runs the full create-start-resume setup with the focus uid as the "uidFocus" extra. The
     * class is a parameter because MapsActivity, a subclass of MapsActivity2, is opened the same
     * way.
     */
    static MapsActivity2 open(Class<? extends MapsActivity2> map, String uidFocus) {
        return Robolectric.buildActivity(map, new Intent().putExtra("uidFocus", uidFocus)).setup().get();
    }

    /**
     * getMapAsync hands the map to a callback, so a one-element array carries it out of the
     * lambda. idle() has to run before the read so that the callback has had its turn; otherwise
     * null would come back.
     */
    static GoogleMap map(MapsActivity2 activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    /**
     * Grants fine location to the Robolectric application; the map tests see the result as
     * isMyLocationEnabled.
     */
    static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void markersOfActiveMembersCentredOnFocus() {
        // budi is active and in "sos", cici is inactive, and andika is active, so only budi and
        // andika are expected as markers, giving a list size of 2.
        String budi = member("budi", "aktif", "sos");
        member("cici", "tidak aktif", "normal");
        String andika = member("andika", "aktif", "normal");
        grantLocation();
        MapsActivity2 activity = open(MapsActivity.class, budi);
        assertEquals(2, activity.list.size());
        // The marker list follows uid order, so budi's marker is at index 0 when budi's uid sorts
        // before andika's, and at 1 otherwise.
        Marker marker = activity.list.get(budi.compareTo(andika) < 0 ? 0 : 1);
        assertEquals("B 41 XY|budi, #0014|" + new LatLng(-6.4, 107.6), marker.getTitle() + "|" + marker.getSnippet() + "|" + marker.getPosition());
        GoogleMap map = map(activity);
        // The camera starts on the focused member budi, at the same position the marker carries.
        assertEquals(new LatLng(-6.4, 107.6), map.getCameraPosition().target);
        assertEquals(15f, map.getMinZoomLevel(), 0);
        assertTrue(map.isMyLocationEnabled());
        // The minimum zoom is held at 15 at first. One 16 ms frame on the main looper lowers it to
        // 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        assertEquals(2f, map.getMinZoomLevel(), 0);
    }

    @Test
    public void mapNeedsSignInAndLocationPermission() {
        // With no member created, opening the map goes to LoginActivity with the "Your Not Login"
        // toast.
        MapsActivity2 activity = open(MapsActivity2.class, "x");
        assertEquals(LoginActivity.class.getName(), next(activity));
        assertEquals("Your Not Login", ShadowToast.getTextOfLatestToast());
        String uid = member("andi", "aktif", "normal");
        activity = open(MapsActivity2.class, uid);
        // With andi as the only member and no location permission granted, the marker list is
        // empty and the my-location layer stays off.
        assertTrue(activity.list.isEmpty());
        assertFalse(map(activity).isMyLocationEnabled());
        // After onDestroy, marking the member inactive must start no activity, so the screen no
        // longer reacts to status changes.
        activity.onDestroy();
        set("users/" + uid + "/status", "tidak aktif");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void mapTypeDialogAndKickOut() {
        String uid = member("andi", "aktif", "normal");
        // A click on the type button of an activity that has only been created, before its map is
        // ready, is made first to show that it does not fail.
        click(Robolectric.buildActivity(MapsActivity2.class, new Intent().putExtra("uidFocus", uid)).create().get(), R.id.map_image_type);
        MapsActivity2 activity = open(MapsActivity2.class, uid);
        GoogleMap map = map(activity);
        // Dialog positions 0 to 3 match GoogleMap types 1 to 4; for example, position 1 gives type
        // 2, satellite. The checked item is always the current type minus 1, and the loop ends on
        // 0 so the map returns to road, type 1.
        for (int position : new int[]{1, 2, 3, 0}) {
            click(activity, R.id.map_image_type);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("[Road, Sattelite, Terrain, Hybrid]", Arrays.toString(shadowOf(dialog).getItems()));
            assertEquals(map.getMapType() - 1, dialog.getListView().getCheckedItemPosition());
            shadowOf(dialog).clickOnItem(position);
            assertEquals(position + 1, map.getMapType());
        }
        set("users/" + uid + "/status", "tidak aktif");
        // Marking the member inactive while the map is open sends the user to BerandaActivity and
        // finishes the map.
        assertEquals(BerandaActivity.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
    }
}
