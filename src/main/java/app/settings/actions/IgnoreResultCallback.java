/*
 * A stateless Kotlin Function1 for Task<Void> results that returns Unit without reading the task.
 */
package app.settings.actions;

import com.google.android.gms.tasks.Task;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Task callback that ignores the result.
 */
public final class IgnoreResultCallback extends Lambda<Unit> implements Function1<Task<Void>, Unit> {

    /**
     * Having no state, one shared instance can serve every caller.
     */
    public static final IgnoreResultCallback INSTANCE = new IgnoreResultCallback();

    public IgnoreResultCallback() {
        super(1);
    }

    @Override
    public Unit invoke(Task<Void> task) {
        return Unit.INSTANCE;
    }

}
