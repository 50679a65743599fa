/*
 * Lets the user pick contacts to add to an existing group whose id and name arrive as intent
 * extras. On start, contacts load through a full sync the first time (tracked by a stored setting)
 * or a plain fetch after that, and a pull or the refresh button always re-syncs; each path builds
 * a new adapter and dismisses the loading dialog. On done, selected contacts whose isFavorite is
 * false are invited by SMS through the device's messaging app. The add request is then sent on the
 * next resume, or at once if no SMS is needed, and its completion closes the screen.
 */
package com.pelsavia.app.groups.activities;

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
import com.pelsavia.api.requests.AddContactsToGroupRequest;
import com.pelsavia.api.requests.GetContactsRequest;
import com.pelsavia.api.requests.SyncContactsRequest;
import com.pelsavia.app.groups.adapters.ContactsAdapter;
import com.pelsavia.app.ui_framework.dialogs.LoadingDialog;
import com.pelsavia.database.Contact;
import com.pelsavia.settings.UserSettings;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Collection;
import java.util.List;

@SuppressLint("ValidFragment")
public class AddContactToGroupActivity extends FragmentActivity implements View.OnClickListener {

    public static final String EXTRA_GROUP_ID = "group_id";
    public static final String EXTRA_GROUP_NAME = "group_name";
    private PullToRefreshListView mContactList;
    private LoadingDialog mLoadingDialog;
    private ContactsAdapter mAdapter;
    private String mGroupId;
    private String mGroupName;
    /**
     * Set just before the messaging app is launched; onResume checks it so that the add request is
     * sent when the user comes back.
     */
    private boolean mSmsSent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_contact_to_group_activity);

        findViewById(R.id.add_contact_done).setOnClickListener(this);
        findViewById(R.id.refresh).setOnClickListener(this);

        // getExtras is read without a null check, so callers must start this activity with both
        // extras, as GroupSettingsActivity does.
        mGroupId = getIntent().getExtras().getString(EXTRA_GROUP_ID);
        mGroupName = getIntent().getExtras().getString(EXTRA_GROUP_NAME);

        final EditText searchBar = (EditText) findViewById(R.id.create_group_search_bar);
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Filtering is skipped until a load request has created the adapter.
                if (mAdapter != null)
                    mAdapter.filter(searchBar.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Start loading dialog
        mLoadingDialog = new LoadingDialog(this);
        // Shown before the first load and dismissed only by the load callbacks; touches outside
        // the dialog do not cancel it.
        mLoadingDialog.show();
        mLoadingDialog.setCanceledOnTouchOutside(false);

        // Start pull to refresh
        mContactList = (PullToRefreshListView) findViewById(R.id.usersListLV);
        mContactList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull always runs the full sync rather than the plain fetch.
                syncContacts();
            }
        });

        // Fetch contacts
        if (UserSettings.getInstance().getSetting(this, "hasSyncedContacts") == null)
            syncContacts();
        else
            getContacts();
    }

    @Override
    public void onResume() {
        // onResume also runs on first start, when mSmsSent is still false, so nothing is sent
        // then; once the messaging app has been launched, the next resume sends the add request.
        super.onResume();

        // If the sms activity got sent continue the execution
        if (mSmsSent)
            sendRequest();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.refresh:
                // Puts the list into its refreshing state, which in this pull-to-refresh library
                // invokes the onRefresh listener and so a contact sync.
                mContactList.setRefreshing(true);
                break;

            case R.id.add_contact_done:
                // With no adapter or an empty selection nothing is sent; a toast asks for contacts
                // instead.
                if (mAdapter != null && mAdapter.getSelectedContacts().size() != 0) {

                    // Show loading dialog
                    mLoadingDialog.show();
                    mLoadingDialog.setCanceledOnTouchOutside(false);

                    // Samsung devices use , as a separator
                    String separator = "; ";
                    if (Build.MANUFACTURER.contains("Samsung"))
                        separator = ", ";

                    // Send selected contacts that are not on the app an sms
                    String sms = "";
                    List<Contact> selectedContacts = mAdapter.getSelectedContacts();
                    // Builds one recipient string from the phone numbers of contacts whose
                    // isFavorite is false, adding the separator after each number except the one
                    // at the last index; for three such contacts 111, 222 and 333 on a non-Samsung
                    // device the result is "111; 222; 333".
                    for (int i = 0; i < selectedContacts.size(); i++) {
                        if (!selectedContacts.get(i).isFavorite()) {
                            String s = (i == selectedContacts.size() - 1) ? "" : separator;
                            sms += selectedContacts.get(i).getPhoneNumber() + s;
                        }
                    }
                    // An empty string means that no selected contact needs an invitation, so the
                    // add request goes out immediately.
                    if (!sms.isEmpty()) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The numbers go both into the smsto: URI and into an smsto extra; the
                        // body is formatted from the group name and the landing page string.
                        i.setData(Uri.parse("smsto:" + sms));
                        i.putExtra("smsto", sms);
                        i.putExtra("sms_body", getString(R.string.sms_message, mGroupName, getString(R.string.landing_page)));
                        // Set before launching so that the resume after the messaging app triggers
                        // sendRequest.
                        mSmsSent = true;
                        // If no app can handle the intent, the exception path sends the add
                        // request directly and tells the user that no SMS app was found.
                        try {
                            startActivityForResult(i, 0);
                        } catch (Exception e) {
                            sendRequest();
                            Toast.makeText(this, this.getResources().getString(R.string.no_sms_application_toast), Toast.LENGTH_LONG).show();
                        }
                    } else
                        sendRequest();
                } else
                    Toast.makeText(this, this.getResources().getString(R.string.new_group_users_empty), Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Executes sync contacts request.
     */
    private void syncContacts() {
        // Start contacts request
        SyncContactsRequest request = new SyncContactsRequest(this, new SyncContactsRequest.OnCompleteListener() {
            @Override
            public void onComplete(Collection<Contact> contactsOnApp, Collection<Contact> contactsNotOnApp) {
                // Ends the pull-to-refresh animation, whether the sync came from a pull, the
                // refresh button or the first start.
                mContactList.onRefreshComplete();

                // Store that the contacts have been synced in local storage
                UserSettings.getInstance().setSetting(AddContactToGroupActivity.this, "hasSyncedContacts", "true");

                // Create adapter and set it to the list
                mAdapter = new ContactsAdapter(AddContactToGroupActivity.this, contactsOnApp, contactsNotOnApp);
                mContactList.setAdapter(mAdapter);

                mLoadingDialog.dismiss();
            }
        });
        // The thread-pool executor lets these requests run in parallel instead of queueing behind
        // other AsyncTasks on the default serial executor.
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loads contacts without syncing; unlike syncContacts it neither ends a pull-to-refresh nor
     * stores the synced flag, and it is called only from onCreate once a sync has been recorded.
     */
    private void getContacts() {
        GetContactsRequest request = new GetContactsRequest(this, new GetContactsRequest.OnCompleteListener() {
            @Override
            public void onComplete(Collection<Contact> contactsOnApp, Collection<Contact> contactsNotOnApp) {
                // Create adapter and set it to the list
                mAdapter = new ContactsAdapter(AddContactToGroupActivity.this, contactsOnApp, contactsNotOnApp);
                mContactList.setAdapter(mAdapter);

                mLoadingDialog.dismiss();
            }
        });
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Takes the selection from mAdapter, so it needs a loaded adapter; on completion it dismisses
     * the loading dialog shown by the done click and finishes the activity.
     */
    private void sendRequest() {
        AddContactsToGroupRequest request = new AddContactsToGroupRequest(this, mAdapter.getSelectedContacts(), mGroupId, new AddContactsToGroupRequest.OnCompleteListener() {
            @Override
            public void onComplete() {
                mLoadingDialog.dismiss();
                finish();
            }
        });
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
