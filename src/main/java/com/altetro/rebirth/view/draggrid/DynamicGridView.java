/*
 * Drags a grid cell to a new place. A non-null hover bitmap means a drag is in progress, and
 * dragPosition is the adapter index where the dragged item sits now. startEditMode snapshots the
 * cell and hides it. While hover exists, the intercept and touch handlers take every event: they
 * move the bitmap by the finger's deltas and ask the adapter to reorder when the finger crosses
 * another cell. layoutChildren keeps the moved item's new cell hidden, and dispatchDraw paints the
 * bitmap over the children. Up or cancel ends the drag.
 */
package com.altetro.rebirth.view.draggrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * GridView whose cells can be dragged to a new place. startEditMode(position) (from a long press)
 * lifts that cell under the finger; moving over another cell asks the adapter to reorder, and
 * lifting the finger drops it and tells the OnDropListener.
 */
public class DynamicGridView extends GridView {

	public interface OnDropListener {
		void onActionDrop();
	}

	private OnDropListener dropListener;
	private BitmapDrawable hover;
	private int dragPosition = INVALID_POSITION;
	private float touchX, touchY;

	public DynamicGridView(Context context) {
		super(context);
	}

	public DynamicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDropListener(OnDropListener listener) {
		dropListener = listener;
	}

	public void startEditMode(int position) {
		// Children exist only for visible rows, so the child index is offset by the first visible
		// position. For example, position 7 with first visible 4 is child 3. An off-screen
		// position gives null and nothing happens.
		View cell = getChildAt(position - getFirstVisiblePosition());
		if (cell == null || cell.getWidth() == 0 || cell.getHeight() == 0) {
			return;
		}
		// The size check above is needed because Bitmap.createBitmap rejects a zero width or
		// height.
		Bitmap bitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
		cell.draw(new Canvas(bitmap));
		hover = new BitmapDrawable(getResources(), bitmap);
		// An alpha of 200 out of 255 leaves the lifted copy slightly see-through.
		hover.setAlpha(200);
		hover.setBounds(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom());
		dragPosition = position;
		cell.setVisibility(INVISIBLE);
		// Stops parent scrolling views from taking the rest of the gesture away from the drag.
		getParent().requestDisallowInterceptTouchEvent(true);
		invalidate();
	}

	public void stopEditMode() {
		hover = null;
		dragPosition = INVALID_POSITION;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(VISIBLE);
		}
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Records the point here too, so the first onTouchEvent delta after the steal is measured
		// from a fresh point, not a stale one.
		touchX = ev.getX();
		touchY = ev.getY();
		return hover != null || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The delta is taken before touchX and touchY are overwritten; it moves the hover by
		// exactly how far the finger moved since the last event.
		float dx = ev.getX() - touchX, dy = ev.getY() - touchY;
		touchX = ev.getX();
		touchY = ev.getY();
		if (hover == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			hover.setBounds(hover.getBounds().left + (int) dx, hover.getBounds().top + (int) dy, hover.getBounds().right + (int) dx, hover.getBounds().bottom + (int) dy);
			// The target is the cell under the finger, not under the hover's centre.
			int target = pointToPosition((int) touchX, (int) touchY);
			if (target != INVALID_POSITION && target != dragPosition && getAdapter() instanceof DynamicGridAdapterInterface
					&& ((DynamicGridAdapterInterface) getAdapter()).canReorder(target)) {
				((DynamicGridAdapterInterface) getAdapter()).reorderItems(dragPosition, target);
				// The dragged item now sits at target, so later reorders move the same item. For
				// example, dragging from 2 over 5 calls reorderItems(2,5), and the next move
				// starts from 5.
				dragPosition = target;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The drag state is cleared and every cell made visible before the listener runs.
			stopEditMode();
			if (dropListener != null) {
				dropListener.onActionDrop();
			}
			break;
		default:
			break;
		}
		// Consuming every event while dragging keeps the grid from scrolling or clicking under the
		// finger.
		return true;
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// After a reorder the dragged item sits at dragPosition; its cell stays hidden under the hover.
		for (int i = 0; hover != null && i < getChildCount(); i++) {
			getChildAt(i).setVisibility(getFirstVisiblePosition() + i == dragPosition ? INVISIBLE : VISIBLE);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children so the lifted cell stays on top.
		super.dispatchDraw(canvas);
		if (hover != null) {
			hover.draw(canvas);
		}
	}
}
