/*
 * Builds one ad's view tree inside a RelativeLayout that the caller supplies. setAdData stores the
 * ad content, a metrics object and a touch listener. createView then clears the parent and lays
 * out the content with an optional title strip and banner, according to a layout id and a notify
 * type. It finishes with a corner layer chosen by a stored preference. For notify type 2 the
 * content is the card from buildDetailView, which reads the ad fields and writes the card's size
 * into the metrics object, so setAdData must run before createView in that case.
 */
package com.jalnotra.notify;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.jalnotra.obj.AdInfo;
import com.jalnotra.obj.AdRequest;

import java.io.InputStream;

/**
 * A RelativeLayout whose children are all created in code. Both builders cast the view's context
 * to Activity for the density lookup, so the view must be created with an Activity.
 */
public final class NotifyAdView extends RelativeLayout {

	/**
	 * Read by buildDetailView and by the click-URL check at the end of createView; it stays null
	 * until setAdData runs.
	 */
	private AdInfo adInfo;
	/**
	 * These view fields are replaced on every createView call, so they only ever refer to the most
	 * recently built set.
	 */
	private ImageView mainImage = null;
	private AdWebView webView = null;
	private ImageView bannerImage = null;
	private ImageView iconImage = null;
	private TextView titleText = null;
	private TextView cornerText = null;
	/**
	 * Shared by the detail card, its button, the title strip and the main image; while it is null
	 * those views get no touch handling.
	 */
	private View.OnTouchListener touchListener = null;
	/**
	 * Receives the detail card's width and height from buildDetailView.
	 */
	private AdRequest adMetrics;
	
	/**
	 * Ad data, metrics and listener start out null, so setAdData has to be called before any path
	 * that reads them.
	 */
	public NotifyAdView(Context context) {
		super(context);
		this.adInfo = null;
		this.adMetrics = null;
	}
	
	
	/**
	 * Only stores the references and rebuilds nothing, so it must be called before createView for
	 * the new data to appear.
	 */
	public final void setAdData(AdInfo adObj,AdRequest adMetrics,View.OnTouchListener listener){
		this.adInfo = adObj;
		this.adMetrics = adMetrics;
		this.touchListener = listener;
	}
	
	
	  // Builds the text-only detail card: header with icon, title and subtitle, then description and action button
	  private LinearLayout buildDetailView() {
		  int w_lay = 0;
		  int h_lay = 0;
		  // Only the width is used: the card is as wide as the screen and five sixths as tall, so
		  // a 1080 wide screen gives a 1080 by 900 card.
		  int screenWidth = AdUtils.getScreenSize(getContext(),true)[0];
		  
		  
		  w_lay = screenWidth;
		  h_lay = screenWidth*5/6;
		
		  LinearLayout layout_root = new LinearLayout(getContext());
		  RelativeLayout layout_hori1 = new RelativeLayout(getContext());
		  LinearLayout layout_noimg = new LinearLayout(getContext());
		  LinearLayout layout_charter = new LinearLayout(getContext());
		  RelativeLayout layout_ivt = new RelativeLayout(getContext());
			
		  
			TextView tview_title = new TextView(getContext());
			TextView tview_charter = new TextView(getContext());
			TextView tview_descrip = new TextView(getContext());
			Button btn_force = new Button(getContext());
			iconImage = new ImageView(getContext());
	          
			LinearLayout.LayoutParams frame_root = new LinearLayout.LayoutParams(w_lay, h_lay);
			// The header is 140/600 of the card width, which is 252 pixels at 1080.
			LinearLayout.LayoutParams frame_image = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, w_lay*140/600);
	        LinearLayout.LayoutParams frame_title = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
	        LinearLayout.LayoutParams frame_charter = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
	        // The integer division happens before the multiply: at 1080 this is 360*2 - 54 = 666
	        // for the title column, and the left margin is 1080/36 = 30.
	        LinearLayout.LayoutParams frame_vt_rl_img = new LinearLayout.LayoutParams(screenWidth/3*2-screenWidth/20, LayoutParams.FILL_PARENT);
	        frame_vt_rl_img.leftMargin = screenWidth/36;
	        
	        
	        // The icon is a square one eighth of the screen width, 135 pixels at 1080.
	        LinearLayout.LayoutParams frame_not_image = new LinearLayout.LayoutParams(screenWidth/8, screenWidth/8);
	        
	        // The description block is nine tenths of the width; the division comes first, so 1080
	        // gives 108*9 = 972.
	        LinearLayout.LayoutParams frame_description = new LinearLayout.LayoutParams(w_lay/10*9, LayoutParams.FILL_PARENT);
	        frame_description.gravity = Gravity.CENTER_HORIZONTAL;
	        RelativeLayout.LayoutParams frame_ready_hori1 = new RelativeLayout.LayoutParams(w_lay/10*9, LayoutParams.FILL_PARENT);
	        frame_ready_hori1.addRule(RelativeLayout.CENTER_IN_PARENT);
	        // The button is 2/5 of the width and 1/9 of it tall, with a bottom margin of 1/15: at
	        // 1080 that is 432 by 120, sitting 72 pixels above the bottom.
	        RelativeLayout.LayoutParams frame_ready_fc = new RelativeLayout.LayoutParams(w_lay/5*2, w_lay/9);
	        frame_ready_fc.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        frame_ready_fc.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        frame_ready_fc.bottomMargin = w_lay/15;
	        // The description height is what remains after the header, a twelfth of the width and
	        // the button margin: 900 - 252 - 90 - 72 = 486 at 1080.
	        RelativeLayout.LayoutParams frame_ready_descrip = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,h_lay - w_lay*140/600-w_lay/12-w_lay/15);
	      
	        
		  layout_root.setId(20001);
			   
		  layout_root.setOrientation(LinearLayout.VERTICAL);
		  layout_charter.setOrientation(LinearLayout.VERTICAL);
		  layout_charter.setGravity(Gravity.CENTER_VERTICAL);
		  layout_noimg.setOrientation(LinearLayout.HORIZONTAL);
		  layout_noimg.setGravity(Gravity.CENTER_VERTICAL);
			  
		     btn_force.setId(20005);
		     // The button and the whole card (set at the end of this method) forward touches to
		     // the same listener.
		     btn_force.setOnTouchListener(touchListener);
		     iconImage.setId(70010);
		     
		    
		     layout_charter.addView(tview_title,frame_title);
		     // The subtitle row is added only when the subtitle is non-empty, so without one the
		     // title sits alone in the column, centred vertically by the column's gravity.
		     if (adInfo.getAdSubTitle()!= null && adInfo.getAdSubTitle().length() > 0)
		    	 layout_charter.addView(tview_charter,frame_charter);
		     layout_noimg.addView(iconImage,frame_not_image);
		     layout_noimg.addView(layout_charter,frame_vt_rl_img);
			 
		     layout_hori1.addView(layout_noimg,frame_ready_hori1);

			 layout_ivt.addView(tview_descrip,frame_ready_descrip);
		     layout_ivt.addView(btn_force,frame_ready_fc);
			 
			 layout_root.addView(layout_hori1,frame_image);
			 layout_root.addView(layout_ivt, frame_description);
			layout_root.setLayoutParams(frame_root);

		     
		     // The header background is decoded from a classpath resource; BitmapDrawable reads
		     // the stream in its constructor, so the stream can be closed right afterwards.
		     InputStream bg = getClass().getResourceAsStream("/assets/mixed_bg.jpg");
		     layout_hori1.setBackgroundDrawable(new BitmapDrawable(bg));
		     AdUtils.close(bg);

		     
				// There are three text-size tiers: a density of exactly 1.5 gets medium sizes,
				// anything above 1.5 gets large ones and anything below gets small ones; a density
				// of 2.0, for example, gives a 22sp title.
				if (AdUtils.getDensity((Activity) this.getContext()) == 1.5) {
					tview_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					tview_charter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
					tview_descrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
					btn_force.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				} else if (AdUtils.getDensity((Activity) this.getContext()) > 1.5) {
					tview_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
					tview_charter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					tview_descrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					btn_force.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				} else {
					tview_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					tview_charter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					tview_descrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					btn_force.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				}

		     // Title and subtitle are held to one line and cut with a trailing ellipsis, so long
		     // text cannot grow past the header's fixed height.
		     tview_title.setMaxLines(1);
		     tview_charter.setMaxLines(1);
		     tview_title.setEllipsize(TextUtils.TruncateAt.END);
		     tview_charter.setEllipsize(TextUtils.TruncateAt.END);
		     
		     tview_descrip.setGravity(Gravity.CENTER_VERTICAL);
		     tview_title.setTextColor(Color.WHITE);
		     tview_charter.setTextColor(Color.WHITE);
		     btn_force.setTextColor(Color.WHITE);
		     tview_descrip.setTextColor(Color.parseColor("#3e3d3d"));
		     layout_root.setBackgroundColor(Color.parseColor("#ebe8e5"));
			 tview_title.setText(adInfo.getAdTitle());
			 if (adInfo.getAdSubTitle() != null && adInfo.getAdSubTitle().length() > 0)
			 tview_charter.setText(adInfo.getAdSubTitle());
			 tview_descrip.setText(adInfo.getAdText());

		     // Action type 2 has its own button label; type 1 and any other value share the
		     // default label.
		     switch (adInfo.getActionType()) {

				case 1:
					btn_force.setText("\u514d\u8d39\u67e5\u770b");
					break;
				case 2:
					btn_force.setText("\u514d\u8d39\u4e0b\u8f7d");
					break;
				default:
					btn_force.setText("\u514d\u8d39\u67e5\u770b");
					break;
			         
			 }
			 
			 btn_force.setBackgroundDrawable(AdUtils.createButtonBackground(
						getContext(),
						"#2c91a6"));

		     // adMetrics must be non-null here; it receives the card size, for example 1080 by
		     // 900.
		     adMetrics.setAdWidth(w_lay);
		     adMetrics.setAdHeight(h_lay);
		      
		  layout_root.setOnTouchListener(touchListener);
		  return layout_root;
		}

	  
	  
	  
	  
/**
 * layoutId chooses the placement and notitype chooses the content: 2 gives the detail card, 4 the
 * web view, and any other value the main image plus a title strip. The method returns the same
 * parent it was given.
 */
public final ViewGroup createView(RelativeLayout parent,
			                          Context context,
			                          int layoutId,
			                          int width, 
			                          int height, 
			                          boolean showBanner,
	  				                  int notitype){
		int [] w_h ;
				  // w_h[0] is the screen width and drives paddings, the icon size and the banner
				  // height; the height argument only sizes the title strip.
				  w_h = AdUtils.getScreenSize(context,true);
				
		  // Removing earlier children lets createView be called again on the same parent without
		  // layouts piling up.
		  parent.removeAllViews();
		  // This preferences file is only read for the "notify_type" key, in the corner switch
		  // near the end.
		  SharedPreferences spInfo = context.getSharedPreferences("sp_spread_info",Context.MODE_PRIVATE);
	
		  mainImage = new ImageView(context);
		  webView = new AdWebView(context);
		  bannerImage = new ImageView(context);
		  titleText = new TextView(context);
	      cornerText = new TextView(context);
	      ImageView logoforNotify = new ImageView(context);
	      RelativeLayout corner_layout = new RelativeLayout(context);
	      LinearLayout mainLayout = new LinearLayout(context);
		  LinearLayout bannerLayout = new LinearLayout(context);
	      LinearLayout layout_text = new LinearLayout(context);
          // The logo is loaded from a classpath resource and its stream is closed straight after
          // decoding, as with the card background.
          InputStream icon = getClass().getResourceAsStream("/assets/icon_web.png");
          logoforNotify.setImageDrawable(new BitmapDrawable(icon));
          AdUtils.close(icon);
          logoforNotify.setPadding(w_h[0]/48, w_h[0]/48, w_h[0]/48, w_h[0]/48);
          mainImage.setScaleType(ScaleType.MATRIX);
		  
          RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
          // The text strip is a quarter of the given height, for example 200 for a height of 800.
          RelativeLayout.LayoutParams rllpText = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height/4);
          RelativeLayout.LayoutParams rllpCorner = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
          // The corner text sits in a top-right square one eighth of the screen wide with margins
          // of 1/48 of the width: 135 pixels with 22-pixel margins at 1080.
          RelativeLayout.LayoutParams frame_not_img = new RelativeLayout.LayoutParams(w_h[0]/8, w_h[0]/8);
          frame_not_img.addRule(RelativeLayout.ALIGN_PARENT_TOP);
          frame_not_img.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
          cornerText.setPadding(w_h[0]/48, w_h[0]/48, w_h[0]/48, w_h[0]/48);
          frame_not_img.rightMargin = w_h[0]/48;
          frame_not_img.topMargin = w_h[0]/48;
          
          RelativeLayout.LayoutParams rllpImage = null ;
          LinearLayout.LayoutParams llpCon = null ;
          RelativeLayout.LayoutParams rllpBanner = null;
          int maxBanner;
          int bannerHeight;
          // Text strip height is capped at a third of the screen width
          if (height/4 <=  w_h[0]/4)
        	  maxBanner = height/4 ; 
          else 
        	  maxBanner = w_h[0]/3;
          // A shown banner is a quarter of the screen width, 270 at 1080. Otherwise its height is
          // zero, so layouts that still attach the banner give it no space.
          if (showBanner)
        	  bannerHeight = w_h[0]/4;
          else 
        	  bannerHeight = 0;
          // For notitype 2 the strip has zero height because the card has its own header. For 4
          // the strip uses the caller's width and the web view the screen width. Other values fill
          // the width.
          switch(notitype){
            case 2:
            	llpCon = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0);
            	rllpBanner =new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, bannerHeight);
            	rllpImage = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            	break;
            case 4:
             	// The strip height is the smaller of height/4 and maxBanner. With a 1080 screen
             	// and a height of 1600, 400 exceeds 270, so maxBanner is 360 and the strip gets
             	// 360; with a height of 800 it gets 200.
             	llpCon = new LinearLayout.LayoutParams(width, (height/4 <=  maxBanner)?(height/4):(maxBanner));
            	rllpBanner =new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, bannerHeight);
            	rllpImage = new RelativeLayout.LayoutParams(w_h[0], ViewGroup.LayoutParams.FILL_PARENT);
            	break;
            default:
            	llpCon = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (height/4 <=  maxBanner)?(height/4):(maxBanner));
            	rllpBanner =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, bannerHeight);
            	rllpImage = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            	break;
          }
          // Inside the strip the title has weight 1 and the logo weight 5, and the title has a
          // left margin of a 24th of the width, 45 at 1080.
          LinearLayout.LayoutParams frame_not_vt = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,1);
          LinearLayout.LayoutParams frame_not_image = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,5);
          frame_not_vt.leftMargin = w_h[0]/24;
          layout_text.addView(titleText,frame_not_vt);
          layout_text.addView(logoforNotify,frame_not_image);
          
          
          // Ids are set before the ABOVE rules below call bannerLayout.getId(); an unset id would
          // be View.NO_ID and the rule would not point at the banner.
          mainLayout.setId(70003);
          bannerLayout.setId(70004);
          layout_text.setId(70006);
          webView.setId(70007);
          mainImage.setId(70001);
		  bannerImage.setId(70002);
		  titleText.setId(70005);
		  cornerText.setId(70008);
		  corner_layout.setId(70009);
		  parent.setGravity(Gravity.CENTER_HORIZONTAL);
		  titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		  titleText.setGravity(Gravity.CENTER_VERTICAL);
		  titleText.setMaxLines(2);
		  bannerImage.setScaleType(ScaleType.CENTER_CROP);
		  parent.setLayoutParams(rllp);
		  bannerLayout.setGravity(Gravity.CENTER);
		  cornerText.setGravity(Gravity.CENTER);
		  // Corner text has three tiers: a density of at least 3.0 gives 15sp, at most 1.5 gives
		  // 10sp and anything in between 12sp, so a density of 2.0 gets 12sp.
		  if (AdUtils.getDensity((Activity) this.getContext()) >= 3.0) {
				cornerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			} else if (AdUtils.getDensity((Activity) this.getContext()) <= 1.5) {
				cornerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			} else {
				cornerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			}
		  cornerText.setTextColor(Color.BLACK);
		  switch(layoutId)
		  {
		    
		  // The content is anchored at the top and the strip at the bottom; this case never
		  // attaches the banner.
		  case -3:
			  rllpImage.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			  rllpText.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			  switch (notitype) {
			case 2:
				mainLayout.addView(buildDetailView());
				break;
				case 4:
					mainLayout.addView(webView);
					rllpImage.addRule(RelativeLayout.CENTER_HORIZONTAL);
					break;
				default:
					mainLayout.addView(mainImage);
					break;
			}
			  parent.addView(mainLayout,rllpImage);
			  // The strip is skipped for the card and the web view, which carry their own text.
			  if (notitype != 2 && notitype != 4)
			     parent.addView(layout_text,rllpText);
			
			  break;
		  case -1:
		  case -2:
			  // With a banner the strip sits just above it, otherwise at the bottom. The strip is
			  // added after mainLayout, so it is drawn over the lower part of the full-size
			  // content.
			  rllpImage.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			  rllpBanner.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			  if (showBanner)
               rllpText.addRule(RelativeLayout.ABOVE,bannerLayout.getId());
              else
               rllpText.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);		  
			  switch (notitype) {
				case 2:
					mainLayout.addView(buildDetailView());
					break;
				case 4:
					mainLayout.addView(webView);
					rllpImage.addRule(RelativeLayout.CENTER_HORIZONTAL);
					break;
				default:
					mainLayout.addView(mainImage);
					break;
			}
			  bannerLayout.addView(bannerImage);
			  parent.addView(mainLayout,rllpImage);
			  if (notitype != 2 && notitype != 4)
			     parent.addView(layout_text,rllpText);
			  // The banner is attached in this case even when showBanner is false, in which case
			  // it has zero height.
			  parent.addView(bannerLayout,rllpBanner);
			  break;
		  // The content forms a vertical column anchored at the top, and the strip follows the
		  // image inside mainLayout rather than overlaying it.
		  case 1:
			  mainLayout.setGravity(Gravity.TOP);
			  rllpImage.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			  rllpBanner.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			  mainLayout.setOrientation(LinearLayout.VERTICAL);
			  switch (notitype) {
				case 2:
					mainLayout.addView(buildDetailView());
					break;
				case 4:
					mainLayout.addView(webView);
					rllpImage.addRule(RelativeLayout.CENTER_HORIZONTAL);
					break;
				default:
					// The second argument is the index parameter of addView(View, int);
					// FILL_PARENT equals -1 there, which appends the view.
					mainLayout.addView(mainImage,ViewGroup.LayoutParams.FILL_PARENT);
					mainLayout.addView(layout_text,llpCon);
					break;
			}
			  bannerLayout.addView(bannerImage);
			  parent.addView(mainLayout,rllpImage);
			  parent.addView(bannerLayout,rllpBanner);
			  break;
		  // Same arrangement as layout 1, except that mainLayout centres its children.
		  case 2:
			  mainLayout.setGravity(Gravity.CENTER);
			  rllpImage.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			  rllpBanner.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			  mainLayout.setOrientation(LinearLayout.VERTICAL);
			  switch (notitype) {
				case 2:
					mainLayout.addView(buildDetailView());
					break;
				case 4:
					mainLayout.addView(webView);
					rllpImage.addRule(RelativeLayout.CENTER_HORIZONTAL);
					break;
				default:
					mainLayout.addView(mainImage);
					mainLayout.addView(layout_text,llpCon);
					break;
			}
			  bannerLayout.addView(bannerImage);
			  parent.addView(mainLayout,rllpImage);
			  parent.addView(bannerLayout,rllpBanner);
			  break;
		  // The content is anchored at the bottom, directly above the banner when one is shown.
		  case 3:
			  mainLayout.setGravity(Gravity.BOTTOM);
			  if (showBanner)
				  rllpImage.addRule(RelativeLayout.ABOVE,bannerLayout.getId());
		      else
				  rllpImage.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			  rllpBanner.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			  mainLayout.setOrientation(LinearLayout.VERTICAL);
			  switch (notitype) {
				case 2:
					mainLayout.addView(buildDetailView());
					break;
				case 4:
					mainLayout.addView(webView);
					rllpImage.addRule(RelativeLayout.CENTER_HORIZONTAL);
					break;
				default:
					mainLayout.addView(mainImage);
					mainLayout.addView(layout_text,llpCon);
					break;
			}
			  bannerLayout.addView(bannerImage);
			  parent.addView(mainLayout,rllpImage);
			  // The banner is attached only when shown, unlike layouts -1, -2, 1 and 2, which
			  // attach a zero-height banner as well.
			  if (showBanner){
			     parent.addView(bannerLayout,rllpBanner);
			  }
			  break;
		  // Content and banner are stacked in layout_big, which wraps their height and is centred
		  // in the parent.
		  case 4:
			  LinearLayout layout_big = new LinearLayout(context);
			  RelativeLayout.LayoutParams rllp_big = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			  rllp_big.addRule(RelativeLayout.CENTER_IN_PARENT);
			  mainLayout.setOrientation(LinearLayout.VERTICAL);
			  switch (notitype) {
				case 2:
					mainLayout.addView(buildDetailView());
					break;
				case 4:
					// Here the web view takes rllpImage, so with notitype 4 it is exactly the
					// screen width.
					mainLayout.addView(webView,rllpImage);
					mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
					break;
				default:
					mainLayout.addView(mainImage);
					mainLayout.addView(layout_text,llpCon);
					break;
			}
			  bannerLayout.addView(bannerImage);
			  layout_big.setOrientation(LinearLayout.VERTICAL);
			  layout_big.addView(mainLayout);
			  layout_big.addView(bannerLayout);
			  parent.addView(layout_big,rllp_big);
			  break;
			  
           // Any other layoutId shows only the banner; neither content nor strip is attached.
           default:
        	   bannerLayout.addView(bannerImage);
        	   rllpBanner.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	           parent.addView(bannerLayout,rllpBanner);
			  break;
		  }
		  // The corner text sits at the top right of corner_layout, as set up in frame_not_img.
		  corner_layout.addView(cornerText,frame_not_img);
		  // The stored notify type decides whether the corner layer is shown, with or without its text
		  switch (spInfo.getInt(
							   "notify_type", 0)) {

							   case 1:
								   
								   // The corner layer is added last, so it draws over the other
								   // children; rllpCorner has no rules, so it sits at the top
								   // across the full width.
								   parent.addView(corner_layout,rllpCorner);
								   
								   break;
								   
							   case 2:
								   
								   parent.addView(corner_layout,rllpCorner);
								   // The layer is still added, but with its text GONE it takes no
								   // space.
								   cornerText.setVisibility(View.GONE);
								   
								   break;
								   
							   case 3:
								   // The text is removed before the layer is added, so the layer
								   // is empty.
								   corner_layout.removeAllViews();
								   
								   parent.addView(corner_layout,rllpCorner);
								   
								   break;
								   
							   // 0, the value when the key is absent, and any other value add no
							   // corner layer.
							   default:
								   break;
		         
							 }
		  // The strip and the main image get the listener only when the click URL is non-empty,
		  // even if those views were not attached; the card and its button got it in
		  // buildDetailView regardless of the URL.
		  if (adInfo != null && adInfo.getClickUrl() != null && adInfo.getClickUrl().length() > 0) {
			  if (layout_text != null)
			  layout_text.setOnTouchListener(touchListener);
			  if(mainImage != null)
			  mainImage.setOnTouchListener(touchListener);
			 }
		return parent;
	}
}
