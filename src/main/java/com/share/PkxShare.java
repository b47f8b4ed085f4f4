package com.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Opens the system share chooser with a screenshot, or with the app's store link when there is no
 * image.
 */
public class PkxShare {
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=";

    /**
     * Draws the activity's window into a PNG in the external pictures directory and shares that;
     * when it can't be saved, the link is shared as text.
     */
    public static void shareScreenShot(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(bitmap));
        String path = null;
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir != null) {
            File image = new File(dir, "share_screenshot.png");
            try (FileOutputStream os = new FileOutputStream(image)) {
                if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)) {
                    path = image.getPath();
                }
            } catch (IOException ignored) {
            }
        }
        shareScreenShot(activity, path);
    }

    /**
     * A missing imagePath, or one naming no file, shares the link as text. The image goes through
     * the app's FileProvider ("<package>.fileprovider"), whose paths cover the external pictures
     * directory.
     */
    public static void shareScreenShot(Activity activity, String imagePath) {
        String link = STORE_LINK + activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_SEND);
        File image = TextUtils.isEmpty(imagePath) ? null : new File(imagePath);
        if (image != null && image.isFile()) {
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", image);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        intent.putExtra(Intent.EXTRA_TEXT, link);
        activity.startActivity(Intent.createChooser(intent, "Share"));
    }
}
