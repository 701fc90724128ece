/*
 * Lists the accounts that CommonUtil reports as deleted for the current game, so a player who
 * forgot a username can copy one to the clipboard or open the support dialog. The base dialog's
 * hooks set the layout by name, bind the views, attach click listeners and then fill the list.
 * Views are bound in findViewById before processLogic and onClick use them. When there are no such
 * accounts, the list area is hidden and a resource tip is shown instead.
 */
package com.sp.sdk.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.Account;
import com.sp.sdk.logic.HistoryAccountAdapter;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.base.BaseDialog;

import java.util.List;

public class ForgetAccountDialog extends BaseDialog {

    private ImageView mIvBack;
    private TextView mTvTitle;
    private TextView mTvContactService;
    private ListView mLvHistoryAccount;
    private LinearLayout mLlAccountContent;
    private TextView mTvHistoryTip;
    /**
     * Kept apart from getContext() and used for the title string, the adapter, toasts, the
     * clipboard service and the support dialog.
     */
    private Context mContext;
    private HistoryAccountAdapter mHistoryAccountAdapter;


    public ForgetAccountDialog(Context context) {
        super(context, true);
        mContext = context;
    }

    @Override
    protected void loadLayout() {
        setContentView("sp_forget_account");
    }

    @Override
    protected void findViewById() {
        this.mTvContactService = (TextView) findViewById(XResourceUtil.getId(getContext(), "tv_contact_service"));
        this.mLvHistoryAccount = (ListView) findViewById(XResourceUtil.getId(getContext(), "lv_history_account"));
        this.mLlAccountContent = (LinearLayout) findViewById(XResourceUtil.getId(getContext(), "ll_account_content"));
        this.mTvTitle = (TextView) findViewById(XResourceUtil.getId(getContext(), "tv_title"));
        this.mTvHistoryTip = (TextView) findViewById(XResourceUtil.getId(getContext(), "tv_history_tip"));
        this.mIvBack = (ImageView) findViewById(XResourceUtil.getId(getContext(), "iv_back"));
        // The title is set as soon as its view is found; getString needs an int id, which is
        // resolved from the resource name at runtime.
        mTvTitle.setText(mContext.getString(XResourceUtil.getStringId(mContext, "forget_username")));
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mTvContactService.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
        // The game id arrives as a string; Integer.parseInt throws NumberFormatException if it is
        // not a decimal integer, and then no list is built.
        List<Account> allAccount = CommonUtil.getDeletedAccount(Integer.parseInt(MasterAPI.getInstance().getGameParams().getGameId()));
        // A null list and an empty list both take the else branch, so the user sees a tip instead
        // of an empty list.
        if (null != allAccount && allAccount.size()>0) {//有账号
            mHistoryAccountAdapter = new HistoryAccountAdapter(mContext, allAccount);
            mHistoryAccountAdapter.setOnClickAccountListener(new HistoryAccountAdapter.OnClickCopyAccountListener() {
                @Override
                public void onClickCopyAccount(String userName, int position) {//复制到剪切板
                    ToastUtils.clientToastShort(mContext, "账号已复制在剪切板中");
                    ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(userName);
                }
            });
            mLvHistoryAccount.setAdapter(mHistoryAccountAdapter);
        }else {//没有账号
            mLlAccountContent.setVisibility(View.GONE);
            // The int overload of setText treats the value as a string resource id, so the tip
            // text comes from resources.
            mTvHistoryTip.setText(XResourceUtil.getStringId(mContext, "you_not_login_in_this_phone"));

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == XResourceUtil.getId(getContext(), "iv_back")) {
            dismiss();
        } else if (v.getId() == XResourceUtil.getId(getContext(), "tv_contact_service")) {
            // The support dialog opens on top while this dialog stays open beneath it.
            CustomerDialog customerDialog = new CustomerDialog(mContext, false);
            customerDialog.show();
        }
    }
}
