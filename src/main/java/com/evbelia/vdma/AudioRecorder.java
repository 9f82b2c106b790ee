/*
 * Records a microphone clip into the app's cache and hands it on for upload. A tap on the record
 * image calls startRecording or stopRecording according to isRecording, and startRecording picks a
 * timestamped name and cache path for the new file. Save and Back both stop a running recording
 * first. Save then needs a name and an existing cache file before it passes path, name, Global's
 * outputPath and the current template id to Global.moveFile and returns to MenuList. A failed
 * start clears filePath and fileNameToStore, so a later Save reports an error instead of moving
 * anything.
 */
package com.evbelia.vdma;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Records audio with MediaRecorder: the record control starts and stops it, Save queues the file.
 */
public class AudioRecorder extends AppCompatActivity implements View.OnClickListener {
    private ImageView imgRecordAudio;
    private TextView txtAudioStatus;
    private int RECORD_AUDIO_REQUEST_CODE = 124;
    private MediaRecorder mediaRecorder;
    /**
     * Both stay empty until startRecording has chosen a file; Save treats an empty name as no
     * recording.
     */
    String filePath = "";
    String fileNameToStore = "";
    /**
     * Set only after MediaRecorder.start succeeds and cleared by stopRecording; the record image,
     * Save and Back all branch on it.
     */
    boolean isRecording = false;
    Global appState = null;
    Button btnSave;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_recorder);
        appState = ((Global) getApplicationContext());
        //Check if record permissions are on or off
        if (Build.VERSION.SDK_INT >= 23) {
            getPermissionToRecordAudio();
        }
        imgRecordAudio = (ImageView) findViewById(R.id.imgRecordAudio);
        txtAudioStatus = (TextView) findViewById(R.id.txtAudioStatus);
        btnSave = (Button) findViewById(R.id.btnSaveAudio);
        imgRecordAudio.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    //Request_Permission to record audio...
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void getPermissionToRecordAudio() {
        // One missing permission is enough to ask for all three in a single request.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, RECORD_AUDIO_REQUEST_CODE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == imgRecordAudio) {
            if (isRecording) {
                stopRecording();
            } else {
                startRecording();
            }
        } else if (v == btnSave) {
            // Stopping first lets MediaRecorder finish writing the file before it is checked and
            // moved.
            if (isRecording) {
                stopRecording();
            }
            // An empty name means no start succeeded; the existence check catches a recording
            // whose file never appeared in the cache.
            if (fileNameToStore.equals("") || !new File(filePath).exists()) {
                Toast.makeText(this, "Error in capturing audio", Toast.LENGTH_LONG).show();
            } else {
                appState.moveFile(filePath, fileNameToStore, appState.outputPath, appState.sCurrentTemplateId);
                Toast.makeText(this, "Recording saved successfully.", Toast.LENGTH_SHORT).show();
                intent = new Intent(this, MenuList.class);
                startActivity(intent);
                finish();
            }
        }
    }

    //Record into a new file in the app's cache; Save copies it to the documents folder
    public void startRecording() {
        // Names are AUD_ plus an eight-digit date, an underscore, a six-digit time and .3gp, so
        // two starts within one second produce the same name and path.
        fileNameToStore = "AUD_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".3gp";
        filePath = new File(getCacheDir(), fileNameToStore).getPath();
        try {
            // MediaRecorder needs this order: source, output format, encoder and output file, then
            // prepare and start. A step out of order throws IllegalStateException, which the catch
            // below handles.
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(filePath);
            mediaRecorder.prepare();
            mediaRecorder.start();
            isRecording = true;
            txtAudioStatus.setText("Recording...");
        } catch (Exception e) {
            Log.i("AudioRecorder", "Error in recording " + e.toString());
            fileNameToStore = filePath = "";
            Toast.makeText(this, "Error in capturing audio", Toast.LENGTH_LONG).show();
        }
    }

    public void stopRecording() {
        try {
            // stop throws when no valid audio was captured, such as right after start; the error
            // is only logged so that release still runs.
            mediaRecorder.stop();
        } catch (Exception e) {
            Log.i("AudioRecorder", "Error in stopping " + e.toString());
        }
        mediaRecorder.release();
        mediaRecorder = null;
        isRecording = false;
        txtAudioStatus.setText(fileNameToStore);
    }

    @Override
    public void onBackPressed() {
        if (isRecording) {
            stopRecording();
        }
        intent = new Intent(this, SelectionForDocument.class);
        startActivity(intent);
        finish();
    }
}
