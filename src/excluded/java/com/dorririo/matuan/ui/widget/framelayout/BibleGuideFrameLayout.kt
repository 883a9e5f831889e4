/*
 * Overlays a guide on one tab: it inflates a dimming view, a hint image and a circular hit area,
 * all hidden at first. A caller first calls showGuide with the tab view, which picks the hint
 * image and waits for the current thread's message queue to go idle before reading the tab's
 * on-screen bounds. setGuidePosition then shows the overlay, hands the tab's centre to
 * BibleGuideView for the hole, and moves the image and circle with margins. Screen coordinates are
 * used directly as margins, so they line up only when this layout's top-left sits at the screen
 * origin.
 */
package com.dorririo.matuan.ui.widget.framelayout

import android.content.Context
import android.content.res.Resources
import android.os.Looper
import android.os.MessageQueue
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.dorririo.matuan.R
import com.dorririo.matuan.ui.tabs.Tab
import unnamed.BgViewClickListener
import unnamed.BibleGuideClickListener
import unnamed.Logger
import unnamed.MathUtils
import unnamed.TabListener

class BibleGuideFrameLayout : FrameLayout {
    var tabid: Tab.TabId = Tab.TabId.TabIndex
    /**
     * Stored by setonClickResult; this class's own code never reads it.
     */
    var listener: TabListener? = null
    /**
     * Only Gravity.LEFT changes placement in setGuidePosition; any other value centres the hint
     * image over the tab.
     */
    var gravity = Gravity.CENTER;
    lateinit var bgGuide: BibleGuideView;
    lateinit var imageGuide: ImageView;
    lateinit var bgView: View;


    constructor(context: Context) : super(context) {
        inflate(context, R.layout.view_bible_guide, this);
        bgGuide = findViewById(R.id.bg_guide);
        imageGuide = findViewById(R.id.image_guide);
        bgView = findViewById(R.id.bg_circle)
        setOnClickListener(BibleGuideClickListener(this));
        bgView.setOnClickListener(BgViewClickListener(this));
        // Both guide views stay hidden until setGuidePosition makes them visible, so nothing shows
        // before the tab is measured.
        bgGuide.visibility = View.INVISIBLE;
        imageGuide.visibility = View.INVISIBLE;
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.view_bible_guide, this);
        bgGuide = findViewById(R.id.bg_guide);
        imageGuide = findViewById(R.id.image_guide);
        bgView = findViewById(R.id.bg_circle)
        setOnClickListener(BibleGuideClickListener(this));
        bgView.setOnClickListener(BgViewClickListener(this));
        bgGuide.visibility = View.INVISIBLE;
        imageGuide.visibility = View.INVISIBLE;
    }


    fun setonClickResult(listener: TabListener) {
        this.listener = listener;
    }

    fun showGuide(tab: View, tabid: Tab.TabId, gravity: Int) {
        this.tabid = tabid;
        this.gravity = gravity;
        // TabIndex gets the home image; TabBible and every other id share the bible image.
        val imageRes = when (tabid) {
            Tab.TabId.TabIndex -> {
                R.drawable.bg_guide_home_view;
            }
            Tab.TabId.TabBible -> {
                R.drawable.bg_guide_bible_view;
            }
            else -> {
                R.drawable.bg_guide_bible_view;
            }
        }
        imageGuide.setImageResource(imageRes);
        // Position the guide once the tab has been laid out
        Looper.myQueue().addIdleHandler(object : MessageQueue.IdleHandler {
            override fun queueIdle(): Boolean {
                val location = IntArray(2);
                tab.getLocationOnScreen(location)
                val width = tab.width;
                val height = tab.height;
                setGuidePosition(location[0], location[1], width, height)
                // Returning false removes the handler after this single run, so later idle moments
                // don't move the guide again.
                return false
            }
        });


    }

    fun setGuidePosition(left: Int, top: Int, width: Int, height: Int) {
        bgGuide.visibility = View.VISIBLE;
        imageGuide.visibility = View.VISIBLE;
        // Centre of the tab in screen pixels, e.g. left 100 and width 80 give centerX 140.0.
        val centerX = left + width / 2f;
        val centerY = top + height / 2f;
        Logger.i("setGuidePosition", "left = $left top = $top width = $width height = $height");
        bgGuide.setCenter(centerX, centerY);


        val imageParams = imageGuide.layoutParams as LayoutParams;
        if (gravity == Gravity.LEFT) {
            // Passes the tab's left edge and 3dp converted to pixels with the system display
            // metrics to MathUtils.max.
            imageParams.leftMargin = MathUtils.max(
                left, TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 3f, Resources.getSystem().displayMetrics
                ).toInt()
            );
        } else {
            // Centres the image on the tab using its layout width; width 120 with centerX 140.0
            // gives a margin of 80.
            imageParams.leftMargin = (centerX - imageParams.width / 2f).toInt();
        }
        // Lifts the image 75dp above the tab's top edge, so it sits over the tab rather than on
        // it.
        imageParams.topMargin = top - TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 75f, Resources.getSystem().displayMetrics
        ).toInt();
        imageGuide.layoutParams = imageParams;

        val bgParams = bgView.layoutParams as LayoutParams;
        // Centres the 56dp circle on the tab, matching BibleGuideView's 28dp radius; the pixel
        // size is truncated then halved with integer division, e.g. at density 2.75, 56dp is 154
        // px, half is 77, so centerX 140.0 gives a margin of 63.
        bgParams.leftMargin = (centerX - TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 56f, Resources.getSystem().displayMetrics
        ).toInt() / 2).toInt();
        bgParams.topMargin = (centerY - TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 56f, Resources.getSystem().displayMetrics
        ).toInt() / 2).toInt();
        bgView.layoutParams = bgParams;
    }

}
