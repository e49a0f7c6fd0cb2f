/*
 * Lists merchants with a logo, name, address, distance and a row of discount icons, and drops any
 * merchant whose account number was already added. setMerchants clears the list and the
 * seen-account set before appending; appendMerchants adds only new account numbers, and both
 * notify the list. getView builds a row once with three discount image slots, then bindItem fills
 * it and bindDiscounts grows, fills or hides those slots to match the merchant's discounts.
 * Binding the last row calls the LoadMoreListener, so the caller can fetch and append the next
 * page.
 */
package com.dranevex.qxh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dranevex.qxh.R;
import com.dranevex.qxh.api.ImageLoaderHolder;
import com.dranevex.qxh.bean.Merchant;
import com.dranevex.qxh.bean.MerchantDiscount;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MerchantAdapter extends BaseAdapter{

    private List<Merchant> merchants;
    private Context context;
    private LoadMoreListener listener;
    /**
     * Holds the account numbers already present in merchants. Set.add returning false marks a
     * duplicate, which appendMerchants skips.
     */
    private Set<String>     accountNos;

    public MerchantAdapter(Context context){
        super();
        this.context = context;
        merchants = new ArrayList<Merchant>();
        accountNos = new HashSet<String>();
    }

    /**
     * Pre-adds three equal square image slots with a left margin, so a merchant with up to three
     * discounts needs no new views at bind time. bindDiscounts adds more slots when a merchant has
     * more discounts.
     */
    private void addDiscountPlaceholders(LogoViewHolder vh){
        int width = (int)context.getResources().getDimension(R.dimen.merchant_item_discount_size);
        for (int i = 0 ; i < 3 ; i++) {
            NetworkImageView iv = new NetworkImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins((int)context.getResources().getDimension(R.dimen.discount_margin),0,0,0);
            lp.width = width;
            lp.height = width;
            iv.setLayoutParams(lp);
            vh.container.addView(iv);
        }
    }

    private void bindItem(final LogoViewHolder vh,final int position){
        Merchant merchant = merchants.get(position);
        vh.logoView.setImageUrl(merchant.logo_url, ImageLoaderHolder.getImageLoader());
        vh.logoView.setDefaultImageResId(R.drawable.merchant_bg);
        vh.logoView.setErrorImageResId(R.drawable.merchant_bg);
        vh.titleView.setText(merchant.short_name);
        vh.addressView.setText(merchant.merchant_address);
        vh.distanceView.setText(merchant.formatDistance());
        bindDiscounts(merchant,vh);

    }

    private void bindDiscounts(Merchant merchant,LogoViewHolder vh){
        // A null or empty discount list hides the whole icon row.
        if (merchant.merchant_discount == null || merchant.merchant_discount.size() == 0) {
            vh.container.setVisibility(View.GONE);
        }else{
            vh.container.setVisibility(View.VISIBLE);
            List<MerchantDiscount> discounts = merchant.merchant_discount;
            for(int i = 0 ; i < discounts.size() ; i ++){
                // Reuses an existing slot when there is one; otherwise it adds a new slot sized
                // like the placeholders. Example: with 3 slots and 5 discounts, slots 0 to 2 are
                // reused and two are added, leaving 5 slots.
                if(i < vh.container.getChildCount()){
                    NetworkImageView iv = (NetworkImageView)vh.container.getChildAt(i);
                    iv.setImageUrl(discounts.get(i).icon_url, ImageLoaderHolder.getImageLoader());
                    iv.setVisibility(View.VISIBLE);
                }else{
                    NetworkImageView iv = new NetworkImageView(context);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins((int) context.getResources().getDimension(R.dimen.discount_margin), 0, 0, 0);
                    lp.height = lp.width = (int) context.getResources().getDimension(R.dimen.merchant_item_discount_size);
                    iv.setLayoutParams(lp);
                    vh.container.addView(iv);
                    iv.setImageUrl(discounts.get(i).icon_url, ImageLoaderHolder.getImageLoader());
                    iv.setVisibility(View.VISIBLE);
                }
            }
            // Extra slots are hidden rather than removed, so a recycled row keeps them for later
            // merchants. For example, 5 slots and 2 discounts hides slots 2 to 4.
            if(discounts.size() < vh.container.getChildCount()){
                for(int i = discounts.size() ; i < vh.container.getChildCount() ; i ++){
                    vh.container.getChildAt(i).setVisibility(View.GONE);
                }
            }
        }
    }


    public void setListener(LoadMoreListener listener){
        this.listener = listener;
    }

    /**
     * A null list is ignored and the current data stays; an empty one clears the adapter.
     */
    public void setMerchants(List<Merchant> merchants){
        if(merchants != null){
            this.merchants.clear();
            this.accountNos.clear();
            appendMerchants(merchants);
            notifyDataSetChanged();
        }
    }

    public void appendMerchants(List<Merchant> merchants){
        if( merchants == null || merchants.size() == 0){
            return;
        }
        for(Merchant merchant : merchants){
            // Set.add is false for an account number seen before, so the first merchant with a
            // given number wins, even within the same list.
            if(this.accountNos.add(merchant.merchant_account_no)){
                this.merchants.add(merchant);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return merchants.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position returns null instead of throwing.
        if(position < 0 || position >= merchants.size()){
            return null;
        }
        return merchants.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the merchant's own id rather than the position.
        return merchants.get(position).merchant_id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_merchant, null);
            LogoViewHolder vh = new LogoViewHolder(this);
            vh.logoView = (NetworkImageView)convertView.findViewById(R.id.iv_img);
            vh.titleView = (TextView)convertView.findViewById(R.id.tv_name);
            vh.addressView = (TextView)convertView.findViewById(R.id.tv_address);
            vh.distanceView = (TextView)convertView.findViewById(R.id.tv_distance);
            vh.container = (LinearLayout)convertView.findViewById(R.id.discount_icons);
            addDiscountPlaceholders(vh);
            convertView.setTag(vh);
        }else{
            ((LogoViewHolder)convertView.getTag()).logoView.setImageUrl(null, ImageLoaderHolder.getImageLoader());
        }
        bindItem((LogoViewHolder)convertView.getTag(), position);
        // This fires each time the last row is bound, so the listener can be called again before
        // new data arrives.
        if(position == (getCount()-1) && listener != null){
            listener.onLoadMore();
        }
        return convertView;
    }
}
