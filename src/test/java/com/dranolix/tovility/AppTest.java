/*
 * Base for the Robolectric tests. Before each test it clears the cached FirebaseAuth,
 * FirebaseDatabase and FirebaseStorage objects and fetches db and auth again. It also offers
 * helpers to write and read database paths, create members, click views and report the next
 * started activity. Each helper that can start asynchronous work idles the main looper afterwards,
 * so callers can assert right after set, read or click.
 */
package com.dranolix.tovility;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/** Shared set-up: fresh stand-ins for each test, members made as the admin and other devices would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    FirebaseDatabase db;
    FirebaseAuth auth;

    @Before
    public void freshStandIns() throws Exception {
        // Reflection sets the static field named "instance" on each class to null, so the
        // getInstance calls below do not hand back the objects an earlier test used.
        for (Class<?> standIn : new Class<?>[]{FirebaseAuth.class, FirebaseDatabase.class, FirebaseStorage.class}) {
            Field instance = standIn.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        db = FirebaseDatabase.getInstance();
        auth = FirebaseAuth.getInstance();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A null value clears the path; idling lets the listeners of the screen under test react
     * before the caller's next line.
     */
    void set(String path, Object value) {
        db.getReference(path).setValue(value);
        idle();
    }

    /**
     * A single-value listener fills a one-slot array. The value is present only after idle has
     * delivered the callback, and it stays null if the path is empty or the read is cancelled.
     */
    Object read(String path) {
        Object[] value = new Object[1];
        db.getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }

    /** A member with complete records under users, statuses and location; the last one made is signed in. */
    String member(String name, String status, String statusKendaraan) {
        // Every member gets the password "rahasia", and auth.getUid right after creation is taken
        // as the new member's uid.
        auth.createUserWithEmailAndPassword(name + "@club.id", "rahasia");
        String uid = auth.getUid();
        Map<String, Object> user = new HashMap<>();
        user.put("uid", uid);
        user.put("name", name);
        // Values come from the name's length: for "andi" (length 4) polnum is "B 41 XY" and nra is
        // "00" + 14, that is "0014".
        user.put("polnum", "B " + name.length() + "1 XY");
        user.put("nra", "00" + (10 + name.length()));
        user.put("kota", "Bandung");
        user.put("province", "Jawa Barat");
        user.put("phone", "08123");
        user.put("photo", "na");
        user.put("status", status);
        user.put("statusKendaraan", statusKendaraan);
        set("users/" + uid, user);
        set("statuses/" + uid, user);
        // The coordinates are added after the users and statuses writes, so only location carries
        // them; for "andi", lat is "-6.4".
        user.put("lat", "-6." + name.length());
        user.put("Long", "107.6");
        set("location/" + uid, user);
        return uid;
    }

    /** The class of the next activity started from there. */
    static String next(Activity activity) {
        // Pops the intent from the shadow's queue, so each call moves on to the next started
        // activity; it throws a NullPointerException when no activity was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    /**
     * performClick runs the listener at once, and idle then flushes anything it posted to the main
     * looper.
     */
    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }
}
