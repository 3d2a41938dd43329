/*
 * Keeps the app's shared state in static fields that screens read and write: the signed-in
 * session, FTP settings, the send screens' form, and lists and bitmaps kept at class level. Two
 * helpers stand apart from that state. One names the active network and reports the older mobile
 * kinds as 2g. The other scales a bitmap so that its longer side equals a limit.
 */
package com.soltarex.android.HPS.SchoolApp;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class Util {
    // the session that sign-in fills
    public static String UserID, strUserID, SchoolID, STID, strAcademicYear, strCode;
    public static HashMap<String, String> InAppUrlList = new HashMap<String, String>();
    public static String toolbarName, InAppURL;
    public static ArrayList<String> uaResponcelist = new ArrayList<String>(), uaSTUserId = new ArrayList<String>(),
            uaUserID = new ArrayList<String>(), uaUserName = new ArrayList<String>(), uaUserTypeConst = new ArrayList<String>(),
            uaClassName = new ArrayList<String>(), uaDivisionName = new ArrayList<String>(), uaDesignation = new ArrayList<String>(),
            uaPath = new ArrayList<String>(), uaAcademicYear = new ArrayList<String>(), uaClassDivMappedID = new ArrayList<String>(),
            uauserimages = new ArrayList<String>();
    public static ArrayList<Bitmap> arrayimage = new ArrayList<Bitmap>(), arrayimagenew = new ArrayList<Bitmap>(),
            arrayimagenew1 = new ArrayList<Bitmap>();
    public static Bitmap bitmapimg;

    public static String ErrorResonseMsg = "Unable to reach the server. Please check your connection and try again.";

    // the FTP server that attachments are stored on (index 1)
    public static String[] FTPServerName = {"localhost", "localhost"};
    public static String[] FTPUserName = {"hps", "hps"};
    public static String[] FTPPassword = {"hps123", "hps123"};
    /**
     * The four FTP arrays are read at the same index; Host.uploaded finds a stored file under the
     * FTP root, in the folder that FTPURL[1] names.
     */
    public static String[] FTPURL = {"/uploads", "/uploads"};

    // the send screens' form
    public static String strDate2, strtime2, userProfilePic;
    public static File destination;
    public static Bitmap uprofil_pic_bitmap;
    public static ArrayList<String> uArrSubjectID = new ArrayList<String>(), uArrSubjectName = new ArrayList<String>();
    public static String uClassDivMappedID, uClassDivMappedIDCopy, uClassName, uDivisionName;
    public static String uDDStudentID, uDDStudentIDCopy, uDDStudentName;
    public static String uDDSubjectID, uDDSubjectIDCopy, uDDSubjectName, uDDTitle, uDDDescription;

    /**
     * Returns "" when there is no active network and "2g" for a mobile network of one of the five
     * listed subtypes. Any other network returns the system's type name, so Wi-Fi set up as "WIFI"
     * gives "WIFI".
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // There is no default case, so every other mobile subtype falls through to the type
            // name below.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2g";
            }
        }
        return info.getTypeName();
    }

    /**
     * Keeps the aspect ratio and sets the longer side to maxSize, scaling up as well as down. For
     * example, 1600x1200 with maxSize 800 gives height round(1200*800/1600f) = 600 and width 800.
     * A square image takes the else branch and becomes maxSize by maxSize.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();
        if (width > height) {
            height = Math.round(height * maxSize / (float) width);
            width = maxSize;
        } else {
            width = Math.round(width * maxSize / (float) height);
            height = maxSize;
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }
}
