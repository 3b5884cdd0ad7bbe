/*
 * Tests the profile form UpdateActivity1. It checks that the member's data is loaded into six
 * fields, that saving writes the users, statuses and location records, and that the fields are
 * checked one by one before any save. It also checks that a picked photo's bytes are stored and
 * its URL is written to the user record. FIELDS holds the field ids in the order the tests read
 * and check them, and form() opens the screen and idles before the fields are read.
 */
package com.dranolix.tovility;

import static com.dranolix.tovility.AccountsTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** The profile form and its photo. */
public class ProfileTest extends AppTest {
    /**
     * This order is the order of the expected string in formFilledThenSaveWritesThreeRecords, and
     * it is the list cleared before the checks in formChecksFieldsInOrder.
     */
    static final int[] FIELDS = {R.id.update_nra, R.id.update_polnumb_edit_text, R.id.update_name_edit_text,
            R.id.update_number_edit_text, R.id.update_province_edit_text, R.id.kota_update_edit_text};

    static UpdateActivity1 form() {
        UpdateActivity1 activity = Robolectric.buildActivity(UpdateActivity1.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void formFilledThenSaveWritesThreeRecords() {
        String uid = member("andi", "aktif", "kopdar");
        UpdateActivity1 activity = form();
        StringBuilder shown = new StringBuilder();
        for (int field : FIELDS) {
            shown.append(((EditText) activity.findViewById(field)).getText()).append('|');
        }
        // The fields show NRA 0014, plate B 41 XY, name andi, phone 08123, province Jawa Barat and
        // city Bandung, which are the values member creates.
        assertEquals("0014|B 41 XY|andi|08123|Jawa Barat|Bandung|", shown.toString());
        type(activity, R.id.update_name_edit_text, "Andika");
        click(activity, R.id.update_button);
        Map<?, ?> user = (Map<?, ?>) read("users/" + uid);
        // Besides the new name, the save writes status "tidak aktif" and changes statusKendaraan
        // from "kopdar" to "normal". With no picked image, photo holds "na".
        assertEquals("Andika na tidak aktif normal andi@club.id", user.get("name") + " " + user.get("photo") + " "
                + user.get("status") + " " + user.get("statusKendaraan") + " " + user.get("email"));
        Map<?, ?> status = (Map<?, ?>) read("statuses/" + uid);
        assertEquals("Andika 0014 normal", status.get("name") + " " + status.get("nra") + " " + status.get("statusKendaraan"));
        // The location record holds every form field plus lat, Long and bearing at 0. The keys
        // appear sorted, with "Long" first because upper case sorts before lower case.
        assertEquals("{Long=0, bearing=0, kota=Bandung, lat=0, name=Andika, nra=0014, phone=08123, photo=na, polnum=B 41 XY,"
                + " province=Jawa Barat, status=tidak aktif, statusKendaraan=normal, uid=" + uid + "}", read("location/" + uid).toString());
        assertEquals("Data telah terupdate", ShadowToast.getTextOfLatestToast());
        // After the "Data telah terupdate" toast, the form moves on to BerandaActivity.
        assertEquals(BerandaActivity.class.getName(), next(activity));
    }

    @Test
    public void formChecksFieldsInOrder() {
        String uid = member("andi", "aktif", "normal");
        UpdateActivity1 activity = form();
        for (int field : FIELDS) {
            // Every field is emptied first, so each check meets an empty value in the field after
            // the one just fixed.
            type(activity, field, "");
        }
        String hint = AccountsTest.NRA_HINT;
        // An empty NRA and the five-digit "00651" are both expected to give the NRA hint before
        // any other field is checked, and "0065" is then accepted.
        AccountsTest.checksInOrder(activity, R.id.update_button, new Object[][]{
                {R.id.update_nra, "", hint, "00651"},
                {R.id.update_nra, "00651", hint, "0065"},
                {R.id.update_polnumb_edit_text, "", "Nopol tidak boleh kosong", "B 1 XY"},
                {R.id.update_name_edit_text, "", "nama tidak boleh kosong", "Andi"},
                {R.id.update_number_edit_text, "", "nomor tidak boleh kosong", "0812"},
                {R.id.update_province_edit_text, "", "Provinsi tidak boleh kosong", "Jawa Barat"},
                {R.id.kota_update_edit_text, "", "Kota tidak boleh kosong", "Bandung"}});
        // The stored name is still "andi", so none of the submits made during the checks changed
        // the user record.
        assertEquals("andi", read("users/" + uid + "/name"));
    }

    @Test
    public void pickedPhotoIsUploadedAndItsUrlWritten() throws Exception {
        String uid = member("andi", "aktif", "normal");
        UpdateActivity1 activity = form();
        click(activity, R.id.update_image_view);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(71, pick.requestCode);
        Intent chooser = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", chooser.getAction() + " " + chooser.getType());
        Uri picked = Uri.parse("content://media/external/images/1");
        // The 300 KiB of zeros carry one marked byte at index 7, so the later byte-for-byte
        // comparison notices a shortened or changed copy.
        byte[] bytes = new byte[300 * 1024];
        bytes[7] = 42;
        // Robolectric's content resolver serves the picked URI from these bytes, each time as a
        // new stream.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(bytes));
        // The result arrives with RESULT_OK and the picked URI as its data, the way a picker would
        // return it.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        click(activity, R.id.update_button);
        String photo = (String) read("users/" + uid + "/photo");
        // Here the stored photo URL is a file: URI, and the file it names must hold exactly the
        // picked bytes.
        assertTrue(photo, photo.startsWith("file:"));
        assertArrayEquals(bytes, Files.readAllBytes(new File(Uri.parse(photo).getPath()).toPath()));
        assertTrue(ShadowToast.showedToast("Uploaded"));
    }
}
