// Stand-in for the LeadBolt ad network adapter (its library is not served and ad services are not
// rebuilt): AdFallbackController never picks it while LeadBolt is disabled; it loads nothing.
package com.mivorio.dev86290.app236371;

import android.view.View;

final class LeadBoltAdapter extends AdAdapter {

    @Override
    int getContainerId() {
        return View.NO_ID;
    }

    @Override
    void loadAd(View container) {
    }
}
