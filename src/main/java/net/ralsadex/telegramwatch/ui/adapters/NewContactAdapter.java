/*
 * Lists contacts under four header rows: a blank spacer, create group, create contact, and a
 * search row hidden while search is disabled. Positions 0 to 3 are headers and position n shows
 * contact n minus 4, so the row count is the contact count plus 4. A contact row shows the name
 * and a placeholder avatar, then asks TDLib for the user and, when needed, downloads the small
 * profile photo. The found path is stored in the contact, so later binds skip the download. Taps
 * and long presses on contacts go to the listener, while header taps open dialogs directly.
 */
package net.ralsadex.telegramwatch.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.models.Contact;
import net.ralsadex.telegramwatch.theme.Theme;
import net.ralsadex.telegramwatch.theme.ThemeUtils;
import net.ralsadex.telegramwatch.ui.dialogs.CreateGroupDialog;
import net.ralsadex.telegramwatch.ui.dialogs.NewContactDialog;
import net.ralsadex.telegramwatch.ui.dialogs.SearchChatsDialog;
import net.ralsadex.telegramwatch.utils.C;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

public class NewContactAdapter extends RecyclerView.Adapter<NewContactAdapter.ItemViewHolder> {

    private ArrayList<Contact> contacts;
    private Activity activity;
    private Theme theme;
    /**
     * Starts true, so the search header stays hidden until setDisabledSearch(false) is called.
     */
    private boolean isDisabledSearch = true;

    private IOnContactClickListener listener;


    public NewContactAdapter(ArrayList<Contact> contacts, Activity activity, IOnContactClickListener listener) {
        this.contacts = contacts;
        this.activity = activity;
        this.listener = listener;
        // Read once from the saved mode; valueOf throws IllegalArgumentException if the stored
        // text is not a mode name.
        theme = ThemeUtils.getTheme(ThemeUtils.Mode.valueOf(activity.getSharedPreferences("THEME_MODE", Context.MODE_PRIVATE).getString("THEME_MODE", "DEFAULT")));

    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item, parent, false);
        return new ItemViewHolder(view);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private LinearLayout contact;
        private TextView name;
        private ImageView lockedBackground;
        private ImageView lock;
        private TextView topBtnLbl;

        public ItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image_of_button);
            contact = itemView.findViewById(R.id.contact);
            // The placeholder is set at creation, so a new row never shows an empty icon before
            // its avatar answers.
            icon.setImageResource(theme.personImage);
            name = itemView.findViewById(R.id.name_of_button);
            lockedBackground = itemView.findViewById(R.id.locked_status);
            lock = itemView.findViewById(R.id.locked_status_icon);
            topBtnLbl = itemView.findViewById(R.id.top_btn_lbl);

        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        // Only the last row gets 64 bottom padding: with 2 contacts the count is 6 and position 5
        // (2 plus 3) is padded; resetting on each bind clears padding left on recycled holders.
        holder.itemView.setPadding(0, 0, 0, position == (contacts.size() + 3) ? 64 : 0);

        // The last header gets 8 below it; because this runs after the line above, with no
        // contacts, where position 3 is also the last row, it ends with 8 rather than 64.
        if (position == 3)
            holder.itemView.setPadding(0, 0, 0, 8);


        if (position < 4) {
            holder.topBtnLbl.setVisibility(View.VISIBLE);
            holder.contact.setVisibility(View.GONE);
            // A holder recycled from a contact row keeps no contact's taps.
            holder.itemView.setOnClickListener(null);
            holder.itemView.setOnLongClickListener(null);
            switch (position) {
                case 0: {
                    // The spacer label is invisible rather than gone, so it still takes up its
                    // height.
                    holder.topBtnLbl.setVisibility(View.INVISIBLE);
                    holder.contact.setVisibility(View.GONE);
                    break;
                }
                case 1: {
                    holder.topBtnLbl.setText(R.string.create_group);
                    holder.topBtnLbl.setOnClickListener(view -> {
                        CreateGroupDialog dialog = new CreateGroupDialog(activity, null);
                        dialog.show();
                    });
                    break;
                }
                case 2: {
                    holder.topBtnLbl.setText(R.string.create_contact);
                    holder.topBtnLbl.setOnClickListener(view -> {
                        NewContactDialog newContactDialog = new NewContactDialog(activity, null);
                        newContactDialog.show();
                    });
                    break;
                }
                case 3: {
                    holder.topBtnLbl.setText(R.string.search_groups_and_channels);
                    holder.topBtnLbl.setOnClickListener(view -> {
                        SearchChatsDialog searchChatsDialog = new SearchChatsDialog(activity, null);
                        searchChatsDialog.show();
                    });
                    // This runs after the label was made visible above, so the flag decides this
                    // row's final visibility.
                    holder.topBtnLbl.setVisibility(isDisabledSearch ? View.GONE : View.VISIBLE);
                    break;
                }
            }
        } else {
            // Contact rows are offset by the four headers: position 4 shows contact 0.
            final Contact current = contacts.get(position - 4);

            holder.topBtnLbl.setVisibility(View.GONE);
            holder.contact.setVisibility(View.VISIBLE);
            holder.name.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.VISIBLE);
            // Lock views are hidden first, so a recycled holder never keeps another contact's
            // lock.
            holder.lock.setVisibility(View.GONE);
            holder.lockedBackground.setVisibility(View.GONE);
            holder.name.setText(current.getName());

            holder.name.setTextColor(activity.getResources().getColor(theme.textColorMain));
            // A recycled holder drops the last row's avatar, and an answer is set only while the
            // holder still shows this row.
            holder.icon.setImageResource(theme.personImage);
            // Answers arrive on a TDLib thread, so every view change below is posted to the UI
            // thread.
            App.client.send(new TdApi.GetUser(current.getId()), new Client.ResultHandler() {
                @Override
                public void onResult(TdApi.Object object) {
                    if (object instanceof TdApi.User) {
                        final TdApi.User user = (TdApi.User) object;
                        if (user.profilePhoto != null) {
                            // && binds tighter than ||: the photo is downloaded when the small
                            // file is not fully downloaded, or when neither the contact nor the
                            // user has a local path.
                            if (!user.profilePhoto.small.local.isDownloadingCompleted || current.pathToAvatar.isEmpty() && user.profilePhoto.small.local.path.isEmpty()) {
                                App.client.send(new TdApi.GetRemoteFile(user.profilePhoto.small.remote.id, null), new Client.ResultHandler() {
                                    @Override
                                    public void onResult(TdApi.Object object) {
                                        if (object.getConstructor() == TdApi.File.CONSTRUCTOR) {
                                            TdApi.File avatarToDownload = (TdApi.File) object;
                                            // Requests the whole file at priority 10,
                                            // synchronously, so the path read next belongs to a
                                            // finished download.
                                            App.client.send(new TdApi.DownloadFile(avatarToDownload.id, 10, 0, 0, true), new Client.ResultHandler() {
                                                @Override
                                                public void onResult(TdApi.Object object) {
                                                    if (object instanceof TdApi.File) {
                                                        TdApi.File file = (TdApi.File) object;
                                                        // Stored on the contact, so a later bind of a
                                                        // completed download takes the else branch and skips
                                                        // the download.
                                                        current.pathToAvatar = file.local.path;
                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Bitmap bitmap = BitmapFactory.decodeFile(current.pathToAvatar);
                                                                // For example, a holder bound at position 7 and
                                                                // rebound at 12 before this runs reports 12, so the
                                                                // bitmap for 7 is dropped.
                                                                if (holder.getAdapterPosition() == position)
                                                                    holder.icon.setImageBitmap(bitmap);
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            } else {
                                Runnable avatarUpdate = new Runnable() {
                                    @Override
                                    public void run() {
                                        // Falls back to the user's local path only when the
                                        // contact has none, so a path stored earlier wins.
                                        if (current.pathToAvatar.isEmpty() && !user.profilePhoto.small.local.path.isEmpty()) {
                                            current.pathToAvatar = user.profilePhoto.small.local.path;
                                        }
                                        Bitmap bitmap = BitmapFactory.decodeFile(current.pathToAvatar);
                                        if (holder.getAdapterPosition() == position)
                                            holder.icon.setImageBitmap(bitmap);
                                    }
                                };
                                activity.runOnUiThread(avatarUpdate);
                            }
                        } else {
                            // A user with no profile photo keeps the placeholder.
                            activity.runOnUiThread(() -> holder.icon.setImageResource(theme.personImage));
                        }
                    }
                }
            });

            // Only contacts whose access equals C.ACCESS_WAIT get the themed lock icon and shadow;
            // others keep both hidden from the reset above.
            if (current.access == C.ACCESS_WAIT) {
                holder.lock.setImageDrawable(activity.getResources().getDrawable(theme.iconLockedChat));
                holder.lockedBackground.setImageDrawable(activity.getResources().getDrawable(theme.shadowLockedChat));
                holder.lock.setVisibility(View.VISIBLE);
                holder.lockedBackground.setVisibility(View.VISIBLE);
            }

            // The contact is captured at bind time, so a tap reports the contact this row shows.
            holder.itemView.setOnClickListener(view -> {
                listener.onContactClick(current);
            });

            holder.itemView.setOnLongClickListener(view -> {
                listener.onContactLongClick(current);
                // Returning true consumes the long press, so the release is not also a click.
                return true;
            });
        }
    }

    /**
     * Stores the flag and redraws every row, so the search header picks up the new visibility.
     */
    public void setDisabledSearch(boolean disabledSearch) {
        isDisabledSearch = disabledSearch;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The four header rows are always counted, so an empty contact list still shows them.
        return contacts.size() + 4;
    }

    public interface IOnContactClickListener {
        void onContactClick(final Contact contact);

        void onContactLongClick(final Contact contact);
    }
}
