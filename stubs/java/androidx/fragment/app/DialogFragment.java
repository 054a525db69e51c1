// Stand-in for androidx (AARs on a registry that can't be reached): a dialog fragment, on the framework's: it creates its dialog, shows it, and hears its dismissal.
package androidx.fragment.app;

public class DialogFragment extends android.app.DialogFragment {
    public void show(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }
}
