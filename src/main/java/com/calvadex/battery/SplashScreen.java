/*
 * Shows a two-stage animated splash and then opens MainActivity. The first animation plays on the
 * background layout. Its end listener hides that layout and starts the second animation on the
 * other layout. The second animation's end listener hides that layout, closes the splash and
 * launches MainActivity. Each stage starts only when the previous animation ends, so the two never
 * overlap.
 */
package com.calvadex.battery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

public class SplashScreen extends Activity {
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        final RelativeLayout backLayout = (RelativeLayout)findViewById(R.id.splash_back);
        final RelativeLayout eclairLayout = (RelativeLayout)findViewById(R.id.splash_eclair);
        //récupération des animations
        Animation a = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fondu);
        //démarrage de l'animation
        backLayout.startAnimation(a);
        // Only the end callback does anything. Nesting the second listener inside it is what makes
        // the stages run one after the other.
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                // GONE removes the faded background from layout, so it cannot reappear once its
                // animation is over.
                backLayout.setVisibility(View.GONE);
                Animation a2 = AnimationUtils.loadAnimation(getBaseContext(),R.anim.splashbackanime);
                eclairLayout.startAnimation(a2);
                a2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        eclairLayout.setVisibility(View.GONE);
                        // Calling finish() takes the splash off the back stack, so pressing Back
                        // in MainActivity does not return to it.
                        finish();
                        Intent i = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(i);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

    }
}
