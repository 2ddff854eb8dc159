// Stand-in for the EasyPhotos library's entry point: opens the system album picker or camera through
// PickActivity and hands the chosen pictures back as the ArrayList<Photo> extra "keyOfEasyPhotosResult".
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.Intent;

import com.huantansheng.easyphotos.engine.ImageEngine;

public class EasyPhotos {

    /**
     * isShowCamera and imageEngine are ignored here, whereas in EasyPhotos they add a camera entry
     * to the album grid and load its thumbnails.
     */
    public static Builder createAlbum(Activity activity, boolean isShowCamera, ImageEngine imageEngine) {
        return new Builder(activity, PickActivity.MODE_ALBUM);
    }

    public static Builder createCamera(Activity activity) {
        return new Builder(activity, PickActivity.MODE_CAMERA);
    }

    public static class Builder {
        private final Activity activity;
        private final int mode;
        private String authority;

        Builder(Activity activity, int mode) {
            this.activity = activity;
            this.mode = mode;
        }

        public Builder setFileProviderAuthority(String authority) {
            this.authority = authority;
            return this;
        }

        public void start(int requestCode) {
            Intent intent = new Intent(activity, PickActivity.class);
            intent.putExtra(PickActivity.EXTRA_MODE, mode);
            intent.putExtra(PickActivity.EXTRA_AUTHORITY, authority);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
