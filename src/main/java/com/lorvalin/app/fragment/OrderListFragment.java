/*
 * Shows the signed-in user's orders as a paged, pull-to-refresh list, optionally filtered by the
 * status passed in the "type" argument, and carries out the actions offered on each order.
 * loadData posts "order/list" with an offset and a page size of 10, and onRequestResult sends each
 * reply on by request code: 2 list, 3 cancel, 4 delete, 5 confirm receipt, 6 buy again, 7 pay.
 * List replies are added to orders, flattened into the adapter, and copied into the account's
 * badge counts. offset and pageNumber are shared paging state that refresh, load-more, backOnePage
 * and loadDelayed all move. The pay path stores the chosen position, trade and amount so that the
 * request-7 handling and the batch dialog can use them later.
 */
package com.lorvalin.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.CommentEditActivity;
import com.lorvalin.app.activity.LiziFragmentActivity;
import com.lorvalin.app.activity.LogisticsTraceActivity;
import com.lorvalin.app.activity.OrderDetailActivity;
import com.lorvalin.app.activity.OrderListActivity;
import com.lorvalin.app.activity.PayPatternActivity;
import com.lorvalin.app.activity.ShopActivity;
import com.lorvalin.app.activity.TradeDetailActivity;
import com.lorvalin.app.activity.TuikuanApplyActivity;
import com.lorvalin.app.adapter.ListAdapterWrapper;
import com.lorvalin.app.adapter.OrderListAdapter;
import com.lorvalin.app.adapter.OrderListAdapter.OrderItemActionListener;
import com.lorvalin.app.bean.OrderItem;
import com.lorvalin.app.bean.OrderSubmission;
import com.lorvalin.app.bean.UserAccount;
import com.lorvalin.app.auth.holder.AuthProviderHolder;
import com.lorvalin.app.dialog.ConfirmDialog;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.pullrefresh.PullToRefreshBase;
import com.lorvalin.app.pullrefresh.PullToRefreshListView;
import com.lorvalin.app.util.DateUtil;
import com.lorvalin.app.util.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class OrderListFragment extends BaseListFragment<OrderItem> implements OrderItemActionListener {

	/**
	 * Status filter read from the "type" argument. When it is empty or null, the list request
	 * sends no "status" and the total across all orders is used for paging.
	 */
	protected String orderType = "";
	/**
	 * Parent orders added up over all loaded pages. The adapter is given their flattened children,
	 * not these items.
	 */
	protected List<OrderItem> orders = null;
	protected String orderNum;
	/**
	 * Kept in step with pageNumber as offset = (pageNumber - 1) * 10, so page 3 asks for offset
	 * 20.
	 */
	protected int offset = 0;
	protected int pageNumber = 1;
	PullToRefreshListView listView;
	/**
	 * Stays false until onActivityCreated runs, so a visibility change that comes before the view
	 * exists does not start a load.
	 */
	private boolean activityCreated;
	/**
	 * Set just before the detail screen is launched. Any return with request code 100 then reloads
	 * the list, whatever its result code.
	 */
	private boolean awaitingResult = false;
	private double payAmount = 0;
	/**
	 * Adapter position, trade id and amount from the last pay action. The request-7 reply and the
	 * batch dialog's rebuy button read them back.
	 */
	private int selectedPosition = 0;
	String selectedTradeId = "";
	Handler handler = new Handler();

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (getArguments() != null) {
			orderType = getArguments().getString("type");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_order_list, null);
		initView(v);
		return v;
	}

	public void initView(View view) {
		listView = (PullToRefreshListView) view.findViewById(R.id.order_base_listview);
		listView.setScrollLoadEnabled(true);
		listView.setLastUpdatedLabel(DateUtil.getCurrentTime());
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				OrderListFragment.this.onRefresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				OrderListFragment.this.onLoadMore();
			}
		});
		// Built here and not in the field declaration, so a recreated view starts with an empty
		// order list.
		orders = new ArrayList<OrderItem>();
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// Goes back to the first page. onOrdersLoaded then clears orders instead of appending to
		// them.
		offset = 0;
		pageNumber = 1;
		loadData();
	}

	@Override
	public void onLoadMore() {
		super.onLoadMore();
		// Moves forward by one page of 10. If the request fails, backOnePage takes this step back.
		offset += 10;
		pageNumber++;
		loadData();
	}

	/** A load-more that got no page gives its step back, so the next one asks for that page again. */
	private void backOnePage() {
		// Does nothing on page 1, so a failed refresh never makes the offset negative.
		if (pageNumber > 1) {
			offset -= 10;
			pageNumber--;
		}
	}

	@Override
	public void loadData() {
		super.loadData();
		if (!NetworkUtils.isNetworkAvailable()) {
			showToast(getString(R.string.no_available_network));
			// With no network nothing is requested, so a load-more step is undone straight away.
			backOnePage();
		} else {
			RequestParams params = new RequestParams();
			if (!TextUtils.isEmpty(orderType)) {
				params.put("status", orderType);
			}
			params.put("offset", String.valueOf(offset));
			params.put("max", "10");
			// Request code 2 sends the reply to the list branch of onRequestResult.
			ApiClient.request("order/list", params, 2, this);
		}
	}

	private void onOrdersLoaded(JsonObjectWrapper jResp) {
		// A missing body counts as a load error. The paging step is not rolled back here, unlike
		// the network and error-response paths.
		if (jResp == null) {
			showErrorToast(getString(R.string.lz_str_backdataerror));
			onLoadError();
			return;
		}
		if (pageNumber <= 1) {
			// Only the first page replaces earlier data. Later pages are appended, so orders grows
			// over load-more calls.
			orders.clear();
		}
		this.hideLoading();
		SafeJsonArray jOrders = jResp.getSafeJSONArray("orderList");
		for (int i = 0; i < jOrders.length(); i++) {
			JsonObjectWrapper jOrder = jOrders.getSafeJSONObject(i);
			// Entries without both "store" and "order" are skipped. i is the entry's index in this
			// reply, not its position in the whole list.
			if (jOrder.has("store") && jOrder.has("order")) {
				OrderItem item = new OrderItem(jOrder, i);
				orders.add(item);
			}
		}
		// Rebuilds the whole flattened list from every accumulated order on each reply, so setData
		// always gets all pages so far, not just the new one.
		List<OrderItem> datas = new ArrayList<OrderItem>();
		for (int i = 0; i < orders.size(); i++) {
			List<OrderItem> subItem = orders.get(i).getChildren();
			for (int j = 0; j < subItem.size(); j++) {
				datas.add(subItem.get(j));
			}
		}
		UserAccount user = LiziApplication.getInstance().getUserAccount();
		// Each count is 0 when the reply lacks it.
		int allTradecount = jResp.optInt("totalCount", 0);
		int unPayCount = jResp.optInt("unPayCount", 0);
		int unShipCount = jResp.optInt("unShipCount", 0);
		int unReceivedCount = jResp.optInt("unReceiveCount", 0);
		int reundTradeCount = jResp.optInt("unEvaluateCount", 0);
		if (user != null) {
			user.setAllTradeCount(allTradecount);
			user.setUnpaidCount(unPayCount);
			user.setUnshippedCount(unShipCount);
			user.setUnreceivedCount(unReceivedCount);
			user.setRefundTradeCount(reundTradeCount);
			((OrderListActivity) getActivity()).refreshTabCounts();
		}
		setData(datas);
		// Total used for paging depends on the tab's status filter
		if ("UNPAYED".equals(orderType)) {
			allTradecount = unPayCount;
		} else if ("UNSHIP".equals(orderType)) {
			allTradecount = unShipCount;
		} else if ("UNRECEIVED".equals(orderType)) {
			allTradecount = unReceivedCount;
		} else if ("RECEIVED".equals(orderType)) {
			allTradecount = reundTradeCount;
		}
		int tempNum = 0;
		// Rounds the count up to whole pages of 10: 23 orders gives 3 pages, 20 gives 2, 0 gives
		// 0.
		if (allTradecount % 10 == 0) {
			tempNum = allTradecount / 10;
		} else {
			tempNum = allTradecount / 10 + 1;
		}
		// More can load only while the page count is greater than the current page. With 23
		// orders, page 2 still allows load-more and page 3 turns it off.
		listView.setScrollLoadEnabled(tempNum > pageNumber);
		listView.setHasMoreData(tempNum > pageNumber ? true : false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// First load, 200 ms after the activity is ready. Later loads come from visibility
		// changes.
		loadDelayed(200, false);
		activityCreated = true;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Reloads from page 1 each time the tab becomes visible after setup.
		if (isVisibleToUser && activityCreated) {
			loadDelayed(200, false);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.error_textview:
			this.onRefresh();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 400/400 comes back from the comment editor started in onPayAction for RECEIVED orders.
		if (requestCode == 400 && resultCode == 400) {// 返回刷新 订单状态
			loadDelayed(400, true);
		}
		if (requestCode == 100) {
			// Because openOrderDetail sets awaitingResult before launching, a return from the
			// detail screen reloads even without RESULT_OK. The flag is then cleared.
			if (resultCode == Activity.RESULT_OK || awaitingResult) {
				awaitingResult = false;
				loadDelayed(400, true);
			}
		}
	}

	public void loadDelayed(long delay, boolean createNew) {
		// Always restarts paging, so the delayed load fetches page 1. The createNew argument is
		// not read.
		offset = 0;
		pageNumber = 1;
		UserAccount user = LiziApplication.getInstance().getUserAccount();
		// Raises the account's unread count to at least 1 and leaves higher values unchanged.
		if (user != null && user.getUnreadCount()<1) {
			user.setUnreadCount(1);
		}	
		// Posted on uiHandler, so loadData runs on that handler's thread after the delay.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		}, delay);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// onDataReady checks listView for null because of this.
		listView = null;
		adapter = null;
	}

	protected void openOrderDetail() {
		this.awaitingResult = true;
		// Records in the shared data provider that the detail screen was opened from the order
		// list, before launching it with request code 100.
		LiziApplication.getInstance().getDataProvider().put("activity_come_from", OrderListActivity.class.getName());
		AuthProviderHolder.fromType = 115;
		Intent intent = new Intent(activity, OrderDetailActivity.class);
		intent.putExtra("orderNum", orderNum);
		startActivityForResult(intent, 100);
	}

	@Override
	public void onShopClick(String shopId) {
		Intent shopIntent = new Intent(activity, ShopActivity.class);
		shopIntent.putExtra("shopIdStr", shopId);
		startActivity(shopIntent);
	}

	@Override
	public void onOrderClick(String orderNum, String tradeId) {
		this.orderNum = orderNum;
		openOrderDetail();
	}
	
	@Override
	public void onStatusAction(String orderNum, String status, String tradeId, int position, int parentPosition) {// 订单状态按钮点击
		// Nothing is done offline. checkNetwork(true) is called with true before returning.
		boolean networkOK = NetworkUtils.checkNetwork(true);
		if (!networkOK)
			return;
		if (status.equals("UNPAYED")) {
			// Unpaid orders can be cancelled (action 1). Canceled and finished orders can be
			// deleted (action 2) after a confirm dialog.
			showConfirmDialog(tradeId, "确认取消订单吗？", 1, "再想想", "确定");
		} else if (status.equals("CANCELED")) {
			showConfirmDialog(tradeId, "确认删除订单吗？\n删除后不能恢复", 2, "取消", "确定");
		} else if (status.equals("PAYED")) {
			// Paid orders and orders in any of the shipping-stage states open the refund form for
			// the whole order, with selection off.
			openRefundApply(orderNum, false);//申请退款
		}else if (status.equals("UNSHIPPED")) {
		openRefundApply(orderNum, false);//申请退款
		}else if (status.equals("CHECK")) {
		openRefundApply(orderNum, false);//申请退款
		}else if (status.equals("PRT")) {
		openRefundApply(orderNum, false);//申请退款
		}else if (status.equals("PICKING")) {
		openRefundApply(orderNum, false);//申请退款
		}else if (status.equals("PACKLEFT")) {
		openRefundApply(orderNum, false);//申请退款
		} else if (status.equals("UNRECEIVED")) {// 待签收
			MobclickAgent.onEvent(activity, "订单_查看物流");
			Intent intent1 = new Intent(activity, LogisticsTraceActivity.class);
			intent1.putExtra("tradeId", tradeId);
			startActivity(intent1);
		} else if (status.equals("RECEIVED")) {
			// Received orders open the refund form with item selection turned on.
			openRefundApply(orderNum, true);
		} else if (status.equals("FINISHED")) {
			showConfirmDialog(tradeId, "确认删除订单吗？\n删除后不能恢复", 2, "取消", "确定");
		} else {
			showToast(R.string.lz_str_unknow_error_back);
			activity.finish();
		}
	}
	
	//申请退款
	public void openRefundApply(String orderNum, boolean isorder) {
		MobclickAgent.onEvent(activity, "我的订单_申请退款点击");
		// The refund screen gets the order number as str_id, id_type "orderId", and isselect as
		// the string "true" or "false".
		Intent tuikuan = new Intent(activity, TuikuanApplyActivity.class);
		tuikuan.putExtra("str_id", orderNum);
		if(isorder){
			tuikuan.putExtra("isselect", "true");
		}else{
			tuikuan.putExtra("isselect", "false");
		}
		tuikuan.putExtra("id_type", "orderId");
		startActivity(tuikuan);
	}
	
	// action: 1 cancel order, 2 delete order, 3 confirm receipt, 4 add goods to the cart again
	public void showConfirmDialog(String id, String confirmText, int action, String leftButtonText, String rightButtonText) {
		ConfirmDialog dialog = new ConfirmDialog(activity);
		dialog.show();
		// The labels are passed crossed: the left button shows rightButtonText and runs the
		// action, while the right button shows leftButtonText and only dismisses. So in the cancel
		// dialog "确定" confirms and "再想想" closes.
		dialog.setMessageText(confirmText).setLeftButtonText(rightButtonText).setRightButtonText(leftButtonText)
				.setLeftClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						// Each action posts orderNum, except buy-again, which sends the id as
						// skuIds. Request codes 3 to 6 choose the result branch.
						if (action == 1) {
							showLoading();
							RequestParams params = new RequestParams();
							params.put("orderNum", id);
							ApiClient.request("order/cancel", params, true, 3, OrderListFragment.this);
						} else if (action == 2) {
							showLoading();
							RequestParams params = new RequestParams();
							params.put("orderNum", id);
							ApiClient.request("order/delete", params, true, 4, OrderListFragment.this);
						} else if (action == 3) {
							showLoading();
							RequestParams params = new RequestParams();
							params.put("orderNum", id);
							ApiClient.request("order/confirm", params, true, 5, OrderListFragment.this);
						} else if (action == 4) {
							showLoading();
							RequestParams params = new RequestParams();
							params.put("skuIds", id);
							ApiClient.request("order/buyAgain", params, true, 6, OrderListFragment.this);
						}
					}
				}).setRightClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	@Override
	public void onPayAction(String status, String tradeId, int position, long expireTime, long remindTime, double amount) {
		// Stored before any branch runs, so the request-7 reply and the batch dialog see the
		// values of this call.
		selectedPosition = position;
		this.payAmount = amount;
		this.selectedTradeId = tradeId;
		if (status.equals("UNPAYED")) {
			// An expire time of zero or less means the payment window has closed. A toast is shown
			// and no request is sent.
			if (expireTime <= 0) {
				showToast(R.string.lz_str_order_time_out);
			} else {
				MobclickAgent.onEvent(activity, "我的订单_立即付款点击");
				showLoading();
				RequestParams params = new RequestParams();
				params.put("orderNum", tradeId);
				// Request code 7. The reply is handled in onRequestResult, including its no-pay
				// and batch cases.
				ApiClient.request("order/pay", params, true, 7, OrderListFragment.this);
			}
		} else if (status.equals("CANCELED")) {
			// Canceled and finished orders offer to put the goods back in the cart (action 4).
			showConfirmDialog(tradeId, "确定将商品重新加入购物车吗？", 4, "取消", "确定");
		} else if (status.equals("PAYED")) {
			// For paid and shipping-stage orders the pay button only reloads the list.
			reloadAfterAction();
		}else if (status.equals("UNSHIPPED")) {
			reloadAfterAction();
		}else if (status.equals("CHECK")) {
			reloadAfterAction();
		}else if (status.equals("PRT")) {
			reloadAfterAction();
		}else if (status.equals("PICKING")) {
			reloadAfterAction();
		}else if (status.equals("PACKLEFT")) {
			reloadAfterAction();
		} else if (status.equals("UNRECEIVED")) {// 待签收
			// A remind time of zero or less blocks confirming receipt. Otherwise the confirm
			// dialog sends action 3.
			if (remindTime <= 0) {
				showToast(R.string.lz_str_receiving_time_out);
			} else {
				showConfirmDialog(tradeId, "确定收到货了吗？", 3, "还没有", "收到了");
			}
		} else if (status.equals("RECEIVED")) {
			MobclickAgent.onEvent(activity, "我的订单_评价点击");
			Intent intent = new Intent(activity, CommentEditActivity.class);
			intent.putExtra("tradeId", tradeId);
			// Request code 400, matched with result 400 in onActivityResult, reloads the list
			// after a review.
			startActivityForResult(intent, 400);
		} else if (status.equals("FINISHED")) {
			showConfirmDialog(tradeId, "确定将商品重新加入购物车吗？", 4, "取消", "确定");
		} else {
			showToast(R.string.lz_str_unknow_error_back);
			activity.finish();
		}
	}

	public void reloadAfterAction() {
		// Shows loading at once, then resets to page 1 and loads after a 1000 ms delay.
		boolean networkOK = NetworkUtils.checkNetwork(true);
		if (!networkOK)
			return;
		showLoading();
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				offset = 0;
				pageNumber = 1;
				loadData();
			}
		}, 1000);
	}

	@Override
	public void replaceOrderItems(int position, String orderNum) {
		List<OrderItem> origin = new ArrayList<>();
		// Finds the parent order by order number. If none matches, origin stays empty and nothing
		// is inserted.
		for (int i = 0; i < orders.size(); i++) {
			if (orders.get(i).getOrder().getOrderNum().equals(orderNum)) {
				origin = orders.get(i).getSubItems();
				break;
			}
		}
		List<OrderItem> subItems = adapter.getItems();
		// Clears the sub items of the row at position, then inserts the order's full item list at
		// that index, which pushes that row down below them.
		subItems.get(position).setSubItems(new ArrayList<OrderItem>());
		subItems.addAll(position, origin);
		adapter.getAdapter().notifyDataSetChanged();
	}

	@Override
	public void openRefundApplyForDetail(String detailId) {
		//申请退款跳转 详情 到申请退款页面
		MobclickAgent.onEvent(activity, "我的订单_申请退款点击");
		Intent tuikuan = new Intent(activity, TuikuanApplyActivity.class);
		tuikuan.putExtra("str_id", detailId);
		tuikuan.putExtra("isselect", "true");
		tuikuan.putExtra("id_type", "orderDetailId");
		startActivity(tuikuan);
	}
	
	@Override
	protected ListView getListView() {
		// Removes the list divider each time the refreshable view is fetched.
		final ListView refreshableView = listView.getRefreshableView();
		refreshableView.setDivider(null);		
		return refreshableView;
	}


	@Override
	protected ListAdapterWrapper<OrderItem> createAdapter() {
		OrderListAdapter adapter = new OrderListAdapter(activity);
		adapter.setActionListener(this);
		return adapter;
	}

	@Override
	public void onItemClick(OrderItem data, int position) {
		super.onItemClick(data, position);
		String orderNum = adapter.getItem(position).getOrderNum();
		// Rows without an order number do not open the detail screen.
		if (!TextUtils.isEmpty(orderNum)) {
			this.orderNum = orderNum;
			openOrderDetail();
		}
	}

	@Override
	protected Drawable getEmptyDrawable() {
		return getResources().getDrawable(R.drawable.no_data_order);
	}

	@Override
	protected String getEmptyText() {
		return getString(R.string.order_no_info);
	}

	@Override
	protected void onDataReady() {
		super.onDataReady();
		// Skipped once onDestroy has cleared listView.
		if (listView != null) {
			this.setupRefreshView(listView);
			this.setupLoadMoreView(listView);
		}
	}
	
	@Override
	public void onRequestResult(ApiResponse response, int requestCode) {
		// Replies that arrive after the host is gone or finishing are dropped before any UI work.
		if (getActivity() == null || getActivity().isFinishing())
			return;
		super.onRequestResult(response, requestCode);
		switch (requestCode) {
		case 2:
			if (response.isError()) {
				showToast(response.getMessage());
				// A failed list request undoes the load-more step, so the next pull asks for the
				// same page again.
				backOnePage();
				
			} else {
				onOrdersLoaded(response.getData());
			}
			break;
		case 3:
			if (response.isError()) {
				// 取消订单失败
				showErrorToast(response.getMessage());
			} else {
				// 取消成功重刷页面
				showToast(R.string.lz_str_order_cancel_success);
				// After cancel, delete, confirm or buy-again succeeds, the list is cleared and
				// reloaded from page 1.
				orders.clear();
				this.onRefresh();
			}
			break;
		case 4:
			if (response.isError()) {
				// 删除订单失败
				showErrorToast(response.getMessage());
			} else {
				// 删除订单重刷页面
				showToast(R.string.lz_str_order_delete_success);
				orders.clear();
				this.onRefresh();
			}
			break;
		case 5:
			if (response.isError()) {
				// 确认收货失败
				showErrorToast(response.getMessage());
			} else {
				// 确认收货后重刷页面
				showToast(R.string.lz_str_order_comfirm_success);
				orders.clear();
				this.onRefresh();
			}
			break;
		case 6:
			if (response.isError()) {
				// 再次购买失败
				showErrorToast(response.getMessage());
			} else {
				// 加入购物车，跳转到购物车
				orders.clear();
				this.onRefresh();
				// Stores the returned cart id, or "" when it is missing, then opens the fragment
				// host with fragment_type 0.
				LiziApplication.getInstance().setShopCartId(response.getData().optString("cartId", ""));
				Intent intent = new Intent(activity, LiziFragmentActivity.class);
				intent.putExtra("fragment_type", 0);
				startActivity(intent);
			}
			break;
		case 7:
			if (response.isError()) {
				// 立即购买失败
				final ConfirmDialog dialog = new ConfirmDialog(activity, true);
				dialog.show();
				dialog.setMessageText("\n" + response.getMessage() + "\n\n可能原因：\n\n1、订单状态已超时，被取消了。\n2、商品已缺货、下架、失效了。\n")
						.setLeftButtonText(getString(R.string.confirm)).setRightButtonText(getString(R.string.cancel))
						.setLeftClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
			} else {
				// ErrorCode 是DO_NOT_NEED_PAY 直接进入订单支付成功的界面
				if (response.getErrorCode().equals("DO_NOT_NEED_PAY")) {
					AuthProviderHolder.fromType = 115;
					SafeJsonArray orderNums = response.getData().getSafeJSONArray("orderNums");
					String stradeId = "";
					for (int i = 0; i < orderNums.length(); i++) {
						String oNum = (String) orderNums.get(i);
						stradeId += oNum + ",";
					}
					if (!TextUtils.isEmpty(stradeId)) {
						// Removes the trailing comma: ["A","B"] builds "A,B," and sends "A,B". An
						// empty array leaves "".
						stradeId = stradeId.substring(0, stradeId.length() - 1);
					}
					Intent optionIntent = new Intent(activity, TradeDetailActivity.class);
					optionIntent.putExtra("tradeId", stradeId);
					optionIntent.putExtra("payMoney", response.getData().optString("payMoney", "0.0"));
					optionIntent.putExtra("intent_key_pay_channel", "COD");
					optionIntent.putExtra("intent_key_pay_result", true);
					startActivity(optionIntent);
				} else if (response.getErrorCode().equals("ORDER_BATCH_ERROR")) {
					JsonObjectWrapper data = response.getData();
					SafeJsonArray orderNoArray = data.getSafeJSONArray("orderNums");
					List<String> orderNums = new ArrayList<String>();
					if (orderNoArray != null) {
						for (int i = 0; i < orderNoArray.length(); i++) {
							orderNums.add(orderNoArray.getString(i));
						}
					}
					// A batch reply lists several order numbers and one payMoney, and all of them
					// are paid together from the dialog.
					showBatchDialog(true, orderNums, data.optString("payMoney"));
				} else if (response.getErrorCode().equals("ORDER_BATCH_CANCEL_ERROR")) {
					// The batch-cancel case shows the same dialog with the pay-all button hidden.
					showBatchDialog(false, null, "");
				} else {
					List<String> orderNumList = new ArrayList<String>();
					// The default case pays the order at the stored adapter position, using that
					// item's price, not the stored amount.
					OrderItem o = adapter.getItem(selectedPosition);
					orderNumList.add(o.getOrderNum());
					AuthProviderHolder.fromType = 115;
					OrderSubmission orderRet = new OrderSubmission("SUCCESS", orderNumList, String.valueOf(o.getPrice()), 0);
					// The submission is put in the shared data provider under this key before the
					// payment-method screen starts.
					LiziApplication.getInstance().getDataProvider().put("LiziGenerationOrder_str", orderRet);
					startActivity(new Intent(activity, PayPatternActivity.class));
				}
			}
			break;
		}
	}

	private void showBatchDialog(boolean isBatch, final List<String> orderNumList, final String totalPrice) {
		final Dialog dialog = new Dialog(getActivity(), R.style.LiziDialog);
		dialog.setContentView(R.layout.dialog_order_batch);
		final View actionBatch = dialog.findViewById(R.id.action_batch);
		// The pay-all button is shown only in the batch case.
		actionBatch.setVisibility(isBatch ? View.VISIBLE : View.GONE);
		actionBatch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				AuthProviderHolder.fromType = 115;
				OrderSubmission orderRet = new OrderSubmission("SUCCESS", orderNumList, totalPrice, 0);
				LiziApplication.getInstance().getDataProvider().put("LiziGenerationOrder_str", orderRet);
				startActivity(new Intent(activity, PayPatternActivity.class));
			}
		});

		dialog.findViewById(R.id.action_rebuy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Rebuy reuses the stored trade, position and amount, sending them through the
				// CANCELED branch of onPayAction. That opens the add-back-to-cart confirm dialog.
				onPayAction("CANCELED", selectedTradeId, selectedPosition, 0, 0, payAmount);
			}
		});

		dialog.findViewById(R.id.action_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
}
