/*
 * Static helpers that build and show the app's dialogs: a camera-or-gallery sheet, a size and
 * color picker for a goods item, a single-choice list, a loading dialog, a confirm dialog and a
 * price editor. Most helpers inflate a layout, wire click listeners that report to the caller's
 * listener and dismiss the dialog, then show it. The camera sheet, the goods picker and the price
 * editor also pin their window to the bottom of the screen. The goods picker keeps its state in
 * the caller's ShopOrder and in the price, stock and amount views, which the size and color
 * listeners update together.
 */
package com.cydelio.shoe.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydelio.shoe.R;
import com.cydelio.shoe.adapter.SelectDialogAdapter;
import com.cydelio.shoe.data.GoodsDetail;
import com.cydelio.shoe.data.GoodsProperty;
import com.cydelio.shoe.data.ShopOrder;
import com.cydelio.shoe.manager.ResourceManager;
import com.cydelio.shoe.view.AccountView;
import com.cydelio.shoe.view.GoodsPriceView;
import com.cydelio.shoe.view.ScreeningDialog;
import com.cydelio.shoe.view.tagview.FlowLayout;
import com.cydelio.shoe.view.tagview.Tag;
import com.cydelio.shoe.view.tagview.TagListView;
import com.cydelio.shoe.view.tagview.TagView;

import java.util.ArrayList;
import java.util.List;

public class AppDialog {

    /**
     * Callback for showPictureDialog: each button tap fires at most one of these, and cancel fires
     * neither.
     */
    public interface OnSelectListener {
        void onCamera();
        void onPhoto();
    }

    /**
     * The listener runs before dismiss, so its work starts while the sheet is still on screen.
     * With bottom gravity, lp.y = 20 lifts the sheet 20 pixels above the bottom edge.
     */
    public static void showPictureDialog(Context context, final OnSelectListener listener) {
        final Dialog dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        View camaraView = LayoutInflater.from(context).inflate(
                R.layout.dialog_camara, null);
        Button choosePhoto = (Button) camaraView
                .findViewById(R.id.choosePhoto);
        Button takePhoto = (Button) camaraView
                .findViewById(R.id.takePhoto);
        Button cancel = (Button) camaraView
                .findViewById(R.id.btn_cancel);
        choosePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPhoto();
                dialog.dismiss();
            }
        });
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCamera();
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(camaraView);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();  // 获取对话框当前的参数值
        lp.y = 20;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }
    public interface OnItemSelectedListener<T> {
        void onSelected(T item);
    }
    /**
     * Returns without showing anything when goods is null; selected must not be null. The choice
     * is written straight into selected (size, color, price, and count on OK), and the listener
     * receives that same object.
     */
    public static void showGoodOptionsDialog(Context context, GoodsDetail goods, final ShopOrder selected, final AppDialog.OnItemSelectedListener<ShopOrder> listener) {
        if (goods == null)
            return;
        final Dialog dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        View popupView = LayoutInflater.from(context).inflate(R.layout.dialog_good_options, null);

        final ImageView ivGoods = (ImageView) popupView.findViewById(R.id.dialog_good_img);
        if (goods.getGoodsImageList().size() > 0) {
            ResourceManager.getInstance().displayImage(ivGoods, goods.getGoodsImageList().get(0));
        }
        final TextView tvPrice = (TextView) popupView.findViewById(R.id.dialog_good_price);
        final TextView tvStock = (TextView) popupView.findViewById(R.id.dialog_good_total);
        final AccountView amountView = (AccountView) popupView.findViewById(R.id.dialog_good_account);

        final List<GoodsProperty> propertyList = goods.getPropertyList();

        // 只有一种尺码时直接选定该尺码
        List<String> diffSizeList = new ArrayList<String>();
        // Collects the distinct sizes. For example, properties (40, red) and (40, blue) give the
        // single size 40, which is then preselected.
        for (GoodsProperty property : propertyList) {
            if (diffSizeList.indexOf(property.getSize()) < 0) {
                diffSizeList.add(property.getSize());
            }
        }
        if (diffSizeList.size() == 1) {
            selected.setSize(diffSizeList.get(0));
        }
        // Looked up after the single size is taken, so its price and stock show at once.
        GoodsProperty selectedProperty = AppUtils.getSelectedProperty(propertyList, selected.getSize(), selected.getColor());

        // 设定价格
        if (selectedProperty != null) {
            selected.setPrice(selectedProperty.getPrice());
            amountView.setRange(1, AppUtils.strToInt(selectedProperty.getCount()));
            tvPrice.setText("￥"+selectedProperty.getPrice());
            tvStock.setText("库存：" + selectedProperty.getCount());
        } else {   // 尚未选定属性
            selected.setPrice(0);
            amountView.setRange(1, 100000);
            tvPrice.setText("￥-");
            tvStock.setText("库存：-");
        }


        final TagListView sizeOptionLayout = (TagListView) popupView.findViewById(R.id.dialog_good_option_size);
        final TagListView colorOptionLayout = (TagListView) popupView.findViewById(R.id.dialog_good_option_color);
        // 根据商品属性列表生成尺码选项
        if (!AppUtils.isEmpty(propertyList)) {
            // Each size tag's id is the index in propertyList of the first property with that
            // size. For sizes [40, 40, 41] the tags get ids 0 and 2, and the size listener uses
            // that id to read back from propertyList.
            for (int i=0; i<propertyList.size(); ++i) {
                String size = propertyList.get(i).getSize();

                // 不显示已经生成过的项目
                boolean isExisted = false;
                for (int j=0;j<i;++j) {
                    if (propertyList.get(j).getSize().equals(size)) {
                        isExisted = true;
                        break;
                    }
                }
                if (!isExisted) {
                    boolean isSelected = false;
                    // A size is shown checked only when selected already has a size equal to it.
                    if(!AppUtils.isEmpty(selected.getSize())){
                        isSelected = selected.getSize().equals(size);
                    }
                    sizeOptionLayout.addTag( i, propertyList.get(i).getSize(), isSelected);
                }
            }

        }
        // Color tags list only the properties that share the currently selected size.
        List<GoodsProperty> colorsPropertyWithSameSize =AppUtils.getPropertyWithSameSize(propertyList, selected.getSize());
        List<Tag> colorTags = buildColorTags(colorsPropertyWithSameSize, selected.getColor());
        // With no colors, a single "--" tag with id -1 is shown; the color listener's bounds check
        // ignores it.
        if (AppUtils.isEmpty(colorTags)) {
            colorTags = new ArrayList<Tag>();
            colorTags.add(new Tag(-1, "--"));
        }
        colorOptionLayout.setTags(colorTags);

        sizeOptionLayout.setOnTagCheckedChangedListener(new TagListView.OnTagCheckedChangedListener() {
            @Override
            public void onTagCheckedChanged(TagView tagView, Tag tag) {
                // Valid because size tag ids are indexes into propertyList, as set when the size
                // tags were added.
                int position = tag.getId();
                GoodsProperty tempProperty = propertyList.get(position);
                selected.setSize(tempProperty.getSize());
                List<GoodsProperty> sameSize = AppUtils.getPropertyWithSameSize(propertyList, tempProperty.getSize());
                // Rebuilds the color tags for the new size; the previous color stays checked only
                // if this size offers it.
                List<Tag> tagList = buildColorTags(sameSize, selected.getColor());
                colorOptionLayout.setTags(tagList);

                GoodsProperty selectedProperty = AppUtils.getSelectedProperty(propertyList, selected.getSize(), selected.getColor());
                if(selectedProperty==null){
                    selected.setPrice(0);
                    selected.setColor(null);
                    // Size chosen but no matching color: the old color is dropped, so it must be
                    // chosen again. Stock is unknown, so a large cap is used, and the price shows
                    // the range across this size's properties.
                    amountView.setRange(1, 888888);
                    tvPrice.setText(AppUtils.getPriceSpan(sameSize));
                    tvStock.setText("库存：-");
                }else {
                    selected.setPrice(selectedProperty.getPrice());
                    amountView.setRange(1, AppUtils.strToInt(selectedProperty.getCount()));
                    tvPrice.setText("￥" + selectedProperty.getPrice());
                    tvStock.setText("库存：" + selectedProperty.getCount());
                }

            }
        });

        colorOptionLayout.setOnTagCheckedChangedListener(new TagListView.OnTagCheckedChangedListener() {
            @Override
            public void onTagCheckedChanged(TagView tagView, Tag tag) {
                // Color tag ids are positions in the same-size list that built the tags, so the
                // list is rebuilt here with the same selected size. Id -1 from the "--"
                // placeholder fails the bounds check and changes nothing.
                int position = tag.getId();
                List<GoodsProperty> sameList = AppUtils.getPropertyWithSameSize(propertyList, selected.getSize());
                if (!AppUtils.isEmpty(sameList) && position>=0 && position<sameList.size()) {
                    GoodsProperty tempProperty = sameList.get(position);
                    selected.setColor(tempProperty.getColor());
                    selected.setPrice(tempProperty.getPrice());
                    amountView.setRange(1, AppUtils.strToInt(tempProperty.getCount()));
                    tvPrice.setText("￥"+tempProperty.getPrice());
                    tvStock.setText("库存：" + tempProperty.getCount());
                }
            }
        });
        popupView.findViewById(R.id.dialog_good_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count is read from the amount view only at confirmation; the listener then
                // gets the same selected object that the taps have been changing.
                selected.setCount(amountView.getAmount());
                listener.onSelected(selected);
                dialog.dismiss();
            }
        });
        dialog.setContentView(popupView);
        // Closing skips the listener, but selected keeps any size, color and price that the tag
        // taps already wrote into it.
        popupView.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();  // 获取对话框当前的参数值
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * Tag ids are positions in the given list, not in the full property list. A null selectedColor
     * leaves every tag unchecked.
     */
    private static List<Tag> buildColorTags(List<GoodsProperty> propertyList, String selectedColor) {
        List<Tag> tagList = new ArrayList<Tag>();
        if (!AppUtils.isEmpty(propertyList)) {
            for (int i = 0; i< propertyList.size(); ++i) {
                String color =  propertyList.get(i).getColor();
                boolean isSelected = color.equals(selectedColor);
                Tag tag = new Tag(i, color);
                tag.setChecked(isSelected);
                tagList.add(tag);
            }
        }
        return tagList;
    }

    /**
     * Makes a wrap-content TextView with the tag background and 3-pixel padding, sized for a
     * FlowLayout.
     */
    private static TextView createTagView(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setLayoutParams(new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT));
        tv.setText(text);
        tv.setBackgroundResource(R.drawable.item_tag);
        tv.setPadding(3, 3, 3, 3);
        return tv;
    }

    public interface OnOkListener<T> {
        void onOk(T item);
    }


    /**
     * 展示选择框
     *
     * @param context
     * @param title    对话框标题
     * @param items  候选项
     * @param selected 当前选项
     * @param listener 选择监听
     */
    public static void showSingleSelectorDialog(Context context, String title, final List<String> items,final String selected, final OnItemSelectedListener listener) {
        // The raw-typed listener receives the Integer position, not the item string.
        View selectShoesDialogView = View.inflate(context, R.layout.dialog_select_shoes, null);
        TextView tvTitleSelectShoes = (TextView) selectShoesDialogView.findViewById(R.id.tv_title_name);
        tvTitleSelectShoes.setText(title);
        ListView lvContentSelectShoes = (ListView) selectShoesDialogView.findViewById(R.id.lv_content);
        final SelectDialogAdapter adapter = new SelectDialogAdapter(context, items,selected);//新建适配器关联数据
        lvContentSelectShoes.setAdapter(adapter);
        final ScreeningDialog dialog = new ScreeningDialog(context,selectShoesDialogView);
        dialog.show();
        lvContentSelectShoes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String tempSelected = items.get(position);
                dialog.dismiss();
                // Tapping the item that is already selected only closes the dialog, with no
                // callback.
                if (!tempSelected.equals(selected)) {
                    adapter.setSelected(tempSelected);
                    adapter.notifyDataSetChanged();
                    listener.onSelected(position);

                }
            }
        });
    }

    /**
     * 得到自定义的progressDialog
     *
     * @param context
     * @param msg
     * @return
     */
    public static Dialog createLoadingDialog(Context context, String msg) {

        // The dialog is returned without being shown, so the caller shows and dismisses it.
        // Back-key cancelling is on.
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字

        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                context, R.anim.load_animation);

        // 使用ImageView显示动画
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        tipTextView.setText(msg);// 设置加载信息

        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

        loadingDialog.setCancelable(true);// 可以用“返回键”取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));// 设置布局
        return loadingDialog;

    }

    /**
     * actionType is handed back to clickOk so one listener can tell which confirmation was
     * accepted. A null listener makes OK just dismiss, and cancel always only dismisses.
     */
    public static void showConfirmDialog(Context context, String message,String title, SPConfirmDialog.ConfirmDialogListener confirmDialogListener,final int actionType) {


        SPConfirmDialog.Builder builder = new SPConfirmDialog.Builder(context);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(confirmDialogListener!=null){
                            confirmDialogListener.clickOk(actionType);
                        }

                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }
                });
        builder.create().show();
    }
    /**
     * The only callback comes from the save button; closing the dialog any other way reports
     * nothing.
     */
    public static void showGoodsPriceDialog(final Context context, List<GoodsProperty> originList,
                                              final OnOkListener<List<GoodsProperty>> listener) {
        final Dialog dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_goods_price, null);
        final GoodsPriceView priceView = (GoodsPriceView) view.findViewById(R.id.dialog_goods_price_view);
        priceView.setGoodsPropertyList(originList);

        view.findViewById(R.id.dialog_btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Commits the edit in progress first, so the list passed to the listener includes
                // it. The keyboard is hidden using the tapped button's window token.
                priceView.saveEditing();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
                listener.onOk(priceView.getPropertyList());
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();  // 获取对话框当前的参数值
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }
}
