package net.ralsadex.telegramwatch.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.models.Chat;
import net.ralsadex.telegramwatch.models.Message;
import net.ralsadex.telegramwatch.ui.activities.ChatActivity;
import net.ralsadex.telegramwatch.utils.Servicer;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

/**
 * Adapter for the Message rows of one chat; single photos and albums are sized from the screen
 * width, wider in channels.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {

    private ArrayList<Message> messageList;
    private final Context c;
    private final ChatActivity.iLoadFileUpdater loadFileUpdater;
    private final boolean isChannel;

    private ChatActivity activity;

    private Chat thisChat;

    private YouTubeHelper youTubeHelper;

    private void showImage(ChatViewHolder holder, final TdApi.Message msg, Message item, final int position) {
        TdApi.MessagePhoto content = (TdApi.MessagePhoto) msg.content;
        holder.imageFrame.setVisibility(View.VISIBLE);

        boolean isMine = false;
        if (thisChat.getChat().type instanceof TdApi.ChatTypePrivate || thisChat.getChat().type instanceof TdApi.ChatTypeSecret) {
            isMine = true;
        }
        // The second entry of sizes is used whenever there are at least two, otherwise the first;
        // the same index is repeated in every lookup below so dimensions and file come from one
        // size.
        int height = content.photo.sizes[content.photo.sizes.length >= 2 ? 1 : 0].height;
        int width = content.photo.sizes[content.photo.sizes.length >= 2 ? 1 : 0].width;

        holder.img.setVisibility(View.VISIBLE);
        if (!content.caption.text.isEmpty()) {
            holder.message.setVisibility(View.VISIBLE);
            Servicer.prepaerTextWithLinks(c, this.activity, content.caption.text, holder, youTubeHelper, this::onLinkClick);
        }

        holder.messageBackground.setBackground(null);
        ViewGroup.LayoutParams lpImgFrame = holder.imageFrame.getLayoutParams();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int maxWidth = displaymetrics.widthPixels;

        // the taller the image, the smaller its share of the screen width
        double ratio = 0.7;
        if (height > 0 && width > 0) {
            // Integer division: the aspect test only counts whole multiples, so a 1900x1000 photo
            // gives 1 and keeps 0.7, while 2500x1000 gives 2 and drops to 0.5.
            if (height / width >= 2)
                ratio = 0.5;
            if (height / width >= 4)
                ratio = 0.3;

            // The width share is truncated first and the division comes last; on a 1080 px screen
            // with ratio 0.5 and a 1000x2500 photo the frame is 540 * 2500 / 1000 = 1350 px high.
            lpImgFrame.height = (int) (maxWidth * ratio) * height / width;
            holder.img.getLayoutParams().height = Servicer.pxToDp(lpImgFrame.height, this.c.getResources().getDisplayMetrics());
        }

        if (this.isChannel)
            ratio = 0.95;

        lpImgFrame.width = (int) (maxWidth * ratio);
        holder.img.getLayoutParams().width = Servicer.pxToDp(lpImgFrame.width, this.c.getResources().getDisplayMetrics());
        holder.imageFrame.setLayoutParams(lpImgFrame);

        // The dimension is turned into dp and 3 is added; 16 px at density 2 gives a radius of 11.
        int radius = (int) (this.c.getResources().getDimension(R.dimen.corner_full_radius) / this.c.getResources().getDisplayMetrics().density + 3.0f);


        // Minithumbnail bytes are decoded in place as an immediate preview; a null decode leaves
        // the view as it was.
        if (content.photo.minithumbnail != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(content.photo.minithumbnail.data, 0, content.photo.minithumbnail.data.length);
            if (bitmap != null) {
                Glide.with(this.c)
                        .load(bitmap)
                        .into(holder.img);
            }
        }

        // && binds tighter than ||, so a non-empty item.pathToImg alone is enough to take the
        // local-file branch.
        if (content.photo.sizes[(content.photo.sizes.length >= 2) ? 1 : 0].photo.local.path != null &&
                !content.photo.sizes[(content.photo.sizes.length >= 2) ? 1 : 0].photo.local.path.isEmpty() ||
                !item.pathToImg.isEmpty()) {

            // An empty size path falls back to the path stored on the item after an earlier
            // download.
            final File file = new File(content.photo.sizes[(content.photo.sizes.length >= 2) ? 1 : 0].photo.local.path.isEmpty() ?
                    item.pathToImg :
                    content.photo.sizes[(content.photo.sizes.length >= 2) ? 1 : 0].photo.local.path);
            if (file.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (myBitmap != null) {
                    // Sized again from the decoded bitmap's own dimensions, which replace the
                    // estimate from the size metadata; here the channel ratio sets the height too.
                    ViewGroup.LayoutParams lpImgFrame2 = holder.imageFrame.getLayoutParams();
                    int width2 = displaymetrics.widthPixels;
                    double ratio2 = 0.7;
                    if (myBitmap.getHeight() / myBitmap.getWidth() >= 2)
                        ratio2 = 0.5;
                    if (myBitmap.getHeight() / myBitmap.getWidth() >= 4)
                        ratio2 = 0.3;
                    if (this.isChannel)
                        ratio2 = 0.95;
                    lpImgFrame2.width = (int) (width2 * ratio2);
                    lpImgFrame2.height = (int) (lpImgFrame2.width * myBitmap.getHeight() / myBitmap.getWidth());
                    holder.imageFrame.setLayoutParams(lpImgFrame2);
                    holder.img.getLayoutParams().width = Servicer.pxToDp(lpImgFrame2.width, this.c.getResources().getDisplayMetrics());
                    holder.img.getLayoutParams().height = Servicer.pxToDp(lpImgFrame2.height, this.c.getResources().getDisplayMetrics());

                    // Loaded after the minithumbnail request, so the full image replaces the
                    // preview in the same view.
                    Glide.with(this.c)
                            .load(myBitmap)
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(radius)))
                            .into(holder.img);
                }

                // The listener is set whenever the file exists, even if decoding it failed.
                holder.img.setOnClickListener(view -> loadFileUpdater.setImage(file));
                holder.img.requestLayout();
            }
        } else {
            App.client.send(new TdApi.GetRemoteFile(content.photo.sizes[(content.photo.sizes.length >= 2) ? 1 : 0].photo.remote.id, null), new Client.ResultHandler() {
                @Override
                public void onResult(TdApi.Object object) {
                    int constructor = object.getConstructor();
                    // constructor id of TdApi.File
                    if (constructor == 1263291956) {
                        final TdApi.File f = (TdApi.File) object;
                        loadFileUpdater.startFileDownload(f.id);

                        // TDLib DownloadFile with priority 10, offset 0 and limit 0 for the whole
                        // file; synchronous true means the reply comes only once the download
                        // ends, so the path in it is complete.
                        App.client.send(new TdApi.DownloadFile(f.id, 10, 0, 0, true), new Client.ResultHandler() {
                            @Override
                            public void onResult(TdApi.Object object) {
                                TdApi.File loaded = (TdApi.File) object;
                                item.updatePathToImg(loaded.local.path);
                                // The row is rebound by position so the next bind finds the stored
                                // path and takes the local-file branch.
                                loadFileUpdater.updateElementAfterLoad(position);
                                loadFileUpdater.endFileDownload(f.id);
                            }
                        });
                    }
                }
            }, new Client.ExceptionHandler() {
                // Failures are dropped; the row keeps its preview until rebound.
                @Override
                public void onException(Throwable e) {
                }
            });
        }

    }

    private void showImageSet(ChatViewHolder holder, final TdApi.Message msg, Message item, final int position) {

        // every message of an album comes here; the whole set is drawn only by the one
        // whose neighbour is not in the same album, the others are hidden
        holder.imageFrame.setVisibility(View.VISIBLE);
        holder.imageSetTableLayout.setVisibility(View.VISIBLE);
        // For the last position the neighbour check wraps around to index 0.
        int nextIndex = (messageList.size() > 1 && position + 1 < messageList.size()) ? position + 1 : 0;
        if (messageList.get(nextIndex).msg.mediaAlbumId == msg.mediaAlbumId) {

            // Collapsed to zero height as well as GONE so the hidden album member leaves no gap in
            // the list.
            holder.rootView.setVisibility(View.GONE);
            ViewGroup.LayoutParams lpItemView = holder.rootView.getLayoutParams();
            lpItemView.height = 0;
            holder.rootView.setLayoutParams(lpItemView);
            return;
        }


        int i_start = position;
        boolean flag_stop = true;

        ArrayList<TdApi.Message> photoList = new ArrayList<>();

        // Walks backward from this position while the album id matches, so photoList starts with
        // this message and runs toward lower indices; album members that are not photos are
        // skipped.
        while (flag_stop) {
            if (i_start < 0)
                flag_stop = false;
            else {
                TdApi.Message temp = messageList.get(i_start).msg;

                if (msg.mediaAlbumId != temp.mediaAlbumId)
                    flag_stop = false;
                else {
                    if (temp.content instanceof TdApi.MessagePhoto) {
                        photoList.add(temp);
                    }
                }
            }

            i_start--;
        }


        TdApi.MessagePhoto content = (TdApi.MessagePhoto) msg.content;

        if (!content.caption.text.isEmpty()) {
            holder.message.setVisibility(View.VISIBLE);
            HtmlCompat.fromHtml(Servicer.censored(c, content.caption.text), HtmlCompat.FROM_HTML_MODE_LEGACY);
            Servicer.prepaerTextWithLinks(c, this.activity, content.caption.text, holder, youTubeHelper, this::onLinkClick);
        }

        holder.messageBackground.setBackground(null);
        // Holders are recycled, so rows from an earlier album are removed before the table is
        // rebuilt.
        holder.imageSetTableLayout.removeAllViews();


        ViewGroup.LayoutParams lpImgFrame = holder.imageFrame.getLayoutParams();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int maxWidth = displaymetrics.widthPixels;

        double ratio = 0.8;
        if (this.isChannel)
            ratio = 0.95;
        lpImgFrame.width = (int) (maxWidth * ratio);

        holder.imageFrame.setLayoutParams(lpImgFrame);

        // two images per row
        int table_rows_n = photoList.size() / 2 + (((photoList.size() % 2) > 0) ? 1 : 0);
        // Rows round up, so 5 photos give 2 + 1 = 3 rows.
        for (int row_i = 0; row_i < table_rows_n; row_i++) {
            TableRow row = new TableRow(this.c);
            row.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout lineor = new LinearLayout(this.c);
            lineor.setOrientation(LinearLayout.HORIZONTAL);
            lineor.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            row.addView(lineor, 0);

            int two_cell_i = 0;
            while (two_cell_i < 2) {

                // With an odd count the empty second cell borrows the row's first photo only to
                // have a content object; the check below gives that cell no image, so it just
                // holds the space.
                final TdApi.MessagePhoto my_content = (TdApi.MessagePhoto) (row_i * 2 + two_cell_i >= photoList.size() ? photoList.get(row_i * 2) : photoList.get(row_i * 2 + two_cell_i)).content;

                int height = my_content.photo.sizes[my_content.photo.sizes.length >= 2 ? 1 : 0].height;
                int width = my_content.photo.sizes[my_content.photo.sizes.length >= 2 ? 1 : 0].width;

                ImageView imageView = new ImageView(this.c);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // Two square cells share the frame width minus 8 px; at 1080 px and ratio 0.8 the
                // frame is 864 px and each cell is (864 - 8) / 2 = 428 px.
                int img_size = (int) (lpImgFrame.width - 8.0) / 2;

                LinearLayout.LayoutParams imageViewLayoutParam = new LinearLayout.LayoutParams(img_size, img_size, 1);
                imageViewLayoutParam.setMargins(1, 0, 1, 2);
                imageView.setLayoutParams(imageViewLayoutParam);

                if (row_i * 2 + two_cell_i < photoList.size()) {
                    // Logo shown until the thumbnail or the full image arrives.
                    imageView.setImageResource(R.drawable.ic_kidgram_logo);

                    if (my_content != null && my_content.photo != null) {

                        if (my_content.photo.minithumbnail != null) {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(my_content.photo.minithumbnail.data, 0, my_content.photo.minithumbnail.data.length);
                            if (bitmap != null) {
                                Glide.with(this.c)
                                        .load(bitmap)
                                        .into(imageView);
                            }
                        }
                    }


                    if (my_content.photo.sizes[my_content.photo.sizes.length >= 2 ? 1 : 0].photo.local.path != null &&
                            !my_content.photo.sizes[my_content.photo.sizes.length >= 2 ? 1 : 0].photo.local.path.isEmpty() ||
                            !item.pathToImg.isEmpty()) {

                        final File file = new File(my_content.photo.sizes[(my_content.photo.sizes.length >= 2) ? 1 : 0].photo.local.path.isEmpty() ?
                                item.pathToImg :
                                my_content.photo.sizes[(my_content.photo.sizes.length >= 2) ? 1 : 0].photo.local.path);
                        if (file.exists()) {
                            Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                            if (myBitmap != null) {
                                Glide.with(this.c)
                                        .load(myBitmap)
                                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(4)))
                                        .into(imageView);
                            }

                            imageView.setOnClickListener(view -> loadFileUpdater.setImage(file));
                            imageView.requestLayout();
                        }
                    } else {
                        App.client.send(new TdApi.GetRemoteFile(my_content.photo.sizes[(my_content.photo.sizes.length >= 2) ? 1 : 0].photo.remote.id, null), new Client.ResultHandler() {
                            @Override
                            public void onResult(TdApi.Object object) {
                                int constructor = object.getConstructor();
                                // constructor id of TdApi.File
                                if (constructor == 1263291956) {
                                    final TdApi.File f = (TdApi.File) object;
                                    loadFileUpdater.startFileDownload(f.id);
                                    App.client.send(new TdApi.DownloadFile(f.id, 10, 0, 0, true), new Client.ResultHandler() {
                                        @Override
                                        public void onResult(TdApi.Object object) {
                                            TdApi.File loaded = (TdApi.File) object;
                                            // The downloaded path is stored on this photo's own
                                            // size entry rather than on the item, so each cell
                                            // finds its own file on the next bind.
                                            my_content.photo.sizes[(my_content.photo.sizes.length >= 2) ? 1 : 0].photo.local.path = loaded.local.path;
                                            // Rebinding the album's drawing row rebuilds every
                                            // cell of the set.
                                            loadFileUpdater.updateElementAfterLoad(position);
                                            loadFileUpdater.endFileDownload(f.id);
                                        }
                                    });
                                }
                            }
                        }, new Client.ExceptionHandler() {
                            @Override
                            public void onException(Throwable e) {
                            }
                        });
                    }
                }

                lineor.addView(imageView);

                two_cell_i = two_cell_i + 1;
            }

            holder.imageSetTableLayout.addView(row, row_i);
        }
    }
}
