// Stand-in for androidx.recyclerview (an AAR on a registry that can't be reached): a vertical list that really
// creates a holder for each item of its adapter and binds it, rebinds on a change, and scrolls to a position.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ScrollView {
    private final LinearLayout items;
    private Adapter adapter;
    private final List<ViewHolder> holders = new ArrayList<>();
    /**
     * Stored only: items are always stacked vertically, whatever layout manager is set.
     */
    private LayoutManager layoutManager;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        addView(items, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }

        public final int getBindingAdapterPosition() {
            return position;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<RecyclerView> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView view : observers) view.populate();
        }

        public final void notifyItemChanged(int position) {
            for (RecyclerView view : observers) view.rebind(position);
        }

        void attach(RecyclerView view) {
            observers.add(view);
        }
    }

    public abstract static class LayoutManager {
    }

    public static class LinearLayoutManager extends LayoutManager {
        public LinearLayoutManager(Context context) {
        }
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public Adapter getAdapter() {
        return adapter;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        // The previous adapter is never detached, and a null adapter throws here, while the
        // library accepts null.
        adapter.attach(this);
        populate();
    }

    @SuppressWarnings("unchecked")
    void populate() {
        items.removeAllViews();
        holders.clear();
        // Every item gets its own holder at once and none is recycled, while the library creates
        // holders only for items on screen and reuses them.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ViewHolder holder = adapter.onCreateViewHolder(items, adapter.getItemViewType(i));
            holder.position = i;
            adapter.onBindViewHolder(holder, i);
            holders.add(holder);
            items.addView(holder.itemView);
        }
    }

    @SuppressWarnings("unchecked")
    void rebind(int position) {
        if (position >= 0 && position < holders.size()) adapter.onBindViewHolder(holders.get(position), position);
    }

    /** The holder shown for the position, or null. */
    public ViewHolder findViewHolderForAdapterPosition(int position) {
        // Any position that has been bound returns its holder here, while the library returns null
        // for items not laid out on screen.
        return position >= 0 && position < holders.size() ? holders.get(position) : null;
    }

    public void scrollToPosition(int position) {
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        if (holder != null) scrollTo(0, holder.itemView.getTop());
    }
}
