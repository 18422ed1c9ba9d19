/*
 * A popup with two category lists. The left list shows top-level categories behind an "all
 * categories" entry; the right list shows the children of the chosen one behind an "all <name>"
 * entry. Picking the first left entry or any right entry passes that Category to DataCallback and
 * dismisses the popup, while picking another left entry only fills and reveals the right list.
 * setSelection restores both lists for an earlier choice, and both adapters read the shared
 * selectionCategory to colour rows.
 */
package com.calmetix.market.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calmetix.market.R;
import com.calmetix.market.entitiy.Category;
import com.calmetix.market.utils.CommonUtils;

import java.util.List;

/**
 * Description 自定义的PopupWindow，布局为两个ListView的
 */
public class CustomPopupWindow extends PopupWindow {
    private static final String TAG = "CustomPopupWindow";
    private Context mContext;
    /**
     * Drives the red highlighting in both lists; null means no row is highlighted.
     */
    private Category selectionCategory;

    private List<Category> mLevel1CategoryList;
    private List<Category> mLevel2CategoryList;

    private ListView mLvLevel1;
    private ListView mLvLevel2;
    private MyAdapter mLevel1Adapter;
    private MyAdapter mLevel2Adapter;

    private DataCallback mDataCallback;

    /**
     * Must be set before any row is clicked, since the click handlers call it without a null
     * check.
     */
    public void setDataCallback(DataCallback dataCallback){
        this.mDataCallback = dataCallback;
    }

    public CustomPopupWindow(Context context) {
        this.mContext = context;

        // Order matters: loadLayout builds the left adapter from the list that initData fills, and
        // setEvent needs the list views that loadLayout finds.
        initData();
        loadLayout();
        setEvent();
    }

    private void initData(){
        mLevel1CategoryList = Category.getMainCategory(mContext);
        // The "all categories" entry sits at index 0, which the left click handler treats
        // specially.
        mLevel1CategoryList.add(0,new Category(mContext.getResources().getString(R.string.all_category),"","0","0"));
    }

    private void loadLayout(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_popup_two_list,null);
        setContentView(view);

        mLvLevel1 = ButterKnife.findById(view,R.id.popup_lv_leve1);
        mLvLevel2 = ButterKnife.findById(view,R.id.popup_lv_leve2);

        mLevel1Adapter = new MyAdapter(mLevel1CategoryList);
        mLvLevel1.setAdapter(mLevel1Adapter);

        mLevel2Adapter = new MyAdapter(true);
        mLvLevel2.setAdapter(mLevel2Adapter);
    }

    private void setEvent(){
        mLvLevel1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0){
                    Category category = mLevel1CategoryList.get(position);
                    // Position 0 is the "all categories" entry: it is returned at once, and the
                    // right list is neither filled nor shown.
                    mDataCallback.callback(category);
                    dismiss();
                }else {
                    selectionCategory = mLevel1CategoryList.get(position);
                    // Redraws the left rows so the newly chosen category turns red.
                    mLevel1Adapter.notifyDataSetInvalidated();
                    // Turns off right-list highlighting until setSelection runs, since no
                    // subcategory has been picked yet.
                    mLevel2Adapter.showLevel2All = false;
                    loadLevel2Data(mLevel1CategoryList.get(position));
                }
            }
        });

        mLvLevel2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Category category = mLevel2CategoryList.get(position);
                mDataCallback.callback(category);
                dismiss();
            }
        });

    }

    private void loadLevel2Data(Category parentCategory){
        mLevel2CategoryList = Category.getCategoryByParentId(mContext,parentCategory.id);
        String strAll = mContext.getResources().getString(R.string.all);
        String strCategory;
        // isEn is true only for an all-letter word, so an English "All" gets a space ("All
        // Phones") while other languages join the words directly.
        if (CommonUtils.isEn(mContext,strAll)){
            strCategory = strAll + " " + parentCategory.name;
        }else{
            strCategory = strAll + parentCategory.name;
        }
        // The extra entry is inserted at index 0 and built from the parent's id and "0", so the
        // first right row stands for the whole parent.
        mLevel2CategoryList.add(0,new Category(strCategory,"",parentCategory.id,"0"));
        mLevel2Adapter.update(mLevel2CategoryList);
        mLvLevel2.setVisibility(View.VISIBLE);
    }

    /**
     * With null, the left list scrolls to its top and the right list is hidden. Otherwise the
     * right list is rebuilt around the category and both lists are positioned on it.
     */
    public void setSelection(Category category){
        if (category == null){
            mLvLevel1.setSelection(0);
            if (mLvLevel2.getVisibility() == View.VISIBLE) mLvLevel2.setVisibility(View.GONE);
        }else {
            // Set before update below, so the rows drawn afterwards already see the new selection.
            selectionCategory = category;
            // Re-enables right-list highlighting that a left click turned off.
            mLevel2Adapter.showLevel2All = true;
            // A parentId other than "0" marks a subcategory. The right list then shows its
            // siblings, headed by the parent Category itself when it is found among the left
            // entries.
            if (!"0".equals(category.parentId)){
                mLevel2CategoryList = Category.getCategoryByParentId(mContext,category.parentId);
                Category parentCategory = null;
                for (int i=0;i<mLevel1CategoryList.size();i++){
                    if (category.parentId.equals(mLevel1CategoryList.get(i).id)){
                        parentCategory = mLevel1CategoryList.get(i);
                        break;
                    }
                }

                if (parentCategory != null){
                    mLevel2CategoryList.add(0, parentCategory);
                }
            }else {
                // A top-level category gets its children behind the same kind of "all" entry that
                // loadLevel2Data builds.
                mLevel2CategoryList = Category.getCategoryByParentId(mContext,category.id);
                String strAll = mContext.getResources().getString(R.string.all);
                String strCategory;
                if (CommonUtils.isEn(mContext,strAll)){
                    strCategory = strAll + " " + category.name;
                }else{
                    strCategory = strAll + category.name;
                }
                mLevel2CategoryList.add(0,new Category(strCategory,"",category.id,"0"));
            }

            mLevel2Adapter.update(mLevel2CategoryList);
            mLvLevel2.setVisibility(View.VISIBLE);
            if ("0".equals(category.parentId)){
                //第一级选中
                mLvLevel2.setSelection(0);
            }else{
                // ListView.setSelection only scrolls to the row; the red colour comes from
                // getView.
                mLvLevel1.setSelection(selectPosition(category.parentId,mLevel1CategoryList));
                mLvLevel2.setSelection(selectPosition(category.id,mLevel2CategoryList));
            }
        }
    }

    /**
     * Returns the first index whose id equals id, or 0 when none matches, which is the list's
     * first entry.
     */
    private int selectPosition(String id,List<Category> categoryList){
        int index = 0;
        for (int i=0;i<categoryList.size();i++){
            if (id.equals(categoryList.get(i).id)){
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Shared by both lists. The left adapter is built with its list; the right one is built with
     * isLevel2 set and no list, so getCount returns 0 until update is called.
     */
    private class MyAdapter extends BaseAdapter{
        private List<Category> categoryList;
        private boolean isLevel2 = false;//是否为第二级
        /**
         * Read only by the right adapter; the left click handler clears it and setSelection sets
         * it.
         */
        public boolean showLevel2All = true;//是否显示为"所有XX"的全部

        public MyAdapter(List<Category> categoryList){
            this.categoryList = categoryList;
        }

        public MyAdapter(boolean isLevel2){
            this.isLevel2 = isLevel2;
        }

        public void update(List<Category> categoryList){
            this.categoryList = categoryList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return categoryList == null ? 0 : categoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return categoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_popupwindow,null);
                holder.tvTitle = ButterKnife.findById(convertView,R.id.popupwindow_tv_title);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvTitle.setText(categoryList.get(position).name);
            // Resets the colour to black first, because a recycled row may still be red from an
            // earlier position.
            holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.font_black));

            //没有选中项时不做高亮
            if (selectionCategory == null){
                return convertView;
            }

            //设置被选中的item的颜色
            if (isLevel2){
                //第二级PopupWindow
                if (showLevel2All && categoryList.get(position).id.equals(selectionCategory.id)){
                    holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.red));
                }
            }else {
                //第一级PopupWindow
                String parentId = selectionCategory.parentId;
                // A top-level selection (parentId "0") highlights its own row, while a subcategory
                // selection highlights its parent's row.
                if ("0".equals(parentId)){
                    //选中一级分类时，选中背景放在一级分类上面
                    if (categoryList.get(position).id.equals(selectionCategory.id)) {
                        holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.red));
                    }
                }else {
                    //选中的是二级分类
                    if (categoryList.get(position).id.equals(selectionCategory.parentId))
                        holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.red));
                }
            }

            return convertView;
        }

        private class ViewHolder{
            TextView tvTitle;
        }
    }

    public interface DataCallback{
        void callback(Category category);
    }

}
