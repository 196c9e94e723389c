/*
 * Sends purchase requests to SDKCore. onCreate loads pay-code mappings from an asset properties
 * file, starts UMGameAgent and initialises SDKCore with a shared listener. doCharge fills
 * billingArgs and posts message 1; the handler then sets payPending and calls SDKCore.pay. SDK
 * callbacks and onResume post message 2 or 3, which clear payPending and post a runnable to the
 * entry that reports result 0 or 1 to the request's ChargeCallback. There is a single billingArgs,
 * so a new request replaces the previous one.
 */
package com.fennorix.app.addin.billing.sms;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.fennorix.CIL.charge.ChargeCallback;
import com.fennorix.app.addin.billing.BillingAddin;
import com.fennorix.app.addin.billing.BillingArgs;
import com.fennorix.app.entry.Entry;
import com.ninegame.payment.sdk.Response;
import com.ninegame.payment.sdk.SDKCallbackListener;
import com.ninegame.payment.sdk.SDKCore;
import com.ninegame.payment.sdk.SDKError;
import com.umeng.analytics.game.UMGameAgent;

import java.io.InputStream;
import java.util.Properties;

public class smsSDKAddin extends BillingAddin {
	public static boolean isRelease = true;
	private Properties properties;
	private BillingArgs billingArgs;
	private static final String pubid = "player@example";
	private int adcount = 3;
	private int Pausecount = 0;
	private String SimOperator = "";
	private static String orpaycode = "";
	private int paynum = 0;
	/**
	 * 1 from the start of SDKCore.pay until a result message is handled, 0 otherwise; error
	 * callbacks and onResume report failure only while it is 1.
	 */
	private int payPending = 0;// 支付中状态
	/**
	 * Codes: 1 starts payment, 2 reports success, 3 reports failure; results reach the caller
	 * through entry.postRunnable, not directly.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d("msmtest", "msg:" + String.valueOf(msg.what));
			switch (msg.what) {
			case 1:
				showChargeDialog(billingArgs);
				break;
			case 2:
				payPending = 0;
				Log.d("msmtest", "case 2:");
				entry.postRunnable(paySuccessRunnable);
				Toast toast = Toast.makeText(entry, "Purchase Success!",
						Toast.LENGTH_SHORT);
				toast.show();
				break;
			case 3:
				payPending = 0;
				entry.postRunnable(payFailedRunnable);
				Toast toast2 = Toast
						.makeText(entry, "Purchase Fail!", Toast.LENGTH_SHORT);
				toast2.show();
				break;
			}
			return false;
		}
	});

	/**
	 * Shared by initSDK and every pay call. Only responses of type 101 count as a successful
	 * purchase; null responses and other types are ignored, and errors become failures only while
	 * a payment is pending.
	 */
	private SDKCallbackListener sdkCallbackListener = new SDKCallbackListener() {
		@Override
		public void onErrorResponse(SDKError error) {
			Log.d("msmtest", "onErrorResponse:" + error);
			if (payPending == 1) {
				Message msg = new Message();
				msg.what = 3;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onSuccessful(int code, Response response) {
			if (response == null)
				return;
			if (response.getType() == 101) {
				String succCode = "00";
				response.setMessage(succCode);
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}
	};
	
	// 支付成功
	private Runnable paySuccessRunnable = new Runnable() {
		@Override
		public void run() {
			billingArgs.chargeCallback.receiveChargeResult(
					0, billingArgs.payType,
					billingArgs.obj);
		}
	};
	// 支付失败
	private Runnable payFailedRunnable = new Runnable() {
		@Override
		public void run() {
			billingArgs.chargeCallback.receiveChargeResult(
					1, billingArgs.payType,
					billingArgs.obj);
		}
	};

	@Override
	public void onCreate(Entry entry) {
		Log.d("show", "super.onCreate(entry)");
		super.onCreate(entry);
		// Both objects live until dispose; doCharge and showChargeDialog read them.
		properties = new Properties();
		billingArgs = new BillingArgs();
        UMGameAgent.setDebugMode(true);//设置输出运行时日志
        UMGameAgent.init(this.entry);
		Log.d("yyypay", "smsSDKAddin Create。。。。。。 ");

		try {
			AssetManager assetManager = entry.getResources().getAssets();
			String name = "configs/smsbillings.config.xml";
			InputStream inputStream = assetManager.open(name);
			// Read as Java properties that map each pay code to a product id, despite the .xml
			// name; Properties.load on a stream reads ISO-8859-1, which is why doCharge decodes
			// values again.
			properties.load(inputStream);
			inputStream.close();
			Intent infoIntent = new Intent();
			infoIntent.putExtra("app_id", "YOUR_APP_ID");
			infoIntent
					.putExtra(
							"private_key",
							"bTkwBcO3w5wNPsKNCsOsQcKFEFAlWxJZw63Dk8OwaR0cAsOiA3jCsMObM8KPLcK7wqPCsMK2woc1acOiNMOxw4ZAw7cfw4PDhcKhZhA4w6HDgsKdw78YwotNw7XCucOjf8OwwpsPw6TDv0DDoMKmwo91c1fClzHDnMKcwqTCm8KEYmY5w7B0cBImwpE/dcOpw7Vyw4/CmiU8dcO/w4toccOmQMOPXcOwNQwqQsKHwqfCmcODw64lwqjCtcOsRMKmw6JsBQE7UGfCj8O1UCvCu3PCkArDk8KBw5fCsgLDicKlwqXDv8OPXMKyw7UANsKsCcKlGsOca8KAwoDCgQzCnMO/w4zCkMKjw4JjL8KMF8K3LVIAGETCiQXCkcK3wqx3w7dYwpTDrsKZwq4Mw5zDs0/CqkByAHENwpHCvcK5wrxawq3DmCJjwozDi8OdeQFlwoMIw7LCqlgRw7DCpzAQw6HCrMOZFnzDnUbDvsOXw4rCpBDDgEfCnMKbF8KKJBVdwrnDpEwpwrrDisO5w6bDj0Z5J1V3w4hSasKSBlwwCsOvMMK7w6bDtFFCw5bCuMObVHjDsUBCScKGDVHCo8KZwq17GsK3wrLDh8KUSsKbc8K6MCh2N3jCv2VMQcO8w5wqwqzCm18GZ2bCv8OHw7HDt1DDqWrDul8pwqTDlWpGfFfCj0RWKU3CsTjDpB7Crh4JYcK3DMKXZhMdX1Nhw7Jbwptuw6RLB8Onw4/DqGDCg8KuVnzCtsOBP8Kyw7BUwo5+J8KJwrTCpH8Hw5BnwpbCnkFawpkOw6JiwqDCtcOOwoPDm8Oaw6tzO8KoUTYAworCtDDCmV3Dh1nCnMKOw4MNfFpSw7XDpWsEIRoAGgAABxIcw5kMw5HDkzXDqUwDbywIw6/DiMOhERgcHMK1ci3CizoywqEMJ8KZWl3ClMOlQMOSwpwvwokpw5fDqBnDpWFsBVjCvMOiwrvDusONw7dRwozChcKgZMO7NBzCgMKGw53CqcO4wrwYWcODRMOSw5jDlcKxwovDhH10EcOqCUxSEsKLDQHCn8OxYMKfwofDn8OnNMOLwpJPKcOVc8KdY8KGIxPDvBfDhsK4YsOMw7slX8O+w7BkwrTDvloTw65XOjTCh8KtDTNtX2vDocK4wqPDv8Ocw5rDpMKaw7rDqcO8WsOLwqgCIMKMw6PCugbDgCLDnkBEw6TCgsKgwqzCl8OIwqkdQ8OoScK7BHoAAh3DrD3Cs8Krwqp7wpQBwozCn8KOFz3CpMKkTcKsf33Cl0DDtXdBwrnCtXYbwod8bnXCmcKJCsKjFcK0JcOQwqcPIlnDgcO7w6PDoMK7w74hMMKiJcKTw5EuwokuwqVHwrDCnMOhRyU0AsKfw41yw7Ugw6fDg8KjJhoNR2LCjsOvaClIw4M8TT3DosKIw53DtcKEKzHDtcK6ej0gwrRASD7Cs8OSwrEkVi0TVcKWWMOzwq8gcQLDh0vCsQoIFcK+RmIlw4DCl1vDn8KeRTV+PB7CtsK1w41wwqBJwolww5tww61/ZxxmwqVUY8O5CMOTEcO1McKoBS0hwrsfTHXDq8OQNzlSw6TDnsOIN8KMf2bDosOQanHCocKGYDPDnMKAw4HCnMObFmhoBMOtbcO0OhZoM8OJw60+fzXDtsK/AMKVwoPDgcKtw5vDjsOhDxvCiydTCsK/w7MFw4Ndw6RgZF3Do0nDhWE=");
			infoIntent
					.putExtra(
							"public_key",
							"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCcS3PIj2V4tx/UGUtDF65cGnPnU9+twHZVLAWtOIQRoO1eZpZzcD3vO0orWRIaaJcb4+BGAawut77Q8E5VOMHE0cvgtEvzcmvtTMrbowBmneS8/pJbeSXpUTaxPwM/KVRQ+USydZRtAMLXW6b4XR8CwUoTuanYELixfh63h9EyqQIDAQAB");
			// Any failure here, including a missing asset, is printed and leaves properties empty.
			SDKCore.initSDK(this.entry, infoIntent, sdkCallbackListener);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		UMGameAgent.onPause(entry);
		Log.d("show", "Pausecount:" + String.valueOf(Pausecount));
		adcount++;
	}

	@Override
	public void onResume() {
		super.onResume();
		UMGameAgent.onResume(entry);
		Log.d("show", "onResume:" + String.valueOf(adcount));
		// adcount starts at 3, so the first resume takes this branch and sets it to -100000; after
		// that each pause and resume adds one, so it stays far below 3.
		if (adcount >= 3) {
			Log.d("show", "adcount>=3");
			adcount = -100000;
			Pausecount = 0;
		}
		adcount++;

		// Coming back while a payment is still pending counts as a failure: message 3 clears
		// payPending and reports result 1.
		if (payPending == 1) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = billingArgs;
			Log.d("msmtest", "doCharge:" + String.valueOf(msg.what));
			handler.sendMessage(msg);
		}
	}

	@Override
	public void showExitDialog(Entry entry) {
		super.showExitDialog(entry);
	}

	@Override
	public void delayLoad() {

	}

	@Override
	public void doCharge(String title, String message, String payCode,
			ChargeCallback chargeCallback, int payType,
			Object obj, boolean free) {
		try {
			billingArgs.obj = obj;
			billingArgs.title = title;
			billingArgs.message = message;
			billingArgs.payType = payType;
			billingArgs.chargeCallback = chargeCallback;
			// The stored text's ISO-8859-1 bytes are decoded as UTF-8, which restores non-ASCII
			// text that Properties.load read byte by byte. An unknown payCode yields null and
			// throws here; the catch prints it and skips the rest of the try.
			billingArgs.payCode = new String(properties.getProperty(payCode)
					.getBytes("ISO-8859-1"), "utf8");

			orpaycode = payCode;
			Log.d("msmtest", "orpaycode:" + orpaycode);
			// Reports the request to UMGameAgent with the original pay code and fixed amounts
			// before payment starts.
			UMGameAgent.pay(1.00, orpaycode, 1, 1.00, 2);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Log.d("msmtest", "orpaycode2:" + orpaycode);
		Log.d("msmtest", "orpaycode2:" + String.valueOf(paynum));
		// Sent even when the try above failed, so the handler still starts a payment with whatever
		// billingArgs holds; the handler reads the field, not msg.obj.
		Message msg = new Message();
		msg.what = 1;
		msg.obj = billingArgs;
		Log.d("msmtest", "doCharge:" + String.valueOf(msg.what));
		handler.sendMessage(msg);
	}

	/**
	 * Called from message 1 on the handler's thread; payPending is set before SDKCore.pay, so any
	 * callback or resume that follows can report the outcome.
	 */
	private void showChargeDialog(BillingArgs args) {
		Log.d("msmtest", "showChargeDialog:");
		payPending = 1;
		Intent infoIntent = new Intent();
		infoIntent.putExtra("app_name", "Asoke Revenge");
		infoIntent.putExtra("product_id", billingArgs.payCode);
		try {
			Log.d("msmtest", "SDKCore.pay");
			SDKCore.pay(entry, infoIntent, sdkCallbackListener);
		} catch (Exception ex) {
			// If pay throws, payPending stays 1, so the next onResume or SDK error reports the
			// failure.
			Log.d("msmtest", "SDKCore.Exception：" + ex.toString());
			ex.printStackTrace();
		}
	}

	@Override
	public void dispose() {
		// doCharge and the result runnables read these fields, so they need to finish before
		// dispose runs.
		billingArgs = null;
		properties.clear();
		properties = null;
		SDKCore.exitSDK(entry);
	}
}
