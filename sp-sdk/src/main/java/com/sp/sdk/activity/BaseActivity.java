/*
 * Base class for SDK FragmentActivity screens. onCreate removes the title bar, registers the
 * activity with XDevicesUtil, and runs five abstract hooks in a fixed order: extras, layout, view
 * lookup, listeners, then logic. onDestroy unregisters the activity. The String overloads of
 * setContentView and findViewById resolve resource names through XResourceUtil using mContext.
 */
package com.sp.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.sp.sdk.utils.XDevicesUtil;
import com.sp.sdk.utils.XResourceUtil;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

	protected Activity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call comes before
		// super.onCreate and the hooks.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		XDevicesUtil.addActivity(this);
		mContext=this;
		initView();
	}

	private void initView() {
		getExtraParams();
		loadViewLayout();
		findViewById();
		setListener();
		processLogic();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}


	public void setContentView(String layoutResID) {
		super.setContentView(XResourceUtil.getLayoutId(mContext,layoutResID));
	}

	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	public View findViewById(String name) {
		return super.findViewById(XResourceUtil.getId(mContext,name));
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		XDevicesUtil.removeActivity(this);
	}

	/**
	 * 获取界面传递的参数
	 */
	protected abstract void getExtraParams();

	/**
	 * 获取界面Layout布局
	 */
	protected abstract void loadViewLayout();

	/**
	 * 查找界面控件
	 */
	protected abstract void findViewById();

	/**
	 * 设置控件的监听
	 */
	protected abstract void setListener();

	/**
	 * 设置控件的业务逻辑处理
	 */
	protected abstract void processLogic();
}
