// Stand-in for androidx (AARs on a registry that can't be reached): a view binding: its root view.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
