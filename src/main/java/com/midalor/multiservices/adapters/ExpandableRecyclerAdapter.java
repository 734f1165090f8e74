/*
 * Treats mItemList as the very list the RecyclerView shows and edits it in place. Expanding
 * inserts the parent's children right after its wrapper, and collapsing removes that many entries;
 * each edit is announced with a range notify so that rows animate. Subclasses create and bind the
 * parent and child holders, while the loading and load-more rows are built here. The caller owns
 * both lists and must keep mItemList matching each wrapper's expanded flag.
 */
package com.midalor.multiservices.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midalor.multiservices.ExpandableRecyclerView.ChildViewHolder;
import com.midalor.multiservices.ExpandableRecyclerView.OtherViewHolder;
import com.midalor.multiservices.ExpandableRecyclerView.ParentListItem;
import com.midalor.multiservices.ExpandableRecyclerView.ParentViewHolder;
import com.midalor.multiservices.ExpandableRecyclerView.ParentWrapper;
import com.midalor.multiservices.Model.ChildItem;
import com.midalor.multiservices.R;
import com.midalor.multiservices.interfaces.ActionCallbackInterface;
import com.midalor.multiservices.interfaces.OnLoadMoreListener;

import java.util.List;

/**
 * Shows the caller's flat item list: ParentWrappers, each followed by its children while
 * expanded. A parent's view type 0 is a group row, 2 a loading row and 3 a "load more" row; a tap
 * on a group row shows or hides its children, a tap on "load more" asks for the next page once
 * until {@link #setLoaded()}, and a child with an icon runs its action.
 */
public abstract class ExpandableRecyclerAdapter<PVH extends ParentViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;
    /**
     * Any view type a ParentListItem reports other than 2 or 3 is treated as a group row.
     */
    private static final int TYPE_LOADING = 2;
    private static final int TYPE_LOAD_MORE = 3;

    /**
     * Used only to report a parent's index to ExpandCollapseListener; the adapter never changes
     * this list.
     */
    protected List<? extends ParentListItem> mParentItemList;
    /**
     * A mixed list of ParentWrapper and child objects; any entry that is not a ParentWrapper is
     * shown as a child row.
     */
    protected List<Object> mItemList;
    private ExpandCollapseListener mExpandCollapseListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    private ActionCallbackInterface mActionCallback;
    /**
     * Set by a load-more tap and cleared only by setLoaded; while it is true, further taps do
     * nothing.
     */
    private boolean isLoading;

    public interface ExpandCollapseListener {
        void onListItemExpanded(int position);

        void onListItemCollapsed(int position);
    }

    public ExpandableRecyclerAdapter(Context context, List<? extends ParentListItem> parentItemList,
                                     List<Object> itemList, RecyclerView recyclerView) {
        mParentItemList = parentItemList;
        mItemList = itemList;
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int position, ParentListItem parentListItem);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int position, Object childListItem);

    public void setExpandCollapseListener(ExpandCollapseListener expandCollapseListener) {
        mExpandCollapseListener = expandCollapseListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    public void setActionCallbackListener(ActionCallbackInterface actionCallback) {
        mActionCallback = actionCallback;
    }

    /**
     * Call this once a requested page has been handled; until then, load-more taps are ignored.
     */
    public void setLoaded() {
        isLoading = false;
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = mItemList.get(position);
        if (!(item instanceof ParentWrapper)) {
            return TYPE_CHILD;
        }
        int viewType = ((ParentWrapper) item).getParentListItem().getView_type();
        // For example, view type 2 stays 2, 3 stays 3, and 0 or 5 becomes 0.
        return viewType == TYPE_LOADING || viewType == TYPE_LOAD_MORE ? viewType : TYPE_PARENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_PARENT:
                return onCreateParentViewHolder(parent);
            case TYPE_CHILD:
                return onCreateChildViewHolder(parent);
            case TYPE_LOADING:
                // An anonymous holder, because the spinner row needs no fields and no binding.
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.progressbar, parent, false)) {
                };
            // Reached only for TYPE_LOAD_MORE, since getItemViewType returns only 0 to 3.
            default:
                return new OtherViewHolder(inflater.inflate(R.layout.loadmore, parent, false));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = mItemList.get(position);
        switch (getItemViewType(position)) {
            case TYPE_PARENT:
                final PVH parentViewHolder = (PVH) holder;
                final ParentWrapper wrapper = (ParentWrapper) item;
                // The holder may have been recycled from another parent, so its flag is reset from
                // the wrapper before binding.
                parentViewHolder.setExpanded(wrapper.isExpanded());
                onBindParentViewHolder(parentViewHolder, position, wrapper.getParentListItem());
                // The listener captures this wrapper and is replaced on each bind, so a recycled
                // holder toggles the parent it now shows.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggle(parentViewHolder, wrapper);
                    }
                });
                break;
            case TYPE_CHILD:
                onBindChildViewHolder((CVH) holder, position, item);
                // Only ChildItem rows with an icon get an action label and a click handler; the
                // others have their listener cleared so a recycled row carries no stale action.
                if (item instanceof ChildItem && ((ChildItem) item).getIcon()) {
                    final ChildItem child = (ChildItem) item;
                    ((TextView) holder.itemView.findViewById(R.id.column_value)).setText(child.getAction());
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mActionCallback != null) {
                                mActionCallback.onClick(child.getAction(), child.getId());
                            }
                        }
                    });
                } else {
                    holder.itemView.setOnClickListener(null);
                }
                break;
            case TYPE_LOAD_MORE:
                ((OtherViewHolder) holder).loadmore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isLoading && mOnLoadMoreListener != null) {
                            isLoading = true;
                            mOnLoadMoreListener.onLoadMore();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    private void toggle(PVH parentViewHolder, ParentWrapper wrapper) {
        // Looks the position up now instead of using the bound position, since expansions above
        // may have shifted it; ParentWrapper keeps Object's equals, so indexOf finds this exact
        // wrapper.
        int position = mItemList.indexOf(wrapper);
        List<?> children = wrapper.getChildItemList();
        boolean wasExpanded = wrapper.isExpanded();
        if (wasExpanded) {
            // Relies on the children sitting directly after the wrapper, where the expand branch
            // put them; for example, a wrapper at 4 with 3 children clears indices 5 to 7.
            mItemList.subList(position + 1, position + 1 + children.size()).clear();
            notifyItemRangeRemoved(position + 1, children.size());
        } else {
            mItemList.addAll(position + 1, children);
            notifyItemRangeInserted(position + 1, children.size());
        }
        // The flags flip after the list edit; the holder learns its new state before
        // onExpansionToggled, which receives the old one.
        wrapper.setExpanded(!wasExpanded);
        parentViewHolder.setExpanded(!wasExpanded);
        parentViewHolder.onExpansionToggled(wasExpanded);
        if (mExpandCollapseListener != null) {
            // Reports the index in mParentItemList, not the adapter position, which shifts with
            // every expanded child above.
            int parentIndex = mParentItemList.indexOf(wrapper.getParentListItem());
            if (wasExpanded) {
                mExpandCollapseListener.onListItemCollapsed(parentIndex);
            } else {
                mExpandCollapseListener.onListItemExpanded(parentIndex);
            }
        }
    }
}
