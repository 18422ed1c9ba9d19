/*
 * Holds one picture for an adapter list by local path, with an optional URL and a flag set at
 * construction.
 */
package com.calmetix.market.entitiy;

import com.calmetix.market.common.adapter.AdapterModel;

public class Image implements AdapterModel {
    public String imagePath;
    public String imageUrl;
    public boolean isMain = false;

    public Image(String path, boolean isMain) {
        this.imagePath = path;
        this.isMain = isMain;
    }


    /**
     * One view type is reported, so getDataType returns no distinguishing value.
     */
    @Override
    public int getDataTypeCount() {
        return 1;
    }

    @Override
    public Object getDataType() {
        return null;
    }

}
