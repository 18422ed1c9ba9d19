/*
 * Shows products from NetApi.getProductList in a two-column grid and lets the user narrow them by
 * category, keyword and sort order. onCreateView binds the views and then runs initData, initView,
 * setEvent and loadData in that order, since setEvent needs the adapter built by initView. Filter
 * changes, the scroll-to-bottom pager and the EventBus refresh all go through loadData. loadData
 * reads the shared whereCategory, whereKeyword and sortType and either replaces mProductList or
 * appends to it. The isLoading flag lets only one request run at a time.
 */
package com.calmetix.market.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.calmetix.market.MyApplication;
import com.calmetix.market.R;
import com.calmetix.market.adapter.item.SimpleProductItem;
import com.calmetix.market.common.adapter.AdapterItem;
import com.calmetix.market.common.adapter.recycler.CommonRcvAdapter;
import com.calmetix.market.common.volley.request.ResponseListener;
import com.calmetix.market.entitiy.Category;
import com.calmetix.market.entitiy.MessageEvent;
import com.calmetix.market.entitiy.Product;
import com.calmetix.market.net.NetApi;
import com.calmetix.market.ui.BaseActivity;
import com.calmetix.market.ui.MainActivity;
import com.calmetix.market.ui.ProductDetailActivity;
import com.calmetix.market.utils.LogUtils;
import com.calmetix.market.widget.CustomPopupWindow;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.List;

/**
 * 宜拍列表
 */
public class FunProductListFragment extends Fragment {
	private static final String TAG = "FunProductListFragment";
	@Bind(R.id.fun_product_tv_category)
	TextView tvCategory;
	@Bind(R.id.fun_product_tv_sort)
	TextView tvSort;
	@Bind(R.id.fun_product_rv_list)
	RecyclerView rvList;
	@Bind(R.id.fun_product_ll_container)
	LinearLayout llContainer;
	@Bind(R.id.fun_product_ll_top)
	LinearLayout llTop;
	private Context mContext;
	private CommonRcvAdapter mAdapter;
	private RecyclerView.LayoutManager layoutManager;
	private List<Product> mProductList;

	private LoadingDialogFragment loadingDialog;
	private CustomPopupWindow mCategoryPopupWindow;
	private PopupWindow mSortPopupWindow;
	private View sortPopupOldItemView;
	private String whereKeyword = "";
	/**
	 * Labels for the sort popup; their order must match sortType codes 1 to 5, because a tapped
	 * row's position plus one becomes sortType.
	 */
	private String[] mSortMode;
	private int sortType = 1; //排序方式(1：默认排序；2：最新排序；3：最低价排序；4：最高价排序；5：附近距离最近)
	private boolean isLoading = false;
	/**
	 * Null means all categories; loadData then sends cid "0".
	 */
	private Category whereCategory;

	public FunProductListFragment() {
	}

	/**
	 * 构造方法，传入要搜索Product的Category和Keyword
	 */
	@SuppressLint("ValidFragment")
	public FunProductListFragment(Category category, String keyword) {
		this.whereCategory = category;
		if (keyword == null) {
			this.whereKeyword = "";
		} else {
			this.whereKeyword = keyword;
		}
	}

	/**
	 * Clears the category so the keyword is searched across all categories, then reloads from
	 * offset 0 with the loading dialog.
	 */
	public void searchKeyword(String keyword) {
		whereCategory = null;
		whereKeyword = keyword;
		loadData(false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so refresh events arrive for the whole
		// fragment lifetime, including while no view exists.
		EventBus.getDefault().register(this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_fun_product, container, false);
		ButterKnife.bind(this, view);
		initData();
		initView();
		setEvent();
		loadData(false);
		return view;
	}

	public void initData() {
		mSortMode = new String[]{getResources().getString(R.string.sort_default), getResources().getString(R.string.sort_new_publish), getResources().getString(R.string.sort_lowest_price), getResources().getString(R.string.sort_high_price), getResources().getString(R.string.sort_short_distance)};
		Bundle bundle = getArguments();
		// When opened with a "mode" argument of "nearby", the list starts sorted by distance
		// (sortType 5) instead of the default.
		if (bundle != null && "nearby".equals(bundle.getString("mode"))) {
			sortType = 5;
		}
	}

	public void initView() {
		// GridLayoutManager extends LinearLayoutManager, which is what lets the scroll listener
		// cast it to read the last visible position.
		layoutManager = new GridLayoutManager(getActivity(), 2);
		rvList.setItemAnimator(new DefaultItemAnimator());
		rvList.setLayoutManager(layoutManager);
		// mProductList is still null on the first build; the adapter gets the list when the first
		// response calls updateData.
		mAdapter = new CommonRcvAdapter<Product>(mProductList) {
			@NonNull
			@Override
			protected AdapterItem<Product> initItemView(Object type) {
				return new SimpleProductItem(getActivity());
			}
		};
		rvList.setAdapter(mAdapter);
	}

	public void setEvent() {
		rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				//判断列表是否滚到底部，如果到底了，并且还是向下滚，就去加载下一页
				int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
				int itemCount = layoutManager.getItemCount();
				LogUtils.i(TAG, "lastVisibleItemPosition:" + lastVisibleItemPosition + "--itemCount:" + itemCount);
				// Paging starts only when more than five items are loaded, and the last item must
				// be visible while scrolling down. With 10 items, position 9 > 8 triggers loading
				// but position 8 does not. The load appends without a dialog.
				if (itemCount > 5) {
					if (lastVisibleItemPosition > itemCount - 2 && dy > 0) {
						loadData(true, false);
					}
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Only when hosted by MainActivity: its post button hides while the user drags the
				// list and comes back once scrolling stops; settling leaves it as it is.
				if (mContext instanceof MainActivity) {
					switch (newState) {
						case RecyclerView.SCROLL_STATE_IDLE: //停止滚动
							((MainActivity) mContext).showPostBtn(true);
							break;
						case RecyclerView.SCROLL_STATE_DRAGGING: //正在被外部拖拽,一般为用户正在用手指滚动
							((MainActivity) mContext).showPostBtn(false);
							break;
						case RecyclerView.SCROLL_STATE_SETTLING: //自动滚动开始
							break;
					}
				}
			}
		});
		mAdapter.setOnItemClickListener(new CommonRcvAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
				Bundle bundle = new Bundle();
				// The tapped Product is passed to ProductDetailActivity as a Parcelable under
				// "product".
				bundle.putParcelable("product", mProductList.get(position));
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}
		});
	}

	/**
	 * 加载数据包括商品
	 *
	 * @param isLoadMore 是否往后加载数据
	 */
	public void loadData(boolean isLoadMore) {
		loadData(isLoadMore, true);
	}

	public void loadData(boolean isLoadMore, boolean isShowDialog) {
		// A call made while a request is running is dropped, not queued; a sortType or category
		// set just before still applies to the next load.
		if (isLoading) {
			return;
		}
		isLoading = true;
		int offset = 0;
		// Paging uses the count already loaded as the offset: with 20 products the next page
		// starts at 20, and a fresh load starts at 0.
		if (isLoadMore) {
			if (mProductList == null){
				offset = 0;
			}else {
				offset = mProductList.size();
			}
		}
		String cid;
		if (whereCategory == null) {
			cid = "0"; //全部
		} else {
			cid = whereCategory.id;
		}

		if (isShowDialog){
			showLoadingDialog();
		}
		// Without a known location, latitude and longitude are both sent as "0".
		NetApi.getProductList(offset, cid, 1, sortType, whereKeyword, new TypeToken<List<Product>>() {
				}.getType(),
				MyApplication.mApp.mLocation == null ? "0" : "" + MyApplication.mApp.mLocation.latitude,
				MyApplication.mApp.mLocation == null ? "0" : "" + MyApplication.mApp.mLocation.longitude,
				new ResponseListener<List<Product>>() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// isLoading is cleared on both outcomes; otherwise no further load could
						// start.
						isLoading = false;
						dismissLoadingDialog();
						// The error message is shown through the host BaseActivity only while the
						// fragment is still attached.
						if (getActivity() != null) ((BaseActivity) getActivity()).sendHandlerRequestErrorMessage(error.getMessage());
					}

					@Override
					public void onResponse(List<Product> response) {
						LogUtils.i(TAG, response.toString());
						isLoading = false;
						// A load-more response is appended; any other response replaces the list,
						// so a filter change shows only the new results.
						if (isLoadMore) {
							mProductList.addAll(response);
						} else {
							mProductList = response;
						}
						mAdapter.updateData(mProductList);
						dismissLoadingDialog();
					}
				});
	}

	@Subscribe
	public void onEventMainThread(MessageEvent event) {
		LogUtils.i(TAG, "[onEventMainThread]");
		switch (event.getEventType()) {
			// Event type 4 reloads the first page with the loading dialog.
			case 4:
				//刷新首页列表页面数据
				loadData(false);
				break;
		}
	}

	/**
	 * 显示分类弹框
	 */
	@OnClick(R.id.fun_product_tv_category)
	public void showCategoryWindow(View view) {
		// The popup is built once, on the first click, so its size is taken from llContainer at
		// that moment: full width and half the height, e.g. a height of 500 px gives 250.
		if (mCategoryPopupWindow == null) {
			mCategoryPopupWindow = new CustomPopupWindow(getActivity());
			mCategoryPopupWindow.setWidth(llContainer.getWidth());
			mCategoryPopupWindow.setHeight((int) (llContainer.getHeight() * 0.5));
			mCategoryPopupWindow.setFocusable(true);
			//设置使popupwindow之外部分可以移动焦点
			mCategoryPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mCategoryPopupWindow.setDataCallback(new CustomPopupWindow.DataCallback() {
				@Override
				public void callback(Category category) {
					LogUtils.i(TAG, "category:" + category.toString());
					// A picked category becomes the filter, the first page is reloaded, and the
					// label shows the category's name.
					whereCategory = category;
					loadData(false);
					tvCategory.setText(whereCategory.name);
				}
			});
		}
		mCategoryPopupWindow.setSelection(new Category("", "", "10000000", "0"));
		mCategoryPopupWindow.showAsDropDown(view, 5, 1);
	}


	/**
	 * 显示排序规则弹框
	 */
	@OnClick(R.id.fun_product_tv_sort)
	public void showSortPopup(View view) {
		// Like the category popup, this one is built once and sized from llContainer on the first
		// click.
		if (mSortPopupWindow == null) {
			View mPopView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_srot_mode, null);
			ListView sortModeLvList = ButterKnife.findById(mPopView, R.id.sort_mode_lv_list);
			ArrayAdapter arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_popupwindow, mSortMode);
			sortModeLvList.setAdapter(arrayAdapter);
			mSortPopupWindow = new PopupWindow(mPopView, llContainer.getWidth(), (int) (llContainer.getHeight() * 0.5), true);
			mSortPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			sortModeLvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					LogUtils.i(TAG, "position:" + position);
					// The tapped row turns blue, and the previously tapped row, kept in
					// sortPopupOldItemView, turns back to black.
					TextView tv = (TextView) view.findViewById(R.id.popupwindow_tv_title);
					tv.setTextColor(getResources().getColor(R.color.font_blue));
					if (sortPopupOldItemView != null) {
						TextView oldTv = (TextView) sortPopupOldItemView.findViewById(R.id.popupwindow_tv_title);
						oldTv.setTextColor(getResources().getColor(R.color.font_black));
					}
					sortPopupOldItemView = view;
					mSortPopupWindow.dismiss();
					// Row positions 0 to 4 map to sortType 1 to 5, e.g. the third row (lowest
					// price) gives 3.
					sortType = position + 1;
					loadData(false);
				}
			});
		}
		mSortPopupWindow.showAsDropDown(view, 5, 1);
		mSortPopupWindow.update();

	}

	/**
	 * 显示等待框
	 */
	public void showLoadingDialog() {
		// One dialog instance is reused; the user cannot cancel it, so it stays until
		// dismissLoadingDialog runs.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialogFragment();
			loadingDialog.setCancelable(false);
		}
		loadingDialog.show(getFragmentManager(), "loading_dialog");
	}

	/**
	 * 隐藏等待框
	 */
	public void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isAdded()) loadingDialog.dismiss();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.unbind(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
