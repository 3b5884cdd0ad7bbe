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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.dranolix.tovility.service.MyService;
import com.dranolix.tovility.util.AllMethods;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 4 to 15: the home screen. */
public class HomeTest extends AppTest {
    static BerandaActivity home() {
        BerandaActivity activity = Robolectric.buildActivity(BerandaActivity.class).setup().get();
        idle();
        return activity;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    static int icon(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static List<Intent> startedServices() {
        List<Intent> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            started.add(intent);
        }
        return started;
    }

    static boolean isMyService(Intent intent) {
        return intent != null && intent.getComponent() != null
                && intent.getComponent().getClassName().equals(MyService.class.getName());
    }

    @Test
    public void ownProfile() {
        String uid = member("andi", "aktif", "kopdar");
        BerandaActivity activity = home();
        assertEquals("B 41 XY\nandi\nBandung\nJawa Barat", text(root(activity), R.id.desc));
        assertEquals("#0014", text(root(activity), R.id.nra_beranda));
        assertEquals(R.mipmap.kopdar, icon(root(activity), R.id.status_kendaraan_image_view));
        assertEquals("12.09", read("users/" + uid + "/version"));
        assertEquals("andi #0014 0014 Bandung na", AllMethods.name + " " + AllMethods.NRA + " " + AllMethods.NRA1
                + " " + AllMethods.region + " " + AllMethods.photo);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void incompleteRecordOpensProfileForm() {
        String uid = member("andi", "aktif", "normal");
        set("users/" + uid + "/kota", null);
        BerandaActivity activity = home();
        assertEquals(UpdateActivity1.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Your Data Not Valid", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inactiveAccountShowsPanelAndAsksAdmin() {
        String uid = member("andi", "tidak aktif", "normal");
        BerandaActivity activity = home();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlb).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.member_recycler_view).getVisibility());
        assertEquals("andi #0014", text(root(activity), R.id.name_aktif) + " " + text(root(activity), R.id.nra_aktif));
        assertEquals("tidak aktif", read("statuses/" + uid + "/statusKendaraan"));
        assertTrue(isMyService(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()));
        assertFalse(startedServices().stream().anyMatch(HomeTest::isMyService));
        click(activity, R.id.dummy_button);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", intent.getPackage());
        assertEquals("https://api.whatsapp.com/send?phone=6200000000000&text=Hai Admin TOVILITY App! Akun aplikasi saya a/n andi, #0014,"
                + " dengan Nopol : B 41 XYbelum aktif. minta tolong untuk di aktifkan. terima kasih", intent.getDataString());
    }

    @Test
    public void activeAccountShowsMembersAndStartsService() {
        String uid = member("andi", "aktif", "normal");
        BerandaActivity activity = home();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.member_recycler_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.beranda_search_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rlb).getVisibility());
        assertEquals("aktif", read("statuses/" + uid + "/statusKendaraan"));
        assertTrue(startedServices().stream().anyMatch(HomeTest::isMyService));
    }

    @SuppressWarnings("unchecked")
    static RecyclerView.ViewHolder row(BerandaActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.member_recycler_view);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    static int rows(BerandaActivity activity) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(R.id.member_recycler_view)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    @Test
    public void memberListFollowsActiveMembers() {
        String budi = member("budi", "aktif", "sos");
        String cici = member("cici", "tidak aktif", "normal");
        member("andi", "aktif", "normal");
        BerandaActivity activity = home();
        assertEquals(1, rows(activity));
        View view = row(activity, 0).itemView;
        assertEquals("BUDI\nBandung\nJawa Barat B 41 XY #0014", text(view, R.id.desc) + " "
                + text(view, R.id.polnumb_list_text_view) + " " + text(view, R.id.nra_list_text_view));
        assertEquals(R.mipmap.sos, icon(view, R.id.status_kendaraan2_image_view));
        set("users/" + budi + "/statusKendaraan", "kopdar");
        assertEquals(R.mipmap.kopdar, icon(row(activity, 0).itemView, R.id.status_kendaraan2_image_view));
        set("users/" + cici + "/status", "aktif");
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
        member("andi", "aktif", "normal");
        BerandaActivity activity = home();
        SearchView search = activity.findViewById(R.id.beranda_search_view);
        String[][] cases = {{"b 41", "budi"}, {"0777", "dewinta"}, {"RUD", "rudianto"}, {"zz", ""}};
        for (String[] query : cases) {
            search.setQuery(query[0], false);
            String found = rows(activity) == 0 ? "" : text(row(activity, 0).itemView, R.id.desc).split("\n")[0].toLowerCase();
            assertEquals(query[0], query[1], found);
        }
        View field = search.findViewById(androidx.appcompat.R.id.search_src_text);
        field.getOnFocusChangeListener().onFocusChange(field, true);
        assertEquals(View.GONE, activity.findViewById(R.id.rl).getVisibility());
        field.getOnFocusChangeListener().onFocusChange(field, false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl).getVisibility());
    }

    @Test
    public void rowWhatsAppButtonWritesToMember() {
        String budi = member("budi", "aktif", "normal");
        String rudi = member("rudi", "aktif", "normal");
        set("users/" + rudi + "/phone", "628777");
        member("andi", "aktif", "normal");
        BerandaActivity activity = home();
        int budiRow = budi.compareTo(rudi) < 0 ? 0 : 1;
        row(activity, budiRow).itemView.findViewById(R.id.whatsapp_image_view).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", intent.getPackage());
        assertEquals("https://api.whatsapp.com/send?phone=+628123&text=from Tovility App. Hai om budi, Bandung. saya andi, #0014, dariBandung.",
                intent.getDataString());
        row(activity, 1 - budiRow).itemView.findViewById(R.id.whatsapp_image_view).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("phone=628777&"));
    }

    @Test
    public void mapButtonsOpenSosOrNormalMap() {
        String budi = member("budi", "aktif", "sos");
        String andi = member("andi", "aktif", "normal");
        BerandaActivity activity = home();
        row(activity, 0).itemView.findViewById(R.id.map2_image_view).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName() + " " + budi, intent.getComponent().getClassName() + " " + intent.getStringExtra("uidFocus"));
        click(activity, R.id.map_image_view);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsActivity2.class.getName() + " " + andi, intent.getComponent().getClassName() + " " + intent.getStringExtra("uidFocus"));
        set("users/" + budi + "/statusKendaraan", "normal");
        row(activity, 0).itemView.findViewById(R.id.map2_image_view).performClick();
        assertEquals(MapsActivity2.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        set("users/" + andi + "/statusKendaraan", "sos");
        click(activity, R.id.map_image_view);
        assertEquals(MapsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void markerStatusDialogWritesThreeRecords() {
        String uid = member("andi", "aktif", "normal");
        BerandaActivity activity = home();
        List<Object> statuses = new ArrayList<>();
        db.getReference("statuses/" + uid + "/statusKendaraan").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                statuses.add(dataSnapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        int[] choices = {R.id.kopdar_dialog_imageview, R.id.sos_dialog_imageview, R.id.normal_dialog_imageview};
        String[] values = {"kopdar", "sos", "normal"};
        String[] toasts = {"Status : Kopdar", "Status : SOS", "Status : Normal"};
        for (int i = 0; i < 3; i++) {
            click(activity, R.id.status_kendaraan_image_view);
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(choices[i]).performClick();
            idle();
            assertFalse(dialog.isShowing());
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(values[i], read("users/" + uid + "/statusKendaraan"));
            assertEquals(values[i], read("location/" + uid + "/statusKendaraan"));
            assertTrue(statuses.contains(values[i]));
        }
        assertEquals(R.mipmap.normal, icon(root(activity), R.id.status_kendaraan_image_view));
    }

    static androidx.appcompat.app.AlertDialog latestDialog() {
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    static final String STORE = "https://play.google.com/store/apps/details?id=com.dranolix.tovility";

    @Test
    public void shareInfoAndUpdateNotice() {
        String uid = member("andi", "aktif", "normal");
        BerandaActivity activity = home();
        click(activity, R.id.share_image_view);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " Gabung ke Aplikasi tovility sekarang https://play.google.com/store/apps/details?id=com.dranolix.tovility",
                share.getAction() + " " + share.getStringExtra(Intent.EXTRA_TEXT));
        click(activity, R.id.info_image_view);
        assertEquals("Anda Menggunakan tovility App Versi 12.09.", text(latestDialog().getWindow().getDecorView(), android.R.id.message));
        Dialog info = latestDialog();
        click(info.getWindow().getDecorView(), android.R.id.button1);
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
        set("update/update/update9", false);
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
        assertEquals(false, read("users/" + uid + "/premiumUser"));
        assertEquals("free", read("users/" + uid + "/account"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        click(activity, R.id.upgrade_image_view);
        click(latestDialog().getWindow().getDecorView(), android.R.id.button1);
        assertEquals(false, read("users/" + uid + "/premiumUser"));
        set("users/" + uid + "/premiumUser", true);
        assertEquals("premium", read("users/" + uid + "/account"));
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.upgrade_image_view).getVisibility());
        set("users/" + uid + "/premiumUser", false);
        assertEquals("free", read("users/" + uid + "/account"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.upgrade_image_view).getVisibility());
    }

    @Test
    public void bothLogoutButtonsSignOut() {
        for (String status : new String[]{"aktif", "tidak aktif"}) {
            String uid = member("andi" + status.length(), status, "normal");
            BerandaActivity activity = home();
            startedServices();
            click(activity, status.equals("aktif") ? R.id.logout_image_view : R.id.logout_button);
            assertEquals("keluar", read("statuses/" + uid + "/statusKendaraan"));
            assertNull(auth.getCurrentUser());
            assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(isMyService(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void gpsPromptNoInternetToastAndBack() {
        member("andi", "aktif", "normal");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        BerandaActivity activity = home();
        assertTrue(ShadowToast.showedToast("No Internet"));
        assertEquals(BerandaActivity.REQUEST_LOCATION, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        shadowOf(activity).callOnActivityResult(BerandaActivity.REQUEST_LOCATION, Activity.RESULT_OK, null);
        assertEquals("Gps enabled", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).callOnActivityResult(BerandaActivity.REQUEST_LOCATION, Activity.RESULT_CANCELED, null);
        assertEquals("Gps Canceled", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }
}
