/*
 * Shows the syllabus for the current school in a WebView placed inside the navigation frame,
 * loading a URL looked up in Util.InAppUrlList by the toolbar title with Util.strCode appended.
 * Links open in the same WebView. A download started by the page opens a pop-up that either shows
 * the file in the WebView or saves it to external storage through the DownloadFile task. The
 * connection detector cd and the shared error dialog alt_Dialog are built in onCreate and used
 * later by the pop-up, so onCreate must run first. Back walks the WebView history and then asks to
 * exit, which clears shared Util state.
 */
package com.soltarex.android.HPS.SchoolApp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.soltarex.android.HPS.SchoolApp.app.AppController;
import com.soltarex.android.HPS.SchoolApp.utils.Const;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewSyllabus extends NavigationActivity {
    WebView webView;
    private String TAG = ViewSyllabus.class.getSimpleName();
    /**
     * Tag under which the POST request is added to the app's Volley queue.
     */
    private String tag_json_obj = "ViewLectureSchedule_string";
    private ProgressDialog pDialog;
    /**
     * Holds the LinkName from the last successful lecture-schedule response.
     */
    private String url = "";
    ConnectionDetector cd;
    /**
     * One error dialog shared by onCreate and the pop-up; only its message changes. Its OK button
     * finishes this screen and ends the process.
     */
    private android.app.AlertDialog alt_Dialog;
    TextView txtErrMsg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Full screen is set before the layout is inflated so the window starts without the
            // status bar.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The screen's layout goes into the frame supplied by NavigationActivity, so
            // super.onCreate must already have set the parent layout or this lookup fails.
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View activityView = inflater.inflate(R.layout.lay_view_lecture_schedule, null, false);
            frameLayout.addView(activityView);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            mTitle.setText(Util.toolbarName);
            mTitle.setTypeface(Typeface.createFromAsset(getAssets(), "Questrial-Regular.ttf"));
            txtErrMsg = (TextView) findViewById(R.id.txtErrMsg);
            txtErrMsg.setTypeface(Typeface.createFromAsset(getAssets(), "OpenSans-Semibold_0.ttf"));

            webViewSetUp();
            pDialog = new ProgressDialog(this);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            alt_Dialog = new android.app.AlertDialog.Builder(this).create();
            alt_Dialog.setCanceledOnTouchOutside(false);
            alt_Dialog.setTitle("Error Message");
            alt_Dialog.setIcon(R.drawable.error);
            alt_Dialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ViewSyllabus.this.finish();
                    System.exit(0);
                }
            });
            cd = new ConnectionDetector(getApplicationContext());
            if (cd.isConnectingToInternet()) {
                // Reset so a URL left over from another screen is not reused; if the lookup below
                // fails or the list is null or empty, the URL is Util.strCode appended to an empty
                // string.
                Util.InAppURL = "";
                try {
                    if (Util.InAppUrlList != null && !Util.InAppUrlList.isEmpty()) {
                        // The key is the same toolbar title shown above, so the title and the URL
                        // entry must match exactly.
                        Util.InAppURL = Util.InAppUrlList.get("" + Util.toolbarName);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Util.InAppURL = Util.InAppURL + Util.strCode;
                Log.e("InAppUrl","For Syllabus : "+Util.InAppURL);
                webView.loadUrl(Util.InAppURL);
                // Scale 1 asks for the smallest initial zoom, so with the wide viewport the page
                // starts zoomed out to fit the screen.
                webView.setInitialScale(1);
            } else {
                alt_Dialog.setMessage("Internet Connection not Available..");
                alt_Dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's page history and only asks to exit when there is nothing
        // left to go back to.
        if (webView.canGoBack())
            webView.goBack();
        else
            showExitDialog();

    }

    private void webViewSetUp() {
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        webView.getSettings().setStandardFontFamily("courgetteregular.ttf");
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, "onReceivedError: " + description);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("URL", "" + url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e("On page started", "" + url);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e("On page finished", "" + url);
            }
        });
        // The WebView does not save files itself; each download request is passed to showPopUp
        // with its MIME type and URL.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Log.e("download", "" + url);
                Log.e("mimetype", "" + mimetype);
                showPopUp(mimetype, url);
            }
        });
        webView.getSettings().setEnableSmoothTransition(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        webView.getSettings().setAllowContentAccess(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setInitialScale(1);


    }

    private void showProgressDialog() {
        // The dialog is shown only while the activity is still alive and not already showing, so
        // it cannot be attached to a closing window.
        if (this != null && !ViewSyllabus.this.isFinishing() && pDialog != null && !pDialog.isShowing())
            pDialog.show();
    }

    private void hideProgressDialog() {
        if (this != null && !ViewSyllabus.this.isFinishing() && pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Sends a POST to Const.APPLICATION_HOST_URL with a JSON body naming the school and command.
     * The reply either carries an error text to show or a document link to open in the WebView.
     */
    private void getLectureSchedule() {
        showProgressDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Const.APPLICATION_HOST_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                hideProgressDialog();
                try {
                    // The reply is a JSON array wrapped in quotes with escaped quotes inside. For
                    // a raw body "[{\"FLAG\":\"YES\",\"LinkName\":\"a.pdf\"}]", the substring
                    // drops the outer quotes and replaceAll removes every backslash, giving
                    // [{"FLAG":"YES","LinkName":"a.pdf"}]. A reply shorter than two characters
                    // throws and lands in the catch below.
                    response = response.substring(1, response.length() - 1);
                    String resp = response.toString().replaceAll("\\\\", "");
                    Log.v("Resp_viwLectreSchedule", "" + resp);
                    JSONArray arr = new JSONArray(resp.toString());
                    JSONObject obj = arr.getJSONObject(0);
                    String FLAG = obj.getString("FLAG");
                    String Name = obj.getString("LinkName");
                    // When FLAG is "NO", LinkName holds the message to show in place of the
                    // WebView.
                    if (FLAG.equalsIgnoreCase("NO")) {
                        txtErrMsg.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                        txtErrMsg.setText("" + Name);
                    } else {
                        txtErrMsg.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        // Otherwise LinkName is a document address, appended as it is to the
                        // embedded viewer's query string.
                        webView.loadUrl("http://docs.google.com/gview?embedded=true&url=" + Name);
                        webView.setInitialScale(1);
                        url = Name;
                    }
                } catch (Exception e) {
                    txtErrMsg.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                hideProgressDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(ViewSyllabus.this);
                builder.setMessage(Util.ErrorResonseMsg);
                builder.setTitle("Error Message");
                builder.setCancelable(false);
                // Retry starts a fresh copy of this activity and finishes the current one, so
                // onCreate runs again from scratch.
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent reload = new Intent(ViewSyllabus.this, ViewSyllabus.class);
                        ViewSyllabus.this.startActivity(reload);
                        ViewSyllabus.this.finish();
                    }
                });
                builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        System.exit(0);
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }) {

            @Override
            public byte[] getBody() {
                Map<String, String> params = new HashMap();
                params.put("SchoolID", Util.SchoolID);
                params.put("Command", "GET_LectureSchedule");
                Log.e("requestpar", String.valueOf(params));
                return new JSONObject(params).toString().getBytes();
            }

            @Override
            public String getBodyContentType() {

                return "application/json; charset=utf-8";
            }
        };
        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_json_obj);
    }

    /**
     * Builds a pop-up offering to view or download a file the page asked to download. The dialog
     * is 95 percent of the screen width, so on a 1080-pixel-wide screen it is 1026 pixels wide.
     */
    private void showPopUp(final String mime, final String url) {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.lay_pop_up);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = (int) (metrics.widthPixels * 0.95);
            dialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            dialog.show();
            TextView titledialog = (TextView) dialog.findViewById(R.id.titledialog);
            ImageView btnCancelDetailsDialog = (ImageView) dialog.findViewById(R.id.btnCancelDetailsDialog);
            TextView txtView = (TextView) dialog.findViewById(R.id.txtView);
            TextView txtDownload = (TextView) dialog.findViewById(R.id.txtDownload);
            // The title is the last path segment of the URL, taken by getDocName.
            titledialog.setText("" + getDocName(url));
            titledialog.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Questrial-Regular.ttf"));
            btnCancelDetailsDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            txtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Connectivity is checked again on the click, since it may have changed since
                    // the screen opened.
                    if (cd.isConnectingToInternet()) {
                        // MIME types containing "application", such as application/pdf, are shown
                        // through the embedded document viewer with the URL encoded as a query
                        // value; other types, such as images, are loaded straight into the
                        // WebView.
                        if (mime.contains("application")) {
                            webView.loadUrl("http://docs.google.com/gview?embedded=true&url=" + Uri.encode(url));
                        } else {
                            webView.loadUrl(url);
                        }
                        webView.setInitialScale(1);
                    } else {
                        alt_Dialog.setMessage("Internet Connection not Available..");
                        alt_Dialog.show();
                    }
                }
            });
            txtDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (cd.isConnectingToInternet()) {
                        // Saving runs on a background thread through DownloadFile so the network
                        // read does not block the UI.
                        new DownloadFile().execute(url);
                    } else {
                        alt_Dialog.setMessage("Internet Connection not Available..");
                        alt_Dialog.show();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the text after the last slash: "a/b/syllabus.pdf" gives "syllabus.pdf". Java's split
     * drops trailing empty pieces, so "a/b/" gives "b", and a query string stays attached, as in
     * "f.pdf?v=1". A null URL, or one made only of slashes, throws and the method returns the text
     * "null".
     */
    private String getDocName(String url) {
        try {
            String[] separated = url.split("/");
            String name = separated[separated.length - 1];
            return name;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "null";
    }

    /**
     * Asks whether to leave the app. OK clears the shared Util lists and image state, then
     * finishAffinity closes every activity in this task; Cancel only closes the dialog.
     */
    private void showExitDialog() {
        final Dialog exitDialog;
        exitDialog = new Dialog(this);
        exitDialog.setContentView(R.layout.exit_app);
        exitDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        exitDialog.show();
        TextView txtHead = (TextView) exitDialog.findViewById(R.id.txtOldPasswordtitle);
        txtHead.setText(("Exit Application?"));
        final Button ok = (Button) exitDialog.findViewById(R.id.btnOK);
        final Button cancel = (Button) exitDialog.findViewById(R.id.btnCancel);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            public void onClick(View v) {
                Util.uaResponcelist.clear();
                Util.uaSTUserId.clear();
                Util.uaUserID.clear();
                Util.uaUserName.clear();
                Util.uaUserTypeConst.clear();
                Util.uaClassName.clear();
                Util.uaDivisionName.clear();
                Util.uaDesignation.clear();
                Util.uaPath.clear();
                Util.uaAcademicYear.clear();
                Util.uaClassDivMappedID.clear();
                Util.uauserimages.clear();
                Util.uaPath.clear();
                Util.arrayimage.clear();
                Util.arrayimagenew.clear();
                Util.arrayimagenew1.clear();
                Util.bitmapimg = null;
                exitDialog.dismiss();
                finishAffinity();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.cancel();
            }
        });
    }

    /**
     * Copies a URL's content into the HPS folder on external storage, showing a blocking progress
     * dialog meanwhile. It returns "success" or "failed", and onPostExecute reports the saved path
     * or an error in a toast.
     */
    public class DownloadFile extends AsyncTask<String, Void, String> {
        /**
         * Created when the task is built, which happens on the UI thread inside the download click
         * handler.
         */
        ProgressDialog pd = new ProgressDialog(ViewSyllabus.this);
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask runs onPostExecute only after
         * doInBackground returns, so the value is ready on success.
         */
        File filename;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Downloading File..");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            // doInBackground returns only these two strings, so exactly one branch runs.
            if (s.equalsIgnoreCase("success")) {
                Toast.makeText(ViewSyllabus.this, "File is Saved in  " + filename.getAbsolutePath(), Toast.LENGTH_LONG).show();
                // The media scanner is told about the new file so other apps can see it without a
                // rescan.
                MediaScannerConnection.scanFile(ViewSyllabus.this,
                        new String[]{filename.getAbsolutePath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Log.v("finished scanning", filename.getAbsolutePath());
                            }
                        });
            } else if (s.equalsIgnoreCase("failed")) {
                Toast.makeText(ViewSyllabus.this, "Downloading failed.! Please try again.!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String urlToDownload = strings[0];
                String DocName = getDocName(urlToDownload);
                Log.e("Download_Doc", "" + DocName);
                URL url = new URL(urlToDownload);
                InputStream input = url.openStream();
                DataInputStream inputStream = new DataInputStream(input);
                byte[] buffer = new byte[1024];
                int length = 0;
                // mkdir creates just this one folder directly under the external storage root.
                filename = new File(Environment.getExternalStorageDirectory() + "/HPS");
                if (!filename.exists()) {
                    filename.mkdir();
                }
                // The file is named after the URL's last path segment, so two downloads with the
                // same name share one file; FileOutputStream truncates it, so the newer download
                // replaces the older.
                filename = new File(Environment.getExternalStorageDirectory() + "/HPS/" + DocName);
                if (!filename.exists()) {
                    filename.createNewFile();
                }
                FileOutputStream outputStream = new FileOutputStream(filename);
                try {
                    // read returns -1 at the end of the stream; each pass writes only the bytes
                    // actually read, at most 1024.
                    while ((length = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, length);
                    }
                } finally {
                    outputStream.close();
                    inputStream.close();
                }
                return "success";
            } catch (Exception ex) {
                ex.printStackTrace();
                return "failed";
            }

        }
    }
}
