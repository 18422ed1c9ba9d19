package com.calmetix.market.entitiy;

import com.google.gson.annotations.Expose;

/**
 * A user with a shop near a place (near_shop.php).
 */
public class NearUser extends User {
    /**
     * Where the shop is; everything else about the user is inherited from User.
     */
    @Expose
    public Location shopLocation;
}
