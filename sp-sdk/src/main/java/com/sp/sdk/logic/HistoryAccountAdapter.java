/*
 * Fills each row of a list of saved accounts with the user name and last login time, and forwards
 * taps on the row's copy view to a listener along with that name and position. Row views are
 * inflated from resources found by name through XResourceUtil and reused through a ViewHolder kept
 * in each view's tag.
 */
package com.sp.sdk.logic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sp.sdk.entity.Account;
import com.sp.sdk.utils.XResourceUtil;

import java.util.List;

/**
 * 首页历史账号适配器
 */
public class HistoryAccountAdapter extends ArrayAdapter<Account> {

    /**
     * Optional; while unset, taps on the copy view do nothing.
     */
    private OnClickCopyAccountListener mClickListener;

    public interface OnClickCopyAccountListener {
        void onClickCopyAccount(String account, int position);
    }

    public void setOnClickAccountListener(OnClickCopyAccountListener clickListener) {
        this.mClickListener = clickListener;
    }


    public HistoryAccountAdapter(Context context, List<Account> objects) {
        // Resource id 0 is passed because getView inflates its own layout and never uses the
        // ArrayAdapter default.
        super(context, 0, objects);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view already holds its ViewHolder in its tag, so the name-based resource
        // lookups happen only on first inflation.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(
                    XResourceUtil.getLayoutId(getContext(), "sp_adapter_history_account"), parent, false);
            holder.txt_history_account_username = (TextView) convertView.findViewById(
                    XResourceUtil.getId(getContext(), "txt_history_account_username"));
            holder.txt_history_account_time = (TextView) convertView.findViewById(
                    XResourceUtil.getId(getContext(), "txt_history_account_time"));
            holder.tv_copy_account = (TextView) convertView.findViewById(
                    XResourceUtil.getId(getContext(), "tv_copy_account"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Account item = getItem(position);
        // When the item is null, the row keeps the texts and listener the recycled view already
        // had.
        if (item != null) {
            final String userName = item.getUserName();
            holder.txt_history_account_username.setText("账号 : " + userName);

            holder.txt_history_account_time.setText("最后登陆 : " + item.getLoginTime());
            // A new listener is set on every bind so that the captured name and position match the
            // row now shown, not the row the view was first created for.
            holder.tv_copy_account.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mClickListener) {
                        mClickListener.onClickCopyAccount(userName, position);
                    }
                }
            });
        }
        return convertView;
    }

    private class ViewHolder {
        public TextView txt_history_account_username;
        public TextView txt_history_account_time;
        public TextView tv_copy_account;
    }
}
