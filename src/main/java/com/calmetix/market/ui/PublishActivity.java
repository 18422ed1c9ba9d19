/*
 * Runs the form for putting a product up for sale: it either creates a new listing or, when
 * started with edit_mode 1 and a parcelled Product, modifies that one. initView relies on initData
 * having set mEditMode and mProduct, then fills the views from the product or from a stored or
 * detected location. After that, click handlers and onActivityResult write each choice into
 * mProduct, into the added and removed photo lists, and into the video path fields. The OK button
 * runs checkForm, uploads a newly chosen video through UploadFileTask when needed, may offer to
 * save the location as the default, and then postRequest sends everything as a flat string map,
 * with new photos as file parts. A successful response posts a MessageEvent on EventBus and closes
 * the screen.
 */
package com.calmetix.market.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.market.MyApplication;
import com.calmetix.market.R;
import com.calmetix.market.common.InputLengthFilter;
import com.calmetix.market.common.map.LocationUtils;
import com.calmetix.market.common.map.location.AbsLocationManager;
import com.calmetix.market.common.map.location.LocationInfo;
import com.calmetix.market.common.map.location.LocationManagerFactory;
import com.calmetix.market.common.map.location.MLocationListener;
import com.calmetix.market.common.volley.request.ResponseListener;
import com.calmetix.market.entitiy.Category;
import com.calmetix.market.entitiy.FileItem;
import com.calmetix.market.entitiy.Image;
import com.calmetix.market.entitiy.ImageItem;
import com.calmetix.market.entitiy.Location;
import com.calmetix.market.entitiy.MessageEvent;
import com.calmetix.market.entitiy.Product;
import com.calmetix.market.net.NetApi;
import com.calmetix.market.ui.fragment.CustomDialogFragment;
import com.calmetix.market.ui.fragment.ListDialogFragment;
import com.calmetix.market.ui.fragment.LoadingDialogFragment;
import com.calmetix.market.ui.fragment.SetUpdateTimeDialogFragment;
import com.calmetix.market.ui.fragment.UploadDialogFragment;
import com.calmetix.market.utils.CachePathUtil;
import com.calmetix.market.utils.CommonUtils;
import com.calmetix.market.utils.EmojiParser;
import com.calmetix.market.utils.ImageLoaderUtil;
import com.calmetix.market.utils.ImageUtils;
import com.calmetix.market.utils.LogUtils;
import com.calmetix.market.utils.ParseEmojiMsgUtil;
import com.calmetix.market.utils.SharedPreferencesUtils;
import com.calmetix.market.utils.ToastUtil;
import com.calmetix.market.utils.UploadFileUtil;
import com.calmetix.market.widget.MultiMediaSelectorView;
import com.calmetix.market.widget.PriceDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishActivity extends BaseActivity {

	private TextView publish_tv_price, publish_et_desc, publish_tv_category, publish_et_title,
			publish_tv_original_price, publish_tv_location, publish_tv_money_type, publish_tv_status,
			publish_tv_update_time;
	private LinearLayout publish_ll_price, publish_ll_category, publish_ll_status;
	private GridLayout publish_gl_container;
	private Button publish_btn_ok;
	private RadioGroup publish_rg_group;
	private RadioButton publish_rbtn_free_postage, publish_rbtn_postage;
	private EditText publish_et_postage, publish_et_standard;

	/**
	 * Request codes handed to startActivityForResult and matched again in onActivityResult to
	 * decide how the returned Intent is read.
	 */
	private final static int REQUEST_OPTION_PHOTO = 1000;
	private final static int REQUEST_OPTION_CATEGORY = 1001;
	private final static int REQUEST_OPTION_LOCATION = 1002;
	private final static int REQUEST_CODE_SHOOT_VIDEO = 1003;
	private final static int REQUEST_CODE_VIDEO_ALBUM = 1004;

	private PriceDialog dialog;
	private Product mProduct = null;
	private ListDialogFragment mMoneyListDialogFragment;
	private ListDialogFragment mStatusListDialogFragment;
	private LoadingDialogFragment dialogFragment;
	private CustomDialogFragment customDialogFragment;

	/**
	 * 0 creates a new product and 1 edits the parcelled one. It decides how location is set, how
	 * many photos may still be picked, which fields are sent and which URL is posted to.
	 */
	private int mEditMode = 0;

	// 记录新增和删除的图片
	private List<String> mAddPhotoList;
	/**
	 * URLs of the product's existing photos that the user removed, sent comma-joined as
	 * drop_photos in edit mode only.
	 */
	private List<String> mRemovePhotoList;
	private ListDialogFragment mVideoListDialogFragment;
	private ImageView publish_iv_video_cancel, publish_iv_video_thumb;
	private RelativeLayout publish_rl_video_add;
	/**
	 * True after a video is shot, picked or removed, and set back to false once the upload
	 * succeeds, so a later submit posts the server's paths without uploading again.
	 */
	private boolean videoChanged = false;

	private UploadFileTask uploadFileTask;

	/**
	 * Local file paths of the chosen video and its PNG thumbnail until the upload succeeds, then
	 * the paths the server returned; an empty string means no new video.
	 */
	private String videoTmpPath = "", thumbTmpPath = "";
	private UploadDialogFragment uploadDialogFragment;

	private SetUpdateTimeDialogFragment mUpdateTimeDialogFragment;
	private String[] mWeekArr = null;
	/**
	 * Twenty-four hour labels read as mTimeArr[updateHour - 1], so updateHour 1 shows "01 : 00"
	 * and 24 shows "24 : 00".
	 */
	private String[] mTimeArr = new String[] { "01 : 00", "02 : 00", "03 : 00", "04 : 00", "05 : 00", "06 : 00",
			"07 : 00", "08 : 00", "09 : 00", "10 : 00", "11 : 00", "12 : 00", "13 : 00", "14 : 00", "15 : 00",
			"16 : 00", "17 : 00", "18 : 00", "19 : 00", "20 : 00", "21 : 00", "22 : 00", "23 : 00", "24 : 00" };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Uses the base class overload that also takes the layout to inflate.
		super.onCreate(savedInstanceState, R.layout.activity_publish);

	}

	@Override
	public void initData() {
		// mProduct is assigned only when extras exist: edit_mode 1 takes the parcelled product,
		// and any other value starts from an empty Product.
		if (getIntent().getExtras() != null) {
			mEditMode = getIntent().getExtras().getInt("edit_mode");
			if (mEditMode == 1) {
				mProduct = getIntent().getExtras().getParcelable("product");
			} else {
				mProduct = new Product();
			}

		}
		// Starts with week_7 and then week_1 to week_6, so mWeekArr[updateDay - 1] maps updateDay
		// 1 to week_7 and updateDay 7 to week_6.
		mWeekArr = new String[]{mContext.getString(R.string.week_7), mContext.getString(R.string.week_1),
				mContext.getString(R.string.week_2), mContext.getString(R.string.week_3),
				mContext.getString(R.string.week_4), mContext.getString(R.string.week_5),
				mContext.getString(R.string.week_6)};
	}

	@Override
	public void initView() {
		publish_gl_container = (GridLayout) findViewById(R.id.publish_gl_container);
		publish_ll_price = (LinearLayout) findViewById(R.id.publish_ll_price);
		publish_tv_price = (TextView) findViewById(R.id.publish_tv_price);
		publish_et_desc = (TextView) findViewById(R.id.publish_et_desc);
		publish_tv_category = (TextView) findViewById(R.id.publish_tv_category);
		publish_et_title = (TextView) findViewById(R.id.publish_et_title);
		publish_tv_original_price = (TextView) findViewById(R.id.publish_tv_original_price);
		publish_ll_category = (LinearLayout) findViewById(R.id.publish_ll_category);
		publish_btn_ok = (Button) findViewById(R.id.publish_btn_ok);
		publish_tv_location = (TextView) findViewById(R.id.publish_tv_location);
		publish_tv_money_type = (TextView) findViewById(R.id.publish_tv_money_type);
		publish_tv_status = (TextView) findViewById(R.id.publish_tv_status);
		publish_ll_status = (LinearLayout) findViewById(R.id.publish_ll_status);
		publish_rg_group = (RadioGroup) findViewById(R.id.publish_rg_group);
		publish_rbtn_free_postage = (RadioButton) findViewById(R.id.publish_rbtn_free_postage);
		publish_rbtn_postage = (RadioButton) findViewById(R.id.publish_rbtn_postage);
		publish_et_postage = (EditText) findViewById(R.id.publish_et_postage);
		publish_et_standard = (EditText) findViewById(R.id.publish_et_standard);
		publish_iv_video_cancel = (ImageView) findViewById(R.id.publish_iv_video_cancel);
		publish_iv_video_thumb = (ImageView) findViewById(R.id.publish_iv_video_thumb);
		publish_rl_video_add = (RelativeLayout) findViewById(R.id.publish_rl_video_add);
		publish_tv_update_time = (TextView) findViewById(R.id.publish_tv_update_time);
		
		// Caps the title at 100, the description at 500 and the specifications at 50; how length
		// is counted is up to InputLengthFilter.
		publish_et_title.setFilters(new InputFilter[] { new InputLengthFilter(100) });
		publish_et_desc.setFilters(new InputFilter[] { new InputLengthFilter(500) });
		publish_et_standard.setFilters(new InputFilter[] { new InputLengthFilter(50) });

		// Auto Detect Location
		// if mEditMode is 0, apply the location stored in SharedPreferences to
		// mProduct. If SharedPreferences has no stored location, detect the
		// location automatically
		if (mEditMode == 0) {
			// A location saved earlier as the default wins; auto-detection runs only when none is
			// stored.
			if (SharedPreferencesUtils.readLocation(mContext) != null) {
				mProduct.location = SharedPreferencesUtils.readLocation(mContext);
				publish_tv_location.setText(mProduct.location.address);
			} else {
				// Detection starts only if GPS is on; otherwise the field just asks the user to
				// tap and pick a location.
				if (LocationUtils.isGpsOpen(mContext)) {
					final AbsLocationManager locationManager = LocationManagerFactory.create(mContext,
							CommonUtils.locationMode(mContext));
					locationManager.setLocationListener(new MLocationListener() {

						@Override
						public void onLocation(final LocationInfo locationInfo) {
							// The fix is turned into an address first, and only the address
							// callback writes latitude, longitude and address together, creating
							// the Location if the product has none.
							locationManager.getAddressInfo(locationInfo, new AbsLocationManager.AddressInfoCallback() {
								@Override
								public void callback(String address) {
									if (mProduct.location == null)
										mProduct.location = new Location();

									mProduct.location.latitude = locationInfo.getLatitude();
									mProduct.location.longitude = locationInfo.getLongitude();
									mProduct.location.address = address;
									publish_tv_location.setText(address);
								}
							});

						}

						@Override
						public void onLocationTimeout() {
							// The timeout text is set through runOnUiThread so the view is changed
							// on the main thread.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									publish_tv_location.setText(getString(R.string.location_fail));

								}
							});

						}
					});
					locationManager.start();
				} else {
					publish_tv_location.setText(getString(R.string.click_select_location));
				}
			}
			// New products get the default currency from CommonUtils.moneyType; in edit mode
			// fillViewData shows the product's own currency instead.
			mProduct.currency = CommonUtils.moneyType(mContext);
			publish_tv_money_type.setText(mProduct.currency);
		} else {
			// 初始化修改发布界面参数
			fillViewData();
		}

		// The add tile is added after any existing photo tiles, so it stays the last child; new
		// photos are later inserted in front of it.
		publish_gl_container.addView(
				new MultiMediaSelectorView(mContext, 0, new MultiMediaSelectorView.OnClickListener() {

					@Override
					public void onClick() {
						// Computes how many more photos the album may return, with 10 as the
						// total. Example: editing a product with 4 existing photos and 3 added
						// gives 10 - 7 = 3; a new product with nothing added gives 10.
						int maxSize = 10;
						if (mEditMode == 0) {
							if (mAddPhotoList != null) {
								maxSize = 10 - mAddPhotoList.size();
							}
						} else {
							maxSize = 10 - mProduct.photos.size();
							if (mAddPhotoList != null) {
								maxSize = 10 - (mAddPhotoList.size() + mProduct.photos.size());
							}
						}
						Intent intent = new Intent(mContext, AlbumActivity.class);
						intent.putExtra("operateCode", AlbumActivity.OPERATE_MULTI);
						intent.putExtra("maxSize", maxSize);
						startActivityForResult(intent, REQUEST_OPTION_PHOTO);
					}
				}, null));
	}

	/**
	 * Initialize revise UI page params
	 */
	private void fillViewData() {
		publish_et_title.setText(mProduct.name);
		publish_et_desc.setText(mProduct.desc);
		// Prices are ints, and appending "" turns them into text.
		publish_tv_price.setText(mProduct.price + "");
		publish_tv_original_price.setText(mProduct.originalPrice + "");
		showStatus(mProduct.degree);
		publish_tv_money_type.setText(mProduct.currency);
		publish_tv_location.setText(mProduct.location.address);
		
		// The update time is shown only when both values are set; both are 1-based. Example:
		// updateDay 2 and updateHour 9 show mWeekArr[1], four spaces, then "09 : 00".
		if (mProduct.updateDay != 0 && mProduct.updateHour != 0) {
			publish_tv_update_time.setText(mWeekArr[mProduct.updateDay - 1] + "    " + mTimeArr[mProduct.updateHour - 1]);
		}
		
		// freeShipping 0 checks the free postage button, and any other value shows the postage
		// field with the stored amount, which matches postRequest sending 1 when the postage
		// button is checked.
		if (mProduct.freeShipping == 0) {
			publish_rbtn_free_postage.setChecked(true);
		} else {
			publish_et_postage.setVisibility(View.VISIBLE);
			publish_rbtn_postage.setChecked(true);
			publish_et_postage.setText(mProduct.postage + "");
		}
		publish_et_standard.setText(mProduct.specifications);

		// Each existing photo URL gets a removable tile. Cancelling it takes the URL out of
		// mProduct.photos and records it in mRemovePhotoList so the server can drop it.
		for (int i = 0; i < mProduct.photos.size(); i++) {
			Image image = new Image(null, false);
			image.imageUrl = mProduct.photos.get(i);
			publish_gl_container.addView(
					new MultiMediaSelectorView(mContext, 1, image, null,
							new MultiMediaSelectorView.OnCancelListener() {

								@Override
								public void onCancel(Image image, View view) {
									mProduct.photos.remove(image.imageUrl);
									publish_gl_container.removeView(view);

									if (mRemovePhotoList == null)
										mRemovePhotoList = new ArrayList<>();
									mRemovePhotoList.add(image.imageUrl);
								}
							}));
		}
		// The category label is looked up from both the parent id and the id.
		String categoryName = Category.getCategoryName(mContext, mProduct.category.parentId, mProduct.category.id);
		publish_tv_category.setText(categoryName);
		
		// An existing video only shows its thumbnail here; videoTmpPath stays empty and
		// videoChanged stays false until the user changes it.
		if (mProduct.video.video.length() > 0) {
			videoViewControl(false);
			ImageLoader.getInstance().displayImage(mProduct.video.videoThumb, publish_iv_video_thumb,
					ImageLoaderUtil.getDisplayOptions());
		}
		
	}

	@Override
	public void initToolbar() {
		mToolbar = getmToolbar();
		mToolbar.setTitle(R.string.publish);
		mToolbar.setNavigationIcon(R.drawable.back_icon);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	@Override
	public void setEvent() {
		// These views are routed to this activity's onClick, which switches on the view id.
		publish_ll_price.setOnClickListener(this);
		publish_ll_category.setOnClickListener(this);
		publish_btn_ok.setOnClickListener(this);
		publish_tv_location.setOnClickListener(this);
		publish_tv_money_type.setOnClickListener(this);
		publish_ll_status.setOnClickListener(this);
		publish_rl_video_add.setOnClickListener(this);
		publish_iv_video_cancel.setOnClickListener(this);
		publish_tv_update_time.setOnClickListener(this);

		publish_rg_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Going back to free postage clears the typed amount and hides the field, so a
				// stale amount is not kept.
				if (group.getCheckedRadioButtonId() == R.id.publish_rbtn_postage) {
					publish_et_postage.setVisibility(View.VISIBLE);
				} else {
					publish_et_postage.setText("");
					publish_et_postage.setVisibility(View.GONE);
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are read only on RESULT_OK. A cancelled camera or album request clears both
		// temporary video paths instead.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_OPTION_PHOTO:
				if (data != null) {
					// AlbumActivity returns the chosen images under selectImages.
					List<ImageItem> mSelectItems = data.getParcelableArrayListExtra("selectImages");

					if (mSelectItems != null) {
						for (ImageItem imageItem : mSelectItems) {
							LogUtils.i(TAG,
									"imageItem ThumbnailPath:" + imageItem.getThumbnailPath() + "----Path:" + imageItem.getPhotoPath());
							// Each picked photo goes through ImageUtils.imageHanlder, and the path
							// it returns is what is shown and later uploaded.
							String handlePath = ImageUtils.imageHanlder(mContext, imageItem.getPhotoPath());

							// The flag is true only while the container holds just the add tile,
							// that is, for the first photo. The insert index puts the new tile
							// just before the last child: with 2 photos plus the add tile,
							// childCount is 3 and the tile goes in at index 2.
							Image image = new Image(handlePath, publish_gl_container.getChildCount() == 1);
							if (mAddPhotoList == null)
								mAddPhotoList = new ArrayList<>();
							mAddPhotoList.add(image.imagePath);
							publish_gl_container.addView(new MultiMediaSelectorView(mContext,
									0, image, null, new MultiMediaSelectorView.OnCancelListener() {

										@Override
										public void onCancel(Image image, View view) {
											// Removing a new photo only takes it out of
											// mAddPhotoList; nothing was sent for it yet.
											mAddPhotoList.remove(image.imagePath);
											publish_gl_container.removeView(view);
										}
									}), publish_gl_container.getChildCount() == 1 ? 0
											: publish_gl_container.getChildCount() - 1);
						}
					}
				}
				break;
			case REQUEST_OPTION_CATEGORY:
				// The picked Category parcel replaces mProduct.category, and its name is shown.
				Bundle bundle = data.getExtras();
				mProduct.category = bundle.getParcelable("category");
				publish_tv_category.setText(mProduct.category.name);

				break;
			case REQUEST_OPTION_LOCATION:
				// A location picked by hand overwrites any detected or stored one.
				LocationInfo locationInfo = data.getExtras().getParcelable("locationInfo");
				if (mProduct.location == null)
					mProduct.location = new Location();
				mProduct.location.latitude = locationInfo.getLatitude();
				mProduct.location.longitude = locationInfo.getLongitude();
				mProduct.location.address = locationInfo.getAddress();
				publish_tv_location.setText(locationInfo.getAddress());
				break;
			case REQUEST_CODE_SHOOT_VIDEO:
				// The camera was told to write to videoTmpPath through EXTRA_OUTPUT, so the result
				// is read from that same file.
				File file = new File(videoTmpPath);
				if (file.exists()) {
					// file.length() / 1024 is the size in KiB, compared with 61440 KiB (60 MiB).
					// Example: a 62,914,560-byte file gives 61440 and is rejected, so the path is
					// cleared and a toast is shown.
					if (file.length() / 1024 < 60 * 1024) {
						videoViewControl(false);
						Bitmap bitmapThumb = getVideoThumb(videoTmpPath);
						// The thumbnail is saved as a PNG named by the current time in
						// milliseconds, so the task can upload it as a file next to the video.
						String cachePath = new CachePathUtil().getTmpImagePath() + System.currentTimeMillis() + ".png";
						ImageUtils.bitmapToFile(bitmapThumb, cachePath);

						publish_iv_video_thumb.setImageBitmap(bitmapThumb);
						thumbTmpPath = cachePath;
						videoChanged = true;
					} else {
						videoTmpPath = "";
						ToastUtil.showToast(mContext, R.string.toast_video_size);
					}
				}
				break;
			case REQUEST_CODE_VIDEO_ALBUM:
				if (data != null) {
					// The returned content URI is queried for the file path, its size in bytes and
					// its MediaStore id.
					Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);

					if (cursor != null) {
						cursor.moveToFirst();

						videoTmpPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

						// This is the same 60 MiB limit as the camera branch, here in bytes: 60 *
						// 1024 * 1024 = 62,914,560.
						long size = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)));
						if (size < 60 * 1024 * 1024) {
							videoViewControl(false);
							long videoId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));

							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inDither = false;
							options.inPreferredConfig = Bitmap.Config.ARGB_8888;
							// The album branch takes MediaStore's MICRO_KIND thumbnail by video id
							// instead of decoding a frame.
							Bitmap bitmapThumb = MediaStore.Video.Thumbnails
									.getThumbnail(getContentResolver(), videoId, MediaStore.Video.Thumbnails.MICRO_KIND, options);

							String cachePath = new CachePathUtil().getTmpImagePath() + System.currentTimeMillis()
									+ ".png";
							ImageUtils.bitmapToFile(bitmapThumb, cachePath);

							publish_iv_video_thumb.setImageBitmap(bitmapThumb);
							thumbTmpPath = cachePath;
							videoChanged = true;
						} else {
							videoTmpPath = "";
							ToastUtil.showToast(mContext, R.string.toast_video_size);
						}
						// The cursor is closed after both the accepted and the rejected size
						// branches.
						cursor.close();
					}
				}
				break;
			default:
				break;
			}
		} else if (requestCode == REQUEST_CODE_SHOOT_VIDEO || requestCode == REQUEST_CODE_VIDEO_ALBUM) {
			thumbTmpPath = "";
			videoTmpPath = "";
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publish_tv_location:
			// SelectLocationActivity answers with a locationInfo parcel, read under
			// REQUEST_OPTION_LOCATION.
			Intent intent = new Intent(mContext, SelectLocationActivity.class);
			startActivityForResult(intent, REQUEST_OPTION_LOCATION, null);
			break;
		case R.id.publish_ll_price:
			// The price dialog is built once and reused on later taps.
			if (dialog == null) {
				dialog = new PriceDialog(mContext, new PriceDialog.PriceListener() {

					@Override
					public void price(int price, int originalPrice) {
						// A price of 0 stores 0 and clears the text, and checkForm then refuses to
						// submit.
						if (price != 0) {
							mProduct.price = price;
							publish_tv_price.setText(price + "");
						} else {
							mProduct.price = 0;
							publish_tv_price.setText("");
						}
						// A nonzero original price is shown struck through; 0 hides the field.
						if (originalPrice != 0) {
							mProduct.originalPrice = originalPrice;
							publish_tv_original_price.setVisibility(View.VISIBLE);
							publish_tv_original_price.setText(String.format(getString(R.string.original_price_str), originalPrice));
							publish_tv_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 加删除线
						} else {
							mProduct.originalPrice = 0;
							publish_tv_original_price.setVisibility(View.GONE);
							publish_tv_original_price.setText("");
						}

					}
				});
			}
			dialog.show();

			break;
		case R.id.publish_tv_money_type:
			// The currency stored is the text of the chosen string resource, which getItemId looks
			// up from the list index.
			if (mMoneyListDialogFragment == null) {
				int[] values = new int[] { R.string.money_type_usd, R.string.money_type_rmb, R.string.money_type_nt,
						R.string.money_type_jpy, R.string.money_type_eur, R.string.money_type_gbp,
						R.string.money_type_hkd, };
				mMoneyListDialogFragment = new ListDialogFragment(mContext, values,
						new ListDialogFragment.OnItemClickListener() {

							@Override
							public void itemClick(int index) {
								mProduct.currency = getString(mMoneyListDialogFragment.getItemId(index));
								mMoneyListDialogFragment.dismiss();
								publish_tv_money_type.setText(mProduct.currency);
							}
						});
			}

			mMoneyListDialogFragment.show(getSupportFragmentManager(), "list_dialog");
			break;
		case R.id.publish_ll_status:
			if (mStatusListDialogFragment == null) {
				// Four condition levels; the tapped index 0 to 3 becomes degree, matching the
				// cases in showStatus.
				int[] values = new int[] { R.string.status_level1, R.string.status_level2, R.string.status_level3,
						R.string.status_level4 };
				mStatusListDialogFragment = new ListDialogFragment(mContext, values,
						new ListDialogFragment.OnItemClickListener() {

							@Override
							public void itemClick(int index) {
								mProduct.degree = index;
								showStatus(mProduct.degree);
								mStatusListDialogFragment.dismiss();
							}
						});
			}
			mStatusListDialogFragment.show(getSupportFragmentManager(), "status_list_dialog");
			break;
		case R.id.publish_ll_category:
			Intent categoryIntent = new Intent(mContext, OptionCategoryActivity.class);
			startActivityForResult(categoryIntent, REQUEST_OPTION_CATEGORY, null);
			break;
		case R.id.publish_tv_update_time:
			if (mUpdateTimeDialogFragment == null) {
				// The dialog gives 0-based indices, and 1 is added before storing so that 0 means
				// unset. Example: weekIndex 0 and timeIndex 8 store updateDay 1 and updateHour 9.
				mUpdateTimeDialogFragment = new SetUpdateTimeDialogFragment(mContext,
						new SetUpdateTimeDialogFragment.UpdateTimeListener() {

					@Override
					public void callback(int weekIndex, int timeIndex) {
						publish_tv_update_time.setText(mUpdateTimeDialogFragment.getWeekStr(weekIndex) + "    "
								+ mUpdateTimeDialogFragment.getTimeStr(timeIndex));
						mProduct.updateDay = weekIndex + 1;
						mProduct.updateHour = timeIndex + 1;
						mUpdateTimeDialogFragment.dismiss();
					}
				});
			}

			mUpdateTimeDialogFragment.show(getSupportFragmentManager(), "update_time_dialog");
			break;
		case R.id.publish_rl_video_add:
			// Offers camera or album; the branch is picked by string resource id, not by position.
			if (mVideoListDialogFragment == null) {
				int[] values = new int[] { R.string.shoot_video, R.string.album };
				mVideoListDialogFragment = new ListDialogFragment(mContext, values,
						new ListDialogFragment.OnItemClickListener() {

							@Override
							public void itemClick(int index) {
								mVideoListDialogFragment.dismiss();
								switch (mVideoListDialogFragment.getItemId(index)) {
								case R.string.shoot_video:
									// The capture target is a new .mp4 file in the cache video
									// folder, named by the current time in milliseconds.
									videoTmpPath = new CachePathUtil().getCacheVideoPath() + System.currentTimeMillis()
											+ ".mp4";
									Intent intent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
									// Asks the camera app for low quality (0), a 768,000-byte size
									// limit and a 45,000 ms (45 s) duration limit.
									intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
									intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 750 * 1024);
									intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 45000);
									File videoTmpFile = new File(videoTmpPath);
									Uri uri = Uri.fromFile(videoTmpFile);
									intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
									startActivityForResult(intent, REQUEST_CODE_SHOOT_VIDEO);
									break;
								case R.string.album:
									// 调用系统相册选择视频
									Intent intentAlbum = new Intent();
									intentAlbum.setType("video/*");
									intentAlbum.setAction(Intent.ACTION_GET_CONTENT);
									startActivityForResult(intentAlbum, REQUEST_CODE_VIDEO_ALBUM);
									break;
								default:
									break;
								}
							}
						});
			}
			mVideoListDialogFragment.show(getSupportFragmentManager(), "video_list_dialog");
			break;
		case R.id.publish_iv_video_cancel:
			// With videoChanged true and an empty path, postRequest in edit mode sends drop_video
			// "0".
			videoChanged = true;
			videoViewControl(true);
			videoTmpPath = "";
			thumbTmpPath = "";
			uploadDialogFragment = null; // it shows the thumbnail of the video dropped
			break;
		case R.id.publish_btn_ok:
			// A failed check returns early, so super.onClick is skipped for that tap.
			if (checkForm()) {
				// An upload runs only when a new local video is waiting; otherwise the flow goes
				// straight to the location prompt and the post.
				if (videoChanged && videoTmpPath.length() > 0) {
					if (uploadDialogFragment == null) {
						// The dialog is built once with the thumbnail path at that moment, and its
						// button cancels the running task.
						uploadDialogFragment = new UploadDialogFragment(mContext, thumbTmpPath, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								uploadDialogFragment.dismiss();
								uploadFileTask.cancel(true);
							}
						});
					}
					uploadDialogFragment.show(getSupportFragmentManager(), "upload_fragment");
					// Each submit makes a new task. On success the server's paths replace the
					// local ones before posting continues; on failure only the dialog closes and
					// the user can submit again.
					uploadFileTask = new UploadFileTask(new CallBack() {

						@Override
						public void success(String videoPath, String thumbPath) {
							uploadDialogFragment.dismiss();
							PublishActivity.this.videoTmpPath = videoPath;
							PublishActivity.this.thumbTmpPath = thumbPath;
							PublishActivity.this.videoChanged = false; // uploaded: a new submit posts the server's paths
							showDefaultLocationDialog();
						}

						@Override
						public void fail() {
							uploadDialogFragment.dismiss();
						}
						
					});
					// The argument order matches doInBackground: index 0 is the video and index 1
					// the thumbnail.
					uploadFileTask.execute(videoTmpPath, thumbTmpPath);
				} else {
					showDefaultLocationDialog();
				}
			} else {
				return;
			}
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onDestroy() {
		// Cancelling also makes onCancelled tell UploadFileUtil to stop the transfer.
		if (uploadFileTask != null) {
			uploadFileTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * if user not set location,dialog pops up
	 */
	private void showDefaultLocationDialog() {
		// Asks only when no default location is stored and the product has one. Whatever button is
		// pressed, the post still goes ahead, and button 0 also saves the location and sets setLoc
		// to 1.
		if (SharedPreferencesUtils.readLocation(mContext) == null && mProduct.location != null) {
			if (customDialogFragment == null) {
				customDialogFragment = new CustomDialogFragment(mContext, R.string.prompt, R.string.dialog_content_default_location,
						new CustomDialogFragment.OnDialogSelectId() {

							@Override
							public void onClick(int whichButton) {
								if (whichButton == 0) {
									setLoc = 1;
									SharedPreferencesUtils.writeLocation(mContext, mProduct.location);
								}
								customDialogFragment.dismiss();
								showLoadingDialog();
								postRequest();
							}
						});
			}
			customDialogFragment.show(getSupportFragmentManager(), "custom_dialog");
		} else {
			showLoadingDialog();
			postRequest();
		}
	}

	/**
	 * Every value is sent as a string; mProduct supplies the picked values, and the text fields
	 * are read at send time.
	 */
	private void postRequest() {
		HashMap<String, String> params = new HashMap<>();
		// The seller id comes from the account held by MyApplication.
		params.put("user_id", MyApplication.mApp.mAccount.id);
		params.put("type_id", mProduct.category.id);
		params.put("type_parent_id", mProduct.category.parentId);
		params.put("name", publish_et_title.getText().toString());
		params.put("price", mProduct.price + "");
		params.put("original_price", mProduct.originalPrice + "");
		String des = publish_et_desc.getText().toString();
		//本地转换
		String str = ParseEmojiMsgUtil.convertToMsg(des, mContext);
		//本地转换成unicode  服务器端使用
		str = EmojiParser.getInstance(mContext).parseEmoji(str);
		params.put("desc", str);
		// Without a location the coordinates are sent as "0" and the address as an empty string.
		params.put("latitude", mProduct.location != null ? mProduct.location.latitude + "" : "0");
		params.put("longitude", mProduct.location != null ? mProduct.location.longitude + "" : "0");
		params.put("address", mProduct.location != null ? mProduct.location.address + "" : "");

		params.put("currency", mProduct.currency);
		params.put("degree", mProduct.degree + "");
		// 是否设置为默认位置
		params.put("set_loc", setLoc + "");
		
		//更新的时间 周和时
		params.put("update_day", mProduct.updateDay + "");
		// Both are 1-based, and 0 means no update time was set.
		params.put("update_hour", mProduct.updateHour + "");

		// The postage button sends free_shipping 1 with the amount exactly as typed; otherwise 0
		// and "0" are sent.
		int freeShipping = 0;
		String postage = "0";
		if (publish_rbtn_postage.isChecked()) {
			freeShipping = 1;
			postage = publish_et_postage.getText().toString();
		}

		params.put("free_shipping", freeShipping + "");
		params.put("postage", postage);
		params.put("specifications", publish_et_standard.getText().toString());

		// New photos become file parts named photo_1, photo_2 and so on, in the order they were
		// added. Example: two added photos give photo_1 and photo_2, with photo_size "2".
		List<FileItem> fileItems = null;
		if (mAddPhotoList != null) {
			fileItems = new ArrayList<>();
			for (int i = 0; i < mAddPhotoList.size(); i++) {
				LogUtils.i("thh", "imagePath:" + mAddPhotoList.get(i));
				fileItems.add(new FileItem(mAddPhotoList.get(i), "photo_" + (i + 1)));
			}
		}
		params.put("photo_size", fileItems == null ? "0" : "" + (fileItems.size()));

		String url = NetApi.URL_PUBLISH_PRODUCT;
		if (mEditMode == 1) {
			StringBuilder sb = null;
			// Removed URLs are joined by commas, so ["a", "b"] becomes "a,b"; with none removed an
			// empty string is sent.
			if (mRemovePhotoList != null && mRemovePhotoList.size() > 0) {
				sb = new StringBuilder();
				for (int i = 0; i < mRemovePhotoList.size(); i++) {
					if (i > 0) {
						sb.append(",");
					}
					sb.append(mRemovePhotoList.get(i));
				}
			}
			params.put("drop_photos", sb == null ? "" : sb.toString());
			params.put("product_id", mProduct.id);
			// drop_video is "0" only when the video was removed and not replaced, and "1"
			// otherwise. All three branches send the current video and thumbnail paths, which are
			// empty when no new video was uploaded.
			if (videoChanged && videoTmpPath.length() == 0) {
				// delete video
				params.put("drop_video", "0");
				params.put("video", videoTmpPath);
				params.put("video_thumb", thumbTmpPath);
			} else if (videoChanged && videoTmpPath.length() > 0) {
				// change video
				params.put("drop_video", "1");
				params.put("video", videoTmpPath);
				params.put("video_thumb", thumbTmpPath);
			} else if (!videoChanged) {
				// nothing needed to be changed, or the new video uploaded already
				params.put("drop_video", "1");
				params.put("video", videoTmpPath);
				params.put("video_thumb", thumbTmpPath);
			}
			url = NetApi.URL_MODIFY_PRODUCT;
		} else {
			// 如果状态为新增,则保留视频参数
			params.put("video", videoTmpPath);
			params.put("video_thumb", thumbTmpPath);
		}
		// Without new photos a plain form post is used, and with them a multipart request that
		// carries the files.
		if (fileItems == null) {
			NetApi.postRequest(url, params, mResponseListener);
		} else {
			NetApi.postFileRequest(url, params, fileItems, mResponseListener);
		}

	}

	/**
	 * 0 by default and 1 once the user agreed to save the location as the default; sent as
	 * set_loc.
	 */
	private int setLoc = 0;

	/**
	 * Both outcomes close the loading dialog. Only success posts MessageEvent(4) for other screens
	 * and finishes this one.
	 */
	private ResponseListener mResponseListener = new ResponseListener<String>() {

		@Override
		public void onErrorResponse(VolleyError error) {
			dismissLoadingDialog();
			ToastUtil.showToast(mContext, R.string.publish_fail);
		}

		@Override
		public void onResponse(String response) {
			dismissLoadingDialog();
			ToastUtil.showToast(mContext, R.string.publish_success);
			EventBus.getDefault().post(new MessageEvent(4));
			finish();

		}

	};

	/**
	 * Show the condition text according to the condition code
	 * 
	 * @param status
	 */
	private void showStatus(int status) {
		// Codes 0 to 3 map to the four levels; any other code leaves str null, and the view then
		// shows no text.
		String str = null;
		switch (status) {
		case 0:
			str = getString(R.string.status_level1);
			break;
		case 1:
			str = getString(R.string.status_level2);
			break;
		case 2:
			str = getString(R.string.status_level3);
			break;
		case 3:
			str = getString(R.string.status_level4);
			break;
		default:
			break;
		}
		publish_tv_status.setText(str);
	}

	/**
	 * check the publish activity form info
	 * 
	 * @return true if the form can be submitted
	 */
	private boolean checkForm() {
		// Checks run in order and stop at the first failure with its own toast. The photo check
		// passes if either existing or newly added photos remain, and a price of 0 fails.
		if (TextUtils.isEmpty(publish_et_title.getText().toString())) {
			ToastUtil.showToast(mContext, R.string.toast_publish_title);
			return false;
		} else if (TextUtils.isEmpty(publish_et_desc.getText().toString())) {
			ToastUtil.showToast(mContext, R.string.toast_publish_desc);
			return false;
		} else if ((mProduct.photos == null || mProduct.photos.size() == 0)
				&& (mAddPhotoList == null || mAddPhotoList.size() == 0)) {
			ToastUtil.showToast(mContext, R.string.toast_publish_photo);
			return false;
		} else if (mProduct.category == null) {
			ToastUtil.showToast(mContext, R.string.toast_publish_category);
			return false;
		} else if (mProduct.price == 0) {
			ToastUtil.showToast(mContext, R.string.toast_publish_price);
			return false;
		} else if ("".equals(mProduct.currency)) {
			ToastUtil.showToast(mContext, R.string.toast_publish_currency);
			return false;
		}
		return true;
	}

	public void showLoadingDialog() {
		// Built once and made non-cancelable, so the user cannot dismiss it while a request is
		// running.
		if (dialogFragment == null) {
			dialogFragment = LoadingDialogFragment.newInstance();
			dialogFragment.setCancelable(false);
		}
		dialogFragment.show(getSupportFragmentManager(), "loading_dialog");
	}

	// 隐藏进度对话框
	public void dismissLoadingDialog() {
		// Needs showLoadingDialog to have created dialogFragment first, as both submit paths do
		// before postRequest.
		dialogFragment.dismiss();
	}

	/**
	 * true shows the add tile and hides the thumbnail and remove button; false does the reverse.
	 */
	private void videoViewControl(boolean isShowAdd) {
		if (isShowAdd) {
			publish_rl_video_add.setVisibility(View.VISIBLE);
			publish_iv_video_thumb.setVisibility(View.GONE);
			publish_iv_video_cancel.setVisibility(View.GONE);
		} else {
			publish_rl_video_add.setVisibility(View.GONE);
			publish_iv_video_thumb.setVisibility(View.VISIBLE);
			publish_iv_video_cancel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Uploads the video and thumbnail on a background thread and parses the JSON reply back on the
	 * main thread, where CallBack is called.
	 */
	public class UploadFileTask extends AsyncTask<String, Void, String> {

		private CallBack callBack;
		private UploadFileTask(CallBack callBack) {
			this.callBack = callBack;
		}

		@Override
		protected String doInBackground(String... params) {
			// The map keys video and video_thumb are the form field names the upload sends the
			// files under.
			Map<String, File> files = new HashMap<>();
			files.put("video", new File(params[0]));
			files.put("video_thumb", new File(params[1]));
			return UploadFileUtil.getInstance().uploadFile(NetApi.URL_UPLOAD_VIDEO, files, new ProgressChangeListener());
		}

		@Override
		protected void onPostExecute(String resultJson) {
			try {
				// A result of 0 passes data.videoPath and data.thumbPath to success; any other
				// result or a JSON parse error calls fail.
				JSONObject jsonObject = new JSONObject(resultJson);
				if (jsonObject.getInt("result") == 0) {
					JSONObject dataObject = jsonObject.getJSONObject("data");
					callBack.success(dataObject.getString("videoPath"),
						dataObject.getString("thumbPath"));
				} else {
					callBack.fail();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				callBack.fail();
			}
		}

		@Override
		protected void onCancelled() {
			// After cancel, AsyncTask skips onPostExecute, so neither callback runs; this only
			// stops the transfer in UploadFileUtil.
			UploadFileUtil.getInstance().cancel();
			super.onCancelled();
		}

		/**
		 * Progress arrives on the upload thread and is passed to the dialog through runOnUiThread.
		 */
		class ProgressChangeListener implements UploadFileUtil.UploadProgressListener {
			@Override
			public void onProgressChange(final long progress, final long total) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						uploadDialogFragment.setProgress(progress, total);
					}
				});
			}
		}
	}
	
	/**
	 * success gets the paths as the server stored them, and they are later posted as video and
	 * video_thumb.
	 */
	interface CallBack {
		void success(String videoPath, String thumbPath);
		void fail();
	}

	/**
	 * Grabs a frame chosen by MediaMetadataRetriever when no time is given. The catch compiles
	 * only because release is declared to throw IOException.
	 */
	private Bitmap getVideoThumb(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(path);
		Bitmap bitmap = retriever.getFrameAtTime();
		try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
		return bitmap;
	}

}
