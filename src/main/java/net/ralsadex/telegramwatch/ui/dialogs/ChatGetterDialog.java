/*
 * A full-screen dialog that lists the chats from App.chatsList so one can be chosen. The chosen
 * chat is passed to IOnChatClickListener.selectChat and then the dialog closes. Its background is
 * a blur of the screen of the activity that opened it, built at once or after that screen's first
 * layout. The list uses a vertical layout manager that depends on the watch shape.
 */
package net.ralsadex.telegramwatch.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.models.Chat;
import net.ralsadex.telegramwatch.models.WatchParameters;
import net.ralsadex.telegramwatch.ui.adapters.ChatGetterAdapter;
import net.ralsadex.telegramwatch.ui.adapters.layoutmanagers.CenterLayoutManager;
import net.ralsadex.telegramwatch.utils.BlurBuilder;

public class ChatGetterDialog extends Dialog {
    private RecyclerView chatsRecycler;
    private ChatGetterAdapter chatAdapter;
    IOnChatClickListener listener;

    public interface IOnChatClickListener{
        void selectChat(Chat chat);
    }

    void initView(){
        chatsRecycler = findViewById(R.id.chats_recycler);
    }

    /**
     * The context is cast to Activity further down, so passing any other context throws
     * ClassCastException.
     */
    public ChatGetterDialog(Context context, IOnChatClickListener listener) {
        super(context);
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.chat_getter_dialog);

        initView();

        // The screen behind (the activity that opened the dialog) is blurred for its background.
        // Before its first layout its width is 0, so the blur waits for a layout pass.
        View rootView = ((Activity) context).findViewById(android.R.id.content).getRootView();
        if (rootView.getWidth() > 0) {
            Bitmap blurBitmap = BlurBuilder.blur(rootView);
            getWindow().setBackgroundDrawable(new BitmapDrawable(context.getResources(), blurBitmap));
        } else {
            // The listener is never removed, so the blurred background is rebuilt on every later
            // layout pass of that screen.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                Bitmap blurBitmap = BlurBuilder.blur(rootView);
                getWindow().setBackgroundDrawable(new BitmapDrawable(context.getResources(), blurBitmap));
            });
        }

        LinearLayoutManager rvLayoutManager;
        // Round watches use CenterLayoutManager; all other watches use a plain vertical
        // LinearLayoutManager.
        rvLayoutManager = WatchParameters.getInstance().isCircleWatch() ?
                new CenterLayoutManager(getContext(), RecyclerView.VERTICAL, false) :
                new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);

        chatsRecycler.setLayoutManager(rvLayoutManager);
        ArrayList<Chat> chatList = App.chatsList.getChatList();
        chatAdapter = new ChatGetterAdapter(getContext(), chatList, new ChatGetterAdapter.IOnChatClickListener() {
            @Override
            public void onChatClick(Chat chat) {
                // The listener receives the chat before the dialog is dismissed.
                listener.selectChat(chat);
                dismiss();
            }
        });
        chatsRecycler.setAdapter(chatAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The full-screen size is set again each time the dialog starts, on top of the size set in
        // the constructor.
        getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
}
