/*
 * Category data is read from JSON text held in app string resources and turned into Category
 * objects carrying the parent id they were looked up under. getMainCategory and
 * getCategoryByParentId each load one resource string and pass it to parserItems. getCategoryName
 * builds on getCategoryByParentId to find one child's name. The class also travels between Android
 * components as a Parcelable, and convertToContentValue turns a server reply into a row for the
 * category table.
 */
package com.calmetix.market.entitiy;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.calmetix.market.R;
import com.calmetix.market.common.adapter.AdapterModel;
import com.calmetix.market.db.DBContract;
import com.calmetix.market.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category implements AdapterModel, Parcelable {
    public String desc;

    @Expose
    public String id;
    public String name;
    @Expose
    public String parentId;

    public Category() {
    }

    public Category(String name, String desc, String id, String parentId) {
        this.desc = desc;
        this.id = id;
        this.name = name;
        this.parentId = parentId;
    }

    @Override
    public int getDataTypeCount() {
        return 1;
    }

    @Override
    public Object getDataType() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in the order id, desc, name, parentId. createFromParcel must read them in
     * exactly this order or the values land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.desc);
        dest.writeString(this.name);
        dest.writeString(this.parentId);
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            Category category = new Category();
            category.id = source.readString();
            category.desc = source.readString();
            category.name = source.readString();
            category.parentId = source.readString();
            return category;
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    /**
     * Each array element must have "name" and "id", while "desc" is optional and becomes an empty
     * string when absent. Every item gets the parentId passed in, not one from the JSON. If the
     * text is not a JSON array, null is returned. If a later element lacks name or id, the items
     * parsed before it are returned. "[]" yields an empty list.
     */
    public static List<Category> parserItems(String jsonStr, String parentId) {
        List<Category> categories = null;
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            categories = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Category category = new Category(jsonObject.getString("name"), jsonObject.optString("desc"),
                        jsonObject.getString("id"), parentId);
                categories.add(category);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return categories;
    }

    public static List<Category> getMainCategory(Context context) {
        String str = getMainCategoryStr(context);
        // The top-level list is tagged with parent id "0".
        return parserItems(str, "0");
    }

    public static List<Category> getCategoryByParentId(Context context, String parentId) {
        String str = getCategoryStrByParentId(context, parentId);
        return parserItems(str, parentId);
    }

    /**
     * Returns null when no category under parentId has an id equal to childId; the first match
     * wins.
     */
    public static String getCategoryName(Context context, String parentId, String childId) {
        String categoryName = null;
        List<Category> categories = getCategoryByParentId(context, parentId);
        for (Category c : categories) {
            if (c.id.equals(childId)) {
                categoryName = c.name;
                break;
            }
        }
        return categoryName;
    }

    /**
     * Expects an object shaped like {"data":{"parent_id":…, "items":…}}, and a missing key throws
     * JSONException to the caller. The items value is stored in its string form.
     */
    public static ContentValues convertToContentValue(String items) throws JSONException {
        LogUtils.i("Category", items);
        JSONObject jsonObject = new JSONObject(items);
        ContentValues cv = new ContentValues();
        cv.put(DBContract.CategoryColumns.CATEGORY_PARENT_ID, jsonObject.getJSONObject("data").getString("parent_id"));
        cv.put(DBContract.CategoryColumns.CATEGORY_ITEMS, jsonObject.getJSONObject("data").getString("items"));
        return cv;
    }

    public static String getCategoryStrByParentId(Context context, String parentId) {
        // The resource name is built at run time, so parent id "5" looks up the string resource
        // data_category_5. If none exists, getIdentifier returns 0 and getString throws
        // Resources.NotFoundException.
        int rId = context.getResources().getIdentifier("data_category_" + parentId, "string", context.getPackageName());
        return context.getResources().getString(rId);
    }

    public static String getMainCategoryStr(Context context) {
        return context.getResources().getString(R.string.data_category);
    }

    @Override
    public String toString() {
        return "Category{" +
                "desc='" + desc + '\'' +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", parentId='" + parentId + '\'' +
                '}';
    }
}
