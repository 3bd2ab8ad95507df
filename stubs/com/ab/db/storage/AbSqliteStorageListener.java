// Stand-in for the andbase library's AbSqliteStorageListener, written from this app's calls.
package com.ab.db.storage;

import java.util.List;

/** Answers of AbSqliteStorage, delivered on the main thread. */
public class AbSqliteStorageListener {
	public interface AbDataSelectListener {
		void onSuccess(List<?> list);

		void onFailure(int errorCode, String errorMessage);
	}

	public interface AbDataInsertListener {
		void onSuccess(long id);

		void onFailure(int errorCode, String errorMessage);
	}

	public interface AbDataUpdateListener {
		void onSuccess(int rows);

		void onFailure(int errorCode, String errorMessage);
	}
}
