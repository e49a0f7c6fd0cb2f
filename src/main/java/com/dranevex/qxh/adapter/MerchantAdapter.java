package com.dranevex.qxh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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

/**
 * Lists merchants with no repeated account number. Each row keeps a pool of discount icon views.
 */
public class MerchantAdapter extends BaseAdapter {

	private Context context;
	private List<Merchant> merchants;
	/**
	 * Holds the account numbers already listed, kept in step with merchants by setMerchants and
	 * appendMerchants.
	 */
	private Set<String> accountNos;

	public MerchantAdapter(Context context) {
		this.context = context;
		this.merchants = new ArrayList<Merchant>();
		accountNos = new HashSet<String>();
	}

	/**
	 * Creates three icon views up front for a new row, so that bindDiscounts usually only rebinds
	 * them.
	 */
	private void addDiscountViews(MerchantHolder holder) {
		int discountSize = (int) context.getResources().getDimension(
				R.dimen.merchant_item_discount_size);
		for (int i = 0; i < 3; i++) {
			NetworkImageView img = new NetworkImageView(context);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			int padding = (int) context.getResources().getDimension(
					R.dimen.discount_margin);
			params.setMargins(padding, 0, 0, 0);
			params.width = discountSize;
			params.height = discountSize;
			img.setLayoutParams(params);
			holder.discounts.addView(img);
		}
	}

	private void bindView(MerchantHolder holder, int position) {
		Merchant merchant = (Merchant) this.merchants.get(position);
		holder.logo.setImageUrl(merchant.logo_url, ImageLoaderHolder.getImageLoader());
		holder.logo.setDefaultImageResId(R.drawable.merchant_bg);
		holder.logo.setErrorImageResId(R.drawable.merchant_bg);
		holder.name.setText(merchant.short_name);
		holder.address.setText(merchant.merchant_address);
		holder.distance.setText(merchant.formatDistance());

		bindDiscounts(merchant, holder);
	}

	/**
	 * Reuses the existing icon views, adds one for each extra discount and hides the surplus.
	 * Views are never removed. For example, a fresh row showing 5 discounts gains two views, and a
	 * later merchant with 2 discounts shows two and hides three.
	 */
	private void bindDiscounts(Merchant merchant, MerchantHolder holder) {
		// Hiding the container is enough here, even though its children keep their earlier images.
		if (merchant.merchant_discount == null
				|| merchant.merchant_discount.size() == 0) {
			holder.discounts.setVisibility(View.GONE);
			return;
		}

		holder.discounts.setVisibility(View.VISIBLE);

		List<MerchantDiscount> discounts = merchant.merchant_discount;

		for (int i = 0; i < discounts.size(); i++) {
			if (i < holder.discounts.getChildCount()) {
				// There's already and image view
				NetworkImageView img = (NetworkImageView) holder.discounts
						.getChildAt(i);
				MerchantDiscount discount = discounts.get(i);
				img.setImageUrl(discount.icon_url, ImageLoaderHolder.getImageLoader());
				img.setVisibility(View.VISIBLE);
			} else {
				// we have more values than children, add a new image view
				NetworkImageView img = new NetworkImageView(context);
				LayoutParams params = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				int padding = (int) context.getResources().getDimension(
						R.dimen.discount_margin);
				params.setMargins(padding, 0, 0, 0);
				params.height = params.width = (int) context
						.getResources().getDimension(
								R.dimen.merchant_item_discount_size);
				img.setLayoutParams(params);
				holder.discounts.addView(img);

				MerchantDiscount discount = discounts.get(i);
				img.setImageUrl(discount.icon_url, ImageLoaderHolder.getImageLoader());
				img.setVisibility(View.VISIBLE);
			}
		}

		// make sure the number of image views are the same as the number of icon
		// values
		if (discounts.size() < holder.discounts.getChildCount()) {
			// more image views than icon values, hide them
			for (int i = discounts.size(); i < holder.discounts.getChildCount(); i++) {
				NetworkImageView img = (NetworkImageView) holder.discounts
						.getChildAt(i);
				img.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Null or empty input leaves the current merchants. Otherwise both collections are cleared
	 * first, so earlier account numbers do not block the new list.
	 */
	public void setMerchants(List<Merchant> merchants) {
		if (merchants == null || merchants.size() == 0)
			return;

		this.merchants.clear();
		this.accountNos.clear();
		this.appendMerchants(merchants);
	}

	public void appendMerchants(List<Merchant> merchants) {
		if (merchants == null || merchants.size() == 0)
			return;

		for (Merchant m : merchants) {
			// Set.add returns false for an account number already seen, so the first merchant wins
			// and later duplicates are dropped. Only the first merchant with a null account number
			// is kept.
			if (this.accountNos.add(m.merchant_account_no))
				this.merchants.add(m);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.merchants.size();
	}

	@Override
	public Object getItem(int position) {
		return this.merchants.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are merchant ids, so they stay stable when rows shift.
		return this.merchants.get(position).merchant_id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_merchant, null);
			MerchantHolder holder = new MerchantHolder(this);
			holder.logo = (NetworkImageView) convertView
					.findViewById(R.id.iv_img);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.address = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.distance = (TextView) convertView
					.findViewById(R.id.tv_distance);

			holder.discounts = (LinearLayout) convertView
					.findViewById(R.id.discount_icons);
			// This must follow the discounts lookup, because the icons are added to that
			// container.
			addDiscountViews(holder);

			convertView.setTag(holder);
		} else {
			// clear the previous logo before the view is reused
			((MerchantHolder) convertView.getTag()).logo.setImageUrl(null,
					ImageLoaderHolder.getImageLoader());
		}

		bindView((MerchantHolder) convertView.getTag(), position);
		return convertView;
	}

}
