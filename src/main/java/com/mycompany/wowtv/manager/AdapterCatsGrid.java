/*
 * Binds a list of LoopItem entries to rows inflated from a layout the caller chooses, showing each
 * entry's name and image and passing row taps to an optional listener. The constructor fixes the
 * list, context and layout. setOnItemClickListener can be called at any time, because the tap
 * handler reads the listener only when a tap happens. The list is kept by reference, so a caller
 * that changes it must notify the adapter itself.
 */
package com.mycompany.wowtv.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mycompany.wowtv.R;
import com.mycompany.wowtv.model.LoopItem;
import com.mycompany.wowtv.utils.Tools;

import java.util.List;

public class AdapterCatsGrid extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context ctx;
    private final List<LoopItem> items;
    private AdapterCatsGrid.OnItemClickListener mOnItemClickListener;
    private final int layout_id;

    public AdapterCatsGrid(Context context, List<LoopItem> items, int layout) {
        this.items = items;
        this.ctx = context;
        this.layout_id = layout;
    }

    public void setOnItemClickListener(final AdapterCatsGrid.OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // The layout must contain views with the ids image, name and lyt_parent, which the holder
        // looks up. Passing false leaves attaching the view to the RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(layout_id, parent, false);
        return new AdapterCatsGrid.OriginalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof AdapterCatsGrid.OriginalViewHolder) {
            final AdapterCatsGrid.OriginalViewHolder vItem = (AdapterCatsGrid.OriginalViewHolder) holder;
            final LoopItem objChannel = items.get(position);

            vItem.name.setText(objChannel.name);
            Tools.displayImageOriginalWithUrl(ctx, vItem.image, objChannel.img);

            // The listener is read inside the click rather than at bind time, so a listener set
            // after binding still gets taps. With no listener set, the tap is ignored.
            vItem.lyt_parent.setOnClickListener(view -> {
                if (mOnItemClickListener == null) {
                    return;
                }
                mOnItemClickListener.onItemClick(view, items.get(position), position);
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the list size directly, so an empty list shows no rows.
        return items.size();
    }

    public interface OnItemClickListener {

        void onItemClick(View view, LoopItem obj, int position);

    }

    public static class OriginalViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView name;
        public View lyt_parent;

        public OriginalViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image);
            name = v.findViewById(R.id.name);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }

    }
}
