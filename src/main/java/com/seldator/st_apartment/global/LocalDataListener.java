/*
 * Callbacks reporting order-detail loads: a failure, or a list from either a refresh or a
 * load-more.
 */
package com.seldator.st_apartment.global;

import com.seldator.st_apartment.model.OrderDetail;

import java.util.List;

public class LocalDataListener {
	public interface OnOrderDetail {
		/*请求失败*/
		void onFailure();
		
		/*刷新数据成功*/
		void onReloadFinish(List<OrderDetail> orderDetails);

		/*加载更多数据成功*/
		void onMoreFinish(List<OrderDetail> orderDetails);
	}
}
