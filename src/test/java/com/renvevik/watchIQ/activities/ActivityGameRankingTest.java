/*
 * Checks the ranking screen. Its header shows the current user's place and best score, and each
 * list row shows place, name and score, red for the current user and black for the others. The
 * test makes one user with a positive score and ten more with 0, then signs up a twelfth. That
 * gives a list of 11 rows: places 1 to 10, and then the twelfth user's own row at place 12.
 */
package com.renvevik.watchIQ.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.renvevik.watchIQ.R;
import com.renvevik.watchIQ.web.Define;

import org.junit.Test;

public class ActivityGameRankingTest extends AppTestBase {

    @Test
    public void rankingListsTheBestAndTheCurrentUserInRed() throws Exception {
        ActivityGamePlay game = play(signUp(openLogin(), "ace"));
        option(game, true).performClick();
        waitUntil(() -> game.currentQuiz == 1);
        option(game, false).performClick();
        click(follow(ActivityGameEnd2.class), R.id.startmenu);
        // maxscore is read after the round; it is above 0 because the first right answer scored
        // the seconds that were left.
        String aceScore = String.valueOf(Define.myUser.maxscore);
        assertTrue(Define.myUser.maxscore > 0);

        ActivityGameRanking ranking = openRanking(scoreShown(follow(ActivityGameEntry.class)));
        assertEquals("1. ace", text(ranking, R.id.username));
        assertEquals(aceScore, text(ranking, R.id.score));
        assertEquals(1, ranking.rankingList.getAdapter().getCount());
        assertRow(ranking, 0, "1. ", "ace", aceScore, Color.RED);

        click(ranking, R.id.goback);
        ActivityLoginWIQ login = logOut(scoreShown(follow(ActivityGameEntry.class)));
        // Ten players with a score of 0 take places 2 to 11, behind ace.
        for (int i = 1; i < 11; i++) {
            login = logOut(signUp(login, "player" + i));
        }
        ranking = openRanking(signUp(login, "last"));
        assertEquals("12. last", text(ranking, R.id.username));
        assertEquals("0", text(ranking, R.id.score));
        assertEquals(11, ranking.rankingList.getAdapter().getCount());
        // Ace's row is black now, because the current user is someone else.
        assertRow(ranking, 0, "1. ", "ace", aceScore, Color.BLACK);
        for (int i = 1; i < 10; i++) {
            assertRow(ranking, i, (i + 1) + ". ", "player" + i, "0", Color.BLACK);
        }
        // The last row is place 12, the current user's; place 11 is not in the list.
        assertRow(ranking, 10, "12. ", "last", "0", Color.RED);
    }

    private static ActivityGameRanking openRanking(ActivityGameEntry entry) throws InterruptedException {
        click(entry, R.id.ranking);
        ActivityGameRanking ranking = follow(ActivityGameRanking.class);
        // The adapter is set only once the ranking has arrived, so its presence marks the list as
        // ready.
        waitUntil(() -> ranking.rankingList.getAdapter() != null);
        return ranking;
    }

    private static void assertRow(ActivityGameRanking ranking, int row, String index, String name, String score,
            int color) {
        // A null convertView makes the adapter build a fresh row to read.
        View view = ranking.rankingList.getAdapter().getView(row, null, ranking.rankingList);
        String[] expected = {index, name, score};
        int[] ids = {R.id.index, R.id.username, R.id.score};
        for (int i = 0; i < ids.length; i++) {
            TextView cell = view.findViewById(ids[i]);
            assertEquals(expected[i], cell.getText().toString());
            assertEquals(color, cell.getCurrentTextColor());
        }
    }
}
