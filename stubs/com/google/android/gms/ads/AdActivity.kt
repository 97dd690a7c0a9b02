/* Stand-in for Google Mobile Ads' full-screen ad screen (an ad service, not served here). */
package com.google.android.gms.ads

import android.app.Activity

class AdActivity : Activity()
