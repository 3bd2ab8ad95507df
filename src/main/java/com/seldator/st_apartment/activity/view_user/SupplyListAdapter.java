/*
 * Lists Supply items in rows of item_supply_list; ArrayAdapter writes each item's toString into
 * the R.id.text view of the row.
 */
package com.seldator.st_apartment.activity.view_user;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.seldator.st_apartment.R;
import com.seldator.st_apartment.model.Supply;

import java.util.List;

/**
 * Adapter for the supply rows. It keeps the caller's list, not a copy.
 */
public class SupplyListAdapter extends ArrayAdapter<Supply> {

	public SupplyListAdapter(Context context, List<Supply> data) {
		// Later changes made through the adapter's add or remove also change this same list.
		super(context, R.layout.item_supply_list, R.id.text, data);
	}
}
