/*
 * Builds the main screen: inflates the layout, fills a profile card (name, sign, photo and three
 * scores) from the shared GlobalVarUtil.userInfo, and routes four menu images to one click
 * listener. onCreateView must run before setProfileScore or updateUserInfo, because both write to
 * the view fields it assigns. A null or empty uid counts as logged out. In that state defaults are
 * shown and menu taps only raise a toast. Otherwise a tap picks an order type and opens
 * BaiduMapActivity through the host MainActivity's startSubActivity with request code 1.
 */
package com.seldator.st_apartment.activity.view_main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seldator.st_apartment.R;
import com.seldator.st_apartment.activity.MainActivity;
import com.seldator.st_apartment.activity.view_map.BaiduMapActivity;
import com.seldator.st_apartment.exlib.CircleImageView;
import com.seldator.st_apartment.exlib.SwWheelUtil;
import com.seldator.st_apartment.global.GlobalVarUtil;

public class MainViewFragment extends Fragment {

	private LayoutInflater mInflater = null;
	private MainActivity mActivity = null;
	
	private TextView mProfileName = null;
	private TextView mProfileComment = null;
	private TextView mTextScore1 = null;
	private TextView mTextScore2 = null;
	private TextView mTextScore3 = null;
	private CircleImageView mProfilePhoto = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast requires the host activity to be a MainActivity; any other host throws
		// ClassCastException here.
		mActivity = (MainActivity) getActivity();
		mInflater = inflater;
		View view = inflater.inflate(R.layout.view_main, null);
		// Init profile UI info
		mProfileName = (TextView)view.findViewById(R.id.profile_name);
		mProfileComment = (TextView)view.findViewById(R.id.profile_comment);
		mProfilePhoto = (CircleImageView)view.findViewById(R.id.profile_image);
		mTextScore1 = (TextView)view.findViewById(R.id.profile_score1);
		mTextScore2 = (TextView)view.findViewById(R.id.profile_score2);
		mTextScore3 = (TextView)view.findViewById(R.id.profile_score3);
		// Fixed placeholder scores. updateUserInfo replaces them except when the user is logged in
		// but has a null username, in which case these numbers stay on screen.
		setProfileScore(111, 2222, 33333);
		// Init main menu click listener
		ImageView menu1 = (ImageView)view.findViewById(R.id.menu1_img);
		// All four menu images share one listener, which tells them apart by view id.
		menu1.setOnClickListener(mMainMenuListener);
		ImageView menu2 = (ImageView)view.findViewById(R.id.menu2_img);
		menu2.setOnClickListener(mMainMenuListener);
		ImageView menu3 = (ImageView)view.findViewById(R.id.menu3_img);
		menu3.setOnClickListener(mMainMenuListener);
		ImageView menu4 = (ImageView)view.findViewById(R.id.menu4_img);
		menu4.setOnClickListener(mMainMenuListener);
		
		// Update user info
		this.updateUserInfo();
		
		return view;
	}

	/**
	 * Set user's profile score;
	 */
	public void setProfileScore(int score1, int score2, int score3) {
		// Each score line is the label string, two spaces, then the value, so score1 = 111 gives
		// "<label>  111".
		mTextScore1.setText(getResources().getString(R.string.profile_score1) + "  " + score1);
		mTextScore2.setText(getResources().getString(R.string.profile_score2) + "  " + score2);
		mTextScore3.setText(getResources().getString(R.string.profile_score3) + "  " + score3);
	}
	/**
	 * Text overload, used for the "0" defaults when logged out and for the values read from
	 * userInfo.
	 */
	public void setProfileScore(String score1, String score2, String score3) {
		mTextScore1.setText(getResources().getString(R.string.profile_score1) + "  " + score1);
		mTextScore2.setText(getResources().getString(R.string.profile_score2) + "  " + score2);
		mTextScore3.setText(getResources().getString(R.string.profile_score3) + "  " + score3);
	}
	
	/**
	 * Shows the wheel time picker.
	 */
	public void buttonClick() {
		SwWheelUtil.initWheelTimePicker(mActivity, null, null);	
		
	}
	
	/**
	 * Update current user's info.
	 */
	public void updateUserInfo() {
		
		// Same logged-out test as the menu listener: a null or zero-length uid.
		if (GlobalVarUtil.userInfo.getUid() == null ||
				GlobalVarUtil.userInfo.getUid().length() <= 0) {
			mProfileName.setText(getString(R.string.profile_default_name));
			mProfileComment.setText(getString(R.string.profile_default_comment));
			mProfilePhoto.setImageResource(R.drawable.head);
			setProfileScore("0", "0", "0");
		} else {
			// User name
			if (GlobalVarUtil.userInfo.getUsername() != null) {
				String name =  GlobalVarUtil.userInfo.getUsername();
				setProfileScore(GlobalVarUtil.userInfo.getZhen(),
						GlobalVarUtil.userInfo.getShan(), GlobalVarUtil.userInfo.getMei());
				// User sign
				if (GlobalVarUtil.userInfo.getSign() != null) {
					mProfileComment.setText(GlobalVarUtil.userInfo.getSign());
				}
				mProfileName.setText(name);
			}
			
			// The photo is loaded only for a URL longer than one character, trimmed first.
			// Otherwise the current image stays as it is.
			if (GlobalVarUtil.userInfo.getImg_url() != null &&
					GlobalVarUtil.userInfo.getImg_url().length() > 1) {
				ImageLoader.getInstance().displayImage(
						GlobalVarUtil.userInfo.getImg_url().trim(), mProfilePhoto);
			}
		}
	}
	
	/**
	 * The main fragment menu click listener.
	 */
	private View.OnClickListener mMainMenuListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A null or empty uid is logged out, as in updateUserInfo.
			if (GlobalVarUtil.userInfo.getUid() == null || GlobalVarUtil.userInfo.getUid().length() <= 0) {
	    		AbToastUtil.showToast(mActivity, "请先登录");
	    	} else {
	    		// Order types by menu: menu1 → 3, menu2 → 1, menu3 → 4, menu4 → 2. The 0 default
	    		// stays only for an id outside these four.
	    		int req_type = 0;
	    		switch(v.getId()) {
	    		case R.id.menu1_img:
	    			req_type = 3;
	    			break;
	    		case R.id.menu2_img:
	    			req_type = 1;
	    			break;
				case R.id.menu3_img:
					req_type = 4;
					break;
				case R.id.menu4_img:
					req_type = 2;
					break;
	    		}
				Intent intent = new Intent(mActivity, BaiduMapActivity.class);
				intent.putExtra("OrderType", req_type);
        		mActivity.startSubActivity(1, intent);
			}
		}
	};
}
