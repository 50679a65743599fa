/*
 * Feeds a ListView from a list of BroadcastComment. getCount and getItem read that list directly,
 * and getView fills a recycled or newly inflated comment_row with a comment's poster and text. The
 * list is held by reference, not copied, so changes to it show after notifyDataSetChanged.
 */
package com.pelsavia.app.camera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsavia.R;
import com.pelsavia.api.models.BroadcastComment;

import java.util.ArrayList;

/**
 * One row per broadcast comment: the poster's name over the comment text, in the order given.
 */
public class CommentsAdapter extends BaseAdapter
{

    private ArrayList<BroadcastComment> mComments;
    private Context mContext;

    public CommentsAdapter(Context context, ArrayList<BroadcastComment> comments)
    {
        mComments = comments;
        mContext = context;
    }

    @Override
    public int getCount()
    {
        return mComments.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mComments.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position serves as the id, so ids do not stay with a comment when comments are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        if (view == null)
        {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating against the parent with attachToRoot false keeps the row's layout params
            // and leaves attaching to the ListView.
            view = inflater.inflate(R.layout.comment_row, parent, false);
        }

        // Row views are recycled, so both texts are set again for every position.
        BroadcastComment comment = mComments.get(position);
        ((TextView) view.findViewById(R.id.txtCommentPoster)).setText(comment.getPosterName());
        ((TextView) view.findViewById(R.id.txtCommentText)).setText(comment.getComment());
        return view;
    }
}
