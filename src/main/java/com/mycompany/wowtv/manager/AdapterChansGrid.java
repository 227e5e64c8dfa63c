/*
 * Shows LoopItem entries as rows, as the grid adapter does, but also marks one row as current. The
 * row at currPosition gets the selected background and every other row gets the plain one.
 * setPositions changes which row is current, and setIsStartup(false) turns on auto-selection: when
 * the current row is attached to the window, the click listener fires as if the row were tapped.
 * Both setters only store a value, so rows already on screen keep their look until the caller has
 * them rebound.
 */
package com.mycompany.wowtv.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mycompany.wowtv.R;
import com.mycompany.wowtv.model.LoopItem;
import com.mycompany.wowtv.utils.Tools;

import java.util.List;

public class AdapterChansGrid extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context ctx;
    private final List<LoopItem> items;
    private AdapterChansGrid.OnItemClickListener mOnItemClickListener;
    private final int layout_id;
    /**
     * Starts at 0, so the first row is drawn selected before setPositions is called.
     */
    private int currPosition = 0;
    /**
     * While this is true, onViewAttachedToWindow does nothing. It stays true until
     * setIsStartup(false) is called.
     */
    private boolean isStartup = true;

    public AdapterChansGrid(Context context, List<LoopItem> items, int layout) {
        this.items = items;
        this.ctx = context;
        this.layout_id = layout;
    }

    public void setOnItemClickListener(final AdapterChansGrid.OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(layout_id, parent, false);
        return new AdapterChansGrid.OriginalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof AdapterChansGrid.OriginalViewHolder) {
            final AdapterChansGrid.OriginalViewHolder vItem = (AdapterChansGrid.OriginalViewHolder) holder;
            final LoopItem objChannel = items.get(position);

            Drawable drawable;
            // The background is chosen on every bind, so a recycled holder always has it reset.
            // For example, with currPosition 3, binding position 3 gives ic_row_selected and every
            // other position gives ic_row.
            if (position == currPosition) {
                drawable = ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.ic_row_selected, null);
            } else {
                drawable = ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.ic_row, null);
            }

            vItem.lyt_parent.setBackground(drawable);

            Tools.displayImageOriginalWithUrl(ctx, vItem.image, objChannel.img);

            vItem.name.setGravity(4);
            vItem.name.setText(objChannel.name);

            // The callback gets the position captured at bind time, together with the item found
            // at that index when the tap happens.
            vItem.lyt_parent.setOnClickListener(view -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, items.get(position), position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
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

    public void setIsStartup(boolean isStartup) {
        this.isStartup = isStartup;
    }

    public void setPositions(int currPosition) {
        this.currPosition = currPosition;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // After startup, a row laid out or scrolled into view fires the listener if its adapter
        // position equals currPosition. For example, with currPosition 5, row 5 fires when
        // attached and other rows do nothing. A listener must already be set before this path can
        // run.
        if (!isStartup) {
            int position = holder.getBindingAdapterPosition();
            if (currPosition == position) {
                mOnItemClickListener.onItemClick(holder.itemView, items.get(position), position);
                currPosition = position;
            }
        }
    }

}
