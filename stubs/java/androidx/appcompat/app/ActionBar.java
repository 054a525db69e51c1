// Stand-in for androidx (AARs on a registry that can't be reached): the action bar, on the framework's.
package androidx.appcompat.app;

public class ActionBar {
    private final android.app.ActionBar framework;

    ActionBar(android.app.ActionBar framework) {
        this.framework = framework;
    }

    public void setDisplayShowTitleEnabled(boolean show) {
        framework.setDisplayShowTitleEnabled(show);
    }
}
