/*
 * Holds the server endpoint URLs and static helpers that wrap each call in a Volley request and
 * add it to the shared queue from VolleyUtils. The URLs are built once, during class
 * initialization, from a configurable base address. Each request helper logs the URL, then returns
 * as soon as the request is queued; results and errors reach the caller only through the
 * ResponseListener. GET parameters are joined into a query string by bindleUrl. The POST helpers
 * hand the caller's map back from getParams. The shorter product list overloads fill in the
 * current user id and then delegate, so every product list call ends in getGsonRequest.
 */
package com.calmetix.market.net;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calmetix.market.MyApplication;
import com.calmetix.market.common.volley.VolleyUtils;
import com.calmetix.market.common.volley.request.GsonObjectRequest;
import com.calmetix.market.common.volley.request.MStringRequest;
import com.calmetix.market.common.volley.request.PostFileRequest;
import com.calmetix.market.common.volley.request.ResponseListener;
import com.calmetix.market.entitiy.FileItem;
import com.calmetix.market.utils.LogUtils;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NetApi {
    public static final String TAG = "NetApi";
    /**服务器根目录Path**/
    public static final String BASE_URL = System.getProperty("market.base_url", "https://203.0.113.10/");
    /**
     * Appends "market/" with no leading slash, so the resulting paths are only well formed when
     * BASE_URL ends in a slash, as the default does.
     */
    public static final String BASE_PROJECT_URL = BASE_URL + "market/";
    /**分类**/
    public static final String URL_CATEGORY = BASE_URL + "category";
    /**获取手机验证码**/
    public static final String URL_USER_CHECK_PHONE= BASE_PROJECT_URL + "user/check_phone.php";
    /**注册用户**/
    public static final String URL_USER_REGISTER= BASE_PROJECT_URL + "user/register.php";
    /**用户登录**/
    public static final String URL_USER_LOGIN= BASE_PROJECT_URL + "user/login.php";
    /**用户资料信息**/
    public static final String URL_USER_INFO= BASE_PROJECT_URL + "user/user_info.php";
    /**修改用户资料**/
    public static final String URL_USER_MODIFY= BASE_PROJECT_URL + "user/user_modify.php";
    /**上传头像Logo**/
    public static final String URL_USER_CHANGE_LOGO= BASE_URL + "/market/user/change_logo.php";
    /**关注列表**/
    public static final String URL_FANS_LIST= BASE_URL + "/market/user/attention_list.php";
    /**关注数目信息**/
    public static final String URL_FOLLOW_COUNT= BASE_URL + "/market/user/attention_info.php";
    /**关注**/
    public static final String URL_FOLLOW= BASE_URL + "/market/user/attention.php";
    /**取消关注**/
    public static final String URL_CANCEL_FOLLOW= BASE_URL + "/market/user/attention_cancel.php";
    /**查看附近店铺**/
    public static final String URL_NEAR_SHOP= BASE_URL + "/market/user/near_shop.php";
    /**添加收货人**/
    public static final String URL_ADD_RECIPIENTS=BASE_URL+"/market/user/contact_add.php";
    /**获取收货人列表**/
    public static final String URL_RECIPIENTS_LIST=BASE_URL+"/market/user/contact_list.php";
    /**获取商品列表**/
    public static final String URL_PUBLISH_LIST= BASE_PROJECT_URL + "product/product_list.php";
    /**发布商品**/
    public static final String URL_PUBLISH_PRODUCT= BASE_URL + "market/product/publish_product.php";
    /**更改产品状态**/
    public static final String URL_PRODUCT_STATUS= BASE_URL + "/market/product/product_status.php";
    /**修改产品**/
    public static final String URL_MODIFY_PRODUCT= BASE_URL + "/market/product/product_modify.php";
    /**使用心得列表**/
    public static final String URL_EXPERIENCE_LIST= BASE_URL + "/market/product/exp_list.php";
    /**添加订单**/
    public static final String URL_ADD_ORDER= BASE_URL + "/market/order/order_add.php";
    /**添加商品使用心得**/
    public static final String URL_PRODUCT_EXPERIENCE= BASE_URL + "/market/product/product_experience.php";
    /**发表商品评论**/
    public static final String URL_PRODUCT_PUBLISH_COMMENT= BASE_URL + "/market/product/product_comment.php";
    /**发表我想要**/
    public static final String URL_WANT_TO_BUY= BASE_URL + "/market/product/product_intention.php";
    /**商品评论列表**/
    public static final String URL_PRODUCT_COMMENT_LIST= BASE_URL + "/market/product/product_comments.php";
    /**商品记录访问量**/
    public static final String URL_PRODUCT_VIEW_COUNT= BASE_URL + "/market/product/product_view.php";
    /**商品收藏**/
    public static final String URL_PRODUCT_FAVORITE= BASE_URL + "/market/product/product_collect.php";
    /**商品删除**/
    public static final String URL_PRODUCT_DELETE= BASE_URL + "/market/product/product_delete.php";
    /**商品取消收藏**/
    public static final String URL_PRODUCT_CANCEL_FAVORITE= BASE_URL + "/market/product/favorite_delete.php";
    /**获取会话列表**/
    public static final String URL_SESSION_MESSAGE_LIST= BASE_URL + "/market/message/message_list.php";
    /**获取某一个会话聊天记录**/
    public static final String URL_MESSAGE_CHAT_LIST= BASE_URL + "/market/message/message_chat.php";
    /**推迟消息**/
    public static final String URL_MESSAGE_DEFER= BASE_URL + "/market/message/message_defer.php";
    /**获取最近时间消息 **/
    public static final String URL_MESSAGE_CHECK= BASE_URL + "/market/message/message_check.php";
    /**删除会话消息 **/
    public static final String URL_DELETE_MESSAGE_SESSION= BASE_URL + "/market/message/message_delete.php";
    /**已读未读消息通知接口**/
    public static final String URL_MESSAGE_READ= BASE_URL + "/market/message/message_read.php";
    /**用户协议**/
    public static final String URL_PROTOCOL_EN= BASE_URL + "/market/protocol.html";
    public static final String URL_PROTOCOL_CN_ZH= BASE_URL + "/market/protocol_cn.html";
    public static final String URL_PROTOCOL_CN_TW= BASE_URL + "/market/protocol_tw.html";
    /**订单信息**/
    public static final String URL_ORDER_INFO= BASE_URL + "/market/order/order_info.php";
    /**订单列表**/
    public static final String URL_ORDER_LIST= BASE_URL + "/market/order/order_list.php";
    /**订单状态更新**/
    public static final String URL_ORDER_UPDATE_STATUS= BASE_URL + "/market/order/order_change_status.php";
    /**视频上传**/
    public static final String URL_UPLOAD_VIDEO= BASE_URL + "/market/product/upload_video.php";
    /**获取版本信息接口**/
    public static final String URL_VERSION_INFO= BASE_URL + "/market/version/version_info.php";
    /**
     * The Gson target type is passed straight to GsonObjectRequest, which decides the HTTP method
     * and parsing; this method only logs the URL and enqueues, so the parsed object arrives later
     * through the listener.
     */
    public static void getGsonRequest(String path, Type type,ResponseListener listener) {
        LogUtils.i(TAG, "url:" + path);
        GsonObjectRequest gsonObjectRequest = new GsonObjectRequest(path, type, listener);
        VolleyUtils.getRequestQueue().add(gsonObjectRequest);
    }
    /**
     * post请求, 参数在请求体中(如密码)
     * @param path 请求地址
     * @param params 请求参数
     * @param type 返回数据类型
     * @param listener 回调
     */
    public static void postGsonRequest(String path, final Map<String, String> params, Type type, ResponseListener listener) {
        LogUtils.i(TAG, "url:" + path);
        // The anonymous subclass exists only to supply the form parameters; it returns the
        // caller's map itself rather than a copy, so entries changed after this call and before
        // the request is sent are what get sent.
        GsonObjectRequest gsonObjectRequest = new GsonObjectRequest(Request.Method.POST, path, type, listener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        VolleyUtils.getRequestQueue().add(gsonObjectRequest);
    }
    /**
     * get请求
     * @param path 请求地址
     * @param listener 回调
     */
    public static void getStringRequest(String path, ResponseListener listener) {
        LogUtils.i(TAG, "url:" + path);
        // The same listener object is passed as both the success and the error listener, so one
        // ResponseListener receives either outcome.
        MStringRequest request = new MStringRequest(Request.Method.GET,path, listener, listener);
        VolleyUtils.getRequestQueue().add(request);
    }
    /**
     * get 请求
     *
     * @param path     请求地址
     * @param listener 回调
     */
    public static void getJsonObjRequest(String path, ResponseListener listener) {
        LogUtils.i(TAG, "url:" + path);
       // Passing null as the JSON body makes Volley's JsonObjectRequest constructor choose GET and
       // send no body.
       JsonObjectRequest request = new JsonObjectRequest(path, null, listener, listener);
        VolleyUtils.getRequestQueue().add(request);
    }

    /**
     * 上传
     *
     * @param path     请求地址
     * @param params   请求参数
     * @param fileList 需要上传的文件列表
     * @param listener 回调
     */
    public static void postFileRequest(String path, Map<String, String> params, List<FileItem> fileList, ResponseListener
            listener) {
        LogUtils.i(TAG, "url:" + path);
        // Only the parameter names are logged, each followed by a comma, so a map with keys
        // user_id and name logs "params:user_id,name," and no values; params must not be null,
        // since entrySet is called on it.
        Iterator it = params.entrySet().iterator();
        StringBuffer stringBuffer = new StringBuffer();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            stringBuffer.append(pairs.getKey() + ",");
        }
        Log.i(TAG, "params:" + stringBuffer.toString());
        PostFileRequest request = new PostFileRequest(path, params, fileList, listener);
        VolleyUtils.getRequestQueue().add(request);
    }

    /**
     * post
     * @param path 请求地址
     * @param params 请求参数
     * @param listener 回调
     */
    public static void postRequest(String path,final Map<String, String> params,  ResponseListener listener) {
        LogUtils.i(TAG, "url:" + path);
        Iterator it = params.entrySet().iterator();
        StringBuffer stringBuffer = new StringBuffer();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            stringBuffer.append(pairs.getKey() + ",");
        }
        Log.i(TAG, "params:" + stringBuffer.toString());
        // Like postGsonRequest, getParams returns the caller's map without copying it, but the
        // response is handled as a string by MStringRequest.
        MStringRequest request = new MStringRequest(Request.Method.POST, path, listener, listener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A new header map is built on every call and holds only the form-encoding
                // Content-Type entry, which matches the name/value pairs returned by getParams.
                Map<String, String> headers = new HashMap<>();

                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        VolleyUtils.getRequestQueue().add(request);
    }
    /**
     * 获取商品列表，用户id取当前登录用户，未登录时为"0"
     * @param ownCount 当前获取总数
     * @param category 分类id
     * @param dataMode 刷新方式
     * @param operateMode 排序方式
     * @param keyWords 关键字
     * @param type 返回数据类型
     */
    public static void getProductList(int ownCount, String category, int dataMode, int operateMode, String keyWords, Type
            type,ResponseListener listener){
        // Uses the logged-in account's id when MyApplication reports a login, otherwise "0". It
        // then calls the userId overload, which always sends latitude and longitude as 0.
        getProductList( ownCount,MyApplication.mApp.isLogin ? MyApplication.mApp.mAccount.id : "0",category,dataMode,operateMode,keyWords,type,listener);
    }
    /**
     * 获取商品列表，用户id取当前登录用户，未登录时为"0"
     * @param ownCount 当前获取总数
     * @param category 分类id
     * @param dataMode 刷新方式
     * @param operateMode 排序方式
     * @param keyWords 关键字
     * @param type 返回数据类型
     * @param latitude 纬度
     * @param longitude 经度
     */
    public static void getProductList(int ownCount, String category, int dataMode, int operateMode, String keyWords,
                                      Type type, String latitude, String longitude,ResponseListener listener){
        // Same user id choice as above, but forwards the caller's coordinates unchanged to the
        // location-aware overload.
        getProductList( ownCount,MyApplication.mApp.isLogin ? MyApplication.mApp.mAccount.id : "0",category,dataMode,operateMode,keyWords,type,latitude,longitude,listener);
    }
    /**
     * 获取商品列表
     * @param ownCount 当前获取总数
     * @param userId 用户id
     * @param category 分类id
     * @param dataMode 刷新方式
     * @param operateMode 排序方式
     * @param keyWords 关键字
     * @param type 返回数据类型
     * @param listener 回调
     */
    public static void getProductList(int ownCount, String userId, String category, int dataMode, int operateMode, String
            keyWords, Type type,  ResponseListener listener) {
        // The page size is fixed at 10 and ownCount is the number already loaded, which the server
        // can use as an offset. For example, ownCount 20, userId "0", category "3", dataMode 1,
        // operateMode 2 and keyWords "tea cup" give
        // "?user_id=0&own_count=20&count=10&data_mode=1&operate_mode=2&type_id=3&key_words=tea+cup&latitude=0&longitude=0".
        String param = NetApi.bindleUrl("user_id", userId, "own_count", "" + ownCount, "count", "" + 10, "data_mode", String.valueOf(dataMode),
                "operate_mode", "" + operateMode, "type_id", category, "key_words", keyWords,"latitude", String
                        .valueOf(0),"longitude",String.valueOf(0));
        // bindleUrl's result already starts with "?", so it is appended directly to the endpoint.
        String path = URL_PUBLISH_LIST + param;

        getGsonRequest(path, type,listener);
    }
    /**
     * 获取商品列表
     * @param ownCount 当前获取总数
     * @param userId 用户id
     * @param category 分类id
     * @param dataMode 刷新方式
     * @param operateMode 排序方式
     * @param keyWords 关键字
     * @param type 返回数据类型
     * @param latitude 纬度
     * @param longitude 经度
     * @param listener 回调
     */
    
    public static void getProductList(int ownCount, String userId, String category, int dataMode, int operateMode, String
            keyWords,
                                      Type type, String latitude, String longitude, ResponseListener listener) {
        // Builds the same query as the overload above, except that the latitude and longitude
        // strings come from the caller; like category and keyWords, they must not be null, because
        // bindleUrl encodes every value.
        String param = NetApi.bindleUrl("user_id", userId, "own_count", "" + ownCount, "count", "" + 10, "data_mode", String.valueOf(dataMode),
                "operate_mode", "" + operateMode, "type_id", category, "key_words", keyWords,"latitude", latitude,
                "longitude", longitude);
        String path = URL_PUBLISH_LIST + param;

        getGsonRequest(path, type,listener);
    }

    /**
     * 绑定url参数
     * @param params 参数名与参数值交替排列
     * @return 以"?"开头的查询字符串
     */
    public static String bindleUrl(String... params) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("?");
        // Walks the array in name/value pairs. An empty array returns just "?", and an odd length
        // throws ArrayIndexOutOfBoundsException when the last name has no value.
        for (int i = 0; i < params.length; i += 2) {
            // Only values are URL-encoded; names are appended raw, so they must already be
            // query-safe. A null value makes URLEncoder.encode throw a NullPointerException.
            stringBuilder.append(params[i]).append("=").append(URLEncoder.encode(params[i + 1]));
            // A separator is written only when another pair follows. For ("a","1","b","2"), i=0
            // appends "a=1" and then "&" because 0 < 2, and i=2 appends "b=2" with no separator,
            // giving "?a=1&b=2".
            if (i < params.length - 2)
                stringBuilder.append("&");
        }
        return stringBuilder.toString();
    }
}
