// Stand-in for androidx.lifecycle's lifecycle-process (an AAR on a registry that can't be reached): the app's own
// lifecycle, STARTED while any of its activities is started and CREATED while none is; a new observer first gets
// the events up to the current state.
package androidx.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.List;

public final class ProcessLifecycleOwner extends Lifecycle implements LifecycleOwner, Application.ActivityLifecycleCallbacks {
    private static final ProcessLifecycleOwner INSTANCE = new ProcessLifecycleOwner();
    private final List<LifecycleEventObserver> observers = new ArrayList<>();
    private Application application;
    private State state = State.CREATED;
    private int startedActivities;

    /** The owner, following the running application's activities. */
    public static LifecycleOwner get() {
        Application current;
        try {
            current = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (INSTANCE.application != current) {
            INSTANCE.application = current;
            INSTANCE.observers.clear();
            INSTANCE.state = State.CREATED;
            INSTANCE.startedActivities = 0;
            current.registerActivityLifecycleCallbacks(INSTANCE);
        }
        return INSTANCE;
    }

    @Override
    public Lifecycle getLifecycle() {
        return this;
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        // Only LifecycleEventObserver is accepted here; any other observer, such as a
        // DefaultLifecycleObserver, fails this cast, while the library adapts it.
        LifecycleEventObserver eventObserver = (LifecycleEventObserver) observer;
        observers.add(eventObserver);
        eventObserver.onStateChanged(this, Event.ON_CREATE);
        if (state == State.STARTED) eventObserver.onStateChanged(this, Event.ON_START);
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        observers.remove(observer);
    }

    @Override
    public State getCurrentState() {
        return state;
    }

    private void move(State to, Event event) {
        state = to;
        for (LifecycleEventObserver observer : new ArrayList<>(observers)) observer.onStateChanged(this, event);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // This stub has no RESUMED state and sends no ON_RESUME or ON_PAUSE, which the library
        // also dispatches.
        if (startedActivities++ == 0) move(State.STARTED, Event.ON_START);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // ON_STOP comes as soon as the last activity stops; the library delays it briefly so that
        // configuration changes do not stop the process lifecycle.
        if (startedActivities > 0 && --startedActivities == 0) move(State.CREATED, Event.ON_STOP);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle state) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle state) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
