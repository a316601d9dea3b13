/*
 * Shows a user's profile photos as rows, each with a picture, a delete button and a spinner.
 * Binding a row picks one size of the photo. If that size already has a local file, Glide draws
 * it. Otherwise the row asks TDLib for the remote file and downloads it, then stores the new local
 * path in the photo item and redraws that row on the UI thread. Photo taps and finished deletions
 * go to the listener given at construction. updateList swaps the list and redraws it under the
 * same lock the download callback takes.
 */
package net.ralsadex.telegramwatch.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.theme.ThemeUtils;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

public class LastUserProfilePhotosAdapter extends RecyclerView.Adapter<LastUserProfilePhotosAdapter.ItemViewHolder> {

    /**
     * The list passed in is assigned as is, not copied; updateList replaces it, and the download
     * callback looks items up in whichever list is current.
     */
    private ArrayList<TdApi.ChatPhoto> photos;
    Context context;
    String filtr = "";

    private Activity activity;
    private IOnPhotoClickListener listener;

    private interface iOnAvatarLoad {
        void avatarLoad();
    }

    /**
     * The activity is needed to post TDLib answers back to the UI thread, and the listener
     * receives photo taps and finished deletions.
     */
    public LastUserProfilePhotosAdapter(ArrayList<TdApi.ChatPhoto> photos, Activity activity, Context context, IOnPhotoClickListener listener) {
        this.photos = photos;
        this.context = context;
        this.activity = activity;
        this.listener = listener;
        // Reads the saved theme mode, falling back to DEFAULT when none is stored; valueOf throws
        // IllegalArgumentException if the stored text is not a mode name, and the returned mode is
        // not kept.
        ThemeUtils.Mode.valueOf(activity.getSharedPreferences("THEME_MODE", Context.MODE_PRIVATE).getString("THEME_MODE", "DEFAULT"));
    }

    /**
     * Swaps in a new list and redraws every row; a download still running for an item the new list
     * lacks finds no index and redraws nothing.
     */
    public void updateList(ArrayList<TdApi.ChatPhoto> photos) {
        this.photos = photos;
        synchronized (this) {
            notifyDataSetChanged();
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.last_userphoto_item, parent, false);
        return new ItemViewHolder(view);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private ImageView btnDelete;
        private ProgressBar loading;

        public ItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.photo);
            btnDelete = itemView.findViewById(R.id.btn_delete);
            loading = itemView.findViewById(R.id.loading_message);
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        final TdApi.ChatPhoto item = photos.get(position);
        holder.icon.setVisibility(View.VISIBLE);

        String pathToAvatar = "";
        // Uses the second size when the photo has two or more, else the first: three sizes give
        // index 1, one size gives index 0, so sizes must hold at least one entry.
        if (!item.sizes[item.sizes.length >= 2 ? 1 : 0].photo.local.path.isEmpty()) {
            pathToAvatar = item.sizes[item.sizes.length >= 2 ? 1 : 0].photo.local.path;
        }

        // A known local file is drawn at once with the spinner hidden; otherwise the spinner shows
        // until the download answers.
        if (!pathToAvatar.isEmpty()) {
            holder.loading.setVisibility(View.GONE);
            Glide.with(context).load(pathToAvatar).into(holder.icon);
        } else {
            holder.loading.setVisibility(View.VISIBLE);
            // Resolves the remote id to a TDLib file, and only a File answer goes on to the
            // download.
            App.client.send(new TdApi.GetRemoteFile(item.sizes[item.sizes.length >= 2 ? 1 : 0].photo.remote.id, null), new Client.ResultHandler() {
                @Override
                public void onResult(TdApi.Object object) {
                    if (object.getConstructor() == TdApi.File.CONSTRUCTOR) {
                        final TdApi.File avatarToDownload = (TdApi.File) object;
                        // Requests the whole file (offset 0, limit 0) at priority 10,
                        // synchronously, so the answer arrives once the download has ended.
                        App.client.send(new TdApi.DownloadFile(avatarToDownload.id, 10, 0, 0, true), new Client.ResultHandler() {
                            @Override
                            public void onResult(TdApi.Object object) {
                                // A failed download ends the loading state with no photo.
                                if (!(object instanceof TdApi.File)) {
                                    activity.runOnUiThread(() -> holder.loading.setVisibility(View.GONE));
                                    return;
                                }
                                TdApi.File file = (TdApi.File) object;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Writes the downloaded path back into this row's item, so
                                        // the rebind below takes the local-path branch. It uses the
                                        // same size index as the read above.
                                        item.sizes[item.sizes.length >= 2 ? 1 : 0].photo.local.path = file.local.path;
                                        // Runs on the UI thread under the adapter lock, the same
                                        // lock updateList holds while notifying. The item is
                                        // redrawn where it is now, if a new list still holds it.
                                        synchronized (LastUserProfilePhotosAdapter.this) {
                                            if (photos.indexOf(item) >= 0)
                                                notifyItemChanged(photos.indexOf(item));
                                        }
                                    }
                                });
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

        // The photo is captured at bind time, so a tap reports the photo this holder last showed.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPhotoClick(item);
            }
        });

        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onPhotoDelete is called for any result, including a TdApi.Error. It is posted to
                // the UI thread, since the listener changes views.
                App.client.send(new TdApi.DeleteProfilePhoto(item.id), new Client.ResultHandler() {
                    @Override
                    public void onResult(TdApi.Object object) {
                        activity.runOnUiThread(() -> listener.onPhotoDelete());
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return photos == null ? 0 : photos.size();
    }

    public interface IOnPhotoClickListener {
        void onPhotoClick(TdApi.ChatPhoto item);

        void onPhotoDelete();
    }
}
