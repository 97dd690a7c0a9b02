/*
 * Holds one resource identifier, set in a static initializer rather than inline, so callers read
 * the field at runtime instead of inlining its value.
 */
package androidx.lifecycle.runtime;

public final class R$id {
    public static final int view_tree_lifecycle_owner;

    static {
        view_tree_lifecycle_owner = 2131296873;
    }

    private R$id() {
    }
}
