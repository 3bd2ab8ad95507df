/*
 * Lists Address items in rows of item_address_list; ArrayAdapter writes each item's toString into
 * the R.id.text view of the row.
 */
package com.seldator.st_apartment.activity.view_user;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.seldator.st_apartment.R;
import com.seldator.st_apartment.model.Address;

import java.util.List;

/**
 * Adapter for the address rows. It keeps the caller's list, not a copy.
 */
public class AddressListAdapter extends ArrayAdapter<Address> {

	public AddressListAdapter(Context context, List<Address> data) {
		// Later changes made through the adapter's add or remove also change this same list.
		super(context, R.layout.item_address_list, R.id.text, data);
	}
}
