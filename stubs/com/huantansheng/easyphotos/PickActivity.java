// Stand-in for EasyPhotos' picker screen: a proxy activity that starts the system picker (album) or the
// camera app and returns the result as the ArrayList<Photo> extra "keyOfEasyPhotosResult".
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.util.ArrayList;

public class PickActivity extends Activity {
    static final String EXTRA_MODE = "mode";
    static final String EXTRA_AUTHORITY = "authority";
    static final int MODE_ALBUM = 0;
    static final int MODE_CAMERA = 1;
    private static final String RESULT_KEY = "keyOfEasyPhotosResult";
    private static final String KEY_OUTPUT = "output";

    private Uri output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // re-created while the picker is open: just wait for its result
            output = savedInstanceState.getParcelable(KEY_OUTPUT);
            return;
        }
        Intent intent;
        try {
            if (getIntent().getIntExtra(EXTRA_MODE, MODE_ALBUM) == MODE_CAMERA) {
                File dir = new File(getFilesDir(), "tmp");
                dir.mkdirs();
                File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
                output = FileProvider.getUriForFile(this, getIntent().getStringExtra(EXTRA_AUTHORITY), file);
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            finishWith(new ArrayList<Photo>());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_OUTPUT, output);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ArrayList<Photo> photos = new ArrayList<>();
        if (resultCode == RESULT_OK) {
            if (output != null) {
                photos.add(new Photo(output));
            } else if (data != null) {
                ClipData clip = data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        photos.add(new Photo(clip.getItemAt(i).getUri()));
                    }
                } else if (data.getData() != null) {
                    photos.add(new Photo(data.getData()));
                }
            }
        }
        finishWith(photos);
    }

    private void finishWith(ArrayList<Photo> photos) {
        Intent result = new Intent();
        result.putParcelableArrayListExtra(RESULT_KEY, photos);
        setResult(photos.isEmpty() ? RESULT_CANCELED : RESULT_OK, result);
        finish();
    }
}
