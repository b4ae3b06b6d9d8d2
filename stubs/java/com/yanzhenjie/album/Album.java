/*
 * Stand-in for the outside album picker library (package com.yanzhenjie.album), written from the
 * app's callers: opens AlbumActivity (declare it in the manifest) to pick up to maxCount images
 * from the device's storage and reads the picked absolute paths back from its result.
 */
package com.yanzhenjie.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public final class Album {

    static final String KEY_MAX_COUNT = "album_max_count";
    static final String KEY_TOOLBAR_COLOR = "album_toolbar_color";
    static final String KEY_STATUS_BAR_COLOR = "album_status_bar_color";
    static final String KEY_RESULT = "album_result_paths";

    private Album() {
    }

    public static void startAlbum(Activity activity, int requestCode, int maxCount, int toolbarColor, int statusBarColor) {
        activity.startActivityForResult(newIntent(activity, maxCount, toolbarColor, statusBarColor), requestCode);
    }

    /**
     * The result comes back to the fragment's onActivityResult.
     */
    public static void startAlbum(Fragment fragment, int requestCode, int maxCount, int toolbarColor, int statusBarColor) {
        fragment.startActivityForResult(newIntent(fragment.getContext(), maxCount, toolbarColor, statusBarColor), requestCode);
    }

    /**
     * The picked paths in picking order (an ArrayList); empty for a null Intent or no paths.
     */
    public static List<String> parseResult(Intent data) {
        ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra(KEY_RESULT);
        return paths == null ? new ArrayList<String>() : paths;
    }

    private static Intent newIntent(Context context, int maxCount, int toolbarColor, int statusBarColor) {
        Intent intent = new Intent(context, AlbumActivity.class);
        intent.putExtra(KEY_MAX_COUNT, maxCount);
        intent.putExtra(KEY_TOOLBAR_COLOR, toolbarColor);
        intent.putExtra(KEY_STATUS_BAR_COLOR, statusBarColor);
        return intent;
    }
}
