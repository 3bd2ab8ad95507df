/*
 * Shows one order from a serialized OrderDetail in the starting intent: title, images in a pager
 * with dots, an optional voice note saved as an AMR file, time, address, phone and the poster's
 * avatar. The sum VIEW_TYPE + STATE picks the bottom button's label and its action. That action
 * opens the receiver list, fetches receive details, or fetches the user's own receive entry. Each
 * request shows a progress dialog that onFinish removes. A RESULT_OK from a follow-up screen, or a
 * successful cancel, ends this screen with a result.
 */
package com.seldator.st_apartment.activity.view_order;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewHolder;
import com.ab.view.titlebar.AbTitleBar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seldator.st_apartment.R;
import com.seldator.st_apartment.activity.view_voice.AudioFileFunc;
import com.seldator.st_apartment.activity.view_voice.BaiduVoiceViewDialog;
import com.seldator.st_apartment.alipay.Base64;
import com.seldator.st_apartment.exlib.CircleImageView;
import com.seldator.st_apartment.exlib.imageview.ImagePagerActivity;
import com.seldator.st_apartment.global.Constant;
import com.seldator.st_apartment.global.GlobalVarUtil;
import com.seldator.st_apartment.global.HttpConstants;
import com.seldator.st_apartment.model.OrderDetail;
import com.seldator.st_apartment.model.ReciveDetail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

public class OrderDetailViewActivity extends AbActivity {

    private AbTitleBar mAbTitleBar = null;
    private TextView mTextTime = null;
    private TextView mTextAddress = null;
    private TextView mTextTel = null;

    private Button mSubmitBtn = null;

    /**
     * Added to STATE to choose the button's text and action. A value of 0 also allows the cancel
     * button while the order state is below 3.
     */
    private int VIEW_TYPE;
    /**
     * Taken from mOrderDetail.getOrder_state() in onCreate, which replaces the value read from the
     * bundle.
     */
    private int STATE;
    /**
     * Order id sent as dd_id in every request. It ends up set from the detail object's getDd_id().
     */
    private String mID;
    private OrderDetail mOrderDetail;
    private TextView mDestinationText;
    /**
     * Created at the end of onCreate and released in onDestroy.
     */
    private AudioTrack mAudioTrack = null;
    /**
     * Holds at most one player. Each voice click releases the old one before creating a new one.
     */
    private MediaPlayer mPlayer = null;

    private ViewPager viewPager;
    private ArrayList<View> pageview;
    private ViewGroup viewPoints;
    /**
     * One indicator dot per order image. It is left unset when the order has no images.
     */
    private ImageView[] imageViews; // 小圆点数组
	private View mRightTitleBtn;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Sum 1, for example VIEW_TYPE 0 with STATE 1, opens the receiver list. Sums 2 to 5
			// and 12 to 15 fetch receive details, and 11 edits one's own entry. Any other sum,
			// such as the disabled 6, does nothing.
			switch(VIEW_TYPE + STATE){
			case 1:/* 未接单-> 查看接单列表 */{
				Intent intent = new Intent(OrderDetailViewActivity.this, RecivedListViewActivity.class);
	        	intent.putExtra("Order_id", mID);
  	        	// Request code 1. onActivityResult does not check the code, so any RESULT_OK from
  	        	// this screen ends this one too.
  	        	startActivityForResult(intent, 1);
			}break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 12:
			case 13:
			case 14:
			case 15:
				requestRecivedInfo();
			break;
			case 11:/* 我接单的单子->编辑接单内容 */
				requestOwnRecivedInfo();
			break;
			}
		}
	};

    /**
     * Must run after mOrderDetail is set, because it reads the order state to decide whether to
     * show the red cancel button.
     */
    private void initTitleBar() {
        mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleText("需求详情");
        mAbTitleBar.setPadding(20, 0, 20, 0);
        mAbTitleBar.setTitleBarBackground(R.drawable.banner);
        mAbTitleBar.setLogo(R.drawable.arrow_left);
        mAbTitleBar.setTitleTextColorRes(Color.BLACK);
        mAbTitleBar.setVisibility(View.VISIBLE);
        // The right side is cleared first, so at most the one cancel view is added.
        mAbTitleBar.clearRightView();
        if(VIEW_TYPE == 0 && mOrderDetail.getOrder_state() < 3){
        	mRightTitleBtn = mInflater.inflate(R.layout.titlebar_right_text, null);
        	mAbTitleBar.addRightView(mRightTitleBtn);
	        TextView others=AbViewHolder.get(mRightTitleBtn,R.id.text);
	        others.setText("取消");
	        others.setTextColor(Color.RED);
	        others.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestCancelOrder();
				}
			});
        }
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
    }

    /**
     * Opens the full-screen viewer at the tapped index, but only when the order has images.
     * Tapping the type placeholder therefore does nothing.
     */
    private void imageBrower(int position) {
        // 打开图片浏览器
        if(mOrderDetail.getOrder_image().length > 0){
	        Intent intent = new Intent(OrderDetailViewActivity.this, ImagePagerActivity.class);
	        String[] images = mOrderDetail.getOrder_image();
	        intent.putExtra("image_urls", images);
	        intent.putExtra("image_index", position);
	        startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_order_detail);

        // Expects the bundle under EXTRA with the order under "SEY_KEY". A missing bundle or order
        // fails here, before any view is set up.
        Bundle bundle = getIntent().getBundleExtra(OrderListViewFragment.EXTRA);
        mOrderDetail = (OrderDetail)bundle.getSerializable("SEY_KEY");
        mID = bundle.getString(OrderListViewFragment.EXTRA_ORDER_ID);
        VIEW_TYPE = bundle.getInt(OrderListViewFragment.EXTRA_TYPE);
        STATE = bundle.getInt(OrderListViewFragment.EXTRA_STATE);
        // The id and state are replaced by the values in the detail object itself.
        mID = mOrderDetail.getDd_id();
        STATE = mOrderDetail.getOrder_state();

        mSubmitBtn = (Button)findViewById(R.id.btn_submit);
        // Runs after STATE is final, so the label matches the same sum that the click listener
        // uses.
        setBtnState();
        mSubmitBtn.setOnClickListener(mOnClickListener);

        ImageView view_voice = (ImageView)findViewById(R.id.voice_recode);
        if(mOrderDetail.getOrder_voice() != null && mOrderDetail.getOrder_voice().length() > 0){
	        view_voice.setVisibility(View.VISIBLE);
	    	findViewById(R.id.voice_text).setVisibility(View.GONE); 
	        try {
	            // An existing file at the path is deleted, then rewritten with the Base64-decoded
	            // voice bytes. The stream is closed even if the write fails, and errors are only
	            // printed.
	            File file = new File(AudioFileFunc.getAMRFilePath());
	            if (file.exists())
	            {
	                file.delete();
	            }
	            FileOutputStream fout = new FileOutputStream(file);
	            try {
	                byte[] data = Base64.decode(mOrderDetail.getOrder_voice());
	                fout.write(data);
	            } finally {
	                fout.close();
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }  
        }
        // Plays whatever file is at the AMR path when clicked, with a new MediaPlayer on each
        // click that releases the one before. Errors are only printed.
        view_voice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer != null) {
					mPlayer.release();
				}
				mPlayer = new MediaPlayer();
		        try {
		            mPlayer.setDataSource(AudioFileFunc.getAMRFilePath());
		            mPlayer.prepare();
		            mPlayer.start();
		        } catch (IllegalArgumentException e) {
		            e.printStackTrace();
		        } catch (SecurityException e) {
		            e.printStackTrace();
		        } catch (IllegalStateException e) {
		            e.printStackTrace();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }  
			}
		});

        // Only order type 2 shows the destination line. The view stays hidden for other types.
        if(2 == mOrderDetail.getOrder_type()){
        	mDestinationText = (TextView)findViewById(R.id.text_destination);
        	mDestinationText.setVisibility(View.VISIBLE);
        	mDestinationText.setText("目的地："+mOrderDetail.getOrder_destination());
        }
        TextView view = AbViewHolder.get(findViewById(R.id.layout),R.id.text_title);
        view.setText(mOrderDetail.getOrder_title());

        // Called here, once mOrderDetail and VIEW_TYPE are known.
        initTitleBar();
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPoints = (ViewGroup) findViewById(R.id.viewGroup);
        pageview=new ArrayList<View>();

        // One ImageView per URL, with trimmed URLs, plus one dot per image; the first dot starts
        // focused. Without images, a single placeholder is chosen by order type and no dots are
        // made.
        if(mOrderDetail.getOrder_image().length > 0){
        	String[] images = mOrderDetail.getOrder_image();
            // 点
            imageViews = new ImageView[images.length];
            for (int i = 0; i < images.length; i++) {
                // 循环加入图片ImageView
                ImageView image_view = new ImageView(this);
                ImageLoader.getInstance().displayImage(images[i].trim(),image_view);
                pageview.add(image_view);
                ImageView point = (ImageView)mInflater.inflate(R.layout.viewpage_indicator, null);
                imageViews[i] = point;
                // 默认选中第一张图片
                if (i == 0) {
                    imageViews[i]
                            .setImageResource(R.drawable.page_indicator_focused);
                } else {
                    imageViews[i].setImageResource(R.drawable.page_indicator);
                }
                viewPoints.addView(imageViews[i]);
            }
        }else{
        	ImageView view_photo = new ImageView(this);
            view_photo.setImageResource(Constant.getResourceByType(mOrderDetail.getOrder_type()));
        	pageview.add(view_photo);
        }

        // Pages are the prebuilt views in pageview. instantiateItem adds and returns the same view
        // object, so isViewFromObject can compare by identity.
        PagerAdapter mPagerAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                // 返回要滑动的VIEW的个数
                return pageview.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(pageview.get(position));
            }

            @Override
            public Object instantiateItem(View container, final int position) {
                ((ViewPager) container).addView(pageview.get(position));
                // Each shown page opens the image viewer at its own position.
                pageview.get(position).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						imageBrower(position);
					}
                	
                });
                return pageview.get(position);
            }
        };

        viewPager.setAdapter(mPagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // 设置底部小点选中状态
                for (int i = 0; i < imageViews.length; i++) {
                	// The chosen dot is set to focused and every other dot to normal. For example,
                	// choosing page 1 of 3 focuses dot 1 and clears dots 0 and 2.
                	imageViews[position]
                            .setImageResource(R.drawable.page_indicator_focused);
                    if (position != i) {
                        imageViews[i]
                                .setImageResource(R.drawable.page_indicator);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mTextTime = (TextView)findViewById(R.id.text_time);
        mTextAddress = (TextView)findViewById(R.id.text_address);
        mTextTel = (TextView)findViewById(R.id.text_tel);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The timestamp is in seconds and is cast to long before it is multiplied by 1000, so
        // large values do not overflow int. For example, 60 becomes 60000 ms, one minute after the
        // epoch, shown in the device's time zone.
        String date = sdf.format(new Date((long)mOrderDetail.getOrder_timestamp() * 1000));
        mTextTime.setText("帮助时间："+date);
        mTextAddress.setText("帮助地点："+mOrderDetail.getOrder_address());
        mTextTel .setText("联系电话："+mOrderDetail.getMobphone());

        CircleImageView profile_photo = (CircleImageView)findViewById(R.id.profile_image);
        // The avatar loads only for a non-empty URL. The click that opens the poster's profile
        // with their uid is set either way.
        if(mOrderDetail.getImg_url() != null && mOrderDetail.getImg_url().length() > 0){
    		ImageLoader.getInstance().displayImage(mOrderDetail.getImg_url().trim(),profile_photo);
    	}
        
        profile_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent i = new Intent(OrderDetailViewActivity.this, RecivedUserViewActivity.class);
                Bundle b = new Bundle(); 
                b.putString("uid", mOrderDetail.getUid());
                i.putExtras(b);
				startActivity(i);  
			}
		});

		mAudioTrack = BaiduVoiceViewDialog.createAudioTrack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Passes the child's data upward, or an empty Intent when there is none, and ends this
            // screen.
            Intent idata = (data == null) ? new Intent() : data;
            setResult(RESULT_OK, idata);
            this.finish();
        }
    }

    private void setBtnState(){
        // Sum 6 gives a disabled, grey button. Sum 1 gives the receiver-list label and 11 the edit
        // label. Every other sum shows the details label.
        switch(VIEW_TYPE + STATE){
        case 1:/* 未接单 */mSubmitBtn.setText("接单列表");break;
        case 6:/* 已失效 */mSubmitBtn.setText("已失效");
				mSubmitBtn.setEnabled(false);
		        mSubmitBtn.setBackgroundResource(R.drawable.btn_color_normal);
		break;
        case 11:/* 我接单的单子->编辑接单内容 */mSubmitBtn.setText("编辑接单内容");break;
        default:mSubmitBtn.setText("接单详情");break;
        }
    }

	/**
	 * Posts dd_id and the current user's uid. A trimmed reply of "1" or "0" passes a null
	 * ReciveDetail to the edit screen, and any other reply is parsed as one ReciveDetail object.
	 * Parse errors are only printed, with no toast.
	 */
	private void requestOwnRecivedInfo() {
	    Constant.showProgressDialog(this);
	    KJHttp kjhttp = new KJHttp();
	    HttpParams params = new HttpParams();
	    params.put("dd_id", mID);
	    params.put("uid", GlobalVarUtil.userInfo.getUid());
        LogUtils.d("HttpConstants.ORDER_OWN_RECIVE"+"  " + mID);
	    kjhttp.post(HttpConstants.ORDER_OWN_RECIVE, params, new HttpCallBack() {

	        @Override
	        public void onSuccess(String strResult) {
	            LogUtils.d("POST ORDER_RECIVE_LIST Success："+strResult);
	            super.onSuccess(strResult);
	            try{
	                Intent intent = new Intent(OrderDetailViewActivity.this,ReciveOrderViewActivity.class);
	                Bundle mBundle = new Bundle();
	                mBundle.putString("Order_id", mID);
	                mBundle.putString("DEFAULT_ADDRESS", mOrderDetail.getOrder_address());

                    ReciveDetail data = null;
                    if (!strResult.trim().equals("1") && !strResult.trim().equals("0")) {
                        Gson gson = new Gson();
                        data = gson.fromJson(strResult,ReciveDetail.class);
                    }
	                mBundle.putSerializable("SEY_KEY", data);
	                intent.putExtra(OrderListViewFragment.EXTRA, mBundle);
	                // Request code 2. Its RESULT_OK is handled by onActivityResult like the
	                // others.
	                startActivityForResult(intent, 2);
	            }
	            catch(Exception e){
	                e.printStackTrace();
	            }
	        }

	        @Override
	        public void onFailure(Throwable t, int errorNo, String strMsg) {
	            super.onFailure(t, errorNo, strMsg);
	            LogUtils.d("失败："+strMsg);
	            AbToastUtil.showToast(OrderDetailViewActivity.this, "网络不给力，加载失败");
	        }

	        @Override
	        public void onFinish() {
	            Constant.removeDialog(OrderDetailViewActivity.this);
	        }
	    });
	}

    /**
     * Posts dd_id. An empty reply shows a 404 toast, and "1" or "0" shows a failure toast.
     * Otherwise the first entry of the "list" array opens the detail screen.
     */
    private void requestRecivedInfo() {
        Constant.showProgressDialog(this);
        KJHttp kjhttp = new KJHttp();
        HttpParams params = new HttpParams();
        params.put("dd_id", mID);
        LogUtils.d("HttpConstants.ORDER_RECIVE_LIST"+"  " + mID);
        kjhttp.post(HttpConstants.ORDER_RECIVE_LIST, params, new HttpCallBack() {

            @Override
            public void onSuccess(String strResult) {
                LogUtils.d("POST ORDER_RECIVE_LIST Success："+strResult);
                super.onSuccess(strResult);
                try{
                    if(strResult.length() > 0){
                        if (strResult.trim().equals("1")) {
                            AbToastUtil.showToast(OrderDetailViewActivity.this, "获取失败，请重新尝试");
                        } 
                        else if(strResult.trim().equals("0")){
                            AbToastUtil.showToast(OrderDetailViewActivity.this, "获取失败，请重新尝试");

                        }
                        else {
                        	// Expects an object whose "list" array holds at least one entry, and
                        	// uses only the first. An empty list throws inside the try and is
                        	// shown as a failure.
                        	JsonArray ja = new JsonParser().parse(strResult).getAsJsonObject().getAsJsonArray("list");
                        	ReciveDetail s = new Gson().fromJson(ja.get(0), ReciveDetail.class);
                        	if(s != null){
	                        	Intent intent = new Intent(OrderDetailViewActivity.this,OrderRecivedDetailActivity.class);
	                        	//转场启动
	            				Bundle bundle = new Bundle(); //创建Bundle对象
	            				// The detail screen gets the state, view type, the order and the
	            				// fetched entry under the same EXTRA bundle key.
	            				bundle.putInt(OrderListViewFragment.EXTRA_STATE, STATE);
	            				bundle.putInt(OrderListViewFragment.EXTRA_TYPE, VIEW_TYPE);
	            				bundle.putSerializable("SEY_KEY", mOrderDetail);
	            				bundle.putSerializable("SEY_KEY2", s);
	            				intent.putExtra(OrderListViewFragment.EXTRA, bundle);
		                        startActivityForResult(intent, 3);
                        	}
                        }
                    }else{
                    	AbToastUtil.showToast(OrderDetailViewActivity.this, "请求失败: [ 404 ]");
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                    AbToastUtil.showToast(OrderDetailViewActivity.this, "获取失败，请重新尝试");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                LogUtils.d("失败："+strMsg);
                AbToastUtil.showToast(OrderDetailViewActivity.this, "网络不给力，加载失败");
            }

            @Override
            public void onFinish() {
                Constant.removeDialog(OrderDetailViewActivity.this);
            }

            
            //解析jsonArray
            protected List<ReciveDetail> transJsonArray(JsonArray jsonarray) {
                Gson gson = new Gson(); 
                List<ReciveDetail> mlist = new ArrayList<ReciveDetail>();
                Iterator<JsonElement> it = jsonarray.iterator();
                while (it.hasNext()) {
                    JsonElement e = it.next();
                    ReciveDetail s = gson.fromJson(e, ReciveDetail.class);
                    mlist.add(s);
                }
                return mlist;
            }
        });
    }
    

    /**
     * Posts dd_id and uid. Only a trimmed reply of "0" counts as cancelled. It returns RESULT_OK
     * with the view type and order type 6, then closes. Any other reply shows a failure toast.
     */
    protected void requestCancelOrder() {
        Constant.showProgressDialog(this);
        KJHttp kjhttp = new KJHttp();
        HttpParams params = new HttpParams();
        params.put("dd_id", mID);
        params.put("uid", GlobalVarUtil.userInfo.getUid());
        LogUtils.d("HttpConstants.ORDER_CANCEL"+"  " + mID);
        kjhttp.post(HttpConstants.ORDER_CANCEL, params, new HttpCallBack() {

            @Override
            public void onSuccess(String strResult) {
                LogUtils.d("POST ORDER_CANCEL Success："+strResult);
                super.onSuccess(strResult);
                try{
                    if(strResult.trim().equals("0")){
                        AbToastUtil.showToast(OrderDetailViewActivity.this, "订单已取消");
		                Intent intent = new Intent();
		                intent.putExtra("extra_view_type", VIEW_TYPE);
		                intent.putExtra("extra_order_type", 6);
		                setResult(RESULT_OK, intent);
		                finish();
                    }
                    else
                        AbToastUtil.showToast(OrderDetailViewActivity.this, "订单取消失败，请重新尝试");
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                LogUtils.d("失败："+strMsg);
                AbToastUtil.showToast(OrderDetailViewActivity.this, "网络不给力，加载失败");
            }

            @Override
            public void onFinish() {
                Constant.removeDialog(OrderDetailViewActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The track made in onCreate is always released here, and the player only if one was
        // created by a voice click.
        mAudioTrack.release();
        if (mPlayer != null) {
            mPlayer.release();
        }
        super.onDestroy();
    }
}
