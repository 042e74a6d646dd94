/*
 * Drives in-app payment through the payment platform SDK, all on static state that needs
 * setActivity first. initSDK runs init on the UI thread; on success it notifies native code and
 * marks initialized. The public pay stores the purchase parameters as extras on the activity's
 * launching Intent and fetches SKU details to refresh name, description and price. The private pay
 * then builds a BuyInfo from those extras, records it in the local order table and starts the
 * asynchronous payment, whose finish callback reports success to the activity and deletes the
 * record. checkResult later asks the platform about an order still recorded.
 */
package org.ixlario.roosterwars;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.hw.complatform.database.OrderTableAdapter;
import com.sdk.commplatform.CallbackListener;
import com.sdk.commplatform.Commplatform;
import com.sdk.commplatform.MiscCallbackListener;
import com.sdk.commplatform.entry.AppInfo;
import com.sdk.commplatform.entry.BuyInfo;
import com.sdk.commplatform.entry.PayResultInfo;
import com.sdk.commplatform.entry.SkuDetail;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class InTouchWrapper
{
	final static String LOG_TAG = "InTouch";
	static RoosterWarsActivity _activity = null;
	static String _serial = "";
	static String _productId = "";
	static String _productName = "";
	static long _price = 0;
	static int _count = 1;
	/**
	 * Raised when the private pay starts; cleared when the platform finishes or refuses the
	 * request.
	 */
	static boolean isPaying = false;
	/**
	 * Serial of the most recent BuyInfo, replaced by checkResult on a confirmed order;
	 * consumePurchase deletes the order row under this value.
	 */
	static String serial;
	
	/**
	 * Becomes true only after Init reports 0; checkResult does nothing until then.
	 */
	static boolean initialized = false;
	
	/**
	 * Keeps checkResult to one query at a time; cleared by the query callback, or at once when no
	 * order is stored.
	 */
	static boolean checkunderway = false;
	
	public static void setActivity(RoosterWarsActivity activity)
	{
		_activity = activity;
	}
	
	public static void initSDK()
	{
		_activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				init();
			}
		});
	}
	
	/**
	 * Any Init result other than 0 is ignored, leaving initialized false; exceptions thrown while
	 * starting Init are only logged.
	 */
	public static void init()
	{
		final AppInfo appInfo = new AppInfo();
		appInfo.setAppId(APP_ID);
		appInfo.setAppKey(APP_KEY);
		appInfo.setCtx(_activity);
		appInfo.setVersionCheckStatus(0);
		
		Log.w(LOG_TAG, "Init started");
		try
		{
			Commplatform comP = Commplatform.getInstance();
	
			comP.Init(0, appInfo, new CallbackListener<Integer>()
			{
				@Override
				public void callback(final int ServiceRet, final Integer state)
				{
					if (ServiceRet == 0)
					{
						initSuccess(ServiceRet);
						initialized = true;
					}
				}
			});
		}
		catch (Exception e)
		{
			Log.w(LOG_TAG, e.getMessage());
		}
	}
	
	
	/**
	 * Implemented in native code; only initSuccess is called from this class.
	 */
	public static native void initSuccess(int ServiceRet);
	public static native void purchaseSuccess(String pid, String id);
	public static native void purchaseFail(String pid, String id);
	public static native void purchaseCancel(String pid, String id);
	public static native void purchaseUnknownError(String pid, String id);
	
	/**
	 * Returns 1 at once while the payment continues on the UI thread. getBuyInfo reads the
	 * parameters back from the activity's Intent extras, so a later pay call overwrites them.
	 */
	public static int pay(final String productId, final String productName, String description, double oldPrice, int count, double price)
	{
		String serialID = UUID.randomUUID().toString();
		_serial = serialID;
		_productId = productId;
		
		Intent intent = _activity.getIntent();
		intent.putExtra("productId", productId);
		intent.putExtra("productName", productName);
		intent.putExtra("description", description);
		intent.putExtra("oldPrice", oldPrice);
		intent.putExtra("count", count);
		intent.putExtra("price", price);
				
		_activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Reads _productId when the Runnable runs, not the argument, so a second pay
				// before it runs makes both look up the newer product.
				getSkuDetails(_productId);
			}
		});
		// the actual payment continues asynchronously
		return 1;
	}
	
	/**
	 * Searches the returned list for _productId. On an error code, a null list or no match,
	 * nothing further happens: no payment starts and no result reaches the game.
	 */
	private static void getSkuDetails(final String productId)
	{
		Log.w(LOG_TAG, "Sku detail started");
		Commplatform.getInstance().getSkuDetails(_activity, new CallbackListener<List<SkuDetail>>()
		{
			
			@Override
			public void callback(final int errorCode, final List<SkuDetail> skuDetails)
			{
				Log.w(LOG_TAG, "Callback");
				if ((errorCode == 0) && (skuDetails != null))
				{
					Iterator<SkuDetail> skuIterator = skuDetails.iterator();
					while (skuIterator.hasNext())
					{
						SkuDetail skuDetail = skuIterator.next();
						Log.w(LOG_TAG, "Sku Detail Loop");
						if (skuDetail.productId.equals(_productId))
						{
							Log.w(LOG_TAG, "Sku detail Match");
							Intent intent = _activity.getIntent();
							intent.putExtra("productName",skuDetail.title);
							intent.putExtra("description",skuDetail.description);
							// A non-positive store price keeps the caller's price extra; title and
							// description are always replaced.
							if (skuDetail.price_amount > 0)
								intent.putExtra("price",skuDetail.price_amount);
							Log.w(LOG_TAG, "productName" + skuDetail.title);
							Log.w(LOG_TAG, "description" + skuDetail.description);
							Log.w(LOG_TAG, "price_amount" + skuDetail.price_amount);
							Log.w(LOG_TAG, "price" + skuDetail.price);
							Log.w(LOG_TAG, "price_currency_code" + skuDetail.price_currency_code);
							Log.w(LOG_TAG, "productId" + skuDetail.productId);
							
							_activity.runOnUiThread(new Runnable()
							{
								
								public void run()
								{
									pay();
								}
							});
							// Only the first matching SKU starts a payment.
							break;
						}
					}
				}
			}
			
		});
	}
	
	/**
	 * The Runnable that calls it discards its return value, so outcomes surface only through the
	 * finish callback.
	 */
	private static int pay()
	{
		isPaying = true;
		BuyInfo buyInfo = null;
		try
		{
			buyInfo = getBuyInfo();
			if (buyInfo == null)
			{
				return -1;
			}
		}
		catch (Exception e)
		{
			Toast.makeText(_activity, "Error creating buy info", Toast.LENGTH_SHORT).show();
			return -1;
		}
		
		final String orderId = buyInfo.getSerial();
		String productId = buyInfo.getProductId();
		
		// Recorded before the request so checkResult, which reads this table, can still find the
		// order if the finish callback never arrives.
		OrderTableAdapter.insert(_activity, buyInfo);
		
		int ret = Commplatform.getInstance().UniPayAsyn(buyInfo, _activity, new MiscCallbackListener.OnPayProcessListener()
		{
			
			@Override
			public void finishPayProcess(int ret)
			{
				isPaying = false;
				if (ret == 0)
				{
					// On success the stored record supplies the product id and serial passed to
					// handlePurchaseCompleted.
					BuyInfo keyInfo = OrderTableAdapter.queryByOrderId(_activity, orderId);
					Log.i("SynPayActivity", "finishPayProcess buyInfo = " + keyInfo.toString());
					Toast.makeText(_activity, "Purchase Successful", Toast.LENGTH_SHORT).show();
					Log.i("SynPayActivity", "COM_PLATFORM_SUCCESS");
					_activity.handlePurchaseCompleted(keyInfo.getProductId(), keyInfo.getSerial());
				}
				else if (ret == -18003)
				{
					Toast.makeText(_activity, "Purchase Failed 1", Toast.LENGTH_SHORT).show();
					Log.i("SynPayActivity", "COM_PLATFORM_ERROR_PAY_FAILURE");
				}
				else if (ret == -18004)
				{
					Toast.makeText(_activity, "Purchase Canceled 1", Toast.LENGTH_SHORT).show();
					Log.i("SynPayActivity", "COM_PLATFORM_ERROR_PAY_CANCEL");
				}
				else
				{
					Toast.makeText(_activity, "Purchase failed. Error code:" + ret, Toast.LENGTH_SHORT).show();
					Log.i("SynPayActivity", "COM_PLATFORM_ERROR_UNKNOWN");
				}
				
				// Every outcome removes the order row, whether or not it succeeded.
				OrderTableAdapter.deleteByOrderId(_activity, orderId);
			}
		});
		// Any nonzero return from UniPayAsyn clears isPaying and removes the row at once; only 0
		// leaves both to the finish callback.
		if (ret == 0)
			return 0;
		else
		{
			isPaying = false;
			OrderTableAdapter.deleteByOrderId(_activity, orderId);
		}
		
		return -1;
	}
	
	/**
	 * Missing extras fall back to count 0 and prices 0.0. Each call makes a new serial and stores
	 * it in the static serial, replacing the previous one.
	 */
	private static BuyInfo getBuyInfo()
	{
		Intent intent = _activity.getIntent();
		BuyInfo buyInfo = null;
		
		byte[] security = getSecurityRandom();
		serial = security.toString();
		
		String productId = intent.getStringExtra("productId");
		String productName = intent.getStringExtra("productName");
		String description = intent.getStringExtra("description");
		double oldPrice = intent.getDoubleExtra("oldPrice", 0.0);
		int count = intent.getIntExtra("count", 0);
		double price = intent.getDoubleExtra("price", 0.0);
		
		buyInfo = new BuyInfo();
		buyInfo.setSerial(serial);
		buyInfo.setProductId(productId);
		buyInfo.setProductName(productName);
		buyInfo.setProductPrice(price);
		buyInfo.setProductOrginalPrice(oldPrice);
		buyInfo.setCount(count);
		buyInfo.setPayDescription(description);
		
		return buyInfo;
	}
	
	public static void consumePurchase()
	{
		OrderTableAdapter.deleteByOrderId(_activity, serial);
	}
	
	private static byte[] getSecurityRandom()
	{
		long seed = System.currentTimeMillis() + 123456;
		byte[] random = new byte[48];
		try
		{
			SecureRandom ran = SecureRandom.getInstance("SHA1PRNG");
			ran.setSeed(seed);
			ran.nextBytes(random);
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		Log.i("SynPayActivity", "getSecurityRandom = " + random.toString());
		return random;
	}
	
	/**
	 * Each call asks about only the first stored order, so several pending orders need several
	 * calls, each after the previous callback.
	 */
	public static void checkResult()
	{
		if(initialized && !checkunderway)
		{
			checkunderway = true;
			CallbackListener<PayResultInfo> listener = new CallbackListener<PayResultInfo>()
			{
				@Override
				public void callback(int responseCode, PayResultInfo t)
				{
					Log.i("checkResult", "asyn responseCode = " + responseCode);
					// Success reports the order and deletes it, while -19032, -18003 and -10 only
					// delete it. -4004 and any other code keep the row so a later checkResult asks
					// again.
					if (responseCode == 0)
					{
						serial = t.getOrderSerial();
						_activity.handlePurchaseCompleted(t.getGoodsId(), t.getOrderSerial());
						OrderTableAdapter.deleteByOrderId(_activity, t.getOrderSerial());
						Toast.makeText(_activity, "order " + serial + " pay success.",
								Toast.LENGTH_LONG).show();
					}
					else if (responseCode == -19032)
					{
						OrderTableAdapter.deleteByOrderId(_activity, t.getOrderSerial());
						Toast.makeText(_activity, "order " + serial + " order unexist.", Toast.LENGTH_LONG)
								.show();
					}
					else if (responseCode == -18003)
					{
						OrderTableAdapter.deleteByOrderId(_activity, t.getOrderSerial());
						Toast.makeText(_activity, "order " + serial + " pay failed.",
								Toast.LENGTH_LONG).show();
					}
					else if (responseCode == -10)
					{
						OrderTableAdapter.deleteByOrderId(_activity, t.getOrderSerial());
						Toast.makeText(_activity, "order " + serial + " pay failed.",
								Toast.LENGTH_LONG).show();
					}
					else if (responseCode == -4004)
					{
						Toast.makeText(_activity, "order " + t.getOrderSerial() + " has been submitted.", Toast.LENGTH_LONG).show();
					}
					else
					{
						Toast.makeText(_activity, "order " + t.getOrderSerial() + " pay failed.",
								Toast.LENGTH_LONG).show();
					}
					checkunderway = false;
				}
			};
			
			ArrayList<BuyInfo> fSerial = OrderTableAdapter.query(_activity);
			
			Iterator<BuyInfo> iterator = fSerial.iterator();
			if (iterator.hasNext())
			{
				BuyInfo buy = iterator.next();
				Commplatform.getInstance().SearchPayResultInfo(buy.getSerial(), _activity, listener);
			}
			else
			{
				// no pending order, so no callback will reset the flag
				checkunderway = false;
			}
		}
	}
	
	private static final int APP_ID = 0;
	private static final String APP_KEY = "YOUR_APP_KEY";
	
}
