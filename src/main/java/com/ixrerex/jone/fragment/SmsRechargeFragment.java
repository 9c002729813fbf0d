/*
 * Lets the user buy SMS packages. It shows the remaining SMS count and opens a bottom popup with
 * the chosen package's name, description and price. On confirm it creates an order on the server
 * and pays through Alipay or WeChat Pay. Picking a package stores its price string in tempPrice,
 * and confirm sends that with the popup's texts as the order subject and body. Server callbacks
 * and the Alipay thread report back through mHandler, which updates the count, shows toasts and
 * closes the loading dialog, while WeChat results arrive in onResp. Both success paths reload the
 * count.
 */
package com.ixrerex.jone.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ixrerex.jone.R;
import com.ixrerex.jone.activity.util.MyActivityUtil;
import com.ixrerex.jone.cache.AppCache;
import com.ixrerex.jone.cache.DatabaseCache;
import com.ixrerex.jone.callback.RequestCallback;
import com.ixrerex.jone.http.ExecutorServiceUtil;
import com.ixrerex.jone.runnable.AddOrderInfoRunnable;
import com.ixrerex.jone.runnable.AddWechatOrderInfoRunnable;
import com.ixrerex.jone.runnable.GetSmsCountRunnable;
import com.ixrerex.jone.util.PayResult;
import com.ixrerex.jone.util.ToastUtil;
import com.ixrerex.jone.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.sample.widget.progressdialog.CustomOneProgressDialog;

/**
 * Acts as its own click listener for every package row and popup control, and as the WeChat event
 * handler.
 */
public class SmsRechargeFragment extends Fragment implements View.OnClickListener, IWXAPIEventHandler {

	private View mBaseView;

	private TextView textViewSurplusCount;

	private View layoutMenu10, layoutMenu20, layoutMenu30, layoutMenu50, layoutMenu100;
	private View layoutMenu200, layoutMenu300, layoutMenu500, layoutMenu1000;

	private View textviewRechargeRecord;

	private View viewOrderInfo;

	private TextView textviewName, textviewInfo, textviewPrice;
	private TextView textviewCancel, textviewConfirm;
	private View layoutAlipay, layoutWechat;
	private ImageView imageviewPaymentAlipay, imageviewPaymentWechat;

	/**
	 * Price string of the last chosen package, sent as the order total; it starts at "1", the
	 * price of the 10-message package.
	 */
	private String tempPrice = "1";

	private PopupWindow popupWindowOrderInfo;

	private DatabaseCache myDatabaseCache;

	private AppCache myAppCache;

	/**
	 * Message code for the Alipay result posted by startAlipay's thread; mHandler handles it next
	 * to the codes 40044 and 40031.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private CustomOneProgressDialog loadingOneStyleDialog;
	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(getActivity(), "WECHAT_APP_ID");
		// 将该app注册到微信
		api.registerApp("WECHAT_APP_ID");
		// Puts this fragment in WXPayEntryActivity's static handler field; as an
		// IWXAPIEventHandler it can be passed WeChat responses in onResp.
		WXPayEntryActivity.handler = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mBaseView = inflater.inflate(R.layout.fragment_sms_recharge, null);

		findView(mBaseView);

		init();

		return mBaseView;
	}

	private void findView(View mBaseView) {
		textViewSurplusCount = (TextView) mBaseView.findViewById(R.id.textview_surplus_count);

		layoutMenu10 = mBaseView.findViewById(R.id.layout_menu_10);
		layoutMenu20 = mBaseView.findViewById(R.id.layout_menu_20);
		layoutMenu30 = mBaseView.findViewById(R.id.layout_menu_30);
		layoutMenu50 = mBaseView.findViewById(R.id.layout_menu_50);
		layoutMenu100 = mBaseView.findViewById(R.id.layout_menu_100);

		layoutMenu200 = mBaseView.findViewById(R.id.layout_menu_200);
		layoutMenu300 = mBaseView.findViewById(R.id.layout_menu_300);
		layoutMenu500 = mBaseView.findViewById(R.id.layout_menu_500);
		layoutMenu1000 = mBaseView.findViewById(R.id.layout_menu_1000);

		textviewRechargeRecord = mBaseView.findViewById(R.id.textview_recharge_record);

		// The order popup's content is inflated once, with the application context, and reused for
		// every package; showOrderInfo fills in its texts.
		viewOrderInfo = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.popup_window_order_info, null);
		textviewName = (TextView) viewOrderInfo.findViewById(R.id.textview_commodity_name);
		textviewInfo = (TextView) viewOrderInfo.findViewById(R.id.textview_commodity_info);
		textviewPrice = (TextView) viewOrderInfo.findViewById(R.id.textview_commodity_price);
		textviewCancel = (TextView) viewOrderInfo.findViewById(R.id.textview_cancel);
		textviewConfirm = (TextView) viewOrderInfo.findViewById(R.id.textview_confirm);

		layoutAlipay = viewOrderInfo.findViewById(R.id.layout_alipay);
		layoutWechat = viewOrderInfo.findViewById(R.id.layout_wechat);
		imageviewPaymentAlipay = (ImageView) viewOrderInfo.findViewById(R.id.imageview_payment_alipay);
		imageviewPaymentWechat = (ImageView) viewOrderInfo.findViewById(R.id.imageview_payment_wechat);
		// The enabled state of the two indicator images records the chosen payment method; WeChat
		// starts disabled, and addOrderInfo picks Alipay whenever the Alipay image is enabled.
		imageviewPaymentWechat.setEnabled(false);
		// The last argument makes the popup focusable.
		popupWindowOrderInfo = new PopupWindow(viewOrderInfo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}

	private void init() {
		myDatabaseCache = DatabaseCache.getInstance(getActivity().getApplicationContext());
		myAppCache = AppCache.getInstance();

		bindOnClickListener(layoutMenu10, layoutMenu20, layoutMenu30, layoutMenu50, layoutMenu100, layoutMenu200, layoutMenu300, layoutMenu500,
				layoutMenu1000, layoutAlipay, layoutWechat, textviewCancel, textviewConfirm, textviewRechargeRecord);

		// Loads the remaining count once listeners are bound; the result reaches
		// textViewSurplusCount through mHandler.
		getSmsCount();
	}

	private void bindOnClickListener(View... views) {
		for(View view : views) {
			view.setOnClickListener(this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// Each package row sets the price string used at confirm and shows the popup with its
		// message count and price; for example the 100 row sets tempPrice to "10" and calls
		// showOrderInfo(100, 10).
		case R.id.layout_menu_10:
			tempPrice = "1";
			showOrderInfo(10, 1);
			break;
		case R.id.layout_menu_20:
			tempPrice = "2";
			showOrderInfo(20, 2);
			break;
		case R.id.layout_menu_30:
			tempPrice = "3";
			showOrderInfo(30, 3);
			break;
		case R.id.layout_menu_50:
			tempPrice = "5";
			showOrderInfo(50, 5);
			break;
		case R.id.layout_menu_100:
			tempPrice = "10";
			showOrderInfo(100, 10);
			break;

		case R.id.layout_menu_200:
			tempPrice = "20";
			showOrderInfo(200, 20);
			break;
		case R.id.layout_menu_300:
			tempPrice = "30";
			showOrderInfo(300, 30);
			break;
		case R.id.layout_menu_500:
			tempPrice = "50";
			showOrderInfo(500, 50);
			break;
		case R.id.layout_menu_1000:
			tempPrice = "100";
			showOrderInfo(1000, 100);
			break;


		case R.id.textview_recharge_record:
			MyActivityUtil.startRechargeRecordActivity(getActivity());
			break;
		case R.id.textview_cancel:
			popupWindowOrderInfo.dismiss();
			break;
		case R.id.textview_confirm:
			popupWindowOrderInfo.dismiss();
			// Subject and body are the texts showOrderInfo put into the popup, so they describe
			// the last package shown.
			addOrderInfo(textviewName.getText().toString(), textviewInfo.getText().toString(), tempPrice);
			break;
		case R.id.layout_alipay:
			// Switches only when Alipay is not already chosen: it enables its image, disables
			// WeChat's and swaps the checkbox drawables, keeping exactly one image enabled.
			if(!imageviewPaymentAlipay.isEnabled()) {
				imageviewPaymentAlipay.setEnabled(true);
				imageviewPaymentWechat.setEnabled(false);
				imageviewPaymentAlipay.setImageResource(R.drawable.checkbox_focused);
				imageviewPaymentWechat.setImageResource(R.drawable.checkbox_normal);
			}
			break;
		case R.id.layout_wechat:
			if(!imageviewPaymentWechat.isEnabled()) {
				imageviewPaymentWechat.setEnabled(true);
				imageviewPaymentAlipay.setEnabled(false);
				imageviewPaymentWechat.setImageResource(R.drawable.checkbox_focused);
				imageviewPaymentAlipay.setImageResource(R.drawable.checkbox_normal);
			}
			break;
		default:
			break;
		}
	}

	private void showOrderInfo(int smsCount, float price) {
		// Price is a float, so the format strings get, for example, 5.0f for the 50 package, while
		// smsCount is passed as an int.
		textviewName.setText(getString(R.string.sms_package_name, price));
		textviewInfo.setText(getString(R.string.sms_package_info, smsCount));
		textviewPrice.setText(getString(R.string.sms_package_price, price));
		showPopupWindow(popupWindowOrderInfo);
	}

	private void showPopupWindow(PopupWindow popupWindow) {
		// A translucent black background dims the screen around the popup content.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#b0000000")));
		// textViewSurplusCount only supplies the window token; the popup is placed at the bottom
		// of the screen.
		popupWindow.showAtLocation(textViewSurplusCount, Gravity.BOTTOM, 0, 0);
		popupWindow.setAnimationStyle(R.style.app_pop);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// update() applies the animation, outside-touch and focus settings made after the popup is
		// already showing.
		popupWindow.update();
	}

	/**
	 * Reloads the remaining count so the new balance appears after a successful payment.
	 */
	private void paymentSuccess() {
		getSmsCount();
		ToastUtil.makeTextShow(getContext(), R.string.payment_success, 0);
	}

	private void paymentFail() {
		ToastUtil.makeTextShow(getContext(), R.string.payment_fail, 0);
	}

	public void loadingOneStyle(boolean onTouchCancel, int resContent) {
		try {
			// Closes any dialog still open so only one loading dialog is tracked; errors while
			// creating or showing it are printed and ignored.
			dismissOneStyleLoading();
			loadingOneStyleDialog = new CustomOneProgressDialog(getActivity(), onTouchCancel, resContent);
			loadingOneStyleDialog.show();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void dismissOneStyleLoading() {
		// Nothing happens when no dialog is open, and clearing the field turns a second call into
		// a no-op.
		if(loadingOneStyleDialog != null) {
			loadingOneStyleDialog.dismiss();
			loadingOneStyleDialog = null;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			// Sent by the order-creation failure paths: closes the loading dialog and shows the
			// failure toast.
			case 40044:
				dismissOneStyleLoading();
				ToastUtil.makeTextShow(getContext(), R.string.operation_fail);
				break;
			case 40031:
				// arg1 carries the count read from the server's result object; for example 42
				// becomes the text "42".
				textViewSurplusCount.setText(msg.arg1 + "");
				break;
			case SDK_PAY_FLAG: {
				// obj is the raw result string that startAlipay's thread got from PayTask.pay.
				PayResult payResult = new PayResult((String)msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if(TextUtils.equals(resultStatus, "9000")) {
					paymentSuccess();
				} else {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					if(TextUtils.equals(resultStatus, "8000")) {
						ToastUtil.makeTextShow(getContext(), R.string.payment_confirmation, 0);
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						paymentFail();
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * 获取剩余的短信数量
	 */
	private void getSmsCount() {
		// Credentials come from AppCache; on success the count goes to mHandler as arg1 of message
		// 40031, while parse errors and request failures are ignored and leave the shown count
		// unchanged.
		GetSmsCountRunnable getSmsCountRunnable = new GetSmsCountRunnable(myAppCache.getAccount(), myAppCache.getToken(), myAppCache.getUserid(),
				new RequestCallback() {

					@Override
					public void onSuccess(JSONObject result) {
						try {
							JSONObject jsonObjectResult = result.getJSONObject("result");
							Message msg = mHandler.obtainMessage(40031, jsonObjectResult.getInt("count"), 0);

							mHandler.sendMessage(msg);
						} catch(Exception e) {
						}
					}

					@Override
					public void onFail(int errorCode) {
					}
				});

		ExecutorServiceUtil.submit(getSmsCountRunnable);
	}

	/**
	 * 创建订单.
	 * 
	 * @param subject
	 *            商品名称
	 * @param body
	 *            商品或支付单简要描述
	 * @param totalFee
	 *            订单总金额
	 */
	private void addOrderInfo(String subject, String body, String totalFee) {
		// The loading dialog opens before the request and is closed either in a success callback
		// or by message 40044.
		loadingOneStyle(true, -1);

		// Alipay is used when its indicator is enabled, otherwise WeChat Pay; both runnables take
		// the same arguments and callback shape.
		if(imageviewPaymentAlipay.isEnabled()) {
			AddOrderInfoRunnable addOrderInfo = new AddOrderInfoRunnable(subject, body, totalFee, myAppCache.getAccount(), myAppCache.getToken(), myAppCache.getUserid(),
					new RequestCallback() {

						@Override
						public void onSuccess(JSONObject result) {
							try {
								// The response must contain payInfo; a missing key throws and is
								// reported as 40044.
								String payInfo = result.getString("payInfo");

								// 跳转至支付宝
								startAlipay(payInfo);

								dismissOneStyleLoading();
							} catch(Exception e) {
								mHandler.sendEmptyMessage(40044);
							}

						}

						@Override
						public void onFail(int errorCode) {
							mHandler.sendEmptyMessage(40044);
						}
					});

			ExecutorServiceUtil.submit(addOrderInfo);
		} else {
			AddWechatOrderInfoRunnable addOrderInfo = new AddWechatOrderInfoRunnable(subject, body, totalFee, myAppCache.getAccount(),
					myAppCache.getToken(), myAppCache.getUserid(), new RequestCallback() {

						@Override
						public void onSuccess(JSONObject result) {
							try {
								// startWechat may itself send 40044 for a null response or one
								// with retcode; the dialog is then closed here as well.
								startWechat(result);

								dismissOneStyleLoading();
							} catch(Exception e) {
								mHandler.sendEmptyMessage(40044);
							}

						}

						@Override
						public void onFail(int errorCode) {
							mHandler.sendEmptyMessage(40044);
						}
					});

			ExecutorServiceUtil.submit(addOrderInfo);
		}

	}

	/**
	 * 跳转到微信.
	 */
	private void startWechat(final JSONObject json) throws JSONException {
		// A null response, or any response carrying retcode, goes to 40044 and no WeChat request
		// is made.
		if(json == null || json.has("retcode")) {
			// 创建订单失败
			mHandler.sendEmptyMessage(40044);
		} else {
			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					try {
						PayReq req = new PayReq();
						// Each of these seven keys must be present; a missing one throws inside
						// the thread, where it is only printed, so no request is sent and mHandler
						// gets no message.
						req.appId = json.getString("appid");
						req.partnerId = json.getString("partnerid");
						req.prepayId = json.getString("prepayid");
						req.nonceStr = json.getString("noncestr");
						req.timeStamp = json.getString("timestamp");
						req.packageValue = json.getString("package");
						req.sign = json.getString("sign");
						req.extData = "app data"; // optional
						api.sendReq(req);
					} catch(Exception e) {
						e.printStackTrace();
					}

				}
			};

			// sendReq runs on a new thread; the payment outcome comes back later through onResp,
			// not through this thread.
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		}
	}

	/**
	 * 跳转到支付宝.
	 */
	private void startAlipay(final String payInfo) {
		try {
			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					try {
						// 构造PayTask 对象
						PayTask alipay = new PayTask(getActivity());
						// 调用支付接口，获取支付结果
						String result = alipay.pay(payInfo, true);

						// The result string is posted as SDK_PAY_FLAG so parsing and toasts happen
						// in mHandler rather than on this thread.
						Message msg = new Message();
						msg.what = SDK_PAY_FLAG;
						msg.obj = result;
						mHandler.sendMessage(msg);
					} catch(Exception e) {
						e.printStackTrace();
					}

				}
			};

			// 必须异步调用
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests coming from WeChat are ignored; only responses are handled.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only success, general error and user cancel are handled, and other codes show nothing;
		// success reloads the count just like the Alipay 9000 path.
		switch(resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			paymentSuccess();// 成功
			break;
		case BaseResp.ErrCode.ERR_COMM:
			paymentFail();// 失败
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			ToastUtil.makeTextShow(getContext(), R.string.user_cancels_the_payment);// 用户取消了支付
			break;
		default:
			break;
		}

	}
}
