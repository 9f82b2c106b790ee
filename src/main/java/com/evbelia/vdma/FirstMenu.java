/*
 * Start screen. On each creation it asks for the write-external-storage permission if that
 * permission is missing. A tap on the register area opens RegistrationOrgMember, and the login
 * menu item opens Login; both finish this activity. Back asks for confirmation before running the
 * default back handling.
 */
package com.evbelia.vdma;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

public class FirstMenu extends AppCompatActivity {
    Intent intent;
    LinearLayout llRegister;
    String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    int PERMISSION_ALL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_menu);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("VDMA India Events");
        getSupportActionBar().setDisplayUseLogoEnabled(true);

         llRegister=(LinearLayout)findViewById(R.id.llRegister);

        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }

        llRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                intent = new Intent(FirstMenu.this, RegistrationOrgMember.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Returns false at the first permission that is not granted. Below API 23, or when context or
     * the array is null, it returns true, because runtime permission checks start at API 23.
     */
    public static boolean hasPermissions(Context context, String... permissions) {

        if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;

                }
            }
        }
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.first_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.login) {

            intent = new Intent(FirstMenu.this, Login.class);
            startActivity(intent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        // The "No" button has a null listener, so it only dismisses the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("Really Exit?")
                .setMessage("Are you sure you want to exit?")
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // FirstMenu.super calls the activity's inherited back handling, which
                        // finishes it. This skips the override and avoids showing the dialog
                        // again.
                        FirstMenu.super.onBackPressed();
                    }
                })
                .create();
        alertDialog.show();
    }

}
