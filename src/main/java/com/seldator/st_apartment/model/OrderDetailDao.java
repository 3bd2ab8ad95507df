/*
 * Gives the app a DAO for cached OrderDetail rows through the AbDBDaoImpl library, backed by
 * database version 1.
 */
package com.seldator.st_apartment.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ab.db.orm.dao.AbDBDaoImpl;

/**
 * Local cache of orders: table order_detail in the app's database st_apartment.db, one column per
 * OrderDetail field, rows updated by order_id.
 */
public class OrderDetailDao extends AbDBDaoImpl<OrderDetail> {

	public OrderDetailDao(final Context context) {
		super(new SQLiteOpenHelper(context, "st_apartment.db", null, 1) {
			// Neither callback creates or alters a table. Raising the version above 1 would run
			// the empty upgrade.
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}, OrderDetail.class, "order_detail", "order_id");
	}
}
