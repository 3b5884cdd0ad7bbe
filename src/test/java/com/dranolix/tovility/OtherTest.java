/*
 * Tests the chat button's placeholder screen and three helpers: the host taken from a link by
 * HtmlUtils, the order in which ModelUtils lists an IChannel tree, and how TintedMenuInflater
 * tints menu icons.
 */
package com.dranolix.tovility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.dranolix.tovility.app.MumlaActivity;
import com.dranolix.tovility.util.HtmlUtils;
import com.dranolix.tovility.util.ModelUtils;
import com.dranolix.tovility.util.TintedMenuInflater;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;

import se.lublin.humla.model.IChannel;

/** The voice-chat screen and the public helpers. */
public class OtherTest extends AppTest {
    @Test
    public void chatButtonOpensVoiceChatScreen() {
        member("andi", "aktif", "normal");
        BerandaActivity home = HomeTest.home();
        click(home, R.id.chat_beranda);
        // Robolectric records the intent started by the chat button but does not launch it, so the
        // test builds MumlaActivity from that intent and reads the first view of its content.
        Activity chat = Robolectric.buildActivity(MumlaActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Voice chat is not available in this build.", ((TextView) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
    }

    @Test
    public void hostnameFromLink() {
        // An absolute https link gives its host. A file link, a host containing a space and a link
        // with no scheme each give null.
        assertEquals("www.example.org", HtmlUtils.getHostnameFromLink("https://www.example.org/a?b=c"));
        assertNull(HtmlUtils.getHostnameFromLink("file:///tmp/a"));
        assertNull(HtmlUtils.getHostnameFromLink("http://exa mple.org"));
        assertNull(HtmlUtils.getHostnameFromLink("www.example.org"));
    }

    @Test
    public void channelListIsRootFirstSkippingNulls() {
        // IChannel is used here as a one-method interface that returns sub-channels, so lambdas
        // build the tree: root holds branch, null and last, and branch holds leaf and null.
        IChannel leaf = Collections::emptyList;
        IChannel branch = () -> Arrays.asList(leaf, null);
        IChannel last = Collections::emptyList;
        IChannel root = () -> Arrays.asList(branch, null, last);
        // The expected list is in pre-order: each channel comes before its children, children keep
        // their list order, and nulls are skipped, giving root, branch, leaf, last.
        assertEquals(Arrays.asList(root, branch, leaf, last), ModelUtils.getChannelList(root));
    }

    @Test
    public void tintedMenuInflaterTintsTopLevelIconsWithTitleColour() {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ColorDrawable top = new ColorDrawable(Color.GRAY);
        ColorDrawable inner = new ColorDrawable(Color.GRAY);
        Menu menu = new MenuBuilder(activity);
        // This inflater ignores the resource id and adds one top-level item and one submenu item,
        // each with an icon, so resource 0 is never looked up.
        new TintedMenuInflater(activity, new MenuInflater(activity) {
            @Override
            public void inflate(int menuRes, Menu into) {
                into.add("top").setIcon(top);
                into.addSubMenu("more").add("inner").setIcon(inner);
            }
        }).inflate(0, menu);
        // The title style's ?android:textColorPrimary, resolved in the app's light theme.
        assertEquals(new PorterDuffColorFilter(0xDE000000, PorterDuff.Mode.MULTIPLY), top.getColorFilter());
        // Only the top-level icon is tinted; the icon inside the submenu keeps no colour filter.
        assertNull(inner.getColorFilter());
    }
}
