/*
 * Builds an Intent with path, type, allow and opUrl and starts this screen with it. On create the
 * screen shows one view: a WebView with JavaScript on when opUrl is non-empty, otherwise a view
 * picked from the file's MIME type. Images are decoded into an ImageView, and videos start playing
 * at once in a VideoView. Text files are read whole as UTF-8, and any other type shows only the
 * file name, both in a scrolling TextView.
 */
package cn.cyronex.iat4;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.huantansheng.easyphotos.utils.file.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.cyronex.iat4.utils.Utils;

/** Shows a downloaded file (picture, video, text), or the page at opUrl when there is one. */
public class FileDisplayActivity extends BaseActivity {

    public static void show(Context context, String path, int type, String allow, String opUrl) {
        Intent intent = new Intent(context, FileDisplayActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("type", type);
        intent.putExtra("allow", allow);
        intent.putExtra("opUrl", opUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file = new File(getIntent().getStringExtra("path"));
        String opUrl = getIntent().getStringExtra("opUrl");
        setTitle(file.getName());
        // opUrl takes priority over the file even when the file exists. path is still read first,
        // so the title is always the file name.
        setContentView(Utils.isNoEmpty(opUrl) ? webPage(opUrl) : fileView(file));
    }

    private View webPage(String url) {
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing links
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        return webView;
    }

    private View fileView(File file) {
        String mime = FileUtils.getMimeType(file);
        if (mime.startsWith("image")) {
            ImageView image = new ImageView(this);
            image.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            return image;
        }
        if (mime.startsWith("video")) {
            VideoView video = new VideoView(this);
            video.setVideoURI(Uri.fromFile(file));
            video.start();
            return video;
        }
        // The same padded TextView serves readable text, text that failed to read and every other
        // type. Only a successful read shows content; the other cases show the name.
        TextView text = new TextView(this);
        text.setPadding(24, 24, 24, 24);
        if (mime.startsWith("text")) {
            try {
                // readAllBytes loads the whole file into memory before it is decoded, so the
                // file's size is the size of the text held on screen.
                text.setText(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                text.setText(file.getName());
            }
        } else {
            text.setText(file.getName());
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        return scroll;
    }
}
