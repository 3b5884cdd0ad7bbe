/*
 * Finds the app's launcher activity through the package manager and starts it with Robolectric. It
 * prints the text of every visible TextView to standard output and checks that the launcher is
 * LoginActivity and that it shows "Login".
 */
package com.dranolix.tovility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The README's start command: opens the manifest's launcher and prints its texts. */
public class StartTest extends AppTest {
    @Test
    public void launcherShowsSignInScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        StringBuilder texts = new StringBuilder();
        print(activity.getWindow().getDecorView(), texts);
        System.out.print(texts);
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(texts.toString(), texts.toString().contains("Login"));
    }

    /**
     * Walks the view tree depth-first, and an empty TextView prints its hint in brackets. A hidden
     * container's children are still visited, but isShown is false for them too, so they print
     * nothing.
     */
    private static void print(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            out.append(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
