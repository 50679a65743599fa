/*
 * Lets the user name a new group, pick contacts from a searchable pull-to-refresh list, and create
 * the group. When user settings hold no sync flag, the contacts are fully synced and the flag is
 * stored; otherwise stored contacts are loaded. Either path builds the adapter, hooks up search
 * and dismisses the loading dialog. Pressing next either creates the group at once or, when some
 * selected contacts are not favorites, opens the SMS app addressed to them and defers creation
 * until onResume sees mSmsSent. A created group receives any media given through setMedia, and the
 * host activity is replaced by MainActivity.
 */
package com.pelsavia.app.groups.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.pelsavia.R;
import com.pelsavia.api.models.Group;
import com.pelsavia.api.models.Media;
import com.pelsavia.api.requests.CreateGroupRequest;
import com.pelsavia.api.requests.GetContactsRequest;
import com.pelsavia.api.requests.SendToGroupRequest;
import com.pelsavia.api.requests.SyncContactsRequest;
import com.pelsavia.app.groups.adapters.ContactsAdapter;
import com.pelsavia.app.main.activities.MainActivity;
import com.pelsavia.app.ui_framework.dialogs.LoadingDialog;
import com.pelsavia.database.Contact;
import com.pelsavia.settings.UserSettings;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

@SuppressLint("ValidFragment")
public class GroupCreateFragment extends Fragment implements View.OnClickListener {
    /**
     * Key in UserSettings: a null value means contacts have never been synced, while the stored
     * "true" sends later visits straight to the locally stored contacts.
     */
    public static final String HAS_SYNCED_CONTACTS = "hasSyncedContacts";

    private static final int NEXT = R.id.nextGroupFL;

    private FragmentActivity mActivity;
    private PullToRefreshListView mContactList;
    private EditText mGroupName;
    private EditText mSearchBar;
    private LoadingDialog mLoadingDialog;
    private ContactsAdapter mAdapter;
    /**
     * Optional; when non-null at group creation, these items are sent to the newly created group.
     */
    private Media[] mMedia;

    // Set when the SMS app was launched; the group is created once the user returns.
    private boolean mSmsSent = false;

    public GroupCreateFragment() {
    }

    /**
     * onAttach, which runs before onCreateView, overwrites this with the attached activity anyway.
     */
    public void setActivity(FragmentActivity activity) {
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.create_group_fragment, container, false);

        view.findViewById(NEXT).setOnClickListener(this);
        view.findViewById(R.id.refresh).setOnClickListener(this);

        mSearchBar = (EditText) view.findViewById(R.id.create_group_search_bar);

        mGroupName = (EditText) view.findViewById(R.id.groupNameET);

        mContactList = (PullToRefreshListView) view.findViewById(R.id.usersListLV);

        // Shown until the syncContacts or getContacts callback dismisses it, so the user cannot
        // act on an empty list.
        mLoadingDialog = new LoadingDialog(mActivity);
        mLoadingDialog.show();
        mLoadingDialog.setCanceledOnTouchOutside(false);

        mContactList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                syncContacts();
            }
        });

        if (UserSettings.getInstance().getSetting(mActivity,HAS_SYNCED_CONTACTS) == null) {
            syncContacts();
        }
        else {
            getContacts();
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (FragmentActivity)activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume but only acts when mSmsSent is set, which is how the group gets
        // created after the user returns from the SMS app.
        sendRequest();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case NEXT:
                if (!validGroupName()) {
                    Toast.makeText(mActivity,mActivity.getResources().getString(R.string.new_group_name_empty),Toast.LENGTH_LONG).show();
                }
                else if (mAdapter != null && mAdapter.getSelectedContacts().size() != 0) {
                    mLoadingDialog.show();
                    mLoadingDialog.setCanceledOnTouchOutside(false);
                    closeKeyboard();
                    // Example: non-favorite contacts with numbers A, B and C give "A; B; C", or
                    // "A, B, C" on Samsung devices.
                    String separator = "; ";

                    // Samsung messaging apps expect comma-separated recipients
                    if (android.os.Build.MANUFACTURER.toLowerCase(Locale.US).contains("samsung")) {
                        separator = ", ";
                    }

                    String sms = "";
                    List<Contact> selectedContacts = mAdapter.getSelectedContacts();
                    // Favorites are skipped here because they need no SMS invite; they are still
                    // part of the selected list sent to the server.
                    for (int i = 0; i < selectedContacts.size(); ++i) {
                        if (!selectedContacts.get(i).isFavorite()) {
                            String s = (i == selectedContacts.size() - 1 ? "" : separator);
                            sms += selectedContacts.get(i).getPhoneNumber() + s;
                        }
                    }

                    // An empty string means every selected contact is a favorite, so the group is
                    // created immediately without an SMS step.
                    if (!sms.isEmpty()) {
                        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                        smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        smsIntent.setData(Uri.parse("smsto:" + sms));
                        smsIntent.putExtra("smsto",sms);
                        smsIntent.putExtra("sms_body", getString(R.string.sms_message, mGroupName.getText().toString(), getString(R.string.landing_page)));
                        // Set before launching so the resume that follows the SMS app triggers
                        // creation; if launching throws, sendRequest runs right away and clears
                        // the flag.
                        mSmsSent = true;
                        try {
                            mActivity.startActivity(smsIntent);
                        }catch(Exception e)
                        {
                            sendRequest();
                            Toast.makeText(mActivity,mActivity.getResources().getString(R.string.no_sms_application_toast),Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Receives the full selection, favorites included, as does the deferred
                        // request in sendRequest.
                        new CreateGroupRequest(mActivity,selectedContacts, mGroupName.getText().toString(), new CreateGroupRequest.OnCompleteListener() {
                            @Override
                            public void onComplete(Group group) {
                                onGroupCreated(group);
                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    Toast.makeText(mActivity,mActivity.getResources().getString(R.string.new_group_users_empty),Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.refresh:
                // Puts the list into the same refreshing state a pull reaches, so the listener
                // registered in onCreateView performs the sync.
                mContactList.setRefreshing(true);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears the flag before starting the request so later resumes do not create the group a
     * second time; it reads the selection and name as they are when it runs.
     */
    private void sendRequest() {
        if (mSmsSent) {
            mSmsSent = false;
            new CreateGroupRequest(mActivity, mAdapter.getSelectedContacts(), mGroupName.getText().toString(), new CreateGroupRequest.OnCompleteListener() {
                @Override
                public void onComplete(Group group) {
                    onGroupCreated(group);
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Fetches contacts from the server, split into favorites and invite candidates, then rebuilds
     * the list; also used by pull-to-refresh.
     */
    private void syncContacts() {
        new SyncContactsRequest(mActivity,new SyncContactsRequest.OnCompleteListener() {
            @Override
            public void onComplete(Collection<Contact> favoriteContacts, Collection<Contact> inviteContacts) {
                // Ends the pull-to-refresh animation whether the sync came from a pull or from
                // first entry.
                mContactList.onRefreshComplete();
                UserSettings.getInstance().setSetting(mActivity,HAS_SYNCED_CONTACTS, "true");
                mAdapter = new ContactsAdapter(mActivity,favoriteContacts,inviteContacts);
                // Called before setAdapter; each call adds one more TextWatcher to the search bar,
                // and every watcher filters whatever mAdapter holds at that moment.
                registerForSearch();
                mContactList.setAdapter(mAdapter);
                mLoadingDialog.dismiss();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loads already-synced contacts without a server sync, rebuilding the adapter the same way
     * syncContacts does.
     */
    private void getContacts() {
        new GetContactsRequest(mActivity,new GetContactsRequest.OnCompleteListener() {
            @Override
            public void onComplete(final Collection<Contact> favoriteContacts, final Collection<Contact> inviteContacts) {
                mAdapter = new ContactsAdapter(mActivity,favoriteContacts,inviteContacts);

                registerForSearch();

                mContactList.setAdapter(mAdapter);
                // A failure while dismissing the dialog is printed and ignored so the list still
                // shows.
                try {
                    mLoadingDialog.dismiss();
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Only an empty name fails; a name of just spaces, such as " ", passes.
     */
    private boolean validGroupName() {
        return mGroupName.getText().toString() != null && !mGroupName.getText().toString().equals("");
    }

    /**
     * Hides the soft keyboard from the window holding the group name field so it does not cover
     * the loading dialog or the SMS app.
     */
    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mGroupName.getWindowToken(),0);
    }

    public void setMedia(Media[] media) {
        mMedia = media;
    }

    /**
     * Callback for both creation paths, run with the server's result.
     */
    private void onGroupCreated(Group group) {
        // A null group was not created: the user stays here and may try again.
        if (group == null) {
            mLoadingDialog.dismiss();
            Toast.makeText(mActivity, mActivity.getString(R.string.toast_try_later), Toast.LENGTH_LONG).show();
            return;
        }
        // The host activity is finished after starting MainActivity, so Back does not return to
        // this creation screen.
        Intent intent = new Intent(mActivity,MainActivity.class);
        if (mMedia != null) {
            ArrayList<Integer> groupIds = new ArrayList<Integer>();
            groupIds.add(group.getGroupID());
            // Sent to a single-element list holding only the new group's ID; the request is not
            // awaited before leaving this screen.
            new SendToGroupRequest(mActivity,groupIds,mMedia,null,null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        mActivity.startActivity(intent);
        mActivity.finish();
    }

    private void registerForSearch() {
        mSearchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refilters on every keystroke with the field's full current text.
                mAdapter.filter(mSearchBar.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Applies any text typed before the contacts finished loading to the new adapter.
        mAdapter.filter(mSearchBar.getText().toString());
    }

}
