// Plain stand-in for the WeChat SDK's payment request.
package com.tencent.mm.opensdk.modelpay;

/**
 * Has no partnerId, packageValue or sign fields, which the SDK's request carries.
 */
public class PayReq {
	public String appId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String extData;
}
