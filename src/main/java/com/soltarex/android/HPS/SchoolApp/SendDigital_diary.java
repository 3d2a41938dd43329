/*
 * Lets a staff user compose and send a digital diary entry to a class, to one student or to the
 * All Student choice, optionally with a photo or document attached. onCreate requests class,
 * division and subject rows through DigitalDairy. Picking a class calls DigitalDairyStudent, which
 * fills the student picker and resets the rest of the form. Submit validates the labels and, after
 * a confirmation dialog, SendDigitalButton posts the entry. An attachment is first copied or
 * re-encoded into a local file held in selectedFile, then shown in a confirm dialog and uploaded
 * over FTP by FTPImage; a successful upload leaves its name in Util.userProfilePic for the later
 * insert request.
 */
package com.soltarex.android.HPS.SchoolApp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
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
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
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

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URISyntaxException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.jibble.simpleftp.SimpleFTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendDigital_diary extends AppCompatActivity
{
    private String TAG = SendDigital_diary.class.getSimpleName();
    private ProgressDialog pDialog;
    /**
     * Tag attached to every request this screen adds to the shared AppController request queue.
     */
    private String tag_json_obj = "SendDigital_diary_string";
    private EditText edtTitle,edtDescription;
    private TextView uploadimgtv,txtConfirmMsg;
    ImageView imgv,leftrotate,rightrotate;
    private Spinner spClass;
    Button bntComfirm,btnCancel;
    private LinearLayout layClass,layStudent,laySubject,layUpload;
    private AlertDialog alt_Dialog;
    private TextView txtClass,txtStudent,txtSubject,txtSubmit,txtCancel,txtUpload;
    private ConnectivityManager connectivityManager;
    private CheckInternet checkInternet;
    private boolean connectivityState;
    /**
     * FTP connection settings, read once from the Util arrays when the class loads;
     * FTPImage.doInBackground uses all four.
     */
    static  final String FTP_HOST = Util.FTPServerName[1];
    static  final String FTP_USER = Util.FTPUserName[1];
    static  final String FTP_PASS = Util.FTPPassword[1];
    static  final String FTP_DIR =  Util.FTPURL[1];
    /**
     * Request codes passed to startActivityForResult, so onActivityResult can tell a camera
     * capture, a gallery pick and a document pick apart.
     */
    final int REQUEST_CAMERA = 100;
    final int SELECT_FILE = 200;
    final int SELECT_DOC = 300;
    /**
     * SelectedFileName is the camera file name set by setImageFile. docName is the sanitized name
     * of the last picked document, and it is reused as both the saved name and the reported
     * attachment name.
     */
    String SelectedFileName = "", docName = "";
    ImageView profilepic;
    /**
     * Local file prepared for upload. Each new pick replaces it. deleteFileIfExist removes it from
     * disk and sets it back to null after Cancel, after any upload attempt and in onDestroy.
     */
    File selectedFile=null;
    float angle = 0;
    Bitmap thumbnail=null;
    /**
     * A single confirm dialog, built in onCreate and reused for photos and documents.
     * onActivityResult reassigns its Submit and Cancel listeners on every result, so they act on
     * the file just prepared.
     */
    Dialog confirmdialog;
    File dest;
    String imgString;
    /**
     * Builds the screen and starts the class and subject download when a connection is present. It
     * also wires the cancel, subject, attach and submit controls; the class picker gets its
     * listener only later, inside the DigitalDairy response.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.send_digita_diary);
        Log.e("Ftp path ",  "path   "+ FTP_HOST +" && "+FTP_USER+" && "+ FTP_DIR);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Send Digital Diary");
        // Using a transparent drawable as the action bar icon keeps the home-as-up arrow while
        // showing no app icon.
        Drawable drawable= new ColorDrawable(getResources().getColor(android.R.color.transparent));
        getSupportActionBar().setIcon(drawable);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable drawable2= new ColorDrawable(getResources().getColor(R.color.colorPrimary));
        getSupportActionBar().setBackgroundDrawable(drawable2);
        // Shared progress dialog for the diary requests. It is not cancelable, so the form stays
        // blocked until a response or error listener calls hideProgressDialog.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        connectivityManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        checkInternet = new CheckInternet(getApplicationContext());
        connectivityState = checkInternet.isConnected(connectivityManager);
        // Generic error dialog whose only button dismisses it; onCreate shows it when there is no
        // connection.
        alt_Dialog = new AlertDialog.Builder(SendDigital_diary.this).create();
        alt_Dialog.setTitle("Error Message");
        alt_Dialog.setIcon(R.drawable.error);
        alt_Dialog.setButton("OK",new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        layClass = (LinearLayout) findViewById(R.id.spi_arr);
        txtClass =(TextView)findViewById(R.id.spinreplas);
        layStudent = (LinearLayout) findViewById(R.id.spi_arr2);
        txtStudent = (TextView)findViewById(R.id.spinrestudent);
        txtStudent.setSelected(true);
        laySubject = (LinearLayout) findViewById(R.id.spi_arr3);
        txtSubject=(TextView)findViewById(R.id.spinrsubject);
        layUpload = (LinearLayout) findViewById(R.id.uploadattch);
        txtUpload = (TextView)findViewById(R.id.txtupload);
        // Without a connection DigitalDairy is never called. layClass then never gets a click
        // listener, and the class label stays at its placeholder, which Submit rejects.
        if (new ConnectionDetector(getApplicationContext()).isConnectingToInternet())
        {
            DigitalDairy();
        }else {
            alt_Dialog.setMessage("Internet Connection not Available..");
            alt_Dialog.show();
        }
        edtTitle=(EditText)findViewById(R.id.editText);
        edtDescription=(EditText)findViewById(R.id.editDes);
        txtSubmit=(TextView)findViewById(R.id.txtsubmit);
        txtCancel=(TextView)findViewById(R.id.txtcancel);
        // Resets the visible labels and text fields and clears the attachment name. The Util
        // class, student and subject IDs keep their values, but Submit checks the label texts, so
        // a reset form cannot be sent until new choices are made.
        txtCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                txtClass.setText("Select Class");
                txtStudent.setText("Select Student");
                txtSubject.setText("Select Subject");
                Util.userProfilePic=null;
                edtTitle.getText().clear();
                edtDescription.getText().clear();
                edtTitle.setHint("Title");
                edtDescription.setHint("Digital Diary Description");
            }
        });
        // Subject picker. It refuses to open until a class has been chosen. It lists
        // Util.uArrSubjectID and Util.uArrSubjectName, which DigitalDairy fills with a leading
        // General row.
        laySubject.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (txtClass.getText().toString().equals("Select Class"))
                {
                    Toast.makeText(getApplicationContext().getApplicationContext(), "Select One Class", Toast.LENGTH_SHORT).show();
                }else
                {
                    // The dialog is not cancelable; it closes only through the cross icon or by
                    // selecting a row.
                    final Dialog dialog=new Dialog(SendDigital_diary.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.spinner_dailog);
                    dialog.show();
                    ListView listView  =(ListView)dialog.findViewById(R.id.listsenddigital);
                    listView.setAdapter(new AdpterforgetStudent(SendDigital_diary.this,Util.uArrSubjectID,Util.uArrSubjectName));
                    TextView titledialog = (TextView)dialog.findViewById(R.id.titledialog);
                    titledialog.setText("Select Subject");
                    titledialog.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Questrial-Regular.ttf"));
                    ImageView cross = (ImageView)dialog.findViewById((R.id.btnCancelDetailsDialog));
                    cross.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            dialog.dismiss();
                        }
                    });
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
                        {
                            // The clicked position indexes both parallel lists, so the ID and the
                            // name always come from the same row.
                            Util.uDDSubjectID=Util.uArrSubjectID.get(i);
                            Util.uDDSubjectName=Util.uArrSubjectName.get(i);
                            // Index 0 holds a null ID for the General row. A literal "null" string
                            // or an empty ID is handled the same way: only the label changes. For
                            // a real ID both inner branches store it in uDDSubjectIDCopy, so the
                            // copy always holds the last real subject chosen.
                            if (Util.uDDSubjectID==null || (Util.uDDSubjectID.isEmpty()==true) || (Util.uDDSubjectID.equals("null")))
                            {
                                txtSubject.setText(Util.uDDSubjectName);
                                dialog.dismiss();
                            }
                            else
                            {
                                if (Util.uDDSubjectIDCopy==null)
                                {
                                    txtSubject.setText(Util.uDDSubjectName);
                                    Util.uDDSubjectIDCopy=Util.uDDSubjectID;
                                    dialog.dismiss();
                                }else
                                {
                                    Util.uDDSubjectIDCopy=Util.uDDSubjectID;
                                    txtSubject.setText(Util.uDDSubjectName);
                                    dialog.dismiss();
                                }
                            }
                        }
                    });
                }
            }
        });
        // The confirm dialog is inflated once here. imgv shows photo previews and txtConfirmMsg
        // shows a document's name; each onActivityResult branch makes one of them visible and
        // hides the other.
        confirmdialog = new Dialog(SendDigital_diary.this);
        confirmdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmdialog.setContentView(R.layout.confirmimgdialog);
        confirmdialog.setCancelable(false);
        imgv=(ImageView) confirmdialog.findViewById(R.id.imagev);
        bntComfirm=(Button)confirmdialog.findViewById((R.id.btnSubmit));
        txtConfirmMsg=(TextView)confirmdialog.findViewById(R.id.txtConfirmMsg);
        btnCancel=(Button)confirmdialog.findViewById(R.id.btnCancel);
        uploadimgtv=(TextView)confirmdialog.findViewById(R.id.uploadimgtv);
        leftrotate=(ImageView)confirmdialog.findViewById(R.id.rotateleft);
        rightrotate=(ImageView)confirmdialog.findViewById(R.id.rotateright);
        rightrotate=(ImageView)confirmdialog.findViewById(R.id.rotateright);

        // Attachment button. On a network reported as "2g" it offers settings instead: Yes runs
        // onBackPressed, which leaves for DigitalDiaryStaff, then opens system settings; No
        // finishes and exits the process. Otherwise a chooser offers camera, gallery or document.
        layUpload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (Util.getNetworkType(SendDigital_diary.this).equalsIgnoreCase("2g"))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SendDigital_diary.this);
                    builder.setMessage("Your current mode is 2g. Please switch to 3g/4g.");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            onBackPressed();
                            startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), 0);
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            finish();
                            System.exit(0);
                        }
                    });
                    builder.create().show();
                }else {
                    // The choices are matched by their text below, so a label edited here must
                    // also be edited in the matching equals check.
                    final CharSequence[] items = {"Take Photo", "Choose from Gallery","Select Document(PDF,WORD,EXCEL)", "Cancel"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(SendDigital_diary.this);
                    builder.setTitle("Add Photo!");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item)
                        {
                            if (items[item].equals("Take Photo")) {
                                // setImageFile must run first. It deletes any earlier prepared
                                // file and points selectedFile at a new timestamped path, which
                                // the camera app writes through a FileProvider content URI. The
                                // authority string must match the provider the app declares.
                                setImageFile();
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(), "com.soltarex.android.HPS.SchoolApp.provider", selectedFile));
                                // This is logged before the capture, so for a fresh path it is
                                // normally 0; File.length returns 0 for a file that does not
                                // exist.
                                Log.e("data length", "" + selectedFile.length());
                                startActivityForResult(intent, REQUEST_CAMERA);
                            }
                            else if (items[item].equals("Choose from Gallery"))
                            {
                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                intent.setType("image/*");
                                startActivityForResult(Intent.createChooser(intent, "Select File"),SELECT_FILE);
                            }else if (items[item].equals("Select Document(PDF,WORD,EXCEL)"))
                            {
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType("application/*");
                                startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_DOC);
                            }
                            else if (items[item].equals("Cancel"))
                            {
                                dialog.dismiss();
                            }
                        }
                    });
                    builder.show();
                }
            }
        });
        // Submit. Title and description are trimmed and escaped before validation, so
        // Util.uDDTitle and Util.uDDDescription are overwritten even when a later check fails.
        txtSubmit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String mesage=edtDescription.getText().toString().trim();
                // Newlines become <br>, and each double quote becomes &#34 with no semicolon. For
                // example, the two lines say "hi" and bye become say &#34hi&#34<br>bye.
                mesage = mesage.replaceAll("\n","<br>");
                mesage = mesage.replaceAll("\"","&#34");
                Util.uDDTitle=edtTitle.getText().toString().trim().replaceAll("\n","<br>").replaceAll("\"","&#34");
                Util.uDDDescription=mesage;
                // The checks run in order and only the first failure is shown: class, subject,
                // both texts empty, title, description, then student. The student label falls back
                // to its placeholder when the chosen class has no students, which blocks sending.
                if (txtClass.getText().toString().equals("Select Class"))
                {
                    Toast.makeText(getApplicationContext().getApplicationContext(), "Select One Class", Toast.LENGTH_SHORT).show();
                }else if (txtSubject.getText().toString().equals("Select Subject"))
                {
                    Toast.makeText(getApplicationContext().getApplicationContext(), "Select Subject", Toast.LENGTH_SHORT).show();
                }
                else if (edtTitle.getText().toString().trim().equals("") && edtDescription.getText().toString().trim().equals(""))
                {
                    Toast.makeText(getApplicationContext(), "Please Enter Fields", Toast.LENGTH_SHORT).show();
                }
                else if (edtTitle.getText().toString().trim().equals(""))
                {
                    Toast.makeText(getApplicationContext(), "Please enter Diary Title", Toast.LENGTH_SHORT).show();
                }
                else if (edtDescription.getText().toString().trim().equals(""))
                {
                    Toast.makeText(getApplicationContext(), "Please enter Diary Description", Toast.LENGTH_SHORT).show();
                }
                else if (txtStudent.getText().toString().equalsIgnoreCase("Select Student"))
                {
                    Toast.makeText(getApplicationContext().getApplicationContext(), "Select at least one Student", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Confirmation dialog. Its OK button runs SendDigitalButton, which reads
                    // everything it sends from the Util fields set above and by the pickers.
                    Dialog dialog = new Dialog(SendDigital_diary.this);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setContentView(R.layout.exit_app);
                    Window window = dialog.getWindow();
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.show();
                    TextView txtHeader = (TextView) dialog.findViewById(R.id.txtOldPasswordtitle);
                    txtHeader.setText("Send Digital Diary");
                    TextView txtMessage = (TextView) dialog.findViewById(R.id.txtRe_enter_Password);
                    txtMessage.setText("Do you want to send the diary ?");
                    final Button add = (Button) dialog.findViewById(R.id.btnOK);
                    Button cancel=(Button)dialog.findViewById(R.id.btnCancel);
                    cancel.setText("Cancel");
                    add.setOnClickListener(new View.OnClickListener()
                    {
                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                        @Override
                        public void onClick(View v)
                        {
                            dialog.cancel();
                            if(dialog != null){
                                dialog.dismiss();
                            }
                            SendDigitalButton();
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v) {
                            dialog.cancel();
                            if(dialog != null){
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        });
    }
    /**
     * Handles the three pickers. Each successful branch leaves a file in selectedFile, shows it in
     * confirmdialog and rebinds the dialog's buttons. Any result other than RESULT_OK is ignored
     * and leaves the current state untouched.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            if (requestCode == REQUEST_CAMERA)
            {
                // The size in MB is computed from integer kilobytes. For example, 1,500,000 bytes
                // gives 1464 KB, and 1464 / 1024 = 1.4297 MB. Resizing therefore starts at 1024
                // KB, which is 1,048,576 bytes.
                long lengthbmp =  selectedFile.length()/ 1024;
                float fileSizeInKB = lengthbmp ;
                float fileSizeInMB = fileSizeInKB / 1024;
                String parsedValue=Float.toString(fileSizeInMB);
                Log.e("Size exact", ""+ parsedValue);
                Bitmap  bitMap =BitmapFactory.decodeFile(selectedFile.getAbsolutePath());
                if (fileSizeInMB >= 1)
                {
                    // Large photos go through Util.getResizedBitmap with 800 and are re-encoded as
                    // JPEG at quality 100 over the same file. createNewFile does nothing here
                    // because the camera has already written the file.
                    Bitmap rotate = Util.getResizedBitmap(bitMap,800);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    rotate.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    byte[] byteArray = bytes.toByteArray();
                    try
                    {
                        selectedFile.createNewFile();
                        FileOutputStream fos = new FileOutputStream(selectedFile);
                        fos.write(byteArray);
                        fos.flush();
                        fos.close();
                        // Recomputed after the rewrite only for the log; the resize decision was
                        // already made from the first size.
                        parsedValue=Float.toString(selectedFile.length()/ 1024 / 1024f);
                        Log.e("new Size exact", ""+ parsedValue);
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                Log.e("final Size exact", ""+ parsedValue);
                // The file is decoded again from disk, so the preview shows the file that will
                // actually be uploaded, resized or not.
                Bitmap bitmap = BitmapFactory.decodeFile(selectedFile.getAbsolutePath());
                imgv.setVisibility(View.VISIBLE);
                txtConfirmMsg.setVisibility(View.GONE);
                imgv.setImageBitmap(bitmap);
                // The dialog is 95% of the screen width; on a 1080-pixel-wide screen that is (int)
                // 1026.0 = 1026 pixels.
                int width = (int) (getResources().getDisplayMetrics().widthPixels*0.95);
                confirmdialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                confirmdialog.show();
                // The upload starts only when the file exists and the network is not reported as
                // "2g"; otherwise the tap does nothing and the dialog stays open. The camera
                // branch reports SelectedFileName, the same name setImageFile gave the file.
                bntComfirm.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View v)
                    {
                        if (selectedFile != null && selectedFile.exists() && !Util.getNetworkType(SendDigital_diary.this).equalsIgnoreCase("2g"))
                        {
                            Util.userProfilePic = SelectedFileName;
                            new FTPImage(SendDigital_diary.this, confirmdialog, selectedFile).execute();
                        }
                    }
                });
                // Cancel clears the attachment name and deletes the prepared file, so a later
                // Submit sends nothing from this pick.
                btnCancel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Util.userProfilePic="";
                        deleteFileIfExist();
                        confirmdialog.cancel();
                    }
                });
            }
            else if (requestCode == SELECT_FILE)
            {
                if (data != null)
                {
                    // Any file prepared by an earlier pick is deleted before a new one is built.
                    deleteFileIfExist();
                    Uri selectedImageUri = data.getData();
                    Bitmap bm = null;
                    // The _data column of the picked image gives its filesystem path. The query
                    // runs synchronously on the calling thread through loadInBackground, and the
                    // returned path may be null.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    CursorLoader cursorLoader = new CursorLoader(getApplicationContext(), selectedImageUri, filePathColumn, null,null, null);
                    Cursor cursor = cursorLoader.loadInBackground();
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String selectedImagePath = cursor.getString(column_index);
                    cursor.close();
                    Log.v("selectedImagePath", "" + selectedImagePath);
                    try
                    {
                        bm= MediaStore.Images.Media.getBitmap(getContentResolver(),selectedImageUri);
                        Log.d(TAG, "" + bm);
                    }catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    // A null path becomes an empty name with length 0, which sends it to the copy
                    // branch. There new File(null) throws NullPointerException, and the
                    // surrounding catch turns that into the Image Not Found toast.
                    File f = new File(selectedImagePath == null ? "" : selectedImagePath);
                    long lengthbmp = f.length() / 1024;
                    float fileSizeInKB = lengthbmp;
                    float fileSizeInMB = fileSizeInKB / 1024;
                    String parsedValue = Float.toString(fileSizeInMB);
                    Log.e("Size exact", "" + parsedValue);
                    try
                    {
                        // The name is D, then ddMMyyyy, then hhmmss on a 12-hour clock with no
                        // AM/PM marker, then .jpg. The date and time parts are stored in
                        // Util.strDate2 and Util.strtime2 so the confirm listener can rebuild the
                        // same name.
                        SimpleDateFormat simpleSDF = new SimpleDateFormat("ddMMyyyy", Locale.US);
                        SimpleDateFormat simplesf2 = new SimpleDateFormat("hhmmss", Locale.US);
                        Calendar cal2 = Calendar.getInstance();
                        Util.strDate2 = simpleSDF.format(cal2.getTime());
                        Util.strtime2 = simplesf2.format(cal2.getTime());
                        // This copy lives in the root of external storage, not in the app cache
                        // where documents go.
                        selectedFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "D" + Util.strDate2 + Util.strtime2 + ".jpg");
                        if (!selectedFile.exists())
                        {
                            selectedFile.createNewFile();
                        }
                        // As with camera photos, a file of 1,048,576 bytes or more triggers a
                        // resize and JPEG re-encode of the decoded bitmap. Smaller files are
                        // copied byte for byte by copy.
                        if (fileSizeInMB >= 1)
                        {
                            bm = Util.getResizedBitmap(bm, 800);
                            Log.e("Size of image else", "" + bm.getByteCount());
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                            byte[] byteArray = bytes.toByteArray();
                            try
                            {
                                FileOutputStream fos = new FileOutputStream(selectedFile);
                                fos.write(byteArray);
                                fos.close();
                                String parsedValue2 = Float.toString(selectedFile.length() / 1024 / 1024f);
                                Log.e("new Size exact", "" + parsedValue2);
                            } catch (FileNotFoundException e)
                            {
                                e.printStackTrace();
                            } catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }else {
                            File source2 = new File(selectedImagePath);
                            copy(source2, selectedFile);
                        }
                        // The preview shows the bitmap decoded from the gallery URI, resized when
                        // that happened, not the copied file.
                        Util.uprofil_pic_bitmap = bm;
                        imgv.setVisibility(View.VISIBLE);
                        txtConfirmMsg.setVisibility(View.GONE);
                        imgv.setImageBitmap(Util.uprofil_pic_bitmap);
                        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
                        confirmdialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                        confirmdialog.show();
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image Not Found", Toast.LENGTH_SHORT).show();
                    }
                    bntComfirm.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(final View v)
                        {
                            // Same guard as in the camera branch. The reported name is rebuilt
                            // from the Util date and time parts, so it matches selectedFile's
                            // name.
                            if (selectedFile.exists() && !Util.getNetworkType(SendDigital_diary.this).equalsIgnoreCase("2g"))
                            {
                                Util.userProfilePic = "D" + Util.strDate2 + Util.strtime2 + ".jpg";
                                new FTPImage(SendDigital_diary.this, confirmdialog, selectedFile).execute();
                            }
                        }
                    });
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Util.userProfilePic = "";
                            deleteFileIfExist();
                            confirmdialog.cancel();
                        }
                    });
                }else {
                    Toast.makeText(this, "Something went wrong.Please try again.!", Toast.LENGTH_SHORT).show();
                }
            }else if (requestCode == SELECT_DOC)
            {
                if (data != null)
                {
                    // docPath starts as the raw URI path. It is replaced by the getPathFromURI
                    // result when that is non-empty, and any exception there keeps the raw path.
                    // The path supplies only the file name, because the bytes are read from the
                    // URI below.
                    deleteFileIfExist();
                    String docPath = data.getData().getPath();
                    try
                    {
                        String uriString=getPathFromURI(this,data.getData());
                        Log.e("Orig_path",uriString);
                        if (uriString!= null && !(uriString.isEmpty()) && !(uriString.equalsIgnoreCase("")))
                        {
                            docPath=uriString;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if (docPath != null && !docPath.isEmpty() && !docPath.equalsIgnoreCase(""))
                    {
                        // The name is the last path segment with spaces turned into underscores,
                        // and the extension is the text after its last dot. For example,
                        // /storage/x/My Report.PDF gives My_Report.PDF and PDF, which passes the
                        // case-insensitive check. A name without a dot is treated as its own
                        // extension.
                        String[] path_array = docPath.split("/");
                        docName = path_array[path_array.length - 1];
                        docName = docName.replaceAll(" ", "_");
                        Log.v("selectedImagePath", "" + docPath);
                        Log.e("FIleName", "Name "+ docName);
                        String[] fileExtension = docName.split("\\.");
                        String exten= fileExtension[fileExtension.length-1];
                        Log.e("FIleName", "Extension "+fileExtension.length);
                        if (exten.equalsIgnoreCase("pdf") || exten.equalsIgnoreCase("xlsx") || exten.equalsIgnoreCase("xls") || exten.equalsIgnoreCase("docx") || exten.equalsIgnoreCase("doc") || exten.equalsIgnoreCase("txt"))
                        {
                            try
                            {
                                // The content is streamed from the URI in 4096-byte chunks into
                                // cache/documents under docName, so the upload never needs the
                                // real path. If copying fails, selectedFile becomes a File named
                                // by the URI string, and the exists() check below decides whether
                                // to continue.
                                selectedFile = new File(getDocumentCacheDir(this), docName);
                                if (!selectedFile.exists()) {
                                    selectedFile.createNewFile();
                                }
                                InputStream in = getContentResolver().openInputStream(data.getData());
                                OutputStream out = new FileOutputStream(selectedFile);
                                byte[] buf = new byte[4096];
                                int len;
                                while ((len = in.read(buf)) != -1)
                                {
                                    out.write(buf, 0, len);
                                }
                                out.flush();
                                out.close();
                                in.close();
                            }catch (Exception e)
                            {
                                e.printStackTrace();
                                selectedFile = new File(data.getData().toString());
                            }
                            if (selectedFile != null && selectedFile.exists())
                            {
                                try
                                {
                                    Log.e("Selected_file_path",""+selectedFile.getPath());
                                    Log.e("Sel_file_AbsolutePath",""+selectedFile.getAbsolutePath());
                                    long fileSizeBytes = selectedFile.length();
                                    Log.e("File size","" + fileSizeBytes);
                                    // The limit is 3 × 1,050,000 = 3,150,000 bytes, slightly above
                                    // 3 × 1,048,576 = 3,145,728.
                                    if (fileSizeBytes < (3 * 1050000))    // 3 MB
                                    {
                                        Toast.makeText(this, "Selected successfully..", Toast.LENGTH_SHORT).show();
                                        imgv.setVisibility(View.GONE);
                                        txtConfirmMsg.setVisibility(View.VISIBLE);
                                        txtConfirmMsg.setText("Selected File : \n");
                                        txtConfirmMsg.append(docName);
                                        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
                                        confirmdialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        confirmdialog.show();
                                        bntComfirm.setOnClickListener(new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(final View v)
                                            {
                                                // On a "2g" network the tap does nothing. Otherwise
                                                // docName, the name the file was saved under,
                                                // becomes the attachment name.
                                                if (Util.getNetworkType(SendDigital_diary.this).equalsIgnoreCase("2g"))
                                                {

                                                }else {
                                                    Util.userProfilePic = docName;
                                                    new FTPImage(SendDigital_diary.this, confirmdialog, selectedFile).execute();
                                                }

                                            }
                                        });
                                        btnCancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Util.userProfilePic = "";
                                                deleteFileIfExist();
                                                confirmdialog.cancel();
                                                confirmdialog.dismiss();
                                            }
                                        });
                                    }else
                                    {
                                        // Oversized files are deleted at once and the attachment
                                        // name is cleared; the confirm dialog is not shown.
                                        Util.userProfilePic = "";
                                        deleteFileIfExist();
                                        Toast.makeText(this, "Selected file size must be below 3 MB..", Toast.LENGTH_SHORT).show();
                                    }
                                }catch (Exception e)
                                {
                                    Toast.makeText(this, "Failed to select document..please try again!", Toast.LENGTH_SHORT).show();
                                }
                            }
                            else {
                                Toast.makeText(this, "Failed to select document..please try again!", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(this, "Please select valid document..", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(this, "Can't find path of the document..Try it again.! ", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(this, "Something went wrong.Please try again.!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    /**
     * Copies src into dst by mapping the whole source read-only and writing that mapping through a
     * channel in one call. dst is created first if it is missing.
     */
    private void copy(File src, File dst) throws IOException
    {
        dst.createNewFile();
        FileChannel inChannel = new RandomAccessFile(src,"r").getChannel();
        FileChannel outChannel = new RandomAccessFile(dst,"rw").getChannel();
        outChannel.write(inChannel.map(FileChannel.MapMode.READ_ONLY,0,src.length()));
        inChannel.close();
        outChannel.close();
    }
    /**
     * Rotates about the origin with a Matrix. createBitmap applies the matrix to the full source
     * with filtering and returns a new bitmap, so a 90-degree turn of a 400 × 300 bitmap gives 300
     * × 400.
     */
    private Bitmap rotateImage(Bitmap bitmap, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
    /**
     * The action bar home arrow behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * super finishes this activity, and DigitalDiaryStaff is then started explicitly. Leaving by
     * back or home therefore always opens that screen.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        Intent newscreen=new Intent(SendDigital_diary.this,DigitalDiaryStaff.class);
        startActivity(newscreen);
        finish();
    }
    @Override
    protected void onRestart()
    {
        super.onRestart();
    }
    @Override
    protected void onStop()
    {
        super.onStop();
    }
    @Override
    protected void onStart()
    {
        super.onStart();
    }
    /**
     * Deletes any prepared file left over when the screen is destroyed, so an unconfirmed photo or
     * document copy does not stay on disk.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        deleteFileIfExist();
    }
    /**
     * Sends the user to SplashScreen and closes this screen when Util.UserID is null, empty or the
     * text "null". The check runs on every resume, not only on first start.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if (Util.UserID==null)
        {
            Intent newscreen = new Intent(SendDigital_diary.this, SplashScreen.class);
            startActivity(newscreen);
            finish();
        }else
        {
            if ((Util.UserID.isEmpty()==true) || (Util.UserID==null)|| (Util.UserID.equalsIgnoreCase("")) || (Util.UserID.equalsIgnoreCase("null")))
            {
                Intent newscreen = new Intent(SendDigital_diary.this, SplashScreen.class);
                startActivity(newscreen);
                finish();
            }
        }
    }
    /**
     * Both helpers return at once while the activity is finishing, so no dialog is shown or
     * dismissed on a closing window. Showing is skipped when the dialog is already visible, so
     * overlapping requests share one dialog and the first response hides it.
     */
    private void showProgressDialog()
    {
        if ((this == null) || this.isFinishing()) {return;}
        if (pDialog != null)
        {
            if (!pDialog.isShowing())
            {
                pDialog.show();
            }
        }
    }
    private void hideProgressDialog()
    {
        if ((this == null) || this.isFinishing()) {return;}
        if (pDialog != null)
        {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }
    }
    /**
     * Posts GET_CLASSDIVISIONSUBJECT and splits the rows two ways. The deduplicated subject list
     * goes into the Util arrays for the subject picker. The sorted class list is reachable only
     * through the class picker listener installed here.
     */
    private void DigitalDairy()
    {
        showProgressDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, Const.APPLICATION_HOST_URL+"/Homework/DigitalDairy", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                hideProgressDialog();
                try
                {
                    // The body arrives as a quoted JSON string. Dropping the first and last
                    // characters removes the outer quotes, and deleting every backslash unescapes
                    // it, so "[{\"SubjectID\":\"4\"}]" becomes [{"SubjectID":"4"}].
                    String jSondata = response.substring(1, response.length() - 1);
                    // This sentinel text means there is nothing to show, and the class picker then
                    // gets no listener.
                    if (jSondata.toString().equalsIgnoreCase("NO RECORD FOUND"))
                    {
                        Toast.makeText(getApplicationContext(), "NO RECORD FOUND", Toast.LENGTH_LONG).show();
                    }else
                    {
                        String result = jSondata.toString().replaceAll("\\\\", "");
                        Log.v("Response MarkAttendence", result);
                        JSONArray jsonarray = new JSONArray(result.toString());
                        int lenJsonArr = jsonarray.length();
                        ArrayList<String> ClassDivMappedID = new ArrayList<String>();
                        ArrayList<String> ClassName = new ArrayList<String>();
                        ArrayList<String> DivisionName = new ArrayList<String>();
                        ArrayList<String> NewClassName = new ArrayList<String>();
                        ArrayList<String> NewDivisionName = new ArrayList<String>();
                        ArrayList<String> SubjectID = new ArrayList<String>();
                        ArrayList<String> SubjectName = new ArrayList<String>();
                        // The lists are cleared before refilling so a repeated call does not
                        // append a second copy.
                        Util.uArrSubjectID.clear();
                        Util.uArrSubjectName.clear();
                        for (int i = 0; i < lenJsonArr; i++)
                        {
                            // All five getString calls run before any add, so a row missing a key
                            // adds nothing and the five lists stay parallel.
                            try
                            {
                                JSONObject jsonobject = jsonarray.getJSONObject(i);
                                String ClassDivMappedID_ = jsonobject.getString("ClassDivMappedID");
                                String ClassName_ = jsonobject.getString("ClassName");
                                String DivisionName_ = jsonobject.getString("DivisionName");
                                String SubjectID_ = jsonobject.getString("SubjectID");
                                String SubjectName_ = jsonobject.getString("SubjectName");
                                ClassDivMappedID.add(ClassDivMappedID_);
                                ClassName.add(ClassName_);
                                DivisionName.add(DivisionName_);
                                SubjectID.add(SubjectID_);
                                SubjectName.add(SubjectName_);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // allSubjectIDs keeps the original order, while SubjectID is rebuilt from
                        // a HashSet. The distinct subjects therefore follow hash iteration order,
                        // not response order.
                        ArrayList<String> allSubjectIDs = new ArrayList<String>();
                        allSubjectIDs.addAll(SubjectID);
                        Set<String> subjectIDSet = new HashSet<String>();
                        subjectIDSet.addAll(SubjectID);
                        SubjectID.clear();
                        SubjectID.addAll(subjectIDSet);
                        ArrayList<String> alistSubjectID=new ArrayList<String>();
                        ArrayList<String> alistSubjectName=new ArrayList<String>();
                        // For each distinct subject id, take the name from its first occurrence; the scan restarts after each match
                        for (int i = 0,matched = 0; i < allSubjectIDs.size();) {
                            // Example: IDs 3, 5, 3 with names A, B, A and distinct order 5, 3. ID
                            // 5 is found at i = 1 and gives B, and i goes back to 0. ID 3 is then
                            // found at i = 0 and gives A, and a match count of 2 ends the loop. An
                            // empty response never enters the loop body.
                            int distinctCount = SubjectID.size();
                            if (SubjectID.get(matched).equalsIgnoreCase(allSubjectIDs.get(i)))
                            {
                                alistSubjectID.add(allSubjectIDs.get(i));
                                alistSubjectName.add(SubjectName.get(i));
                                matched++;
                                if (distinctCount == matched) {
                                    break;
                                }
                                i = 0;
                            }
                            else
                            {
                                i++;
                            }
                        }
                        // A leading null ID labelled General is added, so the picker always has at
                        // least one row; choosing it leaves Util.uDDSubjectID null for the insert
                        // request.
                        Util.uArrSubjectID.addAll(alistSubjectID);
                        Util.uArrSubjectID.add(0,null);
                        Util.uArrSubjectName.addAll(alistSubjectName);
                        Util.uArrSubjectName.add(0,"General");
                        Log.v("Util.uArrSubjectID", String.valueOf(Util.uArrSubjectID));
                        Log.v("Util.uArrSubjectName", String.valueOf(Util.uArrSubjectName));
                        // Class IDs are deduplicated the same way but then sorted as strings, so
                        // "10" comes before "9". The loop below gathers class and division names
                        // in that sorted order, which keeps NewClassName[k] aligned with
                        // ClassDivMappedID[k].
                        ArrayList<String> allClassDivMappedIDs = new ArrayList<String>();
                        allClassDivMappedIDs.addAll(ClassDivMappedID);
                        Set<String> classDivMappedIDSet = new HashSet<String>();
                        classDivMappedIDSet.addAll(ClassDivMappedID);
                        ClassDivMappedID.clear();
                        ClassDivMappedID.addAll(classDivMappedIDSet);
                        Collections.sort(ClassDivMappedID);
                        for (int i = 0,matched = 0; i < allClassDivMappedIDs.size();) {
                            int distinctCount = ClassDivMappedID.size();
                            if (ClassDivMappedID.get(matched).equalsIgnoreCase(allClassDivMappedIDs.get(i)))
                            {
                                NewClassName.add(ClassName.get(i));
                                NewDivisionName.add(DivisionName.get(i));
                                matched++;
                                if (distinctCount == matched) {
                                    break;
                                }
                                i = 0;
                            }
                            else
                            {
                                i++;
                            }
                        }
                        Log.v("sortClassName", String.valueOf(NewClassName));
                        Log.v("sortDivisionName", String.valueOf(NewDivisionName));
                        // The class picker is wired only after a successful load, and it captures
                        // this load's lists, so each reload gives it fresh data.
                        layClass.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                final Dialog dialog=new Dialog(SendDigital_diary.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setCancelable(false);
                                dialog.setContentView(R.layout.spinner_dailog);
                                dialog.show();
                                ListView listView  =(ListView)dialog.findViewById(R.id.listsenddigital);
                                listView.setAdapter(new AdpterforgetClass(SendDigital_diary.this,ClassDivMappedID,NewClassName,NewDivisionName));
                                TextView titledialog = (TextView)dialog.findViewById(R.id.titledialog);
                                titledialog.setText("Select Class");
                                titledialog.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Questrial-Regular.ttf"));
                                ImageView cross = (ImageView)dialog.findViewById((R.id.btnCancelDetailsDialog));
                                cross.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        dialog.dismiss();
                                    }
                                });
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                                {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
                                    {
                                        Util.uClassDivMappedID=ClassDivMappedID.get(position);
                                        Util.uClassName=NewClassName.get(position);
                                        Util.uDivisionName=NewDivisionName.get(position);
                                        // Every branch shows the class and division, then reloads
                                        // students for the new Util.uClassDivMappedID. The copy is
                                        // updated only when the ID differs from it;
                                        // equalsIgnoreCase returns false for a null copy, so the
                                        // first choice takes the else path.
                                        if (Util.uClassDivMappedID.equalsIgnoreCase(Util.uClassDivMappedIDCopy))
                                        {
                                            txtClass.setText(Util.uClassName+"  "+Util.uDivisionName);
                                            DigitalDairyStudent();
                                            dialog.dismiss();
                                        }else
                                        {
                                            if (Util.uClassDivMappedIDCopy==null)
                                            {
                                                txtClass.setText(Util.uClassName+"  "+Util.uDivisionName);
                                                Util.uClassDivMappedIDCopy=Util.uClassDivMappedID;
                                                DigitalDairyStudent();
                                                dialog.dismiss();
                                            }else
                                            {
                                                Util.uClassDivMappedIDCopy=Util.uClassDivMappedID;
                                                txtClass.setText(Util.uClassName+"  "+Util.uDivisionName);
                                                DigitalDairyStudent();
                                                dialog.dismiss();
                                            }
                                        }
                                    }
                                });
                            }
                        });
                    }
                } catch (JSONException e)
                {
                    Toast.makeText(getApplicationContext(), " please Try Again ", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                hideProgressDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(SendDigital_diary.this);
                builder.setMessage(Util.ErrorResonseMsg);
                builder.setTitle("Error Message");
                builder.setCancelable(false);
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent newscreen = new Intent(SendDigital_diary.this, SendDigital_diary.class);
                        startActivity(newscreen);
                        finish();
                    }
                });
                builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        System.exit(0);
                    }
                });
                builder.create().show();
            }
        }) {
            @Override
            public byte[] getBody()
            {
                // Volley calls getBody while sending, so the Util session values are read at that
                // point, not when the request is built. Unused fields are put as null, and Command
                // selects the server operation.
                HashMap<String,String> params2 = new HashMap<String, String>();
                params2.put("DigitalDiaryID",null);
                params2.put("SchoolID",Util.SchoolID);
                params2.put("StaffID",Util.STID);
                params2.put("ClassDivisionID",null);
                params2.put("StudentID",null);
                params2.put("SubjectID",null);
                params2.put("ImageName",null);
                params2.put("Description",null);
                params2.put("AcademicYear",Util.strAcademicYear);
                params2.put("Command","GET_CLASSDIVISIONSUBJECT");
                params2.put("Title",null);
                params2.put("Source","DigitalDiary");
                params2.put("UserID", Util.strUserID);
                Log.v("requestpar", String.valueOf(params2));
                return new JSONObject(params2).toString().getBytes();
            }
            @Override
            public String getBodyContentType() {
                // Declares the body as UTF-8 JSON instead of the default form encoding.
                return "application/json; charset=utf-8";
            }
        };
        // Queued under the screen's shared tag; the response and error listeners run on the main
        // thread and touch the views directly.
        AppController.getInstance().addToRequestQueue(strReq, tag_json_obj);
    }
    /**
     * Posts GET_STUDENT for the class just picked. It then prepends an All Student choice, selects
     * it by default and clears the subject label, attachment name, title and description.
     */
    private void DigitalDairyStudent()
    {
        showProgressDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, Const.APPLICATION_HOST_URL+"/Homework/DigitalDairy", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                hideProgressDialog();
                try
                {
                    String jSondata = response.substring(1, response.length() - 1);
                    // With no students, the label returns to its placeholder. This makes the
                    // student picker below refuse to open and makes Submit ask for a student.
                    if (jSondata.toString().equalsIgnoreCase("NO RECORD FOUND"))
                    {
                        Toast.makeText(getApplicationContext(), "NO RECORD FOUND", Toast.LENGTH_LONG).show();
                        txtStudent.setText("Select Student");
                    } else {
                        String result = jSondata.toString().replaceAll("\\\\", "");
                        Log.v("Response MarkAttendence", result);
                        JSONArray jsonarray = new JSONArray(result.toString());
                        int lenJsonArr = jsonarray.length();
                        ArrayList<String> StudentID = new ArrayList<String>();
                        ArrayList<String> StudentName = new ArrayList<String>();
                        for (int i = 0; i < lenJsonArr; i++) {
                            try {
                                JSONObject jsonobject = jsonarray.getJSONObject(i);
                                String StudentID_ = jsonobject.getString("StudentID");
                                String StudentName_ = jsonobject.getString("StudentName");
                                StudentID.add(StudentID_);
                                StudentName.add(StudentName_);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Index 0 is a null ID named All Student, so choosing a class sets
                        // Util.uDDStudentID to null until another row is picked.
                        ArrayList<String> newStudentID=new ArrayList<>();
                        newStudentID.addAll(StudentID);
                        newStudentID.add(0,null);
                        ArrayList<String> newStudentName=new ArrayList<>();
                        newStudentName.addAll(StudentName);
                        newStudentName.add(0,"All Student");
                        Log.v("newStudentID", String.valueOf(newStudentID));
                        Log.v("newStudentName", String.valueOf(newStudentName));
                        if (newStudentID!=null)
                        {
                            // Changing the class clears the rest of the form. Util.uDDSubjectID
                            // keeps its last value, but the subject label returns to its
                            // placeholder, so Submit requires a new subject choice.
                            txtStudent.setText(newStudentName.get(0));
                            Util.uDDStudentID=newStudentID.get(0);
                            txtSubject.setText("Select Subject");
                            Util.userProfilePic=null;
                            edtTitle.getText().clear();
                            edtDescription.getText().clear();
                            edtTitle.setHint("Title");
                            edtDescription.setHint("Digital Diary Description");
                        }
                        // The listener is replaced on every load so it lists the current class's
                        // students; it opens only when the label is not the placeholder.
                        layStudent.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v) {
                                if (!(txtStudent.getText().toString().equalsIgnoreCase("Select Student"))) {
                                    final Dialog dialog = new Dialog(SendDigital_diary.this);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setCancelable(false);
                                    dialog.setContentView(R.layout.spinner_dailog);
                                    dialog.show();
                                    ListView listView = (ListView) dialog.findViewById(R.id.listsenddigital);
                                    listView.setAdapter(new AdpterforgetStudent(SendDigital_diary.this, newStudentID, newStudentName));
                                    TextView titledialog = (TextView) dialog.findViewById(R.id.titledialog);
                                    titledialog.setText("Select Student");
                                    titledialog.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Questrial-Regular.ttf"));
                                    ImageView cross = (ImageView) dialog.findViewById((R.id.btnCancelDetailsDialog));
                                    cross.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                        }
                                    });
                                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                            // In every branch uDDStudentIDCopy ends equal to the
                                            // chosen ID, ignoring case, and the label shows the
                                            // chosen name; a null ID is the All Student row.
                                            Util.uDDStudentID = newStudentID.get(i);
                                            Util.uDDStudentName = newStudentName.get(i);
                                            if (Util.uDDStudentID == null) {
                                                Util.uDDStudentIDCopy = Util.uDDStudentID;
                                                txtStudent.setText(Util.uDDStudentName);
                                                dialog.dismiss();
                                            } else {
                                                if (Util.uDDStudentID.equalsIgnoreCase(Util.uDDStudentIDCopy)) {
                                                    txtStudent.setText(Util.uDDStudentName);
                                                    dialog.dismiss();
                                                } else {
                                                    Util.uDDStudentIDCopy = Util.uDDStudentID;
                                                    txtStudent.setText(Util.uDDStudentName);
                                                    dialog.dismiss();
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }catch (JSONException e)
                {
                    Toast.makeText(getApplicationContext(), " please Try Again ", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                hideProgressDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(SendDigital_diary.this);
                builder.setMessage(Util.ErrorResonseMsg);
                builder.setTitle("Error Message");
                builder.setCancelable(false);
                // Unlike the class download, Retry here restarts from SplashScreen instead of
                // reopening this screen.
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent newscreen = new Intent(SendDigital_diary.this, SplashScreen.class);
                        startActivity(newscreen);
                        finish();
                    }
                });
                builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        System.exit(0);
                    }
                });
                builder.create().show();
            }
        }) {
            @Override
            public byte[] getBody()
            {
                HashMap<String,String> params2 = new HashMap<String, String>();
                params2.put("DigitalDiaryID",null);
                params2.put("SchoolID",Util.SchoolID);
                params2.put("StaffID",Util.STID);
                // Read when the request is sent, so it is the class chosen in the picker just
                // before this call.
                params2.put("ClassDivisionID",Util.uClassDivMappedID);
                params2.put("StudentID",null);
                params2.put("SubjectID",null);
                params2.put("ImageName",null);
                params2.put("Description",null);
                params2.put("AcademicYear",Util.strAcademicYear);
                params2.put("Command","GET_STUDENT");
                params2.put("Title",null);
                params2.put("Source","DigitalDiary");
                params2.put("UserID", Util.strUserID);
                Log.v("requestpar", String.valueOf(params2));
                return new JSONObject(params2).toString().getBytes();
            }
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, tag_json_obj);
    }
    /**
     * Posts INSERT_DEGITALDIARY with the chosen class, student, subject, title, description and
     * attachment name, then clears the form when the server acknowledges INSERTED.
     */
    private void SendDigitalButton()
    {
        showProgressDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, Const.APPLICATION_HOST_URL+"/Homework/DigitalDairy", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                hideProgressDialog();
                try
                {
                    String jSondata = response.substring(1, response.length() - 1);
                    // Compared with the exact text the server returns, spelling included; a match
                    // only shows a toast.
                    if (jSondata.toString().equalsIgnoreCase("Invalide School Code"))
                    {
                        Toast.makeText(getApplicationContext(), "Invalid School Code", Toast.LENGTH_LONG).show();
                    }else
                    {
                        String result = jSondata.toString().replaceAll("\\\\", "");
                        Log.v("Response sendDD", result);
                        JSONArray jsonarray = new JSONArray(result.toString());
                        int lenJsonArr = jsonarray.length();
                        String msg=null;
                        // Each row's ACK overwrites msg, so the last row decides the outcome.
                        for (int i = 0; i < lenJsonArr; i++)
                        {
                            try
                            {
                                JSONObject jsonobject = jsonarray.getJSONObject(i);
                                String ACK = jsonobject.getString("ACK");
                                msg=ACK;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Only INSERTED counts as success; it resets the labels, fields,
                        // attachment name and Attach text. Any other ACK is shown as it is.
                        if (msg.equalsIgnoreCase("INSERTED"))
                        {
                            Toast.makeText(getApplicationContext(), "Digital diary sent successfully ", Toast.LENGTH_LONG).show();
                            txtClass.setText("Select Class");
                            txtSubject.setText("Select Subject");
                            txtStudent.setText("Select Student");
                            edtTitle.getText().clear();
                            edtDescription.getText().clear();
                            edtTitle.setHint("Title");
                            edtDescription.setHint("Digital Diary Description");
                            Util.userProfilePic=null;
                            txtUpload.setText("Attach");
                        }else {
                            Toast.makeText(getApplicationContext(), ""+msg, Toast.LENGTH_LONG).show();
                        }
                    }
                }catch (JSONException e)
                {
                    Toast.makeText(getApplicationContext(), " please Try Again ", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                hideProgressDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(SendDigital_diary.this);
                builder.setMessage(Util.ErrorResonseMsg);
                builder.setTitle("Error Message");
                builder.setCancelable(false);
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent newscreen = new Intent(SendDigital_diary.this, SendDigital_diary.class);
                        startActivity(newscreen);
                        finish();
                    }
                });
                builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        System.exit(0);
                    }
                });
                builder.create().show();
            }
        }) {
            @Override
            public byte[] getBody()
            {
                // StudentID is null for All Student and SubjectID is null for General. ImageName
                // is whatever Util.userProfilePic holds: the uploaded name after a successful
                // upload, null after a failed upload or a reset, and empty after Cancel in the
                // confirm dialog.
                HashMap<String,String> params2 = new HashMap<String, String>();
                params2.put("DigitalDiaryID",null);
                params2.put("SchoolID",Util.SchoolID);
                params2.put("StaffID",Util.STID);
                params2.put("ClassDivisionID",Util.uClassDivMappedID);
                params2.put("StudentID",Util.uDDStudentID);
                params2.put("SubjectID",Util.uDDSubjectID);
                params2.put("ImageName",Util.userProfilePic);
                Log.e("ImageName", "Value  "+Util.userProfilePic);
                params2.put("Description",Util.uDDDescription);
                params2.put("AcademicYear",Util.strAcademicYear);
                params2.put("Command","INSERT_DEGITALDIARY");
                params2.put("Title",Util.uDDTitle);
                params2.put("Source","DigitalDiary");
                params2.put("UserID", Util.strUserID);
                Log.e("requestpar", String.valueOf(params2));
                return new JSONObject(params2).toString().getBytes();
            }
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Queued like the other requests; the progress dialog stays up until its response or error
        // arrives.
        AppController.getInstance().addToRequestQueue(strReq, tag_json_obj);
    }
    /**
     * List adapter for the class picker over three parallel lists. The count comes from the ID
     * list, and each row shows the ID in sectionid and the class plus division in classn.
     */
    public class AdpterforgetClass extends BaseAdapter
    {
        Context context;
        ArrayList<String> ClassDivMappedID;
        ArrayList<String> ClassName;
        ArrayList<String> DivisionName;
        LayoutInflater minflator;

        public AdpterforgetClass(Context context, ArrayList<String> classDivMappedID, ArrayList<String> className, ArrayList<String> divisionName) {
            this.context = context;
            ClassDivMappedID = classDivMappedID;
            ClassName = className;
            DivisionName = divisionName;
        }

        @Override
        public int getCount() {
            return ClassDivMappedID.size();
        }

        /**
         * getItem returns the position itself, not the row data; the click listeners index the
         * lists directly.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled convertView is reused and only a null one is inflated. The typeface is
            // loaded from assets on every bind.
            minflator = LayoutInflater.from(context);
            if (convertView == null) {
                convertView = minflator.inflate(R.layout.textview, parent, false);
            }
            TextView classdivmappedid=(TextView)convertView.findViewById(R.id.sectionid);
            classdivmappedid.setText(ClassDivMappedID.get(position));
            TextView className = (TextView) convertView.findViewById(R.id.classn);
            // The name is set only when one exists for the position; otherwise a recycled row
            // keeps its previous name text.
            if (position<ClassName.size())
            {
                className.setText(ClassName.get(position)+ "  " + DivisionName.get(position));
            }
            className.setTypeface(Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular_0.ttf"));
            return convertView;
        }
        /**
         * Same row layout for a spinner drop-down, but without the bounds check on the name lists.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            minflator = LayoutInflater.from(context);
            if (convertView == null)
            {
                convertView = minflator.inflate(R.layout.textview, parent, false);
            }
            TextView classdivmappedid=(TextView)convertView.findViewById(R.id.sectionid);
            classdivmappedid.setText(ClassDivMappedID.get(position));
            TextView className = (TextView) convertView.findViewById(R.id.classn);
            className.setTypeface(Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular_0.ttf"));
            className.setText(ClassName.get(position)+ "  " + DivisionName.get(position));
            return convertView;
        }
    }
    /**
     * Two-list adapter shared by the student and subject pickers. Index 0 in both holds a null ID,
     * which setText shows as empty text.
     */
    public class AdpterforgetStudent extends BaseAdapter
    {
        Context context;
        ArrayList<String> StudentId;
        ArrayList<String> Studentname;
        LayoutInflater minflator;

        public AdpterforgetStudent(Context context, ArrayList<String> StudentId, ArrayList<String> studentname) {
            this.context = context;
            this.StudentId = StudentId;
            Studentname = studentname;
        }
        @Override
        public int getCount() {
            return StudentId.size();
        }
        @Override
        public Object getItem(int position) {
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            minflator = LayoutInflater.from(context);
            if (convertView == null) {
                convertView = minflator.inflate(R.layout.textview, parent, false);
            }
            TextView studenetid = (TextView) convertView.findViewById(R.id.sectionid);
            studenetid.setText(StudentId.get(position));
            TextView studentname = (TextView) convertView.findViewById(R.id.classn);
            studentname.setText(Studentname.get(position));
            studentname.setTypeface(Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular_0.ttf"));
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            minflator = LayoutInflater.from(context);
            if (convertView == null) {
                convertView = minflator.inflate(R.layout.textview, parent, false);
            }
            TextView studenetid = (TextView) convertView.findViewById(R.id.sectionid);
            studenetid.setText(StudentId.get(position));
            TextView studentname = (TextView) convertView.findViewById(R.id.classn);
            studentname.setTypeface(Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular_0.ttf"));
            studentname.setText(Studentname.get(position));
            return convertView;
        }
    }
    /**
     * Posts the diary fields together with a Base64 image string to the
     * DigitalDairyForWindowsPhone endpoint. On an ACK of SUCCESS it shows a toast and dismisses
     * the given dialog; errors only hide the progress dialog.
     */
    private void uploadBase64Image(final String imgString64Format, final Dialog confirmdialog)
    {
        showProgressDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, Const.APPLICATION_HOST_URL+"/Homework/DigitalDairyForWindowsPhone", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                hideProgressDialog();
                try
                {
                    String jSondata = response.substring(1, response.length() - 1);
                    if (jSondata.toString().equalsIgnoreCase("Invalide School Code"))
                    {
                        Toast.makeText(getApplicationContext(), "Invalid School Code", Toast.LENGTH_LONG).show();
                    }else
                    {
                        String result = jSondata.toString().replaceAll("\\\\", "");
                        Log.v("Response student", result);
                        JSONArray jsonarray = new JSONArray(result.toString());
                        int lenJsonArr = jsonarray.length();
                        String ACK=null;
                        // As in SendDigitalButton, the last row's ACK decides the outcome.
                        for (int i = 0; i < lenJsonArr; i++)
                        {
                            try
                            {
                                JSONObject jsonobject = jsonarray.getJSONObject(i);
                                ACK = jsonobject.getString("ACK");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (ACK.equalsIgnoreCase("SUCCESS"))
                        {
                            Log.e("2g", "2ggggggggggggg suyceessx");
                            Toast.makeText(getApplicationContext(), "Profile Successfully updated..!!", Toast.LENGTH_LONG).show();
                            confirmdialog.dismiss();
                        }
                    }
                }catch (JSONException e)
                {
                    Toast.makeText(getApplicationContext(), " Please Try Again ", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                hideProgressDialog();
            }
        }) {
            @Override
            public byte[] getBody()
            {
                HashMap<String,String> params = new HashMap<String, String>();
                params.put("base64String", imgString64Format);
                params.put("DigitalDiaryID",null);
                params.put("SchoolID",Util.SchoolID);
                params.put("StaffID",Util.STID);
                params.put("ClassDivisionID",Util.uClassDivMappedID);
                params.put("StudentID",Util.uDDStudentID);
                params.put("SubjectID",Util.uDDSubjectID);
                params.put("ImageName",Util.userProfilePic);
                Log.e("ImageName", "Value  "+Util.userProfilePic);
                params.put("Description",Util.uDDDescription);
                params.put("AcademicYear",Util.strAcademicYear);
                params.put("Command","INSERT_DEGITALDIARY");
                params.put("Title",Util.uDDTitle);
                params.put("Source","DigitalDiary");
                params.put("UserID", Util.strUserID);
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
     * Names the camera file D + ddMMyyyy + hhmmss + .jpg and deletes the previous prepared file.
     * It points selectedFile at the new name in the external storage root without creating it,
     * because the camera writes it. It does not update Util.strDate2 or Util.strtime2.
     */
    private void setImageFile()
    {
        SimpleDateFormat simpleSDF = new SimpleDateFormat("ddMMyyyy", Locale.US);
        SimpleDateFormat simplesf2 = new SimpleDateFormat("hhmmss", Locale.US);
        Calendar cal2 = Calendar.getInstance();
        String strDate2 = simpleSDF.format(cal2.getTime());
        String strtime2 = simplesf2.format(cal2.getTime());
        SelectedFileName = "D" + strDate2 + strtime2 + ".jpg";
        // Must run before selectedFile is reassigned, because deleteFileIfExist works on the
        // current value and also clears Util.destination.
        deleteFileIfExist();
        selectedFile = Environment.getExternalStorageDirectory();
        selectedFile = new File(selectedFile,"D"+strDate2+strtime2+".jpg");
    }
    /**
     * Turns a picked URI into a filesystem path, or into a cache copy for download documents. It
     * tries document providers first, then content and file URIs.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public String getPathFromURI(final Context context, final Uri uri) throws URISyntaxException
    {
        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        String selection = null;
        Uri contentUri = null;
        String selectionArgs[] = null;
        // DocumentProvider
        if (isKitKat && DocumentsContract.isDocumentUri(context, uri))
        {
            if (isExternalStorageDocument(uri))
            {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                // A document ID such as primary:Documents/a.pdf maps to the external storage root
                // plus Documents/a.pdf; other volumes fall through to the final null.
                if ("primary".equalsIgnoreCase(type))
                {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            }
            else if (isDownloadsDocument(uri))
            {
                Log.e("Documentname", "Extension " + uri.getPath());
                final String id = DocumentsContract.getDocumentId(uri);
                // A raw: ID already carries a path, so raw:/x/a.pdf yields /x/a.pdf.
                if (id != null && id.startsWith("raw:"))
                {
                    return id.substring(4);
                }
                String[] contentUriPrefixesToTry = new String[]{
                        "content://downloads/public_downloads",
                        "content://downloads/my_downloads"
                };
                // Each prefix is tried with the numeric ID. A non-numeric ID makes Long.valueOf
                // throw, and that failure, like a failed query, is swallowed so the next prefix or
                // the cache fallback runs.
                for (String contentUriPrefix : contentUriPrefixesToTry)
                {

                    try
                    {
                        Uri contentUri_ = ContentUris.withAppendedId(Uri.parse(contentUriPrefix), Long.valueOf(id));
                        String path = getDataColumn(context, contentUri_, null, null);
                        if (path != null)
                        {
                            return path;
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
                // path could not be retrieved using ContentResolver, therefore copy file to accessible cache using streams
                String fileName = getFileName(context,uri);
                Log.v("fileName", "Extension " + fileName);
                // The fallback stores the bytes under a unique name in cache/documents and returns
                // that path. The caller takes only the name from it and copies the URI again
                // itself.
                File cacheDir = getDocumentCacheDir(context);
                File file = generateFileName(fileName, cacheDir);
                String destinationPath = null;
                if (file != null)
                {
                    destinationPath = file.getAbsolutePath();
                    saveFileFromUri(context, uri, destinationPath);
                }

                return destinationPath;
            }
            else if (isMediaDocument(uri))
            {
                // The type before the colon picks the image, video or audio table, and the part
                // after it becomes the _id argument, so image:42 queries row 42 of the images
                // table.
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                selectionArgs = new String[]{
                        split[1]
                };
                return getDataColumn(context, contentUri, selection, selectionArgs);
            }
        }
        else if ("content".equalsIgnoreCase(uri.getScheme()))
        {
            // For a URI whose path is not in document form, getDocumentId throws
            // IllegalArgumentException; onActivityResult catches this and keeps the raw URI path.
            final String docId = DocumentsContract.getDocumentId(uri);
            final String[] split = docId.split(":");
            final String type = split[0];
            if ("image".equals(type)) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(type)) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(type)) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            selection = "_id=?";
            selectionArgs = new String[]{
                    split[1]
            };
            return getDataColumn(context, contentUri, selection, selectionArgs);
        }
        // File
        else if ("file".equalsIgnoreCase(uri.getScheme()))
        {
            return uri.getPath();
        }
        // Reached by non-primary external-storage documents, by document URIs from other providers
        // and by URIs with other schemes.
        return null;
    }
    /**
     * When the resolver reports no MIME type, the name comes from the path found by getPath, or
     * from the URI text after its last slash. Otherwise it is the DISPLAY_NAME column of the first
     * row, or null if the query returns no cursor.
     */
    public static String getFileName(@NonNull Context context, Uri uri) throws URISyntaxException
    {
        String fileName = null;
        String path="";
        if (context.getContentResolver().getType(uri)==null && context != null)
        {
            path = getPath(context, uri);
            if (path == null) {
                return getName(uri.toString());
            } else {
                File file = new File(path);
                return file.getName();
            }
        }
        else
        {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null)
            {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                cursor.moveToFirst();
                fileName = cursor.getString(nameIndex);
                cursor.close();
            }
            return fileName;
        }
    }
    /**
     * Returns the text after the last '/', or the whole string when there is none: a/b/c.txt gives
     * c.txt, c.txt stays c.txt, and null gives null.
     */
    public static String getName(String filename)
    {
        if (filename == null)
        {
            return null;
        }
        int index = filename.lastIndexOf('/');
        return filename.substring(index + 1);
    }
    /**
     * Returns the documents folder under the app's cache directory, creating it when missing; the
     * result of mkdirs is not checked.
     */
    public static File getDocumentCacheDir(@NonNull Context context)
    {
        File dir = new File(context.getCacheDir(), "documents");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
    /**
     * Reserves a name that does not exist yet by creating an empty file: if a.pdf exists it tries
     * a(1).pdf, then a(2).pdf and so on. A dot at index 0 does not count as an extension start, so
     * .cfg becomes .cfg(1). Returns null for a null name or when the file cannot be created.
     */
    @Nullable
    public static File generateFileName(@Nullable String name, File directory)
    {
        if (name == null) {
            return null;
        }
        File file = new File(directory, name);
        if (file.exists()) {
            String fileName = name;
            String extension = "";
            int dotIndex = name.lastIndexOf('.');
            if (dotIndex > 0) {
                fileName = name.substring(0, dotIndex);
                extension = name.substring(dotIndex);
            }
            int index = 0;
            while (file.exists())
            {
                index++;
                name = fileName + "(" + index + ")" + extension;
                file = new File(directory, name);
            }
        }
        try
        {
            if (!file.createNewFile()) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }
    /**
     * Streams the URI's content into destinationPath in 1024-byte chunks, replacing any earlier
     * content. I/O errors are only logged, and both streams are closed in finally.
     */
    private static void saveFileFromUri(Context context, Uri uri, String destinationPath)
    {
        InputStream is = null;
        BufferedOutputStream bos = null;
        try
        {
            is = context.getContentResolver().openInputStream(uri);
            bos = new BufferedOutputStream(new FileOutputStream(destinationPath, false));
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally {
            try {
                if (is != null)
                {
                    is.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Queries the _data column and returns it from the first row, or null when there is no cursor
     * or no row. The cursor is closed in every case, while a missing column makes
     * getColumnIndexOrThrow throw to the caller.
     */
    public static String getDataColumn(Context context, Uri uri, String selection,
                                       String[] selectionArgs)
    {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    /**
     * These three checks compare the URI authority with those of the system external storage,
     * downloads and media document providers.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
    /**
     * Resolves a URI to a path along the same lines as getPathFromURI, but without the raw: and
     * cache fallbacks. Every external storage volume maps onto the primary root, downloads try
     * only public_downloads, and any query failure returns null.
     */
    @SuppressLint("NewApi")
    public static String getPath(final Context context, Uri uri) throws URISyntaxException {

        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        String selection = null;
        String[] selectionArgs = null;
        // DocumentProvider
        if (isKitKat && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                uri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
            } else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                selectionArgs = new String[] {
                        split[1]
                };
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {
                    "_data"
            };
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                        null);
                int column_index = 0;
                column_index = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }
    /**
     * Deletes the prepared file when present, then clears selectedFile and Util.destination. With
     * no prepared file it does nothing, so repeated calls are harmless.
     */
    private void deleteFileIfExist()
    {
        try {
            if (selectedFile != null) {
                if (selectedFile.exists()) {
                    boolean del = selectedFile.delete();
                    Log.e("File_existed", "status : "+del);
                }
                selectedFile = null;
                Util.destination =null;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Uploads one prepared file over FTP in the background behind a non-cancelable progress
     * dialog. It then closes the confirm dialog, deletes the local file and updates the attachment
     * label.
     */
    public class FTPImage extends AsyncTask<Void, Void, String>
    {
        private ProgressDialog pDialog;
        Context context;
        Dialog dialog;
        public FTPImage(Activity activity, Dialog confirmdialog, File selectedFile)
        {
            this.context = activity;
            this.dialog = confirmdialog;
            pDialog = new ProgressDialog(context);
            // The file reaches doInBackground through the static Util.destination, not through a
            // field of the task.
            Util.destination = selectedFile;
        }
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pDialog.setMessage("File is uploading.. Please wait...");
            pDialog.show();
            pDialog.setCancelable(false);
        }
        @Override
        protected String doInBackground(Void... voids)
        {
            try
            {
                SimpleFTP ftp = new SimpleFTP();
                // Connect to an FTP server on port 21.
                ftp.connect(FTP_HOST, 21, FTP_USER, FTP_PASS);
                ftp.bin(); // Use Binary mode.
                // stor is given the File itself. Each confirm handler stores the same file's name
                // in Util.userProfilePic for the insert request.
                ftp.cwd(FTP_DIR);
                ftp.stor(Util.destination);
                ftp.disconnect();
                return "success";
            } catch (IOException ex) {
                ex.printStackTrace();
                // Only IOException becomes "failed"; onPostExecute branches on these two strings.
                return "failed";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            if (dialog.isShowing())
                dialog.dismiss();
            // The local copy is deleted whatever the result, so a failed upload needs a fresh
            // pick.
            deleteFileIfExist();
            // On success the attachment label shows the uploaded name. On failure the label
            // returns to Attach and the name is cleared, so the insert request carries no
            // attachment.
            if (result.equalsIgnoreCase("success")) {
                txtUpload.setText(Util.userProfilePic);
                txtUpload.setTextColor(Color.BLACK);
            } else {
                txtUpload.setText("Attach");
                txtUpload.setTextColor(Color.BLACK);
                Util.userProfilePic=null;
                Toast.makeText(context, "Failed to load..please try again..!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
