/*
 * Adapts the 7477 SDK to the Platform and SQSdkInterface contract. initPlatform starts the SDK,
 * and login, payment and exit each post an SDK call to the UI thread, then turn its integer status
 * into onSuccess or onFailture on the caller's SQResultListener. A successful SDK login is not
 * reported directly: loginTo37 first sends the token and user ids to MRequestManager for
 * verification. The isChangeAccount and isLogined flags and the stored listeners tie
 * changeAccount, the shared logout listener and setBackToGameLoginListener together, so those
 * listeners must be set before a logout event arrives.
 */
package com.belvazo.msdk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.obsalio.api.CallbackListener;
import com.obsalio.api.InitListener;
import com.obsalio.api.LoginResult;
import com.obsalio.api.LogoutListener;
import com.obsalio.api.PayResult;
import com.obsalio.api.SDK7477;
import com.belvazo.msdk.BaseBelvaZoCore;
import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.InitBean;
import com.belvazo.msdk.api.MRequestCallBack;
import com.belvazo.msdk.api.MRequestManager;
import com.belvazo.msdk.api.SQResultListener;
import com.belvazo.msdk.api.SQSdkInterface;

import java.util.HashMap;

/**
 * @Description 7477平台
 */
public class _7477 extends Platform implements SQSdkInterface {

	/**
	 * Static, so one SDK handle is shared by every instance of this class. onDestroy nulls it, and
	 * the lifecycle methods check for null before using it.
	 */
	private static SDK7477 sdk7477;

	public _7477(Context context, InitBean bean, SQResultListener initListener) {
		super(context, bean, initListener);
	}

	@Override
	protected void initPlatform() {
		initSDK();
	}

	// isChangeAccount为真,游戏内切换账号，需要等到手动登录;isChangeAccount为假，悬浮窗切换账号,不需等待手动登录
	private boolean isChangeAccount;
	/**
	 * Set true only after server verification succeeds in loginTo37. It is cleared when
	 * verification fails and on a logout that did not come from changeAccount. changeAccount reads
	 * it to choose between logging out first and logging in directly.
	 */
	private boolean isLogined;
	/**
	 * Listener for an in-game account change. The logout listener uses it when isChangeAccount is
	 * true, so it must be set before that path runs.
	 */
	private SQResultListener mChangeAccountListener;
	/**
	 * Receives the result of a logout not started by changeAccount. It must be set through
	 * setBackToGameLoginListener before such a logout is reported.
	 */
	private SQResultListener mBackToGameListener;
	private SQResultListener mSwitchAccountListener;

	private void initSDK() {

		// The config values are logged for tracing, with the app key masked as *** instead of its
		// value.
		BaseBelvaZoCore.sendLog("7477" + " --> appid --> " + init.getAppid());
		BaseBelvaZoCore.sendLog("7477" + " --> appkey --> " + "***");
		BaseBelvaZoCore.sendLog("7477" + " --> PLATFORM --> " + init.getGameId());
		BaseBelvaZoCore.sendLog("7477" + " --> TG_KEY --> " + init.getMerchantId());
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// If initSDK already runs on the UI thread, runOnUiThread executes this at once,
				// so sdk7477 is assigned before the setters below use it.
				sdk7477 = SDK7477.getInstance();

				// The init outcome is only logged; neither InitListener result reaches
				// initListener.
				sdk7477.init(context, init.getAppid(), init.getAppkey(), init.getMerchantId(), init.getGameId(), new InitListener() {

					@Override
					public void onInitComplete() {
						BaseBelvaZoCore.sendLog("7477" + " --> init success");
					}

					@Override
					public void onInitError() {
						BaseBelvaZoCore.sendLog("7477" + " --> init failure");
					}
				});
			}
		});
		// Success is reported to the caller straight away, without waiting for onInitComplete or
		// onInitError.
		if (initListener != null) {
			initListener.onSuccess(new Bundle());
		} else {
			System.out.println("initListener  is null !");
		}

		sdk7477.setShow7477IconAfterLogined(true);
		// One logout listener serves both logout paths. When changeAccount has set
		// isChangeAccount, it re-logs in at once with mChangeAccountListener; otherwise
		// mBackToGameListener is told.
		sdk7477.setLogoutListener(new LogoutListener() {
			@Override
			public void onLogoutSuccess() {
				/*
				 * 登出成功回调
				 */
				BaseBelvaZoCore.sendLog("7477" + " --> 登出 --> 成功");
				if (isChangeAccount) {
					BaseBelvaZoCore.sendLog("7477游戏内切换账号");
					loginPlatform(mChangeAccountListener);
					// loginPlatform only posts work to the UI thread, so this flag is reset before
					// the login result arrives.
					isChangeAccount = false;
				} else {
					BaseBelvaZoCore.sendLog("7477悬浮窗切换账号");
					// Marks the user as logged out, so the next changeAccount logs in directly
					// instead of calling logout.
					isLogined = false;
					mBackToGameListener.onSuccess(new Bundle());
				}

			}

			@Override
			public void onLogoutError(String msg) {

				/*
				 * 登出失败回调
				 */
				BaseBelvaZoCore.sendLog("7477" + " --> 登出 --> 失败啦!" + ",isChangeAccount=" + isChangeAccount);
				if (isChangeAccount) {
					BaseBelvaZoCore.sendLog("7477游戏内切换账号失败");
					mChangeAccountListener.onFailture(203, "切换账号失败");
				} else {
					BaseBelvaZoCore.sendLog("7477悬浮窗切换账号失败");
					mBackToGameListener.onFailture(203, "切换账号失败");
				}
				// Reset on both branches so a later logout is not treated as an account change.
				isChangeAccount = false;
			}

		});
		// The server ID is fixed to the string 1 for every session.
		sdk7477.setGameServerID("1");
	}

	/**
	 * Verifies the SDK login token with the backend before the game sees a login. puid and puname
	 * are packed into JSON by mapToJson and sent with the token. On success isLogined is set and
	 * the raw response goes to loginSuccessCallBack; on failure the error text goes to
	 * loginListener with code 203. upingData25g is cleared on both outcomes.
	 */
	private void loginTo37(final String token, String puId, String puName, final SQResultListener loginListener) {

		HashMap<String, String> loginMap = new HashMap<String, String>();
		loginMap.put("puid", puId);
		loginMap.put("puname", puName);

		String pdata = mapToJson(loginMap);

		MRequestManager mRequestManager = new MRequestManager(context);
		mRequestManager.verifyTokenRequst(pdata, token, new MRequestCallBack() {

			@Override
			public void onRequestSuccess(String result) {
				BelvaZoCore.sendLog("loginTo37" + " --> onRequest --> " + result);
				isLogined = true;
				upingData25g = false;
				loginSuccessCallBack(result, loginListener);
			}

			@Override
			public void onRequestError(String error) {
				isLogined = false;
				upingData25g = false;
				loginListener.onFailture(203, error);
			}
		}, true);
	}

	/**
	 * Posts sdk7477.login on the UI thread. Status 2000 goes on to loginTo37 for verification, and
	 * 2001 and 2002 fail with code 203. Any other status is only logged, and the listener gets no
	 * call.
	 */
	@Override
	protected void loginPlatform(final SQResultListener loginListener) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sdk7477.login(context, new CallbackListener<LoginResult>() {
					@Override
					public void callback(int status, LoginResult loginInfo) {
						/*
						 * status:2000 登陆成功 loginInfo,登陆信息，格式: "token": 用户登陆token,用于校验
						 * "uid":用户id “userName”:用户名字 status:2001 登陆失败
						 * status:2002 取消登陆
						 */
						BaseBelvaZoCore.sendLog("7477" + " login result --> " + "\nstatus --> " + status + "\nloginInfo --> " + loginInfo);
						switch (status) {
						case 2000:
							loginTo37(loginInfo.getToken(), loginInfo.getUid(), loginInfo.getUserName(), loginListener);
							break;

						case 2001:
							loginListener.onFailture(203, "登录失败");
							break;

						case 2002:
							loginListener.onFailture(203, "取消登录");
							break;
						default:
							break;
						}
					}
				});
			}
		});
	}

	/**
	 * The listener and isChangeAccount are stored before acting so the logout callback can find
	 * them. When logged in, sdk7477.logout leads to onLogoutSuccess, which calls loginPlatform;
	 * otherwise login starts at once. On the direct-login path nothing here clears
	 * isChangeAccount, so the next logout event is handled as an account change.
	 */
	@Override
	public void changeAccount(Context context, SQResultListener changeAccountListener) {
		super.changeAccount(context, changeAccountListener);
		mChangeAccountListener = changeAccountListener;
		isChangeAccount = true;
		BaseBelvaZoCore.sendLog("isLogined=" + isLogined);

		if (isLogined) {
			BaseBelvaZoCore.sendLog("之前已经登录了,现在要登出");
			sdk7477.logout(context);
		} else {
			BaseBelvaZoCore.sendLog("已经登出过了,现在直接登录");
			loginPlatform(changeAccountListener);
		}
	}

	// 回到游戏
	@Override
	public void setBackToGameLoginListener(SQResultListener sqResultListener) {
		super.setBackToGameLoginListener(sqResultListener);
		mBackToGameListener = sqResultListener;
	}

	@Override
	public void setSwitchAccountListener(SQResultListener switchAccountListener) {
		super.setSwitchAccountListener(switchAccountListener);
		mSwitchAccountListener = switchAccountListener;
	}

	/**
	 * Posts the payment to the UI thread with the amount, product, order id moid, ratio, extension
	 * and a fixed "0" argument. Status 2000, 2001 or 2002 with non-null data maps to success,
	 * failure or cancel (code 203). Any other combination, including null data, calls nothing on
	 * payListener.
	 */
	@Override
	protected void payPlatform(Context context, String doid, String dpt, String dcn, String dsid, String dsname, String dext, String drid, String drname,
			int drlevel, float dmoney, int dradio, String moid, String data, final SQResultListener payListener) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sdk7477.payment(context, dmoney, dpt, moid, dradio, dext, "0", new CallbackListener<PayResult>() {
							@Override
							public void callback(int status, PayResult data) {
								/*
								 * data:支付信息
								 */
								if (status == 2000 && null != data) {
									payListener.onSuccess(new Bundle());
								} else if (status == 2001 && null != data) {
									payListener.onFailture(203, "支付失败");
								} else if (status == 2002 && null != data) {
									payListener.onFailture(203, "支付取消");
								}
							}
						});
			}
		});
	}

	/**
	 * The exit dialog is delegated to logout, which drives the SDK's exitApp flow.
	 */
	@Override
	public void showExitDailog(final Context context, final SQResultListener exitListener) {
		logout(context, exitListener);
	}

	/**
	 * Calls the SDK's exitApp. Status 2000 reports success and 2002 reports a cancel with code
	 * 203; other statuses call nothing on the listener.
	 */
	@Override
	public void logout(final Context context, final SQResultListener logoutListener) {
		super.logout(context, logoutListener);
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sdk7477.exitApp(context, new CallbackListener<String>() {
					@Override
					public void callback(int status, String data) {
						/*
						 * data 返回数据,status 返回码
						 */
						if (status == 2000) {
							BaseBelvaZoCore.sendLog("7477" + " --> exit success");
							logoutListener.onSuccess(new Bundle());
						} else if (status == 2002) {
							BaseBelvaZoCore.sendLog("7477" + " --> exit failure");
							logoutListener.onFailture(203, "取消退出");
						}
					}
				});
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The SDK's resume and pause are paired with showing and hiding its floating view.
		if (sdk7477 != null) {
			sdk7477.resume(context);
			sdk7477.showFloatView(context);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (sdk7477 != null) {
			sdk7477.pause(context);
			sdk7477.hideFloatView(context);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the SDK with the Activity and clears the static handle. Later lifecycle calls
		// then do nothing until initSDK runs again.
		if (sdk7477 != null) {
			sdk7477.destroy((Activity) context);
			sdk7477 = null;
		}
	}
}
