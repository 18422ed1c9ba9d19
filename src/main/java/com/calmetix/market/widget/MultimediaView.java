/*
 * Builds a photo grid for one product. The constructor stores the product and immediately calls
 * initView, which picks a layout by the number of photo URLs. For one to nine photos, a dedicated
 * layout supplies that many PreviewImageView slots; each is looked up by id, given its position
 * through setData and filled asynchronously by the shared ImageLoader with the product display
 * options. Any other count, including zero, uses a layout whose container is filled in code with
 * one square thumbnail per photo. Taps are handled by PreviewImageView itself, so this class keeps
 * no state beyond the context and the product.
 */
package com.calmetix.market.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.market.R;
import com.calmetix.market.entitiy.Product;
import com.calmetix.market.utils.DensityUtils;
import com.calmetix.market.utils.ImageLoaderUtil;

public class MultimediaView extends FrameLayout {

	/**
	 * Context used to inflate the layouts, to convert sizes through DensityUtils and to construct
	 * thumbnails in the default branch.
	 */
	private Context mContext;

	/**
	 * Product whose photos list drives the layout choice. Both the product and its photos list
	 * must be non-null before initView runs, because size() is called on the list directly.
	 */
	private Product product;

	/**
	 * This is the only constructor, and no AttributeSet constructor is declared, so the grid is
	 * created in code. The product must be assigned before initView because initView reads it.
	 */
	public MultimediaView(Context context, Product product) {
		super(context);

		mContext = context;
		this.product = product;

		initView();
	}

	/**
	 * Inflates exactly one layout into this FrameLayout and binds it. A second call would attach
	 * another layout beside the first, so it runs once from the constructor.
	 */
	private void initView() {
		// The list size selects the branch. For example, a product with 3 URLs takes case 3 and
		// binds indices 0 to 2, while 0, 10 or more URLs fall to default. Each fixed layout must
		// declare every id its case looks up as a PreviewImageView, otherwise findViewById returns
		// null or the cast fails.
		switch (product.photos.size()) {
		case 1:
			// Inflating with this view as root attaches the inflated tree to it. That is what lets
			// the following findViewById calls, which search this view's children, find the slots.
			LayoutInflater.from(mContext).inflate(
					R.layout.layout_multimedia_photo1, this);
			PreviewImageView iv = (PreviewImageView) findViewById(R.id.layout_meltimedia_photo1_iv_1);
			// setData stores the position and the product, so a tap opens the preview at this
			// photo. The index is 0 because the single slot shows the first and only URL.
			iv.setData(0, product);
			// displayImage starts an asynchronous load into the view and returns at once. The same
			// product options from ImageLoaderUtil are passed for every slot in every branch, so
			// all thumbnails load the same way.
			ImageLoader.getInstance().displayImage(product.photos.get(0), iv,
					ImageLoaderUtil.getProductDisplayOptions());
			break;
		case 2:
			LayoutInflater.from(mContext).inflate(
					R.layout.layout_multimedia_photo2, this);

			// Slot ids end in _1 and _2 but indices start at 0. Id suffix n therefore pairs with
			// photos.get(n - 1) and setData(n - 1).
			PreviewImageView photo2iv1 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo2_iv_1);
			photo2iv1.setData(0, product);
			ImageLoader.getInstance().displayImage(product.photos.get(0),
					photo2iv1, ImageLoaderUtil.getProductDisplayOptions());

			// The second slot binds index 1. Each slot gets its own index so the preview opens on
			// the tapped photo rather than always on the first.
			PreviewImageView photo2iv2 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo2_iv_2);
			photo2iv2.setData(1, product);
			ImageLoader.getInstance().displayImage(product.photos.get(1),
					photo2iv2, ImageLoaderUtil.getProductDisplayOptions());

			break;

		case 3:
			LayoutInflater.from(mContext).inflate(
					R.layout.layout_multimedia_photo3, this);

			// Same pattern for three photos. For example, photo3iv3 gets index 2 and
			// photos.get(2), the last element of a three-item list.
			PreviewImageView photo3iv1 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo3_iv_1);
			photo3iv1.setData(0, product);
			ImageLoader.getInstance().displayImage(product.photos.get(0),
					photo3iv1, ImageLoaderUtil.getProductDisplayOptions());

			PreviewImageView photo3iv2 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo3_iv_2);
			photo3iv2.setData(1, product);
			ImageLoader.getInstance().displayImage(product.photos.get(1),
					photo3iv2, ImageLoaderUtil.getProductDisplayOptions());

			PreviewImageView photo3iv3 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo3_iv_3);
			photo3iv3.setData(2, product);
			ImageLoader.getInstance().displayImage(product.photos.get(2),
					photo3iv3, ImageLoaderUtil.getProductDisplayOptions());

			break;
		case 4:
			// For four photos the indices run 0 to 3. Reading photos.get(3) is within range only
			// because this case is reached when the list holds exactly four elements.
			LayoutInflater.from(mContext).inflate(
					R.layout.layout_multimedia_photo4, this);

			PreviewImageView photo4iv1 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo4_iv_1);
			photo4iv1.setData(0, product);
			ImageLoader.getInstance().displayImage(product.photos.get(0),
					photo4iv1, ImageLoaderUtil.getProductDisplayOptions());

			PreviewImageView photo4iv2 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo4_iv_2);
			photo4iv2.setData(1, product);
			ImageLoader.getInstance().displayImage(product.photos.get(1),
					photo4iv2, ImageLoaderUtil.getProductDisplayOptions());

			PreviewImageView photo4iv3 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo4_iv_3);
			photo4iv3.setData(2, product);
			ImageLoader.getInstance().displayImage(product.photos.get(2),
					photo4iv3, ImageLoaderUtil.getProductDisplayOptions());

			PreviewImageView photo4iv4 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo4_iv_4);
			photo4iv4.setData(3, product);
			ImageLoader.getInstance().displayImage(product.photos.get(3),
					photo4iv4, ImageLoaderUtil.getProductDisplayOptions());

			break;
		case 5:
			// Five slots with indices 0 to 4. Nothing iterates over the layout's children here, so
			// adding a slot to a layout also needs a matching findViewById, setData and
			// displayImage block.
			LayoutInflater.from(mContext).inflate(
					R.layout.layout_multimedia_photo5, this);

			PreviewImageView photo5iv1 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo5_iv_1);
			photo5iv1.setData(0, product);
			ImageLoader.getInstance().displayImage(product.photos.get(0),
					photo5iv1, ImageLoaderUtil.getProductDisplayOptions());

			PreviewImageView photo5iv2 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo5_iv_2);
			photo5iv2.setData(1, product);
			ImageLoader.getInstance().displayImage(product.photos.get(1),
					photo5iv2, ImageLoaderUtil.getProductDisplayOptions());

			PreviewImageView photo5iv3 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo5_iv_3);
			photo5iv3.setData(2, product);
			ImageLoader.getInstance().displayImage(product.photos.get(2),
					photo5iv3, ImageLoaderUtil.getProductDisplayOptions());

			PreviewImageView photo5iv4 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo5_iv_4);
			photo5iv4.setData(3, product);
			ImageLoader.getInstance().displayImage(product.photos.get(3),
					photo5iv4, ImageLoaderUtil.getProductDisplayOptions());

			PreviewImageView photo5iv5 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo5_iv_5);
			photo5iv5.setData(4, product);
			ImageLoader.getInstance().displayImage(product.photos.get(4),
					photo5iv5, ImageLoaderUtil.getProductDisplayOptions());

			break;
		case 6:
			// For six photos, the case label, the number of slots in the layout and the highest
			// index (5) must agree. Otherwise get throws IndexOutOfBoundsException or a slot stays
			// empty.
			LayoutInflater.from(mContext).inflate(
					R.layout.layout_multimedia_photo6, this);

			PreviewImageView photo6iv1 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo6_iv_1);
			photo6iv1.setData(0, product);
			ImageLoader.getInstance().displayImage(product.photos.get(0),
					photo6iv1, ImageLoaderUtil.getProductDisplayOptions());

			PreviewImageView photo6iv2 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo6_iv_2);
			photo6iv2.setData(1, product);
			ImageLoader.getInstance().displayImage(product.photos.get(1),
					photo6iv2, ImageLoaderUtil.getProductDisplayOptions());

			PreviewImageView photo6iv3 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo6_iv_3);
			photo6iv3.setData(2, product);
			ImageLoader.getInstance().displayImage(product.photos.get(2),
					photo6iv3, ImageLoaderUtil.getProductDisplayOptions());

			PreviewImageView photo6iv4 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo6_iv_4);
			photo6iv4.setData(3, product);
			ImageLoader.getInstance().displayImage(product.photos.get(3),
					photo6iv4, ImageLoaderUtil.getProductDisplayOptions());

			PreviewImageView photo6iv5 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo6_iv_5);
			photo6iv5.setData(4, product);
			ImageLoader.getInstance().displayImage(product.photos.get(4),
					photo6iv5, ImageLoaderUtil.getProductDisplayOptions());

			PreviewImageView photo6iv6 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo6_iv_6);
			photo6iv6.setData(5, product);
			ImageLoader.getInstance().displayImage(product.photos.get(5),
					photo6iv6, ImageLoaderUtil.getProductDisplayOptions());

			break;
		case 7:
			// Seven photos. The case label alone ties this count to layout_multimedia_photo7, so
			// renaming ids in that layout requires editing these seven lookups.
			LayoutInflater.from(mContext).inflate(
					R.layout.layout_multimedia_photo7, this);

			PreviewImageView photo7iv1 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo7_iv_1);
			photo7iv1.setData(0, product);
			ImageLoader.getInstance().displayImage(product.photos.get(0),
					photo7iv1, ImageLoaderUtil.getProductDisplayOptions());

			PreviewImageView photo7iv2 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo7_iv_2);
			photo7iv2.setData(1, product);
			ImageLoader.getInstance().displayImage(product.photos.get(1),
					photo7iv2, ImageLoaderUtil.getProductDisplayOptions());

			PreviewImageView photo7iv3 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo7_iv_3);
			photo7iv3.setData(2, product);
			ImageLoader.getInstance().displayImage(product.photos.get(2),
					photo7iv3, ImageLoaderUtil.getProductDisplayOptions());

			PreviewImageView photo7iv4 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo7_iv_4);
			photo7iv4.setData(3, product);
			ImageLoader.getInstance().displayImage(product.photos.get(3),
					photo7iv4, ImageLoaderUtil.getProductDisplayOptions());

			PreviewImageView photo7iv5 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo7_iv_5);
			photo7iv5.setData(4, product);
			ImageLoader.getInstance().displayImage(product.photos.get(4),
					photo7iv5, ImageLoaderUtil.getProductDisplayOptions());

			PreviewImageView photo7iv6 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo7_iv_6);
			photo7iv6.setData(5, product);
			ImageLoader.getInstance().displayImage(product.photos.get(5),
					photo7iv6, ImageLoaderUtil.getProductDisplayOptions());

			PreviewImageView photo7iv7 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo7_iv_7);
			photo7iv7.setData(6, product);
			ImageLoader.getInstance().displayImage(product.photos.get(6),
					photo7iv7, ImageLoaderUtil.getProductDisplayOptions());

			break;
		case 8:
			// Eight photos with indices 0 to 7. The URL at position i always goes to the slot
			// whose id suffix is i + 1, so the slot order follows the order of URLs in photos.
			LayoutInflater.from(mContext).inflate(
					R.layout.layout_multimedia_photo8, this);

			PreviewImageView photo8iv1 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo8_iv_1);
			photo8iv1.setData(0, product);
			ImageLoader.getInstance().displayImage(product.photos.get(0),
					photo8iv1, ImageLoaderUtil.getProductDisplayOptions());

			PreviewImageView photo8iv2 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo8_iv_2);
			photo8iv2.setData(1, product);
			ImageLoader.getInstance().displayImage(product.photos.get(1),
					photo8iv2, ImageLoaderUtil.getProductDisplayOptions());

			PreviewImageView photo8iv3 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo8_iv_3);
			photo8iv3.setData(2, product);
			ImageLoader.getInstance().displayImage(product.photos.get(2),
					photo8iv3, ImageLoaderUtil.getProductDisplayOptions());

			PreviewImageView photo8iv4 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo8_iv_4);
			photo8iv4.setData(3, product);
			ImageLoader.getInstance().displayImage(product.photos.get(3),
					photo8iv4, ImageLoaderUtil.getProductDisplayOptions());

			PreviewImageView photo8iv5 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo8_iv_5);
			photo8iv5.setData(4, product);
			ImageLoader.getInstance().displayImage(product.photos.get(4),
					photo8iv5, ImageLoaderUtil.getProductDisplayOptions());

			PreviewImageView photo8iv6 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo8_iv_6);
			photo8iv6.setData(5, product);
			ImageLoader.getInstance().displayImage(product.photos.get(5),
					photo8iv6, ImageLoaderUtil.getProductDisplayOptions());

			PreviewImageView photo8iv7 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo8_iv_7);
			photo8iv7.setData(6, product);
			ImageLoader.getInstance().displayImage(product.photos.get(6),
					photo8iv7, ImageLoaderUtil.getProductDisplayOptions());

			PreviewImageView photo8iv8 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo8_iv_8);
			photo8iv8.setData(7, product);
			ImageLoader.getInstance().displayImage(product.photos.get(7),
					photo8iv8, ImageLoaderUtil.getProductDisplayOptions());

			break;
		case 9:
			// Nine is the largest count with a fixed layout. A tenth URL sends the product to the
			// default branch instead.
			LayoutInflater.from(mContext).inflate(
					R.layout.layout_multimedia_photo9, this);

			PreviewImageView photo9iv1 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo9_iv_1);
			photo9iv1.setData(0, product);
			ImageLoader.getInstance().displayImage(product.photos.get(0),
					photo9iv1, ImageLoaderUtil.getProductDisplayOptions());

			PreviewImageView photo9iv2 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo9_iv_2);
			photo9iv2.setData(1, product);
			ImageLoader.getInstance().displayImage(product.photos.get(1),
					photo9iv2, ImageLoaderUtil.getProductDisplayOptions());

			PreviewImageView photo9iv3 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo9_iv_3);
			photo9iv3.setData(2, product);
			ImageLoader.getInstance().displayImage(product.photos.get(2),
					photo9iv3, ImageLoaderUtil.getProductDisplayOptions());

			PreviewImageView photo9iv4 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo9_iv_4);
			photo9iv4.setData(3, product);
			ImageLoader.getInstance().displayImage(product.photos.get(3),
					photo9iv4, ImageLoaderUtil.getProductDisplayOptions());

			PreviewImageView photo9iv5 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo9_iv_5);
			photo9iv5.setData(4, product);
			ImageLoader.getInstance().displayImage(product.photos.get(4),
					photo9iv5, ImageLoaderUtil.getProductDisplayOptions());

			PreviewImageView photo9iv6 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo9_iv_6);
			photo9iv6.setData(5, product);
			ImageLoader.getInstance().displayImage(product.photos.get(5),
					photo9iv6, ImageLoaderUtil.getProductDisplayOptions());

			PreviewImageView photo9iv7 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo9_iv_7);
			photo9iv7.setData(6, product);
			ImageLoader.getInstance().displayImage(product.photos.get(6),
					photo9iv7, ImageLoaderUtil.getProductDisplayOptions());

			PreviewImageView photo9iv8 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo9_iv_8);
			photo9iv8.setData(7, product);
			ImageLoader.getInstance().displayImage(product.photos.get(7),
					photo9iv8, ImageLoaderUtil.getProductDisplayOptions());

			PreviewImageView photo9iv9 = (PreviewImageView) findViewById(R.id.layout_multimedia_photo9_iv_9);
			photo9iv9.setData(8, product);
			ImageLoader.getInstance().displayImage(product.photos.get(8),
					photo9iv9, ImageLoaderUtil.getProductDisplayOptions());

			break;
		// Reached for 0 photos or for 10 and more. The slots are built in code, so any count
		// works: 12 URLs yield 12 thumbnails with indices 0 to 11, while an empty list leaves the
		// container empty.
		default:
			LayoutInflater.from(mContext).inflate(
					R.layout.layout_multimedia_photo10, this);

			LinearLayout llmPhotos = (LinearLayout) findViewById(R.id.multmedia_10_ll_photos);
			// Clears any children the layout itself places in the container. Only the generated
			// thumbnails remain, so child position i matches photo index i.
			llmPhotos.removeAllViews();
			for (int i = 0; i < product.photos.size(); i++) {
				// The one-argument constructor still installs the tap handler that opens the
				// preview, so thumbnails built in code behave like the fixed slots.
				PreviewImageView imageView = new PreviewImageView(mContext);
				ImageLoader.getInstance().displayImage(product.photos.get(i),
						imageView, ImageLoaderUtil.getProductDisplayOptions());
				// CENTER_CROP fills the fixed square by cropping rather than leaving bars around
				// photos of other proportions.
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Every thumbnail is square: its width and height both come from
				// DensityUtils.dp2px(mContext, 100). The right margin from dp2px(mContext, 5)
				// spaces neighbours apart.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						DensityUtils.dp2px(mContext, 100),
						DensityUtils.dp2px(mContext, 100));
				lp.rightMargin = DensityUtils.dp2px(mContext, 5);
				// setData receives the loop index, so the child at position i opens the preview at
				// photos.get(i).
				imageView.setData(i, product);
				llmPhotos.addView(imageView, lp);
			}

			break;
		}
	}
}
