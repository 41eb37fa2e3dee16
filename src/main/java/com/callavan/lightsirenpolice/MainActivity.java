/*
 * Runs a full-screen siren-light screen: a menu, a choice of three light patterns and a spinner of
 * siren sounds, then two views that flash while the chosen looping sound plays. onCreate builds
 * fifteen looping MediaPlayers and wires the choice buttons, the play button and the spinner.
 * Pressing play calls setChoose, which starts the flashing and then startMusic. The fields choose
 * and mainScreen are shared with the animation listeners, which keep passing the flash between the
 * lights only while off the main screen and on pattern 2 or 3. Back while the menu is hidden calls
 * backButton, which stops sound and animation and resets the selection.
 */
package com.callavan.lightsirenpolice;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    private GAdv adv;
    private SFun sFun;

    /**
     * Set by setSizes from the default display's metrics.
     */
    private int displayW, displayH;

    /**
     * Selected light pattern, 1 to 3. It is read by setChoose and by both animation listeners, and
     * backButton resets it to 1.
     */
    private int choose = 1;
    /**
     * mainScreen is true until setChoose starts a pattern and again after backButton. The
     * animation listeners check it so that finished or cancelled flashes do not start the other
     * light once the menu is back.
     */
    private boolean startGame = true, mainScreen = true, endGame = false;

    /**
     * Index i holds the player for raw resource siren(i+1), so spinner position n maps to index n
     * - 1.
     */
    private ArrayList<MediaPlayer> siren = new ArrayList<MediaPlayer>();
    private Spinner sound;

    private AlphaAnimation flashAnim_left, flashAnim_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and flags are applied before super.onCreate and setContentView, since
        // requestWindowFeature must come before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // GAdv looks up the banner view in this activity, so it is created only after
        // setContentView.
        adv = new GAdv(MainActivity.this);
        sFun = new SFun(MainActivity.this);

        setSizes();
        setAnim();

        for (int i = 1; i <= 3; i++) {
            // This per-iteration final copy lets each listener capture its own number. It shadows
            // the field, which is therefore assigned through MainActivity.this below.
            final int choose = i;
            int id = getResources().getIdentifier("choose" + i, "id", getPackageName());
            findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.this.choose = choose;

                    // The tapped choice gets full alpha and its highlighted image (suffix _2), and
                    // the other two are dimmed to 0.3 with their plain images.
                    if (choose == 1) {
                        findViewById(R.id.choose1).setAlpha(1.0f);
                        findViewById(R.id.choose2).setAlpha(0.3f);
                        findViewById(R.id.choose3).setAlpha(0.3f);
                        ((ImageView) findViewById(R.id.choose1)).setImageResource(R.mipmap.choose1_2);
                        ((ImageView) findViewById(R.id.choose2)).setImageResource(R.mipmap.choose2_1);
                        ((ImageView) findViewById(R.id.choose3)).setImageResource(R.mipmap.choose3_1);
                    } else if (choose == 2) {
                        findViewById(R.id.choose1).setAlpha(0.3f);
                        findViewById(R.id.choose2).setAlpha(1.0f);
                        findViewById(R.id.choose3).setAlpha(0.3f);
                        ((ImageView) findViewById(R.id.choose1)).setImageResource(R.mipmap.choose1_1);
                        ((ImageView) findViewById(R.id.choose2)).setImageResource(R.mipmap.choose2_2);
                        ((ImageView) findViewById(R.id.choose3)).setImageResource(R.mipmap.choose3_1);
                    } else if (choose == 3) {
                        findViewById(R.id.choose1).setAlpha(0.3f);
                        findViewById(R.id.choose2).setAlpha(0.3f);
                        findViewById(R.id.choose3).setAlpha(1f);
                        ((ImageView) findViewById(R.id.choose1)).setImageResource(R.mipmap.choose1_1);
                        ((ImageView) findViewById(R.id.choose2)).setImageResource(R.mipmap.choose2_1);
                        ((ImageView) findViewById(R.id.choose3)).setImageResource(R.mipmap.choose3_2);
                    }
                }
            });
        }
        for (int i = 1; i <= 15; i++) {
            int idSound = getResources().getIdentifier("siren" + i, "raw", getPackageName());
            // Each player is created once here and reused. Looping keeps a siren going until
            // stopMusic pauses it.
            siren.add(MediaPlayer.create(MainActivity.this, idSound));
            siren.get(i - 1).setLooping(true);
        }
        // The empty listeners make these containers clickable, so taps on them are consumed rather
        // than passed to views behind them.
        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        findViewById(R.id.choose_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        findViewById(R.id.button_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Alpha doubles as the enabled state. It is 1 only while the spinner has a
                // non-zero item, so startMusic then gets a position of at least 1.
                if (view.getAlpha() == 1f)
                    setChoose(choose);
            }
        });

        sound = findViewById(R.id.sound);
        String[] range = getResources().getStringArray(R.array.sound);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_layout, range);
        sound.setAdapter(adapter);
        sound.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 leaves play dimmed, so no pattern can start until a sound is chosen.
                if (i != 0) {
                    findViewById(R.id.button_play).setAlpha(1f);
                } else {
                    findViewById(R.id.button_play).setAlpha(0.3f);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void setSizes() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        displayH = displaymetrics.heightPixels;
        displayW = displaymetrics.widthPixels;

        BitmapDrawable bd1 = (BitmapDrawable) ContextCompat.getDrawable(MainActivity.this, R.mipmap.button1);
        // Height-to-width ratio of the source bitmap, used to keep the button's aspect ratio when
        // its width is scaled.
        float ratio1 = (float) bd1.getBitmap().getHeight() / (float) bd1.getBitmap().getWidth();

        BitmapDrawable bd2 = (BitmapDrawable) ContextCompat.getDrawable(MainActivity.this, R.mipmap.button2);
        float ratio2 = (float) bd2.getBitmap().getHeight() / (float) bd2.getBitmap().getWidth();

        // Both buttons are 30% of the screen height wide. For example, displayH 1080 and a 400x200
        // bitmap (ratio 0.5) give 324 by 162 pixels.
        findViewById(R.id.button1_start).getLayoutParams().width = (int) (displayH * 0.3);
        findViewById(R.id.button1_start).getLayoutParams().height = (int) (displayH * 0.3 * ratio1);
        findViewById(R.id.button2_more).getLayoutParams().width = (int) (displayH * 0.3);
        findViewById(R.id.button2_more).getLayoutParams().height = (int) (displayH * 0.3 * ratio2);
    }


    public void setAnim() {
        // Both animations fade from 0 to 1 and, with REVERSE, back again on each repeat. fillAfter
        // holds the final alpha after the last run.
        flashAnim_left = new AlphaAnimation(0.0f, 1.0f);
        flashAnim_left.setFillAfter(true);
        flashAnim_left.setRepeatMode(AlphaAnimation.REVERSE);
        flashAnim_left.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // For patterns 2 and 3 the lights take turns: when one light's burst ends, the
                // other light starts. Pattern 1 is excluded and instead runs both lights on
                // infinite repeats.
                if (!mainScreen && (choose == 2 || choose == 3))
                    findViewById(R.id.light2).startAnimation(flashAnim_right);
            }
        });

        flashAnim_right = new AlphaAnimation(0.0f, 1.0f);
        flashAnim_right.setFillAfter(true);
        flashAnim_right.setRepeatMode(AlphaAnimation.REVERSE);
        flashAnim_right.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                if (!mainScreen && (choose == 2 || choose == 3))
                    findViewById(R.id.light1).startAnimation(flashAnim_left);
            }
        });
    }

    public void startGame(View v) {
        findViewById(R.id.menu).setVisibility(View.INVISIBLE);
        // Hiding the menu is what onBackPressed later checks to decide whether back returns to the
        // menu or leaves the activity.
        adv.showAD(100);

        if (startGame) {
            startGame = false;
        }
    }

    public void moreGames(View v) {
        try {
            // The market scheme opens the store app. If no activity handles it, the web search URL
            // is opened instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SampleStudio")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:OtherStudio")));
        }
    }

    Handler recordH = new Handler();
    Runnable recordR = new Runnable() {
        @Override
        public void run() {

        }
    };

    private void backButton() {
        findViewById(R.id.menu).setVisibility(View.VISIBLE);
        findViewById(R.id.inner_layout).setVisibility(View.VISIBLE);
        adv.showAD(100);

        stopMusic();
        // mainScreen is set before the animations are cancelled below, so any end callback they
        // raise sees it and does not start the other light again.
        mainScreen = true;
        endGame = false;
        sound.setSelection(0);
        // Restores the selection screen to its initial state: pattern 1 highlighted and play
        // dimmed.
        choose = 1;

        ((ImageView) findViewById(R.id.choose1)).setImageResource(R.mipmap.choose1_2);
        ((ImageView) findViewById(R.id.choose2)).setImageResource(R.mipmap.choose2_1);
        ((ImageView) findViewById(R.id.choose3)).setImageResource(R.mipmap.choose3_1);

        findViewById(R.id.choose1).setAlpha(1.0f);
        findViewById(R.id.choose2).setAlpha(0.3f);
        findViewById(R.id.choose3).setAlpha(0.3f);
        findViewById(R.id.button_play).setAlpha(0.3f);

        findViewById(R.id.light1).clearAnimation();
        findViewById(R.id.light2).clearAnimation();
        if (flashAnim_left != null)
            flashAnim_left.cancel();
        if (flashAnim_right != null)
            flashAnim_right.cancel();
    }

    private void setChoose(int choose) {
        // Hidden while a pattern runs; backButton makes it visible again.
        findViewById(R.id.inner_layout).setVisibility(View.INVISIBLE);

        if (choose == 1) {
            findViewById(R.id.light1).setBackgroundColor(getResources().getColor(R.color.red_color));
            findViewById(R.id.light2).setBackgroundColor(getResources().getColor(R.color.blue_color));
            // Pattern 1 is red and blue, each 300 ms per fade and repeating forever. Light2 starts
            // 300 ms after light1, so it fades in while light1 fades out: light1 peaks at 300 ms
            // and light2 at 600 ms.
            flashAnim_left.setDuration(300L);
            flashAnim_right.setDuration(300L);
            flashAnim_left.setRepeatCount(Animation.INFINITE);
            flashAnim_right.setRepeatCount(Animation.INFINITE);
            findViewById(R.id.light1).startAnimation(flashAnim_left);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.light2).startAnimation(flashAnim_right);
                }
            }, 300);
        } else if (choose == 2) {
            findViewById(R.id.light1).setBackgroundColor(getResources().getColor(R.color.red_color));
            findViewById(R.id.light2).setBackgroundColor(getResources().getColor(R.color.red_color));
            // Pattern 2 is both red with 100 ms fades. Repeat count 3 gives four runs (in, out,
            // in, out), so each burst lasts 400 ms and ends dark before the listener hands over to
            // the other light.
            flashAnim_left.setDuration(100L);
            flashAnim_right.setDuration(100L);
            flashAnim_left.setRepeatCount(3);
            flashAnim_right.setRepeatCount(3);
            findViewById(R.id.light1).startAnimation(flashAnim_left);
        } else if (choose == 3) {
            findViewById(R.id.light1).setBackgroundColor(getResources().getColor(R.color.blue_color));
            findViewById(R.id.light2).setBackgroundColor(getResources().getColor(R.color.blue_color));
            // Pattern 3 is both blue. Repeat count 5 gives six runs, a 600 ms burst per light,
            // which also ends dark.
            flashAnim_left.setDuration(100L);
            flashAnim_right.setDuration(100L);
            flashAnim_left.setRepeatCount(5);
            flashAnim_right.setRepeatCount(5);
            findViewById(R.id.light1).startAnimation(flashAnim_left);
        }

        // spinner item 0 is a placeholder, item n plays siren n
        startMusic(sound.getSelectedItemPosition());
        // From here on, the listeners chain bursts when the first one ends.
        mainScreen = false;
    }

    private void startMusic(int sound) {
        // Pausing every player first leaves at most one siren sounding. Because stopMusic pauses
        // rather than stops, seekTo(0) makes the chosen siren play from its beginning.
        stopMusic();
        if (!siren.get(sound - 1).isPlaying())
            if (siren.get(sound - 1) != null) {
                siren.get(sound - 1).seekTo(0);
                siren.get(sound - 1).start();
            }
    }

    private void stopMusic() {
        // Pausing rather than stopping keeps each player prepared, so startMusic can restart it
        // without preparing it again.
        for (int i = 0; i < siren.size(); i++) {
            if (siren.get(i).isPlaying())
                if (siren.get(i) != null)
                    siren.get(i).pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume does not restart the sound; a siren plays again only after another setChoose.
        stopMusic();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The players hold native decoders, so they are freed with the activity.
        for (int i = 0; i < siren.size(); i++) {
            if (siren.get(i) != null)
                siren.get(i).release();
        }
    }

    @Override
    public void onBackPressed() {
        // A hidden menu means a pattern screen is showing, so back returns to the menu through
        // backButton instead of closing the activity.
        if (findViewById(R.id.menu).getVisibility() == View.INVISIBLE) {
            backButton();
        } else {
            super.onBackPressed();
        }
    }
}
