/*
 * Fragment in MainActivity that shows a summary of GlobalVarUtil.userInfo: name, sign, photo,
 * three scores, balance and points. It also links to the profile, supply, address and "more"
 * pages. The profile and "more" pages are opened through the host's startSubActivity with request
 * codes, while supply and address are started directly with no result. onCreateView binds the
 * views and then calls updateUserInfo, which the host can call again later.
 */
package com.seldator.st_apartment.activity.view_user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ab.util.AbViewHolder;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seldator.st_apartment.R;
import com.seldator.st_apartment.activity.MainActivity;
import com.seldator.st_apartment.exlib.CircleImageView;
import com.seldator.st_apartment.global.GlobalVarUtil;

public class UserInfoViewFragment extends Fragment {

    /**
     * Set by a cast in onCreateView, so the fragment works only when hosted by MainActivity; any
     * other host would throw ClassCastException.
     */
    private MainActivity mActivity = null;

    private TextView mProfileName = null;
    private TextView mProfileComment = null;
    private CircleImageView mProfilePhoto = null;

    private TextView mScore1;
    private TextView mScore2;
    private TextView mScore3;

    private TextView mTextRMB;
    private TextView mTextScore;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_profile:
                    // Code 128 goes to the host. UserDetailViewActivity returns RESULT_OK after a
                    // successful save, which the host can use to refresh this page.
                    Intent intent = new Intent(mActivity, UserDetailViewActivity.class);
                    mActivity.startSubActivity(128, intent);
                    break;
                case R.id.layout_supply:
                    // Plain startActivity is used here, so no result comes back from these pages.
                    intent = new Intent(mActivity, SupplyListActivity.class);
                    UserInfoViewFragment.this.startActivity(intent);
                    break;
                case R.id.layout_address:
                    intent = new Intent(mActivity, AddressListActivity.class);
                    UserInfoViewFragment.this.startActivity(intent);
                    break;
                case R.id.layout_more:
                   intent = new Intent(mActivity, UserMoreViewActivity.class);
                   // Code 16 goes to the host's startSubActivity, like the profile page.
                   mActivity.startSubActivity(16, intent);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.view_userinfo, null);
        mProfileName = (TextView) view.findViewById(R.id.profile_name);
        mProfileComment = (TextView) view.findViewById(R.id.profile_comment);
        mProfilePhoto = (CircleImageView) view.findViewById(R.id.profile_image);
        mScore1 = AbViewHolder.get(view, R.id.score1);
        mScore2 = AbViewHolder.get(view, R.id.score2);
        mScore3 = AbViewHolder.get(view, R.id.score3);

        mTextRMB =  AbViewHolder.get(view, R.id.text_rmb);
        mTextScore =  AbViewHolder.get(view, R.id.text_score);

        view.findViewById(R.id.layout_more).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.layout_profile).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.layout_supply).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.layout_address).setOnClickListener(mOnClickListener);
        updateUserInfo();
        return view;
    }
    /**
     * Public so the host can refresh the page after returning from a sub-page. It needs
     * onCreateView to have run and GlobalVarUtil.userInfo to be non-null. A null or empty uid
     * shows the default name, the default comment, the default photo and zero scores, balance and
     * points.
     */
    public void updateUserInfo() {
        if (GlobalVarUtil.userInfo.getUid() == null || GlobalVarUtil.userInfo.getUid().length() <= 0) {
            mProfileName.setText(getString(R.string.profile_default_name));
            mProfileComment.setText(getString(R.string.profile_default_comment));
            setProfileScore("0", "0", "0");
            mProfilePhoto.setImageResource(R.drawable.head);
            mTextRMB.setText("0元");
            mTextScore.setText("0");
        } else {
            // When the username is null, the name, sign and scores are left as they were. A null
            // sign alone also leaves the old comment in place.
            if (GlobalVarUtil.userInfo.getUsername() != null) {
                String name = GlobalVarUtil.userInfo.getUsername();
                // The three scores come from getZhen, getShan and getMei, in that order.
                setProfileScore(GlobalVarUtil.userInfo.getZhen(), GlobalVarUtil.userInfo.getShan(),
                        GlobalVarUtil.userInfo.getMei());
                if (GlobalVarUtil.userInfo.getSign() != null) {
                    mProfileComment.setText(GlobalVarUtil.userInfo.getSign());
                }
                mProfileName.setText(name);
            }
            // The photo is loaded only when the URL is longer than one character; otherwise the
            // current image stays.
            if (GlobalVarUtil.userInfo.getImg_url() != null && GlobalVarUtil.userInfo.getImg_url().length() > 1) {
                ImageLoader.getInstance().displayImage(GlobalVarUtil.userInfo.getImg_url().trim(), mProfilePhoto);
            }
            LogUtils.d("getRmb:"+GlobalVarUtil.userInfo.getRmb());
            // The balance is shown with a "元" suffix, while the points field shows getMoney with
            // no suffix.
            mTextRMB.setText(String.valueOf(GlobalVarUtil.userInfo.getRmb()) + "元");
            mTextScore.setText(String.valueOf(GlobalVarUtil.userInfo.getMoney()));
        }
    }

    private void setProfileScore(String score1, String score2, String score3) {
        mScore1.setText(score1);
        mScore2.setText(score2);
        mScore3.setText(score3);
    }
}
