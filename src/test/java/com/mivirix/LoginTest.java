/*
 * Drives login end to end through MainActivity and PunchIn against the PunchService that AppTest
 * starts. It covers a fresh login, a returning user whose punch status comes from the service, a
 * rejected password and logging out. logIn and reopen are also used by PunchTest; each returns the
 * dashboard after next has settled its background calls. State passes between screens only through
 * the saved preferences, so the order of steps in each test matters.
 */
package com.mivirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /**
     * The text goes into the real fields and the button is clicked, so PunchIn gets the login only
     * through what MainActivity commits; next then starts the PunchIn intent that MainActivity
     * fired.
     */
    static PunchIn logIn(String username, String password) throws InterruptedException {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.txtuser.setText(username);
        main.txtpassword.setText(password);
        main.btlogin.performClick();
        return next(main, PunchIn.class);
    }

    @Test
    public void logInShowsTheEmployeeAndKeepsTheirDetails() throws Exception {
        PunchIn dashboard = logIn("asha", "asha123");
        // The expected name, id, type and range come from asha's row in the service's employee
        // list.
        assertEquals(" Hello Asha Rao ", dashboard.txtusername.getText().toString());
        assertEquals(1, prefs().getInt("UserId", 0));
        assertEquals("Office", prefs().getString("UserType", ""));
        // The range is stored as text; the positions PunchTest uses fall on either side of it.
        assertEquals("200", prefs().getString("PunchRange", ""));
        assertEquals("Punch IN", dashboard.btpunchin.getText().toString());
    }

    /**
     * With a login already stored, MainActivity must pass CheckDetails No without showing its
     * form; peek leaves the intent queued for next to take.
     */
    static PunchIn reopen() throws InterruptedException {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("No", shadowOf(main).peekNextStartedActivity().getStringExtra("CheckDetails"));
        return next(main, PunchIn.class);
    }

    void punch(String type) throws Exception {
        // Records a punch for employee 1 in the service directly, bypassing the app; the map is
        // copied into a HashMap because doPunch adds a date to it, which an immutable Map.of would
        // refuse.
        service.answer("doPunch", new HashMap<>(Map.of("employeeid", "1", "punchtype", type)));
    }

    @Test
    public void returningUserSeesTodaysPunchFromTheService() throws Exception {
        logIn("asha", "asha123");
        // With no punch today getStatus answers No, so the button offers Punch IN.
        assertEquals("Punch IN", reopen().btpunchin.getText().toString());

        punch("IN");
        // Saves the PunchMode that a punch through the app saves, with now as PunchDate, so the
        // elapsed-time text starts near zero.
        prefs().edit().putString("PunchMode", "PunchIn").putLong("PunchDate", System.currentTimeMillis()).commit();
        PunchIn dashboard = reopen();
        assertEquals("Punch OUT", dashboard.btpunchin.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two seconds the elapsed text must read 0:0:n, meaning zero hours, zero minutes and
        // some seconds.
        assertTrue(dashboard.timetxt.getText().toString().matches("0:0:\\d+"));
        // After onPause the timer must stop: the text cleared here has to stay empty through two
        // more seconds.
        dashboard.onPause();
        dashboard.timetxt.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", dashboard.timetxt.getText().toString());

        // Once today's last punch is OUT, reopening shows the Work finished dialog.
        punch("OUT");
        reopen();
        assertTrue(dialogText().contains("Work finished"));
    }

    @Test
    public void wrongPasswordFailsBackToTheLoginScreen() throws Exception {
        PunchIn dashboard = logIn("asha", "wrong");
        // The toast text is matched exactly, trailing space included.
        assertEquals("Login failed ", ShadowToast.getTextOfLatestToast());
        // A rejected login sends the user back to the login screen and finishes the dashboard.
        assertEquals(MainActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void logOutClearsTheLogin() throws Exception {
        PunchIn dashboard = logIn("asha", "asha123");
        // action_settings is the log-out item; the positive button of its confirm dialog carries
        // out the log-out.
        shadowOf(dashboard).clickMenuItem(R.id.action_settings);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Every preference is cleared, not just UserId, so the next start shows the login form.
        assertTrue(prefs().getAll().isEmpty());
        assertEquals(MainActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }
}
