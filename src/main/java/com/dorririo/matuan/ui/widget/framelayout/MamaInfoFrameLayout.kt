/*
 * Shows an info panel that dismisses itself by shrinking and fading out, and records in the Usage
 * preferences that it has been shown. Each constructor inflates the layout and builds one 300 ms
 * AnimatorSet that drives this view's scaleX, scaleY and alpha from 1 to 0 in parallel. showInfo
 * starts that animation and writes the two flags. Animation callbacks and clicks go to listener
 * objects that receive this layout.
 */
package com.dorririo.matuan.ui.widget.framelayout

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaSharedPreferences
import com.dorririo.matuan.R
import unnamed.MamaInfoAnimatorListener
import unnamed.MamaInfoClickListener
import unnamed.TabListener

class MamaInfoFrameLayout : FrameLayout {
    var listener: TabListener? = null;
    /**
     * Built once per instance and reused by every showInfo call.
     */
    var animator: AnimatorSet? = null


    constructor(context: Context) : super(context) {
        inflate(context, R.layout.view_mama_info, this);
        animator = AnimatorSet().apply { duration = 300L };
        // ObjectAnimator finds the setter from the property name, and scaling uses the view's
        // pivot, which defaults to its centre.
        val scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", 1.0f, 0.0f);
        val scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", 1.0f, 0.0f);
        val alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
        animator?.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        animator?.addListener(MamaInfoAnimatorListener(this));
        setOnClickListener(MamaInfoClickListener(this));
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.view_mama_info, this);
        animator = AnimatorSet().apply { duration = 300L };
        val scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", 1.0f, 0.0f);
        val scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", 1.0f, 0.0f);
        val alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
        animator?.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        animator?.addListener(MamaInfoAnimatorListener(this));
        setOnClickListener(MamaInfoClickListener(this));
    }

    fun showInfo() {
        // Only GONE skips; an INVISIBLE panel still animates and has its flags written.
        if (this.visibility == View.GONE) return;
        animator?.start();
        // Each flag gets its own edit and apply, so these are two separate asynchronous writes:
        // key_show_info becomes 1 and _key_show_atmosphere becomes -1.
        Mama.getPreferences(MamaSharedPreferences.Usage.name).edit()
            .putInt("key_show_info", 1).apply();
        Mama.getPreferences(MamaSharedPreferences.Usage.name).edit()
            .putInt("_key_show_atmosphere", -1).apply();
    }

    fun setonClickResult(listener: TabListener) {
        // Stored for use outside; this class's own code never reads it.
        this.listener = listener;
    }
}
