/*
 * Receives the outcome broadcasts of SetRingtoneService, tells them apart by action, and keeps the
 * Podcast3581 it was built with.
 */
package com.mivorio.dev86290.app236371;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver
{
    final Podcast3581 activity;

    public SetRingtoneReceiver(Podcast3581 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context aContext, Intent aIntent) {
        // Both the success and the error broadcast are received without further handling
        String action = aIntent.getAction();
        // These strings must stay equal to SetRingtoneService's BROADCAST_RINGTONE_SET and
        // BROADCAST_ERROR, or no branch matches.
        if ("com.mivorio.dev86290.app236371.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev86290.app236371.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
