/*
 * Checks the screen that ends a round: its ad picture and the browser intent a click on it starts,
 * the invite chooser that carries the app link, and the two ways back to the start menu. Each test
 * signs a new user up, loses the first quiz through endARound, and then reads the activities the
 * end screen starts from Robolectric's record of started intents.
 */
package com.renvevik.watchIQ.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.renvevik.watchIQ.R;
import com.renvevik.watchIQ.web.Define;

import org.junit.Test;

public class ActivityGameEnd2Test extends AppTestBase {

    /**
     * A wrong pick on the first quiz ends the round at once, so the end screen is the next
     * activity started; follow asserts its class and builds it.
     */
    private static ActivityGameEnd2 endARound(String name) throws InterruptedException {
        ActivityGamePlay game = play(signUp(openLogin(), name));
        option(game, false).performClick();
        return follow(ActivityGameEnd2.class);
    }

    @Test
    public void theAdIsShownAndOpensItsAddress() throws Exception {
        ActivityGameEnd2 end = endARound("ada");
        ImageView ad = end.findViewById(R.id.adv);
        assertNotNull(ad.getDrawable());

        ad.performClick();
        Intent browser = shadowOf(end).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.watch-shop.example/offers", browser.getDataString());
    }

    @Test
    public void endScreenInvitesAndGoesBackToTheStartMenu() throws Exception {
        ActivityGameEnd2 end = endARound("eli");

        click(end, R.id.invite);
        Intent chooser = shadowOf(end).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(Define.appUrl));

        // The start-menu button and the back key each start the entry, and the null at the end
        // shows that neither started anything more.
        click(end, R.id.startmenu);
        follow(ActivityGameEntry.class);
        end.onBackPressed();
        follow(ActivityGameEntry.class);
        assertNull(shadowOf(end).getNextStartedActivity());
    }
}
