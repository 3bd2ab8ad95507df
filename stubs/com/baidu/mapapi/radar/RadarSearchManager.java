// Plain stand-in for the Baidu radar (nearby users) service: an in-memory store for the whole
// process holding the latest upload of each user id; a search answers the other users' uploads
// within the radius (great-circle metres), nearest first. Answers are posted to the main looper.
package com.baidu.mapapi.radar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class RadarSearchManager {
	/** The user id of this device, used while no other id is set. */
	public static final String DEVICE_ID = "device";
	private static final int PAGE_SIZE = 50;
	private static final double EARTH_RADIUS = 6371000;
	private static final Map<String, RadarUploadInfo> sStore = new LinkedHashMap<String, RadarUploadInfo>();
	private static RadarSearchManager sInstance = null;

	private final List<RadarSearchListener> mListeners = new CopyOnWriteArrayList<RadarSearchListener>();
	private String mUserID = DEVICE_ID;

	public static synchronized RadarSearchManager getInstance() {
		if (sInstance == null) {
			sInstance = new RadarSearchManager();
		}
		return sInstance;
	}

	public void addNearbyInfoListener(RadarSearchListener listener) {
		mListeners.add(listener);
	}

	public void removeNearbyInfoListener(RadarSearchListener listener) {
		mListeners.remove(listener);
	}

	/** null means this device's own id. */
	public void setUserID(String userID) {
		mUserID = userID == null ? DEVICE_ID : userID;
	}

	public void uploadInfoRequest(RadarUploadInfo info) {
		final RadarSearchError error;
		if (info == null || info.pt == null) {
			error = RadarSearchError.RADAR_PARAM_ERROR;
		} else {
			synchronized (sStore) {
				sStore.put(mUserID, info);
			}
			error = RadarSearchError.RADAR_NO_ERROR;
		}
		post(new Runnable() {
			@Override
			public void run() {
				for (RadarSearchListener l : mListeners) {
					l.onGetUploadState(error);
				}
			}
		});
	}

	public void nearbyInfoRequest(RadarNearbySearchOption option) {
		final RadarNearbyResult result = new RadarNearbyResult();
		final RadarSearchError error;
		if (option == null || option.center == null) {
			error = RadarSearchError.RADAR_PARAM_ERROR;
		} else {
			List<RadarNearbyInfo> hits = new ArrayList<RadarNearbyInfo>();
			synchronized (sStore) {
				for (Map.Entry<String, RadarUploadInfo> e : sStore.entrySet()) {
					double d = distance(option.center, e.getValue().pt);
					if (!e.getKey().equals(mUserID) && d <= option.radius) {
						RadarNearbyInfo info = new RadarNearbyInfo();
						info.userID = e.getKey();
						info.pt = e.getValue().pt;
						info.comments = e.getValue().comments;
						info.distance = (int) Math.round(d);
						hits.add(info);
					}
				}
			}
			Collections.sort(hits, new Comparator<RadarNearbyInfo>() {
				@Override
				public int compare(RadarNearbyInfo a, RadarNearbyInfo b) {
					return a.distance - b.distance;
				}
			});
			int from = Math.min(Math.max(option.page, 0) * PAGE_SIZE, hits.size());
			result.infoList.addAll(hits.subList(from, Math.min(from + PAGE_SIZE, hits.size())));
			error = RadarSearchError.RADAR_NO_ERROR;
		}
		post(new Runnable() {
			@Override
			public void run() {
				for (RadarSearchListener l : mListeners) {
					l.onGetNearbyInfoList(result, error);
				}
			}
		});
	}

	private static double distance(LatLng a, LatLng b) {
		double lat1 = Math.toRadians(a.latitude);
		double lat2 = Math.toRadians(b.latitude);
		double sinLat = Math.sin((lat2 - lat1) / 2);
		double sinLng = Math.sin(Math.toRadians(b.longitude - a.longitude) / 2);
		double h = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLng * sinLng;
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(Math.min(1, h)));
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
