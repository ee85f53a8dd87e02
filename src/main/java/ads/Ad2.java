/*
 * Places ads into the host Activity using settings read from the app manifest's meta-data. init
 * stores the Context and parses the dash-separated "dir" and "scale" values into static fields. It
 * then sets up the ad managers through startAD, and on the UI thread calls addBanner and
 * addScreen, which both read those fields. The Context must be an Activity, since each path casts
 * it. Field 3 of "dir" chooses the ad types: 1 gives only the timed interstitials, 0 only the
 * banner, and any other value both. showFullScreen and popWidow use the same static state, so init
 * has to run before them.
 */
package ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.galribex.InitConfiguration;
import com.galribex.InitConfiguration.AdSize;
import com.galribex.InitConfiguration.BannerSwitcher;
import com.galribex.InitConfiguration.InstlSwitcher;
import com.galribex.InitConfiguration.UpdateMode;
import com.galribex.interfaces.AdViewInstlListener;
import com.galribex.manager.AdViewBannerManager;
import com.galribex.manager.AdViewInstlManager;
import com.galribex.manager.AdViewNativeManager;
import com.galribex.manager.AdViewSpreadManager;
import com.jalnotra.notify.AdUtils;

import java.io.IOException;
import java.io.InputStream;

public class Ad2 {

    static Context context;
    static Object name;
    static String key;
    static AlertDialog dialog;
    /**
     * Dash-separated manifest value: fields 0 and 1 place the banner, field 2 sets the first
     * interstitial delay, and field 3 chooses which ads appear.
     */
    static String dir;
    static int isShowFull;
    static boolean isShow = false;
    private static int isShowList;
    private static Object scale;
    private static String scaleX;
    private static String scaleY;
    private static int time;
    static FrameLayout bannerLayout;
    /**
     * popWidow shows its dialog only when this equals 143000, and it starts at 3000.
     */
    static int nums = 3000;

    static boolean isStart = false;

    public static void init(Context cs) {
        context = cs;

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_CONFIGURATIONS);
        } catch (NameNotFoundException e1) {
            e1.printStackTrace();
        }


        name = packageInfo.applicationInfo.metaData.get("feiwo");
        Object dirs = packageInfo.applicationInfo.metaData.get("dir");
        dir = dirs.toString();
        key = packageInfo.applicationInfo.metaData.get("adkey").toString();
        // With dir "1-1-3-2", time becomes 3 and isShowList becomes 2, so both the banner and the
        // interstitials are shown.
        time = Integer.parseInt(dir.split("-")[2]);
        isShowList = Integer.parseInt(dir.split("-")[3]);
        final Activity aa = (Activity) context;

        scale = packageInfo.applicationInfo.metaData.get("scale");
        // scale holds "X-Y", for example "1.0-1.2", and addBanner applies the two parts to the
        // banner view's scale factors.
        scaleX = scale.toString().split("-")[0];
        scaleY = scale.toString().split("-")[1];

        // The managers must be initialized with the key before addBanner and addScreen request ads
        // from them.
        startAD(aa, new String[]{key});

        // Both additions create and attach views, so they run on the UI thread.
        aa.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addBanner();
                addScreen();

            }
        });
    }


    public static void addBanner() {
        if (isShowList != 1) {
            final Activity aa = (Activity) context;

            bannerLayout = new FrameLayout(context);
            // Height is 48 dp converted to pixels and rounded: at density 2.0 that is 48*2+0.5 =
            // 96.5, which truncates to 96.
            LayoutParams layoutParams = new LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, (int) (48 * aa.getResources().getDisplayMetrics().density + 0.5f));
            String up = "0", down = "0";
            // A dir with fewer than two fields leaves the banner at the default top placement.
            try {
                String[] dirs = dir.split("-");
                up = dirs[0];
                down = dirs[1];
            } catch (Exception e) {
                up = "0";
            }
            // A first dir field of "1" moves the banner to the bottom. A second field of "1"
            // centres it and "2" aligns it right, each ORed into the vertical gravity.
            layoutParams.gravity = Gravity.TOP;
            if (up.equals("1")) {
                layoutParams.gravity = Gravity.BOTTOM;
            }

            if (down.equals("1")) {
                layoutParams.gravity = layoutParams.gravity | Gravity.CENTER_HORIZONTAL;
            } else if (down.equals("2")) {
                layoutParams.gravity = layoutParams.gravity | Gravity.RIGHT;
            }

            layoutParams.topMargin = 0;

            // The asset image becomes a nearly transparent backdrop (alpha 30 of 255). If it
            // cannot be read, bs stays null and the layout gets no background.
            Drawable bs = null;
            try {
                InputStream in = aa.getAssets().open("a.png");
                Bitmap b = BitmapFactory.decodeStream(in);
                in.close();
                bs = new BitmapDrawable(b);
                bs.setAlpha(30);
            } catch (Exception e) {
            }


            // The ad view is requested and fetched with the same key that startAD passed to the
            // managers.
            AdViewBannerManager.getInstance(aa).requestAd(aa, key);
            View banner = AdViewBannerManager.getInstance(aa).getAdViewLayout(aa, key);

            bannerLayout.setBackgroundDrawable(bs);
            banner.setScaleX(Float.valueOf(scaleX));
            banner.setScaleY(Float.valueOf(scaleY));

            bannerLayout.addView(banner);

            // addContentView overlays the wrapper on the Activity's existing content instead of
            // replacing it.
            aa.addContentView(bannerLayout, layoutParams);

        }
    }

    private static void showBanner(final Activity aa) {
        Handler handler = new Handler(aa.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {

            }
        }, 1000);
    }

    public static void checkAdShow(Context context, FrameLayout view) {

    }

    public static void addFullScreen(boolean addScreenOver) {

    }

    public static void addScreen() {
        if (isShowList != 0) {
            final Activity aa = (Activity) context;
            if (time > 0) {
                // time counts tens of seconds: a time of 3 gives 3*1000*10 = 30000 ms before the
                // first scheduled show.
                int delayTime = time * 1000 * 10;
                // This first request shows its interstitial as soon as onAdRecieved fires,
                // independent of the timers below.
                AdViewInstlManager.getInstance(aa).requestAd(aa, key, new AdViewInstlListener() {

                    @Override
                    public void onAdClick(String value) {

                    }

                    @Override
                    public void onAdDismiss(String value) {

                    }

                    @Override
                    public void onAdDisplay(String value) {

                    }

                    @Override
                    public void onAdFailed(String value) {

                    }

                    @Override
                    public void onAdRecieved(String value) {
                        AdViewInstlManager.getInstance(aa).showAd(aa, key);

                    }

                });

                // Each thread only posts to a main-looper Handler, so every show and request runs
                // on the UI thread. With time 3 the shows come 30 s, 130 s and 170 s after this
                // call.
                new Thread() {

                    public void run() {
                        Handler handler = new Handler(aa.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            public void run() {

                                // Each step shows the loaded ad, then requests the next one for
                                // the following step.
                                AdViewInstlManager.getInstance(aa).showAd(aa, key);
                                AdViewInstlManager.getInstance(aa).requestAd(aa, key);
                                new Thread() {

                                    public void run() {
                                        Handler handler = new Handler(aa.getMainLooper());
                                        handler.postDelayed(new Runnable() {
                                            public void run() {

                                                AdViewInstlManager.getInstance(aa).showAd(aa, key);
                                                AdViewInstlManager.getInstance(aa).requestAd(aa, key);
                                                new Thread() {

                                                    public void run() {
                                                        Handler handler = new Handler(aa.getMainLooper());
                                                        handler.postDelayed(new Runnable() {
                                                            public void run() {

                                                                AdViewInstlManager.getInstance(aa).showAd(aa, key);


                                                            }
                                                        }, 40 * 1000);

                                                    }

                                                }.start();

                                            }
                                        }, 100 * 1000);

                                    }

                                }.start();

                            }
                        }, delayTime);

                    }

                }.start();

            }

        }

    }

    public static void startCheck() {

    }

    /**
     * Uses the same asset as the splash logo on a white background, then requests a splash ad into
     * a new full-size FrameLayout.
     */
    public static void showFullScreen() {
        Activity aa = (Activity) context;

        InputStream in = null;
        try {
            in = aa.getAssets().open("a.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap b = BitmapFactory.decodeStream(in);
        AdUtils.close(in);
        BitmapDrawable bs = new BitmapDrawable(b);
        AdViewSpreadManager.getInstance(aa).setSpreadLogo(bs);

        AdViewSpreadManager.getInstance(aa).setSpreadBackgroudColor(Color.WHITE);

        FrameLayout r = new FrameLayout(aa);
        r.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        AdViewSpreadManager.getInstance(aa).request(aa, key, r, null);
    }

    public static void popWidow() {
        // The non-cancelable dialog appears only when interstitials are enabled (isShowList not 0)
        // and nums equals 143000.
        if (isShowList != 0) {
            if (nums == 143000) {
                final Activity aa = (Activity) context;

                // The static dialog field lets the negative button dismiss the dialog it belongs
                // to, and the positive button calls showList.
                dialog = new AlertDialog.Builder(aa).setTitle("去除广告条").setMessage("仅需安装软件就可以彻底去除广告条").setNegativeButton("不了", new OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("好", new OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        showList();
                    }
                }).setCancelable(false).show();
            }
        }
    }

    public static void showList() {
        new Thread(new Runnable() {
            public void run() {

            }
        }).start();
    }

    /**
     * Every manager receives one shared configuration: update on every start, smart banner size,
     * closable interstitials and the default banner close setting.
     */
    static void startAD(Activity aa, String appId[]) {
        InitConfiguration initConfig;
        // 默认配置生成
        InitConfiguration.createDefault(aa);
        initConfig = new InitConfiguration.Builder(aa)
                .setUpdateMode(UpdateMode.EVERYTIME)
                .setAdSize(AdSize.BANNER_SMART)
                .setInstlCloseble(InstlSwitcher.CANCLOSED)
                .setBannerCloseble(BannerSwitcher.DEFAULT)
                .build();

        // banner初始化
        AdViewBannerManager.getInstance(aa).init(initConfig, appId);
        // 插屏初始化
        AdViewInstlManager.getInstance(aa).init(initConfig, appId);
        // 原生广告初始化
        AdViewNativeManager.getInstance(aa).init(initConfig, appId);
        // 插屏初始化
        AdViewInstlManager.getInstance(aa).init(initConfig, appId);
        // 原生广告初始化
        AdViewNativeManager.getInstance(aa).init(initConfig, appId);
        // 开屏初始化
        AdViewSpreadManager.getInstance(aa).init(initConfig, appId);
    }


}
