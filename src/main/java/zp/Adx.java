/*
 * Reads ad settings from the app manifest's meta-data, starts the Xiaomi ad SDK, requests an
 * interstitial ad and can add a banner frame to the activity. All state is static, so init must
 * run first: it stores the context, which the other methods cast to Activity, and derives skey,
 * dir and stime. startCheck counts up on a timer and may show a dialog at one fixed count.
 */
package zp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.Toast;

import com.xiaomi.ad.AdListener;
import com.xiaomi.ad.AdSdk;
import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.AdEvent;
import com.xiaomi.ad.puppet.AdPuppetManager;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class Adx {
	static Context appContext;
	private static int isShowList = 0;
	public static int vcount=0;
	public static int maxv=1;
	public static boolean isLoad=false;
	static int nums=3000;
	static boolean isStart=false;
	/**
	 * The context must be an Activity. "dirmi" is read as parts joined by "-" and "mikey" as a key
	 * before "@"; for example "1-2" gives stime 1 and "abc@x" gives skey "abc".
	 */
	public static void init(Context cs){
		appContext=cs;
		PackageManager manager = appContext.getPackageManager();

	    PackageInfo info = null;
		try {
			info = manager.getPackageInfo(
					    appContext.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_CONFIGURATIONS);
			
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
	    name=info.applicationInfo.metaData.get("feiwo");
	    Object miid=info.applicationInfo.metaData.get("miid");
	    Object dirs=info.applicationInfo.metaData.get("dirmi");
	    dir=dirs.toString();
	    String keys=info.applicationInfo.metaData.get("mikey").toString();
	    AdSdk.initialize(cs, miid.toString());
	    skey=keys.split("@")[0];
	    stime=Integer.parseInt(dir.split("-")[0]);
	    Activity aa=(Activity)appContext;
	    aa.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				addScreen();
			}
	    });
	}
	
	//添加banner广告
	static FrameLayout bannerLayout;
	static String dir;
	public static void addBanner() {
		Activity aa=(Activity)appContext;
		bannerLayout=new FrameLayout(appContext);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		String up="0";
		String down="0";
		try{
			// A dir without a second part lands in the catch, which resets up to "0", so the
			// banner goes to the top left.
			String[] dirs=dir.split("-");
			up=dirs[0];
			down=dirs[1];
		}catch(Exception ex){
			up="0";
		}
		// First part "1" means bottom, anything else top; second part "1" centres horizontally,
		// "2" aligns right, otherwise left.
		layoutParams.gravity = Gravity.TOP;
		if(up.equals("1"))
			layoutParams.gravity = Gravity.BOTTOM;
		if(down.equals("1"))
			layoutParams.gravity |= Gravity.CENTER_HORIZONTAL;
		else if(down.equals("2"))
			layoutParams.gravity |= Gravity.RIGHT;
		layoutParams.topMargin = 0;
		Drawable bs=null;
		try{
			InputStream in = aa.getAssets().open("a.png");
			Bitmap b = BitmapFactory.decodeStream(in);
			in.close();
			bs=new BitmapDrawable(b);
			// Alpha 30 of 255 makes the asset a faint background; if it fails to load, bs stays
			// null and no background is set.
			bs.setAlpha(30);
		}catch(Exception ex){}
		
		bannerLayout.setBackgroundDrawable(bs);
		checkAdShow(aa,bannerLayout);
		
		aa.addContentView(bannerLayout, layoutParams);
	}
	public static void checkAdShow(Context context,FrameLayout view){
	}
	public static FrameLayout lv;
	public static void addFullScreen(final boolean addScreenOver) {
	}
	
	static Object name;
	static String skey;
	private static int stime;
	private static int vtime;
	public static void addScreen() {
		final Activity aa=(Activity)appContext;
		// A request is made only when the first number of dir is positive. The listener shows the
		// ad once loaded and ready for skey; errors are logged and shown as a long toast.
		if(stime>0){
			try{
				AdPuppetManager.requestInterstitialAd(aa,skey, new AdListener() {
					@Override
					public void onAdEvent(AdEvent event) {
						Log.d("tag","onAdEvent name:"+event.name());
						if(2==event.mType)
						{
						}
						if(event.mType==4){}
					}
					@Override
					public void onAdError(AdError error) {
						Log.e("tag","onAdError:"+error);
						Toast.makeText(aa, error.toString(), Toast.LENGTH_LONG).show();
					}
					@Override
					public void onAdLoaded() {
						if(AdPuppetManager.isInterstitialAdReady(skey) ){
							AdPuppetManager.showInterstitialAd(skey);
						}
					}
				});
			}catch(Exception ex){ex.printStackTrace();}
		}
	}

	
	static int isShowFull;
	static AlertDialog dialog;
	public static void startCheck() {
		final Activity aa=(Activity)appContext;
		final Timer mTimer = new Timer();
		// Ticks every 4000 ms from the start, each posting work to the main thread 3000 ms later.
		// nums grows from 3000 by 4000, so after 35 ticks it reaches 143000, the only value at
		// which popWidow can show its dialog, and the timer is cancelled in that step.
		mTimer.schedule(new TimerTask() {
			public void run() {  
				new Handler(aa.getMainLooper()).postDelayed(new Runnable(){
					public void run() {
						nums+=4000;
						popWidow();
						if(nums>=143000)
							mTimer.cancel();
				        }}, 3000);
			}},0,4000);
	}
	public static void popWidow(){
		// The dialog also needs isShowList to be nonzero. It is not cancelable, so only its
		// buttons close it.
		if(isShowList!=0&&nums==143000){
			final Activity aa=(Activity)appContext;
			dialog=new AlertDialog.Builder(aa).setTitle("去除广告条").
					setMessage("仅需安装软件就可以彻底去除广告条").
					setNegativeButton("不了", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							dialog.dismiss();
						}
					}).setPositiveButton("好", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							showList();
						}
					}).setCancelable(false).show();
		}
	}
	public static void showList(){
		new Thread(new Runnable(){
			@Override
			public void run() {
			}}).start();
	}

	static void startAD(Activity a, String appId, String appSecret) {
	}
	
}
