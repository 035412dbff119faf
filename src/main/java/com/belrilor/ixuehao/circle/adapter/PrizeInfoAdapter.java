/*
 * Lists one row per PrizeUserEntity with nickname, school and a sex icon, and sizes each head area
 * from the screen width so that three fit across. Until a selection is made, rows load user icons
 * through the universal image loader and count finished and failed requests. notifyData moves the
 * gift with a given id to a given row, switches the adapter into selected mode and redraws. From
 * then on, rows show cached gift bitmaps instead of user icons. The overridden
 * notifyDataSetChanged sets the load count back to zero on every refresh.
 */
package com.belrilor.ixuehao.circle.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.utils.BitmapCache;
import com.belrilor.ixuehao.activity.utils.RoundImageView;
import com.belrilor.ixuehao.circle.entity.PrizeGiftsEntity;
import com.belrilor.ixuehao.circle.entity.PrizeUserEntity;
import com.belrilor.ixuehao.circle.listener.OnPrizeSelectedListener;
import com.belrilor.ixuehao.utils.DensityUtil;
import com.belrilor.ixuehao.utils.ScreenUtils;
import com.belrilor.ixuehao.widget.MaskView;
import com.belrilor.ixuehao.widget.imagechooser.log.L;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class PrizeInfoAdapter extends BaseAdapter {
    private Context context;
    private List<PrizeGiftsEntity> mPrizeGiftsDataList;
    /**
     * False until notifyData finds the requested gift. While false, getView loads user icons; once
     * true, it shows gift bitmaps from BitmapCache.
     */
    private boolean selected;

    private List<PrizeUserEntity> mPrizeUserDataList;
    private OnPrizeSelectedListener mListener;
    /**
     * Counts icon requests that have completed or failed since the last notifyDataSetChanged.
     */
    private volatile int count = 0;

    /**
     * one, index and containIndex are written only by notifyData; containIndex is -1 when no gift
     * matched.
     */
    private boolean one;
    private int index;
    private int containIndex;


    public PrizeInfoAdapter(Context context, List<PrizeGiftsEntity> mPrizeGiftsDataList, List<PrizeUserEntity> mPrizeUserDataList, boolean selected, OnPrizeSelectedListener mListener) {
        this.context = context;
        this.mPrizeGiftsDataList = mPrizeGiftsDataList;
        this.mPrizeUserDataList = mPrizeUserDataList;
        this.mListener = mListener;
    }

    @Override
    public int getCount() {
        // Only the user list sets the row count. In selected mode the gift list is read at the
        // same positions, so it needs at least as many entries.
        return mPrizeUserDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its child views are stored in the tag; a recycled row reads
        // the stored holder back.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.prize_info_item, null);
            holder = new ViewHolder();
            holder.head = (RoundImageView) convertView.findViewById(R.id.prize_info_head);
            holder.name = (TextView) convertView.findViewById(R.id.prize_info_name);
            holder.school = (TextView) convertView.findViewById(R.id.prize_info_school);
            holder.sex = (ImageView) convertView.findViewById(R.id.prize_info_sex);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.prize_info_head_layout);
            holder.mask = (MaskView) convertView.findViewById(R.id.prize_info_head_mask);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(mPrizeUserDataList.get(position).getNickname());
        holder.school.setText(mPrizeUserDataList.get(position).getSchool());
        if (mPrizeUserDataList.get(position).getSex() == 1) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.award_man);
            // setCompoundDrawables draws the drawable using its existing bounds, so the 12 dp
            // square has to be set first.
            drawable.setBounds(0, 0, DensityUtil.dip2px(context, 12), DensityUtil.dip2px(context, 12));
            holder.name.setCompoundDrawables(null, null, drawable, null);
        } else {
            Drawable drawable = context.getResources().getDrawable(R.drawable.award_woman);
            drawable.setBounds(0, 0, DensityUtil.dip2px(context, 12), DensityUtil.dip2px(context, 12));
            holder.name.setCompoundDrawables(null, null, drawable, null);
        }
        // The screen width minus 40 dp, split three ways. On a 1080 px wide screen with density 3:
        // (1080 - 120) / 3 = 320 px.
        int singleV = (ScreenUtils.getScreenWidth(context) - DensityUtil.dip2px(context, 40)) / 3;
        LinearLayout.LayoutParams personLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, singleV);
        personLP.setMargins(DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 0), DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 0));
        holder.layout.setLayoutParams(personLP);

        // The head is 8/11 of that height, using integer math: 320 * 8 / 11 = 232 px, centred in
        // the row.
        RelativeLayout.LayoutParams headLp = new RelativeLayout.LayoutParams(singleV * 8 / 11, singleV * 8 / 11);
        headLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.head.setLayoutParams(headLp);
        holder.head.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (!selected) {
            holder.mask.setVisibility(View.GONE);
            // the listener is told once nine head images have finished loading or failed
            ImageLoader.getInstance()
                    .displayImage(mPrizeUserDataList.get(position).getIcon(), holder.head,
                            Config.headOptions, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    super.onLoadingComplete(imageUri, view, loadedImage);

                                    // Failures count as well, so a single failed icon cannot hold
                                    // the total below 9. Each finished request adds one, including
                                    // repeated requests for the same row. Past 9 nothing fires
                                    // again until the count is reset.
                                    count++;
                                    if (count == 9) {
                                        mListener.loaded(true);
                                    }
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    super.onLoadingFailed(imageUri, view, failReason);

                                    count++;
                                    if (count == 9) {
                                        mListener.loaded(true);
                                    }
                                }
                            });
        } else {
            // In single mode only the row at index gets its gift bitmap; other rows are left as
            // they are.
            if (one) {
                if (index == position) {
                    holder.head.setImageBitmap(BitmapCache.getInstance().getBitmap(mPrizeGiftsDataList.get(position).getPic_small()));
                }
            } else {
                L.i(position + "===position+bitmap=====" + BitmapCache.getInstance().getBitmap(mPrizeGiftsDataList.get(position).getPic_small()));
                // index is where notifyData moved the gift. Every other row is masked.
                if (position != index) {
                    holder.mask.setVisibility(View.VISIBLE);
                }
                holder.head.setImageBitmap(BitmapCache.getInstance().getBitmap(mPrizeGiftsDataList.get(position).getPic_small()));
            }
        }
        return convertView;
    }

    static class ViewHolder {
        RoundImageView head;
        LinearLayout layout;
        TextView name;
        TextView school;
        ImageView sex;
        MaskView mask;
    }


    /**
     * Finds the first gift whose id equals mPrizeId and moves it to index, so the gift lines up
     * with that row. With gift ids [A, B, C, D], id C and index 0, the list becomes [C, A, B, D].
     * index must lie between 0 and the list size minus one. If no id matches, nothing is moved or
     * redrawn, but one and index are still overwritten.
     */
    public void notifyData(int index, long mPrizeId, boolean one) {
        this.one = one;
        this.index = index;
        containIndex = -1;
        for (int i = 0; i < mPrizeGiftsDataList.size(); i++) {
            if (mPrizeGiftsDataList.get(i).getId() == mPrizeId) {
                containIndex = i;
                break;
            }
        }
        if (containIndex != -1) {
            PrizeGiftsEntity tempGifts = mPrizeGiftsDataList.get(containIndex);
            mPrizeGiftsDataList.remove(containIndex);
            mPrizeGiftsDataList.add(index, tempGifts);
            selected = true;
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Zeroing before the redraw lets the next round of icon loads reach 9 again. notifyData
        // also passes through here.
        count = 0;
        super.notifyDataSetChanged();
    }
}
