/*
 * Lists phone contacts by name and number, showing only those in filteredContacts, which
 * PhoneContactFilter replaces after each filtering pass. setContacts stores the source list that
 * the filter reads through getAllContacts. It neither refreshes nor filters, so nothing appears
 * until the filter runs, and the shown list starts empty.
 */
package com.dranevex.qxh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dranevex.qxh.R;
import com.dranevex.qxh.bean.PhoneContact;

import java.util.ArrayList;
import java.util.List;

public class PhoneContactAdapter extends BaseAdapter implements Filterable{
	private Context context;
	/**
	 * Package-visible so the filter in this package can read the source and assign the shown list
	 * directly.
	 */
	List<PhoneContact> allContacts;
	List<PhoneContact> filteredContacts;
	private Filter filter;
	
	public PhoneContactAdapter(Context context) {
		this.context = context;
		filteredContacts = new ArrayList<PhoneContact>();
		allContacts = new ArrayList<PhoneContact>();
	}

    public List<PhoneContact> getAllContacts()
    {
        // Returns a copy, so a filtering pass never iterates the adapter's own list.
        return new ArrayList<PhoneContact>(this.allContacts);
    }

	public void setContacts(List<PhoneContact> contacts) {
	        // Null or empty input is ignored, and the previous contacts remain.
	        if(contacts != null && !contacts.isEmpty()){
	        	synchronized(this.allContacts)
	        	{
	        		this.allContacts = new ArrayList<PhoneContact>(contacts);
	        	}
	        }
	    }
		
	@Override
	public int getCount() {
			return filteredContacts.size();
	}
	
	@Override
	public Filter getFilter()
	{
		// Created once and reused, so repeated getFilter calls share one filter.
		if(this.filter == null)
		{
			this.filter = new PhoneContactFilter(this);
		}
		return this.filter;
	}
	
	@Override
	public Object getItem(int position) {
		return filteredContacts.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(this.context, R.layout.item_contact, null);
			PhoneContactViewHolder holder = new PhoneContactViewHolder();
			holder.phoneView = (TextView)convertView.findViewById(R.id.tv_phone);
			holder.nameView = (TextView)convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		}
		PhoneContactViewHolder holder = (PhoneContactViewHolder)convertView.getTag();
		PhoneContact contact = (PhoneContact)getItem(position);
		holder.nameView.setText(contact.name);
		holder.phoneView.setText(contact.phone);
		return convertView;
	}


}
