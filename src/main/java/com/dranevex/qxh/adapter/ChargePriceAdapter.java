/*
 * Backs a list of charge amounts, showing each item's face value, a discounted price drawn in red
 * and a selected or unselected icon. Callers fill it with setPrices or empty it with clearPrices,
 * and both reset the selection to -1 and refresh the list. setSelectedPosition only stores the
 * index, so the caller must refresh the list for the icons to change. getView reuses recycled rows
 * through the holder kept in the view's tag, and getSelectedItem maps the stored index back to a
 * price.
 */
package com.dranevex.qxh.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevex.qxh.R;
import com.dranevex.qxh.bean.ChargePriceInfo;
import com.dranevex.qxh.util.MoneyFormat;

import java.util.ArrayList;
import java.util.List;

public class ChargePriceAdapter extends BaseAdapter implements PositionSelectable
{
    private List<ChargePriceInfo> prices;
    private LayoutInflater inflater;
    private Context context;
    /**
     * -1 means no row is selected; any other value must stay below getCount() or getSelectedItem
     * will index past the list.
     */
    private int selectedPosition = -1;
    private int redColor;

    public ChargePriceAdapter(Context context)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.prices = new ArrayList<ChargePriceInfo>();
        this.redColor = context.getResources().getColor(R.color.red);
    }

    private View createView()
    {
        View view = inflater.inflate(R.layout.item_charge_amount, null);
        ChargePriceViewHolder holder = new ChargePriceViewHolder(this);
        holder.valueView = (TextView) view.findViewById(R.id.tv_amount);
        holder.realPriceView = (TextView) view.findViewById(R.id.tv_real_amount);
        holder.iconView = (ImageView) view.findViewById(R.id.iv_icon);
        view.setTag(holder);
        return view;
    }

    @Override
    public int getSelectedPosition()
    {
        return this.selectedPosition;
    }

    public void setSelectedPosition(int position)
    {
        this.selectedPosition = position;
    }

    public void setPrices(List<ChargePriceInfo> prices)
    {
        // Null or empty input empties the list; either way nothing is selected afterwards.
        if (prices != null && !prices.isEmpty())
            this.prices = new ArrayList<ChargePriceInfo>(prices);
        else
            this.prices.clear();
        this.selectedPosition = -1;
        this.notifyDataSetChanged();
    }

    public Object getSelectedItem()
    {
        return this.selectedPosition == -1 ? null : getItem(selectedPosition);
    }

    public void clearPrices()
    {
        this.prices.clear();
        this.selectedPosition = -1;
        this.notifyDataSetChanged();
    }

    private void bindView(ChargePriceViewHolder holder, final int position)
    {
        ChargePriceInfo price = (ChargePriceInfo)getItem(position);

        holder.valueView.setText(price.face_value + "元");
        // the real amount has red color
        SpannableStringBuilder sp = new SpannableStringBuilder("优惠价：");
        // Double.valueOf turns the price into a number that MoneyFormat then writes as text.
        String formattedPrice = MoneyFormat.formatMoney(Double.valueOf(price.price).doubleValue());
        // Short prices get two leading spaces, so a 5-character result becomes 7; the spaces fall
        // inside the red span but show as blank.
        if (formattedPrice.length() < 6)
        {
            formattedPrice = "  " + formattedPrice;
        }
        SpannableString realPrice = new SpannableString(formattedPrice);
        ForegroundColorSpan span = new ForegroundColorSpan(redColor);
        // The span covers the whole price text, padding included, while the prefix and the
        // trailing unit keep the default colour.
        realPrice.setSpan(span, 0, realPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.append(realPrice);
        sp.append("元");
        holder.realPriceView.setText(sp);

        // Only the row whose position equals selectedPosition shows the chosen icon; with -1 every
        // row shows the unselected one.
        holder.iconView.setImageResource((position == selectedPosition) ? R.drawable.select_yes
                : R.drawable.select_no);
    }

    @Override
    public int getCount()
    {
        return prices.size();
    }

    @Override
    public Object getItem(int position)
    {
        return prices.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = createView();
        }
        // Fresh and recycled rows both go through bindView, so every field, the icon included, is
        // rewritten and nothing carries over from a row's previous item.
        bindView((ChargePriceViewHolder)convertView.getTag(), position);
        return convertView;
    }
}
