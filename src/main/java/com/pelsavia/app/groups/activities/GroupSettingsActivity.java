/*
 * Shows the settings for one group. On each resume it loads the group members, builds a list
 * adapter from them and routes the adapter's and the list's callbacks to actions for renaming,
 * editing members, adding contacts and deleting or leaving the group. Admin rights come from
 * isGroupAdmin, which looks up the current user's phone number in the loaded members, so most
 * actions depend on that list. Each action sends its request on the thread pool, then updates the
 * adapter or returns to MainActivity when it completes. The group title, which renames change in
 * place, goes back to the caller as a result on pause and on back.
 */
package com.pelsavia.app.groups.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelsavia.R;
import com.pelsavia.api.models.Group;
import com.pelsavia.api.models.User;
import com.pelsavia.api.requests.ChangeGroupTitleRequest;
import com.pelsavia.api.requests.DeleteContactFromGroupRequest;
import com.pelsavia.api.requests.DeleteGroupRequest;
import com.pelsavia.api.requests.GetGroupMembersRequest;
import com.pelsavia.api.requests.LeaveGroupRequest;
import com.pelsavia.api.requests.MakeAdminRequest;
import com.pelsavia.app.groups.adapters.GroupSettingAdapter;
import com.pelsavia.app.main.activities.MainActivity;
import com.pelsavia.app.ui_framework.dialogs.EditMemberDialog;
import com.pelsavia.app.ui_framework.dialogs.EditTitleDialog;
import com.pelsavia.app.ui_framework.dialogs.LoadingDialog;
import com.pelsavia.app.ui_framework.fragments.HeaderFragment;
import com.pelsavia.api.Const;
import com.pelsavia.app.ui_framework.fragments.ManageFragment;
import com.pelsavia.database.DatabaseHelper;
import com.pelsavia.settings.ApplicationSettings;
import com.pelsavia.utils.Helper;

import java.sql.SQLException;
import java.util.List;

/**
 * Activity for showing settings for single group
 */
public class GroupSettingsActivity extends FragmentActivity implements AdapterView.OnItemClickListener {
    private static final int LAYOUT = R.layout.group_settings_activity;
    /**
     * Key of the serialized Group extra that onCreate reads; every later step uses mGroup, so the
     * extra has to be present.
     */
    public static final String EXTRA_GROUP = "group";
    private GroupSettingAdapter mAdapter;
    private Group mGroup;
    /**
     * Filled by the members request callback in onResume and read by isGroupAdmin.
     */
    private List<User> mMembers;
    /**
     * Set in onResume and used by the delete confirmation to open the database helper.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LAYOUT);

        // Get parameters
        mGroup = (Group) getIntent().getExtras().getSerializable(EXTRA_GROUP);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mContext = this;

        // Get actionbar
        HeaderFragment fragment = HeaderFragment.createActionBar(getResources().getString(R.string.group_settings_title), false, new HeaderFragment.ActionBarListener() {
            @Override
            public void onSettingsClicked() {
            }

            @Override
            public void onInternetModeActivated() {
            }
        });
        // The header is replaced on each resume, and its listener callbacks do nothing.
        ManageFragment.activity(this, R.id.title_bar).set(fragment, Const.fragmentState.REPLACE);

        // Add list items
        final ListView settingListView = (ListView) findViewById(R.id.setting_list);

        // Clear any previous adapter
        settingListView.setAdapter(null);

        // Start loading dialog
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        // Dismissed only in the members callback below.
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(false);

        // Runs on every resume, including the return from AddContactToGroupActivity, so members
        // added there show up in the list.
        GetGroupMembersRequest request = new GetGroupMembersRequest(this, new GetGroupMembersRequest.OnCompleteListener() {
            @Override
            public void onComplete(List<User> users) {
                mMembers = users;

                // Admin status is computed once here, after mMembers is set, and handed to the
                // adapter; the listener sends title clicks and member edits back to this activity.
                mAdapter = new GroupSettingAdapter(mGroup.getGroupTitle(), users, GroupSettingsActivity.this, isGroupAdmin(), new GroupSettingAdapter.GroupSettingListener() {
                    @Override
                    public void onChangeViewTitle() {
                        onChangeTitleClicked();
                    }

                    @Override
                    public void onEditMember(User member) {
                        onEditMemberClicked(member);
                    }
                });
                settingListView.setAdapter(mAdapter);

                loadingDialog.dismiss();
            }
        }, String.valueOf(mGroup.getGroupID()));
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Set the list item click listener
        settingListView.setClickable(true);
        settingListView.setOnItemClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Return the current group title to the caller
        Intent intent = new Intent();
        // The result is set on every pause, so a caller gets the current title whichever way this
        // screen is left.
        intent.putExtra("extra_group_name", mGroup.getGroupTitle());
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onBackPressed() {
        // Return the current group title to the caller
        Intent intent = new Intent();
        // Back sets the same result as onPause and then finishes the activity itself.
        intent.putExtra("extra_group_name", mGroup.getGroupTitle());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (mAdapter != null) {
            // The adapter maps a list position to a row type; only add-contact and delete-group
            // rows act on click here, and other types pass through with no action.
            switch (mAdapter.calcPositionType(i)) {
                case ADD_CONTACT:
                    onAddContactClicked();
                    break;
                case DELETE_GROUP:
                    onDeleteGroupClicked();
                    break;
            }
        }
    }

    private void onEditMemberClicked(final User user) {
        EditMemberDialog dialog = new EditMemberDialog(this, new EditMemberDialog.EditMemberListener() {
            @Override
            public void makeAdmin() {
                // On success the member is marked admin locally and the list is redrawn; the
                // members are not reloaded.
                MakeAdminRequest request = new MakeAdminRequest(GroupSettingsActivity.this, String.valueOf(mGroup.getGroupID()), user, new MakeAdminRequest.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        user.setAdmin(true);
                        mAdapter.notifyDataSetChanged();
                    }
                });
                request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void removeFromGroup() {
                // Only admins can remove members, so for anyone else this choice does nothing; on
                // success the adapter drops the user.
                if (isGroupAdmin()) {
                    // Do request
                    DeleteContactFromGroupRequest request = new DeleteContactFromGroupRequest(GroupSettingsActivity.this, String.valueOf(mGroup.getGroupID()), user, new DeleteContactFromGroupRequest.OnCompleteListener() {
                        @Override
                        public void onComplete() {
                            mAdapter.removeUser(user);
                        }
                    });
                    request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
        dialog.show();
    }

    private void onDeleteGroupClicked() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the Yes button acts; No falls through the switch, and the dialog closes as
                // usual.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Delete from local database
                        DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
                        try {
                            // delete group and its media references from local database
                            databaseHelper.deleteIfExist(Helper.getInstance().convertGroupToGroupDB(mGroup));
                            databaseHelper.deleteGroupMedia(mGroup.getGroupID());
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                        // Admins delete the whole group on the server while other members only
                        // leave it; both paths go to MainActivity when they complete.
                        if (isGroupAdmin()) {
                            // Do request
                            DeleteGroupRequest request = new DeleteGroupRequest(GroupSettingsActivity.this, new DeleteGroupRequest.OnCompleteListener() {
                                        @Override
                                        public void onComplete() {
                                            goToGroups();
                                        }
                                    }, String.valueOf(mGroup.getGroupID())
                            );
                            request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            LeaveGroupRequest request = new LeaveGroupRequest(GroupSettingsActivity.this, new LeaveGroupRequest.OnCompleteListener() {
                                @Override
                                public void onComplete() {
                                    goToGroups();
                                }
                            }, String.valueOf(mGroup.getGroupID()));
                            request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Both buttons share one listener, which tells them apart by its which argument.
        builder.setMessage(getString(R.string.delete_group_member_message)).setPositiveButton(getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getString(R.string.no), dialogClickListener).show();
    }

    private void onAddContactClicked() {
        if (isGroupAdmin()) {
            Intent intent = new Intent(this, AddContactToGroupActivity.class);
            intent.putExtra(AddContactToGroupActivity.EXTRA_GROUP_ID, String.valueOf(mGroup.getGroupID()));
            intent.putExtra(AddContactToGroupActivity.EXTRA_GROUP_NAME, String.valueOf(mGroup.getGroupTitle()));
            startActivity(intent);
        }
    }

    /**
     * Lists mute durations; any choice only closes the dialog and sends no request.
     */
    private void onMuteClicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.group_settings_mute_title));

        String[] types = {getString(R.string.group_settings_mute_one_hour), getString(R.string.group_settings_mute_one_day), getString(R.string.group_settings_mute_one_week), getString(R.string.group_settings_mute_cancel)};
        builder.setItems(types, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position of the selected item
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void onChangeTitleClicked() {
        // Only admins can open the rename dialog.
        if (isGroupAdmin()) {
            final EditTitleDialog dialog = new EditTitleDialog(this, 25, new EditTitleDialog.EditTitleListener() {
                @Override
                public void Save(final String newTitle) {
                    // mGroup gets the new title before the request finishes, so onPause and back
                    // return it right away, while the adapter's header changes only on completion.
                    mGroup.setTitle(newTitle);

                    ChangeGroupTitleRequest request = new ChangeGroupTitleRequest(GroupSettingsActivity.this, new ChangeGroupTitleRequest.OnCompleteListener() {
                        @Override
                        public void onComplete() {
                            mAdapter.setGroupName(newTitle);
                        }
                    }, String.valueOf(mGroup.getGroupID()), newTitle);
                    request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                @Override
                public void Cancel() {
                }
            });
            dialog.show();
        }
    }

    /**
     * Opens MainActivity and finishes this screen, because the user is no longer in the group
     * after deleting or leaving it.
     */
    private void goToGroups() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Recomputed on every call rather than cached: returns true as soon as a member has the
     * current user's phone number and is admin, and false if the loop ends without one.
     */
    private boolean isGroupAdmin() {
        // Loop through all the members and check if current user is admin
        String phoneNumber = ApplicationSettings.getInstance(this).getCurrentUser().getPhoneNumber();
        for (User user : mMembers)
            if (user.getPhoneNumber().equals(phoneNumber) && user.isAdmin())
                return true;

        return false;
    }
}
