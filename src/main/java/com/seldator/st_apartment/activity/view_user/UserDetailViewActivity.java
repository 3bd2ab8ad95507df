/*
 * Shows the signed-in user's profile and lets the user edit it, upload a new photo and save the
 * result to the server. onCreate builds the title bar with a hidden "保存" button and fills the
 * fields from GlobalVarUtil.userInfo, keeping that same object as mUserInfo, so every edit changes
 * the global object directly. Row taps open dialogs, and each accepted value goes through
 * saveUserInfo, which updates mUserInfo and the field and reveals the save button. A photo from
 * the camera or gallery arrives in onActivityResult and is uploaded; the returned URL is stored
 * through saveUserInfo. Save posts all of mUserInfo as JSON and, on success, stores it locally and
 * sets RESULT_OK.
 */
package com.seldator.st_apartment.activity.view_user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewHolder;
import com.ab.view.titlebar.AbTitleBar;
import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seldator.st_apartment.R;
import com.seldator.st_apartment.exlib.CircleImageView;
import com.seldator.st_apartment.exlib.ImageTools;
import com.seldator.st_apartment.global.Constant;
import com.seldator.st_apartment.global.GlobalVarUtil;
import com.seldator.st_apartment.global.HttpConstants;
import com.seldator.st_apartment.model.UserInfo;

import java.io.File;
import java.io.FileNotFoundException;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

/**
 *
 * 用户详细页面
 *
 * @Class_Name: UserDetailViewActivity
 */
@SuppressLint("SimpleDateFormat")
public class UserDetailViewActivity extends AbActivity {

    private AbTitleBar mAbTitleBar = null;
    private View mRightTitleBtn;
    /**
     * Request codes for the camera and gallery intents; onActivityResult switches on them to tell
     * the two results apart.
     */
    private static final int TAKE_PICTURE = 0x000000;
    private static final int CHOOSE_PICTURE = 1;
    private Button mBtnComitFrom = null;

    private CircleImageView mProfilePhoto = null;
    private EditText mEditName = null;
    private EditText mEditSex = null;
    private EditText mEditTel = null;
    private EditText mEditComment = null;
    private UserInfo mUserInfo = null;
    /**
     * One listener serves both the row layouts and their EditTexts, so a tap on either opens the
     * same dialog. The first argument of showDialog_Layout is the type code that saveUserInfo
     * switches on: 0 is the name and 3 is the signature.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_photo:
                    showDialog_photoPicker();
                    break;
                case R.id.layout_nickname:
                case R.id.selector_nickname:
                    showDialog_Layout(0, "昵称");
                    break;
                case R.id.layout_sex:
                    // The chosen label itself is passed on, and saveUserInfo turns it into the
                    // stored code, so "男" is stored as "0" and "女" as "1".
                    final String[] sexItems = {"男", "女"};
                    AlertDialog m_AlertDlg = new AlertDialog.Builder(UserDetailViewActivity.this).setTitle("选择性别")
                            .setIcon(0).setItems(sexItems, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    saveUserInfo(1, sexItems[which]);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create();
                    m_AlertDlg.show();
                    break;
                case R.id.layout_telphone:
                case R.id.selector_telphone:
                    // The phone row only shows a toast and never opens an editor.
                    AbToastUtil.showToast(UserDetailViewActivity.this, "手机已绑定，不可修改！");
                    break;
                case R.id.layout_comment:
                case R.id.selector_comment:
                    showDialog_Layout(3, "签名");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The right-side "保存" text is added here, and setRightTitleBtnVisible hides it at once because
     * isNeedSave starts false. mRightTitleBtn must exist before that call.
     */
    private void initTitleBar() {
        mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleText("个人详情");
        mAbTitleBar.setPadding(20, 0, 20, 0);
        mAbTitleBar.setTitleBarBackground(R.drawable.banner);
        mAbTitleBar.setLogo(R.drawable.arrow_left);
        mAbTitleBar.setTitleTextColorRes(Color.BLACK);
        mAbTitleBar.setVisibility(View.VISIBLE);
        mAbTitleBar.clearRightView();
        mRightTitleBtn = mInflater.inflate(R.layout.titlebar_right_text, null);
        mAbTitleBar.addRightView(mRightTitleBtn);
        TextView mTitleTextBtn = AbViewHolder.get(mRightTitleBtn, R.id.text);
        mTitleTextBtn.setText("保存");
        mTitleTextBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // mUserInfo already holds every accepted edit, so the save sends them all in one
                // request.
                updateUserData(mUserInfo);
            }
        });
        setRightTitleBtnVisible();
    }

    /**
     * Set by the first accepted edit and cleared only by a successful save. It drives whether the
     * save button is visible.
     */
    private boolean isNeedSave = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_user_detail);
        initTitleBar();
        mProfilePhoto = (CircleImageView) this.findViewById(R.id.profile_image);
        mEditName = (EditText) this.findViewById(R.id.selector_nickname);
        mEditSex = (EditText) this.findViewById(R.id.selector_sex);
        mEditTel = (EditText) this.findViewById(R.id.selector_telphone);
        mEditComment = (EditText) this.findViewById(R.id.selector_comment);
        mEditName.setOnClickListener(mOnClickListener);
        mEditTel.setOnClickListener(mOnClickListener);
        mEditComment.setOnClickListener(mOnClickListener);
        findViewById(R.id.layout_nickname).setOnClickListener(mOnClickListener);
        findViewById(R.id.layout_sex).setOnClickListener(mOnClickListener);
        findViewById(R.id.layout_telphone).setOnClickListener(mOnClickListener);
        findViewById(R.id.layout_comment).setOnClickListener(mOnClickListener);
        findViewById(R.id.layout_photo).setOnClickListener(mOnClickListener);

        // This must come after the EditTexts are looked up, because setUserInfo writes into them.
        // It also needs GlobalVarUtil.userInfo to be non-null with a non-null sex.
        setUserInfo(GlobalVarUtil.userInfo);
    }

    /**
     * 选择图片的方式
     */
    private void showDialog_photoPicker() {
        //创建对话框创建器
        AlertDialog.Builder builder = new AlertDialog.Builder(UserDetailViewActivity.this);
        //设置对话框标题
        builder.setTitle("图片来源");
        //设置反面按钮
        builder.setNegativeButton("取消", null);
        //为对话框设置一个列表
        builder.setItems(new String[] { "拍照", "相册" },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case 0:
                                //含义：MediaStore.ACTION_IMAGE_CAPTURE     启动系统相机
                                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                // The camera writes to this fixed file. The TAKE_PICTURE branch of
                                // onActivityResult reads the same path, so the two must stay in
                                // step.
                                Uri imageUri = Uri.fromFile( new File(Environment.getExternalStorageDirectory(), "image.jpg"));
                                // 指定照片保存路径（SD卡），image.jpg为一个临时文件，每次拍照后这个图片都会被替换
                                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                UserDetailViewActivity.this.startActivityForResult(openCameraIntent, TAKE_PICTURE);
                                break;
                            case 1:
                                // The gallery returns a content Uri and not a file, so the
                                // CHOOSE_PICTURE branch resolves it to a real path before
                                // uploading.
                                Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, null);
                                openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                UserDetailViewActivity.this.startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
                                break;
                        }
                    }
                });
        //创建对话框
        AlertDialog dialog = builder.create();
        //显示对话框
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery result is ignored, and the current photo stays.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_PICTURE:
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // 先只读取图片尺寸，用于计算缩放值
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/image.jpg", opts);
                    int width = opts.outWidth * 5, scaledScale = ImageTools.getScaleOfBitmap(width, this);
                    opts.inSampleSize = scaledScale;
                    opts.outWidth = opts.outWidth / scaledScale;
                    opts.outHeight = opts.outHeight / scaledScale;
                    opts.inJustDecodeBounds = false;
                    opts.inDither = false;
                    opts.inPreferredConfig = null;
                    opts.inPurgeable = true;
                    opts.inInputShareable = true;
                    Bitmap bitmap_New = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/image.jpg", opts);
                    // The scaled bitmap is written to a second fixed file, and that smaller file
                    // is what gets uploaded.
                    ImageTools.savePhotoToSDCard(bitmap_New, Environment.getExternalStorageDirectory().getAbsolutePath(), "/order_photo_up.jpg");
                    netUploadPhoto(Environment.getExternalStorageDirectory().getAbsolutePath() + "/order_photo_up.jpg");
                    break;

                case CHOOSE_PICTURE:
                    // If the Uri cannot be turned into a file path, a toast is shown and nothing
                    // is uploaded.
                    Uri uri = data.getData();
                    String str = getRealFilePath(UserDetailViewActivity.this, uri);
                    LogUtils.d("" + uri + "\n" + str);
                    if (str != null) {
                        netUploadPhoto(str);
                    } else {
                        AbToastUtil.showToastInThread(this, "图片获取失败");
                    }
                    break;
                // For request code 256, the phone field is refreshed from the global user info,
                // which is the same object as mUserInfo.
                case 256:
                    mEditTel.setText(GlobalVarUtil.userInfo.getMobphone());
                    break;
            }
        }
    }

    /**
     * Shows a progress dialog and sends the file as the multipart field "uploadFile". Every exit
     * path, whether missing file, success or failure, removes the dialog again.
     */
    private void netUploadPhoto(String path) {
        AbDialogUtil.showProgressDialog(this);
        KJHttp kjhttp = new KJHttp();
        HttpParams params = new HttpParams();
        try {
            // If the file is missing, the failure is shown and nothing is sent.
            params.put("uploadFile", new File(path));
            LogUtils.d(path);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            AbToastUtil.showToastInThread(UserDetailViewActivity.this, "图片上传失败");
            AbDialogUtil.removeDialog(UserDetailViewActivity.this);
            return;
        }

        kjhttp.post(HttpConstants.UPLOAD_URL, params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                LogUtils.d("onSuccess: " + t);
                // A reply of "1" means the upload failed. Any other reply is treated as the new
                // image URL and stored with type 4, which also shows the photo and reveals the
                // save button.
                if (t.trim().equals("1")) {
                    AbToastUtil.showToastInThread(UserDetailViewActivity.this, "图片上传失败");
                } else {
                    saveUserInfo(4, t);
                }
                AbDialogUtil.removeDialog(UserDetailViewActivity.this);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                LogUtils.d("onFailure: " + strMsg);
                AbToastUtil.showToastInThread(UserDetailViewActivity.this, "图片上传失败");
                AbDialogUtil.removeDialog(UserDetailViewActivity.this);
            }
        });

    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, and the gravity is set again on each
     * toggle so the title stays centred.
     */
    protected void setRightTitleBtnVisible() {
        int visible = isNeedSave ? View.VISIBLE : View.INVISIBLE;
        mRightTitleBtn.setVisibility(visible);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
    }

    //////////获取图片真实路径
    public String getRealFilePath(final Context context, final Uri uri) {
        return GlobalVarUtil.getRealFilePath(context, uri);
    }

    /**
     * Opens a one-field input dialog. Only "确定" passes the text on, and empty text is then dropped
     * by saveUserInfo.
     */
    private void showDialog_Layout(final int type, String title) {
        View textEntryView = mInflater.inflate(R.layout.dialoglayout, null);
        final EditText edtInput = (EditText) textEntryView.findViewById(R.id.edtInput);//获取对话框中的EditText组件

        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setView(textEntryView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                saveUserInfo(type, edtInput.getText().toString());
            }

        }).setNegativeButton("取消", null).create();
        dialog.show();
    }
    /**
     * Null or empty text is ignored, so the field stays unchanged and the save button stays as it
     * was. The type selects the UserInfo field: 0 is the name, 1 the sex, 2 the phone, 3 the sign
     * and 4 the photo URL. Any call that gets past the empty check, even with a type outside
     * these, sets isNeedSave and shows the save button.
     */
    private void saveUserInfo(int type, String txt) {
        if (txt == null || txt.compareTo("") == 0)
            return;
        switch (type) {
            case 0:
                mUserInfo.setUsername(txt);
                mEditName.setText(txt);
                break;
            case 1:
                // Only the exact label "男" maps to "0"; any other text is stored as "1".
                mUserInfo.setSex(txt.equals("男") ? "0" : "1");
                mEditSex.setText(txt);
                break;
            case 2:
                mUserInfo.setMobphone(txt);
                mEditTel.setText(txt);
                break;
            case 3:
                mUserInfo.setSign(txt);
                mEditComment.setText(txt);
                break;
            case 4:
                mUserInfo.setImg_url(txt.trim());
                ImageLoader.getInstance().displayImage(txt.trim(), mProfilePhoto);
                break;
        }
        if (isNeedSave == false) {
            isNeedSave = true;
            setRightTitleBtnVisible();
        }
    }

    /**
     * Keeps the caller's object rather than a copy, so later edits write straight into it. A sex
     * of "0" shows "男" and any other value shows "女". The sign and photo are applied only when
     * longer than one character; otherwise the layout's defaults remain.
     */
    public void setUserInfo(UserInfo info) {
        mUserInfo = info;
        mEditName.setText(info.getUsername());
        mEditSex.setText(info.getSex().equals("0") ? "男" : "女");
        mEditTel.setText(info.getMobphone());

        if (info.getSign() != null && info.getSign().length() > 1)
            mEditComment.setText(info.getSign());

        if (info.getImg_url() != null && info.getImg_url().length() > 1)
            ImageLoader.getInstance().displayImage(info.getImg_url().trim(), mProfilePhoto);
    }
    /**
     * Gson serialises the whole UserInfo into the "PostEntity" parameter. A trimmed reply of
     * "1111" counts as failure, and any other reply as success.
     */
    private void updateUserData(UserInfo info) {
        Constant.showProgressDialog(this);
        KJHttp kjhttp = new KJHttp();
        HttpParams params = new HttpParams();
        Gson gson = new Gson();
        String js = gson.toJson(info);
        params.put("PostEntity", js);
        LogUtils.d(js);
        kjhttp.post(HttpConstants.USERINFO_SAVE, params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                LogUtils.d("onSuccess: " + t);
                if (t.trim().equals("1111")) {
                    AbToastUtil.showToastInThread(UserDetailViewActivity.this, "资料修改失败");
                } else {
                    AbToastUtil.showToastInThread(UserDetailViewActivity.this, "资料修改成功");
                    // On success the save button is hidden again, the object is stored through
                    // GlobalVarUtil, and RESULT_OK tells the caller that the profile changed.
                    isNeedSave = false;
                    setRightTitleBtnVisible();
                    GlobalVarUtil.saveUserInfo(UserDetailViewActivity.this, mUserInfo);
                    setResult(Activity.RESULT_OK);
                }
                // The progress dialog is removed on both outcomes, so it cannot be left on screen.
                Constant.removeDialog(UserDetailViewActivity.this);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                LogUtils.d("onFailure: " + strMsg);
                AbToastUtil.showToastInThread(UserDetailViewActivity.this, "资料修改失败");
                Constant.removeDialog(UserDetailViewActivity.this);
            }
        });
    }
}
