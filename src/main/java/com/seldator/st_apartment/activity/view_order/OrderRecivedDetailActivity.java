/*
 * Shows an order together with the user who took it, and drives the order's next step from this
 * screen: paying, marking the help done, reminding the other side to pay, or reviewing. onCreate
 * reads VIEW_TYPE, STATE and two serialized detail objects from the launching intent, fills the
 * order and helper views, and then initSubmitBtn chooses the button's action from VIEW_TYPE +
 * STATE by setting REQ_URL, RESP_MSG and mNextState. The submit button and the three payment rows
 * all end in requestSubmit. It posts to REQ_URL, and on a "0" reply it hands mNextState back to
 * the caller and finishes. The review states also fetch the existing reviews into one of two
 * review layouts.
 */
package com.seldator.st_apartment.activity.view_order;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.fragment.AbAlertDialogFragment;
import com.ab.util.AbDialogUtil;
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
import com.seldator.st_apartment.alipay.Alipay;
import com.seldator.st_apartment.global.Constant;
import com.seldator.st_apartment.global.GlobalVarUtil;
import com.seldator.st_apartment.global.HttpConstants;
import com.seldator.st_apartment.global.MyApplication;
import com.seldator.st_apartment.model.OrderDetail;
import com.seldator.st_apartment.model.ReciveDetail;
import com.seldator.st_apartment.model.ReviewData;
import com.seldator.st_apartment.wxapi.WechatPay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

/**
 * 接单详情
 */

public class OrderRecivedDetailActivity extends AbActivity implements View.OnClickListener {
	private AbTitleBar mAbTitleBar = null;
	
	private ImageView orderImage = null;
	private TextView orderTitle = null;
	private TextView orderTime = null;
	private TextView orderState = null;
	private TextView orderAddress = null;
	
	private TextView recivedUsername = null;
	private TextView recivedPrice = null;
	private TextView recivedAddress = null;
	private TextView recivedTime = null;
	private EditText mEditComment = null;
	
	/**
	 * Holds the current rating choice. When VIEW_TYPE is 0 it is the 1-based index of the one
	 * checked box, or 0 if none is checked. Otherwise it is a three-digit flag number: checkbox1
	 * adds 100, checkbox2 adds 10 and checkbox3 adds 1, so boxes 1 and 3 together give 101.
	 */
	private int mCheckIndex = 0;
	private List<CheckBox> mCheckBoxList ;
	
	private OrderDetail mOrderDetail;
	private ReciveDetail mReciveDetail;
	
	private View convertView;
	
	/**
	 * Read from the intent. Only 0 gives single-choice rating; any other value gives multi-choice
	 * rating. The value 10 also switches the checkbox artwork and selects cases 12 to 15 in
	 * initSubmitBtn.
	 */
	private int VIEW_TYPE = 0;
	private int STATE = 0;
	/**
	 * Sent back to the caller as "extra_order_type" after a successful submit.
	 */
	private int mNextState = 0; //更改状态
	/**
	 * Stays null in states that have no action, which makes onClick return at once.
	 */
	private String REQ_URL ;
	/**
	 * Toast text shown when requestSubmit gets a success reply.
	 */
	private String RESP_MSG ;
	
	private Button mSubmitBtn; 
	
	private MyApplication application;
	
	/**
	 * Uses the title bar's logo as the back button and clears any right-side views.
	 */
	private void initTitleBar() {
        mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleText("接单详情");
        mAbTitleBar.setPadding(20, 0, 20, 0);
        mAbTitleBar.setTitleBarBackground(R.drawable.banner);
        
        mAbTitleBar.setLogo(R.drawable.arrow_left);
        mAbTitleBar.setTitleTextColorRes(Color.BLACK);
        
        mAbTitleBar.setVisibility(AbTitleBar.VISIBLE);
        
        mAbTitleBar.clearRightView();
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
        
        //返回事件
        mAbTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderRecivedDetailActivity.this.finish();
			}
		});
        
        
    }
	
	//CheckBox选择监听器
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Single-choice mode. Unchecking the previously checked box calls this listener again,
			// which sets mCheckIndex to 0. The line after it then overwrites that 0 with the new
			// index, so the order of these two steps matters.
			if(VIEW_TYPE == 0){
				if(isChecked){
					if(mCheckIndex > 0){
						CheckBox cb = mCheckBoxList.get(mCheckIndex - 1);
						cb.setChecked(false);
					}
					mCheckIndex = getIndexWithRID(buttonView.getId());
				}else{
					mCheckIndex = 0;
				}
			}else{
				// Multi-choice mode. pw is 2, 1 or 0 for boxes 1, 2 and 3, so each box adds or
				// removes its own decimal digit. For example, checking box 2 adds 10 and
				// unchecking it subtracts 10. The compound assignment narrows the double result
				// back to int.
				double pw = 3 - getIndexWithRID(buttonView.getId());
				mCheckIndex += isChecked ? Math.pow(10, pw) : -Math.pow(10, pw);
			}
		}
	};
	
	/**
	 * Maps the three checkbox ids to 1, 2 and 3. Any other id gives 0.
	 */
	private int getIndexWithRID(int rid){
		int ret = 0;
		switch(rid){
		case R.id.checkbox1:
			ret = 1;
			break;
		case R.id.checkbox2:
			ret = 2;
			break;
		case R.id.checkbox3:
			ret = 3;
			break;
		}
		return ret;
	}

	/**
	 * The bundle must carry the view type, the state and both detail objects, because every view
	 * below is filled from them before initSubmitBtn runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置页面标题及加载页面
        this.setAbContentView(R.layout.activity_order_recived_detail);
        application = (MyApplication) abApplication;
                
        //初始化头部
        initTitleBar();
        
        convertView = findViewById(R.id.layout);
		//接收上个 activity 传过来的 bundle
        Bundle bundle = this.getIntent().getBundleExtra(OrderListViewFragment.EXTRA);
        this.VIEW_TYPE = bundle.getInt(OrderListViewFragment.EXTRA_TYPE);
        this.STATE = bundle.getInt(OrderListViewFragment.EXTRA_STATE);
        mOrderDetail = (OrderDetail) bundle.getSerializable("SEY_KEY");
        mReciveDetail = (ReciveDetail) bundle.getSerializable("SEY_KEY2");
        
        mSubmitBtn = AbViewHolder.get(convertView, R.id.submit);
        
        CheckBox mCheckBox1 = AbViewHolder.get(convertView, R.id.checkbox1);
        CheckBox mCheckBox2 = AbViewHolder.get(convertView, R.id.checkbox2);
        CheckBox mCheckBox3 = AbViewHolder.get(convertView, R.id.checkbox3);
        mCheckBox1.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mCheckBox2.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mCheckBox3.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mCheckBoxList = new ArrayList<CheckBox>();
        mCheckBoxList.add(mCheckBox1);
        mCheckBoxList.add(mCheckBox2);
        mCheckBoxList.add(mCheckBox3);

		// Only the artwork changes here; single or multi selection is decided in the listener by
		// VIEW_TYPE == 0.
		if(VIEW_TYPE == 10){
			//多选
			mCheckBox1.setBackgroundResource(R.drawable.btn_review_11);
			mCheckBox2.setBackgroundResource(R.drawable.btn_review_21);
			mCheckBox3.setBackgroundResource(R.drawable.btn_review_31);
		}
        
        mEditComment = AbViewHolder.get(convertView, R.id.edit_comment);
        //监听Enter事件
        mEditComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			// Returns true for Enter key events, so the editor treats them as handled and does no
			// default action. Other editor actions return false and keep the default behaviour.
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			    // If triggered by an enter key, this is the event; otherwise, this is set to null
			    if (event != null&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			            return true;
			        }
			    return false;
			}
		});
		
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
        // The order timestamp is in seconds, so it is multiplied by 1000L (as a long, to avoid int
        // overflow) to get the milliseconds Date expects.
        String date = df.format(new Date(mOrderDetail.getOrder_timestamp()*1000L));
        
		orderImage = AbViewHolder.get(convertView, R.id.itemsIcon);
		orderTitle = AbViewHolder.get(convertView, R.id.text_title);
		orderTime = AbViewHolder.get(convertView, R.id.text_time);
		orderState = AbViewHolder.get(convertView, R.id.text_status);
		orderAddress = AbViewHolder.get(convertView, R.id.text_address);
		
		orderImage.setImageResource(Constant.getResourceByType(mOrderDetail.getOrder_type()));
		orderTitle.setText(mOrderDetail.getOrder_title());
		orderTime.setText("时间："+date);
		orderState.setText(Constant.getStateString(mOrderDetail.getOrder_state(), mOrderDetail.getOrder_substate(), VIEW_TYPE));
		orderAddress.setText("地址："+mOrderDetail.getOrder_address());
		
		recivedUsername = AbViewHolder.get(convertView, R.id.text_username);
		recivedPrice = AbViewHolder.get(convertView, R.id.text_price);
		recivedAddress = AbViewHolder.get(convertView, R.id.text_address2);
		recivedTime = AbViewHolder.get(convertView, R.id.text_time2);
		ImageView profile_image = AbViewHolder.get(convertView, R.id.profile_image);
		// The remote avatar is loaded only for a non-empty URL; otherwise the layout's own image
		// stays.
		if (mReciveDetail.getImg_url()!=null&&mReciveDetail.getImg_url().length()>0) 
			ImageLoader.getInstance().displayImage(mReciveDetail.getImg_url(), profile_image);
		
	    df = new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
        date = df.format(new Date(mReciveDetail.getGo_time()*1000L));
		recivedUsername.setText(mReciveDetail.getUsername());
		// A positive amount is shown with the currency sign; zero or a negative amount shows the
		// free label instead.
		if (mReciveDetail.getGo_money()>0){
			recivedPrice.setText("￥"+mReciveDetail.getGo_money());
		}else{
			recivedPrice.setText("免费");
		}
		// When the go type is exactly this label, only the label is shown. Any other type is shown
		// with its address appended.
		if (mReciveDetail.getGo_type().equals("我上门服务")) {
			recivedAddress.setText(mReciveDetail.getGo_type());
		}else{
			recivedAddress.setText(mReciveDetail.getGo_type()+"："+mReciveDetail.getGo_address());
		}
		recivedTime.setText("帮助时间: "+date);

		// This runs after mOrderDetail and convertView are set, because the state switch reads the
		// order's substate and shows layouts inside convertView.
		initSubmitBtn();
		mSubmitBtn.setOnClickListener(this);
		
		//点击进入用户详情页
		findViewById(R.id.layout2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the profile screen of the user who took the order, passing that user's
				// uid.
				Intent intent = new Intent(OrderRecivedDetailActivity.this, RecivedUserViewActivity.class);
				//准备给下一个传递的信息
				Bundle bundle = new Bundle();
                bundle.putString("uid", mReciveDetail.getUid());
                intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		LogUtils.d("onActivityResult:" + requestCode + " - " + resultCode);
	}
	
	//初始化按钮
	private void initSubmitBtn(){
		// The sum joins both inputs into one key. VIEW_TYPE 0 gives cases 2 to 5, and VIEW_TYPE 10
		// gives cases 12 to 15 for the same states. For example, VIEW_TYPE 10 with STATE 4 lands
		// in case 14.
		switch(VIEW_TYPE + STATE){
		case 2:
			// Hidden, and REQ_URL stays null, so clicks do nothing.
			mSubmitBtn.setVisibility(View.INVISIBLE);
			break;
		case 3:
				mSubmitBtn.setText("请选择付款方式");
				mSubmitBtn.setVisibility(View.VISIBLE);
				REQ_URL = HttpConstants.ORDER_PAYMENT;
				RESP_MSG = "付款成功";
				mNextState = 4;
				//详情页隐藏提交按钮
				mSubmitBtn.setEnabled(false);
				mSubmitBtn.setBackgroundResource(R.color.transparent_bg);
				initPayLayout();
			break;
		case 4:
			// For this view type only the ones digit of the substate decides whether a review is
			// still open. For example, substate 10 gives 10 % 10 = 0, so the review form is shown
			// and the next state is 5. Substate 1 gives 1, so the button shows as already
			// reviewed.
			if(mOrderDetail.getOrder_substate() % 10 == 0){
				AbViewHolder.get(convertView, R.id.layout3).setVisibility(View.VISIBLE);
				AbViewHolder.get(convertView, R.id.layout4).setVisibility(View.VISIBLE);
				mSubmitBtn.setText("评价");
				RESP_MSG = "评价成功";
				
				// A substate above zero gives 5, and zero gives 0. With substate 10 the caller
				// later receives 5.
				mNextState = mOrderDetail.getOrder_substate() > 0 ? 5 : 0; 
				mSubmitBtn.setVisibility(View.VISIBLE);
				REQ_URL = HttpConstants.ORDER_REVIEW;
			}else{
				mSubmitBtn.setText("已评价");
				mSubmitBtn.setEnabled(false);
				mSubmitBtn.setVisibility(View.VISIBLE);
				mSubmitBtn.setBackgroundResource(R.drawable.btn_color_normal);
			}
			requestReviewList();
			break;
		case 5:
		case 15:
			// Completed states only show the existing reviews and a disabled done label; REQ_URL
			// stays null.
			requestReviewList();
			mSubmitBtn.setText("已完成");
			mSubmitBtn.setEnabled(false);
			mSubmitBtn.setVisibility(View.VISIBLE);
			mSubmitBtn.setBackgroundResource(R.drawable.btn_color_normal);
			break;
		case 12:
			mSubmitBtn.setText("完成");
			mSubmitBtn.setVisibility(View.VISIBLE);
			// Marking the help as done moves the order to state 3 on success.
			REQ_URL = HttpConstants.ORDER_EXECUTE;
			RESP_MSG = "成功完成帮助";
			mNextState = 3;
			break;
		case 13:
			mSubmitBtn.setText("提醒付款");
			mSubmitBtn.setVisibility(View.VISIBLE);
			REQ_URL = HttpConstants.ORDER_REMIND;
			RESP_MSG = "提醒付款成功";
			
			// A reminder does not change the order, so 0 is returned as the next state.
			mNextState = 0;
			break;
		case 14:
			
			// For view type 10 the tens digit decides instead. For example, substate 1 gives 1 /
			// 10 = 0, so the review is open. Substate 10 gives 1, so the button shows as already
			// reviewed.
			if(mOrderDetail.getOrder_substate() / 10 == 0){
				AbViewHolder.get(convertView, R.id.layout3).setVisibility(View.VISIBLE);
				AbViewHolder.get(convertView, R.id.layout4).setVisibility(View.VISIBLE);
				mSubmitBtn.setText("评价");
				RESP_MSG = "评价成功";
				
				mNextState = mOrderDetail.getOrder_substate() > 0 ? 5 : 0; 
				mSubmitBtn.setVisibility(View.VISIBLE);
				REQ_URL = HttpConstants.ORDER_REVIEW;
			}else{
				mSubmitBtn.setText("已评价");
				mSubmitBtn.setEnabled(false);
				mSubmitBtn.setVisibility(View.VISIBLE);
				mSubmitBtn.setBackgroundResource(R.drawable.btn_color_normal);
			}
			requestReviewList();
			break;
		default:
			// Any other sum hides the button and leaves REQ_URL null.
			mSubmitBtn.setVisibility(View.INVISIBLE);
			break;
		}
	}
	
	//初始化支付方式
	private void initPayLayout(){
		// All three payment rows share this listener and tell themselves apart by view id. Each
		// path ends in requestSubmit with the same dd_id, uid and trade_no and a different
		// pay_platform value.
		View.OnClickListener mPayListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.layout_pay_wechat:
					requestWXPrepayID();
					break;
				case R.id.layout_pay_alipay:
					Constant.showProgressDialog(OrderRecivedDetailActivity.this);
					// The progress dialog stays up while the payment runs. A success reports
					// "alipay" to the server, and a failure only closes the dialog.
					Alipay alipay = new Alipay(OrderRecivedDetailActivity.this, new Alipay.AlipayListener() {//异步调用支付宝接口
						@Override
						public void onSuccess(String result) {
							HttpParams params = new HttpParams();
							params.put("dd_id", mOrderDetail.getDd_id());
							params.put("uid", GlobalVarUtil.userInfo.getUid());
							params.put("trade_no", mOrderDetail.getOrder_id());
							params.put("pay_platform", "alipay");
							params.put("result", "success");
							requestSubmit(params, REQ_URL);
						}
						
						@Override
						public void onFailure(String result) {
							Constant.removeDialog(OrderRecivedDetailActivity.this);
						}
					});
					alipay.pay(mOrderDetail.getOrder_id(), mReciveDetail);
					break;
				case R.id.layout_pay_none:
					// Cash needs a confirmation first, and only the positive button submits, with
					// pay_platform "NONE".
					AbDialogUtil.showAlertDialog(OrderRecivedDetailActivity.this, "提示", "确定使用现金支付？", new AbAlertDialogFragment.AbDialogOnClickListener() {
						@Override
						public void onPositiveClick() {
							HttpParams params = new HttpParams();
							params.put("dd_id", mOrderDetail.getDd_id());
							params.put("uid", GlobalVarUtil.userInfo.getUid());
							params.put("trade_no", mOrderDetail.getOrder_id());
							params.put("pay_platform", "NONE");
							params.put("result", "success");
							requestSubmit(params, REQ_URL);
						}
						@Override
						public void onNegativeClick() {
						}
					});
					break;
				}
			}
		};
		
		// The three rows are made visible here and get their click listener here, and this runs
		// only in the payment state.
		View view = AbViewHolder.get(convertView, R.id.layout_pay_wechat);
		view.setVisibility(View.VISIBLE);//显示
		view.setOnClickListener(mPayListener);
		
		view = AbViewHolder.get(convertView, R.id.layout_pay_alipay);
		view.setVisibility(View.VISIBLE);//显示
		view.setOnClickListener(mPayListener);
		
		view = AbViewHolder.get(convertView, R.id.layout_pay_none);
		view.setVisibility(View.VISIBLE);
		view.setOnClickListener(mPayListener);
	}
	
	//初始化评价内容，布局1
	private void initReviewLayout_1(ReviewData data){
		View view = AbViewHolder.get(convertView, R.id.layout_review_1);
		view.setVisibility(View.VISIBLE);//显示
		
		ImageView profile_image = AbViewHolder.get(view, R.id.profile_image1);
		if (data.getImg_url()!=null&&data.getImg_url().length()>0) 
			ImageLoader.getInstance().displayImage(data.getImg_url(), profile_image);
		
		//评星
		ImageView review_img = AbViewHolder.get(view, R.id.profile_rimg1);
		// Layout 1 treats the rank as a single value: 2 and 3 have their own images, and every
		// other value, 1 included, shows the default one.
		switch(data.getRank()){
		case 2:
			review_img.setImageResource(R.drawable.btn_review_121);
			break;
		case 3:
			review_img.setImageResource(R.drawable.btn_review_131);
			break;
		default:
			review_img.setImageResource(R.drawable.btn_review_111);
			break;
		}
		TextView name = AbViewHolder.get(view, R.id.profile_name1);
		name.setText(data.getNickname());
		
		TextView content = AbViewHolder.get(view, R.id.profile_comment1);
		content.setText(data.getContent());
	}
	//初始化评价内容，布局2
	private void initReviewLayout_2(ReviewData data){
		View view = AbViewHolder.get(convertView, R.id.layout_review_2);
		view.setVisibility(View.VISIBLE);//显示
		
		ImageView profile_image = AbViewHolder.get(view, R.id.profile_image2);
		if (data.getImg_url()!=null&&data.getImg_url().length()>0) 
			ImageLoader.getInstance().displayImage(data.getImg_url(), profile_image);
		
		//评星
		ImageView review_img = AbViewHolder.get(view, R.id.profile_rimg2);
		// Layout 2 reads the rank as the three-digit number built by the multi-choice listener.
		// For example, 101 gives 101 / 100 = 1 (on), 101 / 10 % 10 = 0 (off) and 101 % 10 = 1
		// (on).
		review_img.setImageResource(data.getRank() / 100 > 0 ? R.drawable.btn_review_211 : R.drawable.btn_review_210);
		review_img = AbViewHolder.get(view, R.id.profile_rimg3);
		review_img.setImageResource(data.getRank() / 10 % 10 > 0 ? R.drawable.btn_review_221 : R.drawable.btn_review_220);
		review_img = AbViewHolder.get(view, R.id.profile_rimg4);
		review_img.setImageResource(data.getRank() % 10 > 0 ? R.drawable.btn_review_231 : R.drawable.btn_review_230);
		
		TextView name = AbViewHolder.get(view, R.id.profile_name2);
		name.setText(data.getNickname());
		
		TextView content = AbViewHolder.get(view, R.id.profile_comment2);
		content.setText(data.getContent());
	}
	
	//获取评价内容
	private void requestReviewList(){
		// The dialog opened here is closed in onFinish, which the callback gets on both success
		// and failure.
		Constant.showProgressDialog(OrderRecivedDetailActivity.this);
		KJHttp kjhttp = new KJHttp();
		HttpParams params = new HttpParams();
		params.put("uid", GlobalVarUtil.userInfo.getUid());
		params.put("dd_id", mOrderDetail.getDd_id());
		kjhttp.post(HttpConstants.ORDER_REVIEW_LIST, params, new HttpCallBack() {
			
			@Override
			public void onSuccess(String result) {
				LogUtils.d("POST ORDER_REVIEW_LIST Success："+ result);
				super.onSuccess(result);
				try {
					// A reply of "1" means failure. Any other reply is parsed as a JSON object
					// with a "list" array. A parse error or a missing list throws inside the try,
					// and the exception is only printed.
					if(result.trim().equals("1")){
						AbToastUtil.showToast(OrderRecivedDetailActivity.this, "获取评价列表失败");
					}else{
						JsonArray array = new JsonParser().parse(result).getAsJsonObject().getAsJsonArray("list");
						Gson gson = new Gson();
						for (JsonElement e : array) {
							ReviewData s = gson.fromJson(e, ReviewData.class);
							// Person 0 fills layout 1 and any other value fills layout 2. If two
							// entries share a person value, the later one overwrites the views of
							// the earlier one.
							if(s.getPerson() == 0){
								initReviewLayout_1(s);
							}else{
								initReviewLayout_2(s);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LogUtils.d("失败："+ strMsg);
				AbToastUtil.showToast(OrderRecivedDetailActivity.this, "网络不给力，加载失败");
			};
			
			public void onFinish() {
				Constant.removeDialog(OrderRecivedDetailActivity.this);
			};
		});
	}

	@Override
	public void onClick(View v) {
		// A null REQ_URL means this state has no action. This also guards clicks on a hidden or
		// disabled button.
		if(REQ_URL == null)
			return;
		HttpParams params = new HttpParams();
		params.put("dd_id", mOrderDetail.getDd_id());
		params.put("uid", GlobalVarUtil.userInfo.getUid());
		
		// In the review state a choice is required. The rank is sent as mCheckIndex, so single
		// choice gives 1 to 3 and multi choice gives digit flags such as 110. The person flag is 0
		// only for VIEW_TYPE 0, the same field the review list uses to pick a layout.
		if(STATE == 4){//评价时需要上传评价内容
			if(mCheckIndex <= 0){
				AbToastUtil.showToast(this, "请选择评价");
				return;
			}
			params.put("rank", ""+mCheckIndex);
			params.put("content", mEditComment.getText().toString());
			params.put("person",""+(VIEW_TYPE == 0 ? 0 : 1));
		}
		LogUtils.d("HttpConstants:  "+ REQ_URL +"\n" +params.toString());
		requestSubmit(params,REQ_URL);
	}
	//提交完成
	public void requestSubmit(HttpParams params,String URL){
		// Any dialog a payment path already opened is removed first, and then one dialog is shown
		// for this request.
		Constant.removeDialog(OrderRecivedDetailActivity.this);
		Constant.showProgressDialog(OrderRecivedDetailActivity.this);
		KJHttp kjhttp = new KJHttp();
		LogUtils.d("requestSubmit URL:："+ URL);
		LogUtils.d("requestSubmit params:："+ params.toString());
		kjhttp.post(URL, params, new HttpCallBack() {
			
			@Override
			public void onSuccess(String result) {
				LogUtils.d("requestSubmit Success："+ result);
				super.onSuccess(result);
				try {
					// Only a trimmed "0" counts as success. The caller then gets RESULT_OK with
					// view type 0 and mNextState. For example, after the done action in case 12 it
					// receives 3. Any other reply keeps the screen open with a retry toast.
					if(result.trim().equals("0")){
						AbToastUtil.showToast(OrderRecivedDetailActivity.this, RESP_MSG);
						Intent intent = new Intent();
						intent.putExtra("extra_view_type", 0);
						intent.putExtra("extra_order_type", mNextState);
						OrderRecivedDetailActivity.this.setResult(RESULT_OK, intent);
						OrderRecivedDetailActivity.this.finish();
					}else{
						AbToastUtil.showToast(OrderRecivedDetailActivity.this, "获取失败，请重新尝试");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LogUtils.d("失败："+ strMsg);
				AbToastUtil.showToast(OrderRecivedDetailActivity.this, "网络不给力，加载失败");
			};
			
			// Closes the dialog after success or failure.
			public void onFinish() {
				Constant.removeDialog(OrderRecivedDetailActivity.this);
			};
		});
	}

	/**
	 * WeChat payment runs only when the WeChat app is installed and supports the payment API. In
	 * that case a progress dialog opens and pay is called. onPrepayOK closes that dialog.
	 * onSuccess opens it again and reports "wxpay" through requestSubmit. onFailure shows the
	 * returned text and closes the dialog.
	 */
	private void requestWXPrepayID() {
		WechatPay pay = new WechatPay(OrderRecivedDetailActivity.this, new WechatPay.WechatPayListener() {
			@Override
			public void onFailure(String result) {
				AbToastUtil.showToast(OrderRecivedDetailActivity.this, result);
				Constant.removeDialog(OrderRecivedDetailActivity.this);
			}
			@Override
			public void onSuccess(String result) {
				Constant.showProgressDialog(OrderRecivedDetailActivity.this);
				HttpParams params = new HttpParams();
				params.put("dd_id", mOrderDetail.getDd_id());
				params.put("uid", GlobalVarUtil.userInfo.getUid());
				params.put("trade_no", mOrderDetail.getOrder_id());
				params.put("pay_platform", "wxpay");
				params.put("result", "success");
				requestSubmit(params, REQ_URL);
			}
			
			@Override
			public void onPrepayOK(String result) {
				Constant.removeDialog(OrderRecivedDetailActivity.this);
			}
		});
		//检测是否安装微信
		if(!pay.isWechatAppInstalled()){
			// If WeChat is missing, the positive button opens its website with a view intent, and
			// payment is not started.
			AbDialogUtil.showAlertDialog(OrderRecivedDetailActivity.this, "", "未安装微信，点击确定下载。", new AbAlertDialogFragment.AbDialogOnClickListener() {
	            //设置对话框监听事件
				@Override
				public void onPositiveClick() {
					//  定义一个intent来指定该动作 
		            Uri uri = Uri.parse("http://weixin.qq.com");  
		            //  创建该动作的Intent 
		            Intent it = new Intent(Intent.ACTION_VIEW, uri);  
		            //  启动程序 
		            startActivity(it);
				}
				@Override
				public void onNegativeClick() {
					
				}
			});
			return;
		}else if(!pay.isWechatAppSupportAPI()){//检测版本是否支持微信支付
			// The toast is shown through the thread-safe helper, and payment is not started.
			AbToastUtil.showToastInThread(OrderRecivedDetailActivity.this, "当前微信版本不支持微信支付接口");
			return;
		}
		Constant.showProgressDialog(OrderRecivedDetailActivity.this);
		application.setWXPay(pay);
		pay.pay(mOrderDetail.getOrder_id(), mReciveDetail);
	}
}
