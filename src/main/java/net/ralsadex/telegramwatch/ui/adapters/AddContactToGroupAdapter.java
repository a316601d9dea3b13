/*
 * Lists contacts as selectable rows for adding to a group, each with a name, a selection highlight
 * and an avatar fetched through TDLib. Selection lives on the Contact objects themselves. A click
 * flips isSelected and reports the position to OnContactClickListener, and onBindViewHolder reads
 * the flag back to show or hide the highlight. Avatars are resolved asynchronously on every bind,
 * either from a file already downloaded or by fetching and downloading the small profile photo.
 * The resolved path is cached in Contact.pathToAvatar for later binds, and the theme read once in
 * the constructor supplies the placeholder image.
 */
package net.ralsadex.telegramwatch.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.models.Contact;
import net.ralsadex.telegramwatch.theme.Theme;
import net.ralsadex.telegramwatch.theme.ThemeUtils;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

public class AddContactToGroupAdapter extends RecyclerView.Adapter<AddContactToGroupAdapter.ContactViewHolder> {

    /**
     * The list is held by reference, so clicks change its Contact entries in place.
     */
    private List<Contact> contacts;
    private Activity activity;
    private OnContactClickListener listener;
    private Theme theme;

    public AddContactToGroupAdapter(List<Contact> contacts, Activity activity, OnContactClickListener listener) {
        this.contacts = contacts;
        this.activity = activity;
        this.listener = listener;
        // The stored mode name must match a ThemeUtils.Mode constant, since valueOf throws
        // IllegalArgumentException otherwise; with nothing stored, DEFAULT is used.
        theme = ThemeUtils.getTheme(ThemeUtils.Mode.valueOf
                (activity.getSharedPreferences("THEME_MODE",
                        Context.MODE_PRIVATE).
                        getString("THEME_MODE", "DEFAULT")));
    }

    ;

    /**
     * Receives the position captured at bind time. The adapter does not rebind the row itself, so
     * the highlight changes only once the row is bound again.
     */
    public interface OnContactClickListener {
        void onContactClick(int position);
    }

    @NonNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.add_contact_to_group_element, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactViewHolder holder, int position) {

        final Contact currentContact = contacts.get(position);
        TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 60, activity.getResources().getDisplayMetrics());
        holder.avatar.setVisibility(View.VISIBLE);
        holder.name.setVisibility(View.VISIBLE);
        // setPadding takes pixels, so the last row gets 64 px of bottom space and every other row
        // is reset to 0, which matters because holders are reused.
        holder.item.setPadding(0, 0, 0, position == contacts.size() - 1 ? 64 : 0);

        holder.name.setText(currentContact.getName());


        // A selected row shows the background and the symbol. An unselected row hides the
        // background but keeps its space (INVISIBLE), while the symbol collapses (GONE).
        if (currentContact.isSelected) {
            holder.bg.setVisibility(View.VISIBLE);
            holder.symbol.setVisibility(View.VISIBLE);
        } else {
            holder.bg.setVisibility(View.INVISIBLE);
            holder.symbol.setVisibility(View.GONE);
        }

        // TDLib answers on its own thread, so avatar bitmaps are handed to the UI thread through
        // runOnUiThread. A recycled holder drops the last row's avatar, and an answer is set only
        // while the holder still shows this row.
        holder.avatar.setImageResource(theme.personImage);
        // If the answer is not a User, for example an error, nothing more happens and the
        // placeholder set above stays.
        App.client.send(new TdApi.GetUser(currentContact.getId()), new Client.ResultHandler() {
            @Override
            public void onResult(TdApi.Object object) {
                if (object instanceof TdApi.User) {
                    TdApi.User user = (TdApi.User) object;
                    if (user.profilePhoto != null) {
                        // Example: a photo marked as downloaded but with both the cached path and
                        // the TDLib path empty fails this test and goes to the download branch
                        // below.
                        if (user.profilePhoto.small.local.isDownloadingCompleted
                                && (!currentContact.pathToAvatar.isEmpty() || !user.profilePhoto.small.local.path.isEmpty())) {
                            Runnable setAvatarTask = new Runnable() {
                                @Override
                                public void run() {
                                    // The cached path wins. The TDLib path is copied into the
                                    // contact only when nothing is cached yet, so later binds can
                                    // go straight to decoding.
                                    if (currentContact.pathToAvatar.isEmpty() && !user.profilePhoto.small.local.path.isEmpty()) {
                                        currentContact.pathToAvatar = user.profilePhoto.small.local.path;
                                    }
                                    // Decoding runs on the UI thread. decodeFile returns null for
                                    // a file it cannot read, and setImageBitmap(null) then leaves
                                    // the avatar empty.
                                    Bitmap b = BitmapFactory.decodeFile(currentContact.pathToAvatar);
                                    if (holder.getAdapterPosition() == position)
                                        holder.avatar.setImageBitmap(b);
                                }

                            };

                            activity.runOnUiThread(setAvatarTask);
                        } else {
                            // Fetches the file by its remote id, then downloads it whole with
                            // priority 10, offset 0, limit 0 and the synchronous flag set.
                            App.client.send(new TdApi.GetRemoteFile(user.profilePhoto.small.remote.id, null), new Client.ResultHandler() {
                                @Override
                                public void onResult(TdApi.Object object) {
                                    // A non-File answer from GetRemoteFile ends the chain without
                                    // touching the row.
                                    if (object.getConstructor() == TdApi.File.CONSTRUCTOR) {
                                        TdApi.File file = (TdApi.File) object;
                                        App.client.send(new TdApi.DownloadFile(file.id, 10, 0, 0, true), new Client.ResultHandler() {
                                            @Override
                                            public void onResult(TdApi.Object object) {
                                                if (object instanceof TdApi.File) {
                                                    TdApi.File file = (TdApi.File) object;
                                                    // This write happens on the TDLib callback thread,
                                                    // before the UI task reads the field.
                                                    currentContact.pathToAvatar = file.local.path;
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Bitmap b = BitmapFactory.decodeFile(currentContact.pathToAvatar);
                                                            if (holder.getAdapterPosition() == position)
                                                                holder.avatar.setImageBitmap(b);
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    } else {
                        // With no profile photo, the placeholder is set again on the UI thread.
                        activity.runOnUiThread(() -> holder.avatar.setImageResource(theme.personImage));
                    }
                }
            }
        });


        // The flag is toggled before the listener runs, so the listener sees the new state.
        holder.itemView.setOnClickListener(view -> {
            if (currentContact.isSelected) {
                currentContact.isSelected = false;
            } else {
                currentContact.isSelected = true;
            }
            listener.onContactClick(position);
        });
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Looks up the row's views once per inflated layout, so binds reuse them.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatar;
        public ImageView bg;
        public ImageView symbol;
        public TextView name;
        public LinearLayout item;

        public ContactViewHolder(View itemView) {
            super(itemView);

            avatar = itemView.findViewById(R.id.contact_avatar);
            bg = itemView.findViewById(R.id.added_bg);
            symbol = itemView.findViewById(R.id.added_symbol);
            name = itemView.findViewById(R.id.contact_name);
            item = itemView.findViewById(R.id.item);

        }
    }
}
