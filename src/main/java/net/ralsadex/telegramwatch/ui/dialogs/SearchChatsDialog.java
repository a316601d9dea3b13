/*
 * Full-screen dialog for finding public chats by name and asking to add one. The search button
 * sends TDLib SearchPublicChats, then one GetChat per id, and fills the chats list shown by
 * ChatsFromSearchAdapter, fetching small photos whose icon is not on disk. Tapping a result either
 * opens or blocks a chat already in App.chatsList, or switches to a confirmation layout.
 * Confirming joins the chat and sends a NewChatRequest through RalsadexApiClient in sendPush. Back
 * steps from confirmation to results to search and then closes, and the keyboard watcher closes
 * the dialog when the keyboard hides while search is shown.
 */
package net.ralsadex.telegramwatch.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.elariapi.RalsadexApiClient;
import net.ralsadex.telegramwatch.elariapi.pojo.NewChatRequest;
import net.ralsadex.telegramwatch.elariapi.pojo.NewChatResponse;
import net.ralsadex.telegramwatch.models.Chat;
import net.ralsadex.telegramwatch.models.WatchParameters;
import net.ralsadex.telegramwatch.theme.Theme;
import net.ralsadex.telegramwatch.theme.ThemeUtils;
import net.ralsadex.telegramwatch.ui.activities.ChatActivity;
import net.ralsadex.telegramwatch.ui.adapters.ChatsFromSearchAdapter;
import net.ralsadex.telegramwatch.ui.adapters.layoutmanagers.CenterLayoutManager;
import net.ralsadex.telegramwatch.utils.BlurBuilder;
import net.ralsadex.telegramwatch.utils.C;
import net.ralsadex.telegramwatch.utils.Servicer;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The dialog passes itself both as the keyboard visibility listener and as the adapter's click
 * listener.
 */
public class SearchChatsDialog extends Dialog implements SendMessageDialog.OnKeyboardVisibilityListener, ChatsFromSearchAdapter.IOnChatClickListener {
    private ConstraintLayout root;
    private EditText searchName;
    private RecyclerView chatsResultRecyclerView;
    private ConstraintLayout searchLayout;
    private ConstraintLayout requestLayout;
    private Activity activity;
    /**
     * The adapter holds this same list. It is changed only inside runOnUiThread runnables, each
     * followed in time by notifyDataSetChanged.
     */
    private final ArrayList<Chat> chats = new ArrayList<>();
    private ChatsFromSearchAdapter chatAdapter;
    private TextView addChatMessage;
    /**
     * The result last tapped that is not yet in App.chatsList. It is set by onChatClick and read
     * by the send-request button.
     */
    private Chat chat = null;
    private ProgressBar waitResponse;
    private TextView noChatsFound;

    public SearchChatsDialog(Activity activity, Bitmap bitmap) {
        super(activity);
        this.activity = activity;
        initView(activity, bitmap);
    }

    private void initView(Activity activity, Bitmap bitmap) {
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The given bitmap is only a first background. It is replaced below by a blurred snapshot
        // of the activity's root view.
        if (bitmap != null)
            getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
        setContentView(R.layout.search_chats_dialog);

        View v = activity.findViewById(android.R.id.content).getRootView();
        Bitmap b;

        // A width above zero means the activity's root has been laid out and can be blurred now.
        // Otherwise the blur waits for a layout pass. That listener is never removed, so each
        // later layout pass blurs again.
        if (v.getWidth() > 0) {
            b = BlurBuilder.blur(v);
            getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), b));
        } else {
            v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    Bitmap b = BlurBuilder.blur(v);
                    getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), b));

                }
            });
        }

        // Reads the mode from the "THEME_MODE" preferences, defaulting to "DEFAULT". Mode.valueOf
        // throws IllegalArgumentException if the stored string matches no constant.
        Theme theme = ThemeUtils.getTheme(ThemeUtils.Mode.valueOf(activity.getSharedPreferences("THEME_MODE", Context.MODE_PRIVATE).getString("THEME_MODE", "DEFAULT")));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Called after setContentView because it reads the first child of the dialog's content
        // view.
        setKeyboardVisibilityListener(this);

        ImageView send = findViewById(R.id.buttonSeacrh);
        ImageView back = findViewById(R.id.button_back);

        back.setOnClickListener(v1 -> onBackPressed());

        root = findViewById(R.id.root);
        root.setBackgroundResource(theme.mainBackgroundColor);

        addChatMessage = findViewById(R.id.text_view_message);
        searchName = findViewById(R.id.editTextSearch);
        searchLayout = findViewById(R.id.search_layout);
        chatsResultRecyclerView = findViewById(R.id.chats_result);
        CenterLayoutManager layoutManager = new CenterLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        chatsResultRecyclerView.setLayoutManager(layoutManager);
        chatAdapter = new ChatsFromSearchAdapter(activity, chats, this);
        chatsResultRecyclerView.setAdapter(chatAdapter);
        findViewById(R.id.gradient);
        requestLayout = findViewById(R.id.confirm_layout);

        TextView sendRequest = findViewById(R.id.send_request);
        sendRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Join flow: JoinChat, then on Ok the chat is added to the list, the request body
                // is built, GetMe fills the account id, and for supergroups the link is fetched
                // before sending. If any step fails, nothing is sent. The chat is the one confirmed
                // now, even if another result is tapped before the answers come.
                final Chat chat = SearchChatsDialog.this.chat;
                if (chat != null && chat.getChat() != null) {
                    App.client.send(new TdApi.JoinChat(chat.getChat().id), new Client.ResultHandler() {
                        @Override
                        public void onResult(TdApi.Object object) {
                            if (object instanceof TdApi.Ok) {
                                // The insert at the top of App.chatsList is posted to the UI
                                // thread, while setAccess runs at once on the same Chat object. A
                                // later tap on this chat in the results therefore finds it listed
                                // and shows the blocked toast while its access is not
                                // C.ACCESS_ALLOWED.
                                activity.runOnUiThread(() -> App.chatsList.getChatList().add(0, chat));
                                chat.setAccess((short) C.ACCESS_WAIT);
                                NewChatRequest body = new NewChatRequest();
                                body.setManId(Servicer.getIMEI(getContext()));
                                body.setDevType(WatchParameters.getInstance().getDeviceType());
                                body.setName(chat.getChat().title);
                                body.setId(chat.getChat().id);
                                body.setType(Servicer.getChatType(chat.getChat().type));
                                // The language code is upper-cased, for example "en" becomes "EN".
                                body.setLang(Locale.getDefault().getLanguage().toUpperCase());
                                App.client.send(new TdApi.GetMe(), new Client.ResultHandler() {
                                    @Override
                                    public void onResult(TdApi.Object me) {
                                        // The account id comes from the current user returned by
                                        // GetMe.
                                        body.setAccountId(((TdApi.User) me).id);

                                        // Supergroups, which include channels, need a link from
                                        // GetSupergroup before sending. The return stops a second
                                        // sendPush, and an answer that is not a Supergroup sends
                                        // nothing.
                                        if (chat.getChat().type.getConstructor() == TdApi.ChatTypeSupergroup.CONSTRUCTOR) {
                                            App.client.send(new TdApi.GetSupergroup(((TdApi.ChatTypeSupergroup) chat.getChat().type).supergroupId), new Client.ResultHandler() {
                                                @Override
                                                public void onResult(TdApi.Object supergroup) {
                                                    Log.d("api_test", supergroup.toString());
                                                    if (supergroup instanceof TdApi.Supergroup) {
                                                        body.setLink(Servicer.getActiveGroupName((TdApi.Supergroup) supergroup));
                                                        Log.d("api_test", body.getLink());
                                                        sendPush(body);
                                                    }
                                                }
                                            });
                                            return;
                                        }
                                        sendPush(body);
                                    }
                                });
                            }
                        }
                    });
                }
                // Runs at once without waiting for any reply. With the confirmation visible, it
                // hides it and shows the results again.
                SearchChatsDialog.this.onBackPressed();
            }
        });

        TextView dontSend = findViewById(R.id.dont_send_request);
        dontSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchChatsDialog.this.onBackPressed();
            }
        });

        waitResponse = findViewById(R.id.progress_bar_wait_response);
        noChatsFound = findViewById(R.id.no_chats);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The searched name is captured now so that late GetChat answers can be compared
                // against the field's current text.
                String name = searchName.getText().toString();

                // The search layout is hidden before the keyboard is hidden. Otherwise
                // onVisibilityChanged would see the search layout visible and cancel the dialog.
                searchLayout.setVisibility(View.GONE);
                waitResponse.setVisibility(View.VISIBLE);

                InputMethodManager inputManager = (InputMethodManager)
                        activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(searchName.getWindowToken(), 0);

                App.client.send(new TdApi.SearchPublicChats(name), new Client.ResultHandler() {
                    @Override
                    public void onResult(TdApi.Object object) {
                        // A failed search counts as one that found nothing.
                        long[] chatsId = object instanceof TdApi.Chats ? ((TdApi.Chats) object).chatIds : new long[0];

                        // The previous results are cleared only when the new search finds
                        // something. An empty search just shows the no-chats message. The list
                        // is changed on the UI thread, and only for the name searched last.
                        if (chatsId.length != 0) {
                            // The clear is posted before any GetChat is sent. Every add from this
                            // search is therefore queued behind it on the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    chats.clear();
                                    chatsResultRecyclerView.setVisibility(View.VISIBLE);
                                    waitResponse.setVisibility(View.GONE);
                                }
                            });
                            // One GetChat per id. Items join the list in the order their answers
                            // are handled, not in search rank order.
                            for (long chatId : chatsId) {
                                App.client.send(new TdApi.GetChat(chatId), new Client.ResultHandler() {
                                    @Override
                                    public void onResult(TdApi.Object result) {
                                        Chat myChat = new Chat((TdApi.Chat) result);

                                        activity.runOnUiThread(() -> {
                                            // Drops the chat if the text field no longer holds the
                                            // name this search was for.
                                            if (name.equals(searchName.getText().toString()))
                                                chats.add(myChat);
                                        });
                                        if (myChat.getChat().photo != null) {
                                            if (myChat.getPathToIcon().isEmpty() &&
                                                    (myChat.getChat().photo.small.local.path == null
                                                    || myChat.getChat().photo.small.local.path.isEmpty())) {
                                                // GetRemoteFile with a null file type turns the
                                                // photo's remote id into a TDLib file id for
                                                // DownloadFile. Failures are swallowed by the empty
                                                // exception handler, and the chat stays listed
                                                // without an icon.
                                                App.client.send(new TdApi.GetRemoteFile(myChat.getChat().photo.small.remote.id, null), new Client.ResultHandler() {
                                                    @Override
                                                    public void onResult(TdApi.Object object) {
                                                        // Any answer that is not a File stops here, so no
                                                        // download is started.
                                                        if (object.getConstructor() == TdApi.File.CONSTRUCTOR) {
                                                            TdApi.File small = (TdApi.File) object;

                                                            // TDLib DownloadFile with priority 1, offset 0,
                                                            // limit 0 (the whole file) and synchronous true.
                                                            // The reply arrives after the download finishes,
                                                            // so local.path is ready for the icon.
                                                            App.client.send(new TdApi.DownloadFile(small.id, 1, 0, 0, true), new Client.ResultHandler() {
                                                                @Override
                                                                public void onResult(TdApi.Object object) {
                                                                    // The icon path is set on TDLib's thread. Only the
                                                                    // adapter refresh is posted to the UI thread.
                                                                    myChat.setPathToIcon(((TdApi.File) object).local.path);
                                                                    activity.runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            chatAdapter.notifyDataSetChanged();
                                                                        }
                                                                    });
                                                                }
                                                            });
                                                        }
                                                    }
                                                }, new Client.ExceptionHandler() {
                                                    @Override
                                                    public void onException(Throwable e) {
                                                    }
                                                });
                                            } else {
                                                activity.runOnUiThread(() -> chatAdapter.notifyDataSetChanged());
                                            }
                                        } else {
                                            // Chats without a photo, or whose icon is on disk, refresh
                                            // the list right away. Chats with a photo to fetch
                                            // refresh once their icon download completes.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    chatAdapter.notifyDataSetChanged();
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        } else {
                            // Clears the spinner and shows the no-chats message. The search layout
                            // stays hidden until back is pressed.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    noChatsFound.setVisibility(View.VISIBLE);
                                    waitResponse.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The full-screen size is applied again each time the dialog starts, on top of the size
        // set in initView.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Retrofit enqueue sends the request asynchronously. The dialog is cancelled on a failure or
     * on a response with a body. A response whose body is null, such as an HTTP error, logs
     * nothing and leaves the dialog open.
     */
    private void sendPush(NewChatRequest body) {
        RalsadexApiClient.getInstance().getApiService().sendChatAddingRequest(body).enqueue(new Callback<NewChatResponse>() {
            @Override
            public void onResponse(Call<NewChatResponse> call, Response<NewChatResponse> response) {
                if (response.body() != null) {
                    Log.d("api_test", response.body().getError() + " ");
                    cancel();
                }
            }

            @Override
            public void onFailure(Call<NewChatResponse> call, Throwable t) {
                Log.d("api_test", t.toString());
                cancel();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back works as a step machine. Example: with the confirmation shown, the first back
        // returns to the results. A second back returns to search and asks for the keyboard, and a
        // third closes the dialog.
        if (waitResponse.getVisibility() == View.VISIBLE) {
            waitResponse.setVisibility(View.GONE);
        }

        if (requestLayout.getVisibility() == View.VISIBLE) {
            requestLayout.setVisibility(View.GONE);
            chatsResultRecyclerView.setVisibility(View.VISIBLE);
        } else if (chatsResultRecyclerView.getVisibility() == View.VISIBLE || noChatsFound.getVisibility() == View.VISIBLE) {
            noChatsFound.setVisibility(View.GONE);
            chatsResultRecyclerView.setVisibility(View.GONE);

            InputMethodManager inputManager = (InputMethodManager)
                    getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(searchName, 0);

            searchLayout.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Detects the keyboard by comparing the root view's height with the visible frame height. The
     * threshold is 100dp, plus 48dp from Lollipop on, giving 148dp. At density 2.0 that is 296px,
     * so a root of 1000px with a visible frame of 600px gives a difference of 400, and the
     * keyboard counts as shown.
     */
    private void setKeyboardVisibilityListener(final SendMessageDialog.OnKeyboardVisibilityListener onKeyboardVisibilityListener) {
        final View parentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean alreadyOpen;
            private final int defaultKeyboardHeightDP = 100;
            private final int EstimatedKeyboardDP = defaultKeyboardHeightDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);
            private final Rect rect = new Rect();

            @Override
            public void onGlobalLayout() {
                int estimatedKeyboardHeight = (int)
                        TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                EstimatedKeyboardDP,
                                parentView.getResources().getDisplayMetrics());
                parentView.getWindowVisibleDisplayFrame(rect);
                boolean isShown = Math.abs(parentView.getRootView().getHeight() - (rect.bottom - rect.top)) >= estimatedKeyboardHeight;
                // alreadyOpen makes the listener report only changes, not every layout pass.
                if (isShown == alreadyOpen) {
                    return;
                }
                alreadyOpen = isShown;
                onKeyboardVisibilityListener.onVisibilityChanged(isShown);
            }
        });
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        // Hiding the keyboard while the search field is shown closes the whole dialog.
        if (!isVisible && searchLayout.getVisibility() == View.VISIBLE) {
            SearchChatsDialog.this.cancel();
        }
    }

    @Override
    public void onChatClick(Chat clickedChat) {
        // A chat already in the list never gets a join offer. Its listed access 2 opens it, and
        // any other access shows the blocked toast.
        for (Chat chat : App.chatsList.getChatList()) {
            // Matches by TDLib chat id, because search results are new Chat objects, not the
            // listed ones.
            if (chat.getChat().id == clickedChat.getChat().id) {
                if (chat.getAccess() == C.ACCESS_ALLOWED) {
                    Intent intent = new Intent(activity, ChatActivity.class);
                    intent.putExtra("CHAT_ID", clickedChat.getChat().id);
                    intent.putExtra("UNREAD_COUNT", clickedChat.getChat().unreadCount);
                    // The extra named "CONSTRUCTOR" carries the chat's canSendBasicMessages
                    // permission.
                    intent.putExtra("CONSTRUCTOR", clickedChat.getChat().permissions.canSendBasicMessages);
                    intent.putExtra("lastReadOutboxMessage", clickedChat.getChat().lastReadOutboxMessageId);
                    activity.startActivity(intent);
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.chat_blocked), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
        // Remembers the chat for the send-request button and words the prompt by type: supergroup,
        // then basic group, then any other chat type.
        chat = clickedChat;
        if (clickedChat.getChat().type.getConstructor() == TdApi.ChatTypeSupergroup.CONSTRUCTOR) {
            addChatMessage.setText(R.string.request_text_chanel);
        } else if (clickedChat.getChat().type.getConstructor() == TdApi.ChatTypeBasicGroup.CONSTRUCTOR) {
            addChatMessage.setText(R.string.request_text_group);
        } else {
            addChatMessage.setText(R.string.request_text_chat);
        }
        chatsResultRecyclerView.setVisibility(View.GONE);
        requestLayout.setVisibility(View.VISIBLE);
    }
}
