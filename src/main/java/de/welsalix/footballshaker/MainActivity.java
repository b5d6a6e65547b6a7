package de.welsalix.footballshaker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements SensorEventListener {
    // UI Objects
    ImageView imageView_player_1_team;
    ImageView imageView_player_2_team;
    ImageView imageViewHeader;
    ImageView imageViewShare;
    ImageView imageViewShirt;
    ImageView imageViewHelp;
    ImageView imageViewInfo;

    ImageButton imageButtonGo;
    ProgressBar progressBarCountdown;
    ProgressBar progressBarLoadingInventory;
    ImageView imageViewGoal;
    ConstraintLayout constraintLayoutGoalContainer;

    TextView textViewCounter;
    TextView textViewScoreTeam1;
    TextView textViewScoreTeam2;
    TextView textViewScoreboard;

    // Sensor
    private SensorManager mSensorManager;
    Sensor accelerometer;

    // Shared preferences
    SharedPreferences sharedPrefUser;
    SharedPreferences.Editor editor;

    // Variables
    int player_active;
    int player_1_team;
    int player_2_team;
    int duration;
    int shakeStep;
    int scoreShakeUpDownNew;
    int xp100;
    long scoreTotal;

    String countdown;
    int countdownStep;

    String user_id;
    String user_key;

    // Sounds
    MediaPlayer kickPlayer;
    MediaPlayer successPlayer;
    MediaPlayer xpPlayer100;
    MediaPlayer winPlayer;
    MediaPlayer whistlePlayer;
    MediaPlayer stadiumPlayer;

    // Volley
    RequestQueue queue;

    // Control variables
    boolean prepareChallengeRunning = false;
    boolean challengeRunning = false;

    // Counter
    CountDownTimer challengeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Set window flag for keeping screen on all the time to prevent screen from locking while app is active
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Link sensor and request access to get suitable result
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Get shared preferences from local storage
        sharedPrefUser = this.getSharedPreferences("userPref", Context.MODE_PRIVATE);
        editor = sharedPrefUser.edit();

        // Get UI Objects
        imageView_player_1_team = findViewById(R.id.select_team_1);
        imageView_player_2_team = findViewById(R.id.select_team_2);
        player_active = 1;

        imageViewHeader = findViewById(R.id.game_title);
        Glide.with(this)
                .load(R.drawable.header_sootballshaker)
                .into(imageViewHeader);

        imageButtonGo = findViewById(R.id.buttonGo);
        Glide.with(this)
                .load(R.drawable.ball_go)
                .into(imageButtonGo);

        imageViewShare = findViewById(R.id.share);
        Glide.with(this)
                .load(R.drawable.share)
                .into(imageViewShare);

        imageViewInfo = findViewById(R.id.info);
        Glide.with(this)
                .load(R.drawable.info)
                .into(imageViewInfo);

        imageViewShirt = findViewById(R.id.shirt);
        Glide.with(this)
                .load(R.drawable.shirt)
                .into(imageViewShirt);

        imageViewHelp = findViewById(R.id.help);
        Glide.with(this)
                .load(R.drawable.shake_up_down)
                .into(imageViewHelp);

        imageViewGoal = findViewById(R.id.imageViewGoal);
        Glide.with(this)
                .load(R.drawable.goal)
                .into(imageViewGoal);

        textViewCounter = findViewById(R.id.counter);
        textViewScoreTeam1 = findViewById(R.id.scoreShakeTeam1);
        textViewScoreTeam2 = findViewById(R.id.scoreShakeTeam2);
        textViewScoreboard = findViewById(R.id.scoreboard);

        progressBarCountdown = findViewById(R.id.progressBar);
        progressBarLoadingInventory = findViewById(R.id.loadingInventory);

        // Create sounds
        kickPlayer = MediaPlayer.create(this, R.raw.kick2);
        successPlayer = MediaPlayer.create(this, R.raw.jingle96);
        xpPlayer100 = MediaPlayer.create(this, R.raw.xp100);
        winPlayer = MediaPlayer.create(this, R.raw.challenge_win);
        whistlePlayer = MediaPlayer.create(this, R.raw.whistle);
        stadiumPlayer = MediaPlayer.create(this, R.raw.stadium_20sec);

        // Get goal container
        constraintLayoutGoalContainer = findViewById(R.id.goalContainer);

        // Get volley queue
        queue = Volley.newRequestQueue(this);

        // Get user data
        user_id = sharedPrefUser.getString("user_id", "");
        user_key = sharedPrefUser.getString("user_key", "");

        if (user_id.isEmpty()) {
            StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://www.gift-portal.example/androidApp/start",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject responseObject = new JSONObject(response);
                                // Store user ID in local shared preferences
                                editor.putString("user_id", responseObject.getString("id"));
                                editor.commit();

                                // Store user key in local shared preferences
                                editor.putString("user_key", responseObject.getString("key"));
                                editor.commit();

                                // Store user login token in local shared preferences
                                editor.putString("user_login_token", responseObject.getString("login_token"));
                                editor.commit();
                            } catch (JSONException e) {
                                // Do nothing, a new user will be created again the next time
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBarLoadingInventory.setVisibility(View.INVISIBLE);
                    Toast.makeText(getApplicationContext(), getString(R.string.loading_error), Toast.LENGTH_SHORT).show();
                }
            });
            // Add the request to the RequestQueue.
            queue.add(stringRequest);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Get user preferences
        player_1_team = sharedPrefUser.getInt("player_1_team", 0);
        player_2_team = sharedPrefUser.getInt("player_2_team", 0);
        duration = sharedPrefUser.getInt("duration", 10);

        Glide.with(this)
                .load(getResources().getIdentifier("team" + player_1_team, "drawable", getPackageName()))
                .into(imageView_player_1_team);

        Glide.with(this)
                .load(getResources().getIdentifier("team" + player_2_team, "drawable", getPackageName()))
                .into(imageView_player_2_team);

        // Start sensor with the fastest delay
        mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);

        // Change show/hide attributes of ui objects if returning to the game (e.g. from inventory)
        if (imageButtonGo.getVisibility() == View.INVISIBLE) {
            textViewCounter.setVisibility(View.INVISIBLE);
            imageButtonGo.setVisibility(View.VISIBLE);
            progressBarCountdown.setProgress(0);
        }

        // Set the total score
        scoreTotal = sharedPrefUser.getLong("highscoreTotal", 0);

        // Remove possible shirt highlighting from inventory area
        Glide.with(this)
                .load(R.drawable.shirt)
                .into(imageViewShirt);

        // Hide inventory presents loading view and progress bar
        progressBarLoadingInventory.setVisibility(View.INVISIBLE);

        // Hide goal container if showing
        constraintLayoutGoalContainer.setVisibility(View.INVISIBLE);

        // Update active player
        updatePlayerActive();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stop sensor
        mSensorManager.unregisterListener(this);

        // Stop countdown running
        challengeAbort();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Release sounds
        kickPlayer.release();
        successPlayer.release();
        xpPlayer100.release();
        winPlayer.release();
        whistlePlayer.release();
        stadiumPlayer.release();
    }

    public void selectTeam1(View view) {
        // Link to new activity and start
        Intent selectTeamIntent = new Intent(this, selectTeam.class);
        selectTeamIntent.putExtra("PLAYER", "1");
        startActivity(selectTeamIntent);
    }

    public void selectTeam2(View view) {
        // Link to new activity and start
        Intent selectTeamIntent = new Intent(this, selectTeam.class);
        selectTeamIntent.putExtra("PLAYER", "2");
        startActivity(selectTeamIntent);
    }

    public void showInfo(View view) {
        // Link to new activity and start
        Intent helpIntent = new Intent(this, Help.class);
        startActivity(helpIntent);
    }

    public void invite(View view) {
        // Start default android app to share or invite friends
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invitation));
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=de.welsalix.footballshaker");
        startActivity(Intent.createChooser(sendIntent, getString(R.string.invite_action)));
    }

    public void playInventory(View view) {
        // Check internet connection
        if (!isOnline()) {
            // Display "loading error"
            Toast.makeText(getApplicationContext(), getString(R.string.loading_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // Show loading progress bar for inventory presents
        progressBarLoadingInventory.setVisibility(View.VISIBLE);

        // Get user data
        user_id = sharedPrefUser.getString("user_id", "");
        user_key = sharedPrefUser.getString("user_key", "");

        String requestUrl = "https://www.gift-portal.example/androidApp/updateScoreTotal/" + user_id + "/" + user_key + "/" + scoreTotal;

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Hide loading progress bar for inventory presents
                progressBarLoadingInventory.setVisibility(View.INVISIBLE);

                // Link to new activity and start
                Intent inventoryIntent = new Intent(MainActivity.this, Inventory.class);
                startActivity(inventoryIntent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBarLoadingInventory.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), getString(R.string.loading_error), Toast.LENGTH_SHORT).show();
            }
        });

        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    public void highlightInventory() {
        // Highlight the shirt image to imply new presents from the inventory to be unwrapped
        Glide.with(this)
                .load(R.drawable.shirt_plus_highlight)
                .into(imageViewShirt);
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public void challengeStart(View view) {
        // Stage 1 - prepare match
        // Display help message to user
        imageViewHelp.setVisibility(View.VISIBLE);

        // Reset values
        shakeStep = 0;
        scoreShakeUpDownNew = 0;
        xp100 = 100;

        // Initialize and display the counter
        countdown = "" + duration;
        countdownStep = duration;

        progressBarCountdown.setMax(duration);
        progressBarCountdown.setProgress(0);
        textViewCounter.setText(countdown);

        // Remove go button and show counter
        imageButtonGo.setVisibility(View.INVISIBLE);
        textViewCounter.setVisibility(View.VISIBLE);

        // Reset the score for active team
        if (player_active == 1) {
            textViewScoreTeam1.setText("000");
        } else {
            textViewScoreTeam2.setText("000");
        }

        // Update active player
        updatePlayerActive();

        // Play whistle sound
        whistlePlayer.start();

        // Prepare match time
        prepareChallengeRunning = true;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Check if shaking has already started and a counter countdown has to be started
        if (prepareChallengeRunning == true && event.sensor.getType()==Sensor.TYPE_ACCELEROMETER && (event.values[1]<-10 || event.values[1]>19)) {
            // Stage 2 - start match
            challengeTimer = new CountDownTimer(duration*1000, 200) {
                public void onTick(long millisUntilFinished) {
                    // Remaining whole seconds, rounded up
                    countdown =  String.format("%01d", (millisUntilFinished/1000) +1);
                    if (countdownStep > Integer.valueOf(countdown)) {
                        // Play kick sound
                        kickPlayer.start();

                        countdownStep--;

                        textViewCounter.setText(countdown);
                        progressBarCountdown.setProgress(duration - Integer.valueOf(countdown));
                    }
                }

                public void onFinish() {
                    // Stage 3 - finish match
                    challengeAbort();

                    highlightInventory();

                    if (player_active == 1) {
                        // Next is player 2 (away team)
                        winPlayer.start();

                        player_active = 2;
                        // Update active player
                        updatePlayerActive();
                    } else {
                        // It's already player 2 (away team)
                        showGoal();
                    }
                }
            };
            // Start counter
            challengeTimer.start();

            // Match started
            prepareChallengeRunning = false;
            challengeRunning = true;
        }

        // Increase counter points by shaking
        if (challengeRunning == true && event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            // 1. check shake down movement
            if (shakeStep == 0 && event.values[1] < -10) {
                // Upper limit reached
                shakeStep++;
            }

            // 2. check shake up movement
            if (shakeStep == 1 && event.values[1] > 19 ) {
                // Lower limit reached
                if (scoreShakeUpDownNew >= xp100) {
                    // Earn extra xp
                    xpPlayer100.start();
                    xp100 += 100;
                } else if (successPlayer.isPlaying()) {
                    // Stop current sound and replay it
                    successPlayer.seekTo(0);
                } else {
                    // Play boing sound
                    successPlayer.start();
                }

                // Reset step counter
                shakeStep = 0;

                // Increase counter
                scoreShakeUpDownNew++;

                // Update total score
                scoreTotal = scoreTotal + 1;

                // Update points of current player
                if (scoreShakeUpDownNew == 1) {
                    imageViewHelp.setVisibility(View.INVISIBLE);
                }
                if (player_active == 1) {
                    textViewScoreTeam1.setText(String.format("%03d", scoreShakeUpDownNew));
                } else {
                    textViewScoreTeam2.setText(String.format("%03d", scoreShakeUpDownNew));
                }

                // Highlight the ball
                progressBarCountdown.setBackground(getResources().getDrawable(R.drawable.circle_shape_highlight));
                progressBarCountdown.postDelayed(new Runnable() {
                    public void run() {
                        progressBarCountdown.setBackground(getResources().getDrawable(R.drawable.circle_shape));
                    }
                }, 200);
            }
        }
    }

    public void challengeAbort() {
        if (challengeTimer != null) {
            challengeTimer.cancel();
            challengeRunning = false;
        }
        prepareChallengeRunning = false;

        textViewCounter.setVisibility(View.INVISIBLE);
        imageButtonGo.setVisibility(View.VISIBLE);
        imageViewHelp.setVisibility(View.INVISIBLE);
        progressBarCountdown.setProgress(0);

        // Store score points in local storage
        editor.putLong("highscoreTotal", scoreTotal);
        editor.commit();
    }

    public void resetGoals(View view) {
        // Reset goals
        challengeAbort();

        // Hide goal container
        slideDown(constraintLayoutGoalContainer);

        player_active = 1;

        // Update active player
        updatePlayerActive();

        // Reset the scoreboard
        textViewScoreboard.setText("0:0");

        // Reset the score for active team
        textViewScoreTeam1.setText("000");
        textViewScoreTeam2.setText("000");
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void updatePlayerActive() {
        if (player_active == 1) {
            // Hightlight background of player 1
            imageView_player_1_team.setBackgroundResource(R.drawable.border_active);
            imageView_player_2_team.setBackgroundResource(R.drawable.border_standard);

            textViewScoreTeam1.setText("000");
        } else if (player_active == 2) {
            // Hightlight background of player 2
            imageView_player_1_team.setBackgroundResource(R.drawable.border_standard);
            imageView_player_2_team.setBackgroundResource(R.drawable.border_active);

            textViewScoreTeam2.setText("000");
        } else {
            imageView_player_1_team.setBackgroundResource(R.drawable.border_standard);
            imageView_player_2_team.setBackgroundResource(R.drawable.border_standard);
        }
    }

    public void showGoal() {
        player_active = 0;

        // Update active player
        updatePlayerActive();

        // Show goal view
        // Get number of scored points
        int scoreTeam1 =  Integer.parseInt(textViewScoreTeam1.getText().toString());
        int scoreTeam2 =  Integer.parseInt(textViewScoreTeam2.getText().toString());

        // Get scoreboard
        String[] scoreboard = textViewScoreboard.getText().toString().split(":");
        int goalsTeam1 = Integer.parseInt(scoreboard[0]);
        int goalsTeam2 = Integer.parseInt(scoreboard[1]);

        // Is it a goal for team 1 or for team 2?
        if (scoreTeam1 > scoreTeam2) {
            // Team 1 made a goal
            goalsTeam1++;
            imageView_player_1_team.setBackgroundResource(R.drawable.border_winner);
        } else if (scoreTeam2 > scoreTeam1) {
            // Team 2 made a goal
            goalsTeam2++;
            imageView_player_2_team.setBackgroundResource(R.drawable.border_winner);
        } else {
            // Draw is counted as score for each team
            goalsTeam1++;
            imageView_player_1_team.setBackgroundResource(R.drawable.border_winner);
            goalsTeam2++;
            imageView_player_2_team.setBackgroundResource(R.drawable.border_winner);
        }

        // Display update scoreboard
        textViewScoreboard.setText(goalsTeam1 + ":" + goalsTeam2);

        // Play stadium applause sound
        stadiumPlayer.start();

        // Show goal container
        slideUp(constraintLayoutGoalContainer);

        // Prepare for new goal
        player_active = 1;
    }

    public void continueMatch(View view) {
        player_active = 1;

        // Update active player
        updatePlayerActive();

        // Hide goal container
        slideDown(constraintLayoutGoalContainer);
    }

    public void slideUp(final View view){
        view.setTranslationY(view.getHeight());
        view.setVisibility(View.VISIBLE);
        view.animate().translationY(0).setListener(null);
    }

    public void slideDown(final View view){
        view.animate().translationY(view.getHeight()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.INVISIBLE);
            }
        });
    }
}
