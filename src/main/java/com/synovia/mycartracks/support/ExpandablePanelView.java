/*
 * Builds a panel from two child views, a handle and a content view, whose ids are read from layout
 * attributes in the constructor and resolved in onFinishInflate. The content starts at the
 * collapsed height. Each tap on the handle hands the handle, the content, the duration and both
 * heights to the listener, then flips the expanded flag. onMeasure re-measures the content's
 * natural height on each pass. It also hides the handle's parent when the content is shorter than
 * the collapsed height. The static accessors expose this state to outside code, such as a
 * listener.
 */
package com.synovia.mycartracks.support;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.heartbeat.CompositeCallbacks;
import app.panel.DefaultExpandListener;
import app.util.StyleableAttrs;

public class ExpandablePanelView extends LinearLayout {
    /**
     * Resource ids of the two children, fixed at construction; they are looked up only after
     * inflation, since the children do not exist yet in the constructor.
     */
    private final int mHandleId;
    private final int mContentId;
    private View mHandle;
    private View mContent;
    private boolean mExpanded = false;
    private int mCollapsedHeight = 0;
    private int mContentHeight = 0;
    private int mAnimationDuration = 0;
    /**
     * Replaced in the constructor by setOnExpandListener, so every constructed panel starts with a
     * DefaultExpandListener.
     */
    private ViewStateListener mListener = new CompositeCallbacks(10);

    public ExpandablePanelView(Context context) {
        this(context, null);
    }

    /**
     * The constructor for the View expects to have two other views as its children.
     * These ids are used to determine which
     * child will be the handle and which views are the content.
     *
     * @param context the Context object
     * @param attrs   the custom layout attributes
     */
    public ExpandablePanelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a =
                context.obtainStyledAttributes(attrs, StyleableAttrs.ExpandablePanelView, 0, 0);
        // Attributes are read by index into StyleableAttrs.ExpandablePanelView: index 1 gives the
        // collapsed height in pixels (default 0) and index 0 the duration (default 500).
        mCollapsedHeight = (int) a.getDimension(1, 0);
        mAnimationDuration = a.getInteger(0, 500);
        // 必須属性チェック
        final int handleId = a.getResourceId(3, 0);
        if (handleId == 0) {
            throw new IllegalArgumentException("The handle attribute is required and must refer "
                    + "to a valid child.");
        }
        final int contentId = a.getResourceId(2, 0);
        if (contentId == 0) {
            throw new IllegalArgumentException("The content attribute is required and must refer "
                    + "to a valid child.");
        }
        mHandleId = handleId;
        mContentId = contentId;
        a.recycle();
        // 展開時の処理を登録
        setOnExpandListener(new DefaultExpandListener(10));
    }

    public static int getAnimationDuration(ExpandablePanelView expandablePanelView) {
        return expandablePanelView.mAnimationDuration;
    }

    public static int getCollapsedHeight(ExpandablePanelView expandablePanelView) {
        return expandablePanelView.mCollapsedHeight;
    }

    public static View getContent(ExpandablePanelView expandablePanelView) {
        return expandablePanelView.mContent;
    }

    public static int getContentHeight(ExpandablePanelView expandablePanelView) {
        return expandablePanelView.mContentHeight;
    }

    public static boolean isExpanded(ExpandablePanelView expandablePanelView) {
        return expandablePanelView.mExpanded;
    }

    public static View getHandle(ExpandablePanelView expandablePanelView) {
        return expandablePanelView.mHandle;
    }

    public static ViewStateListener getListener(ExpandablePanelView expandablePanelView) {
        return expandablePanelView.mListener;
    }

    /**
     * Changes only the flag, without calling the listener, so the next tap on the handle chooses
     * its action from this value.
     */
    public static void setExpanded(ExpandablePanelView expandablePanelView, boolean expanded) {
        expandablePanelView.mExpanded = expanded;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // findViewById searches this view's descendants, so the handle and content may be nested,
        // not only direct children.
        mHandle = findViewById(mHandleId);
        if (mHandle == null) {
            throw new IllegalArgumentException("The handle attribute is must refer to an"
                    + " existing child.");
        }

        mContent = findViewById(mContentId);
        if (mContent == null) {
            throw new IllegalArgumentException("The content attribute must refer to an"
                    + " existing child.");
        }
        // Starts the panel collapsed by forcing the content's layout height to the collapsed
        // height, matching mExpanded's initial false.
        ViewGroup.LayoutParams layoutParams = mContent.getLayoutParams();
        layoutParams.height = mCollapsedHeight;
        mContent.setLayoutParams(layoutParams);
        // The listener is called with the current state before the flag flips; for example, a
        // collapsed panel calls onExpand and then records mExpanded as true.
        mHandle.setOnClickListener(v -> {
                    if (mExpanded) {
                        mListener.onCollapse(mHandle, mContent, mAnimationDuration,
                                mContentHeight, mCollapsedHeight);
                        mExpanded = false;
                    } else {
                        mListener.onExpand(mHandle, mContent, mAnimationDuration, mContentHeight,
                                mCollapsedHeight);
                        mExpanded = true;
                    }
                }
        );
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // UNSPECIFIED lets the content report its full natural height, unbounded by the parent;
        // that height is what the listener receives as the expanded size.
        mContent.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
        mContentHeight = mContent.getMeasuredHeight();
        // When nothing would be revealed by expanding, e.g. natural height 80 against a collapsed
        // height of 120, the handle's parent is set to GONE; otherwise it is shown.
        if (mContentHeight < mCollapsedHeight) {
            ((View) mHandle.getParent()).setVisibility(View.GONE);
        } else {
            ((View) mHandle.getParent()).setVisibility(View.VISIBLE);
        }
        // The normal LinearLayout measurement runs afterwards, so the visibility change above is
        // taken into account in this same pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sets the amount of time that the expand/collapse animations should last.
     *
     * @param duration Time in milliseconds.
     */
    public void setAnimationDuration(int duration) {
        // Only the field changes; the new value is used on the next tap.
        mAnimationDuration = duration;

    }

    /**
     * Sets the height of the view when it is in the collapsed state.
     *
     * @param height Height in pixels.
     */
    public void setCollapsedHeight(int height) {
        // The content's layout height is set from this value only in onFinishInflate, so a later
        // call changes the height passed to the listener and the onMeasure comparison but does not
        // resize the content at once.
        mCollapsedHeight = height;

    }

    /**
     * Sets the listener to be notified when this widget is opened or closed.
     *
     * @param onExpandListener The listener object to notify.
     */
    public void setOnExpandListener(ViewStateListener onExpandListener) {
        mListener = onExpandListener;
    }

}
