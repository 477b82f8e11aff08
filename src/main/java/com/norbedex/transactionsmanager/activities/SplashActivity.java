/*
 * Shows a splash screen in which a logo image fades in while an animator loaded from resources
 * plays on the same image, both running for 1800 ms. When that loaded animator ends, its listener
 * opens ListActiveDealsActivity and finishes this activity, so going back does not return to the
 * splash.
 */
package com.norbedex.transactionsmanager.activities;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.norbedex.transactionsmanager.R;

/**
 * This is splash screen activity, it shows a logo image fading in and rotating on an axis, then opens the active deals list.
 */
public class SplashActivity extends Activity {

    /*
     * Fields
     */

    private static final String TAG = "SplashActivity";

    private ImageView mIvLeosLogo;
    private ObjectAnimator mAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mIvLeosLogo = (ImageView) findViewById(R.id.iv_leos_logo);

        mAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.animation_leos_logo_flip);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Intent menuIntent = new Intent(getApplicationContext(), ListActiveDealsActivity.class);
                startActivity(menuIntent);
                // Finishing removes the splash from the back stack.
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // The four alpha values give three equal segments of 600 ms each within 1800 ms: 0 to 0.2,
        // then 0.2 to 0.6, then 0.6 to 1.0.
        ObjectAnimator visibilityAnimation = ObjectAnimator.ofFloat(mIvLeosLogo, "alpha", 0.0f, 0.2f, 0.6f, 1.0f);
        visibilityAnimation.setDuration(1800).start();
        mAnimator.setTarget(mIvLeosLogo);
        // This replaces any duration set in the animator resource, so the loaded animator ends
        // together with the fade.
        mAnimator.setDuration(1800);
        mAnimator.start();

    }
}
