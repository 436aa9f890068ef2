/*
 * A timer step that carries a released fling of the picker wheel onward, taking a few pixels off
 * the wheel's totalScrollY on each run and posting a redraw. The speed is capped at 2000 either
 * way and eased by 20 toward zero each run. Once it is 20 or less, the wheel's scheduled future is
 * cancelled and MSG_FLING_END is posted.
 */
package com.altetro.rebirth.view.pickerview.lib;

import java.util.TimerTask;

final class InertiaTimerTask extends TimerTask {

	final float velocityY;
	final WheelView loopView;
	/**
	 * Integer.MAX_VALUE marks that the first run has not yet set the starting speed.
	 */
	float currentVelocity = Integer.MAX_VALUE;

	InertiaTimerTask(WheelView loopview, float initialVelocity) {
		super();
		this.loopView = loopview;
		this.velocityY = initialVelocity;
	}

	@Override
	public final void run() {
		if (currentVelocity == Integer.MAX_VALUE) {
			//开始惯性循环
			if (Math.abs(velocityY) > 2000F) {  //手指松开屏幕时速度大于2000
				if (velocityY > 0.0F) {
					currentVelocity = 2000F;
				} else {
					currentVelocity = -2000F;
				}
			} else {
				currentVelocity = velocityY;
			}
		}
		//速度在0-20之间时停止滑行
		if (Math.abs(currentVelocity) >= 0.0F && Math.abs(currentVelocity) <= 20F) {
			loopView.cancelFuture();
			loopView.handler.sendEmptyMessage(WheelView.MSG_FLING_END);
		} else {
			// Pixels per run are speed times 10 over 1000, e.g. 2000 moves 20 px, then 1980 moves
			// 19.
			int i = (int) ((currentVelocity * 10F) / 1000F); //速度大于20时 每次刷新 实现动画

			//改变绘制起点y坐标、重新绘制
			loopView.totalScrollY -= i;
			if (!loopView.isLoop) {//不循环滑行
				float itemHeight = loopView.maxTextHeight * 1.8f;
				if (loopView.totalScrollY <= (int) ((-loopView.initPosition) * itemHeight)) {
					//滚动到最上边界、速度减为40 避免卡顿
					currentVelocity = 40F;
					loopView.totalScrollY = (int) ((-loopView.initPosition) * itemHeight);
				} else if (loopView.totalScrollY >= (int) ((loopView.getItemsCount() - 1 - loopView.initPosition) * itemHeight)) {
					//滚动到最底部边界、速度减为40
					loopView.totalScrollY = (int) ((loopView.getItemsCount() - 1 - loopView.initPosition) * itemHeight);
					currentVelocity = -40F;
				}
			}
			if (currentVelocity < 0.0F) {
				//产生向下的加速度 使其减速至0
				currentVelocity = currentVelocity + 20F;
			} else {
				currentVelocity = currentVelocity - 20F;
			}
			loopView.handler.sendEmptyMessage(WheelView.MSG_INVALIDATE);
		}

	}
}
