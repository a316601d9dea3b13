package net.ralsadex.telegramwatch.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FilesSearcher {
    private Pattern filter = null;
    private long lastFileTime = 0;

    private final int FILES = 0;
    private final int DIRECTORIES = 1;
    private final int ALL = 2;

    public ArrayList<File> getImgFiles(Activity activity, Context coontext, String startNames, String[] imagesExtensions) {
        ArrayList<File> mListTmp = new ArrayList<>();
        String filesPattern = "";
        if (!checkPermision(coontext)) {
            return mListTmp;
        }
        if (imagesExtensions.length == 0) {
            return mListTmp;
        }
        filesPattern = "(";
        for (int i = 0; i < imagesExtensions.length; i++) {
            filesPattern += imagesExtensions[i].toString() + (i < imagesExtensions.length - 1 ? "|" : "");
        }
        filesPattern += ")";
        filesPattern = startNames + ".+" + filesPattern;
        try {
            mListTmp = (ArrayList<File>) find(activity, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString(), filesPattern, FILES);
            mListTmp.addAll((ArrayList<File>) find(activity, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString(), filesPattern, FILES));
            mListTmp.addAll((ArrayList<File>) find(activity, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString(), filesPattern, FILES));
            Collections.sort(mListTmp, new FileComparatorByDate());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mListTmp;
    }

    public boolean checkPermision(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (context.checkCallingOrSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermission(context)) {
                return false;
            }
        } else {
            if (context.checkCallingOrSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private boolean checkPermission(Context context) {
        return (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    private StorageManager getStorageManager(Context context) {
        return (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
    }

    private List<String> getAllPaths(Context context) {
        List<String> pathList = new ArrayList<>();
        try {
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = getStorageManager(context).getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method getState = storageVolumeClazz.getMethod("getState");
            Object result = getVolumeList.invoke(getStorageManager(context));

            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String state = (String) getState.invoke(storageVolumeElement);
                if (state != null) {
                    if (state.equals(Environment.MEDIA_MOUNTED)) {
                        String path = (String) getPath.invoke(storageVolumeElement);
                        if (path != null) {
                            pathList.add(path);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pathList;
    }

    private boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    private List find(Activity activity, String directory, String pattern, int mode) throws Exception {
        //Test for validity
        if (directory == null || pattern == null) {
            throw new Exception("Error: no search parameters specified");
        } else {
            final File startDir = new File(directory);
            // A folder the device does not have holds no files; the other folders are still searched.
            if (!startDir.exists()) {
                return new ArrayList<File>();
            }
            if (!isExternalStorageReadable()) {
                throw new Exception("Error: External storage not available");
            }
            //set the filter if specified
            if (!pattern.equals(""))
                filter = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            final List found = new ArrayList<File>();
            search(activity, startDir, found, mode);
            filter = null;
            return found;
        }
    }

    private void search(Activity activity, File startDir, final List found, int mode) {
        File[] list = startDir.listFiles();

        if (list == null) {
            getGalleryImages(activity, found);
        } else {
            for (int i = 0; i < list.length; i++) {
                if (list[i].isDirectory()) {
                    if (mode != FILES && accept(list[i].getName())) {
                        found.add(list[i]);
                    }
                    search(activity, list[i], found, mode);
                } else {
                    if (mode != DIRECTORIES) {
                        if (accept(list[i].getName())) {
                            found.add(list[i]);
                        }
                    }
                }
            }
        }
    }

    public void getGalleryImages(Activity activity, final List found) {
        final String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        final String orderBy = MediaStore.Images.Media.DATE_ADDED;

        ContentResolver contentResolver = activity.getContentResolver();
        Cursor imageCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, orderBy);
        final int idColumnIndex = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);

        for (int i = 0, length = imageCursor.getCount(); i < length; i++) {
            imageCursor.moveToPosition(i);
            int id = imageCursor.getInt(idColumnIndex);

            final int dataColumnIndex = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);

            String strFileName = imageCursor.getString(dataColumnIndex);

            File f = new File(strFileName);

            // The gallery's images pass the same name filter as the files listed directly.
            if (f.exists() && accept(f.getName())) {
                if (!found.contains(f)) {
                    found.add(f);
                }
            }
        }
        imageCursor.close();
    }

    private boolean accept(String name) {
        final Matcher matcher = filter.matcher(name);
        return filter == null ? true : matcher.matches();
    }

    static class FileComparatorByDate implements Comparator<File> {
        public int compare(File f1, File f2) {
            return Long.compare(f2.lastModified(), f1.lastModified());
        }
    }
}
