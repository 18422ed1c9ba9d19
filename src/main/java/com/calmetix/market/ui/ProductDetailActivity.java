/*
 * Shows one product passed in the launching intent under "product": photos in a pager, price,
 * seller, description, postage, location, status, video and comments, and lets a logged-in user
 * comment, reply, favorite or start a chat with the seller. initData reads the product before
 * initView fills the views and loadData fetches the comment list, so all three depend on mProduct
 * being set first. Comments go to the server, are added to the local list and layout, then are
 * sent as a chat message through the bound IMService binder. Favorite, comment and buy actions are
 * gated by checkLogin, which shows a login dialog instead.
 */
package com.calmetix.market.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;
import com.calmetix.market.IChatInterface;
import com.calmetix.market.MyApplication;
import com.calmetix.market.R;
import com.calmetix.market.common.IMMessageCenter;
import com.calmetix.market.common.InputLengthFilter;
import com.calmetix.market.common.volley.request.ResponseListener;
import com.calmetix.market.entitiy.Comment;
import com.calmetix.market.entitiy.Message;
import com.calmetix.market.entitiy.Product;
import com.calmetix.market.entitiy.User;
import com.calmetix.market.net.NetApi;
import com.calmetix.market.service.IMService;
import com.calmetix.market.ui.fragment.CustomDialogFragment;
import com.calmetix.market.utils.CommonUtils;
import com.calmetix.market.utils.EmojiParser;
import com.calmetix.market.utils.ImageLoaderUtil;
import com.calmetix.market.utils.KeyBoardUtils;
import com.calmetix.market.utils.LogUtils;
import com.calmetix.market.utils.ParseEmojiMsgUtil;
import com.calmetix.market.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品的详情界面
 */
public class ProductDetailActivity extends BaseActivity {

    @Bind(R.id.product_detail_iv_keyboard_hide)
    ImageView ivKeyboardHide;  // 键盘的隐藏

    @Bind(R.id.product_detail_ll_comments_container)
    LinearLayout commentsContainer;

    @Bind(R.id.product_detail_et_input)
    EditText etInput;

    @Bind(R.id.product_detail_btn_send)
    Button btnSend;

    @Bind(R.id.product_detail_ll_comment_bottom)
    LinearLayout llCommentBottomContainer;

    @Bind(R.id.product_detail_rl_operate_bottom)
    RelativeLayout rlOperateBottomContainer;

    @Bind(R.id.product_detail_tv_price)
    TextView product_detail_tv_price;

    @Bind(R.id.product_detail_tv_money_type)
    TextView product_detail_tv_money_type;

    @Bind(R.id.product_detail_tv_original_price)
    TextView product_detail_tv_original_price;

    @Bind(R.id.product_detail_tv_view_count)
    TextView product_detail_tv_view_count;


    @Bind(R.id.product_detail_tv_name)
    TextView product_detail_tv_name;



    @Bind(R.id.product_detail_iv_headpic)
    ImageView product_detail_iv_headpic;

    @Bind(R.id.product_detail_tv_desc)
    TextView product_detail_tv_desc;

    @Bind(R.id.product_detail_tv_title)
    TextView product_detail_tv_title;

    @Bind(R.id.product_detail_vp_photos)
    ViewPager product_detail_vp_photos;

    @Bind(R.id.product_detail_vp_indicator)
    CirclePageIndicator product_detail_vp_indicator;

    @Bind(R.id.product_detail_tv_time)
    TextView product_detail_tv_time;

    @Bind(R.id.product_detail_scrollview)
    ScrollView scrollView;

    @Bind(R.id.product_detail_ll_scroll)
    LinearLayout product_detail_ll_scroll;


    @Bind(R.id.product_detail_tv_address)
    TextView product_detail_tv_address;

    @Bind(R.id.product_detail_tv_comment)
    TextView product_detail_tv_comment;

    @Bind(R.id.product_detail_tv_love)
    TextView product_detail_tv_love;

    @Bind(R.id.product_detail_tv_share)
    TextView product_detail_tv_share;
    

    @Bind(R.id.product_detail_rl_comment)
    RelativeLayout product_detail_rl_comment;

    /** 邮费*/
    @Bind(R.id.product_detail_tv_postage)
    TextView product_detail_tv_postage;

    /** 规格*/
    @Bind(R.id.product_detail_tv_specifications)
    TextView product_detail_tv_specifications;

    /** 地址*/
    @Bind(R.id.product_detail_tv_location)
    TextView product_detail_tv_location;

    /**状态*/
    @Bind(R.id.product_detail_tv_status)
    TextView product_detail_tv_status;

    /** 购买页面的跳转*/
    @Bind(R.id.product_detail_tv_buy)
    TextView product_detail_tv_buy;

    /** 视频*/
    @Bind(R.id.product_detail_ll_video)
    LinearLayout productDetailLlVideo;

    @Bind(R.id.product_detail_iv_video)
    ImageView productDetailIvVideo;

    @Bind(R.id.product_detail_fl_bottom)
    FrameLayout productDetailFlBottom;

    /**
     * Connection, intent and binder for IMService; the intent stays null unless a bind was
     * started, which onRestart and onDestroy use as the "bound" marker.
     */
    private ServiceConnection mServiceConnection;
    private Intent mIMServerIntent = null;
    /**
     * Null until onServiceConnected runs and again after a disconnect, so sendComment can hand a
     * null manager to IMMessageCenter.
     */
    private IChatInterface mChatManager;

    /**
     * User picked as the reply target by tapping a comment; null means the comment is addressed to
     * the product owner. sendComment clears it after each successful send.
     */
    private User mAccept;
    private Product mProduct;

    private PhotoPagerAdapter mAdapter;
    /**
     * One ImageView per product photo, built once in initData and reused by the pager; stays null
     * when the product has no photos.
     */
    private List<ImageView> mImageViews;
    private LayoutInflater mInflater;

    private CustomDialogFragment dialogFragment;

    /**
     * Only when true does fillComments scroll the page to the bottom after redrawing the comments.
     */
    private boolean scrollBottom = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_product_detail);
        // Binds only if the user is logged in; otherwise mIMServerIntent stays null.
        bindService();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A null intent here means no bind happened in onCreate, for example because the user was
        // logged out then; binding again lets a user who logged in meanwhile send chat messages.
        if (mIMServerIntent == null) bindService();
    }

    private void bindService() {
        if (MyApplication.mApp.isLogin) {
            mIMServerIntent = new Intent(mContext, IMService.class);
            mServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // Wraps the remote binder so chat calls can be made across processes through
                    // the generated interface.
                    mChatManager = IChatInterface.Stub.asInterface(service);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    mChatManager = null;
                }
            };
            bindService(mIMServerIntent, mServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void initData() {
        // Requires a Parcelable "product" extra; without it getExtras or the following field
        // access throws.
        mProduct = getIntent().getExtras().getParcelable("product");
        if (mProduct.photos != null && mProduct.photos.size() > 0) {
            mImageViews = new ArrayList<ImageView>();
            // Creates exactly as many ImageViews as there are photo URLs, so the adapter's index
            // maps one to one onto mProduct.photos.
            for (int i = 0; i < mProduct.photos.size(); i++) {
                ImageView imageView = new ImageView(mContext);
                mImageViews.add(imageView);
            }
        }
        // Counts this visit locally so the displayed view count includes it; viewCount() in
        // initView reports the view to the server.
        mProduct.viewCount++;
    }

    @Override
    public void initToolbar() {
        mToolbar = getmToolbar();
        mToolbar.setTitle(R.string.detail);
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

        product_detail_iv_headpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext, UserProductsActivity.class);
                Bundle bundle = new Bundle();
                // Passes the seller as a Parcelable so UserProductsActivity can list that user's
                // products.
                bundle.putParcelable("user",mProduct.user);
                mIntent.putExtras(bundle);
                startActivity(mIntent);
            }
        });

    }

    @Override
    public void initView() {
        // Caps comment input at 200 units as measured by InputLengthFilter.
        etInput.setFilters(new InputFilter[]{new InputLengthFilter(200)});//设置文本最大的输入长度
        mAdapter = new PhotoPagerAdapter();
        product_detail_vp_photos.setAdapter(mAdapter);
        // The indicator must be attached after the adapter is set so it reads the right page
        // count.
        product_detail_vp_indicator.setViewPager(product_detail_vp_photos);

        //价格
        product_detail_tv_price.setText(mProduct.price+"");
        product_detail_tv_money_type.setText(mProduct.currency);
        // Original price and currency are concatenated directly, e.g. 120 and "USD" show "120USD".
        product_detail_tv_original_price.setText(mProduct.originalPrice+mProduct.currency);
        // ORs in the strike-through flag so existing paint flags such as anti-aliasing are kept.
        product_detail_tv_original_price.getPaint().setFlags(product_detail_tv_original_price.getPaintFlags() | Paint. STRIKE_THRU_TEXT_FLAG); // 中划线
        // The view_count format string receives the already incremented count from initData.
        product_detail_tv_view_count.setText(String.format(getString(R.string.view_count),mProduct.viewCount));

        product_detail_tv_name.setText(mProduct.user.nickname);
        String url = mProduct.user.headpic;
        // Loads the avatar asynchronously with options built from 90, the same value used for
        // comment avatars.
        ImageLoader.getInstance().displayImage(url, product_detail_iv_headpic, ImageLoaderUtil.getDisplayOptions(90));
        product_detail_tv_time.setText(CommonUtils.toTimeBefore(mContext, mProduct.time));

        // Converts emoji codes in the description into image spans; setting the autolink mask
        // before setText lets URLs, emails and phone numbers in the text become links.
        SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(mContext, mProduct.desc);
        product_detail_tv_desc.setAutoLinkMask(Linkify.ALL);
        product_detail_tv_desc.setText(spannableString);

        //标题
        product_detail_tv_title.setText(mProduct.name);

        // Shows the comment count carried in by the product, or 0 when the list is null;
        // fillComments replaces it once the server list arrives.
        product_detail_tv_comment.setText(mProduct.comments != null ? mProduct.comments.size()+"" : "0");
        product_detail_tv_love.setText(mProduct.loveCount+"");
        // favoriteChange overwrites the text just set from loveCount with favoriteCount and picks
        // the heart icon.
        favoriteChange();

        // Hides the comment section for a null or empty list; fillComments and sendComment show it
        // again when comments appear.
        if(mProduct.comments == null || mProduct.comments.size() == 0){
            product_detail_rl_comment.setVisibility(View.GONE);
        }

        //邮费
        if( mProduct.freeShipping == 0 ){
            product_detail_tv_postage.setText(getString(R.string.free_postage));
        }else{
            product_detail_tv_postage.setText(getString(R.string.postage)+": "+mProduct.postage+mProduct.currency);
        }

        //规格
        if(TextUtils.isEmpty(mProduct.specifications)){
            String have = getString(R.string.not_have);
            product_detail_tv_specifications.setText(getString(R.string.specifications)+": "+have);
        }else{
            product_detail_tv_specifications.setText(getString(R.string.specifications)+": "+mProduct.specifications);
        }

        //有无地址
        if( mProduct.location.latitude != 0 && mProduct.location.longitude != 0 && !TextUtils.isEmpty(mProduct.location.address)){
            product_detail_tv_location.setText(mProduct.location.address);
            product_detail_tv_location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mContext,SelectLocationActivity.class);
                    Bundle bundle = new Bundle();
                    // Coordinates and seller go in as individual extras; the empty bundle added
                    // afterwards contributes nothing.
                    mIntent.putExtra("latitude",mProduct.location.latitude);
                    mIntent.putExtra("longitude",mProduct.location.longitude);
                    mIntent.putExtra("user",mProduct.user);
                    mIntent.putExtras(bundle);
                    mContext.startActivity(mIntent);
                }
            });
        }else{
            product_detail_tv_location.setText(mContext.getResources().getString(R.string.no_location_info));
        }
        // The share action is always hidden on this screen.
        product_detail_tv_share.setVisibility(View.GONE);

        //状态
        product_detail_tv_status.setText(CommonUtils.getProductStatus(mContext,mProduct.degree));

        // The video block is shown only when a video object exists and its URL is non-empty; a
        // null URL string inside a non-null video would throw here.
        if(mProduct.video != null && mProduct.video.video.length() > 0){
            ImageLoader.getInstance().displayImage(mProduct.video.videoThumb, productDetailIvVideo, ImageLoaderUtil.getDisplayOptions());
        }else{
            productDetailLlVideo.setVisibility(View.GONE);
        }

        viewCount();

    }

    @Override
    public void loadData() {

        // Requests the first 20 comments for this product; the query string is built from
        // alternating key/value arguments.
        String params = NetApi.bindleUrl(
                "product_id",mProduct.id,
                "own_count","0",
                "count","20");


        String url = NetApi.URL_PRODUCT_COMMENT_LIST + params;
        // The anonymous TypeToken subclass keeps the generic List<Comment> type at runtime so Gson
        // can parse the JSON array into Comment objects.
        Type listType = new TypeToken<List<Comment>>() {
        }.getType();
        NetApi.getGsonRequest(url, listType,
                new ResponseListener<List<Comment>>() {
                    @Override
                    public void onResponse(List<Comment> response) {
                        // The server list replaces any comments that came with the product before
                        // the views are redrawn.
                        mProduct.comments = response;
                        LogUtils.i(TAG, "[ResponseListener] response:"
                                + mProduct.comments);
                        fillComments();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are reported through the base activity's handler; the comments
                        // shown from the intent stay as they were.
                        sendHandlerRequestErrorMessage(error.getMessage());
                    }
                });
    }

    /**
     * Rebuilds the whole comment list from mProduct.comments and updates the count and section
     * visibility; it must not run while comments is null.
     */
    public void fillComments() {
        // The inflater is fetched lazily here and addCommentItem relies on it, so this must run
        // before any single comment item is added.
        if (mInflater == null)
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Clearing first keeps a reload from appending duplicates of comments already shown.
        commentsContainer.removeAllViews();
        for (int i = 0; i < mProduct.comments.size(); i++) {
            Comment comment = mProduct.comments.get(i);
            addCommentItem(comment);
        }
        product_detail_tv_comment.setText(mProduct.comments.size()+"");
        product_detail_rl_comment.setVisibility(mProduct.comments.size() == 0 ? View.GONE : View.VISIBLE);
        // Scrolling waits for the operate bar's height, read after the comments were added.
        if (scrollBottom)
            scrollToBottom(scrollView, product_detail_ll_scroll,
                    rlOperateBottomContainer.getHeight());
    }

    /**
     * 控制布局滚动到底部
     *
     * @param scroll
     * @param inner
     * @param moreHeight
     */
    public static void scrollToBottom(final View scroll, final View inner,
                                      final int moreHeight) {
        // The Handler is bound to the calling thread's looper, so the scroll runs after the
        // current message, by which time the new layout may have been measured.
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            public void run() {
                if (scroll == null || inner == null) {
                    return;
                }
                // E.g. content 2000 px tall, viewport 1200 px and moreHeight 100 give an offset of
                // 900; a negative result means the content fits and is clamped to 0.
                int offset = inner.getMeasuredHeight() - scroll.getHeight()
                        + moreHeight;
                if (offset < 0) {
                    offset = 0;
                }
                // 瞬间移动到底部
                scroll.scrollTo(0, offset);
            }
        });
    }

    /**
     * 添加评论条目视图
     */
    private void addCommentItem(Comment comment) {
        addCommentItem(false, comment);
    }

    private void addCommentItem(boolean addTop, final Comment comment) {
        // Inflated without a parent, so the item's root layout params are ignored until addView
        // gives it the container's defaults.
        View view = mInflater.inflate(R.layout.item_comment, null);
        ImageView ivHeadpic = ButterKnife.findById(view,
                R.id.item_comment_iv_headpic);
        TextView tvContent = ButterKnife.findById(view,
                R.id.item_comment_tv_content);
        TextView tvName = ButterKnife.findById(view, R.id.item_comment_tv_name);

        tvName.setText(comment.user.nickname);

        SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(mContext, comment.content);
        tvContent.setText(spannableString);

        ImageLoader.getInstance().displayImage(comment.user.headpic,
                ivHeadpic, ImageLoaderUtil.getDisplayOptions(90));

        // The comment is stored as the view's tag so the row can be mapped back to its data.
        view.setTag(comment);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a row makes its author the reply target, opens the input bar (if logged
                // in) and pre-fills "reply nickname:" with the cursor placed after the colon.
                mAccept = comment.user;
                openComment();
                String content = getString(R.string.reply)+" "+mAccept.nickname+":";
                etInput.setText(content);
                etInput.setSelection(content.length());
            }
        });
        // addTop inserts at index 0 so a newly sent comment appears at the top, matching its
        // insertion at the head of mProduct.comments.
        if (addTop)
            commentsContainer.addView(view, 0);
        else
            commentsContainer.addView(view);

    }

    /**
     * 隐藏评论输入栏以及键盘
     */
    @OnClick(R.id.product_detail_iv_keyboard_hide)
    public void hideKeyBoard(){
        // Swaps the bars back: the input bar is hidden, the action bar shown and the soft keyboard
        // closed.
        llCommentBottomContainer.setVisibility(View.GONE);
        rlOperateBottomContainer.setVisibility(View.VISIBLE);
        KeyBoardUtils.closeKeybord(etInput, mContext);
    }

    /**
     * 在键盘打开的情况下按下发送消息按钮所触发的事件
     */
    @OnClick(R.id.product_detail_btn_send)
    public void sendComment(){
        // Trimmed input is first converted from emoji spans to message text and then run through
        // EmojiParser; whitespace-only input becomes empty and nothing is sent.
        String str = ParseEmojiMsgUtil
                .convertToMsg(etInput.getText().toString().trim(), mContext);
        final String content = EmojiParser.getInstance(mContext).parseEmoji(str);
        if (!TextUtils.isEmpty(content)) {
            // Comment is built before the request with no id; id and time are filled in from the
            // server response.
            final Comment comment = new Comment(null,
                    MyApplication.mApp.mAccount, content,
                    CommonUtils.getCurrentTime());
            // accept_id is always the product owner here, even when replying; the reply target
            // only affects the session id and the chat recipient.
            String params = NetApi.bindleUrl(
                    "product_id",mProduct.id,
                    "user_id",MyApplication.mApp.mAccount.id,
                    "content",content,
                    "accept_id",mProduct.user.id,
                    "session",getSessionId());

            NetApi.getStringRequest(NetApi.URL_PRODUCT_PUBLISH_COMMENT + params,
                    new ResponseListener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Missing "id", "message_id" or "time" throws JSONException, which
                                // is only logged, so the comment is not added and the input keeps
                                // its text.
                                comment.id = jsonObject.getString("id");
                                String messageId = jsonObject.getString("message_id");
                                long time = jsonObject.getLong("time");
                                comment.time = time;
                                // The list can be null when the product arrived without comments
                                // and the comment request has not filled it.
                                if (mProduct.comments == null){
                                    mProduct.comments = new ArrayList<>();
                                }
                                mProduct.comments.add(0, comment);
                                addCommentItem(true, comment);
                                product_detail_tv_comment.setText(mProduct.comments.size()+"");
                                if (product_detail_rl_comment.getVisibility() == View.GONE)
                                    product_detail_rl_comment.setVisibility(View.VISIBLE);
                                // The chat message carries the new comment text, the server
                                // message id and the product, with the current account as sender
                                // and the same server time as the comment.
                                Message message = new Message(
                                        comment.user,
                                        content, Message.CONTENT_TYPE_TEXT, messageId, mProduct,
                                        MyApplication.mApp.mAccount, time, Message.MESSAGE_TYPE_COMMENT);
                                Gson gson = new Gson();
                                String str = gson.toJson(message);
                                // Recipient is the tapped comment's author when replying,
                                // otherwise the product owner; the Gson JSON of the message is the
                                // payload.
                                IMMessageCenter.sendMessage(mChatManager,
                                        mAccept == null ? mProduct.user.id
                                                : mAccept.id, str);
                                //发送消息之后，清空以前的评论内容
                                etInput.setText("");
                                // Clearing the target makes the next comment go to the owner
                                // unless another row is tapped.
                                mAccept = null;
                                //滚动到评论的地方
                                scrollView.scrollTo(product_detail_rl_comment.getLeft(),product_detail_rl_comment.getTop());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                sendHandlerRequestErrorMessage(e.getMessage());
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            sendHandlerRequestErrorMessage(error.getMessage());
                        }
                    });
        }
    }

    @OnClick(R.id.product_detail_tv_comment)
    public void openComment(){
        // Not logged in shows the login dialog and leaves the bars unchanged.
        if(checkLogin()){
            llCommentBottomContainer.setVisibility(View.VISIBLE);
            rlOperateBottomContainer.setVisibility(View.GONE);
            // Focus flags are set before requestFocus so the field can take focus and the keyboard
            // opens on it.
            etInput.setFocusable(true);
            etInput.setFocusableInTouchMode(true);
            etInput.requestFocus();
            KeyBoardUtils.openKeybord(etInput, mContext);
        }
    }

    /**
     * 记录购买意向并进入与卖家的聊天界面
     */
    @OnClick(R.id.product_detail_tv_buy)
    public void startChatActivity(){
        if (checkLogin()) {
            // A user cannot buy their own product; compared by account id.
            if (mProduct.user.id
                    .equals(MyApplication.mApp.mAccount.id)) {
                ToastUtil.showToast(mContext,
                        R.string.buy_error_info);
            } else {
                String params = NetApi.bindleUrl("user_id",MyApplication.mApp.mAccount.id,"product_id",mProduct.id);
                // The want-to-buy request is sent without waiting; its response and errors are
                // ignored and the chat opens at once.
                NetApi.getStringRequest(NetApi.URL_WANT_TO_BUY+params, new ResponseListener() {
                    @Override
                    public void onResponse(Object response) {

                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
                Intent mIntent = new Intent(mContext, ChatActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("product", mProduct);
                // The seller is passed as the chat partner together with the product.
                bundle.putParcelable("accept_user", mProduct.user);
                mIntent.putExtras(bundle);
                startActivity(mIntent);

            }
        }
    }


    @OnClick(R.id.product_detail_tv_love)
    public void favorite() {
        if (checkLogin()) {
            String url = NetApi.URL_PRODUCT_FAVORITE;
            // favoriteStatus 1 means already favorited, so the cancel endpoint is used; any other
            // value uses the favorite endpoint.
            if (mProduct.favoriteStatus == 1) {
                url = NetApi.URL_PRODUCT_CANCEL_FAVORITE;
            }
            String params = NetApi.bindleUrl(
                    "product_id", mProduct.id,
                    "user_id",MyApplication.mApp.mAccount.id);
            NetApi.getStringRequest(url + params,
                    new ResponseListener() {
                        @Override
                        public void onResponse(Object response) {
                            // The toggle reads the status at response time: 0 becomes 1 with the
                            // count up by one, any other value becomes 0 with the count down by
                            // one.
                            if (mProduct.favoriteStatus == 0) {
                                ToastUtil
                                        .showToast(
                                                mContext,
                                                R.string.favorite_success);
                                mProduct.favoriteStatus = 1;
                                mProduct.favoriteCount++;
                            } else {
                                ToastUtil
                                        .showToast(
                                                mContext,
                                                R.string.cancel_favorite);
                                mProduct.favoriteStatus = 0;
                                mProduct.favoriteCount--;
                            }
                            favoriteChange();
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            sendHandlerRequestErrorMessage(error
                                    .getMessage());
                        }
                    });
        }
    }

    /** 视频播放*/
    @OnClick(R.id.product_detail_iv_video)
    public void play(){
        Intent mVideoPlayIntent = new Intent(this,VideoPlayActivity.class);
        // Passes the video URL and its thumbnail; the tap target is only visible when a video URL
        // exists.
        mVideoPlayIntent.putExtra("video",mProduct.video.video);
        mVideoPlayIntent.putExtra("thumb",mProduct.video.videoThumb);
        startActivity(mVideoPlayIntent);
    }

    /** 进入心得的界面 */
    @OnClick(R.id.product_detail_ll_experience)
    public void experiences() {
        Intent mIntent = new Intent(this, ExperienceListActivity.class);
        mIntent.putExtra("productId", mProduct.id);
        startActivity(mIntent);
    }


    private void favoriteChange(){
        // Status 0 shows the gray heart and any other value the red one; the label always shows
        // favoriteCount.
        if( mProduct.favoriteStatus == 0 ){
            product_detail_tv_love.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.love_gray),null,null,null);
        }else{
            product_detail_tv_love.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.love_red),null,null,null);
        }
        product_detail_tv_love.setText(mProduct.favoriteCount+"");
    }

    private boolean checkLogin() {
        if (!MyApplication.mApp.isLogin) {
            // Creates a new dialog on each call; it is kept in the field so the click callback can
            // dismiss it.
            dialogFragment = new CustomDialogFragment(
                    mContext,
                    R.string.prompt,
                    R.string.unlogin_prompt,
                    new CustomDialogFragment.OnDialogSelectId() {
                        @Override
                        public void onClick(int whichButton) {
                            // Button index 0 is the confirm button relabeled "login"; both buttons
                            // dismiss the dialog.
                            if (whichButton == 0) {
                                Intent intent = new Intent(
                                        mContext,
                                        LoginActivity.class);
                                startActivity(intent);
                            }
                            dialogFragment.dismiss();
                        }
                    });
            dialogFragment.setConfirmText(R.string.login);

            dialogFragment.show(getSupportFragmentManager(),
                    "custom_dialog");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Both branches build product id + reply target's id + "2" when a reply target is set, and
     * product id + current account id + "2" otherwise; e.g. product "p7" and account "u3" give
     * "p7u32".
     */
    private String getSessionId() {
        String sessionId = null;
        if (mProduct.user.id.equals(MyApplication.mApp.mAccount.id)) {
            if (mAccept != null) {
                //查看我的发布的商品，考虑有没有被回复
                sessionId = mProduct.id
                        + mAccept.id + "2";
            } else {
                //查看我的商品，有没有评论
                sessionId = mProduct.id
                        + MyApplication.mApp.mAccount.id
                        + "2";
            }
        } else {
            //查看别人的发布的商品，考虑有没有被回复
            if (mAccept != null) {
                sessionId = mProduct.id
                        + mAccept.id + "2";
            } else {
                //查看别人的商品，有没有评论
                sessionId = mProduct.id
                        + MyApplication.mApp.mAccount.id
                        + "2";
            }
        }
        return sessionId;
    }


    /**
     * 查看次数
     */
    private void viewCount() {
        // Reports one view of the product; a success response is ignored and only errors are
        // surfaced.
        NetApi.getStringRequest(NetApi.URL_PRODUCT_VIEW_COUNT+NetApi.bindleUrl("product_id",mProduct.id), new ResponseListener() {
            @Override
            public void onResponse(Object response) {

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                sendHandlerRequestErrorMessage(error.getMessage());
            }
        });
    }


    /**
     * Pages over the views in mImageViews, loading the photo URL at the same index each time a
     * page is instantiated.
     */
    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // 商品没有图片时列表不会被创建
            return mImageViews == null ? 0 : mImageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key is the ImageView itself, so identity comparison matches a page to
            // its view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The same ImageView is reused every time this position is created, so it must be
            // removed in destroyItem before it can be added again.
            ImageView imageView = mImageViews.get(position);
            ImageLoader.getInstance().displayImage(
                    mProduct.photos.get(position), imageView,
                    ImageLoaderUtil.getDisplayOptions());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(imageView, layoutParams);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mContext,ProductPreviewActivity.class);
                    // Passes the whole product and the tapped index so the preview can open on
                    // that photo.
                    mIntent.putExtra("product",mProduct);
                    mIntent.putExtra("viewIndex",position);
                    mContext.startActivity(mIntent);
                }
            });
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view cached for this position, which is the same object instantiateItem
            // returned.
            container.removeView(mImageViews.get(position));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only when a bind was started, since mIMServerIntent is set only then.
        if (mIMServerIntent != null)
            unbindService(mServiceConnection);
    }
}
