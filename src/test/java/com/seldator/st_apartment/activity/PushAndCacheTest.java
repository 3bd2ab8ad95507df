/*
 * Robolectric tests of MainActivity against the relay server set up through TestSupport. The first
 * test joins the relay on its own raw socket, catches the activity's own push, and writes back one
 * push from this user and one from another. It expects a single "new order" dialog, whose positive
 * button opens page 2 of the bottom tab pager. The second test stores and updates OrderDetail rows
 * through the activity and reads them back with cached().
 */
package com.seldator.st_apartment.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Looper;

import com.google.gson.Gson;
import com.seldator.st_apartment.R;
import com.seldator.st_apartment.SWBottomTabView;
import com.seldator.st_apartment.TestSupport;
import com.seldator.st_apartment.global.OnRequestLinstener;
import com.seldator.st_apartment.model.OrderDetail;
import com.seldator.st_apartment.model.PushData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The socket push between users and the local order cache, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PushAndCacheTest {
	static final String SERVER = TestSupport.server();

	/** Dialogs "有新订单了，是否查看？" that this activity shows (other tests' activities share the relay). */
	private static List<AlertDialog> orderDialogs(MainActivity a) {
		List<AlertDialog> found = new ArrayList<AlertDialog>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// An AlertDialog's context wraps the activity in a theme wrapper, so its base context
			// shows which activity owns it. Both checks must hold, since other tests' activities
			// show dialogs too.
			if (((ContextWrapper) d.getContext()).getBaseContext() == a && "有新订单了，是否查看？".equals(shadowOf((AlertDialog) d).getMessage().toString())) {
				found.add((AlertDialog) d);
			}
		}
		return found;
	}

	@Test
	public void pushGoesToOtherUsersAndTheirsRaiseTheOrderDialog() throws Exception {
		String me = TestSupport.logIn().getUid(), other = TestSupport.newUser().getUid();
		final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The port is the third colon-separated field of the st_apartment.server property, so
		// "a:b:5000" gives 5000; a value with fewer fields throws here.
		Socket client = new Socket("127.0.0.1", Integer.parseInt(System.getProperty("st_apartment.server").split(":")[2]));
		try {
			// With this timeout, readLine fails after 10 s if no push arrives, instead of blocking
			// the test.
			client.setSoTimeout(10000);
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
			TestSupport.waitFor(() -> a.clientThread.isConnect);
			a.sendMessageToServer("");
			PushData sent;
			do {
				sent = new Gson().fromJson(in.readLine(), PushData.class);
			} while (!me.equals(sent.getFilterUID()));
			assertEquals("{\"filterUID\":\"" + me + "\",\"targetUID\":\"0\"}", new Gson().toJson(sent));

			client.getOutputStream().write(("{\"filterUID\":\"" + me + "\",\"targetUID\":\"0\"}\n{\"filterUID\":\"" + other
					+ "\",\"targetUID\":\"0\"}\n").getBytes("UTF-8"));
			TestSupport.waitFor(() -> !orderDialogs(a).isEmpty());
			// The pause and looper drain give a second dialog time to show, so the count of one
			// checks that the push carrying this user's own uid raised none.
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, orderDialogs(a).size());
			orderDialogs(a).get(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(2, ((SWBottomTabView) a.findViewById(R.id.mBottomTabView)).getViewPager().getCurrentItem());
		} finally {
			client.close();
		}
	}

	private static List<String> cached(MainActivity a, int orderId, int state) {
		final List<String> rows = new ArrayList<String>();
		// The flag is an array so the callback can set it and the waiting lambda can read it.
		// onFailure sets it too, so a failed query returns an empty list.
		final boolean[] done = { false };
		a.queryOrderDetailData(orderId, state, new OnRequestLinstener() {
			@Override
			public void onSuccess(List<?> entities) {
				for (Object o : entities) {
					rows.add(((OrderDetail) o).getOrder_id() + ":" + ((OrderDetail) o).getOrder_state() + ":" + ((OrderDetail) o).getOrder_title());
				}
				done[0] = true;
			}

			@Override
			public void onFailure() {
				done[0] = true;
			}
		});
		TestSupport.waitFor(() -> done[0]);
		// Row order from the query isn't relied on; as strings, "11:2:d" sorts before "12:2:c'd".
		Collections.sort(rows);
		return rows;
	}

	@Test
	public void orderCacheFindsByStateAndIdAndKeepsUpdates() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		OrderDetail first = new Gson().fromJson("{\"order_id\":\"11\",\"order_state\":1,\"order_title\":\"a\"}", OrderDetail.class);
		a.insertOrderDetailData(first);
		// The apostrophe checks that a title containing a quote is stored and read back unchanged.
		a.insertOrderDetailData(new Gson().fromJson("{\"order_id\":\"12\",\"order_state\":2,\"order_title\":\"c'd\"}", OrderDetail.class));
		// Id 0 is expected to match any id, so only state 2 filters here; row 11, still in state
		// 1, is left out.
		assertEquals(Arrays.asList("12:2:c'd"), cached(a, 0, 2));

		first.setOrder_state(2);
		first.setOrder_title("d");
		a.updateOrderDetailData(first);
		// Row 11 is changed in place rather than added again, so state 2 now gives two rows, not
		// three.
		assertEquals(Arrays.asList("11:2:d", "12:2:c'd"), cached(a, 0, 2));
		assertEquals(Arrays.asList("11:2:d"), cached(a, 11, 0));
		// Row 11 no longer matches its old state 1; state 0 in the line above is expected to match
		// any state.
		assertEquals(Arrays.asList(), cached(a, 11, 1));
	}
}
