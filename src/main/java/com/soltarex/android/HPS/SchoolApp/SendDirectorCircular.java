/*
 * Lets the user pick one or more principals from a server list, enter a title and message,
 * optionally attach a photo uploaded by FTP, and then post the circular to the server. onCreate
 * calls getPrincipalList, which fills staffList. The selection dialog's adapter flips flags on
 * staffList rows and collects IDs in stfId, and closing that dialog turns stfId into SplitID and a
 * label. A camera or gallery result in onActivityResult shows a confirm dialog whose buttons start
 * FTPImage; on success the file name stays in Util.userProfilePic. SendCircular posts the fields,
 * SplitID and that name. The name, file, bitmap and timestamp parts travel through static fields
 * on Util.
 */
package com.soltarex.android.HPS.SchoolApp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.anuja.chkinternet.CheckInternet;
import com.soltarex.android.HPS.SchoolApp.app.AppController;
import com.soltarex.android.HPS.SchoolApp.utils.Const;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;

import org.jibble.simpleftp.SimpleFTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class SendDirectorCircular extends AppCompatActivity {

    /**
     * Views looked up once in onCreate and used by the listeners, the request callbacks, clearData
     * and FTPImage.
     */
    private LinearLayout laySelPrn, layUpload, lay_switchUser;
    private EditText edtTitle, edtDescription;
    private TextView txtSubmit, txtCancel, txtSelPrn, txtUpload;
    /**
     * One progress dialog shared by both server requests; it is only touched through
     * showProgressDialog and hideProgressDialog.
     */
    private ProgressDialog pDialog;
    private ConnectivityManager connectivityManager;
    private CheckInternet checkInternet;
    /**
     * Reused for each offline message, so the message text is set just before every show.
     */
    private AlertDialog alt_Dialog;
    private boolean connectivityState;

    private String TAG = SendDirectorCircular.class.getSimpleName();
    /**
     * Tag passed with both Volley requests when they are added to the AppController queue.
     */
    private String tag_json_obj = "DirectorCircular_string";
    /**
     * Request codes that let onActivityResult tell a camera capture from a gallery pick.
     */
    final int REQUEST_CAMERA = 100, SELECT_FILE = 200;
    /**
     * Principals from the server. When there is more than one, index 0 is a synthetic "Select All"
     * row with StaffID "0", and the adapter and selection dialog rely on that layout.
     */
    private ArrayList<StaffInfo> staffList = new ArrayList<StaffInfo>();
    /**
     * The single image-confirm dialog, reused for both camera and gallery results; its button
     * listeners are reassigned on every result.
     */
    Dialog confirmdialog;
    ImageView profilepic,imgv,leftrotate,rightrotate;
    Button confirmimg,cancelimg;
    /**
     * Cumulative rotation in degrees, always applied to the original picked bitmap. For example,
     * two left taps give -180, not two separate -90 turns.
     */
    float angle = 0;
    private TextView uploadimgtxt;
    /**
     * Base64 of the latest rotated or confirmed image, JPEG at quality 20 after a rotation or the
     * saved bytes after confirm.
     */
    String imgString;
    /**
     * Selected StaffIDs, unique and kept in click order. The "Select All" row's ID "0" is never
     * added here.
     */
    private LinkedHashSet<String> stfId = new LinkedHashSet();
    /**
     * Value sent as StaffStdSplitID: "" when none is chosen, "0" when every principal is chosen,
     * otherwise the IDs joined with commas, e.g. "12,15".
     */
    private String SplitID = "";
    static boolean on;
    static String Source;
    static String Command;
    ArrayList<String> ID = new ArrayList<String>();
    /**
     * Camera output file. It is set before the camera starts and read back in onActivityResult, so
     * both must run on the same activity instance.
     */
    File dest;
    /**
     * FTP connection settings, all taken from element 1 of the matching Util arrays when the class
     * loads.
     */
    static final String FTP_HOST = Util.FTPServerName[1];
    static final String FTP_USER = Util.FTPUserName[1];
    static final String FTP_PASS = Util.FTPPassword[1];
    static final String FTP_DIR = Util.FTPURL[1];


    /**
     * Builds the screen, loads principals when online and wires the select, attach, cancel and
     * submit actions.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circular_layout);
        // Hides the status bar for this screen while keeping the action bar with its up arrow.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Send Circular");
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);

        connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        checkInternet = new CheckInternet(getApplicationContext());
        // Evaluated once here; the submit button checks the connection again through cd at click
        // time.
        connectivityState = checkInternet.isConnected(connectivityManager);

        alt_Dialog = new AlertDialog.Builder(this).create();
        alt_Dialog.setTitle("Error Message");
        alt_Dialog.setIcon(R.drawable.error);
        alt_Dialog.setButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        laySelPrn = (LinearLayout) findViewById(R.id.spi_arr3);
        txtSelPrn = (TextView) findViewById(R.id.spinrsubject);
        lay_switchUser = (LinearLayout) findViewById(R.id.lay_switchUser);
        layUpload = (LinearLayout) findViewById(R.id.uploadattch);
        txtUpload = (TextView) findViewById(R.id.txtupload);
        edtTitle = (EditText) findViewById(R.id.editText);
        edtDescription = (EditText) findViewById(R.id.editDes);
        txtSubmit = (TextView) findViewById(R.id.txtsubmit);
        txtCancel = (TextView) findViewById(R.id.txtcancel);

        // The user-switch row from the shared layout is not used on this screen.
        lay_switchUser.setVisibility(View.GONE);

        // Final so the submit listener can recheck connectivity when clicked instead of trusting
        // the state at startup.
        final ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        if (cd.isConnectingToInternet()) {
            // Resets the form and labels to their defaults before the list arrives, so the submit
            // check against "Select Principal" starts from a known label.
            clearData();
            getPrincipalList();
        } else {
            alt_Dialog.setMessage("Internet Connection not Available..");
            alt_Dialog.show();
        }

        // Built once with no title bar. Its image view, confirm, cancel and rotate controls are
        // captured here for onActivityResult.
        confirmdialog = new Dialog(this);
        confirmdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmdialog.setContentView(R.layout.confirmimgdialog);
        imgv = (ImageView) confirmdialog.findViewById(R.id.imagev);
        confirmimg = (Button) confirmdialog.findViewById(R.id.btnSubmit);
        cancelimg = (Button) confirmdialog.findViewById(R.id.btnCancel);

        uploadimgtxt = (TextView) confirmdialog.findViewById(R.id.uploadimgtv);
        leftrotate = (ImageView) confirmdialog.findViewById(R.id.rotateleft);
        rightrotate = (ImageView) confirmdialog.findViewById(R.id.rotateright);
        rightrotate = (ImageView) confirmdialog.findViewById(R.id.rotateright);

        // Opening the selection dialog needs a loaded list; an empty or failed fetch only shows a
        // toast.
        laySelPrn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!staffList.isEmpty()) {
                    selectPrincipalDialog();
                } else {
                    Toast.makeText(SendDirectorCircular.this, "Principal not found..!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        layUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // On a 2g connection no picture is offered. The user is sent to system settings
                 // or the app is closed instead.
                 if (Util.getNetworkType(SendDirectorCircular.this).equalsIgnoreCase("2g")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SendDirectorCircular.this);
                    builder.setMessage("Your current mode is 2g. Please switch to 3g/4g.");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            // onBackPressed finishes this screen and opens DirectorCircular, and
                            // the settings screen opens on top of that.
                            onBackPressed();
                            startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                        }});
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            finish();
                            System.exit(0);
                        } });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // Choices are matched by their label text below, so a label changed here must
                    // also be changed in the comparisons.
                    final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(SendDirectorCircular.this);
                    builder.setTitle("Add Photo!");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {

                            if (items[item].equals("Take Photo")) {
                                Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The name is built from ddMMyyyy and hhmmss. hh is the 12-hour
                                // clock, so 03:05:09 in the morning and in the afternoon both give
                                // time part 030509. The parts are stored in Util.strDate2 and
                                // Util.strtime2 so the confirm handler can rebuild the same name.
                                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("ddMMyyyy", Locale.US);
                                SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("hhmmss", Locale.US);
                                Calendar c = Calendar.getInstance();
                                Util.strDate2 = simpleDateFormat2.format(c.getTime());
                                Util.strtime2 = simpleDateFormat3.format(c.getTime());
                                String imgname = "DC" + Util.strDate2 + Util.strtime2 + ".jpg";
                                // The capture file sits in the root of external storage. The
                                // camera app gets a content Uri for it, and the authority string
                                // must match the one the FileProvider is registered under.
                                dest = Environment.getExternalStorageDirectory();
                                dest = new File(dest, imgname);
                                takePicture.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(),
                                        "com.soltarex.android.HPS.SchoolApp.provider", dest));
                                // Logged before capture; File.length() returns 0 while the file
                                // does not exist yet.
                                Log.e("data length", "" + dest.length());
                                startActivityForResult(takePicture, REQUEST_CAMERA);
                            } else if (items[item].equals("Choose from Library")) {

                                Intent intent = new Intent(Intent.ACTION_PICK,
                                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                intent.setType("image/*");
                                startActivityForResult(
                                        Intent.createChooser(intent, "Select File"),
                                        SELECT_FILE);
                            } else if (items[item].equals("Cancel")) {
                                dialog.dismiss();
                            }
                        }
                    });
                    builder.show();
                }
            }
        });

        // Cancel only resets the form and selection; the loaded principal list stays.
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearData();
            }
        });
        // Checks run in this order: connectivity, principal, title, description. The first failure
        // shows a message and nothing is sent.
        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cd.isConnectingToInternet()) {
                    // The label holds exactly this text whenever no principal is chosen, because
                    // clearData and the selection dialog both set it.
                    if (txtSelPrn.getText().toString().equalsIgnoreCase("Select Principal")) {
                        Toast.makeText(SendDirectorCircular.this, "Select principal from the list", Toast.LENGTH_SHORT).show();
                    } else if (edtTitle.getText().toString().trim().equals("")) {
                        Toast.makeText(getApplicationContext(), "Please enter Title", Toast.LENGTH_SHORT).show();
                    }else if (edtDescription.getText().toString().trim().equals("")) {
                        Toast.makeText(getApplicationContext(), "Please enter Message", Toast.LENGTH_SHORT).show();
                    }else {
                        sendCircularDialog();
                    }
                } else {
                    alt_Dialog.setMessage("Internet Connection not Available..");
                    alt_Dialog.show();
                }
            }
        });
    }

    /**
     * Handles camera and gallery results. Any result other than RESULT_OK, such as a cancelled
     * pick, is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {

                // dest.length()/1024 is integer division to whole KB, then /1024.0f gives MB. For
                // example, 2,621,440 bytes gives 2560 KB and 2.5 MB, while 1,049,599 bytes
                // truncates to 1024 KB and exactly 1.0.
                float i = dest.length() / 1024 / 1024.0f;
                String sizeInMB = Float.toString(i);
                Log.e("Size exact",""+sizeInMB);

                Bitmap bitmap = BitmapFactory.decodeFile(dest.getAbsolutePath());
                // Only captures of 1 MB or more are shrunk with Util.getResizedBitmap using 700.
                // The result is re-encoded as JPEG at quality 100 and written over the same file.
                if(i>=1) {

                    int w = 700;
                    Bitmap src=Util.getResizedBitmap(bitmap,w);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    src.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    byte[] byteArray = bytes.toByteArray();

                    try {
                        // createNewFile just returns false when the file already exists;
                        // FileOutputStream then truncates and rewrites it.
                        dest.createNewFile();
                        FileOutputStream fos = new FileOutputStream(dest);
                        fos.write(byteArray);
                        fos.close();
                        sizeInMB = Float.toString(dest.length() / 1024 / 1024.0f);
                        Log.e("new Size exact",""+sizeInMB);
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

                }
                Log.e("final Size exact",""+sizeInMB);

                // Decoded again from disk so the preview shows the file that will be uploaded,
                // resized or not.
                Bitmap bm=BitmapFactory.decodeFile(dest.getAbsolutePath());

                imgv.setVisibility(View.VISIBLE);
                imgv.setImageBitmap(bm);
                confirmdialog.show();

                // Camera confirm uploads dest directly. The attachment name is rebuilt from the
                // timestamp parts saved when the capture started, so it matches the file's name.
                confirmimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.userProfilePic = "DC" + Util.strDate2 + Util.strtime2 + ".jpg";
                        new FTPImage(SendDirectorCircular.this, confirmdialog, dest).execute();
                    }
                });
                cancelimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        confirmdialog.cancel();
                    }
                });
            }

            else if (requestCode == SELECT_FILE) {

                // The gallery branch loads the picked image as a bitmap. Confirming writes it to a
                // new timestamped file and uploads that file.
                Bitmap bm=null;
                Uri mImageUri = data.getData();
                // The MediaStore DATA column is queried only to find the file on disk for its
                // size. The first row of the cursor is read.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                CursorLoader cursorLoader = new CursorLoader(getApplicationContext(), mImageUri, filePathColumn, null, null, null);
                Cursor cursor = cursorLoader.loadInBackground();
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                String selectedImagePath = cursor.getString(column_index);
                cursor.close();

                Log.v("selectedImagePath",""+selectedImagePath);
                try {
                    bm = MediaStore.Images.Media.getBitmap(getContentResolver(), mImageUri);
                    Log.d(TAG, String.valueOf(bm));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // A null path becomes an empty path, whose length is 0, so the image is then
                // treated as under 1 MB and not resized.
                final File file = new File(selectedImagePath == null ? "" : selectedImagePath);
                float i = file.length() / 1024 / 1024.0f;
                Log.e("Size exact",Float.toString(i));

                try {
                    // Gallery images of 1 MB or more are resized with 500, not the 700 used for
                    // camera captures.
                    if(i>=1)
                    {

                        bm=Util.getResizedBitmap(bm,500);
                        Log.e("Siz eof image else",""+bm.getByteCount());
                    }
                    // Holds the bitmap the confirm button will save; the rotate handlers replace
                    // it with each rotated version.
                    Util.uprofil_pic_bitmap = bm;

                    imgv.setImageBitmap(Util.uprofil_pic_bitmap);
                    confirmdialog.show();

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Image Not Found", Toast.LENGTH_SHORT).show();
                }

                // Each rotation is computed from this unrotated bitmap with the running angle, so
                // repeated turns never stack resampling of an already rotated image.
                final Bitmap finalBm = bm;
                leftrotate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A left turn subtracts 90 degrees; a later right turn adds 90 back.
                        angle = angle-90;

                        Bitmap rotatedBitmap = rotateImage(finalBm, angle);
                        imgv.setImageBitmap(rotatedBitmap);

                        Util.uprofil_pic_bitmap =rotatedBitmap;
                        Bitmap image= Util.uprofil_pic_bitmap ;

                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // Rotated previews are encoded as JPEG at quality 20 before the Base64
                        // step.
                        image.compress(Bitmap.CompressFormat.JPEG, 20, bos);
                        byte[] imageBytes = bos.toByteArray();
                        imgString = Base64.encodeToString(imageBytes, Base64.DEFAULT);

                    }

                });

                leftrotate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        angle  = angle-90;
                        Bitmap rotatedBitmap1 = rotateImage(finalBm ,angle);
                        imgv.setImageBitmap(rotatedBitmap1);

                        Util.uprofil_pic_bitmap =rotatedBitmap1;
                        Bitmap image= Util.uprofil_pic_bitmap ;

                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        image.compress(Bitmap.CompressFormat.JPEG, 20, bos);
                        byte[] imageBytes = bos.toByteArray();
                        imgString = Base64.encodeToString(imageBytes, Base64.DEFAULT);

                    }
                });

                // A right turn adds 90 degrees. For example, starting at 0, right then right gives
                // 180.
                rightrotate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        angle  = angle+90;

                        Bitmap rotatedBitmap1 = rotateImage(finalBm,angle);
                        imgv.setImageBitmap(rotatedBitmap1);

                        Util.uprofil_pic_bitmap =rotatedBitmap1;

                        Bitmap image= Util.uprofil_pic_bitmap ;

                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        image.compress(Bitmap.CompressFormat.JPEG, 20, bos);
                        byte[] imageBytes = bos.toByteArray();
                        imgString = Base64.encodeToString(imageBytes, Base64.DEFAULT);

                    }
                });

                // Gallery confirm writes Util.uprofil_pic_bitmap to a fresh timestamped file in
                // external storage, records its name and starts the upload.
                confirmimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // Cleared first, so a failure while writing the file leaves no earlier
                        // attachment name behind.
                        Util.userProfilePic = null;
                        final File destination;
                        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("ddMMyyyy", Locale.US);
                        SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("hhmmss", Locale.US);
                        Calendar c = Calendar.getInstance();
                        Util.strDate2 = simpleDateFormat2.format(c.getTime());
                        Util.strtime2 = simpleDateFormat3.format(c.getTime());
                        // New timestamp parts are taken at confirm time, so two confirms in
                        // different seconds produce different file names.
                        Util.destination = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "DC" + Util.strDate2 + Util.strtime2 + ".jpg");
                        Log.e("Path", "Path   " + Util.destination);

                        destination = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "DC" + Util.strDate2 + Util.strtime2 + ".jpg");

                        byte[] imageBytes = null;
                        try {
                            destination.createNewFile();
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            Util.uprofil_pic_bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
                            imageBytes = bos.toByteArray();
                            FileOutputStream fos = new FileOutputStream(destination);
                            fos.write(imageBytes);
                            fos.flush();
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Image Not Found", Toast.LENGTH_SHORT).show();
                            // Returning here stops before the upload, so a failed write never
                            // starts FTPImage.
                            return;
                        }

                        try {
                            copy(destination, Util.destination);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Set before the upload starts; FTPImage resets it to null when the
                        // transfer fails.
                        Util.userProfilePic = "DC" + Util.strDate2 + Util.strtime2 + ".jpg";
                        txtUpload.setText(Util.userProfilePic);
                        imgString = Base64.encodeToString(imageBytes, Base64.DEFAULT);

                        // Util.destination is passed in, and the FTPImage constructor stores it
                        // back into the same field before uploading.
                        new FTPImage(SendDirectorCircular.this, confirmdialog, Util.destination).execute();

                    }
                });
                cancelimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmdialog.cancel();
                        confirmdialog.dismiss();
                    }
                });
            }
        }
    }
    /**
     * Maps the whole source read-only and writes that buffer to the destination channel with one
     * write call. Both files are closed afterwards.
     */
    private void copy(File src, File dst) throws IOException {

        dst.createNewFile();

        RandomAccessFile srcFile = new RandomAccessFile(src, "rw");
        RandomAccessFile dstFile = new RandomAccessFile(dst, "rw");

        FileChannel in = srcFile.getChannel();
        FileChannel out = dstFile.getChannel();

        MappedByteBuffer byteBuffer = in.map(FileChannel.MapMode.READ_ONLY, 0, src.length());
        out.write(byteBuffer);

        srcFile.close();
        dstFile.close();
    }

    /**
     * Returns a new bitmap rotated by degree with filtering. For 90 or 270 degrees the width and
     * height swap, e.g. 400x300 becomes 300x400.
     */
    private  Bitmap rotateImage(Bitmap src, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        return bmp;
    }

    /**
     * The action-bar up arrow goes through onBackPressed, so it leads to the same screen as the
     * back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back always finishes this screen and explicitly opens DirectorCircular rather than relying
     * on whatever is below it in the stack.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, DirectorCircular.class));
        finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * On every resume, a missing session, meaning Util.UserID is null, empty or the literal text
     * "null", sends the user to SplashScreen and closes this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Util.UserID == null) {
            startActivity(new Intent(this, SplashScreen.class));
            finish();
        } else if (Util.UserID.isEmpty() || Util.UserID == null || Util.UserID.equalsIgnoreCase("") || Util.UserID.equalsIgnoreCase("null")) {
            startActivity(new Intent(this, SplashScreen.class));
            finish();
        }
    }

    /**
     * Shows the shared dialog only while the activity is not finishing and the dialog is not
     * already up, so a second request cannot show it twice.
     */
    private void showProgressDialog() {
        if (this != null && !isFinishing() && pDialog != null && !pDialog.isShowing()) {
            pDialog.show();
        }
    }

    /**
     * Dismisses only a dialog that is showing on a live activity.
     */
    private void hideProgressDialog() {
        if (this != null && !isFinishing() && pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Posts {SchoolID, Command: GetPrincipalName} as JSON to the circular endpoint and rebuilds
     * staffList from the reply. A network error offers Retry, which restarts this screen, or
     * Close.
     */
    private void getPrincipalList() {
        showProgressDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, Const.APPLICATION_HOST_URL + "/Director/DirectorCircular", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                hideProgressDialog();
                try {
                    JSONArray jsonArray;
                    JSONObject schListObj;
                    // The reply is a JSON string wrapping the array. Dropping the first and last
                    // characters removes the outer quotes, and removing the backslashes unescapes
                    // the inner quotes. An empty or one-character reply makes substring throw,
                    // which lands in the catch below.
                    String ResponseSt = response.substring(1, response.length() - 1);
                    // The server signals no data with this text instead of an empty array.
                    if (ResponseSt.toString().equalsIgnoreCase("NO RECORD FOUND")) {
                        Toast.makeText(getApplicationContext(), "NO RECORD FOUND", Toast.LENGTH_SHORT).show();
                    } else {
                        ResponseSt = ResponseSt.toString().replaceAll("\\\\", "");
                        Log.v("Response", ResponseSt);
                        // Here we parse the json and process it
                        staffList.clear();
                        jsonArray = new JSONArray(ResponseSt.toString());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            schListObj = jsonArray.getJSONObject(i);
                            String SchoolID = schListObj.getString("SchoolID");
                            String StaffID = schListObj.getString("StaffID");
                            String StaffFullName = schListObj.getString("StaffFullName");
                            staffList.add(new StaffInfo(SchoolID, StaffID, StaffFullName, false));
                        }
                        // "Select All" is added at index 0 only when there are at least two
                        // principals. For example, 3 principals give 4 rows, and a single
                        // principal gets no extra row.
                        if (!staffList.isEmpty() && staffList.size() > 1) {
                            staffList.add(0, new StaffInfo("", "0", "Select All", false));
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(SendDirectorCircular.this, "Please try again..!", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                hideProgressDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(SendDirectorCircular.this);
                builder.setMessage(Util.ErrorResonseMsg);
                builder.setTitle("Error Message");
                builder.setCancelable(false);
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Intent i = new Intent(SendDirectorCircular.this, SendDirectorCircular.class);
                        startActivity(i);
                        finish();
                    }
                });
                builder.setNegativeButton("Close",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                        System.exit(0);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }) {
            @Override
            public byte[] getBody() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("SchoolID", Util.SchoolID);
                params.put("Command", "GetPrincipalName");
                Log.v("requestpar", String.valueOf(params));
                return new JSONObject(params).toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, tag_json_obj);
    }

    /**
     * Binds staffList rows to checkboxes and keeps each row's flag, the "Select All" row and stfId
     * consistent with one another.
     */
    public class AdpterforStaff extends BaseAdapter {
        Context context;
        LayoutInflater minflator;
        /**
         * This is the same list object as the activity's staffList, so flag changes made here are
         * what selectPrincipalDialog reads.
         */
        ArrayList<StaffInfo> StaffList;

        public AdpterforStaff(Context context, ArrayList<StaffInfo> StaffList) {
            this.context = context;
            this.StaffList = StaffList;
        }

        /**
         * getItem also returns the position, not the StaffInfo; rows read StaffList directly.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return StaffList.size();

        }

        /**
         * Every position is its own view type, so a convertView is only ever reused for the same
         * row. The list is never empty when the dialog opens, so the count is at least 1.
         */
        @Override
        public int getViewTypeCount() {

            return StaffList.size();

        }

        @Override
        public int getItemViewType(int position) {

            return position;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Inflates only when there is no view to reuse, then rebinds the name, font and
            // checkbox every call.
            minflator = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vi = convertView;
            if (vi == null) {
                vi = minflator.inflate(R.layout.circular_textview, parent, false);
            }
            TextView name = (TextView) vi.findViewById(R.id.classn);
            name.setText("" + StaffList.get(position).getStaffFullName());
            Typeface font_style = Typeface.createFromAsset(context.getAssets(),
                    "OpenSans-Regular_0.ttf");
            name.setTypeface(font_style);
            final CheckBox checkBox = (CheckBox) vi.findViewById(R.id.AAkbx);
            // The check state comes from the row's flag, so notifyDataSetChanged redraws rows to
            // match the flags.
            if (StaffList.get(position).isFlag()) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In the click listener isChecked() already holds the new state, so true means
                    // the user just ticked this box.
                    if (checkBox.isChecked()) {
                        if (StaffList.size() > 1) {
                            // Ticking "Select All" flags every row and refills stfId with the real
                            // IDs only. For example, 3 principals leave stfId with 3 IDs.
                            if (position == 0) {
                                stfId.clear();
                                for (int i = 0; i < StaffList.size(); i++) {
                                    StaffList.get(i).setFlag(true);
                                    if (i != 0) {
                                        stfId.add(StaffList.get(i).getStaffID());
                                    }
                                }
                                notifyDataSetChanged();
                            } else {
                                StaffList.get(position).setFlag(true);
                                stfId.add(StaffList.get(position).getStaffID());
                                // When the last individual row is ticked, stfId reaches the count
                                // of real rows (size minus 1) and the "Select All" row is ticked
                                // as well.
                                if (stfId.size() == StaffList.size() - 1) {
                                    StaffList.get(0).setFlag(true);
                                    notifyDataSetChanged();
                                }
                            }
                        } else {
                            // With a single principal there is no "Select All" row, so position 0
                            // is a real principal.
                            StaffList.get(position).setFlag(true);
                            stfId.add(StaffList.get(position).getStaffID());
                        }
                    } else {
                        if (StaffList.size() > 1) {
                            // Unticking "Select All" clears every flag and the whole selection.
                            if (position == 0) {
                                for (int i = 0; i < StaffList.size(); i++) {
                                    StaffList.get(i).setFlag(false);
                                }
                                stfId.clear();
                                notifyDataSetChanged();
                            } else {
                                StaffList.get(position).setFlag(false);
                                stfId.remove(StaffList.get(position).getStaffID());
                                // Unticking any single row also unticks "Select All", because not
                                // all rows are selected any more.
                                if (StaffList.get(0).isFlag()) {
                                    StaffList.get(0).setFlag(false);
                                    notifyDataSetChanged();
                                }
                            }
                        } else {
                            StaffList.get(position).setFlag(false);
                            stfId.remove(StaffList.get(position).getStaffID());
                        }
                    }
                }
            });
            return vi;
        }
    }

    /**
     * Shows the principal list in a non-cancelable dialog. The close icon is the only exit, and
     * closing commits the selection to SplitID and the label.
     */
    private void selectPrincipalDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.spinner_dailog);
        dialog.show();

        ListView lstView1 = (ListView) dialog.findViewById(R.id.listsenddigital);
        lstView1.setAdapter(new AdpterforStaff(SendDirectorCircular.this, staffList));

        TextView titledialog = (TextView) dialog.findViewById(R.id.titledialog);
        titledialog.setText("Select Principal");
        Typeface font_style = Typeface.createFromAsset(getApplicationContext().getAssets(),
                "Questrial-Regular.ttf");
        titledialog.setTypeface(font_style);

        ImageView btnCancelDetailsDialog = (ImageView) dialog.findViewById(R.id.btnCancelDetailsDialog);
        btnCancelDetailsDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Converts stfId into SplitID and a label: none gives "" and "Select Principal";
                // the only principal gives its ID and name; one of many gives that ID and the
                // first flagged row's name; all gives "0"; otherwise the joined IDs and a count
                // such as "2 principals selected".
                if (stfId.isEmpty()) {
                    SplitID = "";
                    txtSelPrn.setText("Select Principal");
                } else {
                    if (staffList.size() == 1) {
                        SplitID = TextUtils.join(",", stfId);
                        txtSelPrn.setText(staffList.get(0).getStaffFullName() + "");

                    } else {
                        if (stfId.size() == 1) {
                            SplitID = TextUtils.join(",", stfId);
                            for (int i = 0; i < staffList.size(); i++) {
                                // With one ID selected, the "Select All" row is unflagged, so the
                                // first flagged row is the chosen principal.
                                if (staffList.get(i).isFlag()) {
                                    txtSelPrn.setText(staffList.get(i).getStaffFullName() + "");
                                    break;
                                }
                            }
                        } else {
                            // For example, with 4 rows and 3 selected IDs every real principal is
                            // chosen, so SplitID becomes "0" instead of the ID list.
                            if (stfId.size() == staffList.size() - 1) {
                                SplitID = "0";
                                txtSelPrn.setText("All principals selected");
                            } else {
                                SplitID = TextUtils.join(",", stfId);
                                txtSelPrn.setText(stfId.size() + " principals selected");
                            }
                        }
                    }
                    Log.e("SelID_Info", "TotalIDs : " + stfId.size() + " SelectedID : " + SplitID);
                }
            }
        });
    }

    /**
     * Asks for confirmation and only calls SendCircular when OK is pressed.
     */
    private void sendCircularDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.exit_app);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

        TextView txtHeader = (TextView) dialog.findViewById(R.id.txtOldPasswordtitle);
        txtHeader.setText("Send  Circular");

        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtRe_enter_Password);
        txtMessage.setText("Are you sure you want to Send ?");

        Button btnExit = (Button) dialog.findViewById(R.id.btnOK);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnCancel.setText("Cancel");
        btnExit.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
                if (dialog != null) {
                    dialog.dismiss();
                }
                SendCircular();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Posts the circular as JSON with the Command INSERT. The body reads the title, message,
     * SplitID and Util.userProfilePic when Volley builds it, not at click time.
     */
    private void SendCircular() {
        showProgressDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, Const.APPLICATION_HOST_URL + "/Director/DirectorCircular", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                hideProgressDialog();
                try {
                    JSONArray jsonArray;
                    JSONObject schListObj;
                    // The reply is unwrapped the same way as in getPrincipalList: outer quotes
                    // removed, backslashes stripped.
                    String ResponseSt = response.substring(1, response.length() - 1);
                    if (ResponseSt.toString().equalsIgnoreCase("NO RECORD FOUND")) {
                        Toast.makeText(getApplicationContext(), "NO RECORD FOUND", Toast.LENGTH_SHORT).show();
                    } else {
                        ResponseSt = ResponseSt.toString().replaceAll("\\\\", "");
                        Log.v("Response", ResponseSt);
                        // Here we parse the json and process it
                        jsonArray = new JSONArray(ResponseSt.toString());
                        // Only the first object's ACK is read. "INSERTED" counts as success and
                        // clears the form; any other ACK text is shown to the user as is.
                        schListObj = jsonArray.getJSONObject(0);
                        String ACK = schListObj.getString("ACK");
                        if (ACK.equalsIgnoreCase("INSERTED")) {
                            Toast.makeText(SendDirectorCircular.this, "Circular sent successfully.!!", Toast.LENGTH_SHORT).show();
                            clearData();
                        } else {
                            Toast.makeText(SendDirectorCircular.this, "" + ACK, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(SendDirectorCircular.this, "Please try again..!", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                hideProgressDialog();
                // A network failure only shows a toast; the form is kept so the user can send
                // again.
                Toast.makeText(SendDirectorCircular.this, "Please try again..!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public byte[] getBody() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("SchoolID", Util.SchoolID);
                params.put("Title", edtTitle.getText().toString());
                params.put("Message", edtDescription.getText().toString());
                params.put("UserID", Util.strUserID);
                params.put("StaffStdSplitID", SplitID);
                params.put("AttachmentName", Util.userProfilePic);
                params.put("Source", "DirectorCircular");
                params.put("Command", "INSERT");
                Log.v("requestpar", String.valueOf(params));
                return new JSONObject(params).toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, tag_json_obj);
    }

    /**
     * Returns the form to its starting state: default labels, empty fields, no selection, no
     * attachment name and every staffList flag cleared. The list entries themselves are kept.
     */
    private void clearData() {
        txtSelPrn.setText("Select Principal");
        edtTitle.getText().clear();
        edtDescription.getText().clear();
        txtUpload.setText("Attach");
        txtUpload.setTextColor(Color.BLACK);
        stfId.clear();
        SplitID = "";
        Util.userProfilePic = null;
        if (!staffList.isEmpty()) {
            for (int i = 0; i < staffList.size(); i++) {
                staffList.get(i).setFlag(false);
            }
        }
    }

    /**
     * Uploads one file by FTP in the background while a progress dialog shows, then updates the
     * attachment label and closes the confirm dialog.
     */
    public class FTPImage extends AsyncTask<Void, Void, String>
    {
        Context context;

        Dialog dialog;
        private ProgressDialog progressDialog;

        public FTPImage( Activity context, Dialog dialog, File sourceurl)
        {
            this.context = context;
            this.dialog = dialog;
            progressDialog = new ProgressDialog(this.context);

            // The file to upload is passed through the static Util.destination field, which
            // doInBackground reads.
            Util.destination=sourceurl;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog.setMessage(" Loading image from Sdcard..");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids)
        {
            // Any IOException from connecting, changing directory or storing the file ends in
            // "failed"; only a full run returns "success".
            try {
                SimpleFTP ftp = new SimpleFTP();

                // Connect to an FTP server on port 21.
                ftp.connect(FTP_HOST, 21, FTP_USER, FTP_PASS);

                // Set binary mode.
                ftp.bin();

                // Change to a new working directory on the FTP server.
                ftp.cwd(FTP_DIR);

                // Upload the file.
                ftp.stor(Util.destination);

                // Quit from the FTP server.
                ftp.disconnect();

                return "success";

            } catch (IOException e) {
                e.printStackTrace();
            }

            return "failed";

        }

        /**
         * Runs on the UI thread. Both dialogs are closed whatever the result.
         */
        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            if (progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }

            if (dialog.isShowing())
            {
                dialog.dismiss();
            }

            // On success the label shows the stored attachment name. On failure the name is
            // cleared, so SendCircular will not report an attachment that never arrived.
            if (str.equalsIgnoreCase("success"))
            {

                txtUpload.setText(Util.userProfilePic);
                txtUpload.setTextColor(Color.BLACK);
            }
            else
            {
                txtUpload.setText("Attach");
                txtUpload.setTextColor(Color.BLACK);
                Util.userProfilePic = null;
                Toast.makeText(context, "Failed to load..please try again..!", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
