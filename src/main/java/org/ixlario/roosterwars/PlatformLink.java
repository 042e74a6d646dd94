/*
 * Static bridge that game code calls to reach Android features: device identifiers, mail and share
 * choosers, push tags, ad checks and display, screenshot sharing, purchases, saved games and
 * sign-in. Most methods act through the activity stored by setAppActivity, so that call must come
 * first, and the methods without a null check need it set. The ad methods share state:
 * checkAdAvailablity records in adInterface which ad type reported available, and showAd later
 * shows that type. Calls that touch the UI or the push library are posted to the activity's UI
 * thread.
 */
package org.ixlario.roosterwars;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.onesignal.OneSignal;

import ir.tapsell.tapselldevelopersdk.developer.CheckCtaAvailabilityStateInterface;
import ir.tapsell.tapselldevelopersdk.developer.DeveloperCtaInterface;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PlatformLink {

	/**
	 * Activity used as the context by most methods; set by setAppActivity.
	 */
	static RoosterWarsActivity instance = null;
    /**
     * Ad type found available by checkAdAvailablity (3 or 4) and read by showAd; it stays 0 until
     * a check succeeds.
     */
    static int adInterface;
    /**
     * Price threshold passed to the ad calls; both ad methods reset it to -2 before use.
     */
    static AtomicInteger minAdPriceAtomic;
	static void setAppActivity(RoosterWarsActivity ins) {
		instance = ins;
	}

	/**
	 * Returns the device UUID as text, or the exception's message if building it fails, so callers
	 * get a string either way (null if the message is null).
	 */
	public static String getUDID() {
		String s;
		try {
			DeviceUuidFactory uuidFactory = new DeviceUuidFactory(
					Cocos2dxActivity.getContext());
			s = uuidFactory.getDeviceUuid().toString();

		} catch (Exception e) {
			s = e.getMessage();
		}

		return s;
	}

	/**
	 * Builds an id from a fresh random UUID (36 characters) plus the ANDROID_ID when present, so
	 * the result differs on every call.
	 */
	public static String getGUID() {
		final String androidId = Settings.Secure.getString(Cocos2dxActivity.getContext()
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		String result = UUID.randomUUID().toString(); // result.length() = 36

		// A 16-character ANDROID_ID gives 52 characters, which is under the cap; only a longer id
		// reaches the 64-character cut.
		if (androidId != null)
			result += androidId;

		// keep the id at most 64 characters long
		if (result.length() > 64)
			result = result.substring(0, 64);

		return result;
	}

	/**
	 * Joins build fields into one newline-separated text of label and value lines, with MODEL
	 * first and no leading newline.
	 */
	public static String getDeviceInfo() {
		String MODEL = "MODEL:" + Build.MODEL;
		String DEVICE = "\nDEVICE:" + Build.DEVICE;
		String BRAND = "\nBRAND: " + Build.BRAND;
		String DISPLAY = "\nDISPLAY: " + Build.DISPLAY;
		String BOARD = "\nBOARD: " + Build.BOARD;
		String HOST = "\nHOST: " + Build.HOST;
		String MANUFACTURER = "\nMANUFACTURER:" + Build.MANUFACTURER;
		String PRODUCT = "\nPRODUCT: " + Build.PRODUCT;

		String result = MODEL + DEVICE + BRAND + DISPLAY + BOARD + HOST
				+ MANUFACTURER + PRODUCT;

		return result;

	}

	public static String getDeviceModel() {
		return "MODEL:" + Build.MODEL;
	}

	/**
	 * Opens a mail chooser with a fixed recipient and subject. The body is attached only when
	 * non-empty and must not be null. Nothing opens if no activity is stored.
	 */
	public static void openMailIntent(String address, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setType("message/rfc822");
		String mailTo = "support@mail.example";

		intent.setData(Uri.parse("mailto:" + mailTo));
		intent.putExtra(Intent.EXTRA_SUBJECT, "RoosterWars Support");

		if (body.length() > 0)
			intent.putExtra(Intent.EXTRA_TEXT, body);

		if (instance != null) {
			instance.startActivity(Intent.createChooser(intent, "Send Email"));
		}
	}
	
	/**
	 * Shares plain text through a chooser; it does nothing if no activity is stored.
	 */
	public static void openSendStringIntent(String text) {
		
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		sendIntent.setType("text/plain");
		if (instance != null) {
			instance.startActivity(Intent.createChooser(sendIntent, "Invite Friends"));
		}
	}

	/**
	 * Latest value for the push tag. The posted task reads this field when it runs, so a second
	 * call made before the first task runs makes both tasks send the newer value.
	 */
	static volatile String pushUsername=null;
	public static void setParseUsername( String id ){
		pushUsername = id;
		// The tag is sent on the UI thread. This call throws a NullPointerException if no activity
		// is stored.
		instance.runOnUiThread( new Runnable() {
			public void run() {
				OneSignal.sendTag("GamerId", pushUsername);
			}	
		});
		
	}
	
	/**
	 * Same pattern as pushUsername, for the platform tag.
	 */
	static volatile String pushPlatform=null;
	public static void setParsePlatform( String id ){
		pushPlatform = id;
		instance.runOnUiThread( new Runnable() {
			public void run() {
				OneSignal.sendTag("GamePlatform", pushPlatform);
			}	
		});
	}
	
	/**
	 * Asks for ad type 3 first. When that request fails or reports no ad, it asks for type 4. The
	 * game hears the result once through adAvailability: true with adInterface set to the found
	 * type, or false when both types miss.
	 */
	public static void checkAdAvailablity(int minAdPrice)
	{
	    // The threshold sent is always -2. The nested callback reads this same field when the
	    // fallback runs.
	    minAdPriceAtomic = new AtomicInteger(-2);
	    DeveloperCtaInterface.getInstance().checkCtaAvalability(
	        3,
	        minAdPriceAtomic.get(),
	        new CheckCtaAvailabilityStateInterface() {
	            @Override
	            public void onResponse(boolean success, boolean available) {
	                // isDone becomes true only when type 3 is both reached and available; every
	                // other outcome triggers the fallback.
	                boolean isDone = false;
	                if (!success) {
	                    isDone = false;
	                } else if (!available) {
	                    isDone = false;
	                } else {
	                    adInterface = 3;
	                    RoosterWarsActivity.adAvailability(true);
	                    isDone = true;
	                }

	                if (!isDone) {
	                    // first ad type not available, fall back to the second one
	                    DeveloperCtaInterface
	                        .getInstance()
	                        .checkCtaAvalability(
	                            4,
	                            minAdPriceAtomic.get(),
	                            new CheckCtaAvailabilityStateInterface() {
	                                @Override
	                                public void onResponse(boolean success, boolean available) {
	                                    if (!success) {
	                                    	RoosterWarsActivity.adAvailability(false);
	                                    } else if (!available) {
	                                    	RoosterWarsActivity.adAvailability(false);
	                                    } else {
	                                        adInterface = 4;
	                                        RoosterWarsActivity.adAvailability(true);
	                                    }
	                                }
	                            }, true, RoosterWarsActivity.
	                            		getContext());
	                }

	            }
	        }, true, RoosterWarsActivity.
	        		getContext());
	}
	
	/**
	 * Shows the ad type chosen by the last availability check, on the UI thread because it needs
	 * the activity.
	 */
	public static void showAd( int minAdPrice )
	{
	    // The reset here keeps the field non-null even when no availability check ran first.
	    minAdPriceAtomic = new AtomicInteger(-2);
	    instance.runOnUiThread( new Runnable() {
			public void run() {
			    DeveloperCtaInterface.getInstance().showNewCta(
			            adInterface,
			            minAdPriceAtomic.get(),
			            instance
			    );
			}	
		});
	    
	}
	
	
	
	/**
	 * Copies the image at path into a timestamped PNG in a fixed folder on external storage, asks
	 * the media scanner to index it, then opens a share chooser for it.
	 */
	@SuppressWarnings("deprecation")
	public static void captureImage(String path) {
		
		// decodeFile yields null for an unreadable path. The resulting exception in compress is
		// caught below, and nothing is shared.
		Bitmap imageBitmap = BitmapFactory.decodeFile(path);

		 String fileHolder = "RoosterWars";

		 File filepathData = new File("/sdcard/"
		 + fileHolder);
		
		 try {
		 // Creates the folder on first use. Any IOException from this block is ignored and the
		 // method carries on.
		 if (!filepathData.exists()) {
		        filepathData.mkdirs();
		        filepathData.createNewFile();
		        FileWriter fw = new FileWriter(filepathData);
		        BufferedWriter out = new BufferedWriter(fw);
		        String toSave = String.valueOf(0);
		        out.write(toSave);
		        out.close();
		 }
		 } catch (IOException e) {
		 }
		 // The name has one-second resolution, so two captures in the same second use one name and
		 // the later one overwrites the earlier.
		 SimpleDateFormat sdf = new SimpleDateFormat(
		 "yyyy-MM-dd_HH-mm-ss");
		 Date now = new Date();
		 String strDate = sdf.format(now);
		
		 File file = new File(filepathData + "/screenshot_" +
		 strDate + ".png");

		 // A write error ends here, so only a written file is shared.
		 try {
		 file.createNewFile();

		 FileOutputStream ostream = new FileOutputStream(file);
		 // The finally closes the stream even when compress throws, for example on a null bitmap.
		 try {
		 // PNG is lossless, so the quality value of 100 does not change the output.
		 imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
		 } finally {
		 ostream.close();
		 }
		 } catch (Exception e) {
		 return;
		 }
		
		 // The broadcast lets gallery apps index the new file before it is shared.
		 instance.sendBroadcast(new Intent(
		 Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

		Uri phototUri = Uri.fromFile(file);
		Intent shareIntent = new Intent();
		shareIntent.setType("image/png");
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, phototUri);
		instance.startActivity(Intent.createChooser(shareIntent, "Share image using"));

	}
	
	/**
	 * The purchase, inventory, sign-in and save methods below forward to the activity without a
	 * null check, so setAppActivity must run first.
	 */
	public static void beginPurchaseFlow( String inParam)
	{
		instance.tryInAppPurchase(inParam);
	}
	
	public static void startConsumptionFlow( String inParam)
	{
		instance.startConsumption();
	}
	
	public static void queryInventoryInfo( String inParam)
	{
		instance.queryInventoryInfo(inParam);
	}
	
	public static void queryInventory( )
	{
		instance.queryInventory();
	}
	
	/**
	 * Returns false when no activity is stored, without checking the package.
	 */
	public static boolean isPackageInstalledActivity(String packagename)
	{
		boolean result=false;
		if (instance != null) {
			result = instance.isPackageInstalled(packagename,
					Cocos2dxActivity.getContext());
		} 
		return result;
	}

	public static void googleSignIn() {
		instance.accountSignIn();
	}
	
	public static void googleSignOut() {
		instance.disconnectGoogleApi();
	}

	public static void loadSavedGame() {
		instance.loadSavedGame();
	}


	public static void updateSavedGame( String newSave) {
		instance.updateSavedGame(newSave);
	}
	

	
	/**
	 * Asks the activity class through a static method, so it does not read the stored instance.
	 */
	public static boolean isConnectedToGoogle() {
		return RoosterWarsActivity.isConnectedGoogleApi();
	}
	
	/**
	 * Returns the language code of Locale.getDefault(), for example "en".
	 */
	public static String getCurrentLanguage() {
		Locale current = Resources.getSystem().getConfiguration().locale;
		current = Locale.getDefault();
		return current.getLanguage();
	}
	
	/**
	 * Opens the link with ACTION_EDIT for whichever app handles that action and Uri; startActivity
	 * throws if no app does.
	 */
	public static void openReviewIntent(String link) {
		Intent browser = new Intent(Intent.ACTION_EDIT, Uri.parse(link));
		instance.startActivity(browser);
	}
	
	
	
}
