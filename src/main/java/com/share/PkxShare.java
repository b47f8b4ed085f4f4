package com.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Opens the system share chooser with a screenshot, or with the app's store link when there is no
 * image.
 */
public class PkxShare {
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=";

    public static void shareScreenShot(Activity activity) {
        shareScreenShot(activity, null);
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
