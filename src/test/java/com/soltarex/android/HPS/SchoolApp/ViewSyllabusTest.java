/*
 * Robolectric tests of the ViewSyllabus web-page screen: the URL it opens (or its no-connection
 * alert), the download pop-up driven through the WebView's download listener, viewing a document,
 * saving it to external storage, and the back key. Before each test, signIn signs in and starts a
 * local HTTP server on a free port that serves DOCUMENT only at /docs/syllabus.pdf; stopDocuments
 * stops it after each test. Any other path, such as /docs/timetable.png, has no handler there, so
 * the server answers it with an error, which is how the failed download is produced. open must run
 * before download, which needs the webView it sets.
 */
package com.soltarex.android.HPS.SchoolApp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ViewSyllabusTest {
    /**
     * The saved file is later compared byte for byte with this array.
     */
    private static final byte[] DOCUMENT = "%PDF-1.4 the syllabus".getBytes();
    private HttpServer documents;
    private ViewSyllabus screen;
    private WebView webView;

    @Before
    public void signIn() throws Exception {
        Host.signIn();
        // Port 0 lets the system pick a free port; document reads it back, so the URLs always
        // match the running server.
        documents = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        documents.createContext("/docs/syllabus.pdf", exchange -> {
            // The exact length is given, so the body is sent with a fixed Content-Length.
            exchange.sendResponseHeaders(200, DOCUMENT.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(DOCUMENT);
            }
        });
        documents.start();
    }

    @After
    public void stopDocuments() {
        documents.stop(0);
    }

    private void open() {
        screen = Robolectric.buildActivity(ViewSyllabus.class).setup().get();
        webView = (WebView) screen.findViewById(R.id.webView);
    }

    private String document(String path) {
        return "http://localhost:" + documents.getAddress().getPort() + path;
    }

    /** The page starts a download (the WebView's part), and the pop-up opens. */
    private Dialog download(String url, String mime) {
        // Calls the listener that the screen registered on the WebView, as the page would, with an
        // empty user agent and content disposition and a length of 0; the dialog shown last is
        // then the pop-up.
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "", "", mime, 0);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void pageOpensAtTheMenusUrlOrSaysThereIsNoConnection() {
        open();
        assertEquals("http://localhost/syllabus?code=HPS", shadowOf(webView).getLastLoadedUrl());
        TextView title = (TextView) screen.findViewById(R.id.toolbar_title);
        assertEquals("Syllabus", title.getText().toString());
        // Only checks that the title's typeface is not the default object, so some other font was
        // set.
        assertNotSame("the font from the assets", Typeface.DEFAULT, title.getTypeface());

        Host.offline();
        open();
        // While offline, no URL is loaded at all; only the alert appears.
        assertNull(shadowOf(webView).getLastLoadedUrl());
        assertEquals("Internet Connection not Available..",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void downloadSavesTheDocumentUnderHps() throws Exception {
        open();
        Dialog popUp = download(document("/docs/syllabus.pdf"), "application/pdf");
        assertEquals("syllabus.pdf", ((TextView) popUp.findViewById(R.id.titledialog)).getText().toString());
        popUp.findViewById(R.id.txtDownload).performClick();
        // The download completes asynchronously, so the test idles until a toast appears instead
        // of checking at once.
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        File saved = new File(Environment.getExternalStorageDirectory(), "HPS/syllabus.pdf");
        // The expected text has two spaces before the path, and must match the screen's message
        // exactly.
        assertEquals("File is Saved in  " + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(DOCUMENT, Files.readAllBytes(saved.toPath()));
        // Confirms that the screen's output stream on the file was closed after writing.
        assertFalse("the saved file is closed", isOpen(saved));
    }

    /** Whether this process still holds the file open (Linux lists its descriptors in /proc/self/fd). */
    private static boolean isOpen(File file) throws IOException {
        // Resolved to the real path because the links in /proc/self/fd name real paths; a path
        // through a symlinked folder would otherwise never match.
        Path real = file.toPath().toRealPath();
        try (DirectoryStream<Path> descriptors = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path descriptor : descriptors) {
                try {
                    // Each entry is a symbolic link to the file that descriptor has open.
                    if (Files.readSymbolicLink(descriptor).equals(real)) {
                        return true;
                    }
                } catch (IOException closedMeanwhile) {
                    // the listing's own descriptor, or one closed since
                }
            }
        }
        // No descriptor of this process points at the file.
        return false;
    }

    @Test
    public void viewUsesTheViewerForApplicationTypesAndAFailedDownloadSaysSo() throws Exception {
        open();
        String pdf = document("/docs/syllabus.pdf");
        download(pdf, "application/pdf").findViewById(R.id.txtView).performClick();
        // An application type is shown through the Google Docs viewer, with the document URL
        // encoded; the image type below is loaded directly.
        assertEquals("http://docs.google.com/gview?embedded=true&url=" + Uri.encode(pdf), shadowOf(webView).getLastLoadedUrl());
        String picture = document("/docs/timetable.png");
        download(picture, "image/png").findViewById(R.id.txtView).performClick();
        assertEquals(picture, shadowOf(webView).getLastLoadedUrl());

        // timetable.png has no handler on the server, so its download fails and the failure toast
        // is shown.
        download(picture, "image/png").findViewById(R.id.txtDownload).performClick();
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Downloading failed.! Please try again.!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backGoesBackInThePageElseAsksToExit() {
        open();
        // Two history entries make goBack possible, so back is expected to step back in the page
        // once instead of asking to exit.
        shadowOf(webView).pushEntryToHistory("http://localhost/syllabus/unit1");
        shadowOf(webView).pushEntryToHistory("http://localhost/syllabus/unit2");
        screen.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // With no history left, back shows the exit dialog; Cancel only closes it and leaves the
        // screen running.
        shadowOf(webView).setCanGoBack(false);
        screen.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("Exit Application?", ((TextView) exit.findViewById(R.id.txtOldPasswordtitle)).getText().toString());
        exit.findViewById(R.id.btnCancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(screen.isFinishing());

        // Entries are added first so that OK's clearing of both lists can be seen, along with the
        // screen finishing.
        Util.uaUserID.add("501");
        Util.uaPath.add("/menu");
        screen.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertTrue(Util.uaUserID.isEmpty());
        assertTrue(Util.uaPath.isEmpty());
        assertTrue(screen.isFinishing());
    }
}
