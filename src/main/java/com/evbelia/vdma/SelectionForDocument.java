/*
 * Lets the user add a document in one of four ways: take a photo, open the audio recorder, open
 * the video recorder, or pick files. Picked files come back through onActivityResult with request
 * code 11. Each returned Uri is turned into a file system path and a file name, and both are
 * stored in Global's parallel lists arrFilePaths and arrFileNames. When the current template id is
 * "-1", each picked file is moved into Global.outputPath. A camera result (request code 12) holds
 * a thumbnail bitmap. It is written as a JPEG under EventLinkitDocuments on external storage. A
 * '#'-separated, '~'-terminated record is then appended to one of two upload tables, and the
 * screen moves on to MenuList.
 */
package com.evbelia.vdma;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelectionForDocument extends AppCompatActivity implements View.OnClickListener {

    Intent intent;
    LinearLayout llRecordAudio,llRecordVideo,llSelectFile,llCamera;

    String sFilePath = "",sFileName = "";

    /**
     * All three permissions are requested together, using PERMISSION_ALL as the request code.
     */
    String[] PERMISSIONS = {"android.permission.INTERNET",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    int PERMISSION_ALL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection_for_document);
        // Only asks when a permission is missing; the views are wired up without waiting for the
        // user's answer.
        CheckPermission();
        llRecordAudio = (LinearLayout)findViewById(R.id.llRecordAudio);
        llRecordVideo = (LinearLayout)findViewById(R.id.llRecordVideo);
        llSelectFile = (LinearLayout)findViewById(R.id.llSelectFile);
        llCamera = (LinearLayout)findViewById(R.id.llCamera);
        llRecordAudio.setOnClickListener(this);
        llRecordVideo.setOnClickListener(this);
        llSelectFile.setOnClickListener(this);
        llCamera.setOnClickListener(this);
    }
    public void CheckPermission()
    {
        if (!hasPermissions(this, PERMISSIONS))
        {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }
    }
    /**
     * Returns true below Android M, where permissions are granted at install, and also when
     * context or permissions is null. Otherwise it returns false at the first permission that is
     * not granted, so one denied entry out of three gives false.
     */
    public static boolean hasPermissions(Context context, String... permissions)
    {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null)
        {
            for (String permission : permissions)
            {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.llCamera:
                // No EXTRA_OUTPUT is supplied, so the camera app returns only a small thumbnail in
                // the "data" extra, which request code 12 routes to storeCameraPhotoInSDCard.
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, 12);
                break;

            case R.id.llRecordAudio:
                intent = new Intent(SelectionForDocument.this,AudioRecorder.class);
                // The audio and video branches hand off to their own screens and finish this one,
                // so no result comes back here.
                startActivity(intent);finish();
                break;

            case R.id.llRecordVideo:
                intent = new Intent(SelectionForDocument.this, VideoRecorder.class);
                startActivity(intent);
                finish();
                break;


            case R.id.llSelectFile:
                showFileChooser();
                break;
        }
    }

    public void showFileChooser()
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // Accepts any MIME type and allows several files: several picks arrive as ClipData,
            // and a single pick arrives as getData.
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(Intent.createChooser(intent, "Choose a file"), 11);
        }
        catch (Exception ex)
        {ex.printStackTrace();}
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            super.onActivityResult(requestCode, resultCode, data);
            if(requestCode == 11)
            {
                Global appState = ((Global)getApplicationContext());
                // Both lists are reset on every file-pick result, even when the user cancels, so
                // files picked earlier are dropped.
                appState.arrFilePaths = new ArrayList<>();
                appState.arrFileNames = new ArrayList<>();
                appState.CreateOutputDirectoryOnSdCard();
                if (resultCode == RESULT_OK)
                {
                    String sExternalStorage = String.valueOf(Environment.getExternalStorageDirectory());
                    Log.i("EXTERNAL_STORAGE",sExternalStorage);
                    // The SECONDARY_STORAGE variable can be unset; its value is used only in the
                    // pre-KitKat branch for non-primary volumes.
                    String sSecondaryStorage = System.getenv("SECONDARY_STORAGE");
                    Log.i("SECONDARY_STORAGE",String.valueOf(sSecondaryStorage));
                    if (data.getClipData() != null)
                    {
                        ClipData clipData = data.getClipData();
                        int itemCount = clipData.getItemCount();
                        for(int i = 0; i < itemCount; i++)
                        {
                            ClipData.Item item = clipData.getItemAt(i);
                            Uri uriClip = item.getUri();
                            // The last '/' segment of the Uri string is tested for a '.'. A
                            // segment that ends in a file name is read as a path-style document
                            // id. A segment without one, such as a numeric media id, is resolved
                            // through getRealPathFromURI.
                            String[] typearray = appState.split(String.valueOf(uriClip), "/");
                            String extStr = typearray[typearray.length - 1];
                            if (extStr.contains("."))
                            {
                                String clipPath = uriClip.getPath();
                                // Splits the decoded path at ':'. For example,
                                // /document/primary:Download/a.pdf gives "/document/primary" and
                                // "Download/a.pdf".
                                String[] arrStr = appState.split(clipPath,":");
                                // A path without ':' gives fewer than two pieces and is passed
                                // whole to addPickedFile.
                                if(arrStr.length >= 2)
                                {
                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                                    {
                                        // Holds one app-specific directory per storage volume,
                                        // with the primary volume first; an entry is null when its
                                        // volume is not mounted.
                                        File[] availableSd = getExternalFilesDirs(null);
                                        if(arrStr[0].equalsIgnoreCase("/document/primary"))
                                        {
                                            // Primary volume: the relative part is appended to the
                                            // external storage root, e.g. root + "/" +
                                            // "Download/a.pdf".
                                            sFilePath = sExternalStorage+ "/"+arrStr[1];
                                            appState.arrFilePaths.add(sFilePath);
                                        }
                                        else {
                                            // With only one app storage dir, or no second one
                                            // mounted, the path is built on the first one.
                                            if (availableSd.length >= 1)
                                            {
                                                if(availableSd.length < 2 || availableSd[1] == null)
                                                {
                                                    String[] pathsArr = appState.split(String.valueOf(availableSd[0]), "/");
                                                    Log.i("-------", String.valueOf(pathsArr.length));
                                                    // Rebuilds a volume root from the first three
                                                    // segments of the primary app dir.
                                                    sFilePath = "/" + pathsArr[1] + "/" + pathsArr[2] + "/" + pathsArr[3]+ "/"+arrStr[1];
                                                    appState.arrFilePaths.add(sFilePath);
                                                }else
                                                {
                                                    String[] tokens = appState.split(String.valueOf(availableSd[1]), "/");
                                                    Log.i("-------", String.valueOf(tokens.length));
                                                    // On a second mounted volume, only the first two
                                                    // segments of its app directory are kept as the
                                                    // volume root, and the relative part is appended to
                                                    // them.
                                                    sFilePath = "/" + tokens[1] + "/" + tokens[2] + "/"+arrStr[1];
                                                    appState.arrFilePaths.add(sFilePath);
                                                }
                                            }
                                        }
                                    }
                                    else
                                    {
                                        if(arrStr[0].equalsIgnoreCase("/document/primary"))
                                        {
                                            sFilePath = sExternalStorage+ "/"+arrStr[1];
                                        }
                                        else{
                                            sFilePath = sSecondaryStorage+ "/"+arrStr[1];
                                        }
                                        appState.arrFilePaths.add(sFilePath);
                                    }
                                    // The file name is the last '/' segment of the relative part,
                                    // so "Download/a.pdf" gives "a.pdf".
                                    arrStr = appState.split(arrStr[1]/*Path*/,"/");
                                    sFileName = arrStr[arrStr.length - 1];
                                    // moveFile reads arrFileNames and arrFilePaths by the same
                                    // index, so the name is appended right after its path.
                                    appState.arrFileNames.add(sFileName);
                                }
                                else
                                {
                                    appState.addPickedFile(clipPath);
                                }
                            }
                            else
                            {
                                // getRealPathFromURI can return "", in which case the stored name
                                // is taken from that empty path.
                                String realPathFromUri = getRealPathFromURI(uriClip);
                                appState.arrFilePaths.add(realPathFromUri);
                                String[] tokensNew = appState.split(realPathFromUri,"/");
                                sFileName = tokensNew[tokensNew.length - 1];
                                appState.arrFileNames.add(sFileName);
                            }
                        }
                    }
                    else
                    {
                        if (data.getData() != null)
                        {
                            Uri uri = data.getData();
                            String[] typearray = appState.split(String.valueOf(uri), "/");
                            String extStr = typearray[typearray.length - 1];
                            if (extStr.contains("."))
                            {
                                String uriPath =  uri.getPath();
                                String[] arrStr = appState.split(uriPath,":");
                                if(arrStr.length >= 2)
                                {
                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                                    {
                                        File[] availableSd = getExternalFilesDirs(null);
                                        if(arrStr[0].equalsIgnoreCase("/document/primary"))
                                        {
                                            sFilePath = sExternalStorage+ "/"+arrStr[1];
                                            appState.arrFilePaths.add(sFilePath);
                                        }
                                        else if(arrStr[0].equalsIgnoreCase("/document/image")){
                                            sFilePath = sExternalStorage + arrStr[0] + "/" + arrStr[1];
                                            appState.arrFilePaths.add(sFilePath);
                                        }
                                        else {
                                            if (availableSd.length >= 1)
                                            {
                                                if(availableSd.length < 2 || availableSd[1] == null)
                                                {
                                                    String[] pathsArr = appState.split(String.valueOf(availableSd[0]), "/");
                                                    Log.i("-------", String.valueOf(pathsArr.length));
                                                    sFilePath = "/" + pathsArr[1] + "/" + pathsArr[2] + "/" + pathsArr[3]+ "/"+arrStr[1];
                                                    appState.arrFilePaths.add(sFilePath);
                                                }else
                                                {
                                                    String[] tokens = appState.split(String.valueOf(availableSd[1]), "/");
                                                    Log.i("-------", String.valueOf(tokens.length));
                                                    sFilePath = "/" + tokens[1] + "/" + tokens[2] + "/"+arrStr[1];
                                                    appState.arrFilePaths.add(sFilePath);
                                                }
                                            }
                                        }
                                    }
                                    else
                                    {
                                        if(arrStr[0].equalsIgnoreCase("/document/primary"))
                                        {
                                            sFilePath = sExternalStorage+ "/"+arrStr[1];
                                        }
                                        else{
                                            sFilePath = sSecondaryStorage + "/"+arrStr[1];
                                        }
                                        appState.arrFilePaths.add(sFilePath);
                                    }
                                    arrStr = appState.split(arrStr[1]/*filePath*/,"/");
                                    sFileName = arrStr[arrStr.length - 1];
                                    appState.arrFileNames.add(sFileName);
                                }
                                else
                                {
                                    appState.addPickedFile(uriPath);
                                }
                            }
                            else
                            {
                                String realPathFromUri = getRealPathFromURI(uri);
                                appState.arrFilePaths.add(realPathFromUri);
                                String[] tokensNew = appState.split(realPathFromUri, "/");
                                sFileName = tokensNew[tokensNew.length - 1];
                                appState.arrFileNames.add(sFileName);
                            }
                            Log.i("","");
                        }
                    }
                    // Picked files are moved only for the "-1" template; for other templates the
                    // lists are left in Global. The toast is shown once per file.
                    if(appState.sCurrentTemplateId.equalsIgnoreCase("-1") && appState.arrFileNames.size() > 0)
                    {
                        for(int i = 0; i < appState.arrFileNames.size(); i++)
                        {
                            appState.moveFile(appState.arrFilePaths.get(i),appState.arrFileNames.get(i),appState.outputPath,appState.sCurrentTemplateId);
                            Toast.makeText(SelectionForDocument.this, "Saved Successfully", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            else if(requestCode == 12 && resultCode == RESULT_OK)
            {
                // Thumbnail extra from ACTION_IMAGE_CAPTURE; a result without extras throws, and
                // the outer catch tells the user.
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                storeCameraPhotoInSDCard(photo);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Any exception while handling a result lands here, including a null data Intent or an
            // index error while splitting paths.
            Toast.makeText(SelectionForDocument.this, "Error in saving file, Please try again", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The timestamp has one-second resolution, so two photos taken in the same second get the same
     * name and the later one overwrites the earlier.
     */
    private String currentDateFormat(){
        String currentDate = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HH_mm_ss");
        currentDate = dateFormat.format(new Date());
        return currentDate;
    }

    private void storeCameraPhotoInSDCard(Bitmap bitmap) {
        Global appState =((Global)getApplicationContext());
        // Runs before the output file is opened, so that the FileOutputStream below has a folder
        // to write into.
        appState.CreateDirectoryForDocsOnSdCard();

        String sDocPath = "";
        String currentDate = currentDateFormat();
        // sDocPath and outputFile name the same file; sDocPath is the string stored in the upload
        // record.
        sDocPath = Environment.getExternalStorageDirectory() + "/EventLinkitDocuments/photo_" + currentDate + ".jpg";
        String sDocName = "photo_" + currentDate + ".jpg";

        File outputFile = new File(Environment.getExternalStorageDirectory() + "/EventLinkitDocuments/", "photo_" + currentDate + ".jpg");
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
            // JPEG at quality 100, written from the camera thumbnail.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();

            // The upload record is written only after the file has been flushed and closed; if
            // writing fails, the user sees a toast and stays on this screen.
            saveRecordInFileForUpload(sDocName,sDocPath);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(SelectionForDocument.this, "Error in saving photo, Please try again", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(SelectionForDocument.this, "Error in saving photo, Please try again", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Reads the whole current table text, appends one record and writes the table back. The "-1"
     * template uses the other-docs table and the site-template table is used otherwise. For
     * template 7 the record is guid#photo_x.jpg#path#org#user#7~. For "-1" it is
     * localSiteId#name#path#org#user#-1#siteId#siteName~.
     */
    public  void saveRecordInFileForUpload(String sDocName,String sDocPath){
        Global appState = ((Global)getApplicationContext());
        String sCurrentTemplateId = appState.sCurrentTemplateId;
        String contents="";
        if(sCurrentTemplateId.equalsIgnoreCase("-1")){
            contents = appState.GetContentsGenTable(appState.UploadFilePaths_SiteOtherDocs);
        }
        else {
            contents = appState.GetContentsGenTable(appState.UploadFilePaths_SiteTemplate);
        }
        String sUploadFilePaths = "";
        if(sCurrentTemplateId.equalsIgnoreCase("-1")){
            String sSelectedSiteId="";
            // The site id falls back to the one looked up for sLocalSiteId when no site is
            // selected, that is, when sSelectedSiteId is empty or "-1".
            if(!appState.sSelectedSiteId.equals("") && !appState.sSelectedSiteId.equals("-1")){
                sSelectedSiteId = appState.sSelectedSiteId;
            }else{
                sSelectedSiteId = appState.getSiteIdForLocalSiteId(appState.sLocalSiteId);
            }
            // The existing contents come first, so earlier records are kept and the new one is
            // appended after them.
            sUploadFilePaths = contents + appState.sLocalSiteId + "#" + sDocName + "#" + sDocPath + "#" + appState.sOrgId + "#"
                    + appState.sLoggedUserId + "#" + sCurrentTemplateId + "#" + sSelectedSiteId
                    + "#" + appState.sSelectedSiteName+ "~" ;
        }else {
            sUploadFilePaths = contents + appState.sCurrentGuidID + "#" + sDocName + "#" + sDocPath + "#" + appState.sOrgId + "#"
                    + appState.sLoggedUserId + "#" + sCurrentTemplateId + "~";
        }

        if(sCurrentTemplateId.equalsIgnoreCase("-1")){
            appState.InitTableWithThis(appState.UploadFilePaths_SiteOtherDocs, sUploadFilePaths);
        }else{
            appState.InitTableWithThis(appState.UploadFilePaths_SiteTemplate, sUploadFilePaths);
        }
        Toast.makeText(SelectionForDocument.this, "Photo saved successfully.",Toast.LENGTH_SHORT).show();
        intent = new Intent(SelectionForDocument.this, MenuList.class);
        startActivity(intent);
        // Every call ends on MenuList, so a successful photo save always closes this screen.
        finish();
    }

    /**
     * Turns a document Uri into a file path through the media store images table. A document id
     * such as "image:1234" gives the id "1234", and the DATA column of that row becomes the path.
     * If no row matches, it returns "".
     */
    private String getRealPathFromURI(Uri uri)
    {
        String filePath = "";
        try
        {
            String wholeID = DocumentsContract.getDocumentId(uri);
            // Split at colon, use second item in the array
            String id = wholeID.split(":")[1];
            String[] column = {MediaStore.Images.Media.DATA};
            // where id is equal to
            String sel = MediaStore.Images.Media._ID + "=?";

            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,column, sel, new String[]{ id }, null);

            // A null cursor throws here and leads into the catch branch, as does a document id
            // without ':'.
            int columnIndex = cursor.getColumnIndex(column[0]);

            if (cursor.moveToFirst())
            {
                filePath = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Fallback: the Uri itself is queried and the DATA column of its first row is used;
            // getPath is used when the provider returns no cursor.
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                filePath = uri.getPath();
            } else
            {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                filePath = cursor.getString(idx);
                cursor.close();
            }
        }
        return filePath;
    }

    @Override
    public void onBackPressed() {
        // Back always returns to MenuList and finishes this screen.
        intent = new Intent(SelectionForDocument.this,MenuList.class);
        startActivity(intent);
        finish();
    }
}
