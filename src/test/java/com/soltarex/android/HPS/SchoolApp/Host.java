package com.soltarex.android.HPS.SchoolApp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.StandIns;

/** What sign-in and the device do around a screen, as the host would: the session, the network, the main looper. */
final class Host {
    private Host() {
    }

    static StandIns servers;
    static File ftpRoot;

    /** Starts the stand-in school service and FTP server (stubs/server). */
    static void startServers() throws Exception {
        if (ftpRoot == null) {
            ftpRoot = Files.createTempDirectory("ftp-root").toFile();
        }
        servers = StandIns.start(ftpRoot);
        // the device trusts the stand-in's certificate, as a real device trusts the school server's
        System.setProperty("javax.net.ssl.trustStore", servers.keystore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", StandIns.KEYSTORE_PASSWORD);
    }

    static void stopServers() {
        servers.stop();
    }

    /** A file that the FTP server stored. */
    static File uploaded(String name) {
        return new File(new File(ftpRoot, Util.FTPURL[1]), name);
    }

    /** A fresh device, signed in, on Wi-Fi. */
    static void signIn() {
        // FileProvider keeps the roots of the first device it saw; each test has a new external storage
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        wifi();
        Util.UserID = "501";
        Util.strUserID = "501";
        Util.SchoolID = "1";
        Util.STID = "301";
        Util.strAcademicYear = "2026-2027";
        Util.strCode = "?code=HPS";
        Util.toolbarName = "Syllabus";
        Util.InAppUrlList.put("Syllabus", "http://localhost/syllabus");
        Util.userProfilePic = null;
        Gallery.withPath = true;
    }

    /** The device's active network: a type of ConnectivityManager and its name, a subtype of TelephonyManager. */
    static void network(int type, String typeName, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
                NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    static void wifi() {
        network(ConnectivityManager.TYPE_WIFI, "WIFI", 0);
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds (a server's answer arrives on it), at most 15 s. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15_000;
        while (true) {
            idle();
            if (done.getAsBoolean() || System.currentTimeMillis() > deadline) {
                return;
            }
            Thread.sleep(20);
        }
    }

    /** Waits for the screen's latest progress dialog (a request or an upload) to close. */
    static void awaitProgress() throws InterruptedException {
        idleUntil(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return !(latest instanceof ProgressDialog && latest.isShowing());
        });
    }

    static File image(File file, int width, int height) throws IOException {
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** The camera's part: writes a photo into the file that the FileProvider Uri names, and answers OK. */
    static File takePhoto(Activity screen, BufferedImage image) throws IOException {
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment());
        ImageIO.write(image, "jpg", photo);
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        return photo;
    }

    static File takePhoto(Activity screen, int width, int height) throws IOException {
        return takePhoto(screen, new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB));
    }

    /** The gallery's part: a photo of the media store, found through the content resolver, and answers OK. */
    static void pickFromGallery(Activity screen, int width, int height) throws IOException {
        Gallery.photo = image(Files.createTempFile("gallery", ".jpg").toFile(), width, height);
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new FileInputStream(Gallery.photo));
        ShadowBitmapFactory.provideWidthAndHeightHints(uri, width, height);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** The media store, holding one photo; without a path, as for a photo kept in the cloud. */
    public static class Gallery extends ContentProvider {
        static File photo;
        static boolean withPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{withPath ? photo.getAbsolutePath() : null});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
