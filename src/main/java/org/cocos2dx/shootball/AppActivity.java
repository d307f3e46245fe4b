/*
 * Cocos2d-x game activity that also sets up analytics and a single interstitial ad. onCreateView
 * stores the activity in the static mainview and starts loading the ad, and the listener callbacks
 * set or clear the static isadok flag. The static methods abcin, abcout and quit post their work
 * onto the UI thread through mainview. abcin logs the date and shows the ad as a float view only
 * while isadok is true, and quit asks for confirmation before ending the process.
 */
package org.cocos2dx.shootball;

import android.app.AlertDialog;
import android.util.Log;
import android.view.WindowManager;

import com.ralnevio.ads.AdRequest;
import com.ralnevio.ads.InterstitialAd;
import com.ralnevio.exception.PBException;
import com.ralnevio.listener.AdListener;
import com.umeng.analytics.game.UMGameAgent;

import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

public class AppActivity extends Cocos2dxActivity implements AdListener{
	
	/**
	 * Set in onCreateView; the static methods dereference it, so calling them earlier throws
	 * NullPointerException.
	 */
	public static AppActivity mainview;
	
	static InterstitialAd interstitialAd;
    static String placementID = "YOUR_PLACEMENT_ID";    
	
    @Override
	public Cocos2dxGLSurfaceView onCreateView() {
    	mainview = this;
    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Asks for RGB565 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		UMGameAgent.setDebugMode(true);
		UMGameAgent.init(this);

		interstitialAd = new InterstitialAd( this );
		interstitialAd.setAdListener(this);
        interstitialAd.setCloseMode( 3 ) ;
        interstitialAd.setDisplayTime(15);
        // Loading starts as soon as the view is created; onReceiveAd marks the ad as ready once it
        // arrives.
        interstitialAd.loadAd( new AdRequest() ) ;
		
		
		return glSurfaceView;
    }

	@Override
	public void onResume() {
		super.onResume();
		UMGameAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		UMGameAgent.onPause(this);
	}
	
	public static void abcin(int x)
	{
		
		
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so January is logged as 0.
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);

		
		Log.d("ballons","date-"+year+"--"+month+"--"+day);
		
		
		mainview.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Nothing is shown before an ad has arrived, or after the last one was
					// dismissed.
					if(isadok)
					{
						try {
							interstitialAd.showFloatView( mainview, 0.9, placementID);
						} catch (PBException e) {
							e.printStackTrace();
						}					
					}
				}
			});
	}
	
	public static void abcout(int x)
	{
		
		
		mainview.runOnUiThread(new Runnable() {
				@Override
				public void run() {				
				}
			});
	}	
	
	/**
	 * Set by onReceiveAd and cleared by onDismissScreen; a failed load leaves it as it was.
	 */
	public static boolean isadok = false;
		
	public static void quit(int x)
	{
		mainview.runOnUiThread(new Runnable() {
				@Override
				public void run() {					
					AlertDialog.Builder builder=new AlertDialog.Builder(mainview);
                    builder.setMessage("您确定离开游戏吗？");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {  
                        @Override  
                        public void onClick(android.content.DialogInterface dialog, int which) {  
                            dialog.dismiss();
							    // Runs only after the user presses the confirm button; the cancel
							    // button just closes the dialog.
							    Cocos2dxHelper.terminateProcess();
                        }  
                    });  
                    builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {  
                        @Override  
                        public void onClick(android.content.DialogInterface dialog, int which) {  
                            dialog.dismiss();  
                        }  
                    });  

                    android.app.AlertDialog alert=builder.create();
                    alert.show();
				}
			});
	}		
		
	@Override
	public void onDismissScreen() {
		isadok = false;
	}

	@Override
	public void onFailedToReceiveAd(PBException exception) {
		
	}

	@Override
	public void onPresentScreen() {
		
	}

	@Override
	public void onReceiveAd() {
		isadok = true;
		Log.d("admsg:","onReceiveAd");
	}
	

}
