/*
 * Shows a grid of image files to attach, optionally led by a camera tile at position 0. On round
 * watches the camera tile is a static icon; otherwise it hosts a live back-camera preview through
 * CameraPreview, and the opened Camera is kept in mCamera across binds. The constructor pads the
 * caller's list in place with three empty File entries at the front and three at the end, which
 * bind as blank tiles with no click action. The camera tile calls startCamera and a file tile
 * passes its absolute path to onItemClick. Any exception or error while binding is reported
 * through onError.
 */
package net.ralsadex.telegramwatch.ui.adapters;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.models.WatchParameters;
import net.ralsadex.telegramwatch.ui.view.CameraPreview;

public class AttachFileAdapter extends RecyclerView.Adapter<AttachFileAdapter.AttachFileViewHolder> {

    private Context context;
    private ArrayList<File> files;
    private IClickListener listener;
    /**
     * When true, every file position is shifted by one, because position 0 belongs to the camera
     * tile.
     */
    private Boolean isNeedCamera;

    Camera mCamera;
    CameraPreview mPreview;


    public AttachFileAdapter(ArrayList<File> files, IClickListener listener, Boolean isNeedCamera) {
        this.listener = listener;
        this.files = files;
        this.isNeedCamera = isNeedCamera;
        initArray();
    }

    @NonNull
    @Override
    public AttachFileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // onBindViewHolder uses this context for Glide and the camera preview. It is taken here
        // because the constructor receives none.
        context = parent.getContext();

        int layout;
        // The tile layout must match the branch in onBindViewHolder, which reads the same
        // isCircleWatch flag.
        if (WatchParameters.getInstance().isCircleWatch()) {
            layout = R.layout.gallery_photo_item;
        } else {
            layout = R.layout.gallery_photo_item_mim;
        }

        return new AttachFileViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(layout, parent, false));
    }

    /**
     * Opens the camera with the given id. Failures are only logged, so the caller has to handle a
     * null result.
     */
    public static Camera getCameraInstance(int cameraId) {
        Camera camera = null;
        try {
            camera = Camera.open(cameraId); // attempt to get a Camera instance
        } catch (Exception e) {
            Log.e("Foto1", e.toString());
        }
        return camera; // returns null if camera is unavailable
    }

    @Override
    public void onBindViewHolder(@NonNull AttachFileViewHolder holder, int position) {
        try {
            // Every tile starts in the plain image state, since a recycled holder may still show
            // the camera preview.
            if (holder.cameraPreview != null) {
                holder.cameraPreview.setVisibility(View.GONE);
            }
            if (holder.cameraIcon != null) {
                holder.cameraIcon.setVisibility(View.GONE);
            }
            if (holder.imageView != null) {
                holder.imageView.setVisibility(View.VISIBLE);
            }

            if (position == 0 && isNeedCamera) {

                if (WatchParameters.getInstance().isCircleWatch()) {
                    Glide.with(context)
                            .load(context.getResources().getDrawable(R.drawable.ic_camera_make))
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(12)))
                            .into(holder.imageView);
                } else {
                    // A null camera makes the next line throw. The catch below turns that into
                    // listener.onError(). A camera this adapter already opened is reused, as it
                    // cannot be opened twice; its last preview leaves the tile.
                    if (mCamera == null)
                        mCamera = getCameraInstance(Camera.CameraInfo.CAMERA_FACING_BACK);
                    Camera.Parameters params = mCamera.getParameters();
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    // If the device rejects continuous-picture focus, the failure is only printed
                    // and the preview still starts with the earlier parameters.
                    try {
                        mCamera.setParameters(params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Rotates the preview display by 90 degrees.
                    mCamera.setDisplayOrientation(90);
                    mPreview = new CameraPreview(context, mCamera);
                    // Removing the old children first keeps a rebound tile from holding more than
                    // one preview view.
                    holder.cameraPreview.removeAllViews();
                    holder.cameraPreview.addView(mPreview);
                    holder.cameraPreview.setVisibility(View.VISIBLE);
                    holder.cameraIcon.setVisibility(View.VISIBLE);
                    holder.imageView.setVisibility(View.GONE);
                    // Stopping before starting restarts the preview even when it was already
                    // running for the previous CameraPreview.
                    mCamera.stopPreview();
                    mCamera.startPreview();
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.startCamera();
                    }
                });
            } else {
                if (files.size() > 0) {
                    int filePos = position;
                    // Example: with the camera tile, position 4 maps to files index 3, the first
                    // entry after the three leading blanks.
                    if (isNeedCamera) {
                        filePos--;
                    }
                    if (!files.get(filePos).getPath().isEmpty()) {
                        if (WatchParameters.getInstance().isCircleWatch())
                            Glide.with(context).load(files.get(filePos)).apply(RequestOptions.bitmapTransform(new RoundedCorners(12))).into(holder.imageView);
                        else
                            Glide.with(context).load(files.get(filePos)).into(holder.imageView);


                        int clickPos = filePos;
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                listener.onItemClick(files.get(clickPos).getAbsolutePath());
                            }
                        });
                    } else {
                        // A blank entry clears any Glide load and click action left on a recycled
                        // holder.
                        Glide.with(context).clear(holder.imageView);
                        holder.itemView.setOnClickListener(null);
                    }
                }
            }

        } catch (Exception | Error e) {
            // Catching Error as well sends failures such as OutOfMemoryError during binding to the
            // listener instead of letting them propagate.
            listener.onError();
        }
    }

    @Override
    public int getItemCount() {
        // Example: two real files become eight entries after padding, and with the camera tile the
        // count is nine.
        return isNeedCamera ? files.size() + 1 : files.size();
    }

    protected class AttachFileViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public FrameLayout cameraPreview;
        public ImageView cameraIcon;

        public AttachFileViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.image);
            cameraPreview = itemView.findViewById(R.id.camera_preview);
            cameraIcon = itemView.findViewById(R.id.camera_img);
        }
    }

    public interface IClickListener {
        void onItemClick(String path);

        void startCamera();

        void onError();
    }

    /**
     * Inserting at index 0 three times puts three blanks before the first real file, and the other
     * three go after the last one. The caller's list itself is changed.
     */
    private void initArray() {
        files.add(0, new File(""));
        files.add(0, new File(""));
        files.add(0, new File(""));
        files.add(new File(""));
        files.add(new File(""));
        files.add(new File(""));
    }

    /**
     * The new list is used as given, without the blank padding that initArray adds, and every row
     * is redrawn.
     */
    public void update(ArrayList<File> files) {
        this.files = files;

        // The lock on the adapter keeps concurrent update calls from overlapping around the
        // notify; it does not move the call to the main thread.
        synchronized (this) {
            this.notifyDataSetChanged();
        }
    }
}
