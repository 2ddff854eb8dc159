// Stand-in for the androidx.databinding runtime's DataBindingUtil: the default component and
// setContentView, which binds the activity's new content view to its generated binding.
package androidx.databinding;

import android.app.Activity;
import android.view.ViewGroup;

public class DataBindingUtil {

    public static DataBindingComponent getDefaultComponent() {
        // This is a fixed null; the library returns whatever setDefaultComponent last set.
        return null;
    }

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        return (T) ViewDataBinding.bind(getDefaultComponent(), content.getChildAt(0), layoutId);
    }
}
