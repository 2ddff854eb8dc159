// Stand-in for an office/PDF document renderer (no served package renders doc, docx, xls, ppt or
// pdf files here): it renders nothing of the content and shows the document's name, kind and
// size, so the reader screen around it works.
package docreader;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;

public class DocumentView extends TextView {

    public DocumentView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(18);
    }

    /** Opens the document at path for display. */
    public void openFile(String path) {
        File file = new File(path);
        String name = file.getName();
        String kind = name.substring(name.lastIndexOf('.') + 1).toUpperCase();
        setText(name + "\n" + kind + " · " + Math.max(1, file.length() / 1024) + " KB");
    }
}
