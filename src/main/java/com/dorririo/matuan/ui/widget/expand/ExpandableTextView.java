/*
 * A RelativeLayout that shows long text cut to a set number of lines with a "展开" (expand) label at
 * the end, and can show the full text with a "收起" (collapse) label. The content view and both
 * labels are stacked, and each label is placed by its left margin against the content view's
 * bottom edge. After each text or state change, a one-shot pre-draw listener is registered. Once
 * the content view is laid out, it either cuts the text and places the expand label, or places the
 * collapse label after the full text. The expanded state is kept in the view's saved state and,
 * through setTextWithExpandState, in a caller-owned map keyed by position.
 */
package com.dorririo.matuan.ui.widget.expand;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorririo.matuan.R;

import java.util.HashMap;

import androidx.core.content.ContextCompat;
import unnamed.DoubleClickTextView;

/**
 * 可收起展开的文本TextView
 */
public class ExpandableTextView extends RelativeLayout {

    /**
     * Callbacks for gestures on the text and for changes made through toggleExpand; which gesture
     * reaches which callback depends on expandable and on isCollapsible.
     */
    public interface ExpandListener {
        void onTextClick();

        void onTextDoubleClick();

        void onTextLongClick();

        void onExpandStateChanged(boolean expanded);
    }

    /**
     * Saved view state that adds only the expanded flag to the parent's state, so a restored view
     * comes back expanded or collapsed and re-truncates on its next layout.
     */
    public static class SaveState extends BaseSavedState {
        public boolean expanded;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // The flag is written boxed as a Boolean through writeValue, and the Parcel
            // constructor must read it back with readValue.
            dest.writeValue(expanded);
        }

        public SaveState(Parcelable superState) {
            super(superState);
        }

        public SaveState(Parcel in) {
            super(in);
            if (in != null) {
                try {
                    // A null class loader is enough for a boxed Boolean; if the read fails or
                    // yields null, expanded stays false and the view restores collapsed.
                    Object res = in.readValue(null);
                    if (res != null) {
                        expanded = (boolean) res;
                    }
                } catch (Throwable tr) {
                }
            }
        }

        public static final Creator<SaveState> CREATOR = new Creator<SaveState>() {
            @Override
            public SaveState createFromParcel(Parcel in) {
                return new SaveState(in);
            }

            @Override
            public SaveState[] newArray(int size) {
                return new SaveState[size];
            }
        };
    }

    /**
     * The text the pre-draw pass last put into the content view: the cut prefix plus "...", or the
     * full text laid out with the collapse label.
     */
    public CharSequence shortSequence;
    /**
     * Field initializers run after super() and before initViews, so both paddings are in pixels by
     * the time the labels are built.
     */
    public int horizontalPadding = (int) dpToPx(1);                     //水平padding
    public int verticalPadding = (int) dpToPx(8);                     //垂直padding
    public DoubleClickTextView contentView;                                            //内容TextView
    public CharSequence fullSequence;
    public TextView expandToggle;                                          //展开标记TextView
    /**
     * Holds a color resource id, not a resolved color; setToggleTextColor resolves it.
     */
    public int toggleTextColor = R.color.CH_2;                                            //标记文字颜色
    public int maxCollapsedLines = 8;                                  //默认收回状态下最大行数
    public int maxLines = Integer.MAX_VALUE;                                              //展开后TextView最大显示行数
    public boolean expandable = true;                                                          //是否可以点击展开
    public boolean expanded = false;                                                      //默认是否是展开的
    /**
     * Set once the text has been cut, and never cleared in this class; it lets the collapse label
     * appear after a later expand.
     */
    public boolean ellipsisApplied = false;                          //是否已折叠显示过
    public boolean unExpandNextLine = true;                                                      //收起标记是否另起一行
    public TextView collapseToggle;
    public boolean showUnExpandText;
    public ExpandListener expandListener;
    /**
     * Registered by onAttachedToWindow, setText and toggleExpand, and removed at the start of each
     * run, so each registration yields one layout pass. Any failure is printed and drawing goes
     * on.
     */
    public ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // 收起，没有点击展开
            try {
                // Unregister first, since setText below changes the layout and would otherwise
                // trigger this listener again on every frame.
                contentView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);

                // 文字布局模型
                Layout layout = contentView.getLayout();

                // 多于最大行数
                if (layout != null && layout.getLineCount() > maxCollapsedLines && !expanded) {
                    ellipsisApplied = true;
                    // 省略标记TextView宽度
                    int toggleWidth = expandToggle.getMeasuredWidth();
                    // Before the label has been measured its width is 0, so it is estimated as the
                    // text width, rounded, plus horizontal padding on both sides.
                    if (toggleWidth == 0) {
                        toggleWidth = (int) (expandToggle.getPaint().measureText(expandToggle.getText().toString()) + 0.5f + horizontalPadding * 2);
                    }
                    float ellipsisWidth = contentView.getPaint().measureText("...") + 0.5f;
                    // 多于设置行数倒数一行的宽度
                    float lastLineWidthWithoutEllipsis = layout.getLineWidth(maxCollapsedLines - 1);

                    // ellipsis居于此行末尾,且预留一部分空间不遮挡文字
                    int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
                    // Cut position on the last visible line: its end offset minus one, which drops
                    // that line's final character to make room for the "...".
                    int start = (layout.getLineEnd(maxCollapsedLines - 1)) - 1;

                    // 超出Layout长度
                    if (layout.getWidth() <= toggleWidth) {
                        setToggleMarginLeft((int) (layout.getLineWidth(maxCollapsedLines - 1) + ellipsisWidth));
                    } else if (lastLineWidthWithoutEllipsis > width - toggleWidth - ellipsisWidth) {
                        // 最后一行不够放toggle的，截断文字
                        start = layout.getOffsetForHorizontal(maxCollapsedLines - 1, width - toggleWidth - ellipsisWidth);
                        setToggleMarginLeft(width - toggleWidth);
                    } else {
                        // 使用添加的...
                        setToggleMarginLeft((int) (layout.getLineWidth(maxCollapsedLines - 1) + ellipsisWidth));
                    }
                    CharSequence contentText = contentView.getText().subSequence(0, start);
                    // Concatenation turns the prefix into a plain String, so spans in the original
                    // text are not carried into the cut form.
                    shortSequence = contentText + "...";
                    contentView.setText(shortSequence, TextView.BufferType.SPANNABLE);
                    expandToggle.setVisibility(View.VISIBLE);
                    collapseToggle.setVisibility(View.GONE);
                } else if ((ellipsisApplied || expanded) && showUnExpandText && layout.getLineCount() > maxCollapsedLines) {
                    int toggleWidth = collapseToggle.getMeasuredWidth();
                    if (toggleWidth == 0) {
                        toggleWidth = (int) (collapseToggle.getPaint().measureText(collapseToggle.getText().toString()) + 0.5f + horizontalPadding);
                    }
                    // 最后一行放不下收起标记时换行
                    float lastLineWidth = layout.getLineWidth(layout.getLineCount() - 1);
                    // If the last line cannot fit the label beside it, or unExpandNextLine asks
                    // for its own line, a newline is appended so the last line is empty.
                    if (lastLineWidth > getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - toggleWidth || unExpandNextLine) {
                        contentView.setText(fullSequence + "\n");
                        // Without a layout after setText, the content view is measured at its
                        // current width with free height so the line queries below have a layout
                        // to read.
                        if (contentView.getLayout() == null) {
                            contentView.measure(MeasureSpec.makeMeasureSpec(contentView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                        }
                        layout = contentView.getLayout();
                    }
                    // On its own line the label starts flush left with padding on the right.
                    // Beside text it gets left padding to keep a gap from the last word.
                    collapseToggle.setPadding(unExpandNextLine ? 0 : horizontalPadding,
                            verticalPadding, unExpandNextLine ? horizontalPadding : 0, verticalPadding);
                    int start = layout.getLineEnd(layout.getLineCount() - 1);
                    // The label goes at the end of the last line; after an appended newline that
                    // line is empty, so the margin is 0 and the label starts on its own row.
                    setUnExpandToggleMarginLeft((int) layout.getLineWidth(layout.getLineCount() - 1));
                    CharSequence contentText = contentView.getText().subSequence(0, start);
                    shortSequence = contentText;
                    contentView.setText(contentText, TextView.BufferType.SPANNABLE);
                    collapseToggle.setVisibility(View.VISIBLE);
                    expandToggle.setVisibility(View.GONE);
                }
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
            // Returning true lets this frame draw; the text change above causes a new layout
            // before the next one.
            return true;
        }
    };

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public ExpandableTextView(Context context) {
        super(context);
        initViews();
    }

    public void setAllTextSize(int unit, float size) {
        contentView.setTextSize(unit, size);
        expandToggle.setTextSize(unit, size);
        collapseToggle.setTextSize(unit, size);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An exact width lets the content fill it; any other mode lets it wrap its text.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            contentView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        } else {
            contentView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
        }

        // The line limit follows expanded on every measure, so changes to expanded, maxLines or
        // maxCollapsedLines take effect at the next requestLayout.
        if (!expanded) {
            contentView.setMaxLines(maxCollapsedLines);
        } else {
            contentView.setMaxLines(maxLines);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Runs the truncation pass for text set before the view was attached, since setText only
        // registers the listener while attached.
        contentView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Removing it here drops any pending pass, so a detached view keeps no reference to the
        // listener through the tree observer.
        contentView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState below.
        SaveState ss = (SaveState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        this.expanded = ss.expanded;

        // Re-measures so onMeasure applies the restored line limit.
        requestLayout();
        //请求刷新
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SaveState ss = new SaveState(superState);
        ss.expanded = this.expanded;
        return ss;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches on the container itself are passed to the content view, so taps on its padding
        // act like taps on the text, and all are consumed.
        contentView.onTouchEvent(event);

        return true;
    }

    public final float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * initialize view componenets
     */
    public final void initViews() {
        //init contentView
        contentView = new DoubleClickTextView(getContext());
        contentView.setIncludeFontPadding(false);
        contentView.setId(R.id.expand_content_view);
        // A plain click is dropped within 800 ms of an expand-label click, so the same tap does
        // not also reach onTextClick.
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandListener != null && System.currentTimeMillis() - lastToggleTime >= 800) {
                    expandListener.onTextClick();
                }
            }
        });
        contentView.setOnDoubleClickListener(v -> onContentDoubleClick(v));
        // Long presses always return true, so no click follows; a non-expandable view reports them
        // as plain clicks.
        contentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!expandable) {
                    if (expandListener != null) {
                        expandListener.onTextClick();
                    }
                    return true;
                }
                if (expandListener != null) {
                    expandListener.onTextLongClick();
                }
                return true;
            }
        });

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        addView(contentView, layoutParams);

        //init expand toggle
        expandToggle = new TextView(getContext());
        expandToggle.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        expandToggle.setIncludeFontPadding(false);
        int normalColor = ContextCompat.getColor(getContext(), R.color.CT_2);
        expandToggle.setTextColor(normalColor);
        int highlightColor = ContextCompat.getColor(getContext(), R.color.CH_2);
        SpannableStringBuilder sp = new SpannableStringBuilder("展开");

        // The span covers the last two characters, which for "展开" is the whole label.
        sp.setSpan(new ForegroundColorSpan(highlightColor), sp.length() - 2, sp.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        expandToggle.setText(sp, TextView.BufferType.SPANNABLE);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The negative bottom margin offsets the label's vertical padding, so its text lines up
        // with the content's last line instead of its padded box.
        layoutParams.bottomMargin = -verticalPadding;
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.expand_content_view);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);

        addView(expandToggle, layoutParams);
        expandToggle.bringToFront();
        expandToggle.setVisibility(View.GONE);
        expandToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onToggleClick(v);
            }
        });

        collapseToggle = new TextView(getContext());
        collapseToggle.setText("收起");
        // Needs collapseToggle already created, since it sets the color of both labels; this
        // overrides the CT_2 base color set on expandToggle.
        setToggleTextColor(toggleTextColor);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = -verticalPadding;
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.expand_content_view);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        addView(collapseToggle, layoutParams);
        collapseToggle.bringToFront();
        collapseToggle.setVisibility(View.GONE);
        collapseToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!expandable) {
                    if (expandListener != null) {
                        expandListener.onTextClick();
                    }
                    return;
                }

                if (collapseToggle.getVisibility() == VISIBLE) {
                    toggleExpand();
                }
            }
        });

        // Runs last because it sets line spacing on all three views.
        setAllLineSpacing(dpToPx(3), 1);
    }

    private void setToggleMarginLeft(int left) {
        MarginLayoutParams lp = (MarginLayoutParams) expandToggle.getLayoutParams();
        lp.leftMargin = left;
        expandToggle.setLayoutParams(lp);
    }

    private void setUnExpandToggleMarginLeft(int left) {
        MarginLayoutParams lp = (MarginLayoutParams) collapseToggle.getLayoutParams();
        lp.leftMargin = left;
        collapseToggle.setLayoutParams(lp);
    }

    public HashMap<Long, Boolean> expandStates;
    public Long currentKey;

    private void onContentDoubleClick(View v) {
        if (!expandable) {
            if (expandListener != null) {
                expandListener.onTextDoubleClick();
            }
            return;
        }
        if (isCollapsible()) {
            toggleExpand();
        } else {
            if (expandListener != null) {
                expandListener.onTextDoubleClick();
            }
        }
    }

    private void onToggleClick(View v) {
        if (!expandable) {
            if (expandListener != null) {
                expandListener.onTextClick();
            }
            return;
        }
        if (expandToggle.getVisibility() == View.VISIBLE) {
            toggleExpand();
            //保存事件发生时间
            lastToggleTime = System.currentTimeMillis();
        }
    }

    public void setLineSpacing(float lineSpacing) {
        contentView.setLineSpacing(lineSpacing, 1.0f);
        expandToggle.setLineSpacing(lineSpacing, 1.0f);
    }

    public void setContentLineSpacing(float add, float spacingMult) {
        contentView.setLineSpacing(add, spacingMult);
        expandToggle.setLineSpacing(add, spacingMult);
    }
    public void setAllLineSpacing(float add, float spacingMult) {
        contentView.setLineSpacing(add, spacingMult);
        expandToggle.setLineSpacing(add, spacingMult);
        collapseToggle.setLineSpacing(add, spacingMult);
    }

    /**
     * For recycled list rows: expanded is read from the shared map under the position, defaulting
     * to collapsed, and is kept unchanged when the map is null.
     */
    public void setTextWithExpandState(CharSequence text, HashMap<Long, Boolean> expandStates, long position) {
        boolean positionChanged = currentKey == null || currentKey.longValue() != position;
        this.expandStates = expandStates;
        this.currentKey = Long.valueOf(position);
        if (expandStates != null) {
            Boolean b = expandStates.get(Long.valueOf(position));
            if (b != null) {
                expanded = b.booleanValue();
            } else {
                expanded = false;
            }
        }

        // If the same collapsed row gets the same text again, the cached short text is shown
        // instead of running the truncation pass again.
        if (!expanded && TextUtils.equals(text, getRealSequence()) && !positionChanged && getShortSequence() != null
                && (text + "").contains(getShortSequence())) {
            contentView.setText(getShortSequence(), TextView.BufferType.SPANNABLE);
            expandToggle.setVisibility(View.VISIBLE);
        } else {
            setText(text);
        }
    }

    /**
     * set TextView's content text
     *
     * @param text text to display
     */
    public void setText(CharSequence text) {
        //重置初始值

        fullSequence = text;
        // Resets the labels so stale margins or visibility from the last text do not show before
        // the new pass places them.
        setToggleMarginLeft(0);
        expandToggle.setVisibility(View.GONE);
        collapseToggle.setVisibility(GONE);

        // When not attached, onAttachedToWindow registers the listener later.
        if (isAttachedToWindow()) {
            contentView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
        if (!expanded && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            contentView.getLetterSpacing();
        }
        //调用TextView的setText
        contentView.setText(text, TextView.BufferType.SPANNABLE);
    }

    /**
     * toggle expand/collapsed state manually
     */
    public void toggleExpand() {
        // Requires the content view to have a layout, since isCollapsible reads its line count.
        if (!isCollapsible()) return;

        // A visible expand label means the text is shown cut, so it is treated as collapsed
        // whatever expanded says.
        if (expandToggle.getVisibility() == VISIBLE) {
            expanded = false;
        }
        if (expanded) {
            expanded = false;
            expandToggle.setVisibility(VISIBLE);
            collapseToggle.setVisibility(GONE);
            // setText hides both labels again; the pre-draw pass then cuts the text and shows the
            // expand label.
            setText(getRealSequence());
        } else {
            expanded = true;
            expandToggle.setVisibility(View.GONE);
            if (isAttachedToWindow()) {
                contentView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
            // The full text goes straight into the content view, keeping the visible labels; the
            // pre-draw pass adds the collapse label when showUnExpandText is set.
            contentView.setText(getRealSequence());
        }

        //请求刷新
        requestLayout();

        // Writes the new state back to the caller's map so a recycled row restores it in
        // setTextWithExpandState.
        if (expandStates != null && currentKey != null) {
            expandStates.put(currentKey, expanded);
        }

        if (expandListener != null) {
            expandListener.onExpandStateChanged(expanded);
        }
    }

    public boolean getIsExpand() {
        // Reads the collapse label's visibility, not expanded, so it stays false when
        // showUnExpandText is off.
        return collapseToggle.getVisibility() == View.VISIBLE;
    }

    /**
     * return whether contentView is collapsible or not
     *
     * @return true contentView is collapsible otherwise false
     */
    public final boolean isCollapsible() {
        // Collapsible if the text has more lines than the limit, or the expand label is showing.
        // Text that fits with no label is not collapsible.
        if (contentView.getLayout().getLineCount() <= maxCollapsedLines && expandToggle.getVisibility() != VISIBLE) {
            return false;
        }

        return true;
    }

    public CharSequence getRealSequence() {
        return fullSequence;
    }

    public CharSequence getShortSequence() {
        return shortSequence;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public TextView getTvContent() {
        return contentView;
    }

    public void setUnExpandText(CharSequence text) {
        if (collapseToggle != null) {
            collapseToggle.setText(text);
        }
    }

    public void setUnExpandClickListener(OnClickListener listener) {
        // Replaces the built-in listener, so this label then no longer calls toggleExpand or
        // checks expandable.
        collapseToggle.setOnClickListener(listener);
    }

    public void setExpandableAction(ExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    public void setTextSize(float size) {
        contentView.setTextSize(size);
        expandToggle.setTextSize(size);
        collapseToggle.setTextSize(size);
    }

    public void setShowUnExpandText(boolean showUnExpandText) {
        this.showUnExpandText = showUnExpandText;
    }

    public void setUnExpandNextLine(boolean nextLine) {
        this.unExpandNextLine = nextLine;
    }

    public void setTypeface(Typeface tf) {
        contentView.setTypeface(tf);
    }

    public void setTextColor(int textColor) {
        // textColor is a color resource id. The expand label is rebuilt with that color over the
        // whole text and CH_2 over its last two characters.
        contentView.setTextColor(ContextCompat.getColor(getContext(), textColor));
        int color2 = ContextCompat.getColor(getContext(), R.color.CH_2);
        SpannableStringBuilder sp = new SpannableStringBuilder("展开");
        sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), textColor)), 0, sp.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        sp.setSpan(new ForegroundColorSpan(color2), sp.length() - 2, sp.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        expandToggle.setText(sp);
    }

    public void setMaxLines(int maxLines) {
        // Stored only; onMeasure applies it while expanded.
        this.maxLines = maxLines;
    }

    public long lastToggleTime = 0;                                                      //上次点击展开的时间
    /**
     * set the ExpandableTextView unCollapsed max lines
     *
     * @param maxLines maxLines
     */
    public void setMaxCollapsedLines(int maxLines) {
        // Stored only; onMeasure and the next pre-draw pass use it, so text already cut keeps its
        // old cut until setText or toggleExpand.
        this.maxCollapsedLines = maxLines;
    }

    public void setToggleTextColor(int colorResource) {
        this.toggleTextColor = colorResource;
        // Sets the base text color only; the span in the expand label's text still decides the
        // color of the characters it covers.
        expandToggle.setTextColor(ContextCompat.getColor(getContext(), colorResource));
        collapseToggle.setTextColor(ContextCompat.getColor(getContext(), colorResource));
    }

    public void setToggleText(CharSequence toggleText) {
        expandToggle.setText(toggleText);
    }

    /**
     * set click listener for togglTextView
     *
     * @param listener toggle onclick listener
     */
    public void setToggleClickListener(OnClickListener listener) {
        // Replaces onToggleClick, so expandable is not checked, toggleExpand is not called, and
        // lastToggleTime is not stamped.
        expandToggle.setOnClickListener(listener);
    }
}
