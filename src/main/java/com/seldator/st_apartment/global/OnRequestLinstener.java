/*
 * Request callback: a list of any element type on success, or a failure.
 */
package com.seldator.st_apartment.global;

import java.util.List;

public interface OnRequestLinstener {

	public void onSuccess(List<?> entities);
	public void onFailure();
}
