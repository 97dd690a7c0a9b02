/*
 * Identifiers of the app's string resources; only the ids live here, and the text is fetched at
 * runtime through getString or the resource API.
 */
package com.example.test.wifi.data;

public final class R$string {
    public static final int app_name = 2131755059;
    /**
     * Entries from here on are resources that client libraries look up by these names, so their
     * names matter as much as their values.
     */
    public static final int com_google_firebase_crashlytics_mapping_file_id = 2131755083;
    public static final int default_web_client_id = 2131755136;
    public static final int facebook_app_id = 2131755150;
    public static final int facebook_client_token = 2131755151;
    public static final int gcm_defaultSenderId = 2131755158;
    public static final int google_api_key = 2131755159;
    public static final int google_app_id = 2131755160;
    public static final int google_crash_reporting_api_key = 2131755161;
    public static final int google_storage_bucket = 2131755162;
    public static final int project_id = 2131755288;

    /**
     * Private so the class serves only as a holder of static constants.
     */
    private R$string() {
    }
}
