// Stand-in for android-gif-drawable's GifImageView (the served one loads a native library that Robolectric lacks): a plain ImageView.
package pl.droidsonroids.gif;

import android.content.Context;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context) {
        super(context);
    }
}
