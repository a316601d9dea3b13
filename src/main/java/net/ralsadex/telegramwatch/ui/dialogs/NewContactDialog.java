package net.ralsadex.telegramwatch.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.Locale;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.elariapi.RalsadexApiClient;
import net.ralsadex.telegramwatch.elariapi.pojo.NewChatRequest;
import net.ralsadex.telegramwatch.elariapi.pojo.NewChatResponse;
import net.ralsadex.telegramwatch.elariapi.pojo.SearchNewChatPossibility;
import net.ralsadex.telegramwatch.models.Chat;
import net.ralsadex.telegramwatch.models.Contact;
import net.ralsadex.telegramwatch.models.WatchParameters;
import net.ralsadex.telegramwatch.theme.Theme;
import net.ralsadex.telegramwatch.theme.ThemeUtils;
import net.ralsadex.telegramwatch.utils.C;
import net.ralsadex.telegramwatch.utils.Servicer;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Full-screen dialog for adding a contact by first name and phone number. The flow is: import the
 * contact through TDLib, open a private chat, send a first message with an inline keyboard, then
 * report the new chat to the RalsadexApi server.
 */
public class NewContactDialog extends Dialog implements EditNameDialog.INameChangedListener {
    private Contact requestContact;
    private boolean sendRequestForNewContact = true;
    private final Activity activity;
    private final ConstraintLayout root;
    private final ConstraintLayout requestLayout;
    private final TextView requestWasSend;
    private final TextView errorTextView;
    private boolean isDisabledSearch = true;
    private final TextView firstName;
    private final TextView phone;
    private final ImageButton searchContactButton;
    private final ConstraintLayout addNewContact;

    /**
     * The bitmap becomes the window background behind the themed root layout.
     */
    public NewContactDialog(Activity activity, Bitmap bitmap) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The full-screen size is applied again in onStart, so the window still fills the screen
        // once it is shown.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));

        setContentView(R.layout.new_contact_dialog);
        SharedPreferences preferences = activity.getSharedPreferences("THEME_MODE", Context.MODE_PRIVATE);
        String mode = preferences.getString("THEME_MODE", "DEFAULT");
        // The mode is stored by constant name and falls back to "DEFAULT" when the key is absent.
        // Any other stored text that is not a Mode constant makes valueOf throw
        // IllegalArgumentException.
        Theme theme = ThemeUtils.getTheme(ThemeUtils.Mode.valueOf(mode));

        ImageView buttonBack = findViewById(R.id.buttonBack);
        buttonBack.setImageResource(theme.backButton);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        requestLayout = findViewById(R.id.confirm_layout);


        // Click listeners refer to fields assigned later in this constructor. This works because
        // clicks can only arrive after construction has finished.
        ImageButton sendRequest = findViewById(R.id.send_request);
        sendRequest.setBackground(activity.getResources().getDrawable(theme.buttonBackground));
        sendRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When true, the typed name and phone are imported first. When false, the import
                // is skipped and the chat is opened for requestContact.
                if (sendRequestForNewContact) {
                    TdApi.Contact addContact = new TdApi.Contact();
                    addContact.firstName = firstName.getText().toString();

                    addContact.phoneNumber = phone.getText().toString();
                    // Exactly one contact is sent, so the result holds one user id at index 0. The
                    // handler runs on the TDLib thread, not the UI thread.
                    App.client.send(new TdApi.ImportContacts(new TdApi.Contact[]{addContact}), new Client.ResultHandler() {
                        @Override
                        public void onResult(TdApi.Object object) {
                            if (object instanceof TdApi.ImportedContacts) {
                                TdApi.ImportedContacts importedContacts = (TdApi.ImportedContacts) object;
                                long contactId = importedContacts.userIds[0];
                                // TDLib reports 0 for a contact that is not a registered user.
                                // That case switches the dialog to its error state.
                                if (contactId != 0) {
                                    startChat(contactId);
                                } else {
                                    // View changes must run on the UI thread because this callback
                                    // arrives on the TDLib thread.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            requestLayout.setVisibility(View.GONE);
                                            firstName.setVisibility(View.GONE);
                                            phone.setVisibility(View.GONE);
                                            searchContactButton.setVisibility(View.GONE);
                                            errorTextView.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            }
                        }
                    });
                }else{
                    startChat(requestContact.getId());
                }
            }

        });


        ImageButton dontSendRequest = findViewById(R.id.dont_send_request);

        dontSendRequest.setOnClickListener(view -> onBackPressed());

        root = findViewById(R.id.root);
        root.setBackgroundResource(theme.mainBackgroundColor);

        requestWasSend = findViewById(R.id.requestWasSend);
        requestWasSend.setVisibility(View.GONE);

        errorTextView = findViewById(R.id.contactWasNotFound);
        errorTextView.setVisibility(View.GONE);

// поле, по нажатию на которое вводится имя

        firstName = findViewById(R.id.firstNameOfNewContact);
        firstName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current text goes to EditNameDialog in a one-element array. SET_NAME_FLAG
                // comes back in onNameChanged to route the result to firstName.
                String[] strings = new String[1];
                strings[0] = firstName.getText().toString();
                EditNameDialog editNameDialog = new EditNameDialog(activity, NewContactDialog.this, EditNameDialog.SET_NAME_FLAG, strings);
                editNameDialog.show();
            }
        });

// поле, по нажатию на которое вводится номер телефона

        phone = findViewById(R.id.numberOfNewContact);
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] strings = new String[1];
                strings[0] = phone.getText().toString();
                // SET_NUMBER_FLAG routes the edited value to the phone field in onNameChanged.
                EditNameDialog editNameDialog = new EditNameDialog(activity, NewContactDialog.this, EditNameDialog.SET_NUMBER_FLAG, strings);
                editNameDialog.show();
            }
        });
        // This request is asynchronous. isDisabledSearch keeps its initial true on network
        // failure, on an unsuccessful response, or on a nonzero error code.
        RalsadexApiClient.getInstance().getApiService().getSearchingSettings(WatchParameters.getInstance().getDeviceType(), Servicer.getIMEI(getContext()), "debug").enqueue(new Callback<SearchNewChatPossibility>() {
            @Override
            public void onResponse(Call<SearchNewChatPossibility> call, Response<SearchNewChatPossibility> response) {
                // On a successful response the body is assumed to be non-null.
                if (response.isSuccessful() && response.body().getError() == 0) {
                    Log.d("api_test", response.body().getIsDisabled() + " ");
                    NewContactDialog.this.isDisabledSearch = response.body().getIsDisabled();
                }
            }

            @Override
            public void onFailure(Call<SearchNewChatPossibility> call, Throwable t) {
                Log.d("api_test", "failed");
            }
        });

        searchContactButton = findViewById(R.id.btnAddContact);
        searchContactButton.setBackgroundColor(getContext().getResources().getColor(theme.buttonBackgroundColorMain));

        // This button only switches to the confirmation layout. The import happens later, from the
        // send_request button.
        searchContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLayout.setVisibility(View.VISIBLE);
                firstName.setVisibility(View.GONE);
                phone.setVisibility(View.GONE);
                searchContactButton.setVisibility(View.GONE);
                errorTextView.setVisibility(View.GONE);
            }
        });

        addNewContact = findViewById(R.id.addContactForm);
        addNewContact.setVisibility(View.VISIBLE);
    }

    /**
     * Back steps through the dialog's states. It returns from the confirmation layout or the error
     * text to the entry form, and closes the dialog only from the form itself. Leaving the
     * confirmation layout while sendRequestForNewContact is false also resets the flag to true.
     */
    @Override
    public void onBackPressed() {
        if (requestLayout.getVisibility() == View.VISIBLE && sendRequestForNewContact) {
            requestLayout.setVisibility(View.GONE);
            errorTextView.setVisibility(View.GONE);
            searchContactButton.setVisibility(View.VISIBLE);
            phone.setVisibility(View.VISIBLE);
            firstName.setVisibility(View.VISIBLE);
        } else if (requestLayout.getVisibility() == View.VISIBLE && !sendRequestForNewContact) {
            sendRequestForNewContact = true;
            errorTextView.setVisibility(View.GONE);
            requestLayout.setVisibility(View.GONE);
            searchContactButton.setVisibility(View.VISIBLE);
            phone.setVisibility(View.VISIBLE);
            firstName.setVisibility(View.VISIBLE);
            addNewContact.setVisibility(View.VISIBLE);
        } else if (errorTextView.getVisibility() == View.VISIBLE) {
            errorTextView.setVisibility(View.GONE);
            requestLayout.setVisibility(View.GONE);
            searchContactButton.setVisibility(View.VISIBLE);
            phone.setVisibility(View.VISIBLE);
            firstName.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * resultConstant matches the values given to EditNameDialog: SET_NAME_FLAG for the first name,
     * SET_NUMBER_FLAG for the phone. Any other value is ignored.
     */
    @Override
    public void onNameChanged(String newName, int resultConstant) {
        switch (resultConstant) {
            case EditNameDialog.SET_NAME_FLAG:
                firstName.setText(newName);
                break;
            case EditNameDialog.SET_NUMBER_FLAG:
                phone.setText(newName);
                break;
        }
    }

    /**
     * A user id of 0 does nothing. Otherwise the chat is created and added to App.chatsList with
     * access 0. The first message is sent, the icon fetched and the server notified; each of these
     * steps is an independent asynchronous request.
     */
    private void startChat(long userId) {

        if (userId != 0) {
            App.client.send(new TdApi.CreatePrivateChat(userId, false), new Client.ResultHandler() {
                @Override
                public void onResult(TdApi.Object object) {
                    if (object instanceof TdApi.Chat) {
                        TdApi.Chat tdChat = (TdApi.Chat) object;

                        Chat chat = new Chat(tdChat);
                        chat.setAccess((short) C.ACCESS_WAIT);
                        App.chatsList.getChatList().add(chat);
                        final String[] str = {activity.getString(R.string.first_message_to_new_contact)};
                        // One row array is reused for all three rows, so the keyboard is three
                        // rows of the same three URL buttons.
                        TdApi.InlineKeyboardButton[] inlineKeyboardButtons = new TdApi.InlineKeyboardButton[]{
                                new TdApi.InlineKeyboardButton("https://telegram.org?1", new TdApi.InlineKeyboardButtonTypeUrl()),
                                new TdApi.InlineKeyboardButton("https://telegram.org?2", new TdApi.InlineKeyboardButtonTypeUrl()),
                                new TdApi.InlineKeyboardButton("https://telegram.org?3", new TdApi.InlineKeyboardButtonTypeUrl())
                        };
                        TdApi.ReplyMarkupInlineKeyboard keyboard = new TdApi.ReplyMarkupInlineKeyboard(
                                new TdApi.InlineKeyboardButton[][]{
                                        inlineKeyboardButtons,
                                        inlineKeyboardButtons,
                                        inlineKeyboardButtons
                                }
                        );
                        TdApi.InputMessageText text = new TdApi.InputMessageText(
                                new TdApi.FormattedText(str[0], null),
                                null,
                                true
                        );
                        // The send result is ignored, so a failed first message does not affect
                        // the rest of the flow.
                        App.client.send(
                                new TdApi.SendMessage(
                                        tdChat.id,
                                        0,
                                        null,
                                        null,
                                        keyboard,
                                        text
                                ),
                                new Client.ResultHandler() {
                                    @Override
                                    public void onResult(TdApi.Object object) {
                                    }
                                }
                        );

                        // Because && binds tighter than ||, the icon is fetched when a photo
                        // exists and either of two conditions holds. The first is that pathToIcon
                        // is empty and the local path is null. The second is that the local path
                        // is empty.
                        if (chat.getChat().photo != null && (chat.getPathToIcon().isEmpty() && chat.getChat().photo.small.local.path == null || chat.getChat().photo.small.local.path.isEmpty())) {
                            App.client.send(new TdApi.GetRemoteFile(chat.getChat().photo.small.remote.id, null), new Client.ResultHandler() {
                                @Override
                                public void onResult(TdApi.Object object) {
                                    if (object.getConstructor() == TdApi.File.CONSTRUCTOR) {
                                        TdApi.File file = (TdApi.File) object;
                                        // The arguments are priority 1, offset 0, limit 10000
                                        // bytes, and synchronous true. Synchronous means the
                                        // handler runs only after the download ends, so local.path
                                        // is filled when setPathToIcon is called.
                                        App.client.send(new TdApi.DownloadFile(file.id, 1, 0, 10000, true), new Client.ResultHandler() {
                                            @Override
                                            public void onResult(TdApi.Object result) {
                                                TdApi.File downloadedFile = (TdApi.File) result;
                                                chat.setPathToIcon(downloadedFile.local.path);
                                            }
                                        });
                                    }
                                }
                            }, new Client.ExceptionHandler() {
                                @Override
                                public void onException(Throwable throwable) {
                                }
                            });
                        }
                        // The request is completed in stages. Chat fields are set here, name,
                        // phone and link after GetUser, and the account id after GetMe. It is sent
                        // only once GetMe returns.
                        NewChatRequest request = new NewChatRequest();
                        request.setManId(Servicer.getIMEI(getContext()));
                        request.setDevType(WatchParameters.getInstance().getDeviceType());
                        request.setName(chat.getChat().title);
                        request.setId(chat.getChat().id);
                        request.setType(Servicer.getChatType(chat.getChat().type));
                        // The language code is uppercased, for example "en" becomes "EN".
                        request.setLang(Locale.getDefault().getLanguage().toUpperCase());
                        // For a private chat the chat id is taken as the user id.
                        App.client.send(new TdApi.GetUser(chat.getChat().id), new Client.ResultHandler() {
                            @Override
                            public void onResult(TdApi.Object object) {
                                if (object instanceof TdApi.User) {
                                    TdApi.User user = (TdApi.User) object;
                                    request.setFio(user.firstName + " " + user.lastName);
                                    request.setPhone(user.phoneNumber);
                                    request.setLink(Servicer.getActiveUserName(user));
                                    App.client.send(new TdApi.GetMe(), new Client.ResultHandler() {
                                        @Override
                                        public void onResult(TdApi.Object object) {
                                            request.setAccountId(((TdApi.User) object).id);
                                            Log.d("api_test", request.toString());
                                            RalsadexApiClient.getInstance().getApiService().sendChatAddingRequest(request).enqueue(new Callback<NewChatResponse>() {
                                                @Override
                                                public void onResponse(Call<NewChatResponse> call, Response<NewChatResponse> response) {
                                                    // The dialog is cancelled on any response with a
                                                    // body, whatever its error code, and on network
                                                    // failure.
                                                    if (response.body() != null) {
                                                        Log.d("api_test", response.body().getError() + " ");
                                                        NewContactDialog.this.cancel();
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Call<NewChatResponse> call, Throwable t) {
                                                    Log.d("api_test", t.toString());
                                                    NewContactDialog.this.cancel();
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    activity.runOnUiThread(() -> Toast.makeText(getContext(), getContext().getResources().getString(R.string.contact_was_not_found), Toast.LENGTH_SHORT).show());
                                    dismiss();
                                }
                            }
                        });
                        // This runs right after the requests are queued, so the dialog closes
                        // without waiting for any of the callbacks above.
                        dismiss();
                    }
                }
            });
        }
    }

    private void addNewContact() {
    }
}
