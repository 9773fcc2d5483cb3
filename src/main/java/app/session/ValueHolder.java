package app.session;

/**
 * Holds a value together with a boolean flag.
 */
public class ValueHolder<T> {

    /**
     * Defaults to false; only callers change it.
     */
    public boolean handled;

    public final T value;

    public ValueHolder(T value) {
        this.value = value;
    }

}
