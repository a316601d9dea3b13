/*
 * Shows the signed-in user's name, last name, username and profile photo, and lets the user
 * replace the photo with one picked through a gallery dialog or taken with CameraActivity. The
 * chosen image is kept in the uri field by setPhoto or onActivityResult, previewed by showResult,
 * and only uploaded when the save button copies it to a cache file and sends TDLib
 * SetProfilePhoto. Tapping the avatar lists up to 100 earlier profile photos in a horizontal
 * panel. TDLib answers arrive off the UI thread, so every view change they cause goes through
 * runOnUiThread. The cache copy's path is kept in newPath so that onDestroy can delete it.
 */
package net.ralsadex.telegramwatch.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.theme.Theme;
import net.ralsadex.telegramwatch.theme.ThemeUtils;
import net.ralsadex.telegramwatch.ui.adapters.LastUserProfilePhotosAdapter;
import net.ralsadex.telegramwatch.ui.dialogs.EditNameDialog;
import net.ralsadex.telegramwatch.ui.dialogs.SendPhotoFromGalleryDialog;
import net.ralsadex.telegramwatch.utils.Servicer;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

public class ChangeProfilePhotoActivity extends AppCompatActivity implements EditNameDialog.INameChangedListener, SendPhotoFromGalleryDialog.ISetPhotoHelper {

    private static final int PICK_IMAGE = 1000;
    private static final int TAKE_PHOTO = 1001;
    private TdApi.User me;


    private ImageButton savePhotoButton;
    private ConstraintLayout changeProfileLayout;



    private ConstraintLayout photoPreview;
    private ImageView backFromPreviewButton;

    private ImageView photoImageView;

    private TextView btnSaveName;

    private TextView profileName, profileLastName, profileUserName;

    private ImageView takePhotoButton;
    private ImageView editPhotoButton;
    private RoundedImageView profilePhoto;

    /**
     * Read in onActivityResult after a TAKE_PHOTO result; nothing in this class assigns it, and
     * being static it is shared by every instance of this activity.
     */
    static Uri photoFileUri;
    private boolean wasChosenFromGallery = true;
    /**
     * The image waiting in the preview; the save button does nothing while it is null.
     */
    private Uri uri;

    private LinearLayout lastPhotosPanel;
    private RecyclerView lastPhotosRecycler;

    private LastUserProfilePhotosAdapter lastPhotosAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored mode string must equal a Theme.Mode constant name, because valueOf throws
        // IllegalArgumentException for any other text; with nothing stored, "DEFAULT" is used.
        Theme currentTheme = ThemeUtils.getTheme(ThemeUtils.Mode.valueOf(getSharedPreferences("THEME_MODE", MODE_PRIVATE).getString("THEME_MODE", "DEFAULT")));
        setContentView(R.layout.activity_change_profile_photo);
        Servicer.setScreenOrientation(this);

        Intent intent = getIntent();
        // A caller may pass a bitmap to use as this screen's backdrop; without the extra the
        // layout's own background stays.
        if (intent.hasExtra("background")) {
            Bitmap bitmap = intent.getParcelableExtra("background");
            findViewById(R.id.background).setBackground(new BitmapDrawable(getResources(), bitmap));
        }

        changeProfileLayout = findViewById(R.id.change_profile_layout);
        photoPreview = findViewById(R.id.photoPreview);
        photoImageView = findViewById(R.id.photoImageView);
        backFromPreviewButton = findViewById(R.id.back_from_preview);
        savePhotoButton = findViewById(R.id.button_save_photo);
        lastPhotosPanel = findViewById(R.id.lastPhotosPanel);
        lastPhotosRecycler = findViewById(R.id.last_photos_recycler);
        btnSaveName = findViewById(R.id.btn_save);

        changeProfileLayout.setBackgroundResource(currentTheme.mainBackgroundColor);

        // This button only goes back; the name fields themselves are changed through
        // onNameChanged.
        btnSaveName.setOnClickListener(v -> onBackPressed());


        savePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upload reads a file copy in the cache rather than the picked uri, and
                // storing its path in newPath lets onDestroy remove it later.
                if(uri != null){
                    newPath = saveFile(uri);
                    TdApi.InputFileLocal uploadingFile = new TdApi.InputFileLocal();
                    uploadingFile.path = newPath;
                    TdApi.InputChatPhotoStatic inputPhoto = new TdApi.InputChatPhotoStatic(uploadingFile);
                    // The second argument is passed as true. Only an Ok answer closes the preview
                    // and shows the new picture in the avatar; any other answer leaves the preview
                    // open.
                    App.client.send(new TdApi.SetProfilePhoto(inputPhoto, true), new Client.ResultHandler() {
                        @Override
                        public void onResult(TdApi.Object object) {
                            if(object instanceof TdApi.Ok){
                                runOnUiThread(() -> {
                                    changeProfileLayout.setVisibility(View.VISIBLE);
                                    photoPreview.setVisibility(View.GONE);
                                    Glide.with(ChangeProfilePhotoActivity.this).load(uri.getPath()).into(profilePhoto);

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
        });

        profileName = findViewById(R.id.profileName);
        profileLastName = findViewById(R.id.profileLastName);
        profileUserName = findViewById(R.id.profileUserName);
        profilePhoto = findViewById(R.id.profilePhoto);
        editPhotoButton = findViewById(R.id.editPhotoButton);
        takePhotoButton = findViewById(R.id.takePhotoButton);
        hideButton = findViewById(R.id.backButton);

        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        profilePhoto.setImageResource(currentTheme.profileImage);
        takePhotoButton.setImageResource(currentTheme.makePhotoForProfile);
        editPhotoButton.setImageResource(currentTheme.choosePhotoForProfile);
        backFromPreviewButton.setImageResource(currentTheme.backButton);
        hideButton.setImageResource(currentTheme.backButton);
        savePhotoButton.setBackground(getResources().getDrawable(currentTheme.buttonBackgroundMain));
        ((ImageView)findViewById(R.id.icon_camera)).setImageResource(currentTheme.cameraImageIcon);

        // The user object is cached in me, which the avatar click handler needs before it can list
        // photos. The names are set on the UI thread, but the photo lookup continues on the TDLib
        // callback thread.
        App.client.send(new TdApi.GetMe(), new Client.ResultHandler() {
            @Override
            public void onResult(TdApi.Object object) {
                if (object instanceof TdApi.User) {
                    ChangeProfilePhotoActivity.this.me = (TdApi.User) object;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            String userName = Servicer.getActiveUserName(ChangeProfilePhotoActivity.this.me);

                            profileName.setText(ChangeProfilePhotoActivity.this.me.firstName);
                            profileLastName.setText(ChangeProfilePhotoActivity.this.me.lastName);
                            profileUserName.setText(userName);
                        }
                    });
                    // With no local copy the file is first resolved from its remote id, then
                    // downloaded; otherwise the cached path is loaded at once.
                    if (ChangeProfilePhotoActivity.this.me.profilePhoto != null)
                        if (ChangeProfilePhotoActivity.this.me.profilePhoto.big.local.path.isEmpty()) {
                            // The photo is not cached locally yet, so download it first
                            App.client.send(new TdApi.GetRemoteFile(me.profilePhoto.big.remote.id, null), new Client.ResultHandler() {
                                @Override
                                public void onResult(TdApi.Object object) {
                                    if (object instanceof TdApi.File) {
                                        TdApi.File file = (TdApi.File) object;
                                        // Arguments are priority 10, offset 0, limit 0 (the whole
                                        // file) and synchronous true, so this answer arrives only
                                        // after the download ends and file.local.path is filled.
                                        App.client.send(new TdApi.DownloadFile(file.id, 10, 0, 0, true), new Client.ResultHandler() {
                                            @Override
                                            public void onResult(TdApi.Object object) {
                                                if (object instanceof TdApi.File) {
                                                    TdApi.File file = (TdApi.File) object;
                                                    // Writing the path back into me means later reads of
                                                    // the cached user see the downloaded copy.
                                                    ChangeProfilePhotoActivity.this.me.profilePhoto.big.local.path = file.local.path;
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Glide.with(ChangeProfilePhotoActivity.this).load(ChangeProfilePhotoActivity.this.me.profilePhoto.big.local.path).into(profilePhoto);
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        } else{
                            // The photo is already cached locally, so Glide can load its path
                            // directly.
                            if (!me.profilePhoto.big.local.path.isEmpty()){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Glide.with(ChangeProfilePhotoActivity.this).load(ChangeProfilePhotoActivity.this.me.profilePhoto.big.local.path).into(profilePhoto);
                                    }
                                });
                            }
                        }
                }
            }
        });

        editPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This activity is passed as the dialog's ISetPhotoHelper; the chosen image comes
                // back through setPhoto.
                new SendPhotoFromGalleryDialog(ChangeProfilePhotoActivity.this).show();
            }
        });

        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back to onActivityResult under TAKE_PHOTO; a failure to start
                // the camera is only logged.
                try {
                    Intent intent = new Intent(ChangeProfilePhotoActivity.this, CameraActivity.class);
                    startActivityForResult(intent, TAKE_PHOTO);
                } catch (Exception e) {
                    Log.e("takeFoto1", e.toString());
                }
            }
        });

        profileName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is first name, last name, username. The flags here must match the
                // request codes handled in onNameChanged.
                String[] names = {profileName.getText().toString(), profileLastName.getText().toString(), profileUserName.getText().toString()};
                EditNameDialog dialog = new EditNameDialog(ChangeProfilePhotoActivity.this, ChangeProfilePhotoActivity.this, EditNameDialog.CHANGE_NAME_FLAG, names);
                dialog.show();
            }
        });

        profileLastName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same array order as the first-name handler; only the flag differs, choosing
                // which field onNameChanged updates.
                String[] names = {profileName.getText().toString(), profileLastName.getText().toString(), profileUserName.getText().toString()};
                EditNameDialog dialog = new EditNameDialog(ChangeProfilePhotoActivity.this, ChangeProfilePhotoActivity.this, EditNameDialog.CHANGE_LAST_NAME_FLAG, names);
                dialog.show();
            }
        });

        profileUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] names = {profileName.getText().toString(), profileLastName.getText().toString(), profileUserName.getText().toString()};
                EditNameDialog dialog = new EditNameDialog(ChangeProfilePhotoActivity.this, ChangeProfilePhotoActivity.this, EditNameDialog.CHANGE_USERNAME, names);
                dialog.show();
            }
        });

        // The past-photo strip scrolls sideways and starts empty; it is filled only when the
        // avatar is tapped.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);

        lastPhotosRecycler.setLayoutManager(layoutManager);

        ArrayList<TdApi.ChatPhoto> chatPhotos = new ArrayList<>();

        // Picking or deleting a photo in the adapter, or tapping the panel backdrop below, hides
        // the panel again.
        lastPhotosAdapter = new LastUserProfilePhotosAdapter(chatPhotos, this, getApplicationContext(), new LastUserProfilePhotosAdapter.IOnPhotoClickListener() {
            @Override
            public void onPhotoClick(TdApi.ChatPhoto chatPhoto) {
                lastPhotosPanel.setVisibility(View.GONE);
            }

            @Override
            public void onPhotoDelete() {
                lastPhotosPanel.setVisibility(View.GONE);
            }
        });

        lastPhotosRecycler.setAdapter(lastPhotosAdapter);

        lastPhotosPanel.setOnClickListener(view -> {
            lastPhotosPanel.setVisibility(View.GONE);
        });

        profilePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until GetMe has answered there is no account whose photos could be listed.
                if (me == null) return;
                lastPhotosPanel.setVisibility(View.VISIBLE);
                // Offset 0 and limit 100 ask for up to the 100 newest photos. The panel is shown
                // before the answer arrives, and the list is then replaced on the UI thread.
                App.client.send(new TdApi.GetUserProfilePhotos(me.id, 0, 100), new Client.ResultHandler() {
                    @Override
                    public void onResult(TdApi.Object object) {
                        if (object instanceof TdApi.ChatPhotos) {
                            TdApi.ChatPhotos chatPhotos = (TdApi.ChatPhotos) object;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Arrays.asList is fixed-size, so its contents are copied into
                                    // a new ArrayList before being handed to the adapter.
                                    lastPhotosAdapter.updateList(new ArrayList<>(Arrays.asList(chatPhotos.photos)));
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * The back button in the top bar; it closes the activity rather than the preview.
     */
    private ImageView hideButton;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Cancelled results are ignored. For TAKE_PHOTO the uri is taken from the static
        // photoFileUri; for any other code the uri keeps the value it already had before being
        // previewed.
        if (resultCode == RESULT_OK) {
            if (requestCode == TAKE_PHOTO) {
                wasChosenFromGallery = false;
                uri = photoFileUri;
            }
            showResult(uri.toString());
        }
    }

    /**
     * Swaps the editing layout for the preview and loads the image; the back button restores the
     * editing layout without clearing uri, so a later save still uploads the last choice.
     */
    private void showResult(String path) {
        changeProfileLayout.setVisibility(View.GONE);
        backFromPreviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeProfileLayout.setVisibility(View.VISIBLE);
                photoPreview.setVisibility(View.GONE);
            }
        });
        photoPreview.setVisibility(View.VISIBLE);
        Glide.with(this).load(path).into(photoImageView);
    }


    /**
     * Names a file in the app's files directory with a millisecond timestamp, so two calls in
     * different milliseconds never share a name.
     */
    private File getPhoto() {
        return new File(getFilesDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Set by the save button to the cache copy of the uploaded image; null until the first save.
     */
    String newPath;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletion runs only if a save happened; both log lines record the result, and any
        // exception is ignored.
        if (newPath != null){
            try {
                File file = new File(newPath);
                Log.d("set_file_cash", file.exists() + " success");
                Log.d("set_file_cash", file.delete() + " success");
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onNameChanged(String name, int requestCode) {
        // The request code is the flag passed to EditNameDialog. Other codes are ignored.
        switch (requestCode) {
            case EditNameDialog.CHANGE_NAME_FLAG:
                profileName.setText(name);
                break;
            case EditNameDialog.CHANGE_LAST_NAME_FLAG:
                profileLastName.setText(name);
                break;
            case EditNameDialog.CHANGE_USERNAME:
                profileUserName.setText(name);
                break;
        }
    }

    /**
     * Callback from SendPhotoFromGalleryDialog: the string becomes the pending uri, and the same
     * string is given to Glide for the preview.
     */
    @Override
    public void setPhoto(String uri) {
        wasChosenFromGallery = true;
        this.uri = Uri.parse(uri);
        showResult(uri);
    }

    /**
     * Reads the file at the uri's path component, so the uri must name a local file path. Each
     * call overwrites the same cache file (append is false), so repeated saves reuse one
     * destination.
     */
    private String saveFile(Uri uri) {
        String filePath = uri.getPath();
        String destPath = getApplicationContext().getCacheDir() + File.separator + "cash.jpg";
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;

        try {
            bis = new BufferedInputStream(new FileInputStream(filePath));
            bos = new BufferedOutputStream(new FileOutputStream(destPath, false));
            byte[] buf = new byte[1024];
            int count;
            // Copies in 1024-byte chunks until read returns -1 at end of stream; count limits each
            // write to the bytes actually read.
            while ((count = bis.read(buf)) != -1) {
                bos.write(buf, 0, count);
            }
        } catch (IOException ioException) {
            // The error is only printed, and destPath is still returned even if the copy is
            // partial.
            ioException.printStackTrace();
        } finally {
            try {
                if (bis != null) bis.close();
                if (bos != null) bos.close();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }

        return destPath;
    }

    /**
     * The result takes bitmap1's size and config; bitmap2 is drawn over it at the origin and
     * clipped to that size. For example, a 200x200 first and a 300x100 second give a 200x200
     * bitmap whose top 200x100 shows the second image.
     */
    public Bitmap combineImages(Bitmap bitmap1, Bitmap bitmap2) {
        // Размеры итогового изображения
        int width = bitmap1.getWidth();
        int height = bitmap1.getHeight();
        // Создаем canvas
        Bitmap combinedBitmap = Bitmap.createBitmap(width, height, bitmap1.getConfig());
        Canvas canvas = new Canvas(combinedBitmap);

        // Накладываем первое изображение
        canvas.drawBitmap(bitmap1, new Matrix(), null);
        // Накладываем второе изображение
        canvas.drawBitmap(bitmap2, new Matrix(), null);

        return combinedBitmap;
    }

    /**
     * Streams a raw resource into a file in 1024-byte chunks and returns that File. An IOException
     * is swallowed, and the File object is still returned.
     */
    public File getURLForResource(int resourceId) {
        File file = null;
        try {
            file = new File(getApplicationContext().getCacheDir() + "cash.jpg");
            InputStream is = getResources().openRawResource(resourceId);
            OutputStream os = new FileOutputStream(file);
            byte[] data = new byte[1024];
            int count;
            // The loop stops on any read result of 0 or less, which includes -1 at end of stream.
            while ((count = is.read(data)) > 0)
                os.write(data, 0, count);
            os.close();
            is.close();
        } catch (IOException e) { }
        return file;
    }
}
