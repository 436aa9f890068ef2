/*
 * A timer step that eases the picker wheel by a given pixel offset, adding a tenth of the distance
 * left to totalScrollY on each run and posting a redraw. When one pixel or less is left, a
 * non-looping wheel is clamped to its first or last item, the scheduled future is cancelled and
 * MSG_SELECTED is posted.
 */
package com.altetro.rebirth.view.pickerview.lib;

import java.util.TimerTask;

final class SmoothScrollTimerTask extends TimerTask {
	
	final WheelView loopView;
	/**
	 * Integer.MAX_VALUE marks the first run, which loads offset as the distance left.
	 */
	int realTotalOffset = Integer.MAX_VALUE;
	int realOffset = 0;
	int offset;

	SmoothScrollTimerTask(WheelView loopview, int offset) {
		super();
		this.loopView = loopview;
		this.offset = offset;
	}

	@Override
	public final void run() {

		if (realTotalOffset == Integer.MAX_VALUE) {
			realTotalOffset = offset;
		}

		//把要滚动的范围细分成10小份，按10小份单位来重绘
		realOffset = (int) ((float) realTotalOffset * 0.1F);

		// With 25 left it moves 2 px; with 9 left the tenth truncates to 0, so one pixel of the
		// same sign moves instead.
		if (realOffset == 0) { //每小份像素值为0，则按1处理
			if(realTotalOffset < 0) {
				realOffset = -1;
			} else {
				realOffset = 1;
			}
		}
		if (Math.abs(realTotalOffset) <= 1) { //滚动完毕，关闭定时器，发信息给Handler复位
			if (!loopView.isLoop) {
				// Item rows are 1.8 times maxTextHeight, the same bounds the fling task uses.
				float itemHeight = loopView.maxTextHeight * 1.8f;
				if (loopView.totalScrollY <= (int) ((-loopView.initPosition) * itemHeight)) {
					//滚动到最上边界
					loopView.totalScrollY = (int) ((-loopView.initPosition) * itemHeight);
					loopView.handler.sendEmptyMessage(WheelView.MSG_INVALIDATE);
				} else if (loopView.totalScrollY >= (int) ((loopView.getItemsCount() - 1 - loopView.initPosition) * itemHeight)) {
					//滚动到最底部边界
					loopView.totalScrollY = (int) ((loopView.getItemsCount() - 1 - loopView.initPosition) * itemHeight);
					loopView.handler.sendEmptyMessage(WheelView.MSG_INVALIDATE);
				}
			}
			loopView.cancelFuture();
			loopView.handler.sendEmptyMessage(WheelView.MSG_SELECTED);
		} else {
			//改变totalScrollY值，再重绘
			loopView.totalScrollY = loopView.totalScrollY + realOffset;
			loopView.handler.sendEmptyMessage(WheelView.MSG_INVALIDATE);
			realTotalOffset = realTotalOffset - realOffset;
		}

	}
}
