/*
 * Screen where a user scores a product from 1.0 to 5.0 for an order, writes a review limited by an
 * InputLengthFilter of 200, attaches up to four photos and submits it. The overridden initToolbar,
 * initData, initView and setEvent hooks fill the fields and wire the widgets. Photos picked in the
 * album screen come back through onActivityResult into mAddPhotoList and the grid. commit posts
 * the review, and on success uploadAndSendMsg registers an evaluation chat message with the
 * server, pushes it through the IM service bound in onCreate and then closes the screen.
 */
package com.calmetix.market.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.calmetix.market.IChatInterface;
import com.calmetix.market.MyApplication;
import com.calmetix.market.R;
import com.calmetix.market.common.IMMessageCenter;
import com.calmetix.market.common.InputLengthFilter;
import com.calmetix.market.common.volley.request.ResponseListener;
import com.calmetix.market.entitiy.FileItem;
import com.calmetix.market.entitiy.Image;
import com.calmetix.market.entitiy.ImageItem;
import com.calmetix.market.entitiy.Message;
import com.calmetix.market.entitiy.MessageEvent;
import com.calmetix.market.entitiy.Product;
import com.calmetix.market.net.NetApi;
import com.calmetix.market.service.IMService;
import com.calmetix.market.ui.fragment.LoadingDialogFragment;
import com.calmetix.market.utils.CommonUtils;
import com.calmetix.market.utils.EmojiParser;
import com.calmetix.market.utils.ImageUtils;
import com.calmetix.market.utils.ParseEmojiMsgUtil;
import com.calmetix.market.utils.ToastUtil;
import com.calmetix.market.widget.MultiMediaSelectorView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExperienceActivity extends BaseActivity{

    /**
     * Request code that onActivityResult matches to recognise results coming back from the album
     * picker.
     */
    private static final int REQUEST_OPTION_PHOTO = 100;

    @Bind(R.id.experience_tv_score)
    TextView experienceTvScore;
    @Bind(R.id.experience_sb_score)
    SeekBar experienceSbScore;
    @Bind(R.id.experience_et_content)
    EditText experienceEtContent;
    @Bind(R.id.experience_tv_last)
    TextView experienceTvLast;
    @Bind(R.id.experience_gl_container)
    GridLayout experienceGlContainer;

    /**
     * Created on first use by showLoadingDialog and reused afterwards; dismissLoadingDialog
     * expects it to exist already.
     */
    private LoadingDialogFragment dialogFragment;

    private Product mProduct;
    private String mOrderId;
    /**
     * File paths of the attached photos, in the order they were picked. It stays null until the
     * first pick, and the cancel handler removes entries again; commit turns it into the uploaded
     * file list.
     */
    private List<String> mAddPhotoList;

    /**
     * Budget shared by the input filter and the remaining-count label.
     */
    private int totalLength = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.activity_experience);

        // Binding starts here so that mChatManager can be connected before uploadAndSendMsg needs
        // it.
        bindService();
    }

    @Override
    public void initToolbar() {
        mToolbar = getmToolbar();
        mToolbar.setTitle(R.string.goods_experience);
        mToolbar.setNavigationIcon(R.drawable.back_icon);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Handle the back navigation
                finish();
            }
        });
    }

    @Override
    public void initData() {
        // Both extras are required, because getExtras() returns null when the starter passed none.
        // The product supplies the id and the owner used in commit and in the chat message.
        mProduct = getIntent().getExtras().getParcelable("product");
        mOrderId = getIntent().getExtras().getString("order_id");
    }

    @Override
    public void initView() {
        experienceEtContent.setFilters(new InputFilter[]{new InputLengthFilter(totalLength)});
        // The first child of the grid is the add tile, and photo tiles are later inserted in front
        // of it so that it stays last.
        experienceGlContainer.addView(new MultiMediaSelectorView(mContext, 0, new MultiMediaSelectorView.OnClickListener() {
            @Override
            public void onClick() {
                // The total limit is four photos, so the picker is told how many slots are still
                // free; for example, with three attached it may return only one more.
                int count = 4;
                if(mAddPhotoList!=null)
                    count = count - mAddPhotoList.size();
                Intent intent = new Intent(mContext, AlbumActivity.class);
                intent.putExtra("operateCode", AlbumActivity.OPERATE_MULTI);
                intent.putExtra("maxSize", count);
                startActivityForResult(intent, REQUEST_OPTION_PHOTO);
            }
        }, null));
    }

    @Override
    public void setEvent() {
        experienceEtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Remaining units are the budget minus the string length minus countChinese of the
                // text, so each character counted by countChinese costs two units. For example, 10
                // characters of which countChinese counts 3 leave 200 - 3 - 10 = 187.
                experienceTvLast.setText(String.valueOf(totalLength - InputLengthFilter.countChinese(s.toString()) - s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        experienceSbScore.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Slider positions 0 to 4 map to scores 1.0 to 5.0, and commit sends this label
                // text as the score. Any other position leaves the label unchanged.
                switch (progress){
                    case 0:
                        experienceTvScore.setText("1.0");
                        break;
                    case 1:
                        experienceTvScore.setText("2.0");
                        break;
                    case 2:
                        experienceTvScore.setText("3.0");
                        break;
                    case 3:
                        experienceTvScore.setText("4.0");
                        break;
                    case 4:
                        experienceTvScore.setText("5.0");
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case REQUEST_OPTION_PHOTO:
                    if (data != null) {
                        List<ImageItem> mSelectItems = data.getParcelableArrayListExtra("selectImages");
                        if (mSelectItems != null) {
                            for (ImageItem imageItem : mSelectItems) {
                                // Each picked photo is passed through ImageUtils.imageHanlder, and
                                // the returned path, not the original one, is what gets uploaded.
                                String filePath = ImageUtils.imageHanlder(mContext,imageItem.getPhotoPath());
                                // The flag is true only while the grid holds nothing but the add
                                // tile, that is, for the first photo added to an empty grid.
                                Image image = new Image(filePath, experienceGlContainer.getChildCount()==1);
                                if(mAddPhotoList == null){
                                    mAddPhotoList = new ArrayList<String>();
                                }
                                mAddPhotoList.add(image.imagePath);
                                // The insert index resolves to just before the last child (0 when
                                // only the add tile exists, childCount - 1 otherwise), which keeps
                                // the add tile at the end. With the add tile and two photos
                                // present, the next photo goes in at index 2.
                                experienceGlContainer.addView(new MultiMediaSelectorView(mContext,0,image, null, new MultiMediaSelectorView.OnCancelListener() {
                                    @Override
                                    public void onCancel(Image image, View v) {
                                        // Removes by path so the list and the grid stay in step
                                        // when a tile is cancelled, and the count offered to the
                                        // picker grows again.
                                        mAddPhotoList.remove(image.imagePath);
                                        experienceGlContainer.removeView(v);
                                    }
                                }),(experienceGlContainer.getChildCount()==1?0:experienceGlContainer.getChildCount()-1));
                            }
                        }
                    }
                    break;
            }
        }
    }

    @OnClick(R.id.experience_btn_commit)
    public void commit(){
        // Only a non-empty review text is required; the score is not checked and is whatever text
        // the label shows.
        if(checkForm()){
            String mScore = experienceTvScore.getText().toString();
            String mContent = experienceEtContent.getText().toString();
            // Emoji in the text go through two conversions in sequence, first to the message form
            // and then through EmojiParser, and the result is the content that gets posted.
            String convertMsg = ParseEmojiMsgUtil.convertToMsg(mContent, mContext);
            mContent = EmojiParser.getInstance(mContext).parseEmoji(convertMsg);

            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", MyApplication.mApp.mAccount.id);
            params.put("parent_id","0");
            params.put("product_id",mProduct.id);
            params.put("score",mScore);
            params.put("content", mContent);
            params.put("order_num",mOrderId);

            ArrayList<FileItem> fileList = null;
            if (mAddPhotoList != null) {
                fileList = new ArrayList<FileItem>();
                for (int i = 0; i < mAddPhotoList.size(); i++) {
                    // Uploaded files are named photo_1, photo_2 and so on in the order of
                    // mAddPhotoList, and photo_size tells the server how many to expect.
                    FileItem taskFile = new FileItem(mAddPhotoList.get(i),"photo_"+(i+1));
                    fileList.add(taskFile);
                }
            }
            params.put("photo_size", fileList==null?"0":(""+fileList.size()));

            showLoadingDialog();
            // A null list means no photo was ever picked, so a plain post is sent; a list emptied
            // by cancelling still goes through the file request, with photo_size 0.
            if(fileList == null){
                NetApi.postRequest(NetApi.URL_PRODUCT_EXPERIENCE, params, mResponseListener);
            }else{
                NetApi.postFileRequest(NetApi.URL_PRODUCT_EXPERIENCE, params, fileList, mResponseListener);
            }
        }
    }

    private boolean checkForm() {
        boolean success = true;
        if (experienceEtContent.getText().toString().isEmpty()) {
            success = false;
            ToastUtil.showToast(mContext,R.string.toast_experience_input_content);
        }
        return success;
    }

    /**
     * Both outcomes close the loading dialog first, so every commit that opened it also closes it.
     */
    private ResponseListener mResponseListener = new ResponseListener<String>() {
        @Override
        public void onErrorResponse(VolleyError error) {
            dismissLoadingDialog();
            ToastUtil.showToast(mContext,R.string.experience_fail);
        }

        @Override
        public void onResponse(String response) {
            dismissLoadingDialog();
            // MessageEvent(4) is broadcast on the default EventBus to any subscriber.
            EventBus.getDefault().post(new MessageEvent(4));
            // The chat message goes to the product's owner and carries the score and the raw
            // review text joined by a comma, such as 4.0,Nice fit. It uses the text as typed, not
            // the emoji-converted content sent in commit.
            Message message = new Message(mProduct.user,
                    experienceTvScore.getText().toString()+","+experienceEtContent.getText().toString(),
                    Message.CONTENT_TYPE_EVALUATE, "",mProduct,MyApplication.mApp.mAccount,CommonUtils.getCurrentTime(),Message.MESSAGE_TYPE_CHAT);

            uploadAndSendMsg(message);
        }
    };

    public void showLoadingDialog() {
        if (dialogFragment == null) {
            dialogFragment = LoadingDialogFragment.newInstance();
            // Not cancelable, so the user cannot dismiss it while a request is still running.
            dialogFragment.setCancelable(false);
        }
        dialogFragment.show(getSupportFragmentManager(), "loading_dialog");
    }

    public void dismissLoadingDialog() {
        dialogFragment.dismiss();
    }

    /**
     * Registers the message with the server first so that it gets an id, then sends the message,
     * serialized with Gson, to the receiver through the IM service and closes the screen. A
     * request error, a missing id or a RemoteException is reported through
     * sendHandlerRequestErrorMessage and leaves the screen open, with the review already saved but
     * the message not sent.
     */
    public void uploadAndSendMsg(final Message message){
        Map<String, String> params = new HashMap<String, String>();
        params.put("send_id",message.send.id);
        params.put("accept_id",message.accept.id);
        params.put("product_id",message.product.id);
        params.put("type",message.type+"");
        params.put("content_type",(message.contentType+""));
        params.put("content",message.content);
        params.put("session",message.getMessageSessionId());
        NetApi.postRequest(NetApi.URL_MESSAGE_DEFER, params, new ResponseListener<String>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sendHandlerRequestErrorMessage(error.getMessage());
            }

            @Override
            public void onResponse(String response) {
                try{
                    JSONObject json = new JSONObject(response);
                    // The response must be a JSON object with an id field; otherwise a
                    // JSONException skips the send.
                    message.id = json.getString("id");

                    String message_json = new Gson().toJson(message);
                    IMMessageCenter.sendMessage(mChatManager,message.accept.id,message_json);

                    // The screen closes only after the message has been handed to the IM service.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendHandlerRequestErrorMessage(e.getMessage());
                } catch (RemoteException e){
                    e.printStackTrace();
                    sendHandlerRequestErrorMessage(e.getMessage());
                }
            }
        });
    }

    private Intent mIMServerIntent;
    private ServiceConnection mServiceConnection;
    private IChatInterface mChatManager;
    /**
     * The IM service is bound only for logged-in users. mChatManager stays null until
     * onServiceConnected runs and returns to null if the service disconnects.
     */
    private void bindService() {
        if(MyApplication.mApp.isLogin){
            mIMServerIntent = new Intent(mContext, IMService.class);
            mServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    mChatManager = IChatInterface.Stub.asInterface(service);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    mChatManager = null;
                }
            };
            bindService(mIMServerIntent, mServiceConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mIMServerIntent is set only when binding happened, so screens that never bound skip the
        // unbind.
        if (mIMServerIntent != null) {
            unbindService(mServiceConnection);
        }
    }

}
