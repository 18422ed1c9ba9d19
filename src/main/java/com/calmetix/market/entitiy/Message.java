/*
 * A chat or comment message about a product, passed between two users, with fields marked @Expose
 * for Gson. getDataType folds the six content types into four adapter view types. The session id
 * pairs the product with the party who is not its owner. isSender and isPromulgator compare
 * against the logged-in account held in MyApplication.mApp.
 */
package com.calmetix.market.entitiy;

import com.google.gson.annotations.Expose;
import com.calmetix.market.MyApplication;
import com.calmetix.market.common.adapter.AdapterModel;

public class Message implements AdapterModel {
    public static final int CONTENT_TYPE_TEXT = 1;
    public static final int CONTENT_TYPE_IMAGE = 2;
    public static final int CONTENT_TYPE_ORDER = 3;
    public static final int CONTENT_TYPE_ORDER_CANCEL = 4;
    public static final int CONTENT_TYPE_ORDER_FINISH = 5;
    public static final int CONTENT_TYPE_EVALUATE = 6;

    public static final int MESSAGE_TYPE_CHAT = 1;
    public static final int MESSAGE_TYPE_COMMENT = 2;

    @Expose
    public User send;
    @Expose
    public User accept;
    @Expose
    public String id;
    @Expose
    public int contentType = CONTENT_TYPE_TEXT;
    @Expose
    public String content;
    @Expose
    public long time;
    @Expose
    public Product product;
    @Expose
    public int type = MESSAGE_TYPE_CHAT;
    @Expose
    public String session;
    @Expose
    public int status = 2;

    public Message() {
    }

    public Message(User accept, String content, int contentType, String id, Product product, User send, long time, int type) {
        this.accept = accept;
        this.content = content;
        this.contentType = contentType;
        this.id = id;
        this.product = product;
        this.send = send;
        this.time = time;
        this.type = type;
    }

    /**
     * This must stay equal to the number of distinct values getDataType can return, which are 0
     * through 3.
     */
    @Override
    public int getDataTypeCount() {
        return 4;
    }

    @Override
    public Object getDataType() {
        // Text and image share type 0, order is 1, cancel and finish share 2, and evaluate is 3.
        // An unknown contentType falls through to 0.
        int dataType = 0;
        switch (contentType) {
            case CONTENT_TYPE_TEXT:
                dataType = 0;
                break;
            case CONTENT_TYPE_IMAGE:
                dataType = 0;
                break;
            case CONTENT_TYPE_ORDER:
                dataType = 1;
                break;
            case CONTENT_TYPE_ORDER_CANCEL:
                dataType = 2;
                break;
            case CONTENT_TYPE_ORDER_FINISH:
                dataType = 2;
                break;
            case CONTENT_TYPE_EVALUATE:
                dataType = 3;
                break;
        }
        return dataType;
    }

    public boolean isSender() {
        return send.id.equals(MyApplication.mApp.mAccount.id);
    }

    public boolean isPromulgator() {
        return MyApplication.mApp.mAccount.id.equals(product.user.id);
    }

    /**
     * Needs product, product.user, send and accept to be set. The id joins the product id, the
     * non-owner party's id and type, so both directions give the same key. For product "p1" owned
     * by "u1", a type-1 message from "u1" to "u2" gives "p1u21", and so does the reply from "u2".
     */
    public String getMessageSessionId() {
        if (product.user.id.equals(send.id)) {
            return product.id + accept.id + type;
        } else {
            return product.id + send.id + type;
        }
    }

    @Override
    public String toString() {
        return "Message{" +
                "send=" + send +
                ", accept=" + accept +
                ", id='" + id + '\'' +
                ", contentType=" + contentType +
                ", content='" + content + '\'' +
                ", time=" + time +
                ", product=" + product +
                ", type=" + type +
                ", session='" + session + '\'' +
                ", status=" + status +
                '}';
    }
}
