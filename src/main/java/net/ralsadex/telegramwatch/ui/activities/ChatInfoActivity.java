/*
 * Shows a profile screen for one chat or one user, chosen by a CHAT_ID or CONTACT_ID intent extra,
 * and fills it from TDLib requests sent through App.client. onCreate picks the route: a chat id
 * loads the chat and then, by chat type, basic group, supergroup or user details; a chat lookup
 * that returns something else retries the same id as a user; a contact id loads the user directly.
 * Results arrive in client callbacks, so view changes are posted through runOnUiThread, and
 * beforeLoading, afterLoading and errorLoading switch between the loading, main and error panels.
 * The button initializers bind share, add-contact and delete-contact actions to the data that
 * arrived, and the notification toggle edits the cached chat found in App.chatsList.
 */
package net.ralsadex.telegramwatch.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.makeramen.roundedimageview.RoundedImageView;

import jp.wasabeef.glide.transformations.BlurTransformation;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.models.Chat;
import net.ralsadex.telegramwatch.ui.dialogs.ChatGetterDialog;
import net.ralsadex.telegramwatch.ui.dialogs.ToastDialog;
import net.ralsadex.telegramwatch.utils.C;
import net.ralsadex.telegramwatch.utils.Servicer;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

/**
 * Holds the views of activity_chat_info and two chat references; onCreate rebuilds all of it from
 * the intent extras, so nothing here is carried over from an earlier instance.
 */
public class ChatInfoActivity extends AppCompatActivity {

    TextView about, userCount, chatName, phone;
    TextView btnBack, btnBack2, btnShare, btnDltContact, btnAddContact;
    TextView hintName, hintAbout;
    RoundedImageView chatPhoto;
    ConstraintLayout phonePanel, aboutPanel;
    /**
     * Once beforeLoading, afterLoading or errorLoading has run, exactly one of the main, loading
     * and error panels is visible; NotificationsPanel is separate and depends only on whether the
     * chat was found locally.
     */
    ConstraintLayout loadElementsPanel, errorElementsPanel,mainElementsPanel, NotificationsPanel;
    ImageView btnNotification;
    /**
     * Set only from a successful GetChat answer, on the client callback thread; the type branches
     * below read its type and ids from here.
     */
    TdApi.Chat tdApiChat;
    /**
     * The matching entry from App.chatsList, or null when no listed chat has the requested id. The
     * toggle edits its notification settings in place, and loadAvatar uses its access value to
     * pick a sharp or a blurred photo.
     */
    Chat myChat;



    /**
     * Binds every view field once; the other methods use these fields without null checks, so this
     * has to run right after setContentView.
     */
    void initView() {
        NotificationsPanel = findViewById(R.id.panel_notifications);
        mainElementsPanel = findViewById(R.id.main_elements_panel);
        loadElementsPanel = findViewById(R.id.load_elements_panel);
        errorElementsPanel = findViewById(R.id.error_elements_panel);
        phonePanel = findViewById(R.id.panel_phone);
        aboutPanel = findViewById(R.id.panel_about);

        hintName = findViewById(R.id.hint_name);
        hintAbout = findViewById(R.id.hint_about);

        //! Buttons
        btnBack = findViewById(R.id.btn_back);
        btnBack2 = findViewById(R.id.btn_back_2);
        btnShare = findViewById(R.id.btn_share);
        btnAddContact = findViewById(R.id.btn_add_to_contact);
        btnDltContact = findViewById(R.id.btn_delete_contact);
        btnNotification = findViewById(R.id.btn_notification);
        //! Image Views
        chatPhoto = findViewById(R.id.chat_photo);
        //! Text Views
        userCount = findViewById(R.id.user_count);
        chatName = findViewById(R.id.chat_name);
        phone = findViewById(R.id.phone);
        about = findViewById(R.id.about);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_info);
        // Share starts hidden and is shown only when initBtnShare later receives a non-null link.
        initView();
        //! Set visibility for Views
        btnShare.setVisibility(View.GONE);

        //! Get CHAT_ID/CONTACT_ID
        Long chatid ;
        Long contactId ;

        Intent intent = getIntent();

           // Both extras default to -1, which the branches below treat as absent; when both are
           // present CHAT_ID wins, and with neither the error panel is shown.
           chatid = intent.getLongExtra("CHAT_ID",-1);
           contactId = intent.getLongExtra("CONTACT_ID",-1);


        // Shows the loading panel at once; each route below later replaces it through afterLoading
        // or errorLoading.
        beforeLoading();

        //! Find the chat in the local list
        for (Chat chat : App.chatsList.getChatList()) {
            // Stops at the first chat with that id; if none matches, myChat stays null, so the
            // notification panel is hidden and the avatar is blurred.
            if (chat.getChat().id == chatid) {
                myChat = chat;
                break;
            }
        }

        //! NotificationsPanel
        if (myChat != null) {
            NotificationsPanel.setVisibility(View.VISIBLE);
            // A mute period of zero or less counts as unmuted and shows the checked icon, so the
            // checkbox reads as notifications on.
            if (myChat.getChat().notificationSettings.muteFor <= 0) {
                 btnNotification.setImageDrawable(getResources().getDrawable(R.drawable.ic_checkbox_on));
            } else {
                btnNotification.setImageDrawable(getResources().getDrawable(R.drawable.ic_checkbox_off));
            }

            // Flips between unmuted and muted: a non-zero muteFor becomes 0, and 0 becomes the
            // fixed period below. useDefaultMuteFor is cleared in both cases so the explicit value
            // applies instead of the chat default.
            btnNotification.setOnClickListener(view -> {
                TdApi.ChatNotificationSettings settings = myChat.getChat().notificationSettings;
                if (settings.muteFor != 0) {
                    settings.muteFor = 0;
                    settings.useDefaultMuteFor = false;
                    btnNotification.setImageDrawable(getResources().getDrawable(R.drawable.ic_checkbox_on));
                } else {
                    // Muting stores this fixed period; since it is non-zero, the next tap takes
                    // the unmute branch.
                    settings.muteFor = 514041871;
                    settings.useDefaultMuteFor = false;
                    btnNotification.setImageDrawable(getResources().getDrawable(R.drawable.ic_checkbox_off));
                }
                // The settings object edited above belongs to the cached chat, so the local copy
                // already holds the new state; the request has no handler, so a failed update
                // never reverts the icon or the cache.
                App.client.send(new TdApi.SetChatNotificationSettings(myChat.getChat().id, settings), null);

            });

        } else {
            NotificationsPanel.setVisibility(View.GONE);
        }

        //! Send request to load Chat
        if (chatid != -1) {
            // This handler runs on the client's thread rather than the main thread, which is why
            // each view update inside it is wrapped in runOnUiThread.
            App.client.send(new TdApi.GetChat(chatid), new Client.ResultHandler() {
                @Override
                public void onResult(TdApi.Object object) {
                    // Any other answer, such as an error for an id that is not a chat, goes to the
                    // else branch, which retries the same id as a user.
                    if (object instanceof TdApi.Chat) {
                        tdApiChat = (TdApi.Chat) object;

                        if (tdApiChat.photo != null) {
                            if (tdApiChat.photo.small != null) {
                                // A finished local file is shown at once; otherwise getAvatar
                                // resolves the remote id and downloads the file before loading it.
                                if (tdApiChat.photo.small.local.isDownloadingCompleted) {
                                    loadAvatar(tdApiChat.photo.small.local.path);
                                } else {
                                    getAvatar(tdApiChat.photo.small.remote.id);
                                }
                            }
                        }
                        //! Set Chat Name
                        runOnUiThread(() -> chatName.setText(Servicer.censored(getApplicationContext(), tdApiChat.title)));

                        //! Do somting by type of Chat
                        switch (tdApiChat.type.getConstructor()) {
                            // Basic groups get group labels, no phone row, and a full-info request
                            // for the description, invite link and member count.
                            case TdApi.ChatTypeBasicGroup.CONSTRUCTOR:
                                setNamesChatGroupe();
                                runOnUiThread(() -> phonePanel.setVisibility(View.GONE));
                                App.client.send(new TdApi.GetBasicGroupFullInfo(
                                        ((TdApi.ChatTypeBasicGroup) tdApiChat.type).basicGroupId), new Client.ResultHandler() {
                                    @Override
                                    public void onResult(TdApi.Object object) {
                                        if (object instanceof TdApi.BasicGroupFullInfo) {
                                            TdApi.BasicGroupFullInfo groupFullInfo = (TdApi.BasicGroupFullInfo) object;
                                            setDiscription(groupFullInfo.description);
                                            // Without an invite link the share button stays hidden
                                            // and unbound.
                                            if (groupFullInfo.inviteLink != null) {
                                                initBtnShare(groupFullInfo.inviteLink.inviteLink);
                                            }
                                            // Counts the entries of the members array; three
                                            // members, for example, give the R.string.users text
                                            // followed by a space and 3.
                                            setUserCount(getString(R.string.users) + " " + groupFullInfo.members.length);
                                        }
                                    }
                                });
                                break;
                            case TdApi.ChatTypeSupergroup.CONSTRUCTOR:
                                setNamesChatGroupe();
                                runOnUiThread(() -> phonePanel.setVisibility(View.GONE));
                                // Supergroups report memberCount directly instead of a member
                                // list, so the count text comes from that field.
                                App.client.send(new TdApi.GetSupergroupFullInfo(((TdApi.ChatTypeSupergroup) tdApiChat.type).supergroupId), new Client.ResultHandler() {
                                    @Override
                                    public void onResult(TdApi.Object object) {
                                        if (object instanceof TdApi.SupergroupFullInfo) {
                                            TdApi.SupergroupFullInfo superGroupFullInfo = (TdApi.SupergroupFullInfo) object;
                                            setDiscription(superGroupFullInfo.description);
                                            if (superGroupFullInfo.inviteLink != null) {
                                                initBtnShare(superGroupFullInfo.inviteLink.inviteLink);
                                            }
                                            setUserCount(getString(R.string.users) + " " + superGroupFullInfo.memberCount);
                                        }
                                    }
                                });
                                break;
                            // Any other chat type is laid out as a private chat: labels switch to
                            // contact wording, the member count is hidden and the user is
                            // requested with the chat id as the user id.
                            default:
                                //! Private chat: load the user behind it
                                setNamesChatContact();
                                runOnUiThread(() -> userCount.setVisibility(View.GONE));
                                App.client.send(new TdApi.GetUser(tdApiChat.id), new Client.ResultHandler() {
                                    @Override
                                    public void onResult(TdApi.Object object) {
                                        if (object instanceof TdApi.User) {
                                            TdApi.User user = (TdApi.User) object;
                                            // A second request fetches the full profile; its
                                            // answer sets up both contact buttons and the bio.
                                            App.client.send(new TdApi.GetUserFullInfo(user.id), new Client.ResultHandler() {
                                                @Override
                                                public void onResult(TdApi.Object object) {
                                                    if (object instanceof TdApi.UserFullInfo) {
                                                        TdApi.UserFullInfo userFullInfo = (TdApi.UserFullInfo) object;
                                                        //! Add/Dlt Btns
                                                        initBtnDltContact(user.id);
                                                        // The contact is rebuilt from the user's phone
                                                        // number and names with no vCard, and
                                                        // needPhoneNumberPrivacyException is passed on
                                                        // unchanged as AddContact's second argument.
                                                        TdApi.Contact contact = new TdApi.Contact(user.phoneNumber,
                                                                user.firstName, user.lastName, null, user.id);
                                                        initBtnAddContact(contact, userFullInfo.needPhoneNumberPrivacyException);
                                                        runOnUiThread(() -> {
                                                            // isContact decides which of the two buttons stays
                                                            // visible, overriding the VISIBLE that both
                                                            // initializers just posted; posts run in order on
                                                            // the main thread, so this one is applied last.
                                                            btnDltContact.setVisibility(user.isContact ? View.VISIBLE : View.GONE);
                                                            btnAddContact.setVisibility(user.isContact ? View.GONE : View.VISIBLE);
                                                        });
                                                        if (userFullInfo.bio != null) {
                                                            setDiscription(userFullInfo.bio.text);
                                                        }
                                                    }
                                                }
                                            });
                                            if (user != null) {
                                                // The share text is the fixed prefix followed by the
                                                // active username that Servicer picks for this user.
                                                initBtnShare("t.me/" + Servicer.getActiveUserName(user));
                                            }
                                            //! Set Phone
                                            runOnUiThread(() -> {
                                                phone.setText("" + user.phoneNumber);
                                            });
                                        }
                                    }
                                });
                                break;
                        }
                        // Runs once the chat itself is handled, before the nested full-info
                        // requests answer; description, count, phone and buttons fill in later as
                        // those callbacks arrive.
                        afterLoading();
                    } else {
                        // Fallback when the id does not load as a chat: the same id is tried as a
                        // user id and the screen uses contact labels without a member count.
                        runOnUiThread(() -> userCount.setVisibility(View.GONE));
                        setNamesChatContact();
                        // Unlike the outer GetChat request, this one has an exception handler;
                        // both a non-user answer and an exception end in the error panel.
                        App.client.send(new TdApi.GetUser(chatid), new Client.ResultHandler() {
                            @Override
                            public void onResult(TdApi.Object object) {
                                if (object instanceof TdApi.User) {
                                    TdApi.User user = (TdApi.User) object;
                                    if (user.profilePhoto != null) {
                                        if (user.profilePhoto.small != null) {
                                            if (user.profilePhoto.small.local.isDownloadingCompleted) {
                                                loadAvatar(user.profilePhoto.small.local.path);
                                            } else {
                                                getAvatar(user.profilePhoto.small.remote.id);
                                            }
                                        }
                                    }
                                    //! Set Chat Name
                                    runOnUiThread(() -> chatName.setText(Servicer.censored(getApplicationContext(), user.firstName + user.lastName)));

                                    //! Donwload Bio
                                    App.client.send(new TdApi.GetUserFullInfo(user.id), new Client.ResultHandler() {
                                        @Override
                                        public void onResult(TdApi.Object object) {
                                            if (object instanceof TdApi.UserFullInfo) {
                                                TdApi.UserFullInfo userFullInfo = (TdApi.UserFullInfo) object;
                                                // A missing bio is passed as null, which
                                                // setDiscription treats like empty text and hides
                                                // the about panel.
                                                setDiscription(userFullInfo.bio != null ? userFullInfo.bio.text : null);
                                            }
                                        }
                                    });
                                    //! Set Phone
                                    runOnUiThread(() -> {
                                        phone.setText("" + user.phoneNumber);
                                    });
                                    if (user != null) {
                                        initBtnShare("t.me/" + Servicer.getActiveUserName(user));
                                    }
                                    afterLoading();
                                } else {
                                    errorLoading();
                                }
                            }
                        }, new Client.ExceptionHandler() {
                            @Override
                            public void onException(Throwable e) {
                                errorLoading();
                            }
                        });
                    }
                }
            });
        } else if (contactId != -1) {
            // onCreate runs on the main thread, so userCount can be hidden directly here;
            // beforeLoading only posts again what was already posted above.
            beforeLoading();
            userCount.setVisibility(View.GONE);
            setNamesChatContact();
            // On this route only the delete button is bound; initBtnAddContact is never called,
            // and the chat photo is blurred whenever myChat stayed null.
            App.client.send(new TdApi.GetUser(contactId), new Client.ResultHandler() {
                @Override
                public void onResult(TdApi.Object object) {
                    if (object instanceof TdApi.User) {
                        TdApi.User user = (TdApi.User) object;
                        if (user.profilePhoto != null) {
                            if (user.profilePhoto.small != null) {
                                if (user.profilePhoto.small.local.isDownloadingCompleted) {
                                    loadAvatar(user.profilePhoto.small.local.path);
                                } else {
                                    getAvatar(user.profilePhoto.small.remote.id);
                                }
                            }
                        }
                        //! Set Chat Name
                        runOnUiThread(() -> chatName.setText(Servicer.censored(getApplicationContext(), user.firstName + user.lastName)));

                        //! Donwload Bio
                        App.client.send(new TdApi.GetUserFullInfo(user.id), new Client.ResultHandler() {
                            @Override
                            public void onResult(TdApi.Object object) {
                                if (object instanceof TdApi.UserFullInfo) {
                                    TdApi.UserFullInfo userFullInfo = (TdApi.UserFullInfo) object;
                                    setDiscription(userFullInfo.bio != null ? userFullInfo.bio.text : null);
                                }
                            }
                        });
                        //! Set Phone
                        runOnUiThread(() -> {
                            phone.setText("" + user.phoneNumber);
                        });
                        //! Add/Dlt Btns
                        initBtnDltContact(contactId);

                        if (user != null) {
                            initBtnShare("t.me/" + Servicer.getActiveUserName(user));
                        }
                        // The main panel appears before the bio request answers; setDiscription
                        // fills the about panel when it arrives.
                        afterLoading();
                    } else {
                        errorLoading();
                    }
                }
            }, new Client.ExceptionHandler() {
                @Override
                public void onException(Throwable e) {
                    errorLoading();
                }
            });
        }else{
            // Neither extra was supplied, so the screen goes straight to the error panel without
            // sending any request.
            errorLoading();
        }

        //! Btn Back
        btnBack.setOnClickListener(view -> onBackPressed());
        // Both back buttons act the same through onBackPressed, whichever panel is visible.
        btnBack2.setOnClickListener(view -> onBackPressed());
    }



    /**
     * Makes the add button visible and binds it to an AddContact request for the given contact. On
     * a result a success toast appears and the buttons swap so delete is offered; on an exception
     * only an error toast appears and the buttons stay as they are.
     */
    private void initBtnAddContact(TdApi.Contact contact, boolean needPhoneNumberPrivacyException) {
        runOnUiThread(() -> btnAddContact.setVisibility(View.VISIBLE));
        // Each call replaces the earlier listener, so the contact from the latest call is the one
        // sent.
        btnAddContact.setOnClickListener(view -> {
            App.client.send(new TdApi.AddContact(contact, needPhoneNumberPrivacyException), new Client.ResultHandler() {
                @Override
                public void onResult(TdApi.Object object) {
                    runOnUiThread(() -> {
                        ToastDialog.getInstance(ChatInfoActivity.this).show(new ToastDialog.ToastMessage(ChatInfoActivity.this,
                                getApplicationContext().getResources().getString(R.string.succes)));
                        btnDltContact.setVisibility(View.VISIBLE);
                        btnAddContact.setVisibility(View.GONE);

                    });
                }
            }, new Client.ExceptionHandler() {
                @Override
                public void onException(Throwable e) {
                    runOnUiThread(() -> {
                                ToastDialog.getInstance(ChatInfoActivity.this).show(new ToastDialog.ToastMessage(ChatInfoActivity.this,
                                        getApplicationContext().getResources().getString(R.string.unknown_error)));
                            }
                    );
                }
            });
        });
    }

    /**
     * Counterpart of initBtnAddContact: the delete button is shown and bound, and a result hides
     * delete and offers add again.
     */
    private void initBtnDltContact(Long contactId) {
        runOnUiThread(() -> btnDltContact.setVisibility(View.VISIBLE));
        btnDltContact.setOnClickListener(view -> {
            // RemoveContacts takes an array of user ids; a one-element array removes just this
            // user.
            App.client.send(new TdApi.RemoveContacts(new long[]{contactId}), new Client.ResultHandler() {
                @Override
                public void onResult(TdApi.Object object) {
                    runOnUiThread(() -> {
                        ToastDialog.getInstance(ChatInfoActivity.this).show(new ToastDialog.ToastMessage(ChatInfoActivity.this,
                                getApplicationContext().getResources().getString(R.string.succes)));
                        btnDltContact.setVisibility(View.GONE);
                        btnAddContact.setVisibility(View.VISIBLE);
                    });
                }
            }, new Client.ExceptionHandler() {
                @Override
                public void onException(Throwable e) {
                    runOnUiThread(() -> {
                                ToastDialog.getInstance(ChatInfoActivity.this).show(new ToastDialog.ToastMessage(ChatInfoActivity.this,
                                        getApplicationContext().getResources().getString(R.string.unknown_error)));
                            }
                    );
                }
            });

        });
    }

    /**
     * A null link leaves the share button hidden and unbound. Otherwise a tap opens the chat
     * picker dialog and hands the link and the chosen chat's id to Servicer.sendMsgToChat; each
     * call replaces the earlier listener, so the last link delivered is the one shared.
     */
    private void initBtnShare(String link) {
        if (link != null) {
            runOnUiThread(() -> btnShare.setVisibility(View.VISIBLE));
            btnShare.setOnClickListener(view -> {
                new ChatGetterDialog(ChatInfoActivity.this, new ChatGetterDialog.IOnChatClickListener() {
                    @Override
                    public void selectChat(Chat chat) {
                        Log.e("Arttest", "Click " + chat.getChat().title);
                        //! Send the link to the selected chat
                        Servicer.sendMsgToChat(link, chat.getChat().id);
                        return;
                    }
                }).show();
            });
        }
    }



    /**
     * Resolves a remote file id to a File, downloads it, and hands the local path to loadAvatar;
     * the steps chain through client callbacks, so nothing here blocks the caller.
     */
    private void getAvatar(String id) {
        // GetRemoteFile with a null file type asks the client to map the remote id to its File
        // record without a type hint.
        App.client.send(new TdApi.GetRemoteFile(id, null), new Client.ResultHandler() {
            @Override
            public void onResult(TdApi.Object object) {
                // Only a File goes on to the cast and the download. Any other result, an error
                // included, ends here and leaves the photo view unchanged.
                if (object.getConstructor() == TdApi.File.CONSTRUCTOR) {
                    TdApi.File file = (TdApi.File) object;
                    // Priority 1, offset 0, limit 0 for the whole file. synchronous is true, so
                    // the handler gets the File only after it has been downloaded and
                    // local.path can be loaded.
                    App.client.send(new TdApi.DownloadFile(file.id, 1, 0, 0, true), new Client.ResultHandler() {
                        @Override
                        public void onResult(TdApi.Object object) {
                            if (object instanceof TdApi.File) {
                                loadAvatar(((TdApi.File) object).local.path);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The photo is shown sharp only when myChat was found locally and its access equals
     * C.ACCESS_ALLOWED; in every other case, including any screen where myChat is null, Glide
     * applies a blur of radius 6.
     */
    private void loadAvatar(String path) {
        runOnUiThread(() -> {
            if (myChat != null && myChat.getAccess()== C.ACCESS_ALLOWED) {
                Glide.with(getApplicationContext()).load(path).into(chatPhoto);
            }else {
                Glide.with(getApplicationContext()).load(path).apply(RequestOptions.bitmapTransform(new BlurTransformation(6))).into(chatPhoto);
            }
        });
    }

    /**
     * Visibility is set together with the text, so the count row appears once a count arrives even
     * if an earlier step had hidden it.
     */
    private void setUserCount(String text) {
        runOnUiThread(() -> {
            userCount.setVisibility(View.VISIBLE);
            userCount.setText(text);
        });
    }

    /**
     * Null or empty text hides the about panel; the text is still passed through Servicer.censored
     * and set in both cases.
     */
    private void setDiscription(String descript) {
        runOnUiThread(() -> {
            aboutPanel.setVisibility(descript != null && !descript.isEmpty() ? View.VISIBLE : View.GONE);
            about.setText(Servicer.censored(getApplicationContext(), descript));
        });
    }

    /**
     * beforeLoading, afterLoading and errorLoading each leave exactly one of the main, loading and
     * error panels visible, and all three post to the main thread so client callbacks can call
     * them.
     */
    void beforeLoading() {
        runOnUiThread(() -> {
            mainElementsPanel.setVisibility(View.GONE);
            loadElementsPanel.setVisibility(View.VISIBLE);
            errorElementsPanel.setVisibility(View.GONE);
        });
    }

    void afterLoading() {
        runOnUiThread(() -> {
            mainElementsPanel.setVisibility(View.VISIBLE);
            loadElementsPanel.setVisibility(View.GONE);
            errorElementsPanel.setVisibility(View.GONE);
        });
    }

    /**
     * Reached when a user lookup gives no user, when a client exception is reported, or when no id
     * extra was given.
     */
    void errorLoading() {
        runOnUiThread(() -> {
            mainElementsPanel.setVisibility(View.GONE);
            loadElementsPanel.setVisibility(View.GONE);
            errorElementsPanel.setVisibility(View.VISIBLE);
        });
    }



    /**
     * Group wording for the two hint labels; which of this and setNamesChatContact runs depends on
     * the chat type or route.
     */
    void setNamesChatGroupe() {
        runOnUiThread(() -> {
            hintName.setText(getApplicationContext().getString(R.string.groupe_name));
            hintAbout.setText(getApplicationContext().getString(R.string.groupe_about));
        });
    }

    /**
     * Contact wording, used for private chats and for both routes that load a user by id.
     */
    void setNamesChatContact() {
        runOnUiThread(() -> {
            hintName.setText(getApplicationContext().getString(R.string.user_name_lbl));
            hintAbout.setText(getApplicationContext().getString(R.string.about_yourself));
        });
    }
}
