/*
 * Lets the user pick contacts and hands their phone numbers to an SMS app along with an invite
 * message. On the first open, when the "hasSyncedContacts" setting is still unset, it runs a sync
 * request; later opens use the get request instead. Either callback builds the adapter from the
 * invite contacts, and from then on the search bar filters that adapter. Pulling the list down
 * runs the sync again. The Done button joins the numbers of the selected non-favorite contacts and
 * sets mSmsSent, so onResume closes this activity when the user returns from the SMS app.
 */
package com.pelsavia.app.main.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.pelsavia.R;
import com.pelsavia.api.requests.GetContactsRequest;
import com.pelsavia.api.requests.SyncContactsRequest;
import com.pelsavia.app.main.adapters.InviteContactsAdapter;
import com.pelsavia.app.ui_framework.dialogs.LoadingDialog;
import com.pelsavia.database.Contact;
import com.pelsavia.settings.UserSettings;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Collection;
import java.util.List;

@SuppressLint("ValidFragment")
public class InviteContactActivity extends FragmentActivity implements
		View.OnClickListener {

	private PullToRefreshListView mContactList;
	private InviteContactsAdapter mAdapter;
	private LoadingDialog mLoadingDialog;
	/**
	 * Set just before the SMS app is launched, so the next onResume finishes this activity.
	 */
	private boolean mSmsSent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_contact_to_group_activity);

		findViewById(R.id.add_contact_done).setOnClickListener(this);
		findViewById(R.id.refresh).setOnClickListener(this);

		final EditText searchBar = (EditText) findViewById(R.id.create_group_search_bar);
		searchBar.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The adapter is only created in a request callback, so typing before the list has
				// loaded filters nothing.
				if (mAdapter != null) {
					mAdapter.filter(searchBar.getText().toString());
				}
			}
		});

		// Shown for the first load and dismissed by whichever request callback runs first.
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.show();
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mContactList = (PullToRefreshListView) findViewById(R.id.usersListLV);
		mContactList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				syncContacts();
			}
		});
		// The flag is written only after a sync completes, so the list is synced on first use and
		// merely loaded after that.
		if (UserSettings.getInstance().getSetting(this, "hasSyncedContacts") == null) {
			syncContacts();
		} else {
			getContacts();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mSmsSent) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh:
			mContactList.setRefreshing(true);
			break;
		case R.id.add_contact_done:
			if (mAdapter == null
					|| mAdapter.getSelectedContacts().size() == 0) {
				Toast.makeText(
						this,
						getResources()
								.getString(R.string.new_group_users_empty),
						Toast.LENGTH_LONG).show();
				return;
			}
			mLoadingDialog.show();
			mLoadingDialog.setCanceledOnTouchOutside(false);
			// Numbers are joined with "; ", or with ", " when the device manufacturer string
			// contains the checked name.
			String separator = "; ";
			if (Build.MANUFACTURER.contains("Samsung")) {
				separator = ", ";
			}
			String sms = "";
			List<Contact> selectedContacts = mAdapter.getSelectedContacts();
			// Favorites are skipped. Every kept number is followed by the separator unless it sits
			// at the last index of the whole selected list.
			for (int i = 0; i < selectedContacts.size(); i++) {
				if (!selectedContacts.get(i).isFavorite()) {
					String s = (i == (selectedContacts.size() - 1) ? ""
							: separator);
					sms += selectedContacts.get(i).getPhoneNumber() + s;
				}
			}
			// When every selected contact is a favorite, nothing is launched.
			if (!sms.isEmpty()) {
				Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
				smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				smsIntent.setData(Uri.parse("smsto:" + sms));
				smsIntent.putExtra("smsto", sms);
				smsIntent.putExtra("sms_body", getString(R.string.invite_message, getString(R.string.landing_page)));
				// Set before startActivity so that returning from the SMS app closes this screen.
				mSmsSent = true;
				try {
					startActivity(smsIntent);
				} catch (Exception e) {
					mLoadingDialog.hide();
					Toast.makeText(this, getResources().getString(R.string.no_sms_application_toast), Toast.LENGTH_LONG).show();
					finish();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void syncContacts() {
		new SyncContactsRequest(this, new SyncContactsRequest.OnCompleteListener() {

			@Override
			public void onComplete(Collection<Contact> favoriteContacts, Collection<Contact> inviteContacts) {
				// Stops the pull-to-refresh indicator and records the sync, so later opens call
				// getContacts. Only the invite collection is listed; the favorites collection is
				// not used.
				mContactList.onRefreshComplete();
				UserSettings.getInstance().setSetting(InviteContactActivity.this, "hasSyncedContacts", "true");
				mAdapter = new InviteContactsAdapter(InviteContactActivity.this, inviteContacts);
				mContactList.setAdapter(mAdapter);
				mLoadingDialog.dismiss();
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void getContacts() {
		new GetContactsRequest(this, new GetContactsRequest.OnCompleteListener() {

			@Override
			public void onComplete(Collection<Contact> favoriteContacts, Collection<Contact> inviteContacts) {
				mAdapter = new InviteContactsAdapter(InviteContactActivity.this, inviteContacts);
				mContactList.setAdapter(mAdapter);
				mLoadingDialog.dismiss();
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
