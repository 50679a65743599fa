/*
 * Backs a list of contacts whose rows toggle a check mark when tapped, with the check marks kept
 * through filtering. getView binds each row from the filtered list. Its click listener adds or
 * removes that contact in a selection set kept apart from the rows. filter rebuilds the filtered
 * list from the full list and refreshes the view, and getSelectedContacts copies the selection
 * out.
 */
package com.pelsavia.app.main.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsavia.R;
import com.pelsavia.database.Contact;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class InviteContactsAdapter extends BaseAdapter {
	
	/**
	 * Full list given to the constructor; filter always reads from here, so narrowing the view
	 * never drops contacts.
	 */
	private ArrayList<Contact> mInviteContacts;
	/**
	 * Rows currently shown; getCount, getItem and getView all index into this list.
	 */
	private ArrayList<Contact> mInviteContactsFiltered;
	private Context mContext;
	/**
	 * Chosen contacts, matched by Contact's equals and hashCode; filter never touches it, so
	 * hidden contacts stay selected.
	 */
	private HashSet<Contact> mChosenUsers;
	
	public InviteContactsAdapter(Context context, Collection<Contact> inviteContacts) {
		this.mInviteContactsFiltered = new ArrayList<Contact>(inviteContacts);
		this.mInviteContacts = new ArrayList<Contact>(inviteContacts);
		this.mContext = context;
		mChosenUsers = new HashSet<Contact>();
	}

	@Override
	public int getCount() {
		return mInviteContactsFiltered.size();
	}

	@Override
	public Object getItem(int position) {
		return mInviteContactsFiltered.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position in the filtered list, so the same contact gets a different id once filter runs.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (null == convertView) {
	    	LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	convertView = inflater.inflate(R.layout.send_to_contact_row, parent, false);
		}
		
		LinearLayout root = (LinearLayout)convertView.findViewById(R.id.root);
		TextView name = (TextView)convertView.findViewById(R.id.userName);
		TextView title = (TextView)convertView.findViewById(R.id.title);
		
		ImageView checkboxImage = (ImageView)convertView.findViewById(R.id.clickIv);
		
		// A recycled row may arrive with any visibility, so both are reset on every bind.
		title.setVisibility(View.GONE);
		root.setVisibility(View.VISIBLE);
		// Backgrounds alternate by position parity, e.g. rows 0 and 2 gray, row 1 the bg color.
		if (0 == position%2) {
			root.setBackgroundColor(Color.GRAY);
		} else {
			root.setBackgroundColor(mContext.getResources().getColor(R.color.bg));
		}

		Contact currentContact = (Contact)getItem(position);
		
		if (mChosenUsers.contains(currentContact)) {
			checkboxImage.setImageResource(R.drawable.all_circle_vee);
		} else {
			checkboxImage.setImageResource(R.drawable.all_circle);
		}
		// A contact without a name is shown by phone number, which is also the text filter matches
		// against.
		if (currentContact.getName() != null) {
			name.setText(currentContact.getName());
		} else {
			name.setText(currentContact.getPhoneNumber());
		}
		
		root.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Looks the contact up again at click time, from whatever filtered list is current
				// then.
				Contact currentContact = (Contact)getItem(position);
				
				ImageView im = (ImageView)v.findViewById(R.id.clickIv);
				
				if (!mChosenUsers.contains(currentContact)) {
					im.setImageResource(R.drawable.all_circle_vee);
					mChosenUsers.add(currentContact);
				} else {
					im.setImageResource(R.drawable.all_circle);
					mChosenUsers.remove(currentContact);
				}
				
			}
		});
		
		return convertView;
		
	}

	public List<Contact> getSelectedContacts() {
		// Returns a copy, so callers can't change the selection through it.
		return new ArrayList<Contact>(mChosenUsers);
	}
	
	/**
	 * Case-insensitive substring match on the name, or on the phone number a contact without a
	 * name is shown by, always run against the full list.
	 */
	public void filter(String filter) {
	    ArrayList<Contact> invites = new ArrayList<Contact>();
	    for (Contact contact : mInviteContacts) {
	    	String shown = contact.getName() != null ? contact.getName() : contact.getPhoneNumber();
	    	if (shown.toLowerCase().contains(filter.toLowerCase())) {
	    		invites.add(contact);
	    	}
	    }
	    mInviteContactsFiltered = invites;
	    notifyDataSetChanged();
	}
	
}
