/*
 * Builds the upper goods-detail page from data that the host sets before or after the view exists.
 * The goods, its type and the promotion must be set before onCreateView, which binds them once and
 * writes the goods into the browsing history. The shop, comment, activity and brand parts may
 * arrive later. Each of their setters calls bindExtras, which does nothing until the view exists
 * and then shows whichever parts have arrived. Taps on the more area and the comment area ask the
 * switch listener for page 1.
 */
package com.lorvalin.app.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.activity.GoodDetailActivity;
import com.lorvalin.app.activity.GoodTaoCanActivity;
import com.lorvalin.app.activity.ImagePagerActivity;
import com.lorvalin.app.bean.ActivityBean;
import com.lorvalin.app.bean.CategoryBrandInfo;
import com.lorvalin.app.bean.ComboPackage;
import com.lorvalin.app.bean.CustomerServiceInfo;
import com.lorvalin.app.bean.FirstComment;
import com.lorvalin.app.bean.GoodsBean;
import com.lorvalin.app.bean.GoodsItem;
import com.lorvalin.app.db.ViewHistoryDb;
import com.lorvalin.app.mode.GoodsModel;
import com.lorvalin.app.util.BitmapUtils;
import com.lorvalin.app.util.ImageLoader;

import java.util.List;

/**
 * The upper page of the goods detail: its pictures (a tap shows them large), title, price, stock,
 * promotions, packages, the newest comment, the shop and brand. Showing a goods records it in the
 * browsing history. Asking for the lower page (text-and-picture detail) goes to the switch listener.
 */
public class DetailVerticalFragment1 extends BaseFragment {

	private GoodsBean goods;
	private int goodsType;
	private String promotion;
	private CustomerServiceInfo customerService;
	private FirstComment firstComment;
	private List<ActivityBean> activities;
	private CategoryBrandInfo categoryBrand;
	private GoodDetailActivity.ItemSwitchListener switchListener;
	private View root;
	private ViewPager gallery;
	/**
	 * Starts empty, so the gallery adapter shows no pages when the goods has no picture list.
	 */
	private String[] images = new String[0];

	public void setGoodsBean(GoodsBean goods) {
		this.goods = goods;
	}

	public void setGoods(GoodsModel goods) {
		setGoodsBean(goods.getGoodsBean());
	}

	/** Type 21 (a 60-second rush goods) is bought alone, so no packages are offered. */
	public void setGoodsType(int goodsType) {
		this.goodsType = goodsType;
	}

	/**
	 * Only bindGoods reads this, so a promotion set after the view is built is not shown.
	 */
	public void setPromotion(String promotion) {
		this.promotion = promotion;
	}

	public void setItemSwitchListener(GoodDetailActivity.ItemSwitchListener listener) {
		this.switchListener = listener;
	}

	public void setLayoutSwitchIntf(GoodDetailActivity.ItemSwitchListener listener) {
		setItemSwitchListener(listener);
	}

	public void setCustomerService(CustomerServiceInfo customerService) {
		this.customerService = customerService;
		bindExtras();
	}

	public void setFirstComment(FirstComment firstComment) {
		this.firstComment = firstComment;
		bindExtras();
	}

	public void setActivities(List<ActivityBean> activities) {
		this.activities = activities;
		bindExtras();
	}

	public void setCategoryBrand(CategoryBrandInfo categoryBrand) {
		this.categoryBrand = categoryBrand;
		bindExtras();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_detail_vertical1, container, false);
		gallery = (ViewPager) root.findViewById(R.id.detail_gallery);
		root.findViewById(R.id.detail_more).setOnClickListener(this);
		root.findViewById(R.id.detail_comment_layout).setOnClickListener(this);
		// With no goods set yet, the goods parts keep their layout defaults and nothing is
		// recorded in the history.
		if (goods != null) {
			bindGoods(inflater);
			// This runs on each creation of the view, so a recreated view records the goods again.
			new ViewHistoryDb(getActivity().getApplicationContext()).addItem(new GoodsItem(goods));
		}
		// Shows any extras whose setters ran before the view existed and returned early because
		// root was null.
		bindExtras();
		return root;
	}

	private void bindGoods(LayoutInflater inflater) {
		if (!TextUtils.isEmpty(goods.getPic())) {
			// The pic field holds comma-separated addresses, so "a.jpg,b.jpg" gives two gallery
			// pages.
			images = goods.getPic().split(",");
		}
		gallery.setAdapter(new GalleryAdapter());
		text(R.id.detail_title, goods.getTitle());
		text(R.id.detail_price, "¥ " + goods.getPrice());
		// An empty market price passes null, which text() hides.
		text(R.id.detail_market_price, TextUtils.isEmpty(goods.getMarketPrice()) ? null : "¥ " + goods.getMarketPrice());
		// A stock of 0 or less shows the zero-stock text instead of a count.
		text(R.id.detail_stock, goods.getStock() > 0 ? getString(R.string.detail_stock, goods.getStock())
				: getString(R.string.storage_count_zero));
		text(R.id.detail_promotion, promotion);
		LinearLayout taocanLayout = (LinearLayout) root.findViewById(R.id.detail_taocan_layout);
		if (goodsType != 21) {
			List<ComboPackage> taocans = goods.getTaocans();
			for (int i = 0; i < taocans.size(); i++) {
				final ComboPackage taocan = taocans.get(i);
				// Passed on as a 1-based index, so the first package opens with index 1.
				final int index = i + 1;
				TextView row = (TextView) inflater.inflate(R.layout.item_detail_row, taocanLayout, false);
				// The package price is divided by 100 for display, so a taocanPrice of 12990
				// reaches the row format as 129.9.
				row.setText(getString(R.string.detail_taocan_row, taocan.getTitle(), taocan.getDetails().size(),
						taocan.getTaocanPrice() / 100f));
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(), GoodTaoCanActivity.class).putExtra("itemId", goods.getItemId())
								.putExtra("taocanId", String.valueOf(taocan.getTaocanId())).putExtra("index", index));
					}
				});
				taocanLayout.addView(row);
			}
		}
		// The block is hidden when no row was added, which covers type 21 and goods with no
		// packages.
		taocanLayout.setVisibility(taocanLayout.getChildCount() == 0 ? View.GONE : View.VISIBLE);
	}

	/** The parts that arrive after the goods, each shown once it is there. */
	private void bindExtras() {
		if (root == null) {
			return;
		}
		if (customerService != null) {
			text(R.id.detail_shop_name, customerService.getShopName());
		}
		if (categoryBrand != null) {
			text(R.id.detail_brand, categoryBrand.getBrandName());
		}
		if (firstComment != null) {
			text(R.id.detail_comment_count, getString(R.string.detail_comment_count, firstComment.getTotalCount()));
			text(R.id.detail_comment_content, firstComment.getComment() == null ? null
					: firstComment.getComment().getName() + ": " + firstComment.getComment().getContent());
		}
		if (activities != null) {
			LinearLayout layout = (LinearLayout) root.findViewById(R.id.detail_activity_layout);
			// The rows are cleared first because bindExtras runs again on every later setter call;
			// without this the activity rows would repeat.
			layout.removeAllViews();
			for (ActivityBean activity : activities) {
				TextView row = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_detail_row, layout, false);
				row.setText(activity.getTitle() + "  " + activity.getDescription());
				layout.addView(row);
			}
			// An empty list hides the block, while a null list leaves the block as it was.
			layout.setVisibility(activities.isEmpty() ? View.GONE : View.VISIBLE);
		}
	}

	/** Sets a text of the page; an empty one hides it. */
	private void text(int id, String value) {
		TextView view = (TextView) root.findViewById(id);
		view.setText(value);
		view.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
	}

	/** The first picture, to share; null before the page is shown. */
	public Bitmap getShareBitmap() {
		// Gallery pages carry their position as their tag, so tag 0 finds the first picture, but
		// only while the pager has that page instantiated.
		ImageView first = gallery == null ? null : (ImageView) gallery.findViewWithTag(0);
		return first == null ? null : BitmapUtils.getViewBitmap(getActivity(), first, R.drawable.pic_goods_loading_tag2);
	}

	@Override
	public void onClick(View v) {
		// Both areas open the lower page by passing 1; with no listener set, the taps do nothing.
		if ((v.getId() == R.id.detail_more || v.getId() == R.id.detail_comment_layout) && switchListener != null) {
			switchListener.onSwitchFirst(1);
		}
	}

	private class GalleryAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView image = new ImageView(container.getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// This tag is what lets getShareBitmap find page 0.
			image.setTag(position);
			ImageLoader.display(images[position], image, R.drawable.pic_goods_loading_tag2);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The full address list and the tapped position go to the viewer, so it opens
					// at the picture that was tapped.
					startActivity(new Intent(getActivity(), ImagePagerActivity.class).putExtra("images", images)
							.putExtra("position", position));
				}
			});
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view added in instantiateItem, which also serves as the page's key
			// object.
			container.removeView((View) object);
		}
	}
}
