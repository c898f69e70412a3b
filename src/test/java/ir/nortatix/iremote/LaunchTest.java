/*
 * A single test covers launch. A splash that is paused before its delay ends starts nothing. A
 * splash left running opens Main, which shows the empty-list text and a four-digit user id. A
 * second Main shows the same id.
 */
package ir.nortatix.iremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.nortatix.iremote.controller.activity.MainActivity;
import ir.nortatix.iremote.controller.activity.SplashActivity;

/** The launcher opens Main, which lists the saved servers (none here) and keeps a user id. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashOpensMainWithEmptyListAndUserId() throws Exception {
        TestSupport.startDevice("12345678", "87654321");
        // Leaving the splash before its delay ends (home, back) opens nothing afterwards.
        Robolectric.buildActivity(SplashActivity.class).setup().pause();
        // Waits 2.5 seconds of real time, longer than the splash delay this test relies on.
        Thread.sleep(2500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // This splash is not paused, so after the same wait it starts Main.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Thread.sleep(2500);
        MainActivity main = TestSupport.follow(MainActivity.class);
        TextView empty = main.findViewById(R.id.txtEmptyList);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(main.getString(R.string.empty_server_text), empty.getText().toString());
        String userId = ((TextView) main.findViewById(R.id.txtUserID)).getText().toString();
        // The user id is exactly four digits.
        assertTrue(userId.matches("\\d{4}"));

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second Main reuses the id it kept instead of making a new one.
        assertEquals(userId, ((TextView) again.findViewById(R.id.txtUserID)).getText().toString());
    }
}
