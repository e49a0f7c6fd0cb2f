/*
 * Narrows the contacts an adapter shows to those whose phone number starts with the typed text,
 * ignoring spaces on both sides. performFiltering builds the result from a copy of all contacts,
 * and publishResults hands it to the adapter as its shown list.
 */
package com.dranevex.qxh.adapter;

import android.text.TextUtils;
import android.widget.Filter;

import com.dranevex.qxh.bean.PhoneContact;

import java.util.ArrayList;
import java.util.List;

class PhoneContactFilter extends Filter
{
	final PhoneContactAdapter adapter;

	PhoneContactFilter(PhoneContactAdapter adapter)
	{
		super();
		this.adapter = adapter;
	}

	@Override
	protected Filter.FilterResults performFiltering(CharSequence prefix)
	{
		FilterResults results = new FilterResults();
		// Empty input shows every contact.
		if (TextUtils.isEmpty(prefix))
		{
			final List<PhoneContact> values = this.adapter.getAllContacts();
			results.values = values;
			results.count = values.size();
		}
		else
		{
			// Spaces are removed from the input and the number alike, so input "12 3" matches a
			// stored number "123 45".
			String prefixString = prefix.toString().replaceAll(" ", "");
			final List<PhoneContact> values = this.adapter.getAllContacts();
			final int count = values.size();
			final List<PhoneContact> newValues = new ArrayList<PhoneContact>(count);

			for (int i = 0; i < count; i++)
			{
				final PhoneContact phoneContact = values.get(i);
				// Contacts or numbers that are null are skipped rather than matched.
				if (phoneContact != null && phoneContact.phone != null)
				{
					final String valueText = phoneContact.phone.replaceAll(" ", "");
					// filter phone number starts with prefix
					if (valueText.startsWith(prefixString))
					{
						newValues.add(phoneContact);
					}
				}
			}
			results.values = newValues;
			results.count = newValues.size();
		}
		return results;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results)
	{
		@SuppressWarnings("unchecked")
		final List<PhoneContact> values = (List<PhoneContact>)results.values;
		this.adapter.filteredContacts = values;
		if (results.count > 0)
		{
			adapter.notifyDataSetChanged();
		}
		else
		{
			adapter.notifyDataSetInvalidated();
		}
	}
}
