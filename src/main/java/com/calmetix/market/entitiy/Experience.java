package com.calmetix.market.entitiy;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A buyer's review of a product.
 */
public class Experience {
    @Expose
    public User user;
    @Expose
    public long time;
    /**
     * "1.0" to "5.0"
     */
    @Expose
    public String score;
    @Expose
    public String content;
    /**
     * picture URLs
     */
    @Expose
    public List<String> images;
}
