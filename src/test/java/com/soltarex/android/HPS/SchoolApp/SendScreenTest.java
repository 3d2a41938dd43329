/*
 * Abstract Robolectric base for the tests of the two send screens; each subclass passes its
 * screen's class and the list screen that Up should start, then inherits the helper steps and the
 * three shared tests. The servers start once per test class and stop after it, and every test
 * signs in first. The helpers drive the screen only through its views, by id: open builds the
 * screen, write and attach fill it in, and confirmUpload and send press dialog buttons and wait
 * for the resulting request. open must run first, since every other helper reads the screen field
 * it sets.
 */
package com.soltarex.android.HPS.SchoolApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.StandIns;

/** What both send screens share: the stand-ins, the session, attaching, sending, and the rules of job 10. */
@RunWith(RobolectricTestRunner.class)
public abstract class SendScreenTest<A extends Activity> {
    /**
     * Used both to build the screen and, in the server-error test, as the activity that Retry is
     * expected to start again.
     */
    private final Class<A> screenClass;
    /**
     * The activity that the Up (home) menu item is expected to start.
     */
    private final Class<? extends Activity> listScreen;
    protected A screen;

    protected SendScreenTest(Class<A> screenClass, Class<? extends Activity> listScreen) {
        this.screenClass = screenClass;
        this.listScreen = listScreen;
    }

    @BeforeClass
    public static void startServers() throws Exception {
        Host.startServers();
    }

    @AfterClass
    public static void stopServers() {
        Host.stopServers();
    }

    @Before
    public void signIn() {
        Host.signIn();
    }

    /** Starts the screen as the host does, and waits for its first request. */
    protected void open() throws InterruptedException {
        screen = Robolectric.buildActivity(screenClass).setup().get();
        Host.awaitProgress();
    }

    protected TextView text(int id) {
        return (TextView) screen.findViewById(id);
    }

    protected void write(String title, String message) {
        text(R.id.editText).setText(title);
        text(R.id.editDes).setText(message);
    }

    protected void submit() {
        text(R.id.txtsubmit).performClick();
    }

    /** Taps the attach field and picks an item of its chooser. */
    protected void attach(int item) {
        screen.findViewById(R.id.uploadattch).performClick();
        // Acts on whatever alert dialog was shown last, so the tap must have opened the chooser;
        // on a 2g network it would be the switch prompt instead.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    protected void confirmUpload() throws InterruptedException {
        // The submit button belongs to the upload dialog shown last, so this only works right
        // after attach has opened it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        Host.awaitProgress();
    }

    /** Submits, answers OK to the question, and returns what the service stored in the table. */
    protected JSONObject send(String table, String question) throws InterruptedException {
        // Counted before submitting so the new row's index is known: with 2 rows before, it
        // expects 3 afterwards and returns stored.get(2).
        int before = StandIns.stored(table).size();
        submit();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation dialog reuses the txtRe_enter_Password view to show its question, which
        // must equal the expected text exactly.
        assertEquals(question, ((TextView) confirm.findViewById(R.id.txtRe_enter_Password)).getText().toString());
        confirm.findViewById(R.id.btnOK).performClick();
        Host.awaitProgress();
        List<JSONObject> stored = StandIns.stored(table);
        assertEquals(before + 1, stored.size());
        return stored.get(before);
    }

    @Test
    public void attachAsksToSwitchOn2gOnly() throws Exception {
        // An EDGE mobile network counts as 2g, so the tap gives the switch prompt; after the
        // network changes to LTE, the same screen shows the chooser, which shows the network is
        // checked on each tap.
        Host.network(ConnectivityManager.TYPE_MOBILE, "MOBILE", TelephonyManager.NETWORK_TYPE_EDGE);
        open();
        screen.findViewById(R.id.uploadattch).performClick();
        assertEquals("Your current mode is 2g. Please switch to 3g/4g.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Host.network(ConnectivityManager.TYPE_MOBILE, "MOBILE", TelephonyManager.NETWORK_TYPE_LTE);
        screen.findViewById(R.id.uploadattch).performClick();
        assertEquals("Add Photo!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void serverErrorShowsTheErrorMessageWithRetry() throws Exception {
        // With the servers down, the screen's first request fails; finally restarts them so later
        // tests, and the stop in @AfterClass, still find them running.
        Host.stopServers();
        try {
            open();
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Error Message", shadowOf(shown).getTitle().toString());
            assertEquals(Util.ErrorResonseMsg, shadowOf(shown).getMessage().toString());
            // The positive button (Retry) is expected to start this same screen class again.
            shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Host.idle();
            assertEquals(screenClass.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        } finally {
            Host.startServers();
        }
    }

    @Test
    public void upLeavesForTheListAndNoUserGoesToSplash() throws Exception {
        open();
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals(listScreen.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // Each of null, the empty string and the text "null" must count as signed out: a freshly
        // built screen starts SplashScreen and finishes.
        for (String user : new String[]{null, "", "null"}) {
            Util.UserID = user;
            A signedOut = Robolectric.buildActivity(screenClass).setup().get();
            assertEquals(SplashScreen.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());
            assertTrue(signedOut.isFinishing());
        }
    }
}
