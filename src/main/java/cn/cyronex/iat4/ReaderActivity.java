/*
 * Opens the file named by extra "path" in a DocumentView titled with its name. A single save entry
 * appears in the menu only when extra "allow" equals "Y". Saving inserts a new MediaStore
 * Downloads row named after the file, copies the bytes into it and shows a toast for success or
 * failure.
 */
package cn.cyronex.iat4;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import cn.cyronex.iat4.utils.ToastUtils;
import docreader.DocumentView;

/** Shows a downloaded document (extra "path"); extra "allow" "Y" lets the user save it. */
public class ReaderActivity extends BaseActivity {
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        file = new File(getIntent().getStringExtra("path"));
        setTitle(file.getName());
        DocumentView documentView = new DocumentView(this);
        setContentView(documentView);
        documentView.openFile(file.getAbsolutePath());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Comparing from the literal side is null-safe, so a missing allow extra simply hides the
        // entry.
        if ("Y".equals(getIntent().getStringExtra("allow"))) {
            menu.add("保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    /** Saves the document under Downloads. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        cv.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
        Uri uri = getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, cv);
        // If opening the stream or copying fails, whether with an I/O error or a runtime error,
        // the user sees the fail toast instead of a crash.
        try (OutputStream out = getContentResolver().openOutputStream(uri)) {
            Files.copy(file.toPath(), out);
            ToastUtils.showShortToast(getString(R.string.save_success));
        } catch (IOException | RuntimeException e) {
            ToastUtils.showShortToast(getString(R.string.save_fail));
        }
        return true;
    }
}
