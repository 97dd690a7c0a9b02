/*
 * Identifiers of three XML resources, each a compile-time constant that callers inline at compile
 * time.
 */
package com.example.test.wifi.data;

public final class R$xml {
    public static final int backup_rules = 2131951617;
    public static final int data_extraction_rules = 2131951618;
    public static final int network_security_config = 2131951621;

    private R$xml() {
    }
}
