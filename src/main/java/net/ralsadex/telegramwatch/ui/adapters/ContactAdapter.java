/*
 * Shows a list of contacts as fixed-height rows, each with a name, an avatar and an optional lock
 * overlay, and reports taps and long presses to an IOnContactClickListener. The constructor
 * inserts a placeholder at the head of the list it is given, so row 0 is a short blank spacer and
 * real contacts start at row 1. Avatars come through the shared TDLib client in a chain of
 * GetUser, GetRemoteFile and DownloadFile calls. The found file path is cached on the Contact so
 * later binds can decode it directly. The theme chosen from saved preferences supplies the
 * placeholder avatar and the lock images.
 */
package net.ralsadex.telegramwatch.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.models.Contact;
import net.ralsadex.telegramwatch.theme.Theme;
import net.ralsadex.telegramwatch.theme.ThemeUtils;
import net.ralsadex.telegramwatch.utils.C;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ItemViewHolder> {

    private ArrayList<Contact> contacts;
    private Activity activity;
    private IOnContactClickListener listener;
    private Theme theme;

    public ContactAdapter(ArrayList<Contact> contacts, Activity activity, IOnContactClickListener listener) {
        this.contacts = contacts;
        this.activity = activity;
        this.listener = listener;
        // The mode name is read from the THEME_MODE preferences file and falls back to DEFAULT
        // when missing; a stored name that is not a ThemeUtils.Mode constant makes valueOf throw
        // IllegalArgumentException.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("THEME_MODE", Context.MODE_PRIVATE);
        ThemeUtils.Mode mode = ThemeUtils.Mode.valueOf(sharedPreferences.getString("THEME_MODE", "DEFAULT"));
        theme = ThemeUtils.getTheme(mode);
        // This changes the caller's list itself, so the caller sees the placeholder too, every
        // contact index shifts up by one, and getItemCount counts the placeholder.
        contacts.add(0, new Contact(""));
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.menu_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        final Contact current = contacts.get(position);
        // 65dp is converted to pixels for the current screen and truncated, e.g. 65 × density 2.0
        // gives 130 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, activity.getResources().getDisplayMetrics());
        holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        // Holders are recycled, so every visibility the spacer or lock branches below may have
        // changed is reset here first.
        holder.name.setVisibility(View.VISIBLE);
        holder.icon.setVisibility(View.VISIBLE);
        holder.lock.setVisibility(View.GONE);
        holder.lockedBackground.setVisibility(View.GONE);

        holder.name.setText(current.getName());
        if (position > 0) {
            // The user is looked up for every real row on each bind. The reply arrives on the
            // TDLib callback thread, not the UI thread. A recycled holder drops the last row's
            // avatar, and an answer is set only while the holder still shows this row.
            holder.icon.setImageResource(theme.personImage);
            App.client.send(new TdApi.GetUser(current.getId()), new Client.ResultHandler() {
                @Override
                public void onResult(TdApi.Object object) {
                    if (object instanceof TdApi.User) {
                        TdApi.User user = (TdApi.User) object;
                        if (user.profilePhoto != null) {
                            // A download is requested when the small photo is not fully stored
                            // locally, or when neither the cached path nor TDLib's local path is
                            // known. Since && binds tighter than ||, the else branch runs only for
                            // a completed download with at least one known path.
                            if (!user.profilePhoto.small.local.isDownloadingCompleted || current.pathToAvatar.isEmpty() && user.profilePhoto.small.local.path.isEmpty()) {
                                // The remote id is resolved to a TDLib File first, because
                                // DownloadFile takes the numeric file id.
                                App.client.send(new TdApi.GetRemoteFile(user.profilePhoto.small.remote.id, null), new Client.ResultHandler() {
                                    @Override
                                    public void onResult(TdApi.Object object) {
                                        if (object.getConstructor() == TdApi.File.CONSTRUCTOR) {
                                            TdApi.File file = (TdApi.File) object;
                                            // The arguments are priority 10, offset 0, limit 0 (the
                                            // whole file) and synchronous. With synchronous set, the
                                            // reply comes only after the download ends, so
                                            // local.path is filled in.
                                            App.client.send(new TdApi.DownloadFile(file.id, 10, 0, 0, true), new Client.ResultHandler() {
                                                @Override
                                                public void onResult(TdApi.Object object) {
                                                    if (object instanceof TdApi.File) {
                                                        TdApi.File tmpFile = (TdApi.File) object;
                                                        String pathToImage = tmpFile.local.path;
                                                        // The path is cached on the model, so a later bind
                                                        // that finds the download complete decodes it in the
                                                        // else branch without downloading again.
                                                        current.pathToAvatar = pathToImage;
                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // decodeFile returns null for a missing or
                                                                // undecodable file, and setting null clears the icon
                                                                // instead of restoring the placeholder.
                                                                Bitmap bitmap = BitmapFactory.decodeFile(current.pathToAvatar);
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
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // The cached path wins; TDLib's local path is adopted only
                                        // while the model has none.
                                        if (current.pathToAvatar.isEmpty() && !user.profilePhoto.small.local.path.isEmpty()) {
                                            current.pathToAvatar = user.profilePhoto.small.local.path;
                                        }
                                        Bitmap bitmap = BitmapFactory.decodeFile(current.pathToAvatar);
                                        if (holder.getAdapterPosition() == position)
                                            holder.icon.setImageBitmap(bitmap);
                                    }
                                };
                                activity.runOnUiThread(runnable);
                            }
                        } else {
                            // A user with no profile photo gets the theme's default person image,
                            // set on the UI thread because this runs in the TDLib callback.
                            activity.runOnUiThread(() -> holder.icon.setImageResource(theme.personImage));
                        }
                    }
                }
            });
            // Only contacts waiting for access show the lock icon and shadow; any other access
            // value leaves both hidden from the reset above.
            if (current.access == C.ACCESS_WAIT) {
                holder.lock.setImageDrawable(activity.getResources().getDrawable(theme.iconLockedChat));
                holder.lockedBackground.setImageDrawable(activity.getResources().getDrawable(theme.shadowLockedChat));

                holder.lock.setVisibility(View.VISIBLE);
                holder.lockedBackground.setVisibility(View.VISIBLE);
            }
        } else {
            // Row 0 is the placeholder: a 10dp spacer whose name and icon are INVISIBLE rather
            // than GONE, so they still take their space inside the short row.
            if (position == 0) {
                height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics());
                holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
                holder.name.setVisibility(View.INVISIBLE);
                holder.icon.setVisibility(View.INVISIBLE);
            }
        }

        // The position is the one captured at bind time; taps on the spacer row are ignored and
        // any other row hands its Contact model to the listener.
        holder.itemView.setOnClickListener(view -> {
            if (position != 0)
                listener.onContactClick(current);
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (position != 0)
                    listener.onContactLongClick(current);
                // Returning true consumes the long press, so releasing the finger does not also
                // deliver the normal click.
                return true;
            }
        });
        Log.d("current_contact", current.getName() + " " + current.pathToAvatar);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Callbacks for a tap and a long press on a real contact row; neither is called for the
     * spacer.
     */
    public interface IOnContactClickListener {
        void onContactClick(Contact contact);

        void onContactLongClick(Contact contact);
    }

    /**
     * An inner class rather than a static one, so it can read the adapter's theme; the icon starts
     * with the default person image until a bind replaces it.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView lock, lockedBackground;
        private ImageView icon;
        private TextView name;

        public ItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image_of_button);
            icon.setImageResource(theme.personImage);
            name = itemView.findViewById(R.id.name_of_button);
            lockedBackground = itemView.findViewById(R.id.locked_status);
            lock = itemView.findViewById(R.id.locked_status_icon);
        }
    }
}
