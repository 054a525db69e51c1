// Stand-in for androidx (AARs on a registry that can't be reached): a fragment transaction, on the framework's.
package androidx.fragment.app;

public class FragmentTransaction {
    private final android.app.FragmentTransaction framework;

    FragmentTransaction(android.app.FragmentTransaction framework) {
        this.framework = framework;
    }

    public FragmentTransaction add(android.app.Fragment fragment, String tag) {
        framework.add(fragment, tag);
        return this;
    }

    public int commitAllowingStateLoss() {
        return framework.commitAllowingStateLoss();
    }
}
