/*
 * Single-choice price filter with four rows. onCreate reads a priceId argument, initView
 * preselects row 1 to 4 from it, and onClick toggles rows so that at most one is selected and only
 * the selected row shows its image. The choice is kept in selectedPrice, read through
 * getSelectedPrice, and is an empty string when nothing is chosen.
 */
package com.lorvalin.app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvalin.app.R;

/**
 * 废弃。
 */
@Deprecated
public class PriceFilterFragment extends BaseFragment {

	/**
	 * selectedLayout and selectedImage point at the currently selected row and its image, or are
	 * null; onClick uses them to clear the previous choice.
	 */
	private RelativeLayout selectedLayout;
	private RelativeLayout priceOneLayout;
	private RelativeLayout priceTwoLayout;
	private RelativeLayout priceThreeLayout;
	private RelativeLayout priceFourLayout;

	private ImageView selectedImage;
	private ImageView priceOneImage;
	private ImageView priceTwoImage;
	private ImageView priceThreeImage;
	private ImageView priceFourImage;

	/**
	 * Holds the tag text of the selected row, or the priceId argument after initView, and is empty
	 * when none is chosen.
	 */
	private String selectedPrice = "";
	private String priceIdArg = "";

	public String getSelectedPrice() {
		return selectedPrice;
	}

	public void setSelectedPrice(String selectedPrice) {
		this.selectedPrice = selectedPrice;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			priceIdArg = bundle.getString("priceId");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_price_filter, null);
		initView(rootView);
		return rootView;
	}

	public void initView(View rootView) {
		rootView.findViewById(R.id.arrow_imageView).setOnClickListener(this);
		((TextView) rootView.findViewById(R.id.top_sort_tv)).setText("价格");
		priceOneLayout = (RelativeLayout) rootView.findViewById(R.id.priceone_textView);
		priceOneLayout.setOnClickListener(this);
		priceTwoLayout = (RelativeLayout) rootView.findViewById(R.id.pricetwo_textView);
		priceTwoLayout.setOnClickListener(this);
		priceThreeLayout = (RelativeLayout) rootView.findViewById(R.id.pricethree_textView);
		priceThreeLayout.setOnClickListener(this);
		priceFourLayout = (RelativeLayout) rootView.findViewById(R.id.pricefour_textView);
		priceFourLayout.setOnClickListener(this);
		priceOneImage = (ImageView) rootView.findViewById(R.id.priceone_image);
		priceTwoImage = (ImageView) rootView.findViewById(R.id.pricetwo_image);
		priceThreeImage = (ImageView) rootView.findViewById(R.id.pricethree_image);
		priceFourImage = (ImageView) rootView.findViewById(R.id.pricefour_image);

		// A non-empty priceId must be numeric or Integer.parseInt throws; values other than 1 to 4
		// select no row but still become selectedPrice.
		if (!TextUtils.isEmpty(priceIdArg)) {
			selectedPrice = priceIdArg;
			switch (Integer.parseInt(priceIdArg)) {
			case 1:
				priceOneLayout.setSelected(true);
				selectedLayout = priceOneLayout;
				priceOneImage.setVisibility(View.VISIBLE);
				selectedImage = priceOneImage;
				break;
			case 2:
				priceTwoLayout.setSelected(true);
				selectedLayout = priceTwoLayout;
				priceTwoImage.setVisibility(View.VISIBLE);
				selectedImage = priceTwoImage;
				break;
			case 3:
				priceThreeLayout.setSelected(true);
				selectedLayout = priceThreeLayout;
				priceThreeImage.setVisibility(View.VISIBLE);
				selectedImage = priceThreeImage;
				break;
			case 4:
				priceFourLayout.setSelected(true);
				selectedLayout = priceFourLayout;
				priceFourImage.setVisibility(View.VISIBLE);
				selectedImage = priceFourImage;
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.priceone_textView:
			// Each row case handles only its own image and reads isSelected before the selection
			// changes below: a selected row hides its image, and any other row hides the previous
			// image and shows its own.
			if (v.isSelected()) {
				priceOneImage.setVisibility(View.GONE);
				selectedImage = null;
			} else {
				if (selectedImage != null) {
					selectedImage.setVisibility(View.GONE);
				}
				priceOneImage.setVisibility(View.VISIBLE);
				selectedImage = priceOneImage;
			}
			break;
		case R.id.pricetwo_textView:
			if (v.isSelected()) {
				priceTwoImage.setVisibility(View.GONE);
				selectedImage = null;
			} else {
				if (selectedImage != null) {
					selectedImage.setVisibility(View.GONE);
				}
				priceTwoImage.setVisibility(View.VISIBLE);
				selectedImage = priceTwoImage;
			}
			break;
		case R.id.pricethree_textView:
			if (v.isSelected()) {
				priceThreeImage.setVisibility(View.GONE);
				selectedImage = null;
			} else {
				if (selectedImage != null) {
					selectedImage.setVisibility(View.GONE);
				}
				priceThreeImage.setVisibility(View.VISIBLE);
				selectedImage = priceThreeImage;
			}
			break;
		case R.id.pricefour_textView:
			if (v.isSelected()) {
				priceFourImage.setVisibility(View.GONE);
				selectedImage = null;
			} else {
				if (selectedImage != null) {
					selectedImage.setVisibility(View.GONE);
				}
				priceFourImage.setVisibility(View.VISIBLE);
				selectedImage = priceFourImage;
			}
			break;
		default:
			// Only the price rows (RelativeLayouts with a price tag) are chosen; the arrow is not one.
			return;
		}
		// The selection is updated only after the image switch, so both halves see the same state
		// from before the click; swapping the order would invert the image logic.
		if (v.isSelected()) {
			v.setSelected(false);
			selectedLayout = null;
			selectedPrice = "";
		} else {
			if (selectedLayout != null) {
				selectedLayout.setSelected(false);
			}
			v.setSelected(true);
			selectedLayout = (RelativeLayout) v;
			// The new value is the row's tag as text, so each row's tag has to hold its price id;
			// String.valueOf turns a missing tag into "null".
			selectedPrice = String.valueOf(v.getTag());
		}
	}

}
