// Stand-in for androidx (AARs on a registry that can't be reached): an activity with a fragment manager, on the framework's fragments.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
