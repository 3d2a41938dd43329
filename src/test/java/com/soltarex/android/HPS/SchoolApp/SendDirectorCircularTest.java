/*
 * Drives the send circular screen through the same SendScreenTest base. Principals are ticked in a
 * check-box dialog whose first row, Select All, follows the other rows, and the summary field
 * shows the choice. The record kept under "circulars" carries the ticked IDs joined by commas, or
 * 0 for all. Other tests attach a camera or gallery photo, turn it and check the stored file, or
 * check the messages when saving or uploading fails. Util.SchoolID decides which principal list
 * the server returns.
 */
package com.soltarex.android.HPS.SchoolApp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import standin.StandIns;

public class SendDirectorCircularTest extends SendScreenTest<SendDirectorCircular> {
    public SendDirectorCircularTest() {
        super(SendDirectorCircular.class, DirectorCircular.class);
    }

    /**
     * Each call opens a new dialog by clicking the principal field and returns the adapter of the
     * latest one.
     */
    private ListAdapter principalsDialog() {
        screen.findViewById(R.id.spi_arr3).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listsenddigital);
        return list.getAdapter();
    }

    /**
     * Builds a fresh row each time, so a tick read back through a new row shows that the adapter's
     * own state changed, not just one view's.
     */
    private CheckBox box(ListAdapter principals, int position) {
        return (CheckBox) principals.getView(position, null, null).findViewById(R.id.AAkbx);
    }

    private String name(ListAdapter principals, int position) {
        return ((TextView) principals.getView(position, null, null).findViewById(R.id.classn)).getText().toString();
    }

    /**
     * Closing through Cancel keeps the ticks, as the summary read right after shows.
     */
    private void closeDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancelDetailsDialog).performClick();
    }

    private JSONObject send() throws InterruptedException {
        return send("circulars", "Are you sure you want to Send ?");
    }

    @Test
    public void principalsLoadAndSelectAllIsSentAsZero() throws Exception {
        open();
        assertEquals("Send Circular", screen.getSupportActionBar().getTitle().toString());
        ListAdapter principals = principalsDialog();
        // School 1 gives four rows: Select All and three principals whose IDs run 101 to 103 in
        // row order, as the sends below show.
        assertEquals(4, principals.getCount());
        assertEquals("Select All", name(principals, 0));
        assertEquals("Anita Rao", name(principals, 1));
        box(principals, 0).performClick();
        for (int i = 0; i < 4; i++) {
            assertTrue(box(principals, i).isChecked());
        }
        closeDialog();
        assertEquals("All principals selected", text(R.id.spinrsubject).getText().toString());

        write("Sports day", "On Friday.");
        JSONObject sent = send();
        assertEquals("Circular sent successfully.!!", ShadowToast.getTextOfLatestToast());
        // Selecting all is sent as StaffStdSplitID 0 rather than a list of IDs; UserID and
        // SchoolID come from the signed-in session.
        assertEquals("0", sent.getString("StaffStdSplitID"));
        assertEquals("Sports day", sent.getString("Title"));
        assertEquals("On Friday.", sent.getString("Message"));
        assertEquals("501", sent.getString("UserID"));
        assertEquals("1", sent.getString("SchoolID"));
        assertEquals("DirectorCircular", sent.getString("Source"));
        // After a send, the summary, title and message all return to their empty state.
        assertEquals("Select Principal", text(R.id.spinrsubject).getText().toString());
        assertEquals("", text(R.id.editText).getText().toString());
        assertEquals("", text(R.id.editDes).getText().toString());
    }

    @Test
    public void selectAllFollowsTheTicksAndSetsTheSummary() throws Exception {
        open();
        ListAdapter principals = principalsDialog();
        // A single tick shows that principal's name as the summary.
        box(principals, 1).performClick();
        closeDialog();
        assertEquals("Anita Rao", text(R.id.spinrsubject).getText().toString());

        principals = principalsDialog();
        // Row 1 stays ticked from the last dialog, so ticking row 2 makes two and the summary
        // becomes a count.
        box(principals, 2).performClick();
        assertFalse(box(principals, 0).isChecked());
        closeDialog();
        assertEquals("2 principals selected", text(R.id.spinrsubject).getText().toString());

        principals = principalsDialog();
        box(principals, 3).performClick();
        // Row 3 completes rows 1 to 3; unticking row 2 then leaves rows 1 and 3, sent as 101,103
        // in row order.
        assertTrue("ticking every principal ticks Select All", box(principals, 0).isChecked());
        box(principals, 2).performClick();
        assertFalse("unticking one unticks Select All", box(principals, 0).isChecked());
        closeDialog();
        write("T", "M");
        JSONObject sent = send();
        assertEquals("101,103", sent.getString("StaffStdSplitID"));

        principals = principalsDialog();
        // The first click ticks all and the second unticks all; with none ticked, the summary
        // returns to Select Principal.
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
        // School 2 has one principal and no Select All row, so position 0 is that principal.
        Util.SchoolID = "2";
        open();
        ListAdapter principals = principalsDialog();
        assertEquals("no Select All for a single principal", 1, principals.getCount());
        box(principals, 0).performClick();
        closeDialog();
        assertEquals("David Kumar", text(R.id.spinrsubject).getText().toString());

        // School 9 has no principals: opening shows NO RECORD FOUND, and the field then gives a
        // toast instead of a dialog.
        Util.SchoolID = "9";
        open();
        assertEquals("NO RECORD FOUND", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.spi_arr3).performClick();
        assertEquals("Principal not found..!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendChecksPrincipalTitleMessageInOrderAndCancelClears() throws Exception {
        open();
        // The stored count is compared at the end to show that no rejected submit reached the
        // server.
        int before = StandIns.stored("circulars").size();
        write("Title", "Message");
        // The checks run principal first, then title, then message; a title of one space counts as
        // missing.
        submit();
        assertEquals("Select principal from the list", ShadowToast.getTextOfLatestToast());

        ListAdapter principals = principalsDialog();
        box(principals, 1).performClick();
        closeDialog();
        text(R.id.editText).setText(" ");
        submit();
        assertEquals("Please enter Title", ShadowToast.getTextOfLatestToast());
        write("Title", "");
        submit();
        assertEquals("Please enter Message", ShadowToast.getTextOfLatestToast());
        assertEquals(before, StandIns.stored("circulars").size());

        // Cancel clears the principal summary and the title.
        text(R.id.txtcancel).performClick();
        assertEquals("Select Principal", text(R.id.spinrsubject).getText().toString());
        assertEquals("", text(R.id.editText).getText().toString());
    }

    @Test
    public void photoFromTheCameraIsUploadedAndSent() throws Exception {
        open();
        attach(0);
        File photo = Host.takePhoto(screen, 64, 48);
        // The confirm dialog is showing once the photo is taken; the photo's bytes are then stored
        // unchanged.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        confirmUpload();
        assertEquals(photo.getName(), text(R.id.txtupload).getText().toString());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(Host.uploaded(photo.getName()).toPath()));

        ListAdapter principals = principalsDialog();
        box(principals, 2).performClick();
        closeDialog();
        write("Photo", "See attached.");
        JSONObject sent = send();
        // The attachment's name goes out as AttachmentName, and row 2 is sent as 102.
        assertEquals(photo.getName(), sent.getString("AttachmentName"));
        assertEquals("102", sent.getString("StaffStdSplitID"));
        assertEquals("Attach", text(R.id.txtupload).getText().toString());
    }

    @Test
    public void galleryPhotoIsUploadedAsTurned() throws Exception {
        open();
        attach(1);
        Host.pickFromGallery(screen, 60, 30);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Left, right, right is one net right turn, so the 60x30 photo is stored 30 wide and 60
        // high, under DC and fourteen digits.
        for (int rotate : new int[]{R.id.rotateleft, R.id.rotateright, R.id.rotateright}) {
            confirm.findViewById(rotate).performClick();
        }
        confirmUpload();
        String name = text(R.id.txtupload).getText().toString();
        assertTrue(name, name.matches("DC\\d{14}\\.jpg"));
        BufferedImage uploaded = ImageIO.read(Host.uploaded(name));
        assertEquals(30, uploaded.getWidth());
        assertEquals(60, uploaded.getHeight());
    }

    @Test
    public void galleryPhotoWithoutAPathIsUploaded() throws Exception {
        open();
        // Unlike the diary screen, this one still uploads a gallery photo with no DATA path; the
        // stored width of 40 shows the whole image arrived.
        Host.Gallery.withPath = false;
        attach(1);
        Host.pickFromGallery(screen, 40, 20);
        confirmUpload();
        String name = text(R.id.txtupload).getText().toString();
        assertTrue(name, name.matches("DC\\d{14}\\.jpg"));
        assertEquals(40, ImageIO.read(Host.uploaded(name)).getWidth());
    }

    @Test
    public void photoThatCannotBeSavedSaysImageNotFound() throws Exception {
        open();
        attach(1);
        Host.pickFromGallery(screen, 40, 20);
        // The new storage root lies under a regular file, so no folder can be made there and
        // saving the photo fails; the confirm dialog's submit is clicked directly.
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempFile("not-a-folder", "").resolve("sdcard"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        assertEquals("Image Not Found", ShadowToast.getTextOfLatestToast());
        assertEquals("Attach", text(R.id.txtupload).getText().toString());
    }

    @Test
    public void failedUploadPutsBackAttach() throws Exception {
        open();
        // With the servers stopped the upload fails; the finally block restarts them so later
        // tests find them running.
        Host.stopServers();
        try {
            attach(0);
            Host.takePhoto(screen, 20, 20);
            confirmUpload();
            assertEquals("Attach", text(R.id.txtupload).getText().toString());
            assertEquals("Failed to load..please try again..!", ShadowToast.getTextOfLatestToast());
        } finally {
            Host.startServers();
        }
    }
}
