/*
 * Drives the send digital diary screen under Robolectric through the SendScreenTest base. It picks
 * a class, student and subject from list dialogs and attaches a camera photo, gallery photo or
 * document. It then checks the bytes the FTP server stored and the JSON record kept under
 * "diaries". Picks wait on Host.awaitProgress because the server's answers arrive on the main
 * looper. The nested Downloads provider and Host.Gallery use static fields, so a test sets them
 * before it triggers a pick.
 */
package com.soltarex.android.HPS.SchoolApp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.ByteArrayInputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import standin.StandIns;

public class SendDigitalDiaryTest extends SendScreenTest<SendDigital_diary> {
    public SendDigitalDiaryTest() {
        super(SendDigital_diary.class, DigitalDiaryStaff.class);
    }

    /**
     * Clicking the field opens a dialog; the list is taken from the latest dialog, so this reads
     * the one just opened.
     */
    private ListView listOf(int field) {
        screen.findViewById(field).performClick();
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listsenddigital);
    }

    /**
     * Builds every row through the adapter, so rows count whether or not the list was laid out,
     * and collects the text of the view with the given id in each.
     */
    private List<String> texts(ListView list, int id) {
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * The click passes the position as the row id too; awaitProgress then runs the looper until
     * any progress dialog the pick opened has closed.
     */
    private void pick(int field, int position) throws InterruptedException {
        ListView list = listOf(field);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Host.awaitProgress();
    }

    /**
     * Sends through the base with the diary store name and this screen's confirmation text, and
     * returns the JSON record that the fields below are checked against.
     */
    private JSONObject send() throws InterruptedException {
        return send("diaries", "Do you want to send the diary ?");
    }

    @Test
    public void classStudentSubjectAndPhotoAreSent() throws Exception {
        open();
        assertEquals("Send Digital Diary", screen.getSupportActionBar().getTitle().toString());
        ListView classes = listOf(R.id.spi_arr);
        // Each class row shows its class-division ID and, separately, class and division joined by
        // two spaces; row 1 is 15, "VI  B", which is sent below as ClassDivisionID 15.
        assertEquals(Arrays.asList("12", "15", "21"), texts(classes, R.id.sectionid));
        assertEquals(Arrays.asList("V  A", "VI  B", "VIII  C"), texts(classes, R.id.classn));
        ShadowDialog.getLatestDialog().dismiss();
        pick(R.id.spi_arr, 1);
        assertEquals("VI  B", text(R.id.spinreplas).getText().toString());
        // Picking a class loads its students and sets the student field to All Student, the first
        // row.
        assertEquals("All Student", text(R.id.spinrestudent).getText().toString());
        assertEquals(Arrays.asList("All Student", "Chitra Iyer"), texts(listOf(R.id.spi_arr2), R.id.classn));
        pick(R.id.spi_arr2, 1);
        assertEquals("Chitra Iyer", text(R.id.spinrestudent).getText().toString());
        assertEquals("each subject once, named as its first row",
                Arrays.asList("General", "Maths", "Science", "English"), texts(listOf(R.id.spi_arr3), R.id.classn));
        // Row 1 of the subjects is Maths, sent below as SubjectID 7; row 0, General, is sent as no
        // subject in the next test.
        pick(R.id.spi_arr3, 1);
        assertEquals("Maths", text(R.id.spinrsubject).getText().toString());

        attach(0);
        File photo = Host.takePhoto(screen, 40, 30);
        byte[] taken = Files.readAllBytes(photo.toPath());
        // The stored file holds exactly the camera file's bytes, and the attach field shows its
        // name.
        confirmUpload();
        assertEquals(photo.getName(), text(R.id.txtupload).getText().toString());
        assertArrayEquals(taken, Files.readAllBytes(Host.uploaded(photo.getName()).toPath()));

        // The description holds a newline and double quotes, which are sent as <br> and as &#34
        // with no closing semicolon.
        write("Homework", "Page 4\nsay \"hi\"");
        JSONObject sent = send();
        assertEquals("Digital diary sent successfully ", ShadowToast.getTextOfLatestToast());
        assertEquals("15", sent.getString("ClassDivisionID"));
        assertEquals("1501", sent.getString("StudentID"));
        assertEquals("7", sent.getString("SubjectID"));
        assertEquals("Homework", sent.getString("Title"));
        assertEquals("Page 4<br>say &#34hi&#34", sent.getString("Description"));
        assertEquals(photo.getName(), sent.getString("ImageName"));
        // StaffID and AcademicYear come from Util.STID and Util.strAcademicYear as Host.signIn set
        // them, not from the form.
        assertEquals("301", sent.getString("StaffID"));
        assertEquals("2026-2027", sent.getString("AcademicYear"));
        // A successful send resets every field to its placeholder and empties the title.
        assertEquals("Select Class", text(R.id.spinreplas).getText().toString());
        assertEquals("Select Student", text(R.id.spinrestudent).getText().toString());
        assertEquals("Select Subject", text(R.id.spinrsubject).getText().toString());
        assertEquals("Attach", text(R.id.txtupload).getText().toString());
        assertEquals("", text(R.id.editText).getText().toString());
    }

    @Test
    public void sendChecksInTheCodesOrderThenSendsAllStudentsAndGeneral() throws Exception {
        open();
        // With nothing chosen, both submitting and opening the subject list ask for a class first.
        submit();
        assertEquals("Select One Class", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.spi_arr3).performClick();
        assertEquals("subject before class", "Select One Class", ShadowToast.getTextOfLatestToast());

        // Class row 2, 21, has no students, so the answer gives NO RECORD FOUND and the student
        // field keeps its placeholder. The next submit still asks only for a subject, so the
        // student check comes later.
        pick(R.id.spi_arr, 2);
        assertEquals("NO RECORD FOUND", ShadowToast.getTextOfLatestToast());
        assertEquals("Select Student", text(R.id.spinrestudent).getText().toString());
        submit();
        assertEquals("Select Subject", ShadowToast.getTextOfLatestToast());
        pick(R.id.spi_arr3, 2);
        // Each case runs with a subject chosen but no student, and the rows show the check order.
        // Both fields empty comes first, and a description of one space counts as empty. Then come
        // the title, the description and, only at the end, the student.
        String[][] cases = {
                {"", " ", "Please Enter Fields"},
                {"", "Read", "Please enter Diary Title"},
                {"Title", "", "Please enter Diary Description"},
                {"Title", "Read", "Select at least one Student"},
        };
        // Comparing the stored diaries before and after shows that none of the rejected submits
        // reached the server.
        int before = StandIns.stored("diaries").size();
        for (String[] c : cases) {
            write(c[0], c[1]);
            submit();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(before, StandIns.stored("diaries").size());

        // Class row 0 keeps the default All Student and subject row 0 is General; both are sent as
        // a missing or JSON null value.
        pick(R.id.spi_arr, 0);
        pick(R.id.spi_arr3, 0);
        assertEquals("General", text(R.id.spinrsubject).getText().toString());
        write("Holiday", "No school tomorrow");
        JSONObject sent = send();
        assertEquals("12", sent.getString("ClassDivisionID"));
        assertTrue("all students", sent.isNull("StudentID"));
        assertTrue("general", sent.isNull("SubjectID"));
    }

    @Test
    public void photoOf1MbOrMoreIsScaledTo800BeforeUpload() throws Exception {
        open();
        // Random noise with seed 1 compresses poorly, so the 1600x1200 JPEG comes out large while
        // staying the same from run to run.
        BufferedImage noise = new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int x = 0; x < 1600; x++) {
            for (int y = 0; y < 1200; y++) {
                noise.setRGB(x, y, random.nextInt());
            }
        }
        attach(0);
        File photo = Host.takePhoto(screen, noise);
        confirmUpload();
        // The upload has its longer side at 800 with the ratio kept: 1200 * 800 / 1600 = 600.
        BufferedImage uploaded = ImageIO.read(Host.uploaded(photo.getName()));
        assertEquals(800, uploaded.getWidth());
        assertEquals(600, uploaded.getHeight());
    }

    @Test
    public void galleryPhotoIsUploadedAndOneWithoutAPathIsNotFound() throws Exception {
        open();
        attach(1);
        Host.pickFromGallery(screen, 50, 40);
        confirmUpload();
        String name = text(R.id.txtupload).getText().toString();
        // A gallery photo is stored under a generated name, D followed by fourteen digits and
        // .jpg, with its bytes unchanged.
        assertTrue(name, name.matches("D\\d{14}\\.jpg"));
        assertArrayEquals(Files.readAllBytes(Host.Gallery.photo.toPath()), Files.readAllBytes(Host.uploaded(name).toPath()));

        // With no DATA path in the media store row, this screen answers the pick with Image Not
        // Found.
        Host.Gallery.withPath = false;
        attach(1);
        Host.pickFromGallery(screen, 50, 40);
        assertEquals("Image Not Found", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Choice 2 of the attach options is a document; the picker answers with a plain file Uri.
     */
    private void pickDocument(File document) {
        attach(2);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));
    }

    /**
     * setLength makes a file of exactly size bytes without writing content; the name may hold
     * spaces.
     */
    private File document(String name, long size) throws Exception {
        File file = new File(Files.createTempDirectory("documents").toFile(), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }

    @Test
    public void documentsOfTheListedTypesUnder3MbAreUploaded() throws Exception {
        open();
        File plan = document("term plan.pdf", 2048);
        pickDocument(plan);
        // Spaces in the file name become underscores, both in the confirm dialog and in the stored
        // name.
        assertEquals("Selected successfully..", ShadowToast.getTextOfLatestToast());
        assertEquals("Selected File : \nterm_plan.pdf",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtConfirmMsg)).getText().toString());
        confirmUpload();
        assertEquals("term_plan.pdf", text(R.id.txtupload).getText().toString());
        assertArrayEquals(Files.readAllBytes(plan.toPath()), Files.readAllBytes(Host.uploaded("term_plan.pdf").toPath()));

        // An .exe is refused by its type. A file of 3 * 1050000 = 3150000 bytes is over 3 MB
        // whether a megabyte counts as 1000000 or 1048576 (3145728), so it is refused by size.
        pickDocument(document("setup.exe", 10));
        assertEquals("Please select valid document..", ShadowToast.getTextOfLatestToast());
        pickDocument(document("marks.xlsx", 3 * 1050000));
        assertEquals("Selected file size must be below 3 MB..", ShadowToast.getTextOfLatestToast());
        // Neither refused file reaches the server, and the earlier attachment stays shown.
        assertFalse(Host.uploaded("setup.exe").exists());
        assertFalse(Host.uploaded("marks.xlsx").exists());
        assertEquals("term_plan.pdf", text(R.id.txtupload).getText().toString());

        byte[] timetable = "%PDF-1.4 timetable".getBytes();
        // A file already in the external storage root is uploaded from where it lies, and the last
        // check shows that it is left in place.
        File inTheStorageRoot = new File(Environment.getExternalStorageDirectory(), "timetable.pdf");
        Files.write(inTheStorageRoot.toPath(), timetable);
        pickDocument(inTheStorageRoot);
        confirmUpload();
        assertArrayEquals(timetable, Files.readAllBytes(Host.uploaded("timetable.pdf").toPath()));
        assertArrayEquals("the user's own file is kept", timetable, Files.readAllBytes(inTheStorageRoot.toPath()));
    }

    @Test
    public void documentFromDownloadsUnderATextIdIsUploaded() throws Exception {
        open();
        Downloads.document = document("lesson plan.pdf", 4096);
        Robolectric.setupContentProvider(Downloads.class, Downloads.AUTHORITY);
        // Registering the provider with the package manager under the documents-provider interface
        // lets DocumentsContract treat the built Uri as a document Uri.
        ProviderInfo provider = new ProviderInfo();
        provider.authority = Downloads.AUTHORITY;
        provider.packageName = screen.getPackageName();
        provider.name = Downloads.class.getName();
        shadowOf(screen.getPackageManager()).addOrUpdateProvider(provider);
        shadowOf(screen.getPackageManager()).addIntentFilterForProvider(
                new ComponentName(provider.packageName, provider.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        Uri uri = DocumentsContract.buildDocumentUri(Downloads.AUTHORITY, "msf:42");
        byte[] content = Files.readAllBytes(Downloads.document.toPath());
        // The supplier hands out a fresh stream of the same bytes each time this Uri is opened.
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(content));
        attach(2);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        confirmUpload();
        // The name comes from the provider's DISPLAY_NAME column, with its space turned into an
        // underscore.
        assertEquals("lesson_plan.pdf", text(R.id.txtupload).getText().toString());
        assertArrayEquals(content, Files.readAllBytes(Host.uploaded("lesson_plan.pdf").toPath()));
    }

    /** The Downloads documents provider, holding one document under a text id, as newer Android gives. */
    public static class Downloads extends Host.Gallery {
        /**
         * The Downloads documents authority, which the document Uri built in the test carries.
         */
        static final String AUTHORITY = "com.android.providers.downloads.documents";
        /**
         * Set by the test before the pick; query reads only its name.
         */
        static File document;

        /**
         * Answers any query with one row holding only the display name, whatever the Uri or
         * projection; insert, update and delete stay Gallery's do-nothing versions.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{document.getName()});
            return cursor;
        }

        /**
         * Reports the document as a PDF, a type the document check accepts.
         */
        @Override
        public String getType(Uri uri) {
            return "application/pdf";
        }
    }
}
