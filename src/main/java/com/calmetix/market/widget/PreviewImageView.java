/*
 * Opens the product preview screen when the image is tapped. Every constructor installs the click
 * handler, and setData supplies the product and position that the handler sends as the extras
 * "product" and "viewIndex".
 */
package com.calmetix.market.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.calmetix.market.entitiy.Product;
import com.calmetix.market.ui.ProductPreviewActivity;

public class PreviewImageView extends ImageView {

	private Context mContext;

	private int index;
	private Product product;

	public PreviewImageView(Context context) {
		super(context);
		mContext = context;
		setEvent();
	}

	public PreviewImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		setEvent();
	}

	public PreviewImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		setEvent();
	}

	public void setData(int index, Product product) {
		this.index = index;
		this.product = product;
	}

	private void setEvent() {
		this.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Relies on setData having run first. A null or empty photo list makes the tap do
				// nothing instead of opening an empty preview.
				if (product.photos == null || product.photos.size() == 0) {
					return;
				}
				// The stored context launches the activity, and viewIndex tells it which photo of
				// the product to show first.
				Intent intent = new Intent(mContext, ProductPreviewActivity.class);
				intent.putExtra("product", product);
				intent.putExtra("viewIndex", index);
				mContext.startActivity(intent);
			}
		});
	}
}
