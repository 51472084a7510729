package com.lorvalin.app.mode;

import android.text.TextUtils;

import com.lorvalin.app.bean.GoodsBean;
import com.lorvalin.app.net.ApiJsonObject;

/**
 * The goods of item/show, read from the whole answer: its "data" is a {@link GoodsBean}, with the
 * freight, the promotion and the customer service beside it.
 */
public class GoodsModel {

	private final GoodsBean goods;
	private final String freight, promotion, serviceId, serviceName;

	public GoodsModel(String itemId, ApiJsonObject json) {
		ApiJsonObject data = json.getObject("data");
		// A missing data object becomes an empty one, so the model is still built.
		if (data == null) {
			data = new ApiJsonObject();
		}
		// The requested id is filled in only when the answer lacks one; the answer's own id wins.
		if (!data.has("itemId")) {
			data.put("itemId", itemId);
		}
		goods = new GoodsBean(data);
		freight = data.optString("freight");
		promotion = data.optString("promotion");
		serviceId = data.optString("serviceId");
		serviceName = data.optString("serviceName");
	}

	public GoodsBean getGoodsBean() {
		return goods;
	}

	public String getItemId() {
		return goods.getItemId();
	}

	public String getName() {
		return goods.getName();
	}

	public String getShortName() {
		return goods.getShortName();
	}

	public String getPrice() {
		return goods.getPrice();
	}

	/** The pictures, the first one being the share picture. */
	public String[] getImageUrls() {
		// An empty pic gives one empty entry, not none, so index 0 always exists.
		return TextUtils.isEmpty(goods.getPic()) ? new String[] { "" } : goods.getPic().split(",");
	}

	public int getStock() {
		return goods.getStock();
	}

	public int getSkuCount() {
		return goods.getSkuCount();
	}

	public int getGoodsType() {
		return goods.getActivityCode();
	}

	/** The end of the sale in milliseconds (the server's seconds). */
	public long getDeliveryTime() {
		// The long literal keeps the product from overflowing an int: e.g. 1500000000 s gives
		// 1500000000000 ms.
		return goods.getEndTime() * 1000L;
	}

	/** In stock and on sale (status 2). */
	public boolean isBuyable() {
		// Stock alone is not enough; any status other than 2 blocks buying.
		return goods.getStock() > 0 && goods.getStatus() == 2;
	}

	public int getFavorite() {
		return goods.getFavoriteState();
	}

	public String getFreight() {
		return freight;
	}

	public String getPromotion() {
		return promotion;
	}

	public String getServiceId() {
		return serviceId;
	}

	public String getServiceName() {
		return serviceName;
	}
}
