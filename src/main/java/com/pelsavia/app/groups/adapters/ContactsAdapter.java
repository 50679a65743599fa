/*
 * Backs a two-section contact list in which one header row leads the favorites and another leads
 * the invites. The full lists sit beside filtered copies: filter rebuilds the copies from the full
 * lists, and every position-based method reads only the copies. Tapping a contact row toggles it
 * in a selection set that filtering leaves alone. getSelectedContacts returns that set as a new
 * list.
 */
package com.pelsavia.app.groups.adapters;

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

public class ContactsAdapter extends BaseAdapter {

	private ArrayList<Contact> mFavoriteContacts;
	private ArrayList<Contact> mFavoriteContactsFiltered;
	private ArrayList<Contact> mInviteContacts;
	private ArrayList<Contact> mInviteContactsFiltered;
	/**
	 * Ticked contacts, matched by Contact's equals and hashCode, so a contact is held once however
	 * often it is tapped.
	 */
	private HashSet<Contact> mChosenUsers;
	private Context mContext;

	public ContactsAdapter(Context context,
			Collection<Contact> favoriteContacts,
			Collection<Contact> inviteContacts) {
		// Each collection is copied into a new ArrayList, so later changes to the caller's
		// collections do not reach the adapter.
		this.mFavoriteContactsFiltered = new ArrayList<Contact>(favoriteContacts);
		this.mInviteContactsFiltered = new ArrayList<Contact>(inviteContacts);
		this.mFavoriteContacts = new ArrayList<Contact>(favoriteContacts);
		this.mInviteContacts = new ArrayList<Contact>(inviteContacts);
		mContext = context;
		mChosenUsers = new HashSet<Contact>();
	}

	@Override
	public int getCount() {
		// The two extra rows are the headers: 3 favorites and 4 invites give 9 rows, and two empty
		// lists still give 2.
		return mFavoriteContactsFiltered.size() + mInviteContactsFiltered.size() + 2;
	}

	@Override
	public Object getItem(int position) {
		// With 3 favorites, position 0 is the favorites header and 1 to 3 read favorites at
		// position - 1. Position 4 is the invites header, and 5 onward read invites at position -
		// 5, so position 6 is invite index 1. Header positions return a String, not a Contact.
		if (position == 0) {
			return mContext.getString(R.string.favorites);
		} else if (position > 0 && position <= mFavoriteContactsFiltered.size()) {
			return mFavoriteContactsFiltered.get(position - 1);
		} else if (position == mFavoriteContactsFiltered.size() + 1) {
			return mContext.getString(R.string.invites);
		} else {
			return mInviteContactsFiltered.get(position - 2 - mFavoriteContactsFiltered.size());
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.send_to_contact_row, parent,
					false);
		}

        LinearLayout root = (LinearLayout)convertView.findViewById(R.id.root);

		final TextView name = (TextView) convertView
				.findViewById(R.id.userName);
        final TextView title = (TextView) convertView
                .findViewById(R.id.title);
		final TextView phone = (TextView) convertView
				.findViewById(R.id.userPhone);
		final ImageView checkboxImage = (ImageView) convertView
				.findViewById(R.id.clickIv);

        boolean isHeader = false;

        // Both branches set the visibility of title and root because a recycled row may have been
        // the other kind.
        if (position == 0) {
            title.setVisibility(View.VISIBLE);
            title.setText(mContext.getString(R.string.favorites));
            // A header hides root, so a click listener left on it from an earlier contact row
            // cannot fire.
            root.setVisibility(View.GONE);
            isHeader = true;
        } else if (position == mFavoriteContactsFiltered.size() + 1) {
            title.setVisibility(View.VISIBLE);
            title.setText(mContext.getString(R.string.invites));
            root.setVisibility(View.GONE);
            isHeader = true;
        } else {
            title.setVisibility(View.GONE);
            root.setVisibility(View.VISIBLE);
        }
        // Shading follows the absolute position, headers included, so filtering can change a
        // contact's colour. Header roots are hidden, so their colour does not show.
        if (position % 2 == 0) {
            root.setBackgroundColor(Color.GRAY);
        } else {
            root.setBackgroundColor(mContext.getResources().getColor(R.color.bg));
        }

        if (!isHeader) {
            final Contact currentContact = (Contact) getItem(position);
            // The icon is set on every bind because a recycled row still shows the icon of the
            // contact it held before.
            if (mChosenUsers.contains(currentContact)) {
                checkboxImage.setImageResource(R.drawable.all_circle_vee);
            } else {
                checkboxImage.setImageResource(R.drawable.all_circle);
            }

            if (currentContact != null) {
                name.setText(currentContact.getName());
                phone.setText(currentContact.getPhoneNumber());
            } else {
                name.setText(currentContact.getPhoneNumber());
                phone.setText(currentContact.getPhoneNumber());
            }

            // A new listener replaces the old one on each bind. It reads the item again at click
            // time, so it acts on whatever contact sits at this position in the current filtered
            // lists.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Contact currentContact = (Contact) getItem(position);
                    // v is the root row, so the icon changes in place and no notifyDataSetChanged
                    // is needed.
                    ImageView im = (ImageView) v.findViewById(R.id.clickIv);
                    if (!mChosenUsers.contains(currentContact)) {
                        im.setImageResource(R.drawable.all_circle_vee);
                        mChosenUsers.add(currentContact);
                    } else {
                        im.setImageResource(R.drawable.all_circle);
                        mChosenUsers.remove(currentContact);
                    }
                }
            });
        }
		return convertView;
	}

	public List<Contact> getSelectedContacts() {
		// Callers get a copy and cannot change the selection through it; its order is the set's,
		// not the list order.
		return new ArrayList<Contact>(mChosenUsers);
	}

	public void filter(String field) {
		ArrayList<Contact> filteredFavorites = new ArrayList<Contact>();
		ArrayList<Contact> filteredInvites = new ArrayList<Contact>();
		for (Contact contact : mFavoriteContacts) {
			// Case-insensitive substring match on the name; an empty field matches every name and
			// restores both full lists.
			if (contact.getName().toLowerCase().contains(field.toLowerCase())) {
				filteredFavorites.add(contact);
			}
		}
		for (Contact contact : mInviteContacts) {
			if (contact.getName().toLowerCase().contains(field.toLowerCase())) {
				filteredInvites.add(contact);
			}
		}
		// Both shown lists are replaced only after both are built. The notify then makes the view
		// rebind every row with the new position mapping.
		mFavoriteContactsFiltered = filteredFavorites;
		mInviteContactsFiltered = filteredInvites;
		notifyDataSetChanged();
	}
}
