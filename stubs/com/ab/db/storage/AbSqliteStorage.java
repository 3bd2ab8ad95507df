// Stand-in for the andbase library's AbSqliteStorage, written from this app's calls.
package com.ab.db.storage;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ab.db.orm.dao.AbDBDaoImpl;

/** Runs DAO work in order on one worker thread and answers on the main thread. */
public class AbSqliteStorage {
	public static final int ERROR = -1;
	private static AbSqliteStorage sInstance;
	private final Executor mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AbSqliteStorage");
			t.setDaemon(true);
			return t;
		}
	});

	public static synchronized AbSqliteStorage getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AbSqliteStorage();
		}
		return sInstance;
	}

	/** Runs work on the worker; its answer, or the failure's message, goes to the main thread. */
	private void run(final Work work) {
		final Handler main = new Handler(Looper.getMainLooper());
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Runnable answer;
				try {
					answer = work.doWork();
				} catch (final Exception e) {
					answer = new Runnable() {
						@Override
						public void run() {
							work.onFailure(String.valueOf(e));
						}
					};
				}
				if (answer != null) {
					main.post(answer);
				}
			}
		});
	}

	private interface Work {
		Runnable doWork() throws Exception;

		void onFailure(String message);
	}

	public <T> void findData(final AbStorageQuery query, final AbDBDaoImpl<T> dao,
			final AbSqliteStorageListener.AbDataSelectListener listener) {
		run(new Work() {
			public Runnable doWork() throws Exception {
				final List<T> list = dao.queryList(query.getWhereClause(), query.getWhereArgs(),
						query.getLimit(), query.getOffset());
				return listener == null ? null : new Runnable() {
					public void run() {
						listener.onSuccess(list);
					}
				};
			}

			public void onFailure(String message) {
				if (listener != null) {
					listener.onFailure(ERROR, message);
				}
			}
		});
	}

	public <T> void insertData(final T entity, final AbDBDaoImpl<T> dao,
			final AbSqliteStorageListener.AbDataInsertListener listener) {
		run(new Work() {
			public Runnable doWork() throws Exception {
				final long id = dao.insert(entity);
				if (id < 0) {
					throw new Exception("insert failed");
				}
				return listener == null ? null : new Runnable() {
					public void run() {
						listener.onSuccess(id);
					}
				};
			}

			public void onFailure(String message) {
				if (listener != null) {
					listener.onFailure(ERROR, message);
				}
			}
		});
	}

	public <T> void updateData(final T entity, final AbDBDaoImpl<T> dao,
			final AbSqliteStorageListener.AbDataUpdateListener listener) {
		run(new Work() {
			public Runnable doWork() throws Exception {
				final int rows = dao.update(entity);
				return listener == null ? null : new Runnable() {
					public void run() {
						listener.onSuccess(rows);
					}
				};
			}

			public void onFailure(String message) {
				if (listener != null) {
					listener.onFailure(ERROR, message);
				}
			}
		});
	}
}
