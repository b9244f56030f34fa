package androidx.databinding;

/**
 * The component handed to bindings. Every binding adapter in the app and its libraries is a
 * static method, so it needs no instance getters.
 */
public interface DataBindingComponent {
}
