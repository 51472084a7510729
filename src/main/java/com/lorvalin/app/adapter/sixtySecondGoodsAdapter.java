/*
 * Builds each page fresh from item_sixty_goods for the goods at the position modulo the list size,
 * so in loop mode many positions show the same goods. Taps on the picture or name send the goods'
 * item id to the listener, and the rob button sends the item with the button. The listener is read
 * at tap time, so one set after pages exist still receives the taps.
 */
package com.lorvalin.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.listener.SixtyItemClickListener;
import com.lorvalin.app.mode.SixtyItem;
import com.lorvalin.app.util.ImageLoader;

import java.util.List;

/**
 * The goods of the running flash-sale round, a page each (item_sixty_goods): picture and name open
 * the goods, the rob button robs it; with infinite loop the pages go round.
 */
public class sixtySecondGoodsAdapter extends PagerAdapter {

	/**
	 * In loop mode the page count is the goods count times this; for example, 3 goods give 3000
	 * pages.
	 */
	private static final int LOOP_PAGES = 1000;

	private final Context context;
	private final List<?> goods;
	private boolean infiniteLoop;
	private SixtyItemClickListener listener;

	public sixtySecondGoodsAdapter(Context context, List<?> goods) {
		this.context = context;
		this.goods = goods;
	}

	public sixtySecondGoodsAdapter setInfiniteLoop(boolean infiniteLoop) {
		this.infiniteLoop = infiniteLoop;
		return this;
	}

	public void setListener(SixtyItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// An empty list gives 0 pages even in loop mode, which keeps instantiateItem from taking a
		// position modulo zero.
		return infiniteLoop && !goods.isEmpty() ? goods.size() * LOOP_PAGES : goods.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The modulo maps a loop position back to a goods; for example, position 7 with 3 goods
		// shows goods 1.
		final SixtyItem item = (SixtyItem) goods.get(position % goods.size());
		View page = LayoutInflater.from(context).inflate(R.layout.item_sixty_goods, container, false);
		ImageView pic = (ImageView) page.findViewById(R.id.sixty_goods_pic);
		ImageLoader.display(item.getUrl(), pic, R.drawable.imagedefault);
		((TextView) page.findViewById(R.id.sixty_goods_name)).setText(item.getName());
		((TextView) page.findViewById(R.id.sixty_goods_price)).setText("¥" + item.getPrice());
		((TextView) page.findViewById(R.id.sixty_goods_old_price)).setText("¥" + item.getOldPrice());
		final ImageView rob = (ImageView) page.findViewById(R.id.sixty_goods_rob);
		// A goods that can't be bought shows the disabled picture, and its button takes no taps.
		rob.setImageResource(item.isCanBuy() ? R.drawable.btn_rob : R.drawable.btn_buy_not);
		rob.setEnabled(item.isCanBuy());
		View.OnClickListener open = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(item.getItemId());
				}
			}
		};
		pic.setOnClickListener(open);
		page.findViewById(R.id.sixty_goods_name).setOnClickListener(open);
		rob.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemBuy(item, rob);
				}
			}
		});
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
