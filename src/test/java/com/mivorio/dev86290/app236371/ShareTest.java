package com.mivorio.dev86290.app236371;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void shareOnARowSendsItsTitleAndUri() {
        Podcast3581 screen = Host.launch(Podcast3581.class, new Intent(Intent.ACTION_MAIN)).get();
        ListView list = screen.getListView();
        assertTrue(Host.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 10000));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        // A long press on the second row opens its context menu; the user picks Share.
        assertTrue(list.showContextMenuForChild(list.getChildAt(1)));
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int share = items.getAdapter().getCount() - 1;
        assertEquals(screen.getString(R.string.audio_context_menu_share), items.getAdapter().getItem(share).toString());
        items.performItemClick(null, share, items.getItemIdAtPosition(share));

        Intent sent = shadowOf(screen).getNextStartedActivity();
        if (Intent.ACTION_CHOOSER.equals(sent.getAction())) {
            sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        String title = screen.getResources().getStringArray(R.array.Podcast3581_track_titles)[1];
        String uri = screen.getResources().getStringArray(R.array.Podcast3581_track_files)[1];
        assertTrue(text, text.startsWith(screen.getString(R.string.listening_to) + " " + title) && text.endsWith(uri));
    }
}
