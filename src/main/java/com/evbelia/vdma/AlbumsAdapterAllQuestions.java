/*
 * RecyclerView adapter that shows a list of AlbumAllQuestions, one lv_allquestions row per item.
 * The view holder looks up its text and image views once for each inflated row. onBindViewHolder
 * then copies the item's question text, organization name and asked-on value into those views by
 * position. The adapter keeps the caller's list by reference, so a caller that changes the list
 * must notify the adapter.
 */
package com.evbelia.vdma;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class AlbumsAdapterAllQuestions  extends RecyclerView.Adapter<AlbumsAdapterAllQuestions.MyViewHolder> {
    private Context mContext;
    private List<AlbumAllQuestions> albumList;
    Typeface face;
    /**
     * Every new view holder overwrites this adapter-wide field, so it points to the card of the
     * most recently created row.
     */
    CardView cardView;
    Activity mActivity;

    public  class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView sQuestionText,sQuestionOrgName,sQuestionsAskedOn;
        public ImageView thumbnail, overflow;

        public MyViewHolder(View view) {
            super(view);

            sQuestionText = (TextView) view.findViewById(R.id.tvQuestionText);
            sQuestionOrgName = (TextView) view.findViewById(R.id.tvQuestionOrgName);
            sQuestionsAskedOn = (TextView) view.findViewById(R.id.tvQuestionsAskedOn);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            overflow = (ImageView) view.findViewById(R.id.overflow);
            cardView=(CardView)view.findViewById(R.id.card_view);
        }
    }


    public AlbumsAdapterAllQuestions(Context mContext, List<AlbumAllQuestions> albumList, Activity mActivity) {
        this.mContext = mContext;
        this.albumList = albumList;
        this.mActivity=mActivity;
    }

    @Override
    public AlbumsAdapterAllQuestions.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // still passed so the row's layout params are read.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lv_allquestions, parent, false);

        return new AlbumsAdapterAllQuestions.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final AlbumAllQuestions album = albumList.get(position);

        holder.sQuestionOrgName.setText(album.getsQuestionOrgName());
        holder.sQuestionsAskedOn.setText(album.getsQuestionsAskedOn());
        holder.sQuestionText.setText(album.getsQuestionText());
    }


    @Override
    public int getItemCount() {
        // The row count follows the current size of the shared list.
        return albumList.size();
    }

}
