/*
 * Collects a new service order from the user (time, address, an extra destination when the order
 * type is 2, a comment, an optional voice recording and up to four photos) and posts it to the
 * server. onCreate wires the views and fetches the user's saved addresses. Tapping a photo slot
 * records its index in mPhotoSlot, and onActivityResult later stores a scaled image path for that
 * slot in photoMap. submit validates the form and starts one upload per filled slot, and the last
 * successful upload triggers requestAddOrder. A server reply of "0" returns the order to the
 * calling activity through setResult.
 */
package com.seldator.st_apartment.activity.view_order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.seldator.st_apartment.R;
import com.seldator.st_apartment.activity.view_voice.AudioFileFunc;
import com.seldator.st_apartment.activity.view_voice.BaiduVoiceViewDialog;
import com.seldator.st_apartment.activity.view_voice.BaiduVoiceViewDialog.OnVoiceListener;
import com.seldator.st_apartment.alipay.Base64;
import com.seldator.st_apartment.exlib.ImageTools;
import com.seldator.st_apartment.exlib.SwWheelUtil;
import com.seldator.st_apartment.exlib.imageview.LocalImagePagerActivity;
import com.seldator.st_apartment.global.Constant;
import com.seldator.st_apartment.global.GlobalVarUtil;
import com.seldator.st_apartment.global.HttpConstants;
import com.seldator.st_apartment.model.Address;
import com.seldator.st_apartment.model.OrderDetail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

/**
 * 发布需求
 */
@SuppressLint("SimpleDateFormat")
public class NewOrderViewActivity extends AbActivity {
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to
	 * choose the camera or the gallery branch.
	 */
	private static final int TAKE_PICTURE = 0; 
	private static final int CHOOSE_PICTURE = 1; 
	
	private AbTitleBar mAbTitleBar = null;
	private Button mBtnComitFrom = null;
	private Button mBtnPhotoAdd = null;
	private EditText mEditTime = null;
	private EditText mEditAddress = null;
	private EditText mEditComment = null;
	private RelativeLayout mVoiceLayout = null;
	
	private SimpleDateFormat mDataFormat = null;
	private List<ImageView> mPhotoPicker = null;
	private List<ImageView> mPhotoPickerDel = null;
	
	/**
	 * Set only by the time picker, and only when the chosen minute is not already past;
	 * requestAddOrder dereferences it to build the order timestamp.
	 */
	private Date mDate = null;
	private List<String> mAddressList = null;
	private String mDefaultAddress = null;
	/**
	 * A non-null, non-empty value marks that a recording exists; submit and requestAddOrder test
	 * it, but the upload reads the AMR file from disk rather than this string.
	 */
	private String mVoiceBase64 = null;
	private AudioTrack mAudioTrack = null;
	private MediaPlayer mPlayer = null;
	/**
	 * Slot index 0 to 3 chosen by the last tap; onActivityResult writes the picked image into this
	 * slot, so it must be set before the picker is launched.
	 */
	private int mPhotoSlot = 0;
	/**
	 * Read from the "OrderType" intent extra, default 0; the value 2 shows the destination field
	 * and makes it required.
	 */
	public int mOrderType = 0;
	/**
	 * Number of photo uploads from the current submit that have not yet answered with success;
	 * requestAddOrder runs when it drops to zero.
	 */
	private int mUploadPhotoCouont;
	/**
	 * Server replies of successful uploads, added in the order the uploads finish, which can
	 * differ from slot order.
	 */
	private List<String> mPhotoUrls;
	
    /**
     * Long press on a filled slot clears its path and returns false, so Android also delivers the
     * click when the finger lifts; the click listener then finds the slot empty and opens the
     * picker, letting the user replace the image. On an empty slot it returns true and nothing
     * else happens.
     */
    private OnLongClickListener mPhotoLongClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			boolean ret = true;
			switch (v.getId()) {
			case R.id.photo_img_add1: mPhotoSlot = 0; break;
			case R.id.photo_img_add2: mPhotoSlot = 1; break;
			case R.id.photo_img_add3: mPhotoSlot = 2; break;
			case R.id.photo_img_add4: mPhotoSlot = 3; break;
			default: break;
			}
			
			if (photoMap.get(mPhotoSlot) != null) 
			{
				photoMap.put(mPhotoSlot, null);
				AbToastUtil.showToast(NewOrderViewActivity.this, "长按放开可修改图片");
				ret = false;
			}
			
			return ret;
		}
    };
    
	/**
	 * Delete icons reset their slot and return at once; add icons open the image viewer for a
	 * filled slot or the source picker for an empty one.
	 */
	private OnClickListener mPhotoClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.photo_img_add1: mPhotoSlot = 0; break;
			case R.id.photo_img_del1: resetPhotoPicker(0); return;
			case R.id.photo_img_add2: mPhotoSlot = 1; break;
			case R.id.photo_img_del2: resetPhotoPicker(1); return;
			case R.id.photo_img_add3: mPhotoSlot = 2; break;
			case R.id.photo_img_del3: resetPhotoPicker(2); return;
			case R.id.photo_img_add4: mPhotoSlot = 3; break;
			case R.id.photo_img_del4: resetPhotoPicker(3); return;
			default: break;
			}
			if (photoMap.get(mPhotoSlot) != null) 
			{
				imageBrower(mPhotoSlot);
			}
			else
			{
				showDialog_photoPicker();
			}
			
		}
	};
    /**
     * Maps slot index 0 to 3 to a local image path; a null value marks an empty slot, and slots
     * are cleared by putting null rather than by removing the key.
     */
    public Map<Integer, String> photoMap = new HashMap<Integer, String>();

	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_submit: submit(); break;
			case R.id.time_layout:
			case R.id.time_selector: {
				// The parsed time gets seconds set to 59 before being compared with now, so the
				// current minute still counts as future: at 10:30:20, picking 10:30 gives
				// 10:30:59, which is accepted. If parsing fails, bBefore stays true, the error
				// toast shows and mDate is left unchanged.
				SwWheelUtil.initWheelTimePicker(NewOrderViewActivity.this, new SwWheelUtil.OnTimePickerListener(){
					@Override
					public void onResult(String sTime) {
						boolean bBefore = true;
						Date getDate = null;
						try {
							Calendar calendar = Calendar.getInstance();
							getDate = mDataFormat.parse(sTime);
							getDate.setSeconds(59);
							bBefore = getDate.before(calendar.getTime());
							LogUtils.d("ret: " + bBefore);
						} catch (ParseException e) { 
							e.printStackTrace(); 
						}
						if (!bBefore) {
							mDate = getDate;
							mEditTime.setText(sTime);
						} else {
							AbToastUtil.showToast(NewOrderViewActivity.this, R.string.error_time_before_now);
						}
					}
					
					@Override
					public void onCancel() {
						
					}}, mDate);
				break;
			}
			case R.id.address_layout:
			case R.id.addr_selector: {
				// With no saved addresses, the address passed in as the "LBSAddress" extra is
				// filled in instead, if there is one.
				if (mAddressList == null || mAddressList.size() == 0) {
					AbToastUtil.showToast(NewOrderViewActivity.this, "无常用地址列表, 默认定位地址");
					if (mDefaultAddress != null) {
						mEditAddress.setText(mDefaultAddress);
					}
				} else {
					// The wheel receives the field's current text and the saved address list, and
					// the chosen entry replaces the field text.
					SwWheelUtil.initWheelAddressPicker(NewOrderViewActivity.this, new SwWheelUtil.OnTimePickerListener(){
						@Override
						public void onResult(String sTime) {
							mEditAddress.setText(sTime);
						}
						
						@Override
						public void onCancel() {
							
						}}, mEditAddress.getText().toString(), mAddressList);
				}
				break;
			}
			case R.id.voice_text: {
                // When recording finishes, the Base64 data is kept and the record button is
                // swapped for the play and delete controls.
                BaiduVoiceViewDialog dialog = new BaiduVoiceViewDialog(NewOrderViewActivity.this,null);
                dialog.show();
                dialog.startListening();
                dialog.setOnVoiceListener(new OnVoiceListener() {
					
					@Override
					public void onFinish(String voice_base64, long time) {
						mVoiceBase64 = voice_base64;
						AbViewHolder.get(mVoiceLayout, R.id.voice_text).setVisibility(View.GONE);
						AbViewHolder.get(mVoiceLayout, R.id.voice_recode).setVisibility(View.VISIBLE);
						AbViewHolder.get(mVoiceLayout, R.id.voice_recode_delete).setVisibility(View.VISIBLE);
					}
				});
				break;
			}
			case R.id.voice_recode: {
				// Any earlier player is released before a new one is created; each tap replays the
				// AMR file at AudioFileFunc.getAMRFilePath().
				if (mPlayer != null) {
					mPlayer.release();
				}
				mPlayer = new MediaPlayer();
				try {
					mPlayer.setDataSource(AudioFileFunc.getAMRFilePath());
					System.out.println("====================");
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
				break;
			}
			case R.id.voice_recode_delete: {
				// Stops the AudioTrack created in onCreate, releases any player, clears the
				// recording marker and restores the record button.
				mAudioTrack.stop();
				if (mPlayer != null) {
					mPlayer.release();
					mPlayer = null;
				}
				mVoiceBase64 = null;
				AbViewHolder.get(mVoiceLayout, R.id.voice_text).setVisibility(View.VISIBLE);
				AbViewHolder.get(mVoiceLayout, R.id.voice_recode).setVisibility(View.GONE);
				AbViewHolder.get(mVoiceLayout, R.id.voice_recode_delete).setVisibility(View.GONE);
				break;
			}
			default: break;
			}
		}
	};

	private void initTitleBar() {
		mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText("发布需求");
		mAbTitleBar.setPadding(20, 0, 20, 0);
		mAbTitleBar.setTitleBarBackground(R.drawable.banner);
		mAbTitleBar.setLogo(R.drawable.arrow_left);
		mAbTitleBar.setTitleTextColorRes(Color.BLACK);
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.clearRightView();
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setAbContentView(R.layout.activity_new_order);
		mOrderType = getIntent().getIntExtra("OrderType", 0);
		mDefaultAddress = getIntent().getStringExtra("LBSAddress");

		initTitleBar();
		mDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		
		mBtnComitFrom = (Button) findViewById(R.id.btn_submit);
		mBtnComitFrom.setOnClickListener(mOnClickListener);
		
		mVoiceLayout = (RelativeLayout) findViewById(R.id.voice_layout);
		if (2 == mOrderType) {//此类型才显示目的地
			View target_address = findViewById(R.id.address2_layout);
			target_address.setVisibility(View.VISIBLE);
		}
		View voice_text = AbViewHolder.get(mVoiceLayout, R.id.voice_text);
		voice_text.setOnClickListener(mOnClickListener);
		View voice_img = AbViewHolder.get(mVoiceLayout, R.id.voice_recode);
		voice_img.setOnClickListener(mOnClickListener);
		View voice_del = AbViewHolder.get(mVoiceLayout, R.id.voice_recode_delete);
		voice_del.setOnClickListener(mOnClickListener);
		
		// List positions 0 to 3 match slot numbers, and mPhotoPickerDel uses the same order;
		// resetPhotoPicker and onActivityResult index both lists by slot.
		mPhotoPicker = new ArrayList<ImageView>();
		mPhotoPicker.add((ImageView) findViewById(R.id.photo_img_add1));
		mPhotoPicker.add((ImageView) findViewById(R.id.photo_img_add2));
		mPhotoPicker.add((ImageView) findViewById(R.id.photo_img_add3));
		mPhotoPicker.add((ImageView) findViewById(R.id.photo_img_add4));
		for (int i = 0 ; i < mPhotoPicker.size(); i++) {
			ImageView image = mPhotoPicker.get(i);
			image.setOnClickListener(mPhotoClickListener);
			image.setOnLongClickListener(mPhotoLongClickListener);
		}
		mPhotoPickerDel = new ArrayList<ImageView>();
		mPhotoPickerDel.add((ImageView) findViewById(R.id.photo_img_del1));
		mPhotoPickerDel.add((ImageView) findViewById(R.id.photo_img_del2));
		mPhotoPickerDel.add((ImageView) findViewById(R.id.photo_img_del3));
		mPhotoPickerDel.add((ImageView) findViewById(R.id.photo_img_del4));
		for (int i = 0 ; i < mPhotoPickerDel.size(); i++) {
			mPhotoPickerDel.get(i).setOnClickListener(mPhotoClickListener);
		}
		
		View time_layout = findViewById(R.id.time_layout);
		time_layout.setOnClickListener(mOnClickListener);
		View address_layout = findViewById(R.id.address_layout);
		address_layout.setOnClickListener(mOnClickListener);
		
		mEditTime = (EditText) findViewById(R.id.time_selector);
		mEditTime.setOnClickListener(mOnClickListener);
		mEditAddress = (EditText) findViewById(R.id.addr_selector);
		mEditAddress.setOnClickListener(mOnClickListener);
		mEditComment = (EditText) findViewById(R.id.edit_comment);
		mEditComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Hardware Enter key events are reported as handled; every other editor action
				// falls through as unhandled.
				if (event != null && event.getKeyCode () == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});
		
		// This track is stopped by the delete button and released in onDestroy.
		mAudioTrack = BaiduVoiceViewDialog.createAudioTrack();
		mAddressList = new ArrayList<String>();
		// Shows a progress dialog, which is dismissed in the request's onFinish.
		requestAddressList();
	}

	/**
	 * Puts null for the slot, restores the add placeholder, hides its delete icon and sets
	 * mPhotoSlot back to 0.
	 */
	private void resetPhotoPicker(int position) {
		photoMap.put(position, null);
		mPhotoPicker.get(position).setImageResource(R.drawable.icon_add_pic);
		mPhotoPickerDel.get(position).setVisibility(View.GONE);
		mPhotoSlot = 0;
	}
	
	/**
	 * Builds the viewer list from the filled slots in slot order and converts the tapped slot to
	 * its index in that list: with slots 0 and 2 filled, tapping slot 2 gives list [p0, p2] and
	 * index 1.
	 */
	private void imageBrower(int position) {
		Intent intent = new Intent(this, LocalImagePagerActivity.class);
		List<String> list = new ArrayList<String>();
		int index = 0;
		for (int i = 0 ; i < 4; i++) {
			if (photoMap.get(i) != null) {
				if (i == position) index = list.size();
				list.add(photoMap.get(i));
			}
		}
		intent.putExtra("image_urls", list.toArray(new String[0]));
		intent.putExtra("image_index", index);
		startActivity(intent);
	}
	
	/**
	 * 显示选择对话框
	 */
	private void showDialog_photoPicker() {
		// The camera is told to write to image.jpg at the external storage root, which the
		// TAKE_PICTURE branch of onActivityResult reads back; the gallery returns its choice as a
		// content URI in the result data.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogBaseThemeLight); //获得对话框创建器
		builder.setTitle("图片来源");
		builder.setNegativeButton("取消", null);
		builder.setItems(new String[] { "拍照", "相册" }, new DialogInterface.OnClickListener() {
			//dialog:弹出的对话框
			//which:点击的按钮索引
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0: {//拍照
						Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));  
						openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);  
						startActivityForResult(openCameraIntent, TAKE_PICTURE);  
						break;
					}
					case 1: {//相册
						Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, null);
						openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
						break;
					}
				}
			}
		});
		builder.create().show();
	}
	
	/**
	 * This returns the stored path for the slot. Otherwise it builds an order_photo_ path under
	 * external storage from mPhotoSlot.
	 */
	public String getPathPhotoFile(int slot) {
		String path = photoMap.get(slot);
		if (path == null) {
			path = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/order_photo_").append(mPhotoSlot).append(".jpg").toString();
		}
		return path;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so the slot keeps its previous state.
		if (resultCode == RESULT_OK) { // 返回正常
			switch (requestCode) {
			case TAKE_PICTURE: {// 拍照
				// The first decode reads only the bounds; ImageTools then picks inSampleSize from
				// twice the width, and the second decode loads the reduced bitmap.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/image.jpg", options);
				int scale = ImageTools.getScaleOfBitmap(options.outWidth * 2, NewOrderViewActivity.this);
				LogUtils.d("scale: " + scale);
				
				options.inSampleSize = scale;
				options.outWidth = options.outWidth / scale;
				options.outHeight = options.outHeight / scale;
				options.inJustDecodeBounds = false;
				options.inDither = false;
				options.inPreferredConfig = null;
				options.inPurgeable = true;
				options.inInputShareable = true;
				Bitmap bitmap_new = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/image.jpg", options);
				mPhotoPicker.get(mPhotoSlot).setImageBitmap(bitmap_new);
				mPhotoPickerDel.get(mPhotoSlot).setVisibility(View.VISIBLE);
				// The reduced image is saved as order_photo_<slot>.jpg. The slot is set to null
				// first so getPathPhotoFile builds that saved path instead of returning an older
				// entry: for slot 1 it stores "<external storage>/order_photo_1.jpg".
				ImageTools.savePhotoToSDCard(bitmap_new, Environment.getExternalStorageDirectory().getAbsolutePath(), "/order_photo_" + mPhotoSlot + ".jpg");
				photoMap.put(mPhotoSlot, null);
				photoMap.put(mPhotoSlot, getPathPhotoFile(mPhotoSlot));
				break;
			}
			case CHOOSE_PICTURE: {// 从相册上获取
				Uri originalUri = data.getData(); // 获得图片的uri
				String path = GlobalVarUtil.getRealFilePath(this, originalUri);
				LogUtils.d(originalUri + "\n" + path);
				//创建一个Bitmap
				Bitmap bitmap2 = ImageTools.decodeFile(path, this);
				if (bitmap2 != null) {
					// Scale is the image width over the screen width: a 2160-pixel-wide image on a
					// 1080-pixel screen gives 2.0 and is zoomed by 0.5, then saved as
					// order_photo_<slot>.jpg. At 1.0 or below, the original gallery path is stored
					// and is uploaded unchanged.
					float scale = this.getScaleOfBitmap(bitmap2);
					if (scale > 1) {
						Bitmap bitmap_new = ImageTools.zoomBitmap(bitmap2, 1/scale);
						bitmap2.recycle();
						mPhotoPicker.get(mPhotoSlot).setImageBitmap(bitmap_new);
						ImageTools.savePhotoToSDCard(bitmap_new, Environment.getExternalStorageDirectory().getAbsolutePath(), "/order_photo_" + mPhotoSlot + ".jpg");
						photoMap.put(mPhotoSlot, null);
						photoMap.put(mPhotoSlot, getPathPhotoFile(mPhotoSlot));
					} else {
						mPhotoPicker.get(mPhotoSlot).setImageBitmap(bitmap2);
						photoMap.put(mPhotoSlot, path);		
					}
					mPhotoPickerDel.get(mPhotoSlot).setVisibility(View.VISIBLE);
				} else {
					// If decoding fails, the slot is cleared.
					AbToastUtil.showToastInThread(this, "图片获取失败");
					photoMap.put(mPhotoSlot, null);
				}
				break;
			}
			default: break;
			}
			// Reveals the next slot's add image; slot 3 is the last, so nothing is revealed after
			// it. This runs for any OK result, including a failed decode.
			if (mPhotoSlot < (mPhotoPicker.size() - 1)) {
				mPhotoPicker.get(mPhotoSlot + 1).setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Ratio of the bitmap's width to the screen's width in pixels; values above 1 mean the image
	 * is wider than the display.
	 */
	private float getScaleOfBitmap(Bitmap bitmap) {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		float scale = (float) bitmap.getWidth() / (float)dm.widthPixels;
		return scale;
	}
	
	/**
	 * @description: 检测编辑内容是否填写完整
	 */
	private boolean chkDetailDataComplete() {
		// Checks the time, then the address, then the destination for order type 2; the first
		// empty field shows its toast, and true is returned only when all required fields have
		// text.
		boolean ret = false;
		String input = mEditTime.getText().toString();
		if (input == null || input.length() <= 0) {
			AbToastUtil.showToast(NewOrderViewActivity.this, R.string.error_time_null);
		} else {
			input = mEditAddress.getText().toString();
			if (input == null || input.length() <= 0) {
				AbToastUtil.showToast(NewOrderViewActivity.this, R.string.error_address_null);
			} else if (2 == mOrderType) {//此类型需求要验证目的地
				EditText editdest = (EditText) findViewById(R.id.addr2_selector);
				input = editdest.getText().toString();
				if (input == null || input.length() <= 0) {
					AbToastUtil.showToast(NewOrderViewActivity.this, R.string.error_address_null);
				} else {
					ret = true;
				}
			} else {
				ret = true;
			}
		
		}
		
		return ret;
	}
	
	/**
	 * @description: 请求添加订单
	 */
	private void requestAddOrder() {
		// The title is the comment, or the order type's default string when the comment is empty.
		// The timestamp is mDate in whole seconds, and images come from mPhotoUrls, which submit
		// must have created.
		final OrderDetail data = new OrderDetail();
		
		String comment = mEditComment.getText().toString();
		if (comment != null && comment.length() > 0) {
			data.setOrder_title(mEditComment.getText().toString());
		} else {
			data.setOrder_title(getString(Constant.getStringByOrderType(mOrderType)));
		}
		data.setOrder_timestamp(mDate.getTime()/1000L);
		data.setOrder_address(mEditAddress.getText().toString());
		data.setOrder_state(1);
		data.setOrder_type(mOrderType);
		data.setUid(GlobalVarUtil.userInfo.getUid());
		data.setOrder_image(mPhotoUrls.toArray(new String[0]));

		//此类型可设置目的地
		if (2 == mOrderType) {
			EditText editdest = (EditText) findViewById(R.id.addr2_selector);
			data.setOrder_destination(editdest.getText().toString());
		}
		
		KJHttp kjhttp = new KJHttp();
		Gson gson = new Gson();
		String js = gson.toJson(data);
		HttpParams params = new HttpParams();
		params.put("PostEntity", js);
		String encode = "";
		// The whole AMR file is read into a buffer sized by available(), Base64-encoded and then
		// URL-encoded. If reading fails, encode stays empty and the "voice" parameter is sent as
		// an empty string.
		if (mVoiceBase64 != null && mVoiceBase64.length() > 0) {
			try {
				FileInputStream fin = new FileInputStream(AudioFileFunc.getAMRFilePath());
				try {
					int length = fin.available();
					// 创建byte数组
					byte[] buffer = new byte[length];
					fin.read(buffer);
					encode = URLEncoder.encode(Base64.encode(buffer), "utf-8");
				} finally {
					fin.close();
				}
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			params.put("voice", encode);
		}
		try {
			// The JSON is URL-encoded as UTF-8 and put under "PostEntity" again.
			encode = URLEncoder.encode(js, "utf-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		params.put("PostEntity", encode);
		LogUtils.d("HttpConstants.ORDER_ADD  " + encode);
		
		kjhttp.post(HttpConstants.ORDER_ADD, params, new HttpCallBack() {
			@Override
			public void onSuccess(String result) {
				LogUtils.d("ORDER_ADD: " + result);
				mVoiceBase64 = result;
				super.onSuccess(result);
				try {
					// The reply "0" means the order was created; the order object goes back to the
					// caller as a Serializable under "SEY_KEY" with RESULT_OK, and any other reply
					// shows a retry toast.
					if (result.trim().equals("0")) {
						AbToastUtil.showToast(NewOrderViewActivity.this, R.string.success_order_new);
				        Intent intent = new Intent();   
				        Bundle bundle = new Bundle();   
				        bundle.putSerializable("SEY_KEY", data);
				        intent.putExtras(bundle);   
						setResult(RESULT_OK, intent);
						NewOrderViewActivity.this.finish();
					} else {
						AbToastUtil.showToast(NewOrderViewActivity.this, "添加失败，请重新尝试");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LogUtils.d("失败："+strMsg);
				AbToastUtil.showToast(NewOrderViewActivity.this, "网络不给力，加载失败");
			}

			@Override
			public void onFinish() {
				// Dismisses the progress dialog shown by submit.
				Constant.removeDialog(NewOrderViewActivity.this);
			}		
		});
	}
	
	/**
	 * Sends one image file as the multipart field "uploadFile". If the file cannot be opened, it
	 * shows a toast, dismisses the dialog and returns without sending anything.
	 */
	private void uploadPhoto(final String path_photo) {
		KJHttp kjhttp = new KJHttp();
		HttpParams params = new HttpParams();
		try {
			params.put("uploadFile", new File(path_photo));
			LogUtils.d(path_photo);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			AbToastUtil.showToastInThread(NewOrderViewActivity.this, "图片上传失败");
			Constant.removeDialog(NewOrderViewActivity.this);
			return;
		}
		kjhttp.post(HttpConstants.UPLOAD_URL, params, new HttpCallBack() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				LogUtils.d("onSuccess: " + result);
				// The reply "1" means the upload failed; any other reply is kept as the uploaded
				// image's reference for the order.
				if (result.trim().equals("1")) {
					AbToastUtil.showToastInThread(NewOrderViewActivity.this, "图片上传失败");
					Constant.removeDialog(NewOrderViewActivity.this);
					return;
				} else {
					mPhotoUrls.add(result);
				}
				// The order is posted only once every photo upload started by submit has answered
				// with success. A "1" reply does not count down, so the order is not posted.
				if (--mUploadPhotoCouont == 0) {
					requestAddOrder();			
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LogUtils.d("onFailure: " + strMsg);
				// A failed request does not count down, so the order is not posted; submitting
				// again uploads every photo anew.
				AbToastUtil.showToastInThread(NewOrderViewActivity.this, "图片上传失败");
				Constant.removeDialog(NewOrderViewActivity.this);
			}
		});
	}
	
	/**
	 * After validation, the upload counter and URL list are reset and one upload starts for each
	 * filled slot, counted in mUploadPhotoCouont. With no photos, a voice recording or a comment
	 * is required, and the order is posted directly. Returning on a missing comment skips the
	 * progress dialog.
	 */
	private void submit() {
		if (chkDetailDataComplete()) {
			mUploadPhotoCouont = 0;
			mPhotoUrls = new ArrayList<String>();
			boolean noPhoto = true;//无图片时
			for (int i = 0 ; i < 4; i++) {
				if (photoMap.get(i) != null) {
					noPhoto = false;
					uploadPhoto(photoMap.get(i));
					mUploadPhotoCouont++;
				}
			}
			if (noPhoto) {
				if ((mVoiceBase64 == null || mVoiceBase64.length() <= 0)) {
					String input = mEditComment.getText().toString();
					if (input == null || input.length() <= 0) {
						AbToastUtil.showToast(NewOrderViewActivity.this, R.string.error_comment_null);
						return;
					}
				}
				requestAddOrder();
			}
			// Shown after the requests have been started; the upload error paths and
			// requestAddOrder's onFinish dismiss it.
			Constant.showProgressDialog(NewOrderViewActivity.this);
		}
	}

	public void queryAndFinish(){
		
	}
	
	/*
	 * 获取常用地址列表
	 */
	private void requestAddressList() {
		// Posts the user's uid. The replies "1" and "0" mean failure; any other reply is parsed as
		// a JSON array of Address objects.
		Constant.showProgressDialog(NewOrderViewActivity.this);
		
		KJHttp kjh = new KJHttp();
		HttpParams params = new HttpParams();
		params.put("uid", GlobalVarUtil.userInfo.getUid());
		LogUtils.d("HttpConstants.ADDRESS_LIST  " + GlobalVarUtil.userInfo.getUid());
		kjh.post(HttpConstants.ADDRESS_LIST,params, new HttpCallBack() {
			@Override
			public void onSuccess(String result) {
				LogUtils.d("POST ADDRESS_LIST Success："+result);
				super.onSuccess(result);
				try {
					if (result.trim().equals("1")) {
						// 返回失败
						AbToastUtil.showToast(NewOrderViewActivity.this, "获取常用地址失败");	
					}  else if (result.trim().equals("0")) {
						// 返回失败
						AbToastUtil.showToast(NewOrderViewActivity.this, "获取常用地址失败");
					} else {						
						JsonElement el = new JsonParser().parse(result);
						// The list is cleared before filling so repeated replies do not duplicate
						// entries; a reply that is not an array leaves it empty, and parse
						// exceptions are caught and only printed.
						mAddressList.clear();
						if(el.isJsonArray()){
							mAddressList.addAll(transJsonArray(el.getAsJsonArray()));
						}
					}
			    } catch (Exception e) {
			        e.printStackTrace();
			    }   
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LogUtils.d("失败："+strMsg);
				AbToastUtil.showToast(NewOrderViewActivity.this, "网络不给力，加载失败");
			}

			@Override
			public void onFinish() {
				Constant.removeDialog(NewOrderViewActivity.this);
			}	
			
			/**
			 * 解析JSON
			 */
			protected List<String> transJsonArray(JsonArray array){
				// Converts each array element to an Address with Gson and keeps only its address
				// string, preserving the array order.
				Gson gson = new Gson();
				List<String> list = new ArrayList<String>();
				for(final Iterator<JsonElement> it = array.iterator();it.hasNext();){
					final JsonElement e = it.next();
					Address s = gson.fromJson(e,Address.class);
					list.add(s.getAddress());
				}
				return list;
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Releases the AudioTrack from onCreate and any player left from playback before the
		// activity is destroyed.
		mAudioTrack.release();
		if (mPlayer != null) {
			mPlayer.release();
		}
		super.onDestroy();
	}
}
