/*
 * Launches the console screen under Robolectric and waits until its clock view shows text. It then
 * prints the application and screen class names and every text Device.texts gathers from the
 * screen, and asserts the application's class.
 */
package com.zenrimex.carcamcorder;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zenrimex.carcamcorder.core.ConsoleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its launcher does (README: mvn -B -q test -Dtest=AppStart) and prints what
 * the console screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        Device.setUp(true);
        ConsoleActivity console = Robolectric.buildActivity(ConsoleActivity.class).setup().get();
        TextView clock = console.findViewById(com.zenrimex.carcamcorder.core.R.id.localTime);
        // Blocks until the clock has been filled, so the printed texts reflect a screen that has
        // finished its first update.
        Device.waitFor(() -> clock.getText().length() > 0);
        System.out.println("Application: " + console.getApplication().getClass().getName());
        System.out.println("Screen: " + console.getClass().getName());
        for (String text : Device.texts(console)) {
            System.out.println("  " + text.replace('\n', ' '));
        }
        // Fails unless the application Robolectric created for the app is MyApplication.
        assertTrue(console.getApplication() instanceof MyApplication);
    }
}
