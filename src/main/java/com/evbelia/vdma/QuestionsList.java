/*
 * Shows the questions asked for the selected site in a one-column RecyclerView. getData asks the
 * server first. A reply starting with '{' is stored whole in the QuestionsList table; any other
 * reply is replaced by the last stored one, so the previous list still shows when the server gives
 * no usable answer. Each row of JsonString.Table becomes an AlbumAllQuestions holding the text,
 * the asking org and the time. With no rows, a dialog is shown and the list is never set up.
 */
package com.evbelia.vdma;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the questions of the selected site from the server, or from the QuestionsList table when
 * the server gives no answer.
 */
public class QuestionsList extends AppCompatActivity {
    private RecyclerView recyclerView;
    private List<AlbumAllQuestions> albumList = new ArrayList<>();
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_notifications);
        getSupportActionBar().setTitle(((Global) getApplicationContext()).sSelectedSiteName);
        getData();
    }

    public void getData() {
        Global appState = ((Global) getApplicationContext());
        appState.bGetPendingJobs = false;
        String sResponse = appState.GetURLOutput_ForJSON(appState.urlGetAllQuestions + "&OrgId=" + appState.sOrgId + "&SiteId=" + appState.sSelectedSiteId);
        // Only the first character is checked to decide whether the reply is JSON worth caching.
        if (sResponse.startsWith("{")) {
            appState.InitTableWithThis(appState.QuestionsList, sResponse);
        } else {
            sResponse = appState.GetContentsGenTable(appState.QuestionsList);
        }
        try {
            JSONArray jArray = new JSONObject(sResponse).getJSONObject("JsonString").getJSONArray("Table");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject row = jArray.getJSONObject(i);
                albumList.add(new AlbumAllQuestions(row.optString("QuestionText"), row.optString("QuestionOrgName"), row.optString("QuestionsAskedOn")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty table, an unparsable reply or an empty cache all leave albumList empty and lead
        // here.
        if (albumList.isEmpty()) {
            new AlertDialog.Builder(this).setMessage("No questions present").setPositiveButton("OK", null).create().show();
            return;
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // A span count of 1 makes the grid a single vertical column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new AlbumsAdapterAllQuestions(this, albumList, this));
    }

    @Override
    public void onBackPressed() {
        intent = new Intent(this, MenuList.class);
        startActivity(intent);
        finish();
    }
}
