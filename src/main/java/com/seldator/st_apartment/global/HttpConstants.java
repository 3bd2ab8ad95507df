/*
 * Builds the server base address and every endpoint URL once, when the class is first initialized.
 * The static block picks the FAQ, agreement and base addresses from Constant.appState, then lets a
 * JVM system property replace them and also fill the socket host and port. The final endpoint
 * strings are concatenated from SERVER_ADDRESS after that block, so they keep whatever base was
 * chosen; later writes to the public mutable fields do not change them.
 */
package com.seldator.st_apartment.global;

public class HttpConstants {
	/********************************************url***************************************************/
	public static String URL_FQA, URL_AGREEMENT;
	public static String SERVER_ADDRESS;
	static {
		// Each branch must set all three address fields, because the endpoint constants below
		// concatenate SERVER_ADDRESS and a missing assignment would give URLs starting with
		// "null".
		switch(Constant.appState) {
		case DEBUG:
			URL_FQA = "http://203.0.113.10:81/linliapi/template/default/faq.htm";
			URL_AGREEMENT = "http://203.0.113.10:81/linliapi/template/default/agreement.htm";
			SERVER_ADDRESS = "http://203.0.113.10:81/linliapi/";
			break;

		case RELEASE:
			URL_FQA = "https://www.service.example/linliapi/template/default/faq.htm";
			URL_AGREEMENT = "https://www.service.example/linliapi/template/default/agreement.htm";
			SERVER_ADDRESS = "https://www.service.example/linliapi/";
			break;

		// Any state other than DEBUG or RELEASE uses the debug host, but with a base path ending
		// in android/ instead of linliapi/.
		default:
			URL_FQA = "http://203.0.113.10:81/linliapi/template/default/faq.htm";
			URL_AGREEMENT = "http://203.0.113.10:81/linliapi/template/default/agreement.htm";
			SERVER_ADDRESS = "http://203.0.113.10:81/android/";
			break;
		}
		// Setting host:httpPort:socketPort points the app at a back end on this machine.
		String server = System.getProperty("st_apartment.server");
		// Without the property, SOCKET_ADDRESS stays null and SOCKET_PORT stays 0, since nothing
		// else in this class assigns them.
		if (server != null) {
			// The value needs at least three colon-separated parts. With fewer, indexing throws,
			// and a non-numeric third part makes parseInt throw; either failure escapes the static
			// initializer and leaves the class unusable.
			String[] part = server.split(":");
			SERVER_ADDRESS = "http://" + part[0] + ":" + part[1] + "/linliapi/";
			URL_FQA = SERVER_ADDRESS + "template/default/faq.htm";
			URL_AGREEMENT = SERVER_ADDRESS + "template/default/agreement.htm";
			SOCKET_ADDRESS = part[0];
			// These assignments work even though the fields are declared further down, because the
			// fields have no initializers; adding one, such as = 0, would overwrite this value
			// when the declarations run.
			SOCKET_PORT = Integer.parseInt(part[2]);
		}
	}
	
	/**
	 * These are computed at class initialization, not inlined at compile time, because
	 * SERVER_ADDRESS is not final; they must stay below the static block or they would be built
	 * from a null base.
	 */
	public static final String WXPAY_NOTIFY = SERVER_ADDRESS + "weixinNotify.php";
	public static final String LOGIN = SERVER_ADDRESS + "login.php";
	public static final String USERINFO = SERVER_ADDRESS + "getUserInfo.php"; //我的页面 - 获取用户信息
	public static final String REGISTER = SERVER_ADDRESS + "register.php";
	public static final String FEEDBACK = SERVER_ADDRESS + "commitIdea.php";
	public static final String PWD_MODIFY = SERVER_ADDRESS + "ModifyPassWord.php";
	public static final String SUPPLY_LIST = SERVER_ADDRESS + "getSupplyList.php";
	public static final String SUPPLY_ADD = SERVER_ADDRESS + "insertSupply.php";
	public static final String ADDRESS_LIST = SERVER_ADDRESS + "getUserAddressList.php";
	public static final String ADDRESS_ADD = SERVER_ADDRESS + "insertUserAddress.php";
	public static final String USERINFO_SAVE = SERVER_ADDRESS + "editUserInfo.php"; //我的详细资料 - 编辑用户信息
	public static final String USERINFO_AUTH = SERVER_ADDRESS + "uploadCardno.php";
	public static final String PROFILE_AUTH = SERVER_ADDRESS + "editAuthInfo.php";
	public static final String GET_PROFILE_AUTH = SERVER_ADDRESS + "getAuthInfo.php";
	public static final String ORDER_ADD = SERVER_ADDRESS + "postNeeds.php";
	public static final String ORDER_CANCEL = SERVER_ADDRESS + "cancel.php";
	public static final String NEED_LIST = SERVER_ADDRESS + "getDemandList.php";
	public static final String ORDER_LIST = SERVER_ADDRESS + "myOrderList.php";
	public static final String ORDER_DETAIL = SERVER_ADDRESS + "getDemandDetail.php";
	public static final String ORDER_RECIVE = SERVER_ADDRESS + "rushOrders.php";
	public static final String ORDER_RECIVE_LIST = SERVER_ADDRESS + "acceptOrderslist.php";
	public static final String ORDER_OWN_RECIVE = SERVER_ADDRESS + "getAcceptInfo.php";
	public static final String ORDER_ACCEPT = SERVER_ADDRESS + "accept.php";
	public static final String ORDER_EXECUTE = SERVER_ADDRESS + "complete.php";
	public static final String ORDER_PAYMENT = SERVER_ADDRESS + "payment.php";
	public static final String ORDER_REMIND = SERVER_ADDRESS + "remind.php";
	public static final String ORDER_REVIEW = SERVER_ADDRESS + "sendComments.php";
	public static final String ORDER_REVIEW_LIST = SERVER_ADDRESS + "getAppraiseList.php";
	public static final String MODIFY_PHONE = SERVER_ADDRESS + "ModifyPhone.php";
	public static final String GET_AUTH_CODE = SERVER_ADDRESS + "GetAuthCode.php";
	public static final String UPLOAD_URL = SERVER_ADDRESS + "uploadPhotos.php";
	public static final String VERSION_CHECK = SERVER_ADDRESS + "version_check.php";
	/**
	 * These add an android/ segment on top of the chosen base address.
	 */
	public static final String GET_ADV_INFO_LIST = SERVER_ADDRESS + "android/getAdvInfo.php"; // 获取广告商信息
	public static final String GET_ADV_GOODS_LIST = SERVER_ADDRESS + "android/getAdvProList.php"; // 获取广告商商品信息
	public static final String GET_STORE_GOODS_CATEGORY_LIST = SERVER_ADDRESS + "android/getCommunityGoodsCategoryInfo.php"; // 获取商品分类信息
	public static final String GET_STORE_GOODS_LIST = SERVER_ADDRESS + "android/getGoodsList.php"; // 获取商品信息
	public static final String SEARCH_STORE_GOODS_LIST = SERVER_ADDRESS + "android/searchGoogsInfo.php"; // 搜索商品信息
	public static final String GET_GROUPBUY_GOODS_LIST = SERVER_ADDRESS + "android/getGroupBuyingGoogsListInfo.php"; // 获取团购信息
	public static final String GET_GROUPBUY_GOODS_CATEGORY_LIST = SERVER_ADDRESS + "android/getGroupBuyingGoodsCategoryInfo.php"; // 获取团购分类信息
	public static final String GET_STORE_GOODS_DETAIL = SERVER_ADDRESS + "android/getGoodsDetail.php"; // 获取商品详细信息
	public static final String UPLOAD_FILE = SERVER_ADDRESS + "android/repairUpload.php";
	/********************************************url***************************************************/
	

	
	/**********************************************Socket**********************************************/
	public static int SOCKET_PORT;
	/**
	 * Set only by the system property override in the static block above.
	 */
	public static String SOCKET_ADDRESS;
	/**********************************************Socket**********************************************/
}
