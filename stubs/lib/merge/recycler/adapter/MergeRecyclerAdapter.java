package lib.merge.recycler.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the merge-recycler-adapter library, which is not served on Maven Central: one
 * RecyclerView adapter that shows its child adapters one after another. Positions, view types and
 * change notices of each child are mapped onto the merged list.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class MergeRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<RecyclerView.Adapter> adapters = new ArrayList<>();
    /** Merged view type i stands for {child adapter index, the child's own view type}. */
    private final List<int[]> viewTypes = new ArrayList<>();

    public void addAdapter(final RecyclerView.Adapter adapter) {
        adapters.add(adapter);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(offsetOf(adapter) + positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(offsetOf(adapter) + positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(offsetOf(adapter) + positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
        notifyDataSetChanged();
    }

    /** Number of merged rows before the first row of the given child. */
    private int offsetOf(RecyclerView.Adapter adapter) {
        int offset = 0;
        for (RecyclerView.Adapter child : adapters) {
            if (child == adapter) {
                break;
            }
            offset += child.getItemCount();
        }
        return offset;
    }

    /** Index of the child holding the merged position; position is then rebased on that child. */
    private int childIndexOf(int[] position) {
        for (int i = 0; i < adapters.size(); i++) {
            int count = adapters.get(i).getItemCount();
            if (position[0] < count) {
                return i;
            }
            position[0] -= count;
        }
        throw new IndexOutOfBoundsException("No row at this position");
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (RecyclerView.Adapter child : adapters) {
            count += child.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] local = {position};
        int child = childIndexOf(local);
        int childType = adapters.get(child).getItemViewType(local[0]);
        for (int i = 0; i < viewTypes.size(); i++) {
            if (viewTypes.get(i)[0] == child && viewTypes.get(i)[1] == childType) {
                return i;
            }
        }
        viewTypes.add(new int[]{child, childType});
        return viewTypes.size() - 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int[] type = viewTypes.get(viewType);
        return adapters.get(type[0]).onCreateViewHolder(parent, type[1]);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] local = {position};
        int child = childIndexOf(local);
        adapters.get(child).onBindViewHolder(holder, local[0]);
    }
}
