/*
 * Holds the settings the ad managers read: update mode, banner size, and whether interstitials and
 * banners can be closed. Each enum has one value, which is also the field's default, so
 * createDefault and a bare build give the same settings. The Builder changes one instance and
 * build returns that same instance, so a setter called after build still changes the configuration
 * already handed out.
 */
package com.galribex;

import android.content.Context;

/**
 * 
 * @ClassName: InitConfiguration 
 * @description 聚合广告的初始化配置
 */
public class InitConfiguration {
	/** 平台配置的更新方式 */
	public enum UpdateMode {
		EVERYTIME
	}

	/** 横幅尺寸，sizeType 即 BannerAd 的尺寸类型 */
	public enum AdSize {
		BANNER_SMART(0);

		/**
		 * The banner manager passes it as the size type argument of BannerAd; BANNER_SMART gives
		 * 0.
		 */
		public final int sizeType;

		AdSize(int sizeType) {
			this.sizeType = sizeType;
		}
	}

	/** 插屏能否关闭 */
	public enum InstlSwitcher {
		CANCLOSED
	}

	/** 横幅是否显示关闭按钮 */
	public enum BannerSwitcher {
		DEFAULT
	}

	public UpdateMode updateMode = UpdateMode.EVERYTIME;
	public AdSize adSize = AdSize.BANNER_SMART;
	public InstlSwitcher instlSwitcher = InstlSwitcher.CANCLOSED;
	public BannerSwitcher bannerSwitcher = BannerSwitcher.DEFAULT;

	/** 默认配置 */
	public static InitConfiguration createDefault(Context context) {
		return new Builder(context).build();
	}

	public static class Builder {
		private InitConfiguration config = new InitConfiguration();

		/**
		 * The context is neither stored nor used.
		 */
		public Builder(Context context) {
		}

		public Builder setUpdateMode(UpdateMode mode) {
			config.updateMode = mode;
			return this;
		}

		public Builder setAdSize(AdSize size) {
			config.adSize = size;
			return this;
		}

		public Builder setInstlCloseble(InstlSwitcher switcher) {
			config.instlSwitcher = switcher;
			return this;
		}

		public Builder setBannerCloseble(BannerSwitcher switcher) {
			config.bannerSwitcher = switcher;
			return this;
		}

		public InitConfiguration build() {
			return config;
		}
	}
}
