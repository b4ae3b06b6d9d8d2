/*
 * Lets a logged-in user publish a goods item of type "special" with a description, up to nine
 * photos, price properties, a goods number and a name. Photos live in imageList, whose last entry
 * is normally the placeholder string "add"; NineGridAdapter draws it as a plus tile and treats it
 * as the button that opens the album. The price properties come back from a dialog, and the number
 * and name come from SPTextFieldViewActivity via onActivityResult under request codes 200 and 201.
 * onAction validates these fields and uploads the images. Only after that does it submit the goods
 * with the returned image list, posting an event and closing on success.
 */
package com.cydelio.shoe.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelio.shoe.R;
import com.cydelio.shoe.data.Goods;
import com.cydelio.shoe.data.GoodsProperty;
import com.cydelio.shoe.data.RepoDataSource;
import com.cydelio.shoe.data.SimpleCallback;
import com.cydelio.shoe.manager.ResourceManager;
import com.cydelio.shoe.manager.UserManager;
import com.cydelio.shoe.utils.AppDialog;
import com.cydelio.shoe.utils.AppEvent;
import com.cydelio.shoe.utils.AppUtils;
import com.cydelio.shoe.view.ActionSimpleView;
import com.jaeger.ninegridimageview.NineGridImageView;
import com.jaeger.ninegridimageview.NineGridImageViewAdapter;
import com.yanzhenjie.album.Album;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 发布界面
 */

public class PublishActivity extends BaseActivity implements ActionSimpleView.OnActionListener {
    private static final int ACTIVITY_REQUEST_SELECT_PHOTO = 100;
    private ActionSimpleView actionSimpleView;
    private EditText editContent;
    private NineGridImageView nineGridImageView;
    private TextView tvGoodsPrice;
    private TextView tvGoodsNumber;
    private TextView tvGoodsName;
    /**
     * Shared by the grid adapter and the upload; the "add" placeholder stays as the last element
     * while fewer than nine photos have been picked.
     */
    private final List<String> imageList = new ArrayList<>();
    /**
     * Replaced wholesale by GoodsPriceChangeListener each time the price dialog is confirmed.
     */
    private final List<GoodsProperty> goodsPropertyList = new ArrayList<>();
    private String goodsNumber= "";
    private String goodsName = "";
    private NineGridAdapter nineGridAdapter=new NineGridAdapter();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_publish);
        actionSimpleView = (ActionSimpleView) findViewById(R.id.publish_action);
        editContent = (EditText) findViewById(R.id.publish_edit);
        tvGoodsPrice = (TextView) findViewById(R.id.publish_goods_price);
        tvGoodsNumber = (TextView) findViewById(R.id.publish_goods_number);
        tvGoodsName = (TextView) findViewById(R.id.publish_goods_name);

        nineGridImageView = (NineGridImageView) findViewById(R.id.nine_grid);
        nineGridImageView.setAdapter(nineGridAdapter);

        actionSimpleView.setActionListener(this);
        actionSimpleView.setActionRight("发布");

        // Images passed by startPublishActivity; a missing extra gives an empty list, so the list
        // always ends with "add" at this point.
        List<String> data=getIntent().getStringArrayListExtra("imageList");
        if(data==null){
            data=new ArrayList<>();
        }
        data.add("add");
        imageList.addAll(data);
        nineGridImageView.setImagesData(imageList);

        tvGoodsPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog receives the current list, and the listener swaps in whatever the
                // user confirms.
                AppDialog.showGoodsPriceDialog(PublishActivity.this,goodsPropertyList,new GoodsPriceChangeListener());
            }
        });

        tvGoodsNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 200 marks the goods-number edit; onActivityResult reads the reply
                // from the "value" extra.
                SPTextFieldViewActivity.startTextEditActivity(PublishActivity.this,200,goodsNumber);
            }
        });

        tvGoodsName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 201 marks the goods-name edit, handled like 200.
                SPTextFieldViewActivity.startTextEditActivity(PublishActivity.this,201,goodsName);
            }
        });
    }

    private class GoodsPriceChangeListener implements AppDialog.OnOkListener<List<GoodsProperty>> {
        @Override
        public void onOk(List<GoodsProperty> data) {
            // Clears before copying so a confirmed empty result leaves no stale properties, which
            // onAction then rejects.
            goodsPropertyList.clear();
            if (!AppUtils.isEmpty(data)) {
                goodsPropertyList.addAll(data);
            }
        }
    }

    public void onPhoto() {
        // Allows as many photos as the nine-cell grid has room for beside the plus tile.
        Album.startAlbum(this, ACTIVITY_REQUEST_SELECT_PHOTO,9-(imageList.size()-1)
                , ContextCompat.getColor(this, R.color._ff3366), ContextCompat.getColor(this, R.color._ff3366));
    }

    @Override
    public void onAction() {
        if(AppUtils.isEmpty(goodsPropertyList)){
            showToast("缺少商品信息");
            return;
        }
        if(AppUtils.isEmpty(goodsNumber)){
            showToast("请输入货号");
            return;
        }
        if(AppUtils.isEmpty(goodsName)){
            showToast("请输入商品名称");
            return;
        }
        // Declared final because both nested callbacks use them after this method returns.
        final int uid=UserManager.getInstance().getUid();
        final Goods goods=new Goods();
        goods.setPropertyList(goodsPropertyList);
        goods.setGoodsType("special");
        goods.setGoodsDesc(editContent.getText().toString());
        goods.setGoodsName(goodsName);
        goods.setGoodsNumber(goodsNumber);
        showProgress();
        // The upload must finish first: addGoods needs the image list it returns, so the second
        // request starts only from this success callback.
        // The "add" placeholder is no photo, so it is left out of the upload.
        List<String> photoList = new ArrayList<>(imageList);
        photoList.remove("add");
        RepoDataSource.getInstance().uploadImage(photoList,new SimpleCallback<List<String>>(this) {
            @Override
            public void onSuccess(List<String> data) {
                goods.setGoodsImageList(data);
                RepoDataSource.getInstance().addGoods(uid,goods,new SimpleCallback<String>(PublishActivity.this) {
                    @Override
                    public void onSuccess(String data) {
                        showToast("已经上传");
                        // Notifies subscribers of AppEvent.GoodsSpecial that a new special item
                        // exists before closing.
                        EventBus.getDefault().post(new AppEvent.GoodsSpecial());
                        finish();
                    }

                    @Override
                    public void onError(Exception e) {
                        showToast(e);
                        // Both failure paths hide the progress indicator and leave the form
                        // filled, so the user can try again.
                        hideProgress();
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                showToast(e);
                hideProgress();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, keeping the previous values.
        if (resultCode == RESULT_OK) {
            if(requestCode==ACTIVITY_REQUEST_SELECT_PHOTO){
                onAlbumSelect(data);
            }
            // A null reply Intent is skipped so getStringExtra isn't called on null.
            if(requestCode==200&&data!=null){
                goodsNumber=data.getStringExtra("value");
                tvGoodsNumber.setText("货号："+goodsNumber);
            }
            if(requestCode==201&&data!=null){
                goodsName=data.getStringExtra("value");
                tvGoodsName.setText("商品名称："+goodsName);
            }
        }
    }

    // 处理返回数据。
    public void onAlbumSelect(Intent data) {
        // 这样得到所有已选照片的path。
        List<String> pathList = Album.parseResult(data);
        if(!AppUtils.isEmpty(pathList)){
            if(imageList.size()-1+pathList.size()>=9){
                // With nine photos the grid is full, so the plus tile is dropped.
                imageList.remove("add");
            }
            // Inserts the new paths just before the plus tile so it stays at the end; e.g.
            // ["a","add"] plus ["x","y"] gives ["a","x","y","add"]. Without the tile they go last.
            int position=imageList.indexOf("add");
            if(position<0){
                position=imageList.size();
            }
            imageList.addAll(position,pathList);
            // Redraws the grid from the updated list.
            nineGridImageView.setImagesData(imageList);
        }
    }

    /**
     * Returns false and opens login when nobody is logged in; otherwise starts the screen with the
     * given image paths, which may be null.
     */
    public static boolean startPublishActivity(Context context, ArrayList<String> data){
        boolean isLogin= UserManager.getInstance().isLogin();
        if(!isLogin){
            LoginActivity.startLogin(context);
            return false;
        }
        Intent intent=new Intent(context,PublishActivity.class);
        intent.putStringArrayListExtra("imageList",data);
        context.startActivity(intent);
        return true;
    }

    private class NineGridAdapter extends NineGridImageViewAdapter<String>{
        private int currentEdit = -1;
        @Override
        protected void onDisplayImage(Context context, ImageView imageView, String path) {
            if(!path.contains("file")){
                path="file://"+path;
            }
            if (path.equals("file://add")) {
                imageView.setImageResource(R.drawable.icon_plus);
            } else {
                ResourceManager.getInstance().displayImage(imageView,path,ResourceManager.getInstance().getGoodsImageOptions());
            }
        }

        @Override
        protected void onItemImageClick(Context context, ImageView imageView, int index, List<String> list) {
            super.onItemImageClick(context, imageView, index, list);
            // Only a click on the plus tile, the last cell, opens the album; other clicks get just
            // the default handling.
            if(index==(list.size()-1)&&"add".equals(list.get(index))){
                currentEdit=-1;
                onPhoto();
            }
        }
    }
}
