/*
 * Builds the customer-service dialog, which shows the phone, QQ and QQ-group contacts taken from
 * MasterAPI's config and opens the matching dialer, QQ or browser screen when one is tapped.
 * findViewById fills the view fields, setListener attaches click handlers that read the config
 * again at click time, and processLogic fills in the labels and disables rows whose config value
 * is empty. The contact button goes through startService, which picks a WeChat link or an in-app
 * web page by the configured service type. Failures to launch an external app are caught and
 * reported through showToast on the top activity's UI thread.
 */
package com.sp.sdk.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.WXCallback;
import com.sp.sdk.logic.MainModel;
import com.sp.sdk.utils.ActivityManager;
import com.sp.sdk.utils.DialogManager;
import com.sp.sdk.utils.PermissionUtils;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.base.BaseHeadDialog;

/**
 * 客服中心界面
 */
public class CustomerDialog extends BaseHeadDialog {

	private RelativeLayout mRelativeLayout_qq;
	private RelativeLayout mRelativeLayout_qq_group;
	private TextView mTextViewCallphone;
	public MainModel mMainModel;
	private TextView mTextViewWeburl;
	/**
	 * Context given to the constructor; processLogic and the click handlers use it for resources
	 * and for starting activities.
	 */
	protected Context mContext;
	/**
	 * Top activity captured once at construction; it is the target for toasts, the WeChat redirect
	 * and the web view activity.
	 */
	protected Activity mActivity;
	/**
	 * 用户服务URL
	 */
	private static final String USER_SERVICE_URL_KEY = "USER_SERVICE_URL";
	private ImageView mImageView_Back;
	private TextView mTvTitle;
	private Button mButtonContact;
	private TextView mTxtCustomerServiceQQ;
	private TextView mTxtCustomerServiceQQGroup;
	/**
	 * Default address; processLogic replaces it when the mobile site config holds a value starting
	 * with "http", so a value set through setServiceUrl before then can be overwritten.
	 */
	private String serviceUrl = "https://service.example/form/###";// 我的客服地址
	private static final String APPEAL_TITLE = "sp_txt_appeal";
	/**
	 * Compared as an int against the configured service type, so a config value of 2 selects the
	 * WeChat path.
	 */
	private static final String WECHAT_CODE_TYPE = "2";

	public void setServiceUrl(String url) {
		serviceUrl = url;
	}
	private final boolean isShowHead;

	public CustomerDialog(Context context,boolean isShowHead) {
		super(context,true);
		mContext = context;
		mActivity= ActivityManager.getInstance().getTopActivity();
		this.isShowHead = isShowHead;
		mMainModel = new MainModel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected void loadLayout() {
		setContentView("sp_customer_service");
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void findViewById() {
		// Each field below is dereferenced in setListener and processLogic without a null check,
		// so this lookup must run before them.
		mRelativeLayout_qq = (RelativeLayout) findViewById(XResourceUtil
				.getId(mContext, "rlayout_qq"));
		mRelativeLayout_qq_group = (RelativeLayout) findViewById(XResourceUtil
				.getId(mContext, "rlayout_qq_group"));
		mTextViewCallphone = (TextView) findViewById(XResourceUtil.getId(
				mContext, "txt_callPhone"));
		mTextViewWeburl = (TextView) findViewById(XResourceUtil.getId(mContext,
				"txt_web_url"));
		mImageView_Back = (ImageView) findViewById(XResourceUtil.getId(mContext,
				"iv_back"));
		mTvTitle = (TextView) findViewById(XResourceUtil.getId(mContext,
				"tv_title"));
		mButtonContact = (Button) findViewById(XResourceUtil.getId(mContext,
				"btn_contact"));
		mTxtCustomerServiceQQ = (TextView) findViewById(XResourceUtil.getId(mContext,
				"txt_customer_service_qq"));
		mTxtCustomerServiceQQGroup = (TextView) findViewById(XResourceUtil.getId(mContext,
				"txt_customer_service_qq_group"));

	}

	@Override
	protected void setListener() {
		mTextViewCallphone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phone = MasterAPI.getInstance().getConfigInfo().getGmPhone();
				callPhone(phone);
			}
		});
		mRelativeLayout_qq.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String qq = MasterAPI.getInstance().getConfigInfo().getGmQq();
				joinQQ(qq);
			}
		});
		mRelativeLayout_qq_group.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String qqGroup = MasterAPI.getInstance().getConfigInfo().getGmQqGroupKey();
				joinQQGroup(qqGroup);
			}
		});
		mTextViewWeburl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try {
					// Any failure to resolve or start the ACTION_VIEW intent, such as having no
					// browser, is caught and shown as a toast instead of crashing.
					Uri uri = Uri.parse(serviceUrl);  
		            Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
		            mContext.startActivity(intent);  
				} catch (Exception e) {
					e.printStackTrace();
					showToast("您未安装浏览器,无法打开网页,请'联系客服'进行解决");
				}
	           
			}
		});
		mImageView_Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes every dialog tracked by DialogManager, then this one as well.
				DialogManager.getAppManager().finishAllDialog();
				dismiss();
			}
		});

		mButtonContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startService();
			}
		});
	}

	/**
	 * 根据配置，启动联系客服的方式
	 */
	private void startService() {
		// For example, type 2 asks MainModel for a WeChat code and opens it as a VIEW URI, and any
		// other value opens the appeal web page.
		int type = MasterAPI.getInstance().getConfigInfo().getCustomerService();// 客服类型
		if(type==Integer.parseInt(WECHAT_CODE_TYPE)){
			mMainModel.getWechatCode(mActivity, new WXCallback() {
				@Override
				public void onResult(String wechatCode) {
					Intent intent = new Intent("android.intent.action.VIEW");   
					Uri content_url = Uri.parse(wechatCode);   
					intent.setData(content_url);   
					// NEW_TASK lets the external app start in its own task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mActivity.startActivity(intent);
				}
				@Override
				public void onFailure(int errorCode, String errorMsg) {
					showToast("跳转失败");
				}
			});
		}else{
			String url = MainSDK.getSdkBaseConfig().get(USER_SERVICE_URL_KEY);
			String gmUrl = MasterAPI.getInstance().getConfigInfo().getGmUrl();// web站客服地址
			if (!TextUtils.isEmpty(gmUrl) && gmUrl.startsWith("http")) {
				url = gmUrl;
			}
			XCommUtil.startWebViewActivity(mActivity, mActivity.getString
					(XResourceUtil.getStringId(mActivity,APPEAL_TITLE)),url, "",
					true, null,isShowHead);
		}
	}

	private void showToast(final String info) {
		// Posting to the activity's UI thread lets this be called from the getWechatCode callback,
		// whichever thread delivers it.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.clientToastShort(mActivity, info);
				
			}
		});

	}

	/** 加入qq群
	 *
	 * @param key 要加入群的key（通过路径获取k后面的那段字符）
	 */
	public void joinQQGroup(String key) {
		if(TextUtils.isEmpty(key)){
			showToast("暂时无法打开QQ群,请点击'联系客服'");
			return;
		}

		Intent intent = new Intent();
		// The key is appended as the final query value of an already percent-encoded URL; an empty
		// key returns above before any intent is built.
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
		try {
			mContext.startActivity(intent);
		} catch (Exception e) {
			showToast("未安装手Q或安装的版本不支持");
		}
	}

	/**
	 * Has no empty check; processLogic disables the QQ row when the configured number is empty, so
	 * its click handler does not fire.
	 */
	public void joinQQ(String qq){
		try {
	        String url="mqqwpa://im/chat?chat_type=wpa&uin="+qq;//uin是发送过去的qq号码
	        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	    } catch (Exception e) {
	    	e.printStackTrace();
	        showToast("请检查是否安装QQ");
	    }
	}

	public void callPhone(String phoneNum) {
		// Request code 103; when the permission is missing this returns without calling, and the
		// user has to tap again after granting it.
		if(!PermissionUtils.checkPermissionAndRequest((Activity) mContext, Manifest.permission.CALL_PHONE, 103)){
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_CALL);
			Uri data = Uri.parse("tel:"+phoneNum);
			intent.setData(data);
			mContext.startActivity(intent);
			
		} catch (Exception e) {
			e.printStackTrace();
			showToast("您的手机暂时无法拨打客服电话");
		}
	}

	@Override
	protected void processLogic() {
		// Posted to the current thread's looper so the header is hidden on a later pass rather
		// than during this call.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if(!isShowHead&&mSpInclude!=null){
					mSpInclude.setVisibility(View.GONE);
				}
			}
		});
		
		mTvTitle.setText(mContext.getString(XResourceUtil
				.getStringId(mContext,"sp_customer_service")));

		// An empty value shows "暂无" and disables the row; the label is the resource string plus "
		// :" plus the value, for example "<label> :暂无".
		String gm_phone = MasterAPI.getInstance().getConfigInfo().getGmPhone();
		if(TextUtils.isEmpty(gm_phone)){
			gm_phone = "暂无";
			mTextViewCallphone.setEnabled(false);
		}
		gm_phone = mContext.getString(XResourceUtil.getStringId(mContext,"sp_phone_number")) +" :"+gm_phone;
		mTextViewCallphone.setText(gm_phone);

		String gm_qq = MasterAPI.getInstance().getConfigInfo().getGmQq();
		if(TextUtils.isEmpty(gm_qq)){
			gm_qq = "暂无";
			mRelativeLayout_qq.setEnabled(false);
		}
		gm_qq = mContext.getString(XResourceUtil.getStringId(mContext,"txt_server")) +"QQ :"+gm_qq;
		mTxtCustomerServiceQQ.setText(gm_qq);


		String gm_qq_group = MasterAPI.getInstance().getConfigInfo().getGmQqGroup();
		if(TextUtils.isEmpty(gm_qq_group)){
			gm_qq_group = "暂无";
			mRelativeLayout_qq_group.setEnabled(false);
		}
		gm_qq_group = mContext.getString(XResourceUtil.getStringId(mContext,"txt_server")) +"QQ群"+" :"+gm_qq_group;
		mTxtCustomerServiceQQGroup.setText(gm_qq_group);

		// Updates serviceUrl for later taps on the web URL row, although that row is hidden at the
		// end of this method.
		String url = MasterAPI.getInstance().getConfigInfo().getMobileSite();
		if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
			serviceUrl = url;
		}
		url = "主页"+" ："+serviceUrl;
		mTextViewWeburl.setText(url);
		mTextViewWeburl.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
	}

}
