/*
 * Shows one media slot. With an Image, it displays the image from a local file or a remote URL and
 * shows a cancel button; without one, it leaves the layout's default visibility untouched. Each
 * constructor stores the listeners and any image, then calls initView to inflate and fill the
 * views before setEvent wires the clicks, so the views exist when the handlers are attached. Taps
 * on the container go to the click callback. Taps on the cancel icon hand the stored image and
 * this view to the cancel callback.
 */
package com.calmetix.market.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.market.R;
import com.calmetix.market.entitiy.Image;

public class MultiMediaSelectorView extends LinearLayout {

	private Context mContext;
	private boolean isClick = true;
	private Image image;
	private OnCancelListener mOnCancelListener;
	private OnClickListener mOnClickListener;
	private int showType = 0;// 0本地 1网络

	private RelativeLayout multi_media_rl_container;
	private TextView multi_media_tv_main;
	private TextView multi_media_tv_add;
	private ImageView multi_media_iv_cancel;
	private ImageView multi_media_iv_add;
	private ImageView multi_media_iv_img;

	public MultiMediaSelectorView(Context context, int showType, Image image,
			OnClickListener onClickListener, OnCancelListener onCancelListener) {
		super(context);

		this.image = image;
		this.mContext = context;
		this.mOnClickListener = onClickListener;
		this.mOnCancelListener = onCancelListener;
		this.showType = showType;
		initView();
		setEvent();
	}

	/**
	 * Builds an empty slot. The image field is never assigned here, so initView skips the preview
	 * branch and the cancel callback later receives null as its image.
	 */
	public MultiMediaSelectorView(Context context, int type,
			OnClickListener onClickListener, OnCancelListener onCancelListener) {
		super(context);

		this.mContext = context;
		this.mOnClickListener = onClickListener;
		this.mOnCancelListener = onCancelListener;
		this.showType = type;
		initView();
		setEvent();
	}

	private void initView() {
		LayoutInflater.from(mContext).inflate(
				R.layout.view_multi_media, this, true);

		multi_media_rl_container = (RelativeLayout) findViewById(R.id.multi_media_rl_container);
		multi_media_tv_main = (TextView) findViewById(R.id.multi_media_tv_main);
		multi_media_tv_add = (TextView) findViewById(R.id.multi_media_tv_add);
		multi_media_iv_cancel = (ImageView) findViewById(R.id.multi_media_iv_cancel);
		multi_media_iv_add = (ImageView) findViewById(R.id.multi_media_iv_add);
		multi_media_iv_img = (ImageView) findViewById(R.id.multi_media_iv_img);

		// Only a non-null image switches the slot to preview mode. showType 0 decodes imagePath
		// from disk; decodeFile yields null for an unreadable file, which leaves the view with no
		// bitmap. Any other value hands imageUrl to ImageLoader.
		if (image != null) {
			if (showType == 0) {
				Bitmap bitmap = BitmapFactory.decodeFile(image.imagePath);
				multi_media_iv_img.setImageBitmap(bitmap);
			} else {
				ImageLoader.getInstance().displayImage(image.imageUrl,
						multi_media_iv_img);
			}

			// In preview mode the cancel icon is shown and both add widgets are hidden, so the
			// slot offers removal instead of adding.
			multi_media_iv_cancel.setVisibility(VISIBLE);
			multi_media_iv_add.setVisibility(GONE);
			multi_media_tv_add.setVisibility(GONE);
		}
	}

	private void setEvent() {
		// View.OnClickListener is spelled out because the nested OnClickListener interface hides
		// the inherited one inside this class. The null checks let either callback be left unset.
		multi_media_rl_container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnClickListener != null) {
					mOnClickListener.onClick();
				}
			}
		});

		multi_media_iv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnCancelListener != null) {
					mOnCancelListener.onCancel(image,
							MultiMediaSelectorView.this);
				}
			}
		});
	}

	/**
	 * This overloads View.setOnClickListener rather than overriding it, because the parameter is
	 * the nested interface. It replaces the callback the container tap calls.
	 */
	public void setOnClickListener(OnClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
	}

	public void setOnCancelListener(OnCancelListener mOnCancelListener) {
		this.mOnCancelListener = mOnCancelListener;
	}

	public interface OnClickListener {
		public void onClick();
	}

	public interface OnCancelListener {
		public void onCancel(Image image, View view);
	}
}
