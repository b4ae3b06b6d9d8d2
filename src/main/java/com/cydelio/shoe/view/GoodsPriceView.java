/*
 * Lets the user enter size, price, colour and stock for a goods item, and collects each valid,
 * distinct combination into a list whose rows can be swiped or tapped to delete. init inflates the
 * layout and wires the SwipeMenuRecyclerView to priceList through SimplePriceAdapter. It then
 * fills colorList with colour suggestions and attaches the add-button and focus listeners. The add
 * button and saveEditing both run checkValid and then saveTemp, which appends to priceList and
 * puts new colours at the front of colorList. saveEditing also stores up to five colours through
 * PrefManager, and obtainSelectableColor reads them back on the next init.
 */
package com.cydelio.shoe.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydelio.shoe.R;
import com.cydelio.shoe.data.GoodsProperty;
import com.cydelio.shoe.manager.PrefManager;
import com.cydelio.shoe.utils.AppUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 商品的属性编辑（简要操作） view
 */
public class GoodsPriceView extends LinearLayout {

    /**
     * PrefManager key for the string set of remembered colours; saveSelectableColor writes it and
     * obtainSelectableColor reads it.
     */
    private static final String KEY_OPTIONS_COLORS = "good_option_color_list";

    private EditText etSize;
    private EditText etPrice;
    private AutoCompleteTextView etColor;
    private EditText etAmount;
    private ImageButton ibAdd;
    private SwipeMenuRecyclerView priceRecycler;

    /**
     * Backing list of the recycler; swipe dismiss and the delete menu remove from it by adapter
     * position, so its indices must match the adapter's.
     */
    private final List<GoodsProperty> priceList = new ArrayList<>();
    /**
     * Backing list of the colour drop-down adapter built in initData, so changes here show up as
     * suggestions once that adapter is notified.
     */
    private final List<String> colorList = new ArrayList<>();
    private SimplePriceAdapter priceAdapter = new SimplePriceAdapter();

    public GoodsPriceView(Context context) {
        super(context);
        init();
    }

    public GoodsPriceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GoodsPriceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors call this, so the inflated layout and listeners exist before any
     * setter or getter is used. The layout is attached to this view, so findViewById on this
     * reaches the same children as layout.findViewById.
     */
    public void init(){
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.view_goods_price,this,true);
        etSize = layout.findViewById(R.id.publish_goods_size);
        etPrice = layout.findViewById(R.id.publish_goods_price);
        etColor = layout.findViewById(R.id.publish_goods_color);
        etAmount = layout.findViewById(R.id.publish_goods_amount);
        ibAdd = findViewById(R.id.publish_goods_price_add);
        priceRecycler = findViewById(R.id.publish_recycler_price);

        priceRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        priceRecycler.setOnItemMoveListener(new SwipeListener());// 监听拖拽和侧滑删除，更新UI和数据源。
        priceRecycler.setSwipeMenuCreator(new SwipeMenus());// 菜单创建器
        priceRecycler.setSwipeMenuItemClickListener(new SwipeMenuItemListener()); // 菜单点击监听
        priceRecycler.setAdapter(priceAdapter);
        priceAdapter.notifyDataSetChanged();

        // Runs after the recycler is set up; initData needs etColor, which is bound above.
        initData();
        initListener();
    }

    private void initData(){
        colorList.addAll(obtainSelectableColor());
        ArrayAdapter<String> colorsAdapter = new ArrayAdapter<>(getContext(),android.R.layout.simple_list_item_1,colorList);
        etColor.setAdapter(colorsAdapter);
        // AutoCompleteTextView applies a threshold of 1 for any value of 0 or less. The focus
        // listener in initListener shows the full list on focus without typing.
        etColor.setThreshold(0);
    }

    /**
     * 检查用户输入的数据是否合法
     */
    private String checkValid(){
        // An empty string means the input is valid. Each later check overwrites result, so when
        // several checks fail the last one's message is returned. For example, a size of "0.5" and
        // an amount of 0 give the stock message.
        String result = "";
        // The size text must be non-empty and its float value at least 1. "38" passes and "0.5"
        // fails.
        if (AppUtils.isEmpty(getSize()) || AppUtils.strToFloat(getSize()) < 1){
            result = "请填写正确尺码";
        }
        if (getPrice() <= 0){
            result = "请填写价格";
        }
        if (getColor().equals("")){
            result = "请填写颜色";
        }
        if (getAmount() <= 0){
            result = "请填写库存";
        }
        return result;
    }

    /**
     * 保存临时数据
     */
    private void saveTemp(boolean saved) {
        // Builds an entry from the current inputs and compares its propertyToString form with
        // every entry already listed, so two entries count as equal when their string forms match.
        GoodsProperty goodsPrice = new GoodsProperty();
        goodsPrice.setSize(getSize()+"");
        goodsPrice.setPrice(getPrice());
        goodsPrice.setColor(getColor());
        goodsPrice.setCount(getAmount()+"");
        String curStr = AppUtils.propertyToString(goodsPrice);
        for (GoodsProperty property : priceList){
            if (curStr.equals(AppUtils.propertyToString(property))){
                // saved is true when called from saveEditing, so a duplicate there is skipped
                // silently. From the add button the user gets a toast instead.
                if (!saved){
                    showToast("已经在列表中");
                }
                return;
            }
        }
        // A new colour goes to index 0 so it is among the first five entries that
        // saveSelectableColor keeps.
        if (colorList.indexOf(goodsPrice.getColor()) < 0){
            colorList.add(0,goodsPrice.getColor());
            ((ArrayAdapter)etColor.getAdapter()).notifyDataSetChanged();
        }
        priceList.add(goodsPrice);
        priceAdapter.notifyDataSetChanged();
    }

    /*
    监听添加按钮的点击和颜色输入框的焦点
     */
    private void initListener(){
        // An entry is added only when checkValid returns an empty message; otherwise that message
        // is toasted and the lists stay unchanged.
        ibAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = checkValid();
                if (!AppUtils.isEmpty(msg)){
                    showToast(msg);
                }else{
                    saveTemp(false);
                }
            }
        });

        etColor.setOnFocusChangeListener(new OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    etColor.showDropDown();
                }
            }
        });
    }

    private void showToast(String msg){
        Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes the size as its decimal text into the size field.
     */
    public void setSize(int size){
        if (size == 0){
            size = 0;
        }
        etSize.setText(String.valueOf(size));
    }
    /**
     * Negative prices are shown as 0; setAmount clamps the same way.
     */
    public void setPrice(int price){
        if (price < 0){
            price = 0;
        }
        etPrice.setText(String.valueOf(price));
    }
    public void setColor(String color){
        if (color == null){
            color = "";
        }
        etColor.setText(color);
    }
    public void setAmount(int amount){
        if (amount < 0){
            amount = 0;
        }
        etAmount.setText(String.valueOf(amount));
    }
    public void setGoodsValue(int size,int price,String color,int amount){
        setSize(size);
        setColor(color);
        setPrice(price);
        setAmount(amount);
    }

    public String getSize(){
        return etSize.getText().toString();
    }
    /**
     * Price and amount are read as ints from the text fields through AppUtils.strToInt; checkValid
     * requires both to be above 0.
     */
    public int getPrice(){
        return AppUtils.strToInt(etPrice.getText().toString());
    }
    public String getColor(){
        return etColor.getText().toString();
    }
    public int getAmount(){
        return AppUtils.strToInt(etAmount.getText().toString());
    }

    /**
     * When the inputs are invalid, nothing happens: no entry is added and no colours are stored.
     * When they are valid, colours are stored even if saveTemp skipped the entry as a duplicate.
     */
    public void saveEditing(){
        String msg = checkValid();
        if (AppUtils.isEmpty(msg)){
            saveTemp(true);
            onDestroy();
        }
    }

    private void onDestroy(){
        saveSelectableColor();
    }

    /**
     * Returns a new list holding the same entries, so adding or removing in the result does not
     * change priceList.
     */
    public List<GoodsProperty> getPropertyList(){
        List<GoodsProperty> tempList = new ArrayList<>();
        tempList.addAll(priceList);
        return tempList;
    }

    /**
     * Replaces the whole list and redraws.
     */
    public void setGoodsPropertyList(List<GoodsProperty> list){
        priceList.clear();
        priceList.addAll(list);
        if (priceAdapter != null){
            priceAdapter.notifyDataSetChanged();
        }
    }

    //************************** Color ************************
    private void saveSelectableColor(){
        Set<String> colorSet = new HashSet<>();
        if (colorList.size() > 5){
            for (int i=0;i<5;i++){
                colorSet.add(colorList.get(i));
            }
        }else{
            colorSet.addAll(colorList);
        }
        PrefManager.getInstance().putStringSet(KEY_OPTIONS_COLORS,colorSet);
    }
    /**
     * The stored set is copied into a list whose order follows the set's iteration. When it yields
     * no entries, four default colours are offered instead.
     */
    private List<String> obtainSelectableColor(){
        Set<String> colorSet = PrefManager.getInstance().getStringSet(KEY_OPTIONS_COLORS);
        List<String> tempList = new ArrayList<>();
        tempList.addAll(colorSet);
        if (AppUtils.isEmpty(tempList)){
            tempList.add("红色");
            tempList.add("蓝色");
            tempList.add("灰色");
            tempList.add("白色");
        }
        return tempList;
    }

    //*************************** 简单的 Recycler 界面 *****************************

    /*
     拖住和滑动的监听
     */
    private class SwipeListener  implements OnItemMoveListener {

        /**
         * Returning false reports that no drag swap took place, and priceList is left unchanged.
         */
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            // 此方法在Item拖拽交换位置时被调用。
            return false;
        }

        /**
         * Removes the dismissed row from priceList and then notifies the adapter at the same
         * position, keeping both in step.
         */
        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
            // 此方法在Item在侧滑删除时被调用。
            int position = srcHolder.getAdapterPosition();
            priceList.remove(position);
            priceAdapter.notifyItemRemoved(position);
        }
    }

    // 创建侧滑菜单的Item
    private class SwipeMenus implements SwipeMenuCreator {
        /**
         * Each view type gets the same single delete item on the right-hand menu, 200 px wide and
         * full row height.
         */
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(getContext())
                    .setBackgroundColor(Color.RED)
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setTextSize(14)
                    .setWidth(200)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            swipeRightMenu.addMenuItem(deleteItem);
        }
    }

    // 点击删除菜单后移除对应的Item。
    private class SwipeMenuItemListener implements SwipeMenuItemClickListener {

        /**
         * The right menu holds only the delete item, so any menu click removes the row at
         * adapterPosition. The direction and menu position are read but do not affect the result.
         */
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            menuBridge.closeMenu();
            int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
            int adapterPosition = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。
            int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。
            priceList.remove(adapterPosition);
            priceAdapter.notifyItemRemoved(adapterPosition);
        }
    }

    private class SimplePriceAdapter extends RecyclerView.Adapter<SimplePriceHolder>{

        @Override
        public SimplePriceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is a bare TextView tagged "text". findViewWithTag in SimplePriceHolder
            // matches the view itself, so tvContent is this same TextView.
            TextView tv = new TextView(getContext());
            tv.setPadding(30,20,20,20);
            tv.setTag("text");
            tv.setTextSize(14);
            return new SimplePriceHolder(tv);
        }

        @Override
        public void onBindViewHolder(SimplePriceHolder holder, int position) {
            GoodsProperty goodsPrice = priceList.get(position);
            // Rows show the same propertyToString form that saveTemp uses to detect duplicates.
            holder.tvContent.setText(AppUtils.propertyToString(goodsPrice));
        }

        @Override
        public int getItemCount() {
            return priceList.size();
        }
    }

    private class SimplePriceHolder extends RecyclerView.ViewHolder{
        public TextView tvContent;
        public SimplePriceHolder(View itemView) {
            super(itemView);
            tvContent = itemView.findViewWithTag("text");
        }
    }
}
