package com.calmetix.market.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A header shown above the first item of a vertical RecyclerView and scrolled with it.
 * It is laid over the list (both put in a new FrameLayout in the list's place), the first
 * item is pushed down by the header's height, and the header follows the first item.
 */
public class RecyclerViewHeader extends FrameLayout {

    private RecyclerView recyclerView;

    public RecyclerViewHeader(Context context) {
        super(context);
    }

    /**
     * Creates a header holding the views of a layout
     */
    public static RecyclerViewHeader fromXml(Context context, int layoutRes) {
        RecyclerViewHeader header = new RecyclerViewHeader(context);
        View.inflate(context, layoutRes, header);
        return header;
    }

    /**
     * Puts the header on top of the list
     */
    public void attachTo(RecyclerView recycler) {
        recyclerView = recycler;
        // The list must already have a parent. The frame takes its index and layout params so the
        // parent lays it out as before.
        ViewGroup parent = (ViewGroup) recycler.getParent();
        int index = parent.indexOfChild(recycler);
        ViewGroup.LayoutParams params = recycler.getLayoutParams();
        parent.removeView(recycler);
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(recycler, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the list, so the header is drawn above it.
        frame.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        parent.addView(frame, index, params);

        recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    // Only adapter position 0 gets the gap. Before the header is measured its
                    // height is 0, and onSizeChanged refreshes it.
                    outRect.top = getHeight();
                }
            }
        });
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                followFirstItem();
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // the first item's offset depends on the header's height
        post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after the current layout pass. attachTo must have run before
                // the header gets a size.
                recyclerView.invalidateItemDecorations();
            }
        });
    }

    private void followFirstItem() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        View first = layoutManager.findViewByPosition(0);
        if (first != null) {
            // The decorated top includes the gap, so after a 30 px scroll the header sits at -30.
            setTranslationY(layoutManager.getDecoratedTop(first));
        } else if (layoutManager.getItemCount() == 0) {
            // With an empty list the header stays at the top.
            setTranslationY(0);
        } else {
            // Once the first item is recycled the header is moved fully out of view above the
            // list.
            setTranslationY(-getHeight());
        }
    }
}
