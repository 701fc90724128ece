/*
 * Lists saved accounts so the user can pick one; a tap passes the chosen Account to the registered
 * listener and closes the popup. processLogic chooses the account list from CommonUtil according
 * to SDK and game config. Each row's delete action removes the account from storage and from the
 * adapter, then reports a fallback account to the same listener. processLogic uses the ListView
 * found in findViewById, so it must run after that lookup.
 */
package com.sp.sdk.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.Account;
import com.sp.sdk.logic.MultiAccountAdapter;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XResourceUtil;

import java.util.List;

public class MultiAccountPopupWindow extends BasePopupWindow {
    /**
     * Optional; while null, selections and deletions only close the popup.
     */
    private OnItemClickListener mItemClickListener;
    private ListView mLvMultiAccount;
    private MultiAccountAdapter mAdapter;

    public interface OnItemClickListener {
        void onItemClick(Account account);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.mItemClickListener = l;
    }

    public MultiAccountPopupWindow(Context context, int width) {
        super(context, width);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void loadViewLayout() {
        setContentView(XResourceUtil.getLayoutId(mContext, "sp_popup_miltiaccount"));
    }

    @Override
    public void findViewById() {
        mLvMultiAccount = (ListView) findViewById(XResourceUtil.getId(mContext, "cs_lv_miltiaccount"));
    }

    @Override
    public void setListener() {
        mLvMultiAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Account account = (Account) parent.getAdapter().getItem(position);
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(account);
                }
                dismiss();
            }
        });
    }

    @Override
    public void processLogic() {
        List<Account> havePasswordAccount = null;
        // With quick login set to "NONE", only an obtained status of 1 on channel "1" narrows the
        // list to accounts valid for this game; otherwise every account not marked deleted is
        // shown. Any other quick-login setting uses the per-game list. The game id must parse as
        // an int, or parseInt throws NumberFormatException.
        String sdk_quick_login = MainSDK.getSdkBaseConfig().get("SDK_QUICK_LOGIN");
        if ("NONE".equals(sdk_quick_login)) {
            if (MasterAPI.getInstance().getObtainedStatus() == 1  && "1".equals(MainSDK.getGameConfig().get("SDK_CHANNEL"))) {
                havePasswordAccount = CommonUtil.getEffectiveAccount(Integer.parseInt(MasterAPI.getInstance().getGameParams().getGameId()));
            }else {
                havePasswordAccount = CommonUtil.getNotDeleteAccounts();
            }
        } else {
             havePasswordAccount = CommonUtil.getEffectiveAccount(Integer.parseInt(MasterAPI.getInstance().getGameParams().getGameId()));
        }
        // A null or empty list leaves the ListView without an adapter, so the popup shows no rows.
        if (havePasswordAccount != null && havePasswordAccount.size() > 0) {
            mAdapter = new MultiAccountAdapter(mContext, havePasswordAccount);
            mAdapter.setOnClickDeleteAccountListener(new MultiAccountAdapter.OnClickDeleteAccountListener() {
                @Override
                public void onClickDeleteAccount(String userName, int position) {
                    Account account = CommonUtil.deleteLoginAccount(userName);
                    // Removes the row at the tapped position, so the visible list matches storage
                    // without a reload.
                    mAdapter.remove(mAdapter.getItem(position));
                    mAdapter.notifyDataSetChanged();
                    if (mItemClickListener != null) {
                        // The listener gets the most recent remaining valid account, or the
                        // deleted account itself when none is left.
                        Account lastLoginAccount = CommonUtil.getLastEffectiveAccount();
                        if (lastLoginAccount == null)
                            lastLoginAccount = account;
                        mItemClickListener.onItemClick(lastLoginAccount);
                    }
                    dismiss();
                }
            });
            mLvMultiAccount.setAdapter(mAdapter);
        }
    }
}
