/*
 * Reads the NotificationData table from Global and splits it into records on "~", then splits each
 * record into a heading and a body on "#". In document bodies, spaces in the last path segment are
 * replaced with "%20". The rows are shown in a one-column RecyclerView. An empty table shows a
 * dialog instead, and any exception is only printed.
 */
package com.evbelia.vdma;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AllNotifications extends AppCompatActivity {
    private RecyclerView recyclerView;
    private AlbumsAdapterNotifications adapter;
    private List<AlbumNotifications> albumList;
    Intent intent;
    String fileData="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_notifications);

        getData();
    }
    public void getData(){

        try {
            Global appState = ((Global) getApplicationContext());

            albumList = new ArrayList<>();
            fileData=appState.GetContentsGenTable(appState.NotificationData);

            // Empty text shows the dialog.
            if(!fileData.equals("")) {
                // indexOf("~") > 0 needs a "~" after the first character. Text with no separator,
                // or one that starts with "~", shows neither the list nor the dialog.
                if (fileData.indexOf("~") > 0) {
                    String[] NotificationData=appState.split(fileData,"~");
                    for(int i=0;i<NotificationData.length;i++){

                        // Records with no "#" after the first character are skipped. Only the
                        // first two fields are used: [0] is the heading and [1] is the body.
                        if (NotificationData[i].indexOf("#")>0) {

                            String[] NDatastr = appState.split(NotificationData[i], "#");

                            String sData="";
                            if (NDatastr[1].contains("Document")) {
                                // escape spaces in the file name so the link stays clickable
                                String[] fileURL = NDatastr[1].replaceAll("\\\\", "/").split("/");
                                String path = "";
                                // Example: "Document C:\docs\my file.pdf" becomes "Document
                                // C:/docs/my file.pdf" and splits into three segments. The last
                                // segment becomes "my%20file.pdf", the path is "Document
                                // C:/docs/", and the result is "Document C:/docs/my%20file.pdf".
                                // Spaces in earlier segments are left unescaped.
                                String fileName = fileURL[fileURL.length - 1].replaceAll(" ", "%20");
                                for (int j = 0; j < fileURL.length - 1; j++) {
                                    path += fileURL[j] + "/";
                                }
                                sData = path + fileName;
                            } else {
                                sData = NDatastr[1];
                            }
                            AlbumNotifications m_li = new AlbumNotifications(NDatastr[0], sData);
                            albumList.add(m_li);
                        }
                    }

                    recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
                    adapter = new AlbumsAdapterNotifications(this, albumList, this);
                    RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 1);
                    recyclerView.setLayoutManager(mLayoutManager);
                    // With one span and 0 dp spacing, the decoration adds zero offsets on every
                    // side.
                    recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(0), true));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }else{


                // setCancelable(false) means only the OK button can dismiss the dialog. OK just
                // closes it and the user stays on this screen.
                AlertDialog alertDialog = new AlertDialog.Builder(AllNotifications.this).create();
                alertDialog.setMessage("No new notifications present");
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * RecyclerView item decoration - give equal margin around grid item
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            // With the edge included, outer edges get the full spacing and every gap totals
            // spacing. Example with spanCount 3 and spacing 12: column 0 gets left 12, right 4;
            // column 1 gets left 8, right 8; column 2 gets left 4, right 12.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        // Scales by the display density and rounds to the nearest pixel. For example, 8 dp at
        // density 2.0 gives 16 px, and 0 dp always gives 0.
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    public void onBackPressed() {
        // Back opens MenuList and finishes this screen instead of popping the back stack.
        intent = new Intent(this, MenuList.class);
        startActivity(intent);
        finish();
    }
}
