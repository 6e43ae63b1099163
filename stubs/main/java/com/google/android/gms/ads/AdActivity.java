// Stand-in for Google Mobile Ads' AdActivity (play-services-ads): the activity a shown ad runs in; the stand-ins start none.
package com.google.android.gms.ads;

import android.app.Activity;

public final class AdActivity extends Activity {
}
