/*
 * Runs show and hide animations on one weakly held view and reports the outcome through
 * shownSignal and hiddenSignal, both dispatched with null. fadeIn, fadeOut and pulse set the
 * shared animating flag and only stop clears it, so callbacks that run after stop skip their
 * visibility change and signal, or end the pulse loop. collapseView shrinks the layout height
 * through a ValueAnimator kept in heightAnimator for stop to cancel, while expand slides the view
 * down into place. stop also recurses into the children list.
 */
package app.eraser.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import rs.lib.mp.Log;

import rs.lib.event.EventSignal;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import yo.app.R;

public class ViewAnimationHelper {
    /**
     * Set by fadeIn, fadeOut and pulse, cleared only in stop; while it is true pulse refuses to
     * start.
     */
    private boolean animating;
    private List<ViewAnimationHelper> children = new ArrayList<>();
    /**
     * Milliseconds for fadeIn and fadeOut; fadeOutAndHide uses 500 and collapseView 200.
     */
    private long fadeDuration = 200;
    /**
     * Only the latest collapse animator is kept, so stop cancels just that one.
     */
    private ValueAnimator heightAnimator;
    public EventSignal hiddenSignal = new EventSignal<>();
    public EventSignal shownSignal = new EventSignal<>();
    /**
     * Milliseconds for expand only; changed through setSlideDuration.
     */
    private long slideDuration = 300;
    /**
     * Only pulse and stop check for a collected view; the other methods expect it to still exist.
     */
    private WeakReference<View> viewRef;

    public ViewAnimationHelper(View view) {
        this.viewRef = new WeakReference<>(view);
    }

    private void expandView(View view) {
        int height = view.getHeight();
        // A view that has not been laid out reports 0; then nothing animates and shownSignal is
        // not sent.
        if (height == 0) {
            Log.logf("AnimationHelper::", "expandView. Nothing to expand. Height is zero for %s", view);
            return;
        }
        // Starts one full height above its place, e.g. a 120 px view is drawn from -120 to 0;
        // TranslateAnimation moves the drawing, not the layout.
        TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, -height, 0.0f);
        animation.setDuration(this.slideDuration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation2) {
            }

            @Override
            public void onAnimationEnd(Animation animation2) {
                ViewAnimationHelper.this.shownSignal.dispatch(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation2) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Static, so it neither reads nor sets animating and sends no signal; the view turns GONE only
     * when the 500 ms linear fade ends.
     */
    public static void fadeOutAndHide(final View view) {
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_out);
        animation.setDuration(500L);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    public void collapseView() {
        final View view = this.viewRef.get();
        // Captured once and used as both the start value and the value restored after hiding, e.g.
        // 200 px shrinks to 0 over 200 ms, then goes back to 200 while GONE.
        final int height = view.getHeight();
        ValueAnimator animator = ValueAnimator.ofInt(height, 0);
        // Each frame writes the animated height into the layout params and reapplies them so the
        // view is laid out again.
        animator.addUpdateListener(valueAnimator -> {
            int intValue = (Integer) valueAnimator.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = intValue;
            view.setLayoutParams(layoutParams);
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.GONE);
                // restore the original height once the view is hidden
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = height;
                view.setLayoutParams(layoutParams);
                ViewAnimationHelper.this.hiddenSignal.dispatch(null);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }
        });
        animator.setDuration(200L);
        this.heightAnimator = animator;
        animator.start();
    }

    public void expand() {
        expandView(this.viewRef.get());
    }

    public void fadeIn() {
        final View view = this.viewRef.get();
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_in);
        animation.setDuration(this.fadeDuration);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                if (!ViewAnimationHelper.this.animating) {
                    return;
                }
                view.setVisibility(View.VISIBLE);
                ViewAnimationHelper.this.shownSignal.dispatch(null);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view was shown and shownSignal sent at the start; the end sends nothing.
            }
        });
        // Stays INVISIBLE until onAnimationStart, which shows it and sends shownSignal unless stop
        // has already cleared animating.
        view.setVisibility(View.INVISIBLE);
        this.animating = true;
        view.startAnimation(animation);
    }

    public void fadeOut() {
        final View view = this.viewRef.get();
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_out);
        animation.setDuration(this.fadeDuration);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After stop the view keeps its visibility and no hiddenSignal is sent.
                if (!ViewAnimationHelper.this.animating) {
                    return;
                }
                view.setVisibility(View.INVISIBLE);
                ViewAnimationHelper.this.hiddenSignal.dispatch(null);
            }
        });
        // Unlike fadeIn, the view is left as it is while fading; it becomes INVISIBLE only at the
        // end.
        this.animating = true;
        view.startAnimation(animation);
    }

    public void setSlideDuration(long duration) {
        this.slideDuration = duration;
    }

    private void log(String message, Object... args) {
    }

    public void pulse() {
        final View view = this.viewRef.get();
        // Since only stop clears animating, a pulse requested after any fade does nothing until
        // stop is called.
        if (view == null || this.animating) {
            return;
        }
        Context context = view.getContext();
        final Animation scaleUp = AnimationUtils.loadAnimation(context, R.anim.scale_up);
        scaleUp.setInterpolator(new AccelerateInterpolator());
        final Animation scaleDown = AnimationUtils.loadAnimation(context, R.anim.scale_down);
        scaleDown.setInterpolator(new DecelerateInterpolator());
        scaleUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setAnimation(scaleDown);
                scaleDown.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // keeps alternating between scaling up and down until stopped
        scaleDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The loop only ends here, after a scale-down; once animating is false it sends
                // hiddenSignal without changing the view's visibility.
                if (ViewAnimationHelper.this.animating) {
                    view.setAnimation(scaleUp);
                    scaleUp.start();
                    return;
                }
                ViewAnimationHelper.this.hiddenSignal.dispatch(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.setAnimation(scaleUp);
        this.animating = true;
        scaleUp.start();
    }

    public void stop() {
        log("stop");
        // Cleared first so callbacks triggered by the cancels below already see the helper as
        // stopped.
        this.animating = false;
        ValueAnimator valueAnimator = this.heightAnimator;
        if (valueAnimator != null) {
            // ValueAnimator.cancel also fires onAnimationEnd, so a cancelled collapse still hides
            // the view, restores its height and sends hiddenSignal.
            valueAnimator.cancel();
            this.heightAnimator = null;
        }
        View view = this.viewRef.get();
        if (view != null) {
            view.clearAnimation();
        }
        // Children are stopped after this view, each recursing into its own children.
        Iterator<ViewAnimationHelper> it = this.children.iterator();
        while (it.hasNext()) {
            it.next().stop();
        }
    }
}
