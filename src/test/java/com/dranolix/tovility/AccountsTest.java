package com.dranolix.tovility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


/** The start for a signed-in user, sign-in and registration. */
public class AccountsTest extends AppTest {
    /**
     * Replaces the field's whole text; the cast fails if the id does not belong to an EditText.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Null means the field shows no error; checksInOrder relies on this to prove a later field was
     * not checked yet.
     */
    static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    /**
     * Builds a new LoginActivity on each call; click idles the main looper, so work the sign-in
     * posted there has run before the caller asserts.
     */
    LoginActivity login(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.email_edit_text, email);
        type(activity, R.id.password_edit_text, password);
        click(activity, R.id.login_button);
        return activity;
    }

    @Test
    public void signedInUserGoesStraightHome() {
        member("andi", "aktif", "normal");
        // No sign-out before this, so the member just made is still signed in and onCreate goes
        // straight on to BerandaActivity.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(BerandaActivity.class.getName(), next(activity));
    }

    @Test
    public void signInOpensHome() {
        String uid = member("andi", "aktif", "normal");
        auth.signOut();
        // auth.getUid matches the uid from member only if this email and password signed that same
        // account in.
        LoginActivity activity = login("andi@club.id", "rahasia");
        assertEquals(uid, auth.getUid());
        assertEquals(BerandaActivity.class.getName(), next(activity));
    }

    @Test
    public void signInRefusalsAndRegisterLink() {
        member("andi", "aktif", "normal");
        auth.signOut();
        // A known email with a wrong password and an unknown email must give the same toast, and
        // neither may leave anyone signed in.
        login("andi@club.id", "salah99");
        assertEquals("Login gagal. Email atau password salah", ShadowToast.getTextOfLatestToast());
        // The reset keeps the next assertion from passing on the toast left by the first attempt.
        ShadowToast.reset();
        login("budi@club.id", "rahasia");
        assertEquals("Login gagal. Email atau password salah", ShadowToast.getTextOfLatestToast());
        assertNull(auth.getCurrentUser());
        // The email is checked before the password, so only the email field carries an error here.
        LoginActivity activity = login("", "rahasia");
        assertEquals("Email tidak boleh kosong", error(activity, R.id.email_edit_text));
        activity = login("andi@club.id", "");
        assertEquals("Password tidak boleh kosong", error(activity, R.id.password_edit_text));
        click(activity, R.id.register_textview);
        assertEquals(RegisterActivity.class.getName(), next(activity));
    }

    /** Each click reports only the first failing field; the field is then mended and the next one shows. */
    static void checksInOrder(Activity activity, int button, Object[][] steps) {
        for (int i = 0; i < steps.length; i++) {
            Object[] step = steps[i];
            type(activity, (int) step[0], (String) step[1]);
            click(activity, button);
            // String.valueOf turns the CharSequence error into a String, so the comparison is by
            // text and not by object type.
            assertEquals(step[2], String.valueOf(error(activity, (int) step[0])));
            // Runs only when the next step targets a different field: that field must still have
            // no error, which proves the check stopped at the first failure.
            if (i + 1 < steps.length && (int) steps[i + 1][0] != (int) step[0]) {
                assertNull(error(activity, (int) steps[i + 1][0]));
            }
            type(activity, (int) step[0], (String) step[3]);
        }
    }

    /**
     * The empty NRA and the five-digit "00651" both expect this same hint, so the table cannot
     * tell those two refusals apart by message.
     */
    static final String NRA_HINT = "isikan hanya 4 angka tanpa contoh 0065";

    @Test
    public void registerChecksFieldsInOrder() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        checksInOrder(activity, R.id.register_button, new Object[][]{
                {R.id.email_register_edit_text, "", "Email tidak boleh kosong", "andi"},
                {R.id.email_register_edit_text, "andi", "Email tidak valid", "andi@club.id"},
                {R.id.password_register_edit_text, "", "Password tidak boleh kosong", "12345"},
                {R.id.password_register_edit_text, "12345", "Password minimal terdiri dari 6 karakter", "123456"},
                {R.id.nra_edit_text, "", NRA_HINT, "00651"},
                {R.id.nra_edit_text, "00651", NRA_HINT, "0065"},
                {R.id.polnumb_edit_text, "", "Nopol tidak boleh kosong", "B 1 XY"},
                {R.id.name_edit_text, "", "nama tidak boleh kosong", "Andi"},
                {R.id.number_edit_text, "", "nomor tidak boleh kosong", "0812"},
                {R.id.province_edit_text, "", "Provinsi tidak boleh kosong", "Jawa Barat"},
                {R.id.kota_edit_text, "", "Kota tidak boleh kosong", "Bandung"}});
        // Every field is valid after the walk, but no click follows the last mend, so nothing is
        // registered: there is no user and no users node.
        assertNull(auth.getCurrentUser());
        assertNull(read("users"));
    }

    /**
     * Fills every field with valid values; callers vary only the email.
     */
    RegisterActivity register(String email) {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(activity, R.id.email_register_edit_text, email);
        type(activity, R.id.password_register_edit_text, "rahasia");
        type(activity, R.id.nra_edit_text, "0065");
        type(activity, R.id.polnumb_edit_text, "B 1 XY");
        type(activity, R.id.name_edit_text, "Andi");
        type(activity, R.id.number_edit_text, "0812");
        type(activity, R.id.province_edit_text, "Jawa Barat");
        type(activity, R.id.kota_edit_text, "Bandung");
        click(activity, R.id.register_button);
        return activity;
    }

    @Test
    public void registerWritesThreeRecordsAndSignsOut() {
        RegisterActivity activity = register("andi@club.id");
        // Registration leaves nobody signed in, so the test signs in by itself to learn the new
        // uid.
        assertNull(auth.getCurrentUser());
        auth.signInWithEmailAndPassword("andi@club.id", "rahasia");
        String uid = auth.getUid();
        // The expected strings list the keys in sorted order, with uppercase "Long" before the
        // lowercase keys. A new account starts as "tidak aktif", photo "na", statusKendaraan
        // "normal", and its location starts at 0 with bearing 0.
        assertEquals("{email=andi@club.id, kota=Bandung, name=Andi, nra=0065, phone=0812, photo=na, polnum=B 1 XY, province=Jawa Barat,"
                + " status=tidak aktif, statusKendaraan=normal, uid=" + uid + "}", read("users/" + uid).toString());
        assertEquals("{name=Andi, nra=0065, statusKendaraan=normal}", read("statuses/" + uid).toString());
        assertEquals("{Long=0, bearing=0, lat=0, name=Andi, nra=0065, polnum=B 1 XY, status=tidak aktif, statusKendaraan=normal, uid="
                + uid + "}", read("location/" + uid).toString());
        assertEquals(LoginActivity.class.getName(), next(activity));
        assertEquals("Registrasi Sukses. AKUN ANDA BELUM AKTIF, Silahkan hubungi admin App untuk diaktifkan", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerWithTakenEmailFails() {
        member("andi", "aktif", "normal");
        auth.signOut();
        RegisterActivity activity = register("andi@club.id");
        // The email is already taken by member, so registration fails with this toast and no
        // activity is started.
        assertEquals("Registrasi gagal. Silahkan ulangi kembali", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
