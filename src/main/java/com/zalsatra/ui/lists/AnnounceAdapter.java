/*
 * Binds a list of AnnounceInfo records into ListView rows. Each row shows an nper number, announce
 * time, the winner's name, address, uid and period, a lucky number and an avatar. When footerShown
 * is set, the last position shows one shared FooterView instead of that item, and clicks on the
 * footer go to the listener given through setClickListener. Data rows reuse recycled views through
 * a ViewHolder stored in the row's tag. The avatar ImageView's tag holds its pending Volley
 * request so the request can be cancelled when the row is rebound. Tapping a data row records the
 * winner in UserPrefs and opens PersonalCenterActivity for that winner.
 */
package com.zalsatra.ui.lists;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.zalsatra.R;
import com.zalsatra.callback.AdapterCallback;
import com.zalsatra.common.IndianaConstants;
import com.zalsatra.model.AnnounceInfo;
import com.zalsatra.net.RequestManager;
import com.zalsatra.ui.activity.PersonalCenterActivity;
import com.zalsatra.util.FooterView;
import com.zalsatra.util.TimeFormatter;
import com.zalsatra.util.UserPrefs;

import java.util.List;

/**
 * 待揭晓商品详情
 */
public class AnnounceAdapter extends BaseAdapter {

    /**
     * Built the first time the footer row is bound and reused afterwards; it is null until then,
     * which is why setFooterStatus checks it.
     */
    private FooterView footerView;

    private boolean footerShown  =false;   //默认为false，不显示
    private Context mContext;          //上下文对象，用于引用
    private List<AnnounceInfo> items;        //装载数据的集合
    /**
     * Read when the footer is clicked, not when the footer is built, so a listener set after the
     * footer exists still takes effect.
     */
    private View.OnClickListener clickListener;

    public AdapterCallback callback = null;

    public AnnounceAdapter(List<AnnounceInfo> l, Context c, AdapterCallback callback) {
        this.items = l;
        this.mContext = c;
        this.callback = callback;
    }

    /**
     * 返回footerView是否显示
     * 显示:true
     * 隐藏:false
     */
    public boolean isFooterShown() {
        return footerShown;
    }

    @Override
    public int getCount() {
        // Counts every item, including the last one, which the footer replaces while footerShown
        // is true.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an item's id changes if items before it are added or
        // removed.
        return i;
    }

    /**
     * Takes effect the next time getView binds the last position.
     */
    public void setFooterShown(boolean isShown) {
        this.footerShown = isShown;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Width in pixels from the default display; the footer row is given this width so it spans the
     * screen.
     */
    private int getScreenWidth(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getWidth(); // 屏幕宽
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // With footerShown true and 5 items, position 4 shows the footer, and item 4's data is
        // never bound to a row.
        if (footerShown  && position == this.items.size() - 1) { // 最后一行，展示底部刷新提示条
            if (footerView == null) {
                footerView = new FooterView(viewGroup.getContext());
                // Casts mContext to Activity, so the adapter must be built with an Activity
                // context or this throws ClassCastException.
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(getScreenWidth((Activity) mContext),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                footerView.setLayoutParams(lp);
                footerView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // 点击事件交给外部设置的Listener处理
                        if (clickListener != null) {
                            clickListener.onClick(v);
                        }
                    }
                });
            }
            // The footer status is set to 1 again each time the footer row is bound.
            setFooterStatus(1);
            convertView = footerView;
        } else {// 行子项
            ViewHolder vh = null;
            // The footer has no ViewHolder tag, so it cannot be reused as a data row; a fresh item
            // layout is inflated instead of casting its tag.
            if (convertView == null || convertView == footerView) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.to_announce_itme, null);
                vh = new ViewHolder();

                vh.nper = (TextView)convertView.findViewById(R.id.tv_announce_nper);
                vh.time = (TextView)convertView.findViewById(R.id.tv_announce_time);
                vh.portrait = (ImageView)convertView.findViewById(R.id.iv_announce_portrait);
                vh.address = (TextView)convertView.findViewById(R.id.tv_announce_address);
                vh.userId = (TextView)convertView.findViewById(R.id.tv_announce_uiser_id);
                vh.number = (TextView)convertView.findViewById(R.id.tv_announce_number);
                vh.period = (TextView)convertView.findViewById(R.id.tv_announce_period);
                vh.userName = (TextView)convertView.findViewById(R.id.tv_announce_username);
                vh.layoutAll = (LinearLayout)convertView.findViewById(R.id.ll_announce_all);

                // Later recycles of this view read the holder back and skip the findViewById
                // lookups.
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            final AnnounceInfo mbean = items.get(position);

            // nper_id and luck_num are parsed with Integer.valueOf, so a non-numeric value throws
            // NumberFormatException. The number shown is the parsed value plus its offset, so "7"
            // shows 7 + nperOffset.
            vh.nper.setText(mContext.getString(R.string.newest_no,IndianaConstants.nperOffset+Integer.valueOf(mbean.nper_id)));
            TimeFormatter formatter = new TimeFormatter();
            // open_time must parse as a long; TimeFormatter turns it into the text placed inside
            // the announce_time string.
            vh.time.setText(mContext.getString(R.string.announce_time, formatter.format(Long.valueOf(mbean.open_time))));
            vh.userName.setText(mContext.getString(R.string.commodity_win_name,mbean.winnerName));
            vh.address.setText(mContext.getString(R.string.commodity_win_address,mbean.winnerAddress));
            vh.userId.setText(mContext.getString(R.string.commodity_win_id,mbean.winnerUid));
            vh.number.setText(mContext.getString(R.string.sunsharing_lucky_number, IndianaConstants.luckNumOffset+Integer.valueOf(mbean.luck_num)));
            vh.period.setText(mContext.getString(R.string.commodity_win_period,mbean.winnerPeriod));

            // user_face must not be null because equals is called on it; an empty string means the
            // row has no avatar URL.
            String user_img = mbean.user_face;
            // 复用的行先取消上一项还未返回的头像请求，免得迟到的头像显示在这一行
            if (vh.portrait.getTag() != null) {
                ((ImageLoader.ImageContainer) vh.portrait.getTag()).cancelRequest();
            }
            if(!user_img.equals("")){
                // One drawable serves as both the loading image and the error image, so a slow or
                // failed request leaves it showing.
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(vh.portrait,R.drawable.shiwan,R.drawable.shiwan);
                vh.portrait.setTag(RequestManager.getInstance().getImageLoader().get(user_img,listener));
            }
            else{
                // With an empty URL no request is made, and the placeholder is set directly.
                vh.portrait.setImageResource(R.drawable.shiwan);
            }

            // A new listener is set on every bind and captures this position's mbean, so a
            // recycled row opens the item it shows now.
            vh.layoutAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // UserPrefs is written before the activity starts, marking the profile as
                    // "other" with winnerUid. The same uid, the name and the avatar URL also
                    // travel in the intent extras.
                    UserPrefs.getInstance(mContext).setUserType("other");
                    UserPrefs.getInstance(mContext).setOtherUid(mbean.winnerUid);

                    Intent user = new Intent(mContext, PersonalCenterActivity.class);
                    Bundle userInfo = new Bundle();
                    userInfo.putString("name",mbean.winnerName);
                    userInfo.putString("uid",mbean.winnerUid);
                    userInfo.putString("user_img",mbean.user_face);
                    user.putExtras(userInfo);
                    mContext.startActivity(user);
                }
            });

        }

        return convertView;
    }

    /**
     * Returns null until the footer row has been bound once.
     */
    public FooterView getFooterView() {
        return footerView;
    }

    /**
     * 设置footerView的显示状态
     */
    public void setFooterStatus(int footerStatus) {
        // Calls made before the footer exists are dropped, not kept for later.
        if (footerView != null) {
            footerView.setStatus(footerStatus);
        }
    }

    /**
     * Holds the views of one inflated item row; they are looked up once when the row is inflated.
     */
    public class ViewHolder{
        public TextView nper;
        public TextView time;
        public ImageView portrait;
        public TextView address;
        public TextView userId;
        public TextView number;
        public TextView period;
        public TextView userName;
        public LinearLayout layoutAll;
    }
}
