/*
 * Constants naming three menu-label string resources and one toast-message string resource; each
 * is inlined into any class compiled against it.
 */
package androidx.browser;

public final class R$string {
    public static final int copy_toast_msg = 2131755134;
    public static final int fallback_menu_item_copy_link = 2131755152;
    public static final int fallback_menu_item_open_in_browser = 2131755153;
    public static final int fallback_menu_item_share_link = 2131755154;

    /**
     * Private so the class only groups static constants and is never instantiated.
     */
    private R$string() {
    }
}
