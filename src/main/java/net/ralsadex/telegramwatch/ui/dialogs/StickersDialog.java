/*
 * Shows a bottom sheet where the user sends an emoji or a sticker to the chat, and installs or
 * removes sticker packs. It has three tabs: an emoji grid, a "my stickers" list of recently used
 * stickers followed by the installed packs, and a trending packs list. Choosing a pack swaps the
 * tabs for that pack's sticker grid, with a delete or add button that depends on the current mode.
 * Data comes from TDLib through App.client, and onResult dispatches the answers by type. A list of
 * set infos is answered by one GetStickerSet request per allowed set, and each full set is added
 * to the shared trending cache in StickerUtils. onCreateView must run initView before the init
 * methods, because they all use the views it finds.
 */
package net.ralsadex.telegramwatch.ui.dialogs;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.models.EmojisElement;
import net.ralsadex.telegramwatch.models.Sticker;
import net.ralsadex.telegramwatch.models.StickerPack;
import net.ralsadex.telegramwatch.models.WatchParameters;
import net.ralsadex.telegramwatch.ui.activities.ChatActivity;
import net.ralsadex.telegramwatch.ui.adapters.EmojisAdapter;
import net.ralsadex.telegramwatch.ui.adapters.StickersAdapter;
import net.ralsadex.telegramwatch.ui.adapters.StickersAndPackAdapter;
import net.ralsadex.telegramwatch.ui.adapters.StickersPackAdapter;
import net.ralsadex.telegramwatch.ui.adapters.models.StickersAndPackAdapterModel;
import net.ralsadex.telegramwatch.utils.EmojisUtils;
import net.ralsadex.telegramwatch.utils.Servicer;
import net.ralsadex.telegramwatch.utils.SharedPreferencesHelper;
import net.ralsadex.telegramwatch.utils.StickerUtils;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

public class StickersDialog extends BottomSheetDialogFragment implements IDialogViewChanger, Client.ResultHandler, View.OnClickListener {

    /**
     * Number of sticker columns per row on round watches; STICKER_ELEMENT_IN_ROW_MIM is used on
     * all other watches.
     */
    public static int STICKER_ELEMENT_IN_ROW = 2;
    public static int STICKER_ELEMENT_IN_ROW_MIM = 3;

    /**
     * The recently used stickers fill two rows, so the cap is 2 * 2 = 4 on a round watch and 3 * 2
     * = 6 otherwise. It is computed once, when the class loads.
     */
    public static int RECENTLY_STICKERS_COUNT = ((WatchParameters.getInstance().isCircleWatch()
            ? STICKER_ELEMENT_IN_ROW : STICKER_ELEMENT_IN_ROW_MIM) * 2);


    /**
     * This is the same list object the caller passed in, so the removals in the delete flow and
     * the additions in showMyStickers also change the caller's list.
     */
    ArrayList<StickerPack> stickers;
    /**
     * Flat list for the "my stickers" adapter: a header, the recent stickers, a second header,
     * then the packs. initRecentlyStickerAndMyPack replaces the whole list each time it runs.
     */
    ArrayList<StickersAndPackAdapterModel> recentlyStickersAndAllPack;
    public StickersAndPackAdapter stickersPackAdapter;
    private StickersAdapter stickersAdapter;
    private RecyclerView emojisRecycler;

    private RecyclerView myStickersRecycler;
    private StickersPackAdapter trendingStickersPackAdapter;
    private RecyclerView trendingStickersRecycler;
    private ConstraintLayout trendingStickersPanel;
    private RecyclerView stickersRecycler;
    private ConstraintLayout emojisPanel;
    private ConstraintLayout myStickersPanel;
    private ConstraintLayout stickersPanel;
    private ConstraintLayout chuseStickerHeader;
    private TextView stickerPackName;
    private ImageView btnToStickerPack;
    private ImageView btnStickerEvent;


    /**
     * Set by the tab clicks. chooseStickerPack reads it to pick the pack button's action, and
     * backToAllPacks reads it to pick which panel to restore.
     */
    private Mode mode = Mode.EMOJI;
    /**
     * Both lists are read once, when the sheet is constructed. recentlyUsedStickers is filled by
     * the Stickers case of onResult when it starts out empty.
     */
    private ArrayList<StickerPack> trendingStickersSet = StickerUtils.getInstance().getTrendingStickers();
    private ArrayList<Sticker> recentlyUsedStickers = StickerUtils.getInstance().getFavoriteStickers();
    /**
     * Set by either trending request, so that showTrendingStickers does not send a second one.
     */
    private boolean isTrendingRequested;

    private int requestCount = 0;
    private ImageView btnMyStickers;
    private ImageView btnEmoji;
    private ImageView btnNewStickers;
    private LinearLayout linearTabs;

    private ChatActivity activity;

    /**
     * Used as the reply target for a sent emoji. onDestroy clears the activity's reply id
     * afterwards.
     */
    private long replyToMessageId;


    /**
     * Keeps the chat activity, whose stickerDecompressor, reply state and dialogs the sheet uses
     * later.
     */
    public StickersDialog(ChatActivity activity, ArrayList<StickerPack> stickers, long replyToMessageId) {
        this.activity = activity;
        this.stickers = stickers;
        this.replyToMessageId = replyToMessageId;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs however the sheet closes, so the next message is not sent as a reply by accident.
        activity.clearReplyToMessageId();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle must be called before the dialog is created for the custom bottom sheet theme
        // to take effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // Expand the sheet to the full screen height, leaving a top gap on round watches
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The sheet's frame is looked up only once the dialog is shown, because that is when the
        // BottomSheetDialog can find it.
        dialog.setOnShowListener(dialogInterface -> {

            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
            FrameLayout bottomSheet = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);

            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);


            // Example: on a round screen 454 px tall, the peek height is 454 - 30 = 424 px. On
            // other watches it is the full 454 px.
            int maxDialogHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

            int shiftOfTop = (WatchParameters.getInstance().isCircleWatch() ? 30 : 0);
            behavior.setPeekHeight(maxDialogHeight - shiftOfTop);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });

        return dialog;

    }

    /**
     * Every id read here must exist in both layouts, stickers_dialog and stickers_dialog_mim, or
     * the init methods will hit null views.
     */
    public void initView(View view) {

        emojisRecycler = view.findViewById(R.id.emojisRecycler);
        emojisPanel = view.findViewById(R.id.emojis_panel);

        myStickersRecycler = view.findViewById(R.id.my_stickers_recycler);
        myStickersPanel = view.findViewById(R.id.my_stickers_panel);

        trendingStickersRecycler = view.findViewById(R.id.trending_stickers_recycler);
        trendingStickersPanel = view.findViewById(R.id.trending_stickers_panel);

        stickersPanel = view.findViewById(R.id.stickers_panel);
        stickersRecycler = view.findViewById(R.id.stickers_recycler);
        chuseStickerHeader = view.findViewById(R.id.chuse_sticker_header);
        stickerPackName = view.findViewById(R.id.sticker_pack_name);
        btnToStickerPack = view.findViewById(R.id.btn_to_sticker_pack);
        btnStickerEvent = view.findViewById(R.id.btn_sticker_event);
        linearTabs = view.findViewById(R.id.linearTabs);
        btnMyStickers = view.findViewById(R.id.btnMyStickers);
        btnEmoji = view.findViewById(R.id.btnEmoji);
        btnNewStickers = view.findViewById(R.id.btnNewStickers);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate((WatchParameters.getInstance().isCircleWatch() ?
                        R.layout.stickers_dialog : R.layout.stickers_dialog_mim),
                container, false);

        initView(view);


        // The recent stickers are asked for only when the cache is empty. The answer comes back
        // through the Stickers case of onResult, which fills the cache and rebuilds the "my
        // stickers" list.
        if (recentlyUsedStickers.isEmpty())
            App.client.send(new TdApi.GetRecentStickers(false), this::onResult);

        btnMyStickers.setOnClickListener(this);
        btnEmoji.setOnClickListener(this);
        btnNewStickers.setOnClickListener(this);


        // initMyStickerElement builds recentlyStickersAndAllPack before creating its adapter.
        // initStickersElement creates the adapter that chooseStickerPack fills later.
        initEmojisElement();
        initMyStickerElement();

        initTrendingStickersElement();

        initStickersElement();


        return view;

    }

    /**
     * Grid for the stickers of one chosen pack. It starts empty and chooseStickerPack gives it its
     * content.
     */
    void initStickersElement() {
        stickersAdapter = new StickersAdapter(activity, this, activity.stickerDecompressor);
        GridLayoutManager manager = new GridLayoutManager(getContext(),
                WatchParameters.getInstance().isCircleWatch() ? STICKER_ELEMENT_IN_ROW : STICKER_ELEMENT_IN_ROW_MIM);
        stickersRecycler.setLayoutManager(manager);
        stickersRecycler.setAdapter(stickersAdapter);
    }

    void initMyStickerElement() {
        // Must run first, because the adapter created below takes the list this call builds.
        initRecentlyStickerAndMyPack();


        GridLayoutManager manager = new GridLayoutManager(getContext(),
                WatchParameters.getInstance().isCircleWatch() ? STICKER_ELEMENT_IN_ROW : STICKER_ELEMENT_IN_ROW_MIM);

        // Each header spans a full row and each other entry takes one cell. Example: on a round
        // watch with 2 columns, "recently used" takes 2 cells and each sticker takes 1.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The lookup reads the field, which a rebuild can replace. Positions past its end
                // count as one cell.
                if (position >= recentlyStickersAndAllPack.size()) return 1;
                if (recentlyStickersAndAllPack.get(position).isSeporator())
                    return WatchParameters.getInstance().isCircleWatch() ?
                            STICKER_ELEMENT_IN_ROW : STICKER_ELEMENT_IN_ROW_MIM;
                else return 1;
            }
        });


        myStickersRecycler.setLayoutManager(manager);
        // Later rebuilds do not recreate the adapter. They hand it the new list through
        // setStickers.
        stickersPackAdapter = new StickersAndPackAdapter(recentlyStickersAndAllPack, activity, this, activity.stickerDecompressor);
        myStickersRecycler.setAdapter(stickersPackAdapter);
    }


    void initRecentlyStickerAndMyPack() {

        // Example: 2 recent stickers and 3 packs give 7 entries: a header, 2 stickers, a header, 3
        // packs. With no recent stickers, the first header is followed straight by the "all
        // stickers" header.
        ArrayList<StickersAndPackAdapterModel> list = new ArrayList<>();

        list.add(new StickersAndPackAdapterModel(getString(R.string.recently_used)));

        for (Sticker stickersSet : recentlyUsedStickers)
            list.add(new StickersAndPackAdapterModel(stickersSet));


        list.add(new StickersAndPackAdapterModel(getString(R.string.all_stickers)));

        for (StickerPack stickersSet : stickers)
            list.add(new StickersAndPackAdapterModel(stickersSet));

        recentlyStickersAndAllPack = list;

    }

    /**
     * Shows the trending packs in a grid. The adapter is given the cached trending list before any
     * request is sent, so the answers handled in onResult can notify it.
     */
    void initTrendingStickersElement() {
        GridLayoutManager manager = new GridLayoutManager(getContext(),
                WatchParameters.getInstance().isCircleWatch() ? STICKER_ELEMENT_IN_ROW : STICKER_ELEMENT_IN_ROW_MIM);
        trendingStickersRecycler.setLayoutManager(manager);
        trendingStickersPackAdapter = new StickersPackAdapter(trendingStickersSet, activity, this, activity.stickerDecompressor);
        trendingStickersRecycler.setAdapter(trendingStickersPackAdapter);


        // The first 20 trending sets (offset 0) are requested only when the trending cache is
        // empty, and this sheet notes it has asked. On an exception the adapter is still
        // refreshed with whatever it has.
        if (StickerUtils.getInstance().getTrendingStickers().isEmpty()) {
            // The request is sent here whether or not showTrendingStickers has already asked, and
            // this flag stops showTrendingStickers from asking again.
            isTrendingRequested = true;
            App.client.send(new TdApi.GetTrendingStickerSets(new TdApi.StickerTypeRegular(), 0, 20), this::onResult, new Client.ExceptionHandler() {
                @Override
                public void onException(Throwable throwable) {
                    trendingStickersPackAdapter.notifyDataSetChanged();
                }
            });
        }


    }


    /**
     * Builds the emoji grid from the emojis stored under "RECENT_EMOJI", shown under a header, and
     * then every emoji for the current language under a second header.
     */
    void initEmojisElement() {

        String lang = getContext().getResources().getConfiguration().locale.getLanguage();
        ArrayList<EmojisElement> emojisElements = new ArrayList<>();
        SharedPreferencesHelper sh = new SharedPreferencesHelper(getContext());
        List<String> recentEmoji = sh.getSharedPreferenceStringList("RECENT_EMOJI");
        if (recentEmoji != null && recentEmoji.size() > 0) {
            // Reverses the stored list in place, so the last stored emoji is shown first.
            Collections.reverse(recentEmoji);
            // Header entries carry an empty symbol. The click listener below ignores them.
            emojisElements.add(new EmojisElement("").setSeporator(getString(R.string.recently_used)));
            for (String s : recentEmoji) {
                emojisElements.add(new EmojisElement(s));
            }
        }
        emojisElements.add(new EmojisElement("").setSeporator(getString(R.string.all_emoji)));
        emojisElements.addAll(WatchParameters.getInstance().isCircleWatch() ?
                EmojisUtils.getEmojisElements(getContext(), lang) :
                EmojisUtils.getEmojisElementsMim(getContext(), lang));

        EmojisAdapter emojisAdapter = new EmojisAdapter(emojisElements, getContext(), new EmojisAdapter.OnClickListener() {
            @Override
            public void onClickElement(EmojisElement element) {
                if (!element.isSeporator()) {
                    // Sends the emoji text as a message, replying to replyToMessageId, and then
                    // closes the sheet.
                    Servicer.sendMsg(element.simbol, replyToMessageId);
                    dismiss();
                }
            }
        });

        // The column count comes from WatchParameters. A header spans all of those columns, and
        // each emoji takes one.
        GridLayoutManager manager = new GridLayoutManager(getContext(), WatchParameters.getInstance().getEmojiRowCount());
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return emojisElements.get(position).isSeporator() ? WatchParameters.getInstance().getEmojiRowCount() : 1;
            }
        });
        emojisRecycler.setLayoutManager(manager);
        emojisRecycler.setAdapter(emojisAdapter);

    }

    /**
     * Hides the tabs and lists and shows the chosen pack's stickers under a header with its name.
     * Only the STICKER and NEW_STICKER modes set the action button here: delete in the first and
     * add in the second.
     */
    @Override
    public void chooseStickerPack(TdApi.StickerSet stickersPack) {

        linearTabs.setVisibility(View.GONE);
        myStickersPanel.setVisibility(View.GONE);
        trendingStickersPanel.setVisibility(View.GONE);

        chuseStickerHeader.setVisibility(View.VISIBLE);


        stickersPanel.setVisibility(View.VISIBLE);

        stickerPackName.setText(stickersPack.name);

        ArrayList<Sticker> stickers = new ArrayList<>();

        // Wraps each TDLib sticker in the app's Sticker model for the adapter.
        for (TdApi.Sticker stk : stickersPack.stickers)
            stickers.add(new Sticker(stk));


        btnToStickerPack.setOnClickListener(v -> backToAllPacks());


        stickersAdapter.setStickers(stickers);
        // Goes back to the top so the grid does not keep the previous pack's scroll position.
        stickersRecycler.scrollToPosition(0);


        switch (mode) {
            case STICKER:
                btnStickerEvent.setImageResource(R.drawable.ic_delete_stickerpack);
                btnStickerEvent.setOnClickListener(v -> {

                    YesNoDialog.iYesNoDialogLisener lisener = new YesNoDialog.iYesNoDialogLisener() {
                        @Override
                        public void yes() {

                            // Uninstalls the set (isInstalled false, isArchived false). No
                            // handlers are given, so the answer is ignored and the local lists are
                            // updated at once.
                            App.client.send(new TdApi.ChangeStickerSet(stickersPack.id, false, false), null, null);

                            // The loop breaks right after the removal. Going on iterating the same
                            // list after a remove would throw ConcurrentModificationException.
                            for (StickerPack st : StickersDialog.this.stickers)
                                if (st.getStickerSet().id == stickersPack.id) {
                                    StickersDialog.this.stickers.remove(st);
                                    break;
                                }

                            // Clears the installed flag on the trending copy of the pack, so the
                            // trending tab shows the new state after notifyAfterDeleting.
                            for (StickerPack st : StickerUtils.getInstance().getTrendingStickers()) {
                                if (st.getStickerSet().id == stickersPack.id) {
                                    st.getStickerSet().isInstalled = false;
                                    break;
                                }
                            }


                            // The lists are refreshed before the view returns to the installed
                            // packs tab.
                            notifyAfterDeleting();


                            backToAllPacks();


                        }

                        @Override
                        public void no() {

                        }
                    };

                    YesNoDialog dialog = new YesNoDialog(getContext(),
                            getString(R.string.sure_delete_sticker_pack, stickersPack.name),
                            lisener
                    );

                    dialog.show();

                });

                break;
            case NEW_STICKER:
                btnStickerEvent.setImageResource(R.drawable.btn_sticker_add);

                btnStickerEvent.setOnClickListener(v -> {
                    YesNoDialog.iYesNoDialogLisener lisener = new YesNoDialog.iYesNoDialogLisener() {
                        @Override
                        public void yes() {

                            // Installs the set (isInstalled true, isArchived false), again without
                            // waiting for the answer.
                            App.client.send(new TdApi.ChangeStickerSet(stickersPack.id, true, false), null, null);


                            ArrayList<StickerPack> packs = StickerUtils.getInstance().getTrendingStickers();
                            // An index loop is used because the matching position i is passed to
                            // notifyAfterAdding, which refreshes just that trending row.
                            for (int i = 0; i < packs.size(); i++) {
                                StickerPack pack = packs.get(i);
                                if (pack.getStickerSet().id == stickersPack.id) {
                                    pack.getStickerSet().isInstalled = true;

                                    boolean isContain = false;
                                    // The pack is added to StickerUtils only when no pack with the
                                    // same id is there yet, so an install does not list the same
                                    // pack twice.
                                    for (StickerPack s : StickerUtils.getInstance().getStickerPacks()) {
                                        if (s.getStickerSet().id == pack.getStickerSet().id) {
                                            isContain = true;
                                            break;
                                        }
                                    }
                                    if (!isContain)
                                        StickerUtils.getInstance().addStickerPack(pack);

                                    notifyAfterAdding(i);

                                    backToAllPacks();
                                    // Stops at the first pack whose id matches. If no trending
                                    // pack matches, nothing local changes and the sheet stays on
                                    // the pack view.
                                    return;

                                }
                            }
                        }

                        @Override
                        public void no() {

                        }
                    };

                    YesNoDialog dialog = new YesNoDialog(getContext(),
                            getString(R.string.sure_add_sticker_pack, stickersPack.name),
                            lisener
                    );

                    dialog.show();
                });
                break;
        }

    }


    /**
     * Shows the tab bar and the panel that belongs to the current mode again, and hides the pack
     * header and the sticker grid.
     */
    @Override
    public void backToAllPacks() {

        switch (mode) {
            case EMOJI:
                linearTabs.setVisibility(View.VISIBLE);
                emojisPanel.setVisibility(View.VISIBLE);
                myStickersPanel.setVisibility(View.GONE);
                trendingStickersPanel.setVisibility(View.GONE);

                chuseStickerHeader.setVisibility(View.GONE);
                stickersPanel.setVisibility(View.GONE);
                break;
            case STICKER:
                linearTabs.setVisibility(View.VISIBLE);
                emojisPanel.setVisibility(View.GONE);
                myStickersPanel.setVisibility(View.VISIBLE);
                trendingStickersPanel.setVisibility(View.GONE);

                chuseStickerHeader.setVisibility(View.GONE);
                stickersPanel.setVisibility(View.GONE);
                break;
            case NEW_STICKER:
                linearTabs.setVisibility(View.VISIBLE);
                emojisPanel.setVisibility(View.GONE);
                myStickersPanel.setVisibility(View.GONE);
                trendingStickersPanel.setVisibility(View.VISIBLE);

                chuseStickerHeader.setVisibility(View.GONE);
                stickersPanel.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void finishDialog() {

        // Reloads the chat, drops any pending sticker decoding, closes the send-message dialog if
        // one is open, and then closes this sheet.
        activity.reloadChat();

        activity.stickerDecompressor.clearQueue();


        if (activity.sendMessageDialog != null) activity.sendMessageDialog.dismiss();
        dismiss();
    }

    @Override
    public void notifyNewRecentlyUsed() {


    }

    /**
     * Asks for the trending sets when the trending tab is opened. The answers fill the trending
     * cache through onResult.
     */
    @Override
    public void showTrendingStickers() {

        // Trending sets are fetched only when the cache is empty and this sheet has not asked yet,
        // so switching tabs again does not request them twice. Exceptions are ignored here.
        if (StickerUtils.getInstance().getTrendingStickers().isEmpty() && !isTrendingRequested) {
            isTrendingRequested = true;
            App.client.send(new TdApi.GetTrendingStickerSets(new TdApi.StickerTypeRegular(), 0, 20), this::onResult, new Client.ExceptionHandler() {
                @Override
                public void onException(Throwable throwable) {
                }
            });
        }

    }

    /**
     * Runs on the TDLib client thread, so any view work is posted with runOnUiThread. A list of
     * set infos is answered by one GetStickerSet per set that is not denied, and each full set
     * comes back here as a StickerSet.
     */
    @Override
    public void onResult(TdApi.Object result) {
        switch (result.getConstructor()) {
            case TdApi.StickerSets.CONSTRUCTOR:
                TdApi.StickerSets sets = (TdApi.StickerSets) result;
                for (int i = 0; i < sets.sets.length; i++) {


                    if (StickerUtils.isStickerDenied(sets.sets[i].id)) continue;

                    // This sheet is passed as the result handler, so the full set comes back into
                    // this same method.
                    App.client.send(new TdApi.GetStickerSet(sets.sets[i].id), this, null);

                }
                break;
            case TdApi.StickerSet.CONSTRUCTOR:
                // Each full set that reaches this handler is added to the trending cache,
                // whichever list request caused it to be fetched.
                ArrayList<StickerPack> sticks = StickerUtils.getInstance().getTrendingStickers();
                StickerPack set = new StickerPack((TdApi.StickerSet) result);
                // A denied set is dropped here too, after it has been fetched.
                if (!StickerUtils.isStickerDenied(set.getStickerSet().id)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The cache the adapter reads grows on the UI thread only.
                            sticks.add(set);
                            trendingStickersPackAdapter.notifyItemChanged(sticks.size() - 1);
                        }
                    });
                }

                Log.e("sets", sticks.size() + "");
                break;
            case TdApi.TrendingStickerSets.CONSTRUCTOR:
                TdApi.TrendingStickerSets setsTrendings = (TdApi.TrendingStickerSets) result;

                for (int i = 0; i < setsTrendings.sets.length; i++) {

                    if (StickerUtils.isStickerDenied(setsTrendings.sets[i].id)) continue;

                    App.client.send(new TdApi.GetStickerSet(setsTrendings.sets[i].id), this, null);
                }
                break;
            case TdApi.Stickers.CONSTRUCTOR:
                // count covers only the accepted stickers, so denied ones do not use up the cap.
                // Example: with a cap of 4 and 6 recent stickers of which the 2nd is denied,
                // stickers 1, 3, 4 and 5 are kept.
                int count = 0;
                for (TdApi.Sticker stickersSet : ((TdApi.Stickers) result).stickers) {

                    if (StickerUtils.isStickerDenied(stickersSet.setId)) continue;

                    if (count >= RECENTLY_STICKERS_COUNT) break;
                    // The cache is added to on the client thread. The list the adapter shows is
                    // rebuilt on the UI thread just below.
                    recentlyUsedStickers.add(new Sticker(stickersSet));
                    count++;

                }

                activity.runOnUiThread(() -> {
                    // A sheet closed before the answer has nothing left to fill.
                    if (!isAdded()) return;
                    initRecentlyStickerAndMyPack();
                    stickersPackAdapter.setStickers(recentlyStickersAndAllPack);
                });


                break;
        }

    }

    /**
     * EMOJI is the emoji tab, STICKER is the installed packs tab, and NEW_STICKER is the trending
     * tab.
     */
    enum Mode {
        EMOJI,
        STICKER,
        NEW_STICKER
    }


    /**
     * Refreshes the trending rows so their installed flags show, then rebuilds the "my stickers"
     * list from the stickers field, which no longer holds the removed pack. The null checks cover
     * calls made before onCreateView has created the adapters.
     */
    @Override
    public void notifyAfterDeleting() {

        if (trendingStickersPackAdapter != null)
            trendingStickersPackAdapter.notifyDataSetChanged();

        if (stickersPackAdapter != null)
            stickersPackAdapter.notifyDataSetChanged();

        if (stickersPackAdapter != null) {
            initRecentlyStickerAndMyPack();
            stickersPackAdapter.setStickers(recentlyStickersAndAllPack);
        }
    }

    /**
     * Only row num of the trending list is refreshed, because only that pack's flag changed. The
     * "my stickers" list is rebuilt in full.
     */
    @Override
    public void notifyAfterAdding(int num) {

        if (trendingStickersPackAdapter != null)
            trendingStickersPackAdapter.notifyItemChanged(num);

        if (stickersPackAdapter != null)
            stickersPackAdapter.notifyDataSetChanged();

        if (stickersPackAdapter != null) {
            initRecentlyStickerAndMyPack();
            stickersPackAdapter.setStickers(recentlyStickersAndAllPack);
        }

    }

    /**
     * Each tab button sets the mode, shows its own panel, and lights its own icon while dimming
     * the other two. The emoji tab also makes all three tab buttons visible.
     */
    @Override
    public void onClick(View v) {


        if (v.getId() == R.id.btnEmoji) {
            mode = Mode.EMOJI;
            emojisPanel.setVisibility(View.VISIBLE);
            myStickersPanel.setVisibility(View.GONE);
            trendingStickersPanel.setVisibility(View.GONE);

            btnMyStickers.setImageResource(R.drawable.ic_stickers_dialog_sticker_off);
            btnNewStickers.setImageResource(R.drawable.ic_stickers_dialog_new_sticker_off);
            btnEmoji.setImageResource(R.drawable.ic_stickers_dialog_emoji_on);


            btnMyStickers.setVisibility(View.VISIBLE);
            btnEmoji.setVisibility(View.VISIBLE);
            btnNewStickers.setVisibility(View.VISIBLE);

        }


        if (v.getId() == R.id.btnMyStickers) {
            mode = Mode.STICKER;
            emojisPanel.setVisibility(View.GONE);
            myStickersPanel.setVisibility(View.VISIBLE);
            trendingStickersPanel.setVisibility(View.GONE);

            btnMyStickers.setImageResource(R.drawable.ic_stickers_dialog_sticker_on);
            btnNewStickers.setImageResource(R.drawable.ic_stickers_dialog_new_sticker_off);
            btnEmoji.setImageResource(R.drawable.ic_stickers_dialog_emoji_off);

            // Opening this tab also asks TDLib for the installed sets, so packs missing from the
            // local list are added.
            showMyStickers();

        }


        if (v.getId() == R.id.btnNewStickers) {
            mode = Mode.NEW_STICKER;
            emojisPanel.setVisibility(View.GONE);
            myStickersPanel.setVisibility(View.GONE);
            trendingStickersPanel.setVisibility(View.VISIBLE);

            btnMyStickers.setImageResource(R.drawable.ic_stickers_dialog_sticker_off);
            btnNewStickers.setImageResource(R.drawable.ic_stickers_dialog_new_sticker_on);
            btnEmoji.setImageResource(R.drawable.ic_stickers_dialog_emoji_off);

            // May fetch the trending sets if the cache is still empty and no request has been sent
            // yet.
            showTrendingStickers();

        }
    }

    /**
     * Adds the installed packs not listed yet: a pack added from the trending tab may be listed
     * before the others are. Each set comes back whole through GetStickerSet.
     */
    public void showMyStickers() {
        App.client.send(new TdApi.GetInstalledStickerSets(new TdApi.StickerTypeRegular()), result -> {
            // The handler runs on the client thread. Any other answer, such as an error, leaves
            // the list as it is.
            if (!(result instanceof TdApi.StickerSets)) return;
            for (TdApi.StickerSetInfo info : ((TdApi.StickerSets) result).sets) {
                if (StickerUtils.isStickerDenied(info.id)) continue;
                App.client.send(new TdApi.GetStickerSet(info.id), set -> {
                    if (!(set instanceof TdApi.StickerSet)) return;
                    activity.runOnUiThread(() -> {
                        // The duplicate check and the add both run on the UI thread. Two answers
                        // for the same set therefore cannot both add it.
                        for (StickerPack pack : stickers)
                            if (pack.getStickerSet().id == info.id) return;
                        stickers.add(new StickerPack((TdApi.StickerSet) set));
                        // The stickers list is updated even when the sheet has been closed, but
                        // the adapter is rebuilt only while the fragment is still added.
                        if (isAdded()) {
                            initRecentlyStickerAndMyPack();
                            stickersPackAdapter.setStickers(recentlyStickersAndAllPack);
                        }
                    });
                });
            }
        });
    }
}
