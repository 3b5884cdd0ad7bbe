package com.dranolix.tovility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTest {
    BerandaActivity home() {
        BerandaActivity activity = Robolectric.buildActivity(BerandaActivity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void ownProfile() {
        member("budi", "aktif", "normal");
        String uid = member("andi", "aktif", "kopdar");
        BerandaActivity activity = home();
        assertEquals("B 41 XY\nandi\nBandung\nJawa Barat", ((TextView) activity.findViewById(R.id.desc)).getText().toString());
        System.out.println(read("users/" + uid));
        System.out.println(read("statuses/" + uid));
        System.out.println(shadowOf(activity).getNextStartedActivity());
        System.out.println(shadowOf(activity).getNextStartedService());
    }
}
