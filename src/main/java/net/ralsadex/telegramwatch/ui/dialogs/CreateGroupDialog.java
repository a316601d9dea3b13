/*
 * Runs a two-step group creation flow over a blurred copy of the activity screen. Step one takes a
 * group name; step two lists the user's contacts whose access is allowed and collects the ones
 * tapped. Contacts are loaded in stages: phone contacts are imported into TDLib, then TDLib's own
 * contact list is merged in, with each result added to the adapter on the UI thread. Create sends
 * the selected ids to TDLib, opens all member permissions, puts the chat at the top of the app's
 * chat list and reports it to the Ralsadex API. The group layout fields are found after initView
 * and before the adapter is built, and the keyboard listener depends on them being set.
 */
package net.ralsadex.telegramwatch.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.elariapi.RalsadexApiClient;
import net.ralsadex.telegramwatch.elariapi.pojo.ChatAccess;
import net.ralsadex.telegramwatch.elariapi.pojo.NewChatRequest;
import net.ralsadex.telegramwatch.elariapi.pojo.NewChatResponse;
import net.ralsadex.telegramwatch.models.Chat;
import net.ralsadex.telegramwatch.models.Contact;
import net.ralsadex.telegramwatch.models.WatchParameters;
import net.ralsadex.telegramwatch.theme.Theme;
import net.ralsadex.telegramwatch.theme.ThemeUtils;
import net.ralsadex.telegramwatch.ui.adapters.AddContactToGroupAdapter;
import net.ralsadex.telegramwatch.utils.BlurBuilder;
import net.ralsadex.telegramwatch.utils.C;
import net.ralsadex.telegramwatch.utils.Servicer;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Two-step dialog. The user first enters a group name, then picks contacts whose access is 2.
 * Create makes a TDLib basic group and reports it to the Ralsadex API.
 */
public class CreateGroupDialog extends Dialog implements SendMessageDialog.OnKeyboardVisibilityListener, AddContactToGroupAdapter.OnContactClickListener {

    private RecyclerView contactsRecyclerView;
    private TextView header;
    private EditText groupNameEditText;
    /**
     * Backs the adapter. It holds only contacts whose access equals C.ACCESS_ALLOWED, and it is
     * changed only on the UI thread.
     */
    private ArrayList<Contact> allowedUsers = new ArrayList<>();
    /**
     * Contacts ticked in step two, in the order they were tapped. Their ids become the members of
     * the new group.
     */
    private ArrayList<Contact> groupList = new ArrayList<>();
    private AddContactToGroupAdapter adapter;
    /**
     * Set only by the Next button, so it is non-empty whenever step two is showing.
     */
    private String groupName;
    private final ConstraintLayout groupNameLayout;
    private final ConstraintLayout createCroupLayout;
    private Activity activity;

    public CreateGroupDialog(@NonNull Activity activity, Bitmap bmp)  {
        super(activity);

        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


        setContentView(R.layout.create_group_dialog);




        // Stored mode names must match a ThemeUtils.Mode constant, because valueOf throws on any
        // other string. A missing key falls back to DEFAULT.
        SharedPreferences prefs = activity.getSharedPreferences("THEME_MODE", Context.MODE_PRIVATE);
        ThemeUtils.Mode theme_mode = ThemeUtils.Mode.valueOf(prefs.getString("THEME_MODE", "DEFAULT"));
        Theme theme = ThemeUtils.getTheme(theme_mode);

        // Opens the keyboard for the name field at once. The visibility listener below treats its
        // later closing as a request to leave.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setKeyboardVisibilityListener(this);

        View content = activity.findViewById(android.R.id.content)
                .getRootView();

        // A root view with zero width has not been laid out yet and cannot be blurred. In that
        // case the blur waits for the first global layout. The listener stays registered, so it
        // blurs again on each later layout of the activity.
        if (content.getWidth() > 0) {
            Bitmap blurredbitmap = BlurBuilder.blur( content );
            getWindow().setBackgroundDrawable( new BitmapDrawable(activity.getResources(), blurredbitmap ));

        }
        else {
            content.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Bitmap blurredbitmap = BlurBuilder.blur( content );
                            getWindow().setBackgroundDrawable( new BitmapDrawable(activity.getResources(), blurredbitmap ));

                        }
                    });
        }
        ImageView back = findViewById(R.id.button_back);
        back.setOnClickListener(view -> onBackPressed());

        initView();

        header.setTextColor(activity.getResources().getColor(theme.createGroupDialogHeaderColor));

        groupNameLayout = findViewById(R.id.name_of_group_layout);
        createCroupLayout = findViewById(R.id.create_group_layout);

        groupNameLayout.setBackgroundResource(theme.mainBackgroundColor);
        createCroupLayout.setBackgroundResource(theme.mainBackgroundColor);

        // The adapter is handed the same allowedUsers list that getContacts fills later, so
        // notifyDataSetChanged is enough to show new rows.
        adapter = new AddContactToGroupAdapter(allowedUsers, activity, this);
        getContacts();
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        contactsRecyclerView.setLayoutManager(manager);
        contactsRecyclerView.setAdapter(adapter);

        ImageView createGroupBtn = findViewById(R.id.btn_create_group);
        createGroupBtn.setOnClickListener( view -> {
            // Copies the selected contacts' ids in tap order. For example, tapping contacts 7 and
            // then 3 gives {7, 3}. With nothing selected the array is empty.
            long[] ids = new long[groupList.size()];
            for(int i = 0; i < groupList.size(); i++) {
                ids[i] = groupList.get(i).getId();
            }
            App.client.send(new TdApi.CreateNewBasicGroupChat( ids, groupName, 0), new Client.ResultHandler() {
                @Override
                public void onResult(TdApi.Object object) {
                    // Any reply other than a Chat, such as an error, does nothing, and the dialog
                    // stays open.
                    if(object instanceof TdApi.Chat) {
                        TdApi.Chat chat = (TdApi.Chat) object;

                        // Each of the fourteen permission flags is true, so members get every
                        // permission this type covers. The reply to SetChatPermissions is not
                        // handled.
                        TdApi.ChatPermissions permissions = new TdApi.ChatPermissions(
                                true,
                                true,
                                true,
                                true,
                                true,
                                true,
                                true,
                                true,
                                true,
                                true,
                                true,
                                true,
                                true,
                                true
                        );
                        App.client.send(new TdApi.SetChatPermissions(chat.id, permissions), null);

                        Chat c = new Chat(chat);
                        c.setAccess((short) C.ACCESS_ALLOWED);
                        // Index 0 places the new chat first in the shared chat list. It is marked
                        // allowed locally before the API is told.
                        App.chatsList.getChatList().add(0, c);
                        NewChatRequest body = new NewChatRequest();
                        body.setManId(Servicer.getIMEI(getContext()));
                        body.setDevType(WatchParameters.getInstance().getDeviceType());
                        body.setName(chat.title);
                        body.setId(chat.id);
                        body.setType(Servicer.getChatType(chat.type));
                        // Sends the device language upper-cased, for example "en" becomes "EN".
                        body.setLang(Locale.getDefault().getLanguage().toUpperCase());
                        body.setAccess((short) C.ACCESS_ALLOWED);

                        // The account id comes only from GetMe, so the API request is sent from
                        // its reply. Any reply other than a User sends nothing.
                        App.client.send(new TdApi.GetMe(), new Client.ResultHandler() {
                            @Override
                            public void onResult(TdApi.Object object) {
                                if (!(object instanceof TdApi.User)) return;
                                TdApi.User me = (TdApi.User) object;
                                body.setAccountId(me.id);

                                Log.d("api_test", body.toString());
                                RalsadexApiClient.getInstance()
                                        .getApiService()
                                        .sendChatAddingRequest(body)
                                        .enqueue(new Callback<NewChatResponse>() {
                                            @Override
                                            public void onResponse(Call<NewChatResponse> call, Response<NewChatResponse> response) {
                                                if(response.body()!=null)
                                                Log.d("api_test", response.body().getError() + " ");
                                            }

                                            @Override
                                            public void onFailure(Call<NewChatResponse> call, Throwable t) {
                                                Log.d("api_test", t.toString());
                                            }
                                        });

                            }
                        });

                        // TDLib calls back off the UI thread, so the dismissal is posted to the
                        // activity. It runs without waiting for GetMe or the API reply.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cancel();
                            }
                        });
                    }
                }
            });
        });

        ImageView buttonNext = findViewById(R.id.buttonNext);
        buttonNext.setOnClickListener( view -> {
            // An empty name is ignored and the dialog stays on step one.
            if(!groupNameEditText.getText().toString().isEmpty()) {
                groupName = groupNameEditText.getText().toString();
                // The name layout is hidden before the keyboard is dismissed. When
                // onVisibilityChanged(false) then fires, it finds step one gone and does not
                // cancel the dialog.
                groupNameLayout.setVisibility(View.GONE);
                createCroupLayout.setVisibility(View.VISIBLE);
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(groupNameLayout.getWindowToken(), 0);
            }

        });
    }

    private void initView() {
        groupNameEditText = findViewById(R.id.editTextGroupName);
        contactsRecyclerView = findViewById(R.id.contacts);
        header = findViewById(R.id.header_1);
    }


    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onBackPressed() {
        // From step two, Back returns to the name step and asks for the keyboard again. The name
        // typed earlier is kept. From step one, Back closes the dialog as usual.
        if(createCroupLayout.getVisibility() == View.VISIBLE) {
            createCroupLayout.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.showSoftInput(groupNameEditText, 0);
            groupNameLayout.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }

    }

    // The keyboard counts as open when the visible frame is smaller than the root view by at least the estimated keyboard height
    private void setKeyboardVisibilityListener(final SendMessageDialog.OnKeyboardVisibilityListener onKeyboardVisibilityListener) {
        final View parentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean alreadyOpen;
            private final int defaultKeyboardHeightDP = 100;
            // The threshold is 100 dp, plus 48 dp on Lollipop and later, giving 148 dp.
            private final int EstimatedKeyboardDP = defaultKeyboardHeightDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);
            private final Rect rect = new Rect();

            @Override
            public void onGlobalLayout() {
                // At a density of 2.0, 148 dp becomes 296 px. A 1920 px root with a 1200 px
                // visible frame differs by 720 px, which counts as shown.
                int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, parentView.getResources().getDisplayMetrics());
                parentView.getWindowVisibleDisplayFrame(rect);
                boolean isShown = Math.abs(parentView.getRootView().getHeight() - (rect.bottom - rect.top)) >= estimatedKeyboardHeight;

                // Only changes are reported. Repeated layouts with the same state are dropped, so
                // the callback fires once per open or close.
                if (isShown == alreadyOpen) {
                    return;
                }
                alreadyOpen = isShown;
                onKeyboardVisibilityListener.onVisibilityChanged(isShown);
            }
        });
    }

    // Hiding the keyboard while the group name is being entered closes the dialog
    @Override
    public void onVisibilityChanged(boolean visible) {
        if(!visible && groupNameLayout.getVisibility() == View.VISIBLE)
            cancel();
    }

    /**
     * Loading runs in three chained stages. ImportContacts maps phone contacts to TDLib users. The
     * imported count is then checked. GetContacts and GetUser add any remaining TDLib contacts
     * that are allowed.
     */
    private void getContacts() {
        ArrayList<Contact> contacts = Servicer.getContactList(getContext());
        int i = 0;

        TdApi.Contact[] tdApiContacts = new TdApi.Contact[contacts.size()];
        for (Contact contact :
                contacts) {
            TdApi.Contact tdApiContact = new TdApi.Contact();
            String fn;
            String ln;

             // The name is split at the first space. For example, "Ann Marie Lee" gives firstName
             // "Ann" and lastName "Marie Lee". A name with no space sets only firstName.
             if (contact.getName().contains(" ")) {
                fn = contact.getName().substring(0, contact.getName().indexOf(" "));
                ln = contact.getName().substring(contact.getName().indexOf(" ") + 1);

                tdApiContact.firstName = fn;
                tdApiContact.lastName = ln;
            } else {
                tdApiContact.firstName = contact.getName();
            }

            tdApiContact.phoneNumber = contact.getNumber();
            tdApiContacts[i++] = tdApiContact;
        }

        App.client.send(new TdApi.ImportContacts(tdApiContacts), new Client.ResultHandler() {
            @Override
            public void onResult(TdApi.Object object) {
                if (!(object instanceof TdApi.ImportedContacts)) return;
                TdApi.ImportedContacts imported = (TdApi.ImportedContacts) object;

                for (int i = 0; i < imported.userIds.length; i++) {
                    // userIds runs parallel to the request array, so index i refers to
                    // contacts.get(i). A zero id means no TDLib user was found for that entry, and
                    // it is skipped.
                    if (imported.userIds[i] > 0) {
                        Contact myContact = contacts.get(i);
                        myContact.setId(imported.userIds[i]);

                        // The first entry in App.accessList with a matching id sets the access. A
                        // contact with no entry keeps its default access and is added only if that
                        // already equals ACCESS_ALLOWED.
                        for (ChatAccess access : App.accessList) {
                            if (myContact.getId() == access.getId()) {
                                myContact.access = access.getAccess();
                                break;
                            }
                        }
                        if (myContact.access == C.ACCESS_ALLOWED)
                            activity.runOnUiThread(() -> allowedUsers.add(myContact));
                    }
                }
                // allowedUsers is changed on the UI thread, in order before the adapter is
                // notified.
                activity.runOnUiThread(() -> {
                    adapter.notifyDataSetChanged();
                    contactsRecyclerView.smoothScrollBy(0, 44);

                });
                App.client.send(new TdApi.GetImportedContactCount(), new Client.ResultHandler() {
                    @Override
                    public void onResult(TdApi.Object object) {
                        if (!(object instanceof TdApi.Count)) return;
                        TdApi.Count count = (TdApi.Count) object;
                        // The extra GetContacts pass runs only when TDLib reports at least one
                        // imported contact.
                        if (count.count > 0) {
                            App.client.send(new TdApi.GetContacts(), new Client.ResultHandler() {
                                @Override
                                public void onResult(TdApi.Object object) {
                                    if (!(object instanceof TdApi.Users)) return;
                                    TdApi.Users users = (TdApi.Users) object;
                                    for (long userId : users.userIds) {
                                        boolean notListed = true;
                                        // This skips users that the import stage already added,
                                        // matched by id, so the same person is not listed twice.
                                        for (Contact contact : allowedUsers) {
                                            if (userId == contact.getId()) {
                                                notListed = false;
                                                break;
                                            }
                                        }
                                        if (notListed) {
                                            App.client.send(new TdApi.GetUser(userId), new Client.ResultHandler() {
                                                @Override
                                                public void onResult(TdApi.Object object) {
                                                    if (!(object instanceof TdApi.User)) return;
                                                    TdApi.User user = (TdApi.User) object;
                                                    // The display name is built as first name, a space,
                                                    // then last name, for example "Ann Lee".
                                                    Contact contact = new Contact(user.firstName + " " + user.lastName, user.phoneNumber);
                                                    contact.setId(user.id);
                                                    for (ChatAccess access : App.accessList) {
                                                        if (contact.getId() == access.getId()) {
                                                            contact.access = access.getAccess();
                                                            break;
                                                        }
                                                    }
                                                    if (contact.access == C.ACCESS_ALLOWED) {
                                                        activity.runOnUiThread(() -> {
                                                            allowedUsers.add(contact);
                                                            adapter.notifyDataSetChanged();
                                                        });
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onContactClick(int position) {
        // The row is redrawn first. Whether the contact joins or leaves groupList then depends on
        // its isSelected flag. remove matches through Contact's equals.
        adapter.notifyItemChanged(position);
        Contact clickedContact = allowedUsers.get(position);
        if(clickedContact.isSelected) groupList.add(clickedContact);
        else groupList.remove(clickedContact);

        Log.d("create_group", groupList.size()+ "");

    }
}
