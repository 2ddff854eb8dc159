/*
 * Parses the update document from a stream into the newest version name and apk address; the
 * getters return null until getUpdataInfo succeeds.
 */
package cn.cyronex.iat4.utils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** Reads the update document at R.string.version_url: {"version":"1.2.0","url":"<apk address>"}. */
public class UpdatInfoParser {
    private String maxName;
    private String url;

    /**
     * Reads the whole stream into memory and decodes it as UTF-8; it throws JSONException if
     * either key is missing and leaves the stream open for its owner.
     */
    public void getUpdataInfo(InputStream is) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = is.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        JSONObject json = new JSONObject(out.toString("UTF-8"));
        maxName = json.getString("version");
        url = json.getString("url");
    }

    /** The newest version's name. */
    public String getMaxName() {
        return maxName;
    }

    /** The newest version's apk address. */
    public String getUrl() {
        return url;
    }
}
