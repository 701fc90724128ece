/*
 * Renders a list of saved Account entries, each row showing the user name, a "最近登陆" label with the
 * game name, and a delete icon. Tapping the icon opens a MainDialog. Only its confirm button
 * passes the row's user name and position to the listener set through
 * setOnClickDeleteAccountListener, and then closes the dialog. The adapter never removes the item
 * itself, so the listener must update the list and the adapter.
 */
package com.sp.sdk.logic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.entity.Account;
import com.sp.sdk.utils.XResourceUtil;

import java.util.List;

public class MultiAccountAdapter extends ArrayAdapter<Account>{
    /**
     * Stays null until a listener is set; confirming a delete then only closes the dialog.
     */
    private OnClickDeleteAccountListener mClickListener;

    public void setOnClickDeleteAccountListener(OnClickDeleteAccountListener mListener) {
        this.mClickListener = mListener;
    }

    public interface OnClickDeleteAccountListener{
         void onClickDeleteAccount(String userName, int position);
    }

    public MultiAccountAdapter(Context context, List<Account> accountList) {
        // The resource id is 0 because getView inflates its own layout by name and never uses
        // ArrayAdapter's default row creation.
        super(context, 0, accountList);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row carries its ViewHolder in the view tag, so the four lookups by id run
        // only when a row is first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            // The layout and view ids are looked up by name at runtime, so these strings must
            // match the resource names exactly, or the lookup fails at runtime.
            convertView = LayoutInflater.from(getContext()).inflate(XResourceUtil.getLayoutId(getContext(), "sp_adapter_miltiaccount"), parent, false);
            holder.appIcon = (ImageView) convertView.findViewById(XResourceUtil.getId(getContext(), "img_multiaccount_appicon"));
            holder.deleteAccount = (ImageView) convertView.findViewById(XResourceUtil.getId(getContext(), "img_multiaccount_delete"));
            holder.userName = (TextView) convertView.findViewById(XResourceUtil.getId(getContext(), "txt_multiaccount_username"));
            holder.gameName = (TextView) convertView.findViewById(XResourceUtil.getId(getContext(), "txt_multiaccount_gamename"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Account account = getItem(position);
        // For a null item the row is left as it was, so a recycled view keeps the previous row's
        // text and click listener.
        if (null != account) {
            final String userName = account.getUserName();
            holder.userName.setText(userName);
            holder.gameName.setText("最近登陆 : " + account.getGameName());
            // A new listener is set on each bind, replacing the one from the row's previous item
            // so that the captured userName and position belong to this row.
            holder.deleteAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final MainDialog dialog = new MainDialog(getContext());
                    dialog.setCancelIsGone(true);
                    dialog.setTipText("是否真的要删除当前历史账号？");
                    dialog.setCancelText("取消");
                    dialog.setOtherText("取消");
                    dialog.setConfirmText("删除");
                    // The cancel and other buttons only dismiss the dialog; the confirm button is
                    // the only one that reaches mClickListener.
                    dialog.setOnCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setOnOtherListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mClickListener != null){
                                mClickListener.onClickDeleteAccount(userName,position);
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.setCancelable(true);
                    dialog.show();
                }
            });
        }
        return convertView;
    }

    private class ViewHolder {
        public ImageView appIcon;
        public ImageView deleteAccount;
        public TextView userName;
        public TextView gameName;
    }
}
