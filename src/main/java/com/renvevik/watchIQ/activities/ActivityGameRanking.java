/*
 * Shows a leaderboard. On creation it sends the stored access token to the top-players endpoint,
 * parses the JSON reply into RankInfo entries and fills a header with the current user's position,
 * name and score. The users list holds the top entries in server order, with the current user
 * appended last when no top entry matches them. makeRankingList then binds that list to the
 * ListView and colours matching rows, so it must run only after users and myUser are filled. Both
 * the on-screen back control and the system back key open the game entry screen and finish this
 * one.
 */
package com.renvevik.watchIQ.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevik.watchIQ.R;
import com.renvevik.watchIQ.managers.ServerMgr;
import com.renvevik.watchIQ.web.Define;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGameRanking extends Activity {

    TextView usernameView;
    TextView scoreView;
    ListView rankingList;

    /**
     * Set from the "currentUser" object of the reply and null until then; the adapter compares
     * every row against it.
     */
    RankInfo myUser;
    /**
     * Backs the adapter directly: top users in the order the server lists them, possibly followed
     * by the current user.
     */
    ArrayList<RankInfo> users = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_ranking);

        this.usernameView = (TextView)findViewById(R.id.username);
        this.scoreView = (TextView)findViewById(R.id.score);
        // The header stays blank until a successful response fills it.
        this.usernameView.setText("");
        this.scoreView.setText("");
        rankingList = (ListView)findViewById(R.id.rankinglist);

        findViewById(R.id.goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // The wait indicator shown here is closed at the start of both response callbacks.
        Define.beginWait(this, "Get Top Players ...");

        Map<String, String> params = new HashMap<>();
        params.put("access_token", Define.myUser.access_token);

        ServerMgr.runRequestTask(Define.WEBREST_GetTopPlayersWithCurrentUser, params, new ServerMgr.ResponseListener() {
            @Override
            public void onResponseOK(String result) {

                Define.endWait();
                try {
                    JSONObject jObj = new JSONObject(result);
                    // Expected reply: a "succeeded" object with "success" and, on failure,
                    // "message"; on success a "data" object with "currentUser" and
                    // "listOfTopUsers". Any missing key throws JSONException, which shows "DB
                    // error.".
                    JSONObject ret = jObj.getJSONObject("succeeded");
                    boolean retcode = ret.getBoolean("success");
                    if (!retcode) {
                        String message = ret.getString("message");
                        Toast.makeText(ActivityGameRanking.this, message, Toast.LENGTH_SHORT).show();
                    } else {

                        JSONObject jdata = jObj.getJSONObject("data");

                        myUser = new RankInfo(jdata.getJSONObject("currentUser"));

                        // Once a match is found this stays true, so later entries are no longer
                        // compared.
                        boolean inTop = false;

                        JSONArray jArray = jdata.getJSONArray("listOfTopUsers");
                        for (int i = 0; i < jArray.length(); i++) {

                            JSONObject juser = jArray.getJSONObject(i);
                            RankInfo user = new RankInfo(juser);
                            users.add(user);

                            if(!inTop)
                                inTop = myUser.isEqualUser(user);
                        }
                        // Example: with top positions 1 to 10 and the current user at 57 matching
                        // none of them, an 11th row for position 57 is added.
                        if(!inTop) {
                            users.add(myUser);
                        }

                        // Example: position 3 and name "ann" give "3. ann".
                        String username = String.format(Locale.US, "%d. %s", myUser.position, myUser.name);
                        usernameView.setText(username);
                        scoreView.setText(String.valueOf(myUser.score));

                        // The adapter is set only on success, so on a failure reply or server
                        // error the list stays empty.
                        makeRankingList();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ActivityGameRanking.this, "DB error.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onResponseErr() {
                Define.endWait();
                Toast.makeText(ActivityGameRanking.this, "Server error.", Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Starts a new entry screen instead of returning to an earlier one, then finishes this
     * activity.
     */
    void goBack() {
        startActivity(new Intent(this, ActivityGameEntry.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    void makeRankingList() {
        rankingList.setAdapter(new BaseAdapter() {

            @Override
            public long getItemId(int position) {
                // Every row reports id 0; nothing in this screen reads ids.
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Row views are recycled, so text and colour are set again on every call to avoid
                // showing a previous row's values.
                if(convertView == null)
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ranking_list_row, parent, false);

                RankInfo user = getItem(position);

                TextView index = (TextView)convertView.findViewById(R.id.index);
                TextView username = (TextView)convertView.findViewById(R.id.username);
                TextView score = (TextView)convertView.findViewById(R.id.score);

                index.setText(String.valueOf(user.position) + ". ");
                username.setText(user.name);
                score.setText(String.valueOf(user.score));

                // the current user's row is highlighted in red
                int color = (user.isEqualUser(myUser))?Color.RED:Color.BLACK;
                index.setTextColor(color);
                username.setTextColor(color);
                score.setTextColor(color);

                return convertView;
            }

            @Override
            public boolean isEnabled(int position) {
                // Returning false for every position makes all rows unselectable.
                return false;
            }

            @Override
            public RankInfo getItem(int position) {
                return users.get(position);
            }

            @Override
            public int getCount() {
                return users.size();
            }
        });
        rankingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * One leaderboard entry built from "userName", "userGlobalScore" and "globalPosition"; a
     * missing key throws JSONException.
     */
    class RankInfo {
        String name;
        int    score;
        int    position;
        RankInfo(JSONObject jdata) throws JSONException {
            this.name = jdata.getString("userName");
            this.score = jdata.getInt("userGlobalScore");
            this.position = jdata.getInt("globalPosition");
        }
        /**
         * Entries match only when name, score and position are all equal, so the same name with a
         * different score or position counts as a different entry.
         */
        boolean isEqualUser(RankInfo user) {
            return this.name.equals(user.name)
                    && this.score == user.score
                    && this.position == user.position;
        }
    }

}
