/*
 * RecyclerView adapter that shows AlbumNotifications as lv_notifications rows. Each row's heading
 * and body are set from the item. Bodies containing "Document" are linkified so their paths or
 * URLs can be tapped. The adapter keeps the caller's list by reference, and tapping a row's
 * thumbnail only logs its position.
 */
package com.evbelia.vdma;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class AlbumsAdapterNotifications extends RecyclerView.Adapter<AlbumsAdapterNotifications.MyViewHolder> {
    private Context mContext;
    private List<AlbumNotifications> albumList;
    Typeface face;
    CardView cardView;
    Activity mActivity;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView NotificationFor, Data;
        public ImageView thumbnail, overflow;

        public MyViewHolder(View view) {
            super(view);

            NotificationFor = (TextView) view.findViewById(R.id.tvNotificationFor);
            Data = (TextView) view.findViewById(R.id.tvData);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            overflow = (ImageView) view.findViewById(R.id.overflow);
            // Every new view holder overwrites this adapter-wide field, so it points to the card
            // of the most recently created row.
            cardView = (CardView) view.findViewById(R.id.card_view);
        }
    }


    public AlbumsAdapterNotifications(Context mContext, List<AlbumNotifications> albumList, Activity mActivity) {
        this.mContext = mContext;
        this.albumList = albumList;
        this.mActivity = mActivity;
    }

    @Override
    public AlbumsAdapterNotifications.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lv_notifications, parent, false);

        return new AlbumsAdapterNotifications.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final AlbumNotifications album = albumList.get(position);

        holder.NotificationFor.setText(album.getNotificationFor());
        holder.Data.setText(album.getData());
        // The match is case-sensitive. Linkify.ALL turns web addresses, emails and phone numbers
        // in the body into clickable links, but only for these rows.
        if (album.getData().contains("Document")) {
            Linkify.addLinks(holder.Data, Linkify.ALL);
        }
        // A new listener is set on each bind, and it captures the position at bind time; it only
        // writes a debug log.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Notifications Data", "onclick here" + position);

            }
        });
    }


    @Override
    public int getItemCount() {
        return albumList.size();
    }

}
