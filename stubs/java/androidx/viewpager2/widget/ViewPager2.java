// Stand-in for androidx.viewpager2 (an AAR on a registry that can't be reached): pages of a RecyclerView adapter,
// the current one shown.
package androidx.viewpager2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;

public class ViewPager2 extends FrameLayout {
    private final RecyclerView pages;
    private int currentItem;

    public ViewPager2(Context context) {
        this(context, null);
    }

    public ViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new RecyclerView(context);
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        pages.setAdapter(adapter);
        setCurrentItem(0);
    }

    public RecyclerView.Adapter getAdapter() {
        return pages.getAdapter();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Shows that page alone. */
    public void setCurrentItem(int item) {
        currentItem = item;
        for (int i = 0; pages.findViewHolderForAdapterPosition(i) != null; i++) {
            pages.findViewHolderForAdapterPosition(i).itemView.setVisibility(i == item ? VISIBLE : GONE);
        }
    }
}
