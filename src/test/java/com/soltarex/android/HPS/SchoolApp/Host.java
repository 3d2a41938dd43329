package com.soltarex.android.HPS.SchoolApp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

/** What sign-in and the device do around a screen, as the host would: the session, the network, the main looper. */
final class Host {
    private Host() {
    }

    static void signIn() {
        Util.UserID = "501";
        Util.strUserID = "501";
        Util.SchoolID = "1";
        Util.STID = "301";
        Util.strAcademicYear = "2026-2027";
        Util.strCode = "?code=HPS";
        Util.toolbarName = "Syllabus";
        Util.InAppUrlList.put("Syllabus", "http://localhost/syllabus");
        Util.userProfilePic = null;
    }

    /** The device's active network: a type of ConnectivityManager, a subtype of TelephonyManager. */
    static void network(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    static void wifi() {
        network(ConnectivityManager.TYPE_WIFI, 0);
    }

    /** Runs the main looper until done holds (a server's answer arrives on it), at most 15 s. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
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
}
