/*
 * Replaces DrawerLayout's own measuring. The layout takes its exact given size. Content children,
 * with no gravity, fill it minus their margins. Drawer children, LEFT or RIGHT once layout
 * direction is resolved, are measured with a quarter of the width held back. Any other child
 * gravity makes measuring throw, and describeGravity only builds text for an exception message.
 */
package com.quavalio.powerapp.chagacokr.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * A DrawerLayout whose drawers are measured so that they take at most
 * three quarters of the layout's width.
 */
public class HALFDrawerLayout extends DrawerLayout{
    public HALFDrawerLayout(Context context) {
        super(context);
    }

    public HALFDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HALFDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * LEFT is tested before RIGHT; a value matching neither comes back as hex, so TOP (0x30) gives
     * "30".
     */
    static String describeGravity(int gravity) {
        if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            return "LEFT";
        }
        if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            return "RIGHT";
        }
        return Integer.toHexString(gravity);
    }

    boolean isContentView(View child) {
        return ((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity == Gravity.NO_GRAVITY;
    }

    /**
     * START and END are resolved against the child's layout direction first, so START in a
     * right-to-left layout counts as RIGHT; any bit shared with LEFT or RIGHT, CENTER_HORIZONTAL
     * included, marks a drawer.
     */
    boolean isDrawerView(View child) {
        final int gravity = ((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity;
        final int absGravity = Gravity.getAbsoluteGravity(gravity,child.getLayoutDirection());
        return (absGravity & (Gravity.LEFT | Gravity.RIGHT)) != 0;
    }

    int getDrawerGravity(View drawerView) {
        final int gravity = ((DrawerLayout.LayoutParams) drawerView.getLayoutParams()).gravity;
        return Gravity.getAbsoluteGravity(gravity, drawerView.getLayoutDirection());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Only exact sizes are accepted; a wrap_content or unspecified parent makes this throw
        // before any child is measured.
        if(widthMode != MeasureSpec.EXACTLY || heightMode != MeasureSpec.EXACTLY) {
            throw new IllegalArgumentException("DrawerLayout must be measured with MeasureSpec.EXACTLY.");
        }

        setMeasuredDimension(widthSize, heightSize);

        final int childCount = getChildCount();

        for(int i=0;i < childCount;i++){
            final View child = getChildAt(i);
            if(child.getVisibility() == GONE) continue;

            final DrawerLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();

            int childWidthSpec;
            int childHeightSpec;
            if (isContentView(child)) {
                // Content views get measured at exactly the layout's size.
                childWidthSpec = MeasureSpec.makeMeasureSpec(widthSize - lp.leftMargin - lp.rightMargin,
                        MeasureSpec.EXACTLY);
                childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize - lp.topMargin - lp.bottomMargin,
                        MeasureSpec.EXACTLY);
            } else if (isDrawerView(child)) {
                // With a 1080-wide layout and no margins, 270 is held back: a match_parent drawer
                // gets exactly 810, wrap_content at most 810, and a fixed width is used as given.
                final int drawerAxis = getDrawerGravity(child) & (Gravity.LEFT | Gravity.RIGHT);
                if ((0 & drawerAxis) != 0) {
                    throw new IllegalStateException("Child drawer has absolute gravity " +
                            describeGravity(drawerAxis) + " but this " + "already has a " +
                            "drawer view along that edge");
                }
                // A quarter of the width is reserved so the drawer never covers the whole layout.
                childWidthSpec = getChildMeasureSpec(widthMeasureSpec, (int) (widthSize/4.0f) + lp.leftMargin + lp.rightMargin, lp.width);
                // Height subtracts only the vertical margins, so a match_parent drawer spans the
                // full height.
                childHeightSpec = getChildMeasureSpec(heightMeasureSpec, lp.topMargin + lp.bottomMargin, lp.height);
            } else {
                // A child whose gravity has only vertical bits, such as TOP, is neither content
                // nor drawer, and measuring stops here.
                throw new IllegalStateException("Child " + child + " at index " + i + " does not have a valid layout_gravity - must be Gravity.LEFT, Gravity.RIGHT or Gravity.NO_GRAVITY");
            }
            child.measure(childWidthSpec, childHeightSpec);
        }

    }
}
