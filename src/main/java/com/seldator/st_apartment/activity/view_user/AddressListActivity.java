/*
 * Shows the current user's saved addresses in a list and lets them add new ones through a dialog.
 * onCreate builds the title bar, binds mList to an AddressListAdapter, then posts the user's uid
 * to the address-list endpoint. The reply is either a bare status string or a JSON array, which is
 * decoded into Address objects that replace the contents of mList. The title bar's "添加" text opens
 * an input dialog, and its confirm button posts the typed text with the uid. A "0" reply appends
 * the new Address locally without fetching the list again. Both requests show a progress dialog
 * that onFinish removes, and every change to mList is followed by notifyDataSetChanged because the
 * adapter reads that same list.
 */
package com.seldator.st_apartment.activity.view_user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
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
import com.seldator.st_apartment.global.Constant;
import com.seldator.st_apartment.global.GlobalVarUtil;
import com.seldator.st_apartment.global.HttpConstants;
import com.seldator.st_apartment.global.MyApplication;
import com.seldator.st_apartment.model.Address;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

/***
 * Android 
= = = 常用地址 = = =
*/
public class AddressListActivity extends AbActivity {
	private MyApplication application;
	// title
	private AbTitleBar mAbTitleBar = null;
	private ListView mListView = null;
	private AddressListAdapter mAdapter = null;
	/**
	 * Backing list shared with mAdapter; callbacks mutate this instance in place rather than
	 * replacing it.
	 */
	private List<Address> mList = null;

	/**
	 * Sets up the framework title bar. The arrow logo finishes the activity, and clearRightView
	 * runs before addRightView so only the inflated "添加" text sits on the right and opens the add
	 * dialog.
	 */
	private void initTitleBar(){
		mAbTitleBar = this.getTitleBar();
		
		mAbTitleBar.setTitleText(R.string.user_common_address);
		mAbTitleBar.setPadding(20, 0, 20, 0);
		mAbTitleBar.setTitleBarBackground(R.drawable.banner);
		mAbTitleBar.setLogo(R.drawable.arrow_left);
		mAbTitleBar.setTitleTextColorRes(Color.BLACK);
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.clearRightView();
		mAbTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 使用整个布局文件
		View rightViewApp = mInflater.inflate(R.layout.titlebar_right_text, null);
		mAbTitleBar.addRightView(rightViewApp);
		TextView text = AbViewHolder.get(rightViewApp, R.id.text);
		text.setText("添加");
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog_Layout();
			}
		});

		// 设置标题文字的位置
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_address_list);
		
		initTitleBar();
		mListView = (ListView) findViewById(R.id.mListView);
		// The list must exist and be attached to the adapter before requestAddressList, whose
		// callback fills it.
		mList = new ArrayList<Address>();
		mAdapter = new AddressListAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}

		});

		requestAddressList();
	}

	// 自定义布局对话框
	private void showDialog_Layout() {
		// Confirm passes the raw EditText text to saveAddress with no check, so an empty string is
		// posted too; cancel has an empty handler and the dialog simply closes.
		final View textEntryView = mInflater.inflate(R.layout.dialoglayout,
				null);
		final EditText edtInput = (EditText) textEntryView.findViewById(R.id.edtInput);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(0);
		builder.setTitle("新增地址");
		builder.setView(textEntryView);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				saveAddress(edtInput.getText().toString());
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		builder.show();
	}
	
	/**
	 * Posts uid and address. On success only the address field of the new Address is set, so other
	 * fields stay unset until the list is reloaded from the server.
	 */
	protected void saveAddress(final String address) {
		Constant.showProgressDialog(this);
		KJHttp kjhttp = new KJHttp();
		HttpParams params = new HttpParams();
		params.put("uid", GlobalVarUtil.userInfo.getUid());
		params.put("address", address);
		kjhttp.post(HttpConstants.ADDRESS_ADD, params, new HttpCallBack() {
			@Override
			public void onSuccess(String result) {
				LogUtils.d("POST ADDRESS_ADD Success：" + result);
				super.onSuccess(result);
				try {
					// trim lets a reply such as "0\n" count as success.
					if (result.trim().equals("0")) {
						AbToastUtil.showToast(AddressListActivity.this, "添加成功");
						Address newAddress = new Address();
						newAddress.setAddress(address);
						mList.add(newAddress);
						mAdapter.notifyDataSetChanged();
					} else {
						AbToastUtil.showToast(AddressListActivity.this, "添加地址失败，请重新尝试");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LogUtils.d("失败：" + strMsg);
				AbToastUtil.showToast(AddressListActivity.this, "网络不给力，加载失败");
			}

			@Override
			public void onFinish() {
				// Runs after either onSuccess or onFailure, so the progress dialog is always taken
				// down.
				Constant.removeDialog(AddressListActivity.this);
			}
		});
	}

	private void requestAddressList() {
		Constant.showProgressDialog(this);
		KJHttp kjhttp = new KJHttp();
		HttpParams params = new HttpParams();
		params.put("uid", GlobalVarUtil.userInfo.getUid());
		LogUtils.d("HttpConstants.ADDRESS_LIST  " + GlobalVarUtil.userInfo.getUid());
		kjhttp.post(HttpConstants.ADDRESS_LIST, params, new HttpCallBack() {
			@Override
			public void onSuccess(String result) {
				LogUtils.d("POST ADDRESS_LIST Success：" + result);
				super.onSuccess(result);
				try {
					// Both "1" and "0" are treated as error replies; any other body is parsed as
					// JSON.
					if (result.trim().equals("1")) {
						AbToastUtil.showToast(AddressListActivity.this,
								"获取用户信息失败，请重新尝试");
					} else if (result.trim().equals("0")) {
						AbToastUtil.showToast(AddressListActivity.this,
								"获取用户信息失败，请重新尝试");
					} else {
						JsonParser pa = new JsonParser();
						JsonElement el = pa.parse(result);
						// clear runs only after parse succeeds, so a body that throws in parse
						// leaves the old list shown; a parsed non-array reply leaves the list
						// empty.
						mList.clear();
						if (el.isJsonArray()) {
							mList.addAll(transJsonArray(el.getAsJsonArray()));
						}
						mAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LogUtils.d("失败：" + strMsg);
				AbToastUtil.showToast(AddressListActivity.this, "网络不给力，加载失败");
			}

			@Override
			public void onFinish() {
				Constant.removeDialog(AddressListActivity.this);
			}
			
			// Converts each array element with Gson into an Address, keeping the server's order.
			protected List<Address> transJsonArray(JsonArray array) {
				Gson gson = new Gson();
				List<Address> list = new ArrayList<Address>();
				Iterator<JsonElement> it = array.iterator();
				while (it.hasNext()) {
					JsonElement e = it.next();
					Address o = gson.fromJson(e, Address.class);
					list.add(o);
				}

				return list;
			}
		});
	}
}
