/*
 * Robolectric tests of BerandaActivity for a signed-in member. They cover the profile header, the
 * inactive panel, the member list with its search, the row and map buttons, the vehicle-status
 * dialog, sharing and update notices, the premium flag, logout, and the GPS and network prompts.
 * Each test creates members through AppTest.member, so the last one made is the viewer. It then
 * opens the screen with home and changes database paths with set, so the screen's listeners react.
 * Assertions read back views, toasts, dialogs, started intents and services, and database values.
 */
package com.dranolix.tovility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.dranolix.tovility.service.MyService;
import com.dranolix.tovility.util.AllMethods;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen. */
public class HomeTest extends AppTest {
    /**
     * The store address expected both in the share text and behind the update and info dialogs'
     * buttons.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=com.dranolix.tovility";

    /**
     * setup runs the lifecycle through resume; the extra idle lets the screen's first database
     * reads arrive.
     */
    static BerandaActivity home() {
        BerandaActivity activity = Robolectric.buildActivity(BerandaActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, so icons are compared by
     * resource and not by pixels.
     */
    static int icon(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Whether MyService is among the services started (or else stopped) since the last look. */
    static boolean myService(boolean started) {
        // Drains the shadow's queue of started or stopped service intents until one targets
        // MyService. Other intents, including those with no component, are consumed on the way, so
        // a later call with the same flag sees only newer intents.
        Intent intent;
        do {
            intent = started ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()
                    : shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        } while (intent != null && (intent.getComponent() == null || !intent.getComponent().getClassName().equals(MyService.class.getName())));
        return intent != null;
    }

    @SuppressWarnings("unchecked")
    static View row(BerandaActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.member_recycler_view);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static int rows(BerandaActivity activity) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(R.id.member_recycler_view)).getAdapter();
        // A RecyclerView with no adapter yet counts as zero rows.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void ownProfile() {
        // With nobody signed in, create alone is enough for the screen to send the user to
        // LoginActivity.
        assertEquals(LoginActivity.class.getName(), next(Robolectric.buildActivity(BerandaActivity.class).create().get()));
        String uid = member("andi", "aktif", "kopdar");
        BerandaActivity activity = home();
        // Expected header for "andi": polnum "B 41 XY", then name, city and province, then "#0014"
        // from the separate nra view.
        assertEquals("B 41 XY\nandi\nBandung\nJawa Barat #0014", text(root(activity), R.id.desc) + " " + text(root(activity), R.id.nra_beranda));
        assertEquals(R.mipmap.kopdar, icon(root(activity), R.id.status_kendaraan_image_view));
        // Opening the screen writes the app version "12.09" under the member's record.
        assertEquals("12.09", read("users/" + uid + "/version"));
        // The screen copies the profile into AllMethods' static fields: NRA carries the "#" prefix
        // and NRA1 does not.
        assertEquals("andi #0014 0014 Bandung na", AllMethods.name + " " + AllMethods.NRA + " " + AllMethods.NRA1
                + " " + AllMethods.region + " " + AllMethods.photo);
        assertNull(shadowOf(activity).getNextStartedActivity());
        set("users/" + uid + "/kota", null);
        assertEquals(UpdateActivity1.class.getName(), next(activity));
        assertEquals("Your Data Not Valid", ShadowToast.getTextOfLatestToast());
        // After onDestroy and sign-out, a further change must start no activity, so the screen's
        // listener no longer acts.
        activity.onDestroy();
        auth.signOut();
        set("users/" + uid + "/name", null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void inactiveAccountShowsPanelAndAsksAdmin() {
        String uid = member("andi", "tidak aktif", "normal");
        BerandaActivity activity = home();
        // Inactive members see the panel rlb in place of the member list.
        assertEquals(View.VISIBLE, shown(activity, R.id.rlb));
        assertEquals(View.GONE, shown(activity, R.id.member_recycler_view));
        assertEquals("andi #0014", text(root(activity), R.id.name_aktif) + " " + text(root(activity), R.id.nra_aktif));
        // The screen overwrites statuses/uid/statusKendaraan with the account status, here "tidak
        // aktif", although member wrote "normal".
        assertEquals("tidak aktif", read("statuses/" + uid + "/statusKendaraan"));
        // For an inactive account MyService is stopped and not started.
        assertTrue(myService(false));
        assertFalse(myService(true));
        click(activity, R.id.dummy_button);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The panel button opens a send link in the WhatsApp package, addressed to a fixed admin
        // number, with the member's name, nra and polnum in the text.
        assertEquals("com.whatsapp https://api.whatsapp.com/send?phone=6200000000000&text=Hai Admin TOVILITY App! Akun aplikasi saya a/n andi,"
                + " #0014, dengan Nopol : B 41 XYbelum aktif. minta tolong untuk di aktifkan. terima kasih", intent.getPackage() + " " + intent.getDataString());
        // checkActivities(true) makes startActivity throw when nothing resolves the intent; the
        // screen reports this with a toast instead of crashing.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(activity, R.id.dummy_button);
        assertEquals("WhatsApp tidak terpasang", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void activeAccountShowsMembersAndStartsService() {
        String uid = member("andi", "aktif", "normal");
        BerandaActivity activity = home();
        // VISIBLE is 0 while INVISIBLE is 4 and GONE is 8, so the sum of the two visibilities is 0
        // only when both views are visible.
        assertEquals(View.VISIBLE, shown(activity, R.id.member_recycler_view) + shown(activity, R.id.beranda_search_view));
        assertEquals(View.GONE, shown(activity, R.id.rlb));
        // For an active account the same statuses field is overwritten with "aktif".
        assertEquals("aktif", read("statuses/" + uid + "/statusKendaraan"));
        assertTrue(myService(true));
    }

    @Test
    public void memberListFollowsActiveMembers() {
        String budi = member("budi", "aktif", "sos");
        String cici = member("cici", "tidak aktif", "normal");
        member("andi", "aktif", "normal");
        BerandaActivity activity = home();
        // Only active members other than the viewer are listed: budi is active, cici is inactive
        // and andi is the viewer, so there is one row.
        assertEquals(1, rows(activity));
        View row = row(activity, 0);
        // The row shows the name in upper case, with polnum and nra in their own views.
        assertEquals("BUDI\nBandung\nJawa Barat B 41 XY #0014", text(row, R.id.desc) + " "
                + text(row, R.id.polnumb_list_text_view) + " " + text(row, R.id.nra_list_text_view));
        // sos and kopdar map to their own icons, "test" shows the otw icon and "beranda" shows
        // normal.
        String[] statuses = {"sos", "kopdar", "test", "beranda"};
        int[] icons = {R.mipmap.sos, R.mipmap.kopdar, R.mipmap.otw, R.mipmap.normal};
        for (int i = 0; i < statuses.length; i++) {
            set("users/" + budi + "/statusKendaraan", statuses[i]);
            // The list follows users live, so the row is rebuilt after each set before its icon is
            // read.
            assertEquals(statuses[i], icons[i], icon(row(activity, 0), R.id.status_kendaraan2_image_view));
        }
        set("users/" + cici + "/status", "aktif");
        // Activating cici adds a second row; making her inactive again and deleting budi empties
        // the list.
        assertEquals(2, rows(activity));
        set("users/" + cici + "/status", "tidak aktif");
        set("users/" + budi, null);
        assertEquals(0, rows(activity));
    }

    @Test
    public void searchFiltersAndHidesHeader() {
        member("budi", "aktif", "normal");
        member("rudianto", "aktif", "normal");
        set("users/" + member("dewinta", "aktif", "normal") + "/nra", "0777");
        // dewinta's nra was just set to "0777", and eko's polnum and nra are cleared next, so
        // every query also runs over a member who lacks those fields.
        String eko = member("eko", "aktif", "normal");
        set("users/" + eko + "/polnum", null);
        set("users/" + eko + "/nra", null);
        member("andi", "aktif", "normal");
        BerandaActivity activity = home();
        SearchView search = activity.findViewById(R.id.beranda_search_view);
        // Queries match polnum ignoring case ("b 41" against budi's "B 41 XY"), nra ("0777") and
        // name ("RUD"), and "zz" matches nothing. Only the first row is compared.
        for (String[] query : new String[][]{{"b 41", "budi"}, {"0777", "dewinta"}, {"RUD", "rudianto"}, {"zz", ""}}) {
            search.setQuery(query[0], false);
            String found = rows(activity) == 0 ? "" : text(row(activity, 0), R.id.desc).split("\n")[0].toLowerCase();
            assertEquals(query[0], query[1], found);
        }
        View field = search.findViewById(androidx.appcompat.R.id.search_src_text);
        // The focus listener of the SearchView's inner text field is called directly: gaining
        // focus hides the header rl, and losing focus shows it again.
        field.getOnFocusChangeListener().onFocusChange(field, true);
        assertEquals(View.GONE, shown(activity, R.id.rl));
        field.getOnFocusChangeListener().onFocusChange(field, false);
        assertEquals(View.VISIBLE, shown(activity, R.id.rl));
    }

    @Test
    public void rowWhatsAppButtonWritesToMember() {
        String budi = member("budi", "aktif", "normal");
        String rudi = member("rudi", "aktif", "normal");
        set("users/" + rudi + "/phone", "628777");
        member("andi", "aktif", "normal");
        BerandaActivity activity = home();
        // The test assumes rows follow uid order, so budi's row index comes from comparing the two
        // uids.
        int budiRow = budi.compareTo(rudi) < 0 ? 0 : 1;
        row(activity, budiRow).findViewById(R.id.whatsapp_image_view).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Budi's stored phone "08123" goes out as "+628123": a leading 0 is replaced by +62. The
        // text carries budi's name and city and the viewer's name, nra and city.
        assertEquals("com.whatsapp https://api.whatsapp.com/send?phone=+628123&text=from Tovility App. Hai om budi, Bandung. saya andi, #0014,"
                + " dariBandung.", intent.getPackage() + " " + intent.getDataString());
        // A number that does not start with 0, such as rudi's "628777", goes out unchanged.
        row(activity, 1 - budiRow).findViewById(R.id.whatsapp_image_view).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("phone=628777&"));
        set("users/" + rudi + "/phone", "");
        View rudiButton = row(activity, 1 - budiRow).findViewById(R.id.whatsapp_image_view);
        rudiButton.performClick();
        // An empty phone still opens the link, with an empty phone parameter.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("phone=&"));
        shadowOf(activity.getApplication()).checkActivities(true);
        rudiButton.performClick();
        assertEquals("WhatsApp tidak terpasang", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mapButtonsOpenSosOrNormalMap() {
        String budi = member("budi", "aktif", "sos");
        String andi = member("andi", "aktif", "normal");
        BerandaActivity activity = home();
        // A member in SOS opens MapsActivity with uidFocus set to that member; peek leaves the
        // intent queued for next to pop. Any other status opens MapsActivity2.
        row(activity, 0).findViewById(R.id.map2_image_view).performClick();
        assertEquals(budi, shadowOf(activity).peekNextStartedActivity().getStringExtra("uidFocus"));
        assertEquals(MapsActivity.class.getName(), next(activity));
        click(activity, R.id.map_image_view);
        assertEquals(andi, shadowOf(activity).peekNextStartedActivity().getStringExtra("uidFocus"));
        assertEquals(MapsActivity2.class.getName(), next(activity));
        set("users/" + budi + "/statusKendaraan", "normal");
        row(activity, 0).findViewById(R.id.map2_image_view).performClick();
        assertEquals(MapsActivity2.class.getName(), next(activity));
        set("users/" + andi + "/statusKendaraan", "sos");
        click(activity, R.id.map_image_view);
        assertEquals(MapsActivity.class.getName(), next(activity));
        set("users/" + andi + "/statusKendaraan", null);
        // next discards the activity started in reaction to the removed field, so the following
        // assertion sees the map button's own intent, which falls back to MapsActivity2.
        next(activity);
        click(activity, R.id.map_image_view);
        assertEquals(MapsActivity2.class.getName(), next(activity));
    }

    @Test
    public void markerStatusDialogWritesThreeRecords() {
        String uid = member("andi", "aktif", "normal");
        BerandaActivity activity = home();
        int[] choices = {R.id.kopdar_dialog_imageview, R.id.sos_dialog_imageview, R.id.normal_dialog_imageview};
        String[] values = {"kopdar", "sos", "normal"};
        String[] toasts = {"Status : Kopdar", "Status : SOS", "Status : Normal"};
        for (int i = 0; i < 3; i++) {
            // Each round reopens the dialog from the header icon. Each choice writes its value to
            // statuses, users and location, closes the dialog and shows a toast.
            click(activity, R.id.status_kendaraan_image_view);
            Dialog dialog = latestDialog();
            dialog.findViewById(choices[i]).performClick();
            // Read at once: the home screen's own listener then marks statuses "aktif" again.
            assertEquals(values[i], read("statuses/" + uid + "/statusKendaraan"));
            assertEquals(values[i], read("users/" + uid + "/statusKendaraan"));
            assertEquals(values[i], read("location/" + uid + "/statusKendaraan"));
            assertFalse(dialog.isShowing());
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // After the last choice, normal, the header icon shows the normal mipmap.
        assertEquals(R.mipmap.normal, icon(root(activity), R.id.status_kendaraan_image_view));
    }

    @Test
    public void shareInfoAndUpdateNotice() {
        member("andi", "aktif", "normal");
        BerandaActivity activity = home();
        click(activity, R.id.share_image_view);
        // The started intent is a chooser, and the ACTION_SEND intent sits in its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " Gabung ke Aplikasi tovility sekarang " + STORE, share.getAction() + " " + share.getStringExtra(Intent.EXTRA_TEXT));
        click(activity, R.id.info_image_view);
        Dialog info = latestDialog();
        assertEquals("Anda Menggunakan tovility App Versi 12.09.", text(info.getWindow().getDecorView(), android.R.id.message));
        // button1 is the dialog's positive button, which opens the store page.
        click(info.getWindow().getDecorView(), android.R.id.button1);
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
        set("update/update/update9", false);
        // With update9 false the info dialog is still the latest, so no new dialog opened; setting
        // update9 true makes the screen show the update dialog.
        assertEquals(info, latestDialog());
        set("update/update/update9", true);
        assertEquals("NEW VERSION AVAILABLE !!!!", text(latestDialog().getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
        click(latestDialog().getWindow().getDecorView(), android.R.id.button1);
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("Update", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void premiumFlagSwitchesAdAndUpgrade() {
        String uid = member("andi", "aktif", "normal");
        BerandaActivity activity = home();
        // Opening the screen writes premiumUser false and account "free" for a member who has
        // neither.
        assertEquals("false free", read("users/" + uid + "/premiumUser") + " " + read("users/" + uid + "/account"));
        assertEquals(View.VISIBLE, shown(activity, R.id.adView) + shown(activity, R.id.upgrade_image_view));
        click(activity, R.id.upgrade_image_view);
        // Confirming the upgrade dialog does not set premiumUser by itself.
        click(latestDialog().getWindow().getDecorView(), android.R.id.button1);
        assertEquals(false, read("users/" + uid + "/premiumUser"));
        set("users/" + uid + "/premiumUser", true);
        // The screen follows premiumUser: true writes account "premium" and hides the ad and the
        // upgrade button, and false reverses both.
        assertEquals("premium", read("users/" + uid + "/account"));
        assertEquals(View.GONE, shown(activity, R.id.adView));
        assertEquals(View.GONE, shown(activity, R.id.upgrade_image_view));
        set("users/" + uid + "/premiumUser", false);
        assertEquals("free", read("users/" + uid + "/account"));
        assertEquals(View.VISIBLE, shown(activity, R.id.adView) + shown(activity, R.id.upgrade_image_view));
    }

    @Test
    public void bothLogoutButtonsSignOut() {
        for (String status : new String[]{"aktif", "tidak aktif"}) {
            // The name length differs per round, giving "andi5" and "andi11", so each round
            // creates a separate member.
            String uid = member("andi" + status.length(), status, "normal");
            BerandaActivity activity = home();
            // Active accounts log out from the header icon and inactive ones from the panel's
            // button. Both mark statuses "keluar", sign out, stop MyService, open LoginActivity
            // and finish.
            click(activity, status.equals("aktif") ? R.id.logout_image_view : R.id.logout_button);
            assertEquals("keluar", read("statuses/" + uid + "/statusKendaraan"));
            assertNull(auth.getCurrentUser());
            assertEquals(LoginActivity.class.getName(), next(activity));
            assertTrue(myService(false));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void gpsPromptNoInternetToastAndBack() {
        member("andi", "aktif", "normal");
        Context app = RuntimeEnvironment.getApplication();
        // GPS is turned off and the active network removed before the screen opens.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        BerandaActivity activity = home();
        assertTrue(ShadowToast.showedToast("No Internet"));
        // With GPS off, the screen asks to enable it through an IntentSender with request code
        // REQUEST_LOCATION.
        assertEquals(BerandaActivity.REQUEST_LOCATION, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // RESULT_OK leads to the "Gps enabled" toast, and RESULT_CANCELED to "Gps Canceled".
        shadowOf(activity).callOnActivityResult(BerandaActivity.REQUEST_LOCATION, Activity.RESULT_OK, null);
        assertEquals("Gps enabled", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).callOnActivityResult(BerandaActivity.REQUEST_LOCATION, Activity.RESULT_CANCELED, null);
        assertEquals("Gps Canceled", ShadowToast.getTextOfLatestToast());
        // Back does not return to a previous screen: it launches the home-category intent and
        // finishes the activity.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }
}
