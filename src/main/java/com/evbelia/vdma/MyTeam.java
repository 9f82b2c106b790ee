/*
 * Shows one line per member of the signed-in org, built from the people data the server returns
 * for sOrgId. The reply comes back as a string from Global.GetURLOutput_ForJSON inside onCreate,
 * and each row of JsonString.Table becomes a list entry. If parsing fails partway, the list keeps
 * the rows read before the failure. Back returns to MenuList.
 */
package com.evbelia.vdma;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the org's members and where they were last seen.
 */
public class MyTeam extends AppCompatActivity {
    ListView lvMyTeam;
    List<String> members = new ArrayList<>();
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_team);
        Global appState = ((Global) getApplicationContext());
        lvMyTeam = (ListView) findViewById(R.id.lvMyTeam);
        appState.bGetPendingJobs = false;
        String sResponse = appState.GetURLOutput_ForJSON(appState.GetSitePeopleData + "&OrgId=" + appState.sOrgId);
        try {
            JSONArray jArray = new JSONObject(sResponse).getJSONObject("JsonString").getJSONArray("Table");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject row = jArray.getJSONObject(i);
                // optString gives an empty string for a missing key, so a member with no stored
                // place shows as "Name (, )".
                members.add(row.optString("Name") + " (" + row.optString("Latitude") + ", " + row.optString("Longitude") + ")");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        lvMyTeam.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, members));
    }

    @Override
    public void onBackPressed() {
        intent = new Intent(this, MenuList.class);
        startActivity(intent);
        finish();
    }
}
