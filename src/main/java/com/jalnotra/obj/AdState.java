/*
 * Holds three integer states for an ad, each starting at 0; the class offers setters for all three
 * but reads back only clickMode.
 */
package com.jalnotra.obj;

/**
 * 
 * @ClassName: AdState 
 * @description 广告状态：加载、展示与点击方式
 */
public class AdState {
	/** 加载状态 */
	private int loadState = 0;
	/** 展示状态 */
	private int showState = 0;
	/** 点击方式：1 直接打开并上报 */
	private int clickMode = 0;

	public final int getClickMode() {
		return clickMode;
	}

	public final void setClickMode(int clickMode) {
		this.clickMode = clickMode;
	}

	public final void setLoadState(int loadState) {
		this.loadState = loadState;
	}

	public final void setShowState(int showState) {
		this.showState = showState;
	}
}
