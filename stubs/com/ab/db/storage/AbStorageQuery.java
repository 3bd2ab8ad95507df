// Stand-in for the andbase library's AbStorageQuery, written from this app's calls.
package com.ab.db.storage;

import java.util.ArrayList;
import java.util.List;

/** Column = value conditions joined by AND, with values as parameters, and an offset. */
public class AbStorageQuery {
	private final StringBuilder mWhere = new StringBuilder();
	private final List<String> mArgs = new ArrayList<String>();
	private int mOffset = 0;
	private int mLimit = -1;

	public AbStorageQuery equals(String column, Object value) {
		mWhere.append(mWhere.length() > 0 ? " AND " : "").append(column).append(" = ?");
		mArgs.add(String.valueOf(value));
		return this;
	}

	public void setOffset(int offset) {
		mOffset = offset;
	}

	/** The WHERE clause with ? placeholders, or null for all rows. */
	public String getWhereClause() {
		return mWhere.length() > 0 ? mWhere.toString() : null;
	}

	public String[] getWhereArgs() {
		return mArgs.toArray(new String[mArgs.size()]);
	}

	public int getOffset() {
		return mOffset;
	}

	/** -1: no limit. */
	public int getLimit() {
		return mLimit;
	}
}
