/*
 * Records a video with the device camera app, plays it back and queues it for upload. On API 23
 * and later, onCreate asks for audio, storage and camera permissions. A tap on the record image
 * launches ACTION_VIDEO_CAPTURE only when all four are granted, and it passes an output file whose
 * name getOutputMediaFile stores in fileNameToStore. onActivityResult then sets filePath. Save
 * needs both values before saveRecordInFileForUpload appends a record to one of two upload lists
 * in Global and moves to MenuList. Back always returns to SelectionForDocument.
 */
package com.evbelia.vdma;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoRecorder extends AppCompatActivity implements View.OnClickListener {

    private ImageView imgRecordVideo;
    private ImageView imgPlayVideo;
    /**
     * Kept from startRecording until onActivityResult as the fallback path when the camera app
     * returns no data.
     */
    private Uri fileUri; // file url to store image/video
    private VideoView videoView;
    /**
     * Request code matched in onRequestPermissionsResult to recognise this permission request.
     */
    private int RECORD_VIDEO_REQUEST_CODE = 123;
    /**
     * Request code that lets onActivityResult pick out the capture result.
     */
    private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
    /**
     * The only type getOutputMediaFile accepts; any other value yields a null file.
     */
    public static final int MEDIA_TYPE_VIDEO = 2;
    public static VideoRecorder ActivityContext;
    /**
     * Both stay empty until a capture sets them, and Save refuses to queue a record while either
     * is empty.
     */
    String filePath = "";
    String fileNameToStore = "";
    Global appState = null;
    Button btnSave;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_recorder);
        appState = ((Global) getApplicationContext());

        //Check if record permissions are on or off
        if (Build.VERSION.SDK_INT >= 23) {
            getPermissionToRecordVideo();
        }

        imgRecordVideo = (ImageView) findViewById(R.id.imgRecordVideo);
        imgPlayVideo = (ImageView) findViewById(R.id.imgPlayVideo);
        videoView = (VideoView) findViewById(R.id.videoView);
        btnSave = (Button) findViewById(R.id.btnSaveVideo);

        imgRecordVideo.setOnClickListener(this);
        imgPlayVideo.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    //Request_Permission to record video...
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void getPermissionToRecordVideo() {
        // Asks for all four permissions again whenever any one of them is missing.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA}, RECORD_VIDEO_REQUEST_CODE);
        }
    }

    //Handle the result of the video recording permission request...
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == RECORD_VIDEO_REQUEST_CODE) {
            // Results follow the order of the requested array (read storage, audio, write storage,
            // camera), so denying the camera fails grantResults[3] and shows the toast; fewer than
            // four results also counts as denied.
            if (grantResults.length != 4 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED ||
                    grantResults[2] != PackageManager.PERMISSION_GRANTED || grantResults[3] != PackageManager.PERMISSION_GRANTED) {

                //user denied the permission
                Toast.makeText(this, "You must give permissions to record video", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //To control click events on the widgets
    @Override
    public void onClick(View v) {
        // These are the same four checks as in the request, so recording starts only with every
        // permission granted; otherwise the request is repeated on API 23 and later.
        if (v == imgRecordVideo) {
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
                startRecording();
            } else {
                if (Build.VERSION.SDK_INT >= 23) {
                    getPermissionToRecordVideo();
                }
            }
        } else if (v == imgPlayVideo) {
            playVideo();
        } else if (v == btnSave) {
            // fileNameToStore is set as soon as recording starts, but filePath only after a
            // successful capture, so a first capture that was cancelled still leaves Save blocked.
            if ((fileNameToStore == "" || filePath == "")) {
                Toast.makeText(this, "Error in capturing video", Toast.LENGTH_LONG).show();
            } else {
                saveRecordInFileForUpload();
            }
        }
    }

    //Open the camera to record a video
    public void startRecording() {
        // EXTRA_OUTPUT tells the camera app to write to the chosen file, and EXTRA_VIDEO_QUALITY 1
        // requests high quality.
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_VIDEO);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(intent, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
    }

    //Play the recently recorded video...
    public void playVideo() {
        // Stretches the view to fill its RelativeLayout parent, then plays whatever filePath holds
        // from the last successful capture.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoView.setLayoutParams(lp);
        Uri uri = Uri.parse(filePath);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(uri);
        videoView.start();
    }

    private Uri getOutputMediaFileUri(int type) {
        File mediaFile = getOutputMediaFile(type);
        // Null when the folder could not be created or the type is not video.
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    private File getOutputMediaFile(int type) {
        // External sdcard location
        File mediaStorageDir = new File(
                Environment.getExternalStorageDirectory(),
                "EventLinkitDocuments");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Toast.makeText(this, "Failed to create directory", Toast.LENGTH_LONG).show();
                Log.d("MyCameraVideo", "Failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timeStamp + ".mp4");

            // Side effect: the bare file name is kept for the upload record even if the capture is
            // later cancelled.
            fileNameToStore = "VID_" + timeStamp + ".mp4";
        } else {
            return null;
        }

        return mediaFile;
    }

    //Store the path of the captured video
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // if the result is capturing video
        if (requestCode == CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE) {
            // On cancel or failure, filePath keeps whatever an earlier capture set.
            if (resultCode == RESULT_OK) {
                // video successfully recorded; a camera app given an output file may return no data
                filePath = (data == null || data.getData() == null) ? fileUri.getPath() : data.getData().getPath();
            } else if (resultCode == RESULT_CANCELED) {
                // user cancelled recording
                Toast.makeText(this, "User cancelled the video capture.", Toast.LENGTH_LONG).show();
            } else {
                // failed to record video
                Toast.makeText(this, "Video capture failed.", Toast.LENGTH_LONG).show();
            }
        }
    }

    //Queue the recorded file for upload
    public void saveRecordInFileForUpload() {
        // A template id of "-1" sends the record to the site other-documents list; any other id
        // goes to the site template list.
        String sCurrentTemplateId = appState.sCurrentTemplateId;
        String sUploadFilePaths = "";
        if (sCurrentTemplateId.equalsIgnoreCase("-1")) {
            sUploadFilePaths = appState.GetContentsGenTable(appState.UploadFilePaths_SiteOtherDocs);
        } else {
            sUploadFilePaths = appState.GetContentsGenTable(appState.UploadFilePaths_SiteTemplate);
        }
        // Each record is '#'-separated and ends with '~', and it is appended to the existing list
        // text, so an existing "A~" becomes "A~" followed by the new record and its '~'.
        String sFinal = "";
        if (sCurrentTemplateId.equalsIgnoreCase("-1")) {
            String sSiteId = "";
            // The site id is looked up from sLocalSiteId when sSelectedSiteId is empty or "-1".
            if (appState.sSelectedSiteId.equals("") || appState.sSelectedSiteId.equals("-1")) {
                sSiteId = appState.getSiteIdForLocalSiteId(appState.sLocalSiteId);
            } else {
                sSiteId = appState.sSelectedSiteId;
            }
            sFinal = sUploadFilePaths + appState.sLocalSiteId + "#" + fileNameToStore + "#" + filePath + "#" + appState.sOrgId + "#" + appState.sLoggedUserId + "#" + sCurrentTemplateId + "#" + sSiteId + "#" + appState.sSelectedSiteName + "~";
        } else {
            // Template records hold six fields keyed by the current GUID, instead of the eight
            // site fields.
            sFinal = sUploadFilePaths + appState.sCurrentGuidID + "#" + fileNameToStore + "#" + filePath + "#" + appState.sOrgId + "#" + appState.sLoggedUserId + "#" + sCurrentTemplateId + "~";
        }
        // The whole combined text is written back under the same key it was read from.
        if (sCurrentTemplateId.equalsIgnoreCase("-1")) {
            appState.InitTableWithThis(appState.UploadFilePaths_SiteOtherDocs, sFinal);
        } else {
            appState.InitTableWithThis(appState.UploadFilePaths_SiteTemplate, sFinal);
        }
        Toast.makeText(this, "Recording saved successfully.", Toast.LENGTH_SHORT).show();
        intent = new Intent(this, MenuList.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back skips the default behaviour, opening SelectionForDocument and finishing this
        // screen.
        intent = new Intent(this, SelectionForDocument.class);
        startActivity(intent);
        finish();
    }
}
