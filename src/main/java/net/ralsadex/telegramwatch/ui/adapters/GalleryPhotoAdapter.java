/*
 * Shows image files through Glide and reports the absolute path of a tapped image. The constructor
 * pads the given list with three empty File entries at each end. An entry with an empty path binds
 * as a shorter blank row with no click action. The Context used while binding is taken from the
 * parent in onCreateViewHolder, which RecyclerView runs for a holder before binding it.
 */
package net.ralsadex.telegramwatch.ui.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.ArrayList;

import net.ralsadex.telegramwatch.R;

public class GalleryPhotoAdapter extends RecyclerView.Adapter<GalleryPhotoAdapter.PhotoViewHolder> {

    private ArrayList<File> files;
    private IClickListener listener;
    private Context context;

    public GalleryPhotoAdapter(ArrayList<File> files, IClickListener listener) {
        this.listener = listener;
        this.files = files;
        initArray();
    }

    public interface IClickListener {
        void onItemClick(String pathToImage);
    }

    protected class PhotoViewHolder extends RecyclerView.ViewHolder {

        public RoundedImageView imageView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
        }
    }

    @Override
    public GalleryPhotoAdapter.PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View photoView = inflater.inflate(R.layout.gallery_photo_item, parent, false);

        return new PhotoViewHolder(photoView);
    }

    @Override
    public void onBindViewHolder(GalleryPhotoAdapter.PhotoViewHolder holder, int position) {
        if (!files.get(position).getPath().isEmpty()) {
            // Image rows are 70dp high and padding rows below are 45dp, both converted to pixels
            // for the current screen.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, context.getResources().getDisplayMetrics());
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, height);
            holder.imageView.setLayoutParams(params);

            Glide.with(context).load(files.get(position)).into(holder.imageView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The file is looked up at tap time using the position captured at bind time.
                    listener.onItemClick(files.get(position).getAbsolutePath());
                }
            });
        } else {
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, context.getResources().getDisplayMetrics());
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, height);
            holder.imageView.setLayoutParams(params);
            // A holder recycled from a photo shows and opens nothing here.
            Glide.with(context).clear(holder.imageView);
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * The new list does not pass through initArray, so it shows without blank rows unless the
     * caller added them.
     */
    public void update(ArrayList<File> items) {
        this.files = items;
        synchronized (this) {
            notifyDataSetChanged();
        }
    }

    /**
     * Changes the caller's list in place with three inserts at index 0 and three appends, so a
     * one-photo list becomes seven entries with the photo at index 3.
     */
    private void initArray() {
        files.add(0, new File(""));
        files.add(0, new File(""));
        files.add(0, new File(""));

        files.add(new File(""));
        files.add(new File(""));
        files.add(new File(""));
    }
}
