/*
 * Shows a list of AoTuBean.DataBean entries as rows, one per entry, each displaying that entry's
 * text. The layout and view IDs are looked up by resource name through XResourceUtil. getCount
 * reads the list passed to the constructor, and getView reads entries through the base class's
 * getItem.
 */
package com.sp.sdk.aotutest.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sp.sdk.aotutest.bean.AoTuBean;
import com.sp.sdk.utils.XResourceUtil;

import java.util.List;

public class AoTuAdapter extends ArrayAdapter<AoTuBean.DataBean> {

    private AoTuBean.DataBean item;
    private Activity mActivity;
    private List<AoTuBean.DataBean> mList;

    public AoTuAdapter(Context context, int resource, List<AoTuBean.DataBean> objects) {
        super(context, resource, objects);
        mList = objects;
        System.out.println("dataList" + objects);
        // The cast requires the context to be an Activity; any other Context type throws
        // ClassCastException here.
        mActivity = (Activity) context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of failing on size().
        return mList == null ? 0 : mList.size();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The field is overwritten on every call, so after a scroll it holds whichever row was
        // bound last.
        item = getItem(position);
        // A new row is inflated for each position, and its ViewHolder is stored as the tag.
        View view = LayoutInflater.from(getContext()).inflate(XResourceUtil.getLayoutId(getContext(), "sp_item_interface"), null, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tvInterface = view.findViewById(XResourceUtil.getId(getContext(), "tv_interface"));
        viewHolder.tvInterface.setText(item.getText());
        System.out.println(item.getText());
        view.setTag(viewHolder);
        return view;
    }

    class ViewHolder {
        public TextView tvInterface;
    }

}
