/*
 * Bottom-sheet menu shown over the chat list. It blurs a snapshot of the host activity's root view
 * into its own background and lists the menu buttons in a RecyclerView. The adapter reports each
 * click back through onItemClick, which opens a dialog or activity for that position and hands it
 * the same blurred bitmap. onStart produces the bitmap, while onViewCreated wires the list, the
 * themed back button and a server query that can switch off the search entry.
 */
package net.ralsadex.telegramwatch.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.elariapi.RalsadexApiClient;
import net.ralsadex.telegramwatch.elariapi.pojo.SearchNewChatPossibility;
import net.ralsadex.telegramwatch.models.WatchParameters;
import net.ralsadex.telegramwatch.theme.ThemeUtils;
import net.ralsadex.telegramwatch.ui.activities.ChangeProfilePhotoActivity;
import net.ralsadex.telegramwatch.ui.activities.InterestingActivity;
import net.ralsadex.telegramwatch.ui.activities.MainChatsActivity;
import net.ralsadex.telegramwatch.ui.adapters.MenuButtonAdapter;
import net.ralsadex.telegramwatch.ui.adapters.layoutmanagers.MenuLayoutManager;
import net.ralsadex.telegramwatch.ui.dialogs.AboutAppDialog;
import net.ralsadex.telegramwatch.ui.dialogs.NewContactDialog;
import net.ralsadex.telegramwatch.ui.dialogs.ChangeThemeDialog;
import net.ralsadex.telegramwatch.ui.dialogs.CreateGroupDialog;
import net.ralsadex.telegramwatch.ui.dialogs.ExitDialog;
import net.ralsadex.telegramwatch.ui.dialogs.SearchChatsDialog;
import net.ralsadex.telegramwatch.utils.BlurBuilder;
import net.ralsadex.telegramwatch.utils.Servicer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainChatBottomSheetDialog extends BottomSheetDialogFragment implements MenuButtonAdapter.IOnMenuItemClickListener {

    public static final String TAG = "MainChatBottomSheetDialog";
    private RecyclerView recyclerView;
    private MainChatsActivity activity;
    /**
     * Set by onStart once the blur has run and shared with every screen opened from the menu; it
     * stays null until then, so an item clicked earlier passes null.
     */
    private Bitmap imageBackground;


    public static MainChatBottomSheetDialog newInstance(MainChatsActivity activity) {
        return new MainChatBottomSheetDialog(activity);
    }

    private MainChatBottomSheetDialog(MainChatsActivity activity) {
        this.activity = activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_chat_bottom_sheet_dialog,
                container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog();

        //要做模糊的view
        final View content = getActivity().findViewById(android.R.id.content).getRootView();
        // A width of zero means the root has not been laid out yet, and blurring it then would
        // capture nothing; a measured root is blurred at once.
        if (content.getWidth() > 0) {
            imageBackground = BlurBuilder.blur(content);
            getView().setBackgroundDrawable(new BitmapDrawable(getActivity().getResources(), imageBackground));
        } else {
            // The listener blurs once, at the first layout pass of the root, and goes; a sheet
            // dismissed before then has no view left to take the blur.
            content.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            if (getView() == null) return;
                            imageBackground = BlurBuilder.blur(content);
                            getView().setBackgroundDrawable(new BitmapDrawable(getActivity().getResources(), imageBackground));
                        }
                    });
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_for_button);
        // The adapter gets this fragment as its listener, so a button tap ends up in onItemClick
        // with the adapter position.
        MenuLayoutManager menuLayoutManager = new MenuLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(menuLayoutManager);
        MenuButtonAdapter adapter = new MenuButtonAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);
        // Asks the server whether chat search is allowed for this device type and device id. The
        // list is already showing, so the answer only updates the adapter when it arrives.
        RalsadexApiClient.getInstance().getApiService().getSearchingSettings(WatchParameters.getInstance().getDeviceType(), Servicer.getIMEI(getContext()), "debug").enqueue(new Callback<SearchNewChatPossibility>() {
            @Override
            public void onResponse(Call<SearchNewChatPossibility> call, Response<SearchNewChatPossibility> response) {
                // The adapter is touched only on an HTTP success whose body carries error 0; a
                // failed call or any other error code leaves its search flag as it was.
                if (response.isSuccessful() && response.body().getError() == 0) {
                    Log.d("api_test", response.body().getIsDisabled() + " ");
                    adapter.setDisabledSearch(response.body().getIsDisabled());
                }
            }

            @Override
            public void onFailure(Call<SearchNewChatPossibility> call, Throwable t) {
                Log.d("api_test", "failed");
            }
        });
        ImageView backButton = view.findViewById(R.id.backButton);
        // The theme is kept in a private preferences file whose name matches its key; with nothing
        // stored, "DEFAULT" is used.
        SharedPreferences prefs = view.getContext().getSharedPreferences(
                "THEME_MODE", Context.MODE_PRIVATE);
        // Enum valueOf throws IllegalArgumentException if the stored string is not a Mode name, so
        // only Mode names may be written under this key.
        backButton.setImageResource(ThemeUtils.getTheme(ThemeUtils.Mode.valueOf(prefs.getString("THEME_MODE", "DEFAULT"))).backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        LinearLayout interestingButton = view.findViewById(R.id.interesting);

        interestingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireActivity(), InterestingActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onItemClick(int position) {
        // Positions 1 to 7 each open one screen, and every screen receives imageBackground as its
        // backdrop; position 0 and any other position do nothing.
        switch (position) {
            case 5: {
                new ChangeThemeDialog(getContext(), imageBackground).show();
            }
            break;
            case 1: {
                Intent intent = new Intent(getActivity(), ChangeProfilePhotoActivity.class);
                // The bitmap travels in the intent as a Parcelable extra, so the profile-photo
                // screen can draw the same blurred backdrop.
                intent.putExtra("background", imageBackground);
                startActivity(intent);
            }
            break;
            case 2:
                NewContactDialog addNewContactDialog = new NewContactDialog(getActivity(), imageBackground);
                // The cancel listeners here and in cases 3 and 4 are empty, so cancelling these
                // dialogs leaves the menu as it is.
                addNewContactDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
                addNewContactDialog.show();
                break;
            case 3:
                SearchChatsDialog searchChatsDialog = new SearchChatsDialog(getActivity(), imageBackground);
                searchChatsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
                searchChatsDialog.show();
                break;
            case 4:
                CreateGroupDialog createGroupDialog = new CreateGroupDialog(getActivity(), imageBackground);
                createGroupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
                createGroupDialog.show();
                break;
            case 6:
                new AboutAppDialog(getContext(), getActivity(), imageBackground).show();
                break;
            case 7:
                new ExitDialog(getActivity(), imageBackground).show();
                break;
        }
    }


}
