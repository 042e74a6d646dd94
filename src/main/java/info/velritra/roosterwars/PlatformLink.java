/*
 * Static bridge from the game side to Android: device identifiers and info, mail and share
 * choosers, push-notification tags, rewarded ads, screenshot sharing, and forwarding of purchase,
 * sign-in and saved-game calls to the activity. All methods share the activity stored by
 * setAppActivity. Most of them use it without a null check, so it must be set before they run. The
 * mail, share and package-check methods skip their work when it is null. Push-tag and saved-game
 * loading calls are posted to the UI thread; the rest run on the caller's thread.
 */
package info.velritra.roosterwars;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;

import com.onesignal.OneSignal;
import com.dallero.sdk.ADView.ADUtils.ADResultListener;
import com.dallero.sdk.ADView.Dallero;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PlatformLink
{
	static RoosterWarsActivity instance = null;
	static void setAppActivity(RoosterWarsActivity activity)
	{
		instance = activity;
	}
	
	/**
	 * On any failure the exception's message, which may be null, is returned in place of an id.
	 */
	public static String getUDID()
	{
		String udid = "";
		try
		{
			final DeviceUuidFactory factory = new DeviceUuidFactory( Cocos2dxActivity.getContext() );
			udid = factory.getDeviceUuid().toString();
		}
		catch (Exception e)
		{
			udid = e.getMessage();
		}
		return udid;
	}
	/**
	 * A fresh random UUID string of 36 characters gets ANDROID_ID appended when present and is
	 * then cut to 64 characters. Example: a 16-character id gives 52 characters, kept whole. The
	 * value differs on every call.
	 */
	public static String getGUID()
	{
		String android_id = Settings.Secure.getString(Cocos2dxActivity.getContext().getContentResolver(), Settings.Secure.ANDROID_ID); 
		String guid = java.util.UUID.randomUUID().toString();
		if(android_id != null)
			guid += android_id;
		if(guid.length() > 64)
			guid = guid.substring(0, 64);
		return guid;
	}
	/**
	 * Returns one label and value per line, joined with newlines.
	 */
	public static String getDeviceInfo()
	{
		String s = 			"MODEL:" + android.os.Build.MODEL;
        		s = s + "\n"+ "DEVICE:" + android.os.Build.DEVICE;
        		s = s + "\n"+ "BRAND: " + android.os.Build.BRAND;
        		s = s + "\n"+ "DISPLAY: "+android.os.Build.DISPLAY;
        		s = s + "\n"+ "BOARD: "+ android.os.Build.BOARD;
        		s = s + "\n"+ "HOST: "+ android.os.Build.HOST;
        		s = s + "\n"+ "MANUFACTURER:"+ android.os.Build.MANUFACTURER;
        		s = s + "\n"+ "PRODUCT: "+ android.os.Build.PRODUCT;				
		return s;
	}
	public static String getDeviceModel()
	{
		String s = 			"MODEL:" + android.os.Build.MODEL;
        		
		return s;
	}
	
	/**
	 * A null bodyText throws at the length check, while an empty one leaves the body out. With no
	 * activity set, nothing is shown.
	 */
	public static void openMailIntent(String mailTo, String bodyText) {
	    Intent mailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
	    mailIntent.setType("message/rfc822");
	    mailIntent.setData(Uri.parse("mailto:" + mailTo));
	    mailIntent.putExtra(Intent.EXTRA_SUBJECT, "RoosterWars Support");
	    if(bodyText.length() > 0)
	    {
	    	mailIntent.putExtra(android.content.Intent.EXTRA_TEXT, bodyText);
	    }
	    if(instance!=null)
	    	instance.startActivity(Intent.createChooser(mailIntent, "Send Email"));
	}
	public static void openSendStringIntent(String codeMessage) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, codeMessage);
		sendIntent.setType("text/plain");
		if(instance!=null)
			instance.startActivity(Intent.createChooser(sendIntent, "Invite Friends"));
		
	}
	/**
	 * Volatile because it is written on the calling thread and read on the UI thread. The posted
	 * Runnable reads the field only when it runs, so two quick calls can both send the later name.
	 */
	static volatile String pushUsername = null;
	public static void setParseUsername(String username)
	{
		pushUsername = username;
		instance.runOnUiThread(new Runnable()
		 	{	 		
				@Override 
				public void run()
				{
					OneSignal.sendTag("GamerId", pushUsername);
				}
		});
	}
	/**
	 * Same hand-off as pushUsername, for the GamePlatform tag.
	 */
	static volatile String pushPlatform = null;
	public static void setParsePlatform(String platform)
	{
		pushPlatform = platform;
		instance.runOnUiThread(new Runnable()
		 	{	 		
				@Override 
				public void run()
				{
					OneSignal.sendTag("GamePlatform", pushPlatform);
				}
		});
	}
	
	static public void checkAdAvailablity(int minPrice)
	{
	}
	
	
	
	
	
	
//=======================================  Dallero =================================================
	//= first unit:  Rewarded Video + Interstitial 
	//= second unit: Interstitial
	static int adInterface;
	static AtomicInteger minAdPriceAtomic;
	/**
	 * Reports -1, then asks the SDK for the rewarded unit. A click or a fully watched video
	 * reports -4. When no ad is ready, it falls back to the interstitial unit on the same SDK
	 * instance. adViewCompletely reports nothing, and anything else reports -5. The interstitial
	 * listener reports -4 on a click or a closed image and -5 otherwise, so each call ends with at
	 * most one -4 or -5 after the -1.
	 */
	public static void showAd(int minPrice)
	{
		instance.adEvent(-1);
		// A new SDK instance is made per call and kept final so the fallback listener can reuse
		// it.
		final Dallero tInstance = Dallero.newInstance(instance);
		tInstance.showAd("YOUR_REWARDED_AD_TOKEN", new ADResultListener() 
		{
			 @Override
				public void onAdResult(ADResult adResult, String message) 
			 	 {
			 			
						if( adResult==ADResult.adClicked || adResult==ADResult.adVideoClosedAfterFulView ) 
						{
							instance.adEvent(-4); // click or completely watched
						}
					
						else if(adResult == ADResult.noAdReady)   // if " Rewarded Video " not ready, try " Interstitial "
						{
							tInstance.showAd("YOUR_INTERSTITIAL_AD_TOKEN", new ADResultListener(){

								@Override
								public void onAdResult(ADResult adResult, String message) {
									if( adResult==ADResult.adClicked || adResult==ADResult.adImageClosed)
									{
										instance.adEvent(-4); // click or completely watched
										
									}else if(adResult == ADResult.noAdReady)
									{
										instance.adEvent(-5); // neither Rewarded Video nor Interstitial are ready
										
									}else
										instance.adEvent(-5); // skipped or closed 
								}
			 		           @Override
			 		           public void onRewardReady(String message){}
			 		        });
						}
						else if (adResult == ADResult.adViewCompletely)
						{
							// nothing is reported for a completely viewed ad
						}
						else
							instance.adEvent(-5); // skipped or closed 
						
			 	}  
			 @Override 
			 public void onRewardReady(String message) {}
			 
			});
		
	}
//========================================================================================
	
	public static void captureImage(String path)
	{
		// If the file cannot be decoded the bitmap is null; compress then throws inside the second
		// try and the method returns without sharing.
		Bitmap imageBitmap = BitmapFactory.decodeFile(path);
		String fileHolder = "RoosterWars";
		File filepathData = new File("/sdcard/"+ fileHolder);
		
		try
		{
			if(!filepathData.exists())
			{
				filepathData.mkdirs();
				filepathData.createNewFile();
				FileWriter fw;
				fw = new FileWriter(filepathData);
				BufferedWriter out = new BufferedWriter(fw);
				String toSave = String.valueOf(0);
				out.write(toSave);
				out.close();
			}
		}
		catch(IOException e){ }
	
		 
		// Timestamps have one-second resolution, so two captures in the same second write the same
		// file name and the later one overwrites the earlier.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		
		 Date now = new Date();
		 String strDate = sdf.format(now);
		 File file = new File(filepathData+"/screenshot_" + strDate + ".png");
		 try {
			 file.createNewFile();
			 FileOutputStream ostream = new FileOutputStream(file);
			 try {
				 imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
			 } finally {
				 ostream.close();
			 }
		 } 
		 catch (Exception e) 
		 {
			 return;
		 }
		 // Asks the media scanner to index the new PNG so galleries list it before it is shared.
		 PlatformLink.instance.sendBroadcast(new Intent
			   (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE ,
			    Uri.fromFile(file)));
		 Uri phototUri = Uri.fromFile(file);
		 Intent shareIntent = new Intent();
		 shareIntent.setType("image/png");
		 shareIntent.setAction(Intent.ACTION_SEND);
		 shareIntent.putExtra(Intent.EXTRA_STREAM, phototUri);
		 instance.startActivity(Intent.createChooser(shareIntent, "Share image using"));
	}
	
	
	 public static void beginPurchaseFlow(String sku){
		 instance.tryInAppPurchase(sku);
 	}
 	public static void startConsumptionFlow(String sku){
 		instance.startConsumption();
 	}
 	public static void queryInventoryInfo(String skusList)
 	{ 		
 		instance.queryInventoryInfo(skusList);
 	}
 	public static void queryInventory()
 	{
 		instance.queryInventory();
 	}
 	/**
 	 * Returns false when no activity is set.
 	 */
 	public static boolean isPackageInstalledActivity(String packagename)
 	{
 		boolean result = false;
 		if ( instance != null )
 		{
 			result = instance.isPackageInstalled(packagename, Cocos2dxActivity.getContext());
 		}
 		return result;
 	}
 	public static void googleSignIn()
 	{
 		instance.accountSignIn();
 	}
 	public static void googleSignOut()
 	{
 		instance.disconnectGoogleApi();
 	}
 	/**
 	 * Unlike the other forwarding methods, this one switches to the UI thread first.
 	 */
 	public static void loadSavedGame()
 	{
 		instance.runOnUiThread(new Runnable()
			 	{	 		
					@Override 
					public void run()
					{
						instance.loadSavedGame();
					}
			});
 		
 	}
 	public static void updateSavedGame(String newSave)
 	{
 		instance.updateSavedGame(newSave);
 	}
 	public static boolean isConnectedToGoogle()
 	{
 		return instance.isConnectedGoogleApi();
 	}
 	/**
 	 * Returns the default Locale's language code, such as "en".
 	 */
 	public static String getCurrentLanguage()
 	{
 		java.util.Locale conf = Resources.getSystem().getConfiguration().locale;
 		java.util.Locale conf2 = Locale.getDefault();
 		return conf2.getLanguage();
 	}
 	/**
 	 * packageId is parsed as a complete URI, so the caller must pass one.
 	 */
 	public static void openReviewIntent(String packageId)
 	{
 		Intent browser = new Intent(Intent.ACTION_EDIT, Uri.parse(packageId));

 		instance.startActivity(browser);
 	}
}
