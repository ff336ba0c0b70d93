/*
 * Exposes the SDK's entry points to a game: startup, login, payment, bulletin, update check, exit,
 * logout and the floating menu. init stores the app credentials in fields and preferences, sets up
 * logging, analytics and accounts, then opens the startup screen. Most other calls then build an
 * Intent with a KEY_POSITION extra and start SDKActivity or LoginActivity. Results come back
 * through listeners kept in static fields. Account and float-view state is shared through static
 * and instance fields, and the Activity lifecycle calls resume, pause and destroy keep the
 * floating menu in step with the login state.
 */
package com.obsalio.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.obsalio.account.AccountManager;
import com.obsalio.analytics.Analytics;
import com.obsalio.app.LoginActivity;
import com.obsalio.app.SDKActivity;
import com.obsalio.app.dialog.ConfirmDialog;
import com.obsalio.app.dialog.InfoDialog;
import com.obsalio.bean.AdsBean;
import com.obsalio.bean.CfgBean;
import com.obsalio.bean.ObjectBean;
import com.obsalio.bean.UpdateBean;
import com.obsalio.bean.UserInfoBean;
import com.obsalio.config.SdkConfig;
import com.obsalio.data.OrderInfo;
import com.obsalio.data.UserInfo;
import com.obsalio.net.retrofit.RetrofitUtils;
import com.obsalio.util.AppContext;
import com.obsalio.util.ChannelUtil;
import com.obsalio.util.LogCollector;
import com.obsalio.util.Logger;
import com.obsalio.util.PrefsUtil;
import com.obsalio.util.R;
import com.obsalio.util.ToastUtils;
import com.obsalio.util.UpdateManager;
import com.obsalio.util.Util;
import com.obsalio.widget.FloatView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** SDK7477 SDK Open join entry 开放给外部接入类 **/
public class SDK7477 {
	final Logger mLog = Logger.getInstance();
	public static final String TAG = "SDK7477";

	/** 版本名 **/
	public static final String VERSION_NAME = "1.8.5";
	/** 版本编码 **/
	public static final int VERSION_CODE = 195;
	/** 是否有登录过的状态值 **/
	public static boolean isLoginSuccess = false;
	/** 用户相關資訊 **/
	public static UserInfo userInfo;
	/**
	 * Cache filled lazily by getTourist and cleared only by cleanUserInfo.
	 */
	private static UserInfo userInfoTourist;

	/** handler **/
	private Handler mHandler;

	private static SDK7477 mInstance = null;
	/**
	 * When these are empty (for example on a fresh instance after destroy or cleanInstance), the
	 * getters below fall back to the copies init wrote to preferences.
	 */
	private String mAppId, mAppKey, mTGKey, mPlatform, mServerId;

	/** 註冊监听 **/
	public static InitListener mInitListener = null;
	/**
	 * Each login, quickLogin, exitApp or payment call overwrites the matching listener, so only
	 * the most recent caller is kept.
	 */
	public static CallbackListener<LoginResult> mLoginResultListener = null;
	public static CallbackListener<String> mExitAppListener = null;
	public static CallbackListener<PayResult> mPayResultListener = null;
	private static LogoutListener mLogoutListener = null;

	private FloatView mFloatView;

	/**
	 * Guards mAddFloatMenu and mFloatView so that show and hide cannot interleave.
	 */
	private final Object LOCK = new Object();

	private boolean mShowFloatView = true;// 悬浮窗口是否可以显示
	private boolean mShow7477IconAfterLogined = true;// 登录后是否是否显示悬浮窗口
	/**
	 * True while the floating menu is considered shown. showFloatingMenu and hideFloatingMenu test
	 * it, which makes repeated show or hide calls no-ops.
	 */
	private boolean mAddFloatMenu = false;// 悬浮窗口添加状态

	private SDK7477() {
	}

	public static UserInfo getUserInfo() {
		// If AccountManager has no current user, this stays null and the lookup is retried on the
		// next call.
		if (userInfo == null) {
			userInfo = AccountManager.getInstance().getCurrentUser();
		}
		return userInfo;
	}

	public static UserInfo getTourist() {
		// Takes the first saved account whose login type is 2. If there is none, the cache stays
		// null and the list is scanned again on every call.
		if (userInfoTourist == null) {
			List<UserInfo> savedUserList = AccountManager.getInstance().getSavedUsers();
			for (UserInfo savedUser : savedUserList) {
				if (savedUser.getLoginType() == 2) {
					userInfoTourist = savedUser;
					break;
				}
			}
		}
		return userInfoTourist;
	}

	public static void cleanUserInfo() {
		userInfo = null;
		userInfoTourist = null;
	}

	/**
	 * Get SDK7477 instance 获取7477SDK的实例
	 * 
	 * @return SDK7477 instance
	 */
	public static SDK7477 getInstance() {
		// Throws IllegalStateException off the main thread, so every public entry point that calls
		// getInstance must run on the UI thread.
		throwIfNotOnMainThread("SDK7477 getInstance()");

		// Double-checked creation: the unsynchronized test avoids locking once the instance
		// exists, and the second test stops two callers from each creating one.
		if (mInstance == null) {
			synchronized (SDK7477.class) {
				if (mInstance == null) {
					mInstance = new SDK7477();
				}
			}
		}

		return mInstance;
	}

	public static void cleanInstance() {
		// The next getInstance builds a fresh object with empty fields and no Handler until init
		// runs again.
		mInstance = null;
	}

	/**
	 * 7477 SDK Initialize
	 * 
	 **/
	public void init(Context context, String appId, String appKey, String tgKey, String platform, InitListener initListener) {
        R.init(context.getApplicationContext());

		// 此步完成开关项的初始化
		SdkConfig.getInstance().init(context, context.getPackageName());
		// Set before the PrefsUtil writes below so that they land in this preferences file.
		PrefsUtil.prefsName = "SDK7477_PREFS";

		if (SdkConfig.debugMode) {
            Logger.setLevel(Log.VERBOSE);
        } else {
            Logger.setLevel(Log.WARN);

            // Log collection to disk is set up only in non-debug mode. Debug builds log verbosely
            // instead.
            LogCollector.getInstance().init(context, SdkConfig.getInstance().getLogDir());
        }

		mLog.info(TAG + " begin-->log level==" + Logger.getLevel());
		mLog.info("versionName==" + VERSION_NAME);

		// umeng
		String umengKey = Util.getMetadata(context, "UMENG_APPKEY");
		// The same channel string goes to both analytics initialisations below.
		String umengChannel = getChannel(context);

		Analytics.getInstance().initGame(context, umengKey, umengChannel);
		Analytics.getInstance().init(context, appId, appKey, umengChannel, VERSION_NAME);

		// 初始化工作
		AppContext.init(context);
		AccountManager.init(context);

		// runOnUiThread posts through this Handler, so it only works after init has run on the
		// current instance.
		mHandler = new Handler(Looper.getMainLooper());
			
		mAppId = appId;
		mAppKey = appKey;
		mTGKey = tgKey;
		mPlatform = platform;

		// 缓存数据到保存信息的配置内的用处
		PrefsUtil.putString(context, "7477_appid", appId);
		PrefsUtil.putString(context, "7477_appkey", appKey);
		PrefsUtil.putString(context, "7477_platform", platform);
		PrefsUtil.putString(context, "7477_tgkey", tgKey);

		mInitListener = initListener;

		openInitFragment(context);
	}

	// 调用fragment加载用户相關信息
	@SuppressLint("InlinedApi")
	private void openInitFragment(Context context) {
		Intent i = new Intent(context, SDKActivity.class);
		i.putExtra("KEY_POSITION", 0);// 需要调取控制影响的fragment序列号

		// Starting an Activity from a non-Activity context such as the application context
		// requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		context.startActivity(i);
	}

	/**
	 * Get game AppId for SDK7477
	 * 
	 **/
	public String getAppId(Context context) {
		return TextUtils.isEmpty(mAppId) ? PrefsUtil.getString(context, "7477_appid")
				: mAppId;
	}

	/**
	 * Get game AppKey for SDK7477
	 * 
	 **/
	public String getAppKey(Context context) {
		return TextUtils.isEmpty(mAppKey) ? PrefsUtil.getString(context, "7477_appkey")
				: mAppKey;
	}

	/**
	 * Get game Platform for SDK 7477
	 * 
	 **/
	public String getPlatform(Context context) {
		return TextUtils.isEmpty(mPlatform) ? PrefsUtil.getString(context, "7477_platform")
				: mPlatform;
	}

	/**
	 * Get game TGKey for SDK 7477
	 * 
	 **/
	public String getTGKey(Context context) {
		return TextUtils.isEmpty(mTGKey) ? PrefsUtil.getString(context, "7477_tgkey")
				: mTGKey;
	}

	/**
	 * Get game ServerId for SDK7477
	 * 
	 **/
	public String getServerId() {
		// Falls back to "1" until setGameServerID supplies a non-empty id.
		return TextUtils.isEmpty(mServerId) ? "1" : mServerId;
	}

	public String getChannel(Context context) {
		SdkConfig sdkConfig = SdkConfig.getInstance();
		String channel = ChannelUtil.getChannel(context, sdkConfig.getChannelKey());
		mLog.debug("channel:" + channel);
		return channel;
	}

	/**
	 * Set game ServerId for SDK7477
	 * 
	 **/
	public void setGameServerID(String id) {
		mServerId = id;
	}

	/**
	 * 7477 SDK Login 7477SDK调用登录方法
	 * 
	 **/
	@SuppressLint("InlinedApi")
	public void login(Context context, CallbackListener<LoginResult> callbackListener) {
		// A call inside the double-click window returns silently, with no callback and no change
		// to the stored listener.
		if (Util.isFastDoubleClick()) {
			return;
		}

		if (context == null) {
			throw new IllegalArgumentException(
					"context is null in openLoginDialog Method");
		}

		mLoginResultListener = callbackListener;

		Intent i = new Intent(context, LoginActivity.class);
		i.putExtra("KEY_CANCELABLE", false);

		if (!(context instanceof Activity)) {
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		context.startActivity(i);
	}

	/**
	 * 快速登录
	 */
	@SuppressLint("InlinedApi")
	public void quickLogin(Context context, CallbackListener<LoginResult> login) {
		if (Util.isFastDoubleClick()) {
			return;
		}

		if (context == null) {
			throw new IllegalArgumentException(
					"context is null in quickLogin Method");
		}

		mLoginResultListener = login;

		Intent i = new Intent(context, LoginActivity.class);
		i.putExtra("KEY_CANCELABLE", false);
		// Same flow as login, but adds a KEY_POSITION of 20 so that LoginActivity opens a
		// different entry screen.
		i.putExtra("KEY_POSITION", 20);

		if (!(context instanceof Activity)) {
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		context.startActivity(i);
	}

	/**
	 * 获取7477SDK公告信息
	 * 
	 **/
	public void showBulletin(Context context) {

		Map<String, String> infoParams = new HashMap<String, String>();
		// 加密參數
		infoParams.put("appid", getInstance().getAppId(context));
		infoParams.put("webid", SdkConfig.getInstance().webId);
		infoParams.put("type", SdkConfig.getInstance().bulletinType);
		infoParams.put("ts", System.currentTimeMillis() + "");
		// The sign is computed from the map before "sign" itself is added, so it covers appid,
		// webid, type and ts, keyed with the app key.
		infoParams.put("sign", Util.getSign(infoParams, getInstance().getAppKey(context)));
		Call<ObjectBean<AdsBean>> call = RetrofitUtils.getInstance()
				.getHttpServer().getAdsInfo(infoParams);
		call.enqueue(new Callback<ObjectBean<AdsBean>>() {

			@Override
			public void onResponse(Call<ObjectBean<AdsBean>> call, Response<ObjectBean<AdsBean>> response) {
				if (response.isSuccessful()) {
					ObjectBean<AdsBean> infoJson = response.body();
					// A ret of 0 with data shows the bulletin dialog. Any other ret is logged and
					// its message toasted. A non-2xx response is ignored silently.
					if (infoJson.getRet() == 0) {
						AdsBean infoBean = infoJson.data;
						if (infoBean != null) {
							InfoDialog infoDialog = new InfoDialog(context, infoBean);
							infoDialog.show();
						}
					} else {
						mLog.error(infoJson.getRet() + "-" + infoJson.getMsg());
						ToastUtils.showToast(context, infoJson.getMsg());
					}
				}
			}

			@Override
			public void onFailure(Call<ObjectBean<AdsBean>> call, Throwable t) {
				mLog.error(t.getMessage());
				ToastUtils.showToast(context, t.getMessage());
			}
		});
		// 调用上报资讯内容
		requestUserInfo(context);
	}

	private void requestUserInfo(final Context context) {
		final UserInfo userInfo = getUserInfo();
		// The request needs a username, so nothing is sent without a current account.
		if (userInfo == null) return; // 未登录时没有账号可上报
		Map<String, String> infoParams = new HashMap<String, String>();
		infoParams.put("appid", getInstance().getAppId(context));
		infoParams.put("username", userInfo.getUserName());
		infoParams.put("ts", System.currentTimeMillis() + "");
		infoParams.put("sign", Util.getSign(infoParams, getInstance().getAppKey(context)));

		Call<ObjectBean<UserInfoBean>> call = RetrofitUtils.getInstance()
				.getHttpServer().getUserInfo(infoParams);
		call.enqueue(new Callback<ObjectBean<UserInfoBean>>() {

			@Override
			public void onResponse(Call<ObjectBean<UserInfoBean>> call, Response<ObjectBean<UserInfoBean>> response) {
				if (response.isSuccessful()) {
					ObjectBean<UserInfoBean> infoJson = response.body();
					if (infoJson.getRet() == 0) {
						UserInfoBean uInfo = infoJson.data;

						if (uInfo != null) {
							// Forwards the server's profile fields to analytics under the local
							// account's uid, not an id taken from the response.
							Analytics.getInstance().onUserInfo(
									userInfo.getUid(), uInfo.getUserRealname(),
									uInfo.getUserBirthday(),
									uInfo.getUserMobile(),
									uInfo.getUserIdcard());
						}
					} else {
						mLog.error(infoJson.getRet() + "-" + infoJson.getMsg());
						ToastUtils.showToast(context, infoJson.getMsg());
					}
				}
			}

			@Override
			public void onFailure(Call<ObjectBean<UserInfoBean>> call, Throwable t) {
				mLog.error(t.getMessage());
				ToastUtils.showToast(context, t.getMessage());
			}
		});
	}

	/**
	 * 7477 SDK Payment 7477SDK调用支付方法
	 */
	public void payment(Context context,
			double price,
			String name,
			String desc,
			int serverid,
			String callbackurl,
			String attach,
			CallbackListener<PayResult> callbackListener) {

		if (Util.isFastDoubleClick()) return;

        // 用戶未登錄通知游戲方
        if (!Util.isLogined(context)) {
            if (callbackListener != null) {
                // Not being logged in is the only case where this method answers through the
                // listener, with code 2001 and a localized message.
                callbackListener.callback(2001, new PayResult(context.getString(R.string.tip_not_logged_in)));
            }

            return;
        }

		// Stored only after the double-click and login checks, so a call rejected by them keeps
		// the previous listener.
		mPayResultListener = callbackListener;

		String serverID = getServerId();
		String realPrice = String.valueOf(price);
		// 检测支付金额格式：非负数且最多两位小数
		Pattern p = Pattern.compile("^(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){0,2})?$");
		Matcher m = p.matcher(realPrice);
		boolean state = m.matches();

		if (!state) {
			ToastUtils.showToast(context, context.getString(R.string.tip_invalid_amount));
			return;
		}

		boolean is_open_pay_fcm = Util.isOpenPayFCM(context);

		// 游戏支付的防沉迷、实名验证检测
		if (!is_open_pay_fcm || checkActive(context, 1) && checkVerified(context, false)) {
			Map<String, String> infoParams = new HashMap<String, String>();
			infoParams.put("appid", getInstance().getAppId(context));
			infoParams.put("plateform", "android");
			// 调取支付方式的请求
            RetrofitUtils.getInstance().getHttpServer().getPaystatus(infoParams).enqueue(new Callback<ObjectBean<CfgBean>>() {

                @Override
                public void onResponse(Call<ObjectBean<CfgBean>> call, Response<ObjectBean<CfgBean>> response) {
                    if (response.isSuccessful()) {
                        ObjectBean<CfgBean> infoJson = response.body();
                        if (infoJson.getRet() == 0) {
                            // 存储int值方便调用
                            PrefsUtil.putInt(context, "7477_payStatus", infoJson.data.getStatus());
                        } else {
                            mLog.error(infoJson.getRet() + "," + infoJson.getMsg());
                        }
                    }
                }

                @Override
                public void onFailure(Call<ObjectBean<CfgBean>> call, Throwable t) {
                    mLog.error(t.getMessage());
                }
            });

			Bundle b = new Bundle();
			OrderInfo orderInfo = new OrderInfo();

			orderInfo.setPrice(price);
			orderInfo.setServerId(serverID);
			orderInfo.setProductName(name);
			orderInfo.setProductDesc(desc);
			orderInfo.setCallbackUrl(callbackurl);
			orderInfo.setAttach(attach);
			orderInfo.setServerNum(serverid);
			b.putParcelable("KEY_FMT_EXTRAS", orderInfo);

			Intent i = new Intent(context, SDKActivity.class);
			i.putExtras(b);
			i.putExtra("KEY_CANCELABLE", false);
			// Type 1 and type 2 open different positions. Type 2 also sets a theme and
			// orientation. Any other stored value adds no position extra to the Intent.
			int type = PrefsUtil.getInt(context, "7477_payStatus", 1);
			if (type == 1) {
				// 支付方式一
				i.putExtra("KEY_POSITION", 3);
			} else if (type == 2) {
				// 支付方式二
				i.putExtra("KEY_THEME", R.style.pay_theme);
				i.putExtra("KEY_ORIENTATION", 1);
				i.putExtra("KEY_POSITION", 2);
			}

			context.startActivity(i);
		}
	}

	/**
	 * Returns false whenever the current account needs activation. Only next == 1 also shows the
	 * dialog whose positive button opens SDKActivity at position 17's neighbour 18, and any other
	 * value fails without UI.
	 */
	final boolean checkActive(final Context context, int next) {
		boolean isAllow = true;
		if (getUserInfo().needsActivation()) {
			if (next == 1) {
				ConfirmDialog dialog = new ConfirmDialog(context);
				dialog.setTitleText(context.getString(R.string.safety_tip_title));
				dialog.setMessageText(context.getString(R.string.tip_pay_need_activation));
				dialog.setPositiveListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent i = new Intent(context, SDKActivity.class);
						i.putExtra("KEY_CANCELABLE", false);
						i.putExtra("KEY_POSITION", 18);
						context.startActivity(i);
					}
				});

				dialog.setNegativeListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
			isAllow = false;
		}
		return isAllow;
	}

	final boolean checkVerified(Context context, boolean next) {
		boolean isAllow = false;
		// When the account is not verified, this opens the verification screen at position 17 and
		// returns false. The next flag is passed through in KEY_FMT_EXTRAS.
		if (getUserInfo().isVerified()) {
			isAllow = true;
		} else {
			Bundle b = new Bundle();
			b.putBoolean("KEY_FMT_EXTRAS", next);

			// KEY_FMT_EXTRAS 增加的特定进入下个界面
			Intent i = new Intent(context, SDKActivity.class);
			i.putExtras(b);
			i.putExtra("KEY_CANCELABLE", false);
			i.putExtra("KEY_POSITION", 17);
			context.startActivity(i);
		}
		return isAllow;
	}

	/**
	 * SDK7477 player information
	 * 
	 **/
	public void playerInfo(Context context, String roleName, String roleID) {

		// When not logged in, nothing is reported and no safety check runs. Only a toast is shown.
		if (!Util.isLogined(context)) {
			ToastUtils.showToast(context, context.getString(R.string.tip_not_logged_in));
			return;
		}

		final UserInfo userInfo = getUserInfo();
		String serverID = getServerId();
        // 调取角色信息的上报
        Analytics.getInstance().onRoleInfo(userInfo.getUid(), serverID, roleID, roleName, "");

        checkSafety(context);
    }

	private void checkSafety(final Context context) {
		final String msg;
		final UserInfo userInfo = getUserInfo();

		// Activation takes priority over securing the account. A secured account that needs no
		// activation gets no dialog at all.
		if (userInfo.needsActivation()) {
			msg = context.getString(R.string.tip_need_activation);
		} else if (userInfo.isAccountSecured()) {
			return;
		} else {
			msg = context.getString(R.string.tip_need_security);
		}

		// 播報安全宣告
		if (!Util.safetyTipValid(context)) {
			ConfirmDialog dialog = new ConfirmDialog(context);
			dialog.setTitleText(context.getString(R.string.safety_tip_title));
			dialog.setMessageText(msg);
			dialog.setPositiveListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					PrefsUtil.putLong(context, "7477_tsSafetyTips", System.currentTimeMillis());

					// The account state is checked again at click time, so the screen opened
					// matches the state then, not the state when the dialog was built.
					if (userInfo.needsActivation()) {
						Bundle b = new Bundle();
						b.putBoolean("KEY_FMT_EXTRAS", true);
						// KEY_FMT_EXTRAS 增加的特定进入下个界面
						Intent i = new Intent(context, LoginActivity.class);
						i.putExtras(b);
						i.putExtra("KEY_CANCELABLE", false);
						i.putExtra("KEY_POSITION", 2);
						context.startActivity(i);
					} else if (!userInfo.isAccountSecured()) {
						Intent i = new Intent(context, SDKActivity.class);
						i.putExtra("KEY_CANCELABLE", false);
						i.putExtra("KEY_POSITION", 16);
						context.startActivity(i);
					}
				}
			});

			dialog.setNegativeListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					PrefsUtil.putLong(context, "7477_tsSafetyTips", System.currentTimeMillis());
				}
			});
			dialog.show();
		}
	}

	/**
	 * 检测更新
	 * 
	 **/
	public void checkUpdate(Context context) {
		// 防止快速点击出现多次请求
		if (Util.isFastDoubleClick()) {
			return;
		}

		if (context == null) {
			throw new IllegalArgumentException(
					"context is null in checkUpdate Method");
		}
		
		Map<String, String> infoParams = new HashMap<String, String>();
		// 加密參數
		infoParams.put("appid", getAppId(context));
		infoParams.put("ts", System.currentTimeMillis() + "");
		infoParams.put("versionCode", Util.getVersionCode(context) + "");
		infoParams.put("type", "1");
		// Only appid and ts go into the signature. versionCode and type are sent without being
		// signed.
		String[] signedKeys = new String[] { "appid", "ts" };
		infoParams.put("sign", Util.getSign(infoParams, getAppKey(context), signedKeys));
		RetrofitUtils.getInstance().getHttpServer().getUpgradeInfo(infoParams).enqueue(new Callback<ObjectBean<UpdateBean>>() {

			@Override
			public void onResponse(Call<ObjectBean<UpdateBean>> call, Response<ObjectBean<UpdateBean>> response) {
				ObjectBean<UpdateBean> infoJson = response.body();
				// A body of null (an error status or an unparsable reply) goes through onFailure
				// with the HTTP status code as the message.
				if (infoJson == null) { // 服务器出错时没有应答体
					onFailure(call, new Exception("HTTP " + response.code()));
					return;
				}

				// A ret of 0 starts UpdateManager on the returned data, and any exception from it
				// is only printed. A ret of 26 shows an information dialog. Any other ret is
				// logged as a warning.
				if (infoJson.getRet() == 0) {
					try {
						UpdateBean update = infoJson.data;
						String updateDir = SdkConfig.getInstance().getUpdateDir();

						UpdateManager ud = new UpdateManager(
								context, updateDir, update);
						ud.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (infoJson.getRet() == 26) {
					final ConfirmDialog dialog = new ConfirmDialog(context);
					dialog.setTitleText(context.getString(R.string.update_tip_title));
					dialog.setMessageText(context.getString(R.string.update_tip_message));
					dialog.setPositiveListener(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							dialog.dismiss();
						}
					});
					dialog.show();
				} else {
					mLog.warn(infoJson.getMsg());
				}
			}

			@Override
			public void onFailure(Call<ObjectBean<UpdateBean>> call, Throwable t) {
				mLog.error(t.getMessage());
				ToastUtils.showToast(context, t.getMessage());
			}

		});
	}

	/**
	 * 退出勸留Dialog
	 * 
	 **/
	public void exitApp(Context context, CallbackListener<String> callbackListener) {
        // 退出键有检测，防止快速点击出现多次跳转页面
        if (Util.isFastDoubleClick()) {
            return;
        }

		// Unlike login, null arguments here raise NullPointerException, and a missing listener is
		// rejected because the exit screen reports back through mExitAppListener.
		if (context == null) {
			throw new NullPointerException(
					"context is null in openExitDialog Method");
		}
		if (callbackListener == null) {
			throw new NullPointerException(
					"callbackListener is null in openExitDialog Method");
		}

		mExitAppListener = callbackListener;

		// The floating menu is hidden before the exit screen opens.
		hideFloatingMenu(context);

		// 拉取退出游戏页面的窗口
		Intent i = new Intent(context, SDKActivity.class);
		i.putExtra("KEY_POSITION", 4);// 需要调取控制影响的fragment序列号
		i.putExtra("KEY_CANCELABLE", false);
		context.startActivity(i);
	}

	public void setLogoutListener(LogoutListener logoutListener) {
		mLogoutListener = logoutListener;
	}

	/**
	 * SDK7477 Logout 7477SDK登出，注销当前已登入账户
	 * 
	 **/
	public void logout(Context context) {
		// 防止快速重复登出
		if (isFastDoubleClickForLogout()) {
			return;
		}

		if (context == null) {
			throw new NullPointerException(
					"context is null in logout Method");
		}

		// 用戶未登錄通知游戏方
		if (!Util.isLogined(context)) {
			if (mLogoutListener != null) {
				mLogoutListener.onLogoutError(context.getString(R.string.tip_not_logged_in));
			}
			return;
		}

		// 统计登出
		final UserInfo userInfo = getUserInfo();
		Analytics.getInstance().onLogout(userInfo.getUid(), userInfo.getUserName());

		hideFloatingMenu(context);

		Util.logout(context);

		if (mLogoutListener != null) {
			mLogoutListener.onLogoutSuccess();
		}
	}

	/**
	 * 是否在登录状态有悬浮窗的显示或者隐藏
	 * 
	 * @param isShow
	 */
	public void setShow7477IconAfterLogined(boolean isShow) {
		// Takes effect only at the next showFloatView or resume, because the menu is not shown or
		// hidden here.
		this.mShow7477IconAfterLogined = isShow;
	}

	/**
	 * 显示是7477悬浮窗口
	 * 
	 **/
	public void showFloatView(Context context) {
		// Setting the flag first means the test below depends only on the login state and
		// mShow7477IconAfterLogined.
		mShowFloatView = true;
		if (Util.isLogined(context) && mShow7477IconAfterLogined && mShowFloatView) {
			showFloatingMenu(context);
		} else {
			hideFloatingMenu(context);
		}
	}

	/**
	 * 隐藏7477悬浮窗口
	 * 
	 **/
	public void hideFloatView(Context context) {
		mShowFloatView = false;
		hideFloatingMenu(context);
	}

	private static long lastClickTimeForLogOut;

	private static boolean isFastDoubleClickForLogout() {
		long curClickTime = System.currentTimeMillis();
		long timeInterval = curClickTime - lastClickTimeForLogOut;// 两次点击间隔
		// For example, a call at t=1000 is stored. A call at 1300 gives an interval of 300 and is
		// blocked without updating the stored time, so a call at 1600 gives 600 and passes. An
		// interval of zero or less, such as a clock moved back, also passes.
		if (0 < timeInterval && timeInterval < 500) {
			return true;
		}
		lastClickTimeForLogOut = curClickTime;
		return false;
	}

	public void runOnUiThread(Runnable action) {
		// Throws NullPointerException if init has not run on this instance, because mHandler is
		// only assigned there.
		mHandler.post(action);
	}

	private static void throwIfNotOnMainThread(String operation) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException(operation + " must be invoked from the main thread.");
		}
	}

	/**
	 * 显示浮窗
	 * 
	 * @param context
	 */
	private void showFloatingMenu(Context context) {
		synchronized (LOCK) {
			if (!mAddFloatMenu) {
				mAddFloatMenu = true;// 由他管着浮窗添加到栈的唯一状态
				// The view is created once with the first context passed in and reused after that.
				// destroy releases it only when that context is the root Activity.
				if (mFloatView == null) {
					mFloatView = new FloatView(context);
				}
				mFloatView.show();
			}
		}

	}

	/**
	 * 隐藏浮窗
	 */
	private void hideFloatingMenu(Context context) {
		synchronized (LOCK) {
			if (mAddFloatMenu) {
				// The view is hidden only while attached to a parent, but the flag is cleared in
				// every case, so a later show call calls show again.
				if (mFloatView != null && mFloatView.getParent() != null) {
					mFloatView.hide();
				}

				mAddFloatMenu = false;
			}
		}
	}

	@SuppressLint("NewApi")
	public void onConfigurationChanged(Configuration newConfig) {
		if (mFloatView != null) {
			// Rotation and other configuration changes are forwarded only while the menu is
			// allowed. A hidden or never-created view is left alone.
			if (mShow7477IconAfterLogined && mShowFloatView) {
				mFloatView.onConfigurationChanged(newConfig);
			}
		}
	}

	public void resume(Context context) {
		if (context == null) {
			throw new IllegalArgumentException(
					"context is null in resume Method");
		}

		throwIfNotOnMainThread("SDK7477.resume()");
		Analytics.getInstance();
		Analytics.onResume(context);
		mShowFloatView = true;
		// Resuming re-enables the float flag, then shows the menu only for a logged-in user with
		// the icon option on. In every other case the menu is hidden.
		if (Util.isLogined(context) && mShow7477IconAfterLogined && mShowFloatView) {
			showFloatingMenu(context);
		} else {
			hideFloatingMenu(context);
		}
	}

	public void pause(Context context) {
		if (context == null) {
			throw new IllegalArgumentException(
					"context is null in pause Method");
		}

		throwIfNotOnMainThread("SDK7477 pause()");
		Analytics.getInstance();
		Analytics.onPause(context);
		// The menu is hidden before the flag is cleared, so a later showFloatView or resume must
		// set it again.
		hideFloatingMenu(context);
		mShowFloatView = false;
	}

	public void destroy(Activity context) {
		if (context == null) {
			throw new IllegalArgumentException("activity is null in destroy Method");
		}

		// Only the task's root Activity tears the SDK down. Destroying other Activities leaves all
		// state in place.
		if (context.isTaskRoot()) {
			if (mFloatView != null && context == mFloatView.getContext()) {
				mFloatView.release();
				mFloatView = null;
			}

			// 统计退出 (只在有当前账号时: 未登录或已登出时 getUserInfo() 为 null)
			final UserInfo userInfo = SDK7477.getUserInfo();
			if (userInfo != null) Analytics.getInstance().onExit(context, userInfo.getUid(), userInfo.getUserName());

			// Dropping the instance means the next getInstance starts with empty fields and no
			// Handler until init runs, though the static listeners and user caches remain.
			mInstance = null;
		}
	}
}
