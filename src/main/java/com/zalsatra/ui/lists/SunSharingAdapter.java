/*
 * Binds ShareInfo records into ListView rows and picks one of two layouts per item from its
 * complete field. A value of "1" shows a full share: author, avatar, time, title, goods name,
 * content, nper number and up to three pictures. A value of "0" shows only a goods picture, the
 * goods name and the nper number. When footerShown is set, the last position shows one lazily
 * built FooterView, and clicks on it go to the listener from setClickListener. Data rows are
 * recycled through a ViewHolder kept in the row's tag, and each ImageView's tag holds its pending
 * Volley request so the request can be cancelled before the row is rebound.
 */
package com.zalsatra.ui.lists;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.zalsatra.R;
import com.zalsatra.callback.AdapterCallback;
import com.zalsatra.common.IndianaConstants;
import com.zalsatra.model.PictureInfo;
import com.zalsatra.model.ShareInfo;
import com.zalsatra.net.RequestManager;
import com.zalsatra.util.FooterView;
import com.zalsatra.util.ResponseParser;
import com.zalsatra.util.TimeFormatter;

import java.util.List;

/**
 * sunSharingAdapter的适配器,用于装载信息。
 */
public class SunSharingAdapter extends BaseAdapter {
    /**
     * Created on the first footer bind and returned for every later footer bind; it stays null
     * before that.
     */
    private FooterView footerView;

    private boolean footerShown = false;   //默认为false，不显示
    private Context mContext; //上下文对象，用于引用
    private List<ShareInfo> items; //装载数据的集合
    public AdapterCallback callback = null;
    /**
     * Looked up at click time by the footer's own listener, so it can be set or replaced after the
     * footer is built.
     */
    private View.OnClickListener clickListener;

    public SunSharingAdapter(List<ShareInfo> l, Context c, AdapterCallback callback) {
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
        // Includes the last item, whose position the footer takes over while footerShown is true.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, so an item's id changes if items before it are added or removed.
        return i;
    }

    /**
     * Only read in getView, so the change shows the next time the last position is bound.
     */
    public void setFooterShown(boolean isShown) {
        this.footerShown = isShown;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private int getScreenWidth(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getWidth(); // 屏幕宽
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // With footerShown true and 3 items, position 2 shows the footer, and item 2 is not
        // rendered as a share.
        if (footerShown && position == this.items.size() - 1) { // 最后一行，展示底部刷新提示条
            if (footerView == null) {
                footerView = new FooterView(viewGroup.getContext());
                // Casting mContext requires the adapter to be built with an Activity; any other
                // context throws ClassCastException here.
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
            // The footer status is set to 1 on every footer bind.
            setFooterStatus(1);
            convertView = footerView;
        } else {// 行子项
            ViewHolder vh =null;
            // A recycled footer carries no ViewHolder tag, so a new item layout is inflated
            // instead of reading its tag.
            if (convertView == null || convertView == footerView) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.sun_sharing_item, null);
                vh.userName = (TextView) convertView.findViewById(R.id.tv_share_user_name);
                vh.time = (TextView) convertView.findViewById(R.id.tv_share_time);
                vh.title = (TextView) convertView.findViewById(R.id.tv_share_title);
                vh.comName = (TextView) convertView.findViewById(R.id.tv_share_com_name);
                vh.number = (TextView) convertView.findViewById(R.id.tv_share_no);
                vh.content = (TextView) convertView.findViewById(R.id.tv_share_content);

                vh.sunComName = (TextView) convertView.findViewById(R.id.tv_share_sun_com_name);
                vh.nperId = (TextView) convertView.findViewById(R.id.tv_share_nper_id);
                vh.shareButton = (TextView) convertView.findViewById(R.id.btn_share_once);


                vh.imageOne = (ImageView) convertView.findViewById(R.id.iv_share_one);
                vh.imageTwo = (ImageView) convertView.findViewById(R.id.iv_share_two);
                vh.imageThree = (ImageView) convertView.findViewById(R.id.iv_share_three);
                vh.portrait = (ImageView)convertView.findViewById(R.id.iv_share_portrait);
                vh.comPic = (ImageView)convertView.findViewById(R.id.iv_share_com_pic);

                // Both layouts sit in the same inflated row, and only their visibility is switched
                // per item, so one holder serves both kinds of item.
                vh.layoutTwo = (RelativeLayout)convertView.findViewById(R.id.ll_share_two);
                vh.layoutOne = (LinearLayout) convertView.findViewById(R.id.ll_share_one);

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // complete, user_face, pic_list, img_src and nper_id are read without null checks, so
            // each must be non-null for the branch that uses it.
            ShareInfo bean = items.get(position);

            // 复用的行先取消上一项还未返回的图片请求，免得迟到的图片显示在这一行
            for (ImageView image : new ImageView[] {vh.portrait, vh.imageOne, vh.imageTwo, vh.imageThree, vh.comPic}) {
                if (image.getTag() != null) {
                    ((ImageLoader.ImageContainer) image.getTag()).cancelRequest();
                }
            }

            // Only "1" and "0" are handled. Any other value changes neither layout nor its views,
            // so the row keeps what the recycled view last showed.
            if(bean.complete.equals("1")&&!bean.complete.equals("")){
                vh.layoutTwo.setVisibility(View.GONE);
                vh.layoutOne.setVisibility(View.VISIBLE);

                vh.userName.setText(bean.username);

                // create_time must parse as a long. Unlike the announce list, the formatted time
                // is shown without a surrounding string resource.
                TimeFormatter formatter = new TimeFormatter();
                vh.time.setText(formatter.format(Long.valueOf(bean.create_time)));
                vh.title.setText(bean.title);
                vh.comName.setText(bean.goods_name);
                vh.content.setText(bean.content);
                // The shown number is Integer.valueOf(nper_id) plus nperOffset, so "12" shows 12 +
                // nperOffset; a non-numeric id throws NumberFormatException.
                vh.number.setText(mContext.getString(R.string.newest_no,IndianaConstants.nperOffset+Integer.valueOf(bean.nper_id)));

                String user_img = bean.user_face;
                if(!user_img.equals("")){
                    // One drawable serves as both loading and error image. An empty URL skips the
                    // request and sets it as the image instead.
                    ImageLoader.ImageListener listener = ImageLoader.getImageListener(vh.portrait,R.drawable.shiwan,R.drawable.shiwan);
                    vh.portrait.setTag(RequestManager.getInstance().getImageLoader().get(user_img,listener));
                }
                else{
                    vh.portrait.setImageResource(R.drawable.shiwan);
                }

                // At most the first three pictures are shown. Image slots past the list size show
                // the placeholder.
                List<PictureInfo>mImgList = ResponseParser.parsePicList(bean.pic_list);

                // A slot also shows the placeholder when its img_path is empty. With paths "a" and
                // "", imageOne requests "a", imageTwo shows the placeholder for its empty path,
                // and imageThree shows it because there are only two entries.
                if(mImgList.size()>=1) {
                    String thumb = mImgList.get(0).img_path;
                    if(!thumb.equals("")){
                        // The three pictures use the watch drawable for both loading and error,
                        // while avatars and goods pictures use shiwan.
                        ImageLoader.ImageListener listener = ImageLoader.getImageListener(vh.imageOne,R.drawable.watch,R.drawable.watch);
                        vh.imageOne.setTag(RequestManager.getInstance().getImageLoader().get(thumb,listener));
                    }
                    else{
                        vh.imageOne.setImageResource(R.drawable.watch);
                    }
                } else {
                    vh.imageOne.setImageResource(R.drawable.watch);
                }
                if(mImgList.size()>=2) {
                    String thumb = mImgList.get(1).img_path;
                    if(!thumb.equals("")){
                        ImageLoader.ImageListener listener = ImageLoader.getImageListener(vh.imageTwo,R.drawable.watch,R.drawable.watch);
                        vh.imageTwo.setTag(RequestManager.getInstance().getImageLoader().get(thumb,listener));
                    }
                    else{
                        vh.imageTwo.setImageResource(R.drawable.watch);
                    }
                } else {
                    vh.imageTwo.setImageResource(R.drawable.watch);
                }
                if(mImgList.size()>=3) {
                    String thumb = mImgList.get(2).img_path;
                    if(!thumb.equals("")){
                        ImageLoader.ImageListener listener = ImageLoader.getImageListener(vh.imageThree,R.drawable.watch,R.drawable.watch);
                        vh.imageThree.setTag(RequestManager.getInstance().getImageLoader().get(thumb,listener));
                    }
                    else{
                        vh.imageThree.setImageResource(R.drawable.watch);
                    }
                } else {
                    vh.imageThree.setImageResource(R.drawable.watch);
                }
            }
            else if(bean.complete.equals("0")&&!bean.complete.equals("")){
                // With "0", the share body is hidden and only comPic, sunComName and nperId are
                // updated; layoutOne's views keep older content but are not visible.
                vh.layoutTwo.setVisibility(View.VISIBLE);
                vh.layoutOne.setVisibility(View.GONE);


                String img_pic = bean.img_src;
                if(!img_pic.equals("")){
                    // The goods picture comes from img_src and falls back to the same drawable as
                    // the avatar when the URL is empty or the load fails.
                    ImageLoader.ImageListener listener = ImageLoader.getImageListener(vh.comPic,R.drawable.shiwan,R.drawable.shiwan);
                    vh.comPic.setTag(RequestManager.getInstance().getImageLoader().get(img_pic ,listener));
                }
                else{
                    vh.comPic.setImageResource(R.drawable.shiwan);
                }

                vh.sunComName.setText(bean.goods_name);
                // Uses the same offset rule as the share body's number, written to the goods
                // block's own nperId view.
                vh.nperId.setText(mContext.getString(R.string.newest_no, IndianaConstants.nperOffset+Integer.valueOf(bean.nper_id)));
            }

        }

        // Returns the footer, a recycled row or a freshly inflated one; the footer is the same
        // instance every time it is returned.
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
     * Views for both layouts are found once at inflation, so a row recycled from a "1" item to a
     * "0" item needs no new lookups.
     */
    public class ViewHolder{
        public TextView userName;
        public TextView time;
        public TextView title;
        public TextView comName;
        public TextView number;
        public TextView content;
        public ImageView portrait;
        public ImageView imageOne;
        public ImageView imageTwo;
        public ImageView imageThree;
        public LinearLayout layoutOne;

        public TextView sunComName;
        public TextView nperId;
        public ImageView comPic;
        public TextView shareButton;
        public RelativeLayout layoutTwo;
    }
}
