/*
 * Supplies spinner rows: a fixed "Me" row first, then one row per page in the list. Each row's
 * text view has its own click listener that reports the choice through OnPageSelected, instead of
 * going through spinner item selection. getItem and getItemId return placeholders (null and 0).
 */
package com.pelsavia.app.camera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsavia.R;
import com.pelsavia.api.models.FacebookPage;

import java.util.ArrayList;

public class PagesSpinnerAdapter extends BaseAdapter
{

    private ArrayList<FacebookPage> mPages;
    private Context mContext;
    private OnPageSelected mListener;

    public PagesSpinnerAdapter(Context context, ArrayList<FacebookPage> pages, OnPageSelected listener)
    {
        // Keeps a reference to the caller's list, not a copy, so changes to the list show up after
        // notifyDataSetChanged.
        mPages = pages;
        mContext = context;
        mListener = listener;
    }

    @Override
    public int getCount()
    {
        // One extra row for "Me"; an empty page list still gives one row.
        return mPages.size() + 1;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent)
    {
        TextView pageName;
        // Recycled views are reused, and each call sets the text and the click listener again, so
        // no old listener is left on the row.
        if (view == null)
        {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.spinner_item, parent, false);
        }

        if (position == 0)
        {
            pageName = (TextView) view.findViewById(R.id.txtPageName);
            pageName.setText("Me");
            pageName.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The "Me" row reports page id 0.
                    mListener.pageSelect(0, position, parent);
                }
            });

        }
        else
        {
        	// the first row is the user, pages start at the second row
        	int realPosition = position - 1;
        	
            // The index is reduced by one, so pages[0] is shown at position 1.
            final FacebookPage page = mPages.get(realPosition);
            pageName = (TextView) view.findViewById(R.id.txtPageName);
            pageName.setText(page.getmPageName());
            pageName.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    mListener.pageSelect(page.getmPageId(), position, parent);
                }
            });

        }
        return view;
    }

    /**
     * pageId is 0 for the "Me" row and otherwise the page's id; position counts the "Me" row.
     */
    public interface OnPageSelected
    {
        void pageSelect(long pageId, int position, ViewGroup parent);
    }
}
