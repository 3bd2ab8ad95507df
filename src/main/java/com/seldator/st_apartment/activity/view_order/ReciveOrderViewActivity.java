/*
 * Lets a user fill in and post a reply to an order: a service type, a time and an address picked
 * from wheel pickers, plus an optional price. onCreate reads the order id, a default address and
 * an optional earlier ReciveDetail from the launching intent, fills the fields, and starts
 * fetching the user's saved addresses. One click listener routes taps on the rows and fields to
 * the pickers or to submit. The type must be chosen before time or address, because the type
 * decides whether the address is fixed to the default or picked from the fetched list. submit
 * checks the fields, posts the detail as URL-encoded JSON and closes the screen with RESULT_OK
 * when the server answers "0".
 */
package com.seldator.st_apartment.activity.view_order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ab.activity.AbActivity;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lidroid.xutils.util.LogUtils;
import com.seldator.st_apartment.R;
import com.seldator.st_apartment.exlib.SwWheelUtil;
import com.seldator.st_apartment.global.Constant;
import com.seldator.st_apartment.global.GlobalVarUtil;
import com.seldator.st_apartment.global.HttpConstants;
import com.seldator.st_apartment.model.Address;
import com.seldator.st_apartment.model.ReciveDetail;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

@SuppressLint("SimpleDateFormat")
public class ReciveOrderViewActivity extends AbActivity {
    /**
     * Title bar supplied by AbActivity and set up once in initTitleBar.
     */
    private AbTitleBar mAbTitleBar = null;
    private Button mBtnComitFrom = null;
    private Button mBtnPhotoAdd = null;
    private EditText mEditType = null;
    private EditText mEditTime = null;
    private EditText mEditAddress = null;
    private EditText mEditPrice = null;

    /**
     * Shared "yyyy-MM-dd HH:mm" format, created in onCreate before it is used to show a saved time
     * or parse a picked one.
     */
    private SimpleDateFormat mDataFormat = null;
    /**
     * Chosen service time: set from the saved detail or from an accepted picker result, passed to
     * the picker as its starting value, and sent by submit as whole seconds.
     */
    private Date mDate = null;

    public int mOrderType = 0;
    /**
     * Both values come from the launching intent: the default address is filled in for the 我上门服务
     * type, and the order id goes into the posted detail.
     */
    private String mDefaultAddress, mDd_id;
    /**
     * Addresses offered by the address picker for the other service types, holding only the
     * address strings from the server's list.
     */
    private List<String> mAddressList;

    /**
     * Each layout row and the field inside it share one case, so tapping either opens the same
     * picker.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.time_layout:
                case R.id.time_selector:
                    if (mEditType.getText().toString() == null || mEditType.getText().toString().length() <= 0) {
                        AbToastUtil.showToast(ReciveOrderViewActivity.this, "请先选择服务方式");
                        return;
                    }
                    SwWheelUtil.initWheelTimePicker(ReciveOrderViewActivity.this, new SwWheelUtil.OnTimePickerListener() {
                        @Override
                        public void onResult(String sTime) {
                            Date getDate = null;
                            boolean ret = true;
                            try {
                                Calendar calendar = Calendar.getInstance();
                                // Seconds are set to 59 so a time in the current minute still
                                // counts as not past: if it is now 10:30:20, picking 10:30 gives
                                // 10:30:59, which is not before now and is accepted, while 10:29
                                // gives 10:29:59 and is refused. If the text does not parse, ret
                                // stays true and the time is refused.
                                getDate = mDataFormat.parse(sTime);
                                getDate.setSeconds(59);
                                ret = getDate.before(calendar.getTime());
                                LogUtils.d("ret: " + ret);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // only accept times that are not in the past
                            if (!ret) {
                                mDate = getDate;
                                mEditTime.setText(sTime);
                            } else {
                                AbToastUtil.showToast(ReciveOrderViewActivity.this, R.string.error_time_before_now);
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    }, mDate);
                    break;
                case R.id.type_layout:
                case R.id.type_selector:
                    // The current type text is passed as the picker's starting value.
                    SwWheelUtil.initWheelRecivePicker(ReciveOrderViewActivity.this, new SwWheelUtil.OnTimePickerListener() {
                        @Override
                        public void onResult(String sType) {
                            mEditType.setText(sType);
                            // For 我上门服务 the address is filled with the default address from the
                            // intent; for any other type it is cleared so the user picks a saved
                            // address.
                            if (sType.equals("我上门服务")) {
                                mEditAddress.setText(mDefaultAddress);
                            } else {
                                mEditAddress.setText("");
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    }, mEditType.getText().toString());
                    break;
                case R.id.address_layout:
                case R.id.addr_selector:
                    if (mEditType.getText().toString() == null || mEditType.getText().toString().length() <= 0) {
                        AbToastUtil.showToast(ReciveOrderViewActivity.this, "请先选择服务方式");
                        return;
                    }
                    // With the 我上门服务 type the tap does nothing, so the address stays at the
                    // default set by the type picker.
                    if (!mEditType.getText().toString().equals("我上门服务")) {
                        // mAddressList is filled by requestAddressList's reply. Until that arrives,
                        // or if it fails, the list is empty and this toast shows.
                        if (mAddressList == null || mAddressList.size() == 0) {
                            AbToastUtil.showToast(ReciveOrderViewActivity.this, "请先设置常用地址");
                            return;
                        }
                        SwWheelUtil.initWheelAddressPicker(ReciveOrderViewActivity.this, new SwWheelUtil.OnTimePickerListener() {
                            @Override
                            public void onResult(String sTime) {
                                mEditAddress.setText(sTime);
                            }

                            @Override
                            public void onCancel() {
                            }
                        }, mEditAddress.getText().toString(), mAddressList);
                    }


                    break;
                case R.id.btn_submit:
                    submit();
                    break;
                default:
                    break;
            }
        }
    };

    private void initTitleBar() {
        mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText(R.string.order_recive);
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
        // The intent must carry a bundle under OrderListViewFragment.EXTRA holding the order id
        // and default address; SEY_KEY may hold an earlier detail to show again.
        setAbContentView(R.layout.activity_order_receive);

        Bundle bundle = getIntent().getBundleExtra(OrderListViewFragment.EXTRA);
        mDd_id = bundle.getString("Order_id");
        mDefaultAddress = bundle.getString("DEFAULT_ADDRESS");
        ReciveDetail data = (ReciveDetail) bundle.getSerializable("SEY_KEY");

        initTitleBar();

        mDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        mBtnComitFrom = (Button) findViewById(R.id.btn_submit);
        mBtnComitFrom.setOnClickListener(mOnClickListener);

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.type_layout);
        layout.setOnClickListener(mOnClickListener);

        layout = (RelativeLayout) findViewById(R.id.time_layout);
        layout.setOnClickListener(mOnClickListener);

        layout = (RelativeLayout) findViewById(R.id.address_layout);
        layout.setOnClickListener(mOnClickListener);

        mEditType = (EditText) findViewById(R.id.type_selector);
        mEditType.setOnClickListener(mOnClickListener);

        mEditTime = (EditText) findViewById(R.id.time_selector);
        mEditTime.setOnClickListener(mOnClickListener);

        mEditAddress = (EditText) findViewById(R.id.addr_selector);
        mEditAddress.setOnClickListener(mOnClickListener);

        mEditPrice = (EditText) findViewById(R.id.price_selector);

        if (data != null) {
            mEditType.setText(data.getGo_type());
            // The server stores the time as seconds, so it is multiplied by 1000 for Date; the
            // long literal keeps the product from being computed in int.
            mDate = new Date(data.getGo_time() * 1000L);
            mEditTime.setText(mDataFormat.format(mDate));
            mEditAddress.setText(data.getGo_address());
            // A price of 0 or below leaves the field blank rather than showing "0".
            if (data.getGo_money() > 0) {
                mEditPrice.setText(data.getGo_money() + "");
            }
        }
        // The list is created here, so the address click handler finds it empty until the reply
        // arrives.
        mAddressList = new ArrayList<>();
        requestAddressList();
    }

    /**
     * Checks time, then address, then type, and toasts only the first empty one; returns true only
     * when all three hold text.
     */
    private boolean chkDetailDataComplete() {
        String sTime = mEditTime.getText().toString();
        if (sTime == null || sTime.length() <= 0) {
            AbToastUtil.showToast(this, R.string.error_time_null);
            return false;
        }
        String sAddress = mEditAddress.getText().toString();
        if (sAddress == null || sAddress.length() <= 0) {
            AbToastUtil.showToast(this, R.string.error_address_null);
            return false;
        }
        String sType = mEditType.getText().toString();
        if (sType == null || sType.length() <= 0) {
            AbToastUtil.showToast(this, R.string.error_recive_type_null);
            return false;
        }
        return true;
    }

    private void submit() {
        if (chkDetailDataComplete() == false) {
            return;
        } else {
            // The dialog is shown before the price is parsed, so the parse failure below has to
            // remove it itself.
            Constant.showProgressDialog(ReciveOrderViewActivity.this);
        }
        // A blank price is sent as 0, which the list shows as free; one that is not a number is
        // refused.
        float money;
        try {
            money = mEditPrice.getText().toString().trim().equals("") ? 0.0f : Float.valueOf(mEditPrice.getText().toString());
        } catch (NumberFormatException e) {
            Constant.removeDialog(ReciveOrderViewActivity.this);
            AbToastUtil.showToast(this, "价格格式错误");
            return;
        }
        ReciveDetail data = new ReciveDetail();
        data.setGo_type(mEditType.getText().toString());
        // Converted back to seconds, matching the time read in onCreate; the milliseconds are
        // dropped by the integer division.
        data.setGo_time(mDate.getTime() / 1000);
        data.setGo_address(mEditAddress.getText().toString());
        // Every posted detail carries status 1.
        data.setGo_status(1);
        data.setGo_money(money);
        // The user id comes from the global user info, which has to be set before this screen is
        // used.
        data.setUid(GlobalVarUtil.userInfo.getUid());
        data.setDd_id(mDd_id);

        KJHttp kjhttp = new KJHttp();
        Gson gson = new Gson();
        // The whole detail goes out as one Gson JSON string, URL-encoded as UTF-8 and sent in the
        // single PostEntity parameter; if the encoding fails, the raw JSON is sent.
        String js = gson.toJson(data);
        HttpParams params = new HttpParams();
        String value = js;
        try {
            value = URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("PostEntity", value);
        LogUtils.d("HttpConstants.ORDER_RECIVE  " + value);
        kjhttp.post(HttpConstants.ORDER_RECIVE, params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                LogUtils.d("POST ORDER_RECIVE Success：" + t);
                super.onSuccess(t);
                try {
                    // An empty body is reported as a 404; a body of "0" means success, and
                    // anything else is a failed add.
                    if (t.length() > 0) {

                        if (t.trim().equals("0")) {
                            AbToastUtil.showToast(ReciveOrderViewActivity.this, "发布接单信息成功");
                            // The result intent carries an empty bundle, so the caller learns only
                            // that a reply was posted, through RESULT_OK.
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            AbToastUtil.showToast(ReciveOrderViewActivity.this, "添加失败，请重新尝试");
                        }

                    } else {
                        AbToastUtil.showToast(ReciveOrderViewActivity.this, "请求失败: [ 404 ]");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                LogUtils.d("失败：" + strMsg);
                AbToastUtil.showToast(ReciveOrderViewActivity.this, "网络不给力，加载失败");
            }

            @Override
            public void onFinish() {
                // onFinish hides the progress dialog whether the post succeeded or failed, since
                // the success path does not remove it.
                Constant.removeDialog(ReciveOrderViewActivity.this);
            }

        });
    }

    /**
     * Posts the user id and fills mAddressList from the reply, behind the same progress dialog as
     * submit.
     */
    private void requestAddressList() {
        Constant.showProgressDialog(ReciveOrderViewActivity.this);
        KJHttp kjhttp = new KJHttp();
        HttpParams params = new HttpParams();
        params.put("uid", GlobalVarUtil.userInfo.getUid());
        LogUtils.d("HttpConstants.ADDRESS_LIST  " + GlobalVarUtil.userInfo.getUid());
        kjhttp.post(HttpConstants.ADDRESS_LIST, params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                LogUtils.d("POST ADDRESS_LIST Success：" + t);
                super.onSuccess(t);
                try {
                    // A bare "1" or "0" is treated as no address list; any other body is parsed as
                    // JSON.
                    if (t.trim().equals("1")) {
                        AbToastUtil.showToast(ReciveOrderViewActivity.this, "获取常用地址失败");
                    } else if (t.trim().equals("0")) {
                        AbToastUtil.showToast(ReciveOrderViewActivity.this, "获取常用地址失败");
                    } else {
                        JsonElement el = new JsonParser().parse(t);
                        // The list is cleared only after the body parses, so a parse failure
                        // leaves the previous entries in place, and a body that is not an array
                        // leaves it empty.
                        mAddressList.clear();
                        if (el.isJsonArray()) {
                            mAddressList.addAll(transJsonArray(el.getAsJsonArray()));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Maps each array element to an Address and keeps only its address text, in the
            // array's order.
            protected List<String> transJsonArray(JsonArray array) {
                Gson gson = new Gson();
                List<String> list = new ArrayList<String>();
                JsonElement e;
                Iterator<JsonElement> it = array.iterator();
                while (it.hasNext()) {
                    e = it.next();
                    Address s = gson.fromJson(e, Address.class);
                    list.add(s.getAddress());
                }
                return list;
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                LogUtils.d("失败：" + strMsg);
                AbToastUtil.showToast(ReciveOrderViewActivity.this, "网络不给力，加载失败");
            }

            @Override
            public void onFinish() {
                // Removes the progress dialog shown at the start of the request.
                Constant.removeDialog(ReciveOrderViewActivity.this);
            }
        });
    }
}
