/*
 * Takes a question for the site chosen earlier and appends it to the UploadQuestions table rather
 * than sending it at once. The click handler rejects blank text with a field error. Otherwise it
 * reads the whole table, adds one record at the end, writes the result back and returns to
 * MenuList.
 */
package com.evbelia.vdma;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Queues a question for the selected site in the UploadQuestions table; UploadService sends it.
 */
public class PostQuestion extends AppCompatActivity {
    EditText etQuestion;
    TextView txtSiteName;
    Button btnPostQuestion;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_question);
        // Declared final because the anonymous click listener below reads it.
        final Global appState = ((Global) getApplicationContext());
        txtSiteName = (TextView) findViewById(R.id.txtSiteName);
        etQuestion = (EditText) findViewById(R.id.etQuestion);
        btnPostQuestion = (Button) findViewById(R.id.btnPostQuestion);
        txtSiteName.setText(appState.sSelectedSiteName);

        btnPostQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input of only spaces count as empty.
                String sQuestion = etQuestion.getText().toString().trim();
                if (sQuestion.equalsIgnoreCase("")) {
                    etQuestion.setError("Please enter the question");
                } else {
                    // Field order as Global.uploadQuestions reads it
                    String sData = appState.GetContentsGenTable(appState.UploadQuestions);
                    sData = sData + sQuestion + "#" + appState.sOrgId + "#" + appState.sOrgName + "#" + appState.sMemberId + "#"
                            + appState.sLoggedUserName + "#" + appState.sLoggedUserId + "#" + appState.sSelectedSiteId + "~";
                    appState.InitTableWithThis(appState.UploadQuestions, sData);
                    Toast.makeText(PostQuestion.this, "Question saved, it will be posted shortly", Toast.LENGTH_LONG).show();
                    intent = new Intent(PostQuestion.this, MenuList.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        intent = new Intent(this, MenuList.class);
        startActivity(intent);
        finish();
    }
}
