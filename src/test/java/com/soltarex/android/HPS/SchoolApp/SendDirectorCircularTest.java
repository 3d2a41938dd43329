package com.soltarex.android.HPS.SchoolApp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class SendDirectorCircularTest {
    private SendDirectorCircular screen;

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

    private void open() throws InterruptedException {
        screen = Robolectric.buildActivity(SendDirectorCircular.class).setup().get();
        Host.awaitProgress();
    }

    private TextView text(int id) {
        return (TextView) screen.findViewById(id);
    }

    private ListAdapter principalsDialog() {
        screen.findViewById(R.id.spi_arr3).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listsenddigital);
        return list.getAdapter();
    }

    private CheckBox box(ListAdapter principals, int position) {
        return (CheckBox) principals.getView(position, null, null).findViewById(R.id.AAkbx);
    }

    private String name(ListAdapter principals, int position) {
        return ((TextView) principals.getView(position, null, null).findViewById(R.id.classn)).getText().toString();
    }

    private void closeDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancelDetailsDialog).performClick();
    }

    private void submit() {
        text(R.id.txtsubmit).performClick();
    }

    private List<JSONObject> send() throws InterruptedException {
        int before = StandIns.stored("circulars").size();
        submit();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to Send ?",
                ((TextView) confirm.findViewById(R.id.txtRe_enter_Password)).getText().toString());
        confirm.findViewById(R.id.btnOK).performClick();
        Host.awaitProgress();
        List<JSONObject> stored = StandIns.stored("circulars");
        assertEquals(before + 1, stored.size());
        return stored;
    }

    @Test
    public void principalsLoadAndSelectAllIsSentAsZero() throws Exception {
        open();
        ListAdapter principals = principalsDialog();
        assertEquals(4, principals.getCount());
        assertEquals("Select All", name(principals, 0));
        assertEquals("Anita Rao", name(principals, 1));
        box(principals, 0).performClick();
        for (int i = 0; i < 4; i++) {
            assertTrue(box(principals, i).isChecked());
        }
        closeDialog();
        assertEquals("All principals selected", text(R.id.spinrsubject).getText().toString());

        ((TextView) screen.findViewById(R.id.editText)).setText("Sports day");
        ((TextView) screen.findViewById(R.id.editDes)).setText("On Friday.");
        JSONObject sent = send().get(StandIns.stored("circulars").size() - 1);
        assertEquals("Circular sent successfully.!!", ShadowToast.getTextOfLatestToast());
        assertEquals("0", sent.getString("StaffStdSplitID"));
        assertEquals("Sports day", sent.getString("Title"));
        assertEquals("On Friday.", sent.getString("Message"));
        assertEquals("501", sent.getString("UserID"));
        assertEquals("1", sent.getString("SchoolID"));
        assertEquals("DirectorCircular", sent.getString("Source"));
        assertEquals("Select Principal", text(R.id.spinrsubject).getText().toString());
        assertEquals("", text(R.id.editText).getText().toString());
        assertEquals("", text(R.id.editDes).getText().toString());
    }

    @Test
    public void selectAllFollowsTheTicksAndSetsTheSummary() throws Exception {
        open();
        ListAdapter principals = principalsDialog();
        box(principals, 1).performClick();
        closeDialog();
        assertEquals("Anita Rao", text(R.id.spinrsubject).getText().toString());

        principals = principalsDialog();
        box(principals, 2).performClick();
        assertFalse(box(principals, 0).isChecked());
        closeDialog();
        assertEquals("2 principals selected", text(R.id.spinrsubject).getText().toString());

        principals = principalsDialog();
        box(principals, 3).performClick();
        assertTrue("ticking every principal ticks Select All", box(principals, 0).isChecked());
        box(principals, 2).performClick();
        assertFalse("unticking one unticks Select All", box(principals, 0).isChecked());
        closeDialog();
        ((TextView) screen.findViewById(R.id.editText)).setText("T");
        ((TextView) screen.findViewById(R.id.editDes)).setText("M");
        JSONObject sent = send().get(StandIns.stored("circulars").size() - 1);
        assertEquals("101,103", sent.getString("StaffStdSplitID"));

        principals = principalsDialog();
        box(principals, 0).performClick();
        box(principals, 0).performClick();
        for (int i = 0; i < 4; i++) {
            assertFalse(box(principals, i).isChecked());
        }
        closeDialog();
        assertEquals("Select Principal", text(R.id.spinrsubject).getText().toString());
    }

    @Test
    public void oneOrNoPrincipals() throws Exception {
        Util.SchoolID = "2";
        open();
        ListAdapter principals = principalsDialog();
        assertEquals("no Select All for a single principal", 1, principals.getCount());
        box(principals, 0).performClick();
        closeDialog();
        assertEquals("David Kumar", text(R.id.spinrsubject).getText().toString());

        Util.SchoolID = "9";
        open();
        assertEquals("NO RECORD FOUND", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.spi_arr3).performClick();
        assertEquals("Principal not found..!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendChecksPrincipalTitleMessageInOrderAndCancelClears() throws Exception {
        open();
        int before = StandIns.stored("circulars").size();
        ((TextView) screen.findViewById(R.id.editText)).setText("Title");
        ((TextView) screen.findViewById(R.id.editDes)).setText("Message");
        submit();
        assertEquals("Select principal from the list", ShadowToast.getTextOfLatestToast());

        ListAdapter principals = principalsDialog();
        box(principals, 1).performClick();
        closeDialog();
        ((TextView) screen.findViewById(R.id.editText)).setText(" ");
        submit();
        assertEquals("Please enter Title", ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.editText)).setText("Title");
        ((TextView) screen.findViewById(R.id.editDes)).setText("");
        submit();
        assertEquals("Please enter Message", ShadowToast.getTextOfLatestToast());
        assertEquals(before, StandIns.stored("circulars").size());

        text(R.id.txtcancel).performClick();
        assertEquals("Select Principal", text(R.id.spinrsubject).getText().toString());
        assertEquals("", text(R.id.editText).getText().toString());
    }

    @Test
    public void photoFromTheCameraIsUploadedAndSent() throws Exception {
        open();
        screen.findViewById(R.id.uploadattch).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        File photo = Host.takePhoto(screen, 64, 48);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.btnSubmit).performClick();
        Host.awaitProgress();
        assertEquals(photo.getName(), text(R.id.txtupload).getText().toString());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(Host.uploaded(photo.getName()).toPath()));

        ListAdapter principals = principalsDialog();
        box(principals, 2).performClick();
        closeDialog();
        ((TextView) screen.findViewById(R.id.editText)).setText("Photo");
        ((TextView) screen.findViewById(R.id.editDes)).setText("See attached.");
        JSONObject sent = send().get(StandIns.stored("circulars").size() - 1);
        assertEquals(photo.getName(), sent.getString("AttachmentName"));
        assertEquals("102", sent.getString("StaffStdSplitID"));
        assertEquals("Attach", text(R.id.txtupload).getText().toString());
    }

    @Test
    public void galleryPhotoIsUploadedAsRotated() throws Exception {
        open();
        screen.findViewById(R.id.uploadattch).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Host.pickFromGallery(screen, 60, 30);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.rotateright).performClick();
        confirm.findViewById(R.id.btnSubmit).performClick();
        Host.awaitProgress();
        String name = text(R.id.txtupload).getText().toString();
        assertTrue(name, name.matches("DC\\d{14}\\.jpg"));
        java.awt.image.BufferedImage uploaded = ImageIO.read(Host.uploaded(name));
        assertEquals(30, uploaded.getWidth());
        assertEquals(60, uploaded.getHeight());
    }

    @Test
    public void failedUploadPutsBackAttach() throws Exception {
        open();
        Host.stopServers();
        try {
            screen.findViewById(R.id.uploadattch).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            Host.takePhoto(screen, 20, 20);
            ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
            Host.awaitProgress();
            assertEquals("Attach", text(R.id.txtupload).getText().toString());
            assertEquals("Failed to load..please try again..!", ShadowToast.getTextOfLatestToast());
        } finally {
            Host.startServers();
        }
    }

    @Test
    public void attachAsksToSwitchOn2gOnly() throws Exception {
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
        Host.stopServers();
        try {
            open();
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Error Message", shadowOf(shown).getTitle().toString());
            assertEquals(Util.ErrorResonseMsg, shadowOf(shown).getMessage().toString());
            shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Host.idle();
            assertEquals(SendDirectorCircular.class.getName(),
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        } finally {
            Host.startServers();
        }
    }

    @Test
    public void upLeavesForTheListAndNoUserGoesToSplash() throws Exception {
        open();
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals(DirectorCircular.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        for (String user : new String[]{null, ""}) {
            Util.UserID = user;
            SendDirectorCircular signedOut = Robolectric.buildActivity(SendDirectorCircular.class).setup().get();
            assertEquals(SplashScreen.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());
            assertTrue(signedOut.isFinishing());
        }
    }
}
