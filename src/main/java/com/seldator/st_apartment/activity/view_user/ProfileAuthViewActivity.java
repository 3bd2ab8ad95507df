/*
 * This activity collects a real name, an ID card number and two ID card photos, then submits them
 * as an identity check. onCreate can prefill the form from a ProfileAuth passed in the intent,
 * putting its image URLs in photoURLMap. Tapping a photo slot either shows the local photo in a
 * viewer or opens a camera/album picker. onActivityResult shrinks the chosen image, shows it and
 * records its local path in photoMap. submit() validates the form, uploads every slot that lacks a
 * URL, and after the last upload succeeds posts the form as URL-encoded JSON; mPhotoSlot carries
 * the slot index from the tap to the picker result.
 */
package com.seldator.st_apartment.activity.view_user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ab.activity.AbActivity;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seldator.st_apartment.R;
import com.seldator.st_apartment.exlib.ImageTools;
import com.seldator.st_apartment.exlib.imageview.LocalImagePagerActivity;
import com.seldator.st_apartment.global.GlobalVarUtil;
import com.seldator.st_apartment.global.HttpConstants;
import com.seldator.st_apartment.model.ProfileAuth;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

@SuppressLint("SimpleDateFormat")
public class ProfileAuthViewActivity extends AbActivity {
	
	private AbTitleBar mAbTitleBar = null;
    
	/**
	 * These request codes also equal the picker dialog's item indices (0 is the camera item, 1 is
	 * the album item), so the dialog's which value is switched on directly.
	 */
	private static final int CHOOSE_PICTURE = 1;
	private static final int TAKE_PICTURE = 0;
	
	/**
	 * Profile received from the caller; it is only read in onCreate to prefill the form and may be
	 * null.
	 */
	private ProfileAuth mData;
	
	private Button mBtnComitFrom = null;
	private EditText mEditName = null;
	private EditText mEditIDCardNO = null;
	/**
	 * Holds 0 or 1, set by the tap and long-tap listeners and read in onActivityResult, so it must
	 * not change between opening a picker and receiving its result.
	 */
	private int mPhotoSlot = 0; // 要区分当前点击的添加图片的按钮
	
	/**
	 * The list index equals the slot number used as the key in photoMap and photoURLMap.
	 */
	private List<ImageView> mPhotoPicker; // 图片选择器
	
	/**
	 * Number of uploads started by the current submit that have not yet succeeded.
	 */
	private int mUploadPhotoCouont;
	
	private List<String> mPhotoUrls; // 上传图片 的 网络地址 url
	
	
	private void initTitleBar() {
		mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText("身份认证");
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
		this.setAbContentView(R.layout.activity_profile_auth);

		// When the profile under "SEY_KEY" is null, the prefill block below is skipped and the
		// form starts empty.
		mData = (ProfileAuth) this.getIntent().getBundleExtra("R")
				.getSerializable("SEY_KEY");

		initTitleBar();
		
        
    	mBtnComitFrom = (Button) findViewById(R.id.btn_submit);
    	mBtnComitFrom.setOnClickListener(mOnClickListener);
		
    	// The layout ids are reused here: these two fields hold the real name and the ID card
    	// number.
    	mEditName = (EditText) findViewById(R.id.time_selector);
    	mEditIDCardNO = (EditText) findViewById(R.id.addr_selector);
    	
    	mPhotoPicker = new ArrayList<ImageView>();
    	mPhotoPicker.add((ImageView) this.findViewById(R.id.photo_img_add1));
    	mPhotoPicker.add((ImageView) this.findViewById(R.id.photo_img_add2));
    	// Both slots share one pair of listeners; the view id tells them which slot was touched.
    	for (int k = 0; k < mPhotoPicker.size(); k++) {
    		ImageView image = mPhotoPicker.get(k);
    		image.setOnClickListener(mPhotoClickListener);
    		image.setLongClickable(true);
    		image.setOnLongClickListener(mPhotoLongClickListener);
    	}
    	
    	if (mData != null) {
    		mEditName.setText(mData.getTruename());
    		mEditIDCardNO.setText(mData.getIdcard());
    		
    		// Prefilled URLs go only into photoURLMap, so submit treats these slots as already
    		// uploaded, and a short tap opens the picker because the viewer only shows photoMap
    		// entries.
    		photoURLMap.put(0, mData.getCardno_img1());
    		photoURLMap.put(1, mData.getCardno_img2());
    		
    		ImageLoader.getInstance().displayImage(mData.getCardno_img1(), mPhotoPicker.get(0));
    		ImageLoader.getInstance().displayImage(mData.getCardno_img2(), mPhotoPicker.get(1));
    		
    	}
	}
	
	/**
	 * Set by a long tap on a filled slot and cleared by the next tap, which then opens the picker.
	 */
	private boolean mRepickPhoto = false;
	private OnLongClickListener mPhotoLongClickListener = new OnLongClickListener() {
		@Override
        public boolean onLongClick(View v) {
			
			boolean ret = true;
			switch (v.getId()) {
			case R.id.photo_img_add1:
				mPhotoSlot = 0;
				break;
			case R.id.photo_img_add2:
				mPhotoSlot = 1;
				break;
			}
			
			// When the slot already holds a picture, returning false lets the normal click fire on
			// release, and mRepickPhoto makes that click open the picker instead of the viewer.
			if (photoMap.get(mPhotoSlot) != null || photoURLMap.get(mPhotoSlot) != null) {
				mRepickPhoto = true;
				AbToastUtil.showToast(ProfileAuthViewActivity.this, "放开后重新选择");
				ret = false;
			}
			
			return ret;
		}
	};
	
	
	private OnClickListener mPhotoClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.photo_img_add1:
				mPhotoSlot = 0;
				break;
			case R.id.photo_img_add2:
				mPhotoSlot = 1;
				break;
			}
			
			// The viewer opens only for a slot with a local photo; an empty slot, a URL-only slot
			// or a pending repick goes to the picker.
			if (!mRepickPhoto && photoMap.get(mPhotoSlot) != null ) {
				imageBrower(mPhotoSlot);
			} else {
				mRepickPhoto = false;
				showDialog_photoPicker();
			}
		}
	};

	/**
	 * Builds the viewer list from slots 0 to 3 that have a local path, skipping empty ones, and
	 * converts position to its index in that shorter list; for example with slot 0 empty and slot
	 * 1 set, position 1 becomes index 0.
	 */
	private void imageBrower(int position) {
		Intent intent = new Intent(this, LocalImagePagerActivity.class);
		List<String> list = new ArrayList<String>();
		int index = 0;
		for (int i = 0; i < 4; i++) {
			if (photoMap.get(i) != null) {
				if (i == position) index = list.size();
				list.add(photoMap.get(i));
			}
		}
		intent.putExtra("image_urls", list.toArray(new String[0]));
		intent.putExtra("image_index", index);
		startActivity(intent);
	}
	
	
	private void showDialog_photoPicker() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogBaseThemeLight);
		builder.setTitle("图片来源");
		builder.setNegativeButton("取消", null);
		builder.setItems(new String[] { "拍照", "相册" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case TAKE_PICTURE:/* 拍照按钮 */
							Intent openCameraIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes its full-size image to image.jpg at the storage
							// root; onActivityResult reads that same file, and each capture
							// overwrites it.
							Uri imageUri = Uri.fromFile(new File(Environment
									.getExternalStorageDirectory(), "image.jpg"));
							openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
									imageUri);

							startActivityForResult(openCameraIntent,
									TAKE_PICTURE);

							break;
						case CHOOSE_PICTURE:/* 相册选择按钮 */
							Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, null);
							openAlbumIntent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(openAlbumIntent,
									CHOOSE_PICTURE);

							break;
						default:
							break;
						}
					}
				});
		builder.create().show();
	}
	
	
	/**
	 * Returns the slot's recorded local path; when none is recorded it builds the order_photo_
	 * file path under external storage from mPhotoSlot.
	 */
	public String getPathPhotoFile(int slot) {
		String path = photoMap.get(slot);

		if (path == null) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "order_photo_" + mPhotoSlot + ".jpg";
		}
		
		return path;
	}
	/**
	 * Both maps are keyed by slot number 0 or 1; photoMap holds local file paths and photoURLMap
	 * holds server URLs.
	 */
	public Map<Integer, String> photoMap = new HashMap<Integer, String>();// 要显示的图片uri
	public Map<Integer, String> photoURLMap = new HashMap<Integer, String>();// 上传到网络的图片url
	
	
	@Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // A cancelled camera or album leaves both maps and the shown image unchanged.
	    if (resultCode == RESULT_OK) {
	    	
	    	photoURLMap.put(mPhotoSlot, null); // 每次点击 添加图片按钮，就重置对应 请求网络的url

	      switch (requestCode) {
	      case TAKE_PICTURE: /* 拍照 */
	      	BitmapFactory.Options options = new BitmapFactory.Options();
	        // The first decode only reads the photo's width and height, without allocating pixels.
	        options.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/image.jpg", options);
	        // The sample size comes from twice the photo width; the second decode then loads the
	        // image reduced by that factor.
	        int scale = ImageTools.getScaleOfBitmap(options.outWidth * 2, this);
	        options.inSampleSize = scale;
	        options.outWidth /= scale;
	        options.outHeight /= scale;
	        options.inJustDecodeBounds = false;
	        options.inDither = false;
	        options.inPreferredConfig = null;
	        options.inPurgeable = true;
	        options.inInputShareable = true;
	        Bitmap b2 = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/image.jpg", options);
	        mPhotoPicker.get(mPhotoSlot).setImageBitmap(b2);
	        // The reduced image is saved as order_photo_ plus the slot number, so each slot keeps
	        // its own file while image.jpg is reused.
	        ImageTools.savePhotoToSDCard(b2, Environment.getExternalStorageDirectory().getAbsolutePath(), "/order_photo_" + mPhotoSlot + ".jpg");
	        
	        // The entry is cleared first so getPathPhotoFile returns the freshly saved file's path
	        // instead of the slot's earlier entry.
	        photoMap.put(mPhotoSlot, null);
	        photoMap.put(mPhotoSlot, getPathPhotoFile(mPhotoSlot));
	        
	        break;
	      case CHOOSE_PICTURE: /* 相册 */
	        /* 获得图片的uri */
	        Uri originalUri = data.getData();
	  	   // The album returns a content URI; GlobalVarUtil turns it into a file path that can be
	  	   // decoded and later uploaded.
	  	   String path = GlobalVarUtil.getRealFilePath(this, originalUri);
	  	   LogUtils.d(originalUri + "\n" + path);
	  	   
	  	   
	  	   
	  	 Bitmap bitmap = ImageTools.decodeFile(path, this);
	  	 if (bitmap != null) {
	  	 	// For example a 2160-pixel-wide image on a 1080-pixel-wide screen gives 2.0, so it is
	  	 	// zoomed by 0.5, saved to the slot's own file and the original bitmap recycled; at 1.0
	  	 	// or below the album file's own path is kept.
	  	 	float scale2 = getScaleOfBitmap(bitmap);
	  	 	if (scale2 > 1.0d) {
	  	 		Bitmap bmp = ImageTools.zoomBitmap(bitmap, 1/scale2);
	  	 		bitmap.recycle();
	  	 		mPhotoPicker.get(mPhotoSlot).setImageBitmap(bmp);
	  	 		ImageTools.savePhotoToSDCard(bmp, Environment.getExternalStorageDirectory().getAbsolutePath(), "/order_photo_" + mPhotoSlot + ".jpg");
	  	 		photoMap.put(mPhotoSlot, null);
	  	 		photoMap.put(mPhotoSlot, getPathPhotoFile(mPhotoSlot));
	  	 	} else {
	  	 		mPhotoPicker.get(mPhotoSlot).setImageBitmap(bitmap);
	  	 		photoMap.put(mPhotoSlot, path);
	  	 	}
	  	 } else {
	  	 	// Decoding failed, so the slot has neither a local path nor a URL and
	  	 	// chkDetailDataComplete will ask for the photo again.
	  	 	AbToastUtil.showToastInThread(ProfileAuthViewActivity.this, "图片获取失败");
	  	 	photoMap.put(mPhotoSlot, null);
	  	 }
	      }
	    }
	  }
	
	
	/**
	 * 获取bitmap需要缩小的倍数
	 * 
	 * @param bitmap 必须保证bitmap非空
	 * @return  >1 说明得缩小，=1，说明不需要缩小
	 */
	private float getScaleOfBitmap(Bitmap bitmap) {
		float ret = 1;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Image width divided by screen width in pixels; a narrower image gives a value below 1,
		// which the caller treats like 1.
		ret = (float)bitmap.getWidth() / dm.widthPixels;
		
		return ret;
	}
	
	
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_submit:
				submit();
				break;
			}
		}
	};
	
	
	/**
	 * Builds a fresh ProfileAuth from the logged-in user's uid, the two fields and the URLs in
	 * photoURLMap, so both slots must have URLs by the time this runs.
	 */
	private void requestEditProfileAuth() {
		
		ProfileAuth data = new ProfileAuth();
		
		data.setUid(GlobalVarUtil.userInfo.getUid());
		data.setTruename(mEditName.getText().toString());
		data.setIdcard(mEditIDCardNO.getText().toString());
		data.setCardno_img1(photoURLMap.get(0));
		data.setCardno_img2(photoURLMap.get(1));
		
    	KJHttp kjhttp = new KJHttp();
    	Gson gson = new Gson();
    	String js = gson.toJson(data);
    	HttpParams params = new HttpParams();
    	
    	String encode = js;
    	// If encoding throws, the raw JSON string is sent instead.
    	try {
			encode = URLEncoder.encode(encode, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
    	
    	params.put("PostEntity", encode);
    	LogUtils.d("HttpConstants.PROFILE_AUTH  " + encode);
    	kjhttp.post(HttpConstants.PROFILE_AUTH, params, new HttpCallBack() {
    		
    		@Override
    		public void onSuccess(String result) {
    			LogUtils.d("PROFILE_AUTH: " + result);
    			super.onSuccess(result);
    			try {
    				// A body of "0" means success and closes the activity; any other body leaves
    				// the form open for another try.
    				if (result.trim().equals("0")) {
    					AbToastUtil.showToast(ProfileAuthViewActivity.this, "信息更新成功");
    					ProfileAuthViewActivity.this.finish();
    				} else {
    					AbToastUtil.showToast(ProfileAuthViewActivity.this, "信息修改失败，请重新尝试");
    				}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    		
    		@Override
    		public void onFailure(Throwable t, int errorNo, String strMsg) {
    			super.onFailure(t, errorNo, strMsg);
    			LogUtils.d("失败：" + strMsg);
    			AbToastUtil.showToast(ProfileAuthViewActivity.this, "网络不给力，加载失败");
    		}
    		
    		@Override
    		public void onFinish() {
    			// Removes the progress dialog that submit() opened, after either success or
    			// failure.
    			AbDialogUtil.removeDialog(ProfileAuthViewActivity.this);
    		}
    	});
	}
	
	/**
	 * Posts the slot's local file under uploadFile; a response body of "1" means failure, any
	 * other body is taken as the uploaded image's URL.
	 */
	private void uploadPhoto(final int index) {
    	KJHttp kjhttp = new KJHttp();
    	HttpParams params = new HttpParams();
		try {
			// chkDetailDataComplete has already ensured a local path for every slot that lacks a
			// URL.
			params.put("uploadFile", new File(photoMap.get(index)));//上传文件
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			AbToastUtil.showToastInThread(ProfileAuthViewActivity.this, "图片上传失败");
			// Dropping out here leaves the counter raised, so no form request follows this submit.
			AbDialogUtil.removeDialog(ProfileAuthViewActivity.this);
			return;
		}
			
		kjhttp.post(HttpConstants.UPLOAD_URL, params, new HttpCallBack() {
			
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				LogUtils.d("onSuccess: " + result);
				if (result.trim().equals("1")) {
					AbToastUtil.showToastInThread(ProfileAuthViewActivity.this, "图片上传失败");
					AbDialogUtil.removeDialog(ProfileAuthViewActivity.this);
					return;
				} else {
					photoURLMap.put(index, result);
				}
				
				// Only uploaded slots count as done, so the form is sent once every slot has its URL.
				mUploadPhotoCouont--;
				if (mUploadPhotoCouont == 0) {
					requestEditProfileAuth();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LogUtils.d("onFailure: " + strMsg);
				// Not counted down, so the form is not sent; submitting again uploads the slots
				// that still have no URL.
				AbToastUtil.showToastInThread(ProfileAuthViewActivity.this, "图片上传失败");
				AbDialogUtil.removeDialog(ProfileAuthViewActivity.this);
			}
		});

	}
	
	private void submit() {
		
		// A failed check has already shown its own toast, and nothing is uploaded or sent.
		if (chkDetailDataComplete()) {
			AbDialogUtil.showProgressDialog(this);
			// The counter is raised before each upload starts so that requestEditProfileAuth() runs
			// once, after the last pending upload finishes. Slots that already have a URL (prefilled
			// or uploaded earlier) are not uploaded again.
			mUploadPhotoCouont = 0;
			if (photoURLMap.get(0) == null || photoURLMap.get(0).equals("")) {
				mUploadPhotoCouont++;
				uploadPhoto(0);
			}
			if (photoURLMap.get(1) == null || photoURLMap.get(1).equals("")) {
				mUploadPhotoCouont++;
				uploadPhoto(1);
			}
			
			// The progress dialog opened above is removed in requestEditProfileAuth()'s onFinish.
			if (mUploadPhotoCouont == 0) {// 图片 已上传 且 url未删除，就直接请求了。
				requestEditProfileAuth();
			}
		}
	}

	/**
	 * 身份认证信息 的 数据 是否完备
	 */
	private boolean chkDetailDataComplete() {
		// The checks run in order and the first failing one shows its toast and returns false.
		boolean ret = false;

		String input = mEditName.getText().toString();

		if (input != null && input.length() > 0) {
			
		} else {
			AbToastUtil.showToast(this, "请输入真实姓名");
			return ret;
		}
		
		input = mEditIDCardNO.getText().toString();
		if (input != null && input.length() > 0) {
			
		} else {
			AbToastUtil.showToast(this, "请输入身份证号码");
			return ret;
		}
		// Accepts 15 characters (14 digits then a digit, x or X) or 18 characters (17 digits then
		// a digit, x or X); a 16-digit number matches neither form.
		Pattern p = Pattern.compile("(\\d{14}[0-9xX])|(\\d{17}[0-9xX])");
		Matcher m = p.matcher(input);
		if (!m.matches()) {
			AbToastUtil.showToast(this, "请输入正确的身份证号码");
			return ret;
		}
				
		// A slot counts as filled when it has a server URL or, failing that, a local photo path.
		String photoUrl = photoURLMap.get(0);
		if (photoUrl == null || photoUrl.length() <= 0) {
			photoUrl = photoMap.get(0);
			if (photoUrl == null || photoUrl.length() <= 0) {
				AbToastUtil.showToast(this, "请选择身份证正面照片");
				return ret;
			}
		}
		
		photoUrl = photoURLMap.get(1);
		if (photoUrl == null || photoUrl.length() <= 0) {
			photoUrl = photoMap.get(1);
			if (photoUrl == null || photoUrl.length() <= 0) {
				AbToastUtil.showToast(this, "请选择身份证背面照片");
				return ret;
			}
		}
		
		ret = true;
		return ret;
	}
}
