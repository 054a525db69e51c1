// Stand-in for androidx (AARs on a registry that can't be reached): the fragment manager, on the framework's.
package androidx.fragment.app;

public class FragmentManager {
    final android.app.FragmentManager framework;

    FragmentManager(android.app.FragmentManager framework) {
        this.framework = framework;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(framework.beginTransaction());
    }
}
