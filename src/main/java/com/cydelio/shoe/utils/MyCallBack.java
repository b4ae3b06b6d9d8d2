package com.cydelio.shoe.utils;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.cydelio.shoe.adapter.PostArticleImgAdapter;

import java.util.Collections;
import java.util.List;

/**
 * Drag handling for the publish screen's photo grid. A dragged photo swaps places with the
 * tiles it passes (never with the "add" tile, which stays last). Dragging a photo down until its
 * bottom edge reaches the bottom of the grid's parent puts it in delete state; releasing it there
 * removes that path from the shared list.
 */
public class MyCallBack extends ItemTouchHelper.Callback {

    private static final String PATH_ADD = "add";

    public interface DragListener {
        /** Whether the dragged photo is over the delete area. */
        void deleteState(boolean isDelete);

        /** True when a drag starts, false when it has ended. */
        void dragState(boolean isStart);

        /** Called at the end of every drag. */
        void clearView();

        /** Called after a photo was dropped on the delete area and removed. */
        void onRemoved();
    }

    private final PostArticleImgAdapter adapter;
    private final List<String> images;
    private DragListener dragListener;
    /** Delete state of the current drag. */
    private boolean inDelete;

    public MyCallBack(PostArticleImgAdapter adapter, List<String> images) {
        this.adapter = adapter;
        this.images = images;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    private boolean isAddTile(int position) {
        return position >= 0 && position < images.size() && PATH_ADD.equals(images.get(position));
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (isAddTile(viewHolder.getAdapterPosition())) {
            return makeMovementFlags(0, 0);
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        return !isAddTile(target.getAdapterPosition());
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (from < 0 || to < 0 || isAddTile(from) || isAddTile(to)) {
            return false;
        }
        // Step by step, so the tiles in between shift by one place.
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(images, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(images, i, i - 1);
            }
        }
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Swipe is not enabled.
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Drags are started by the screen's own long-press handler.
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            inDelete = false;
            if (dragListener != null) {
                dragListener.dragState(true);
                dragListener.deleteState(false);
            }
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // The delete state follows the finger only while the drag is live; after release it
        // keeps the last value so clearView knows where the photo was dropped.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && isCurrentlyActive) {
            boolean delete = isOverDeleteArea(recyclerView, viewHolder.itemView, dY);
            if (delete != inDelete) {
                inDelete = delete;
                if (dragListener != null) {
                    dragListener.deleteState(delete);
                }
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    /** Whether the item's bottom edge, moved by dY, is at or below the bottom of the grid's parent. */
    private boolean isOverDeleteArea(RecyclerView recyclerView, View itemView, float dY) {
        View area = recyclerView.getParent() instanceof View ? (View) recyclerView.getParent() : recyclerView;
        int[] rvLocation = new int[2];
        int[] areaLocation = new int[2];
        recyclerView.getLocationInWindow(rvLocation);
        area.getLocationInWindow(areaLocation);
        float itemBottom = rvLocation[1] + itemView.getBottom() + dY;
        int areaBottom = areaLocation[1] + area.getHeight();
        return itemBottom >= areaBottom;
    }

    @Override
    public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
        // A photo dropped for deletion does not fly back to its place first.
        if (inDelete) {
            return 0;
        }
        return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (inDelete) {
            inDelete = false;
            int position = viewHolder.getAdapterPosition();
            if (position >= 0 && position < images.size() && !isAddTile(position)) {
                images.remove(position);
                adapter.notifyItemRemoved(position);
                if (dragListener != null) {
                    dragListener.onRemoved();
                }
            }
        }
        if (dragListener != null) {
            dragListener.dragState(false);
            dragListener.clearView();
        }
    }
}
