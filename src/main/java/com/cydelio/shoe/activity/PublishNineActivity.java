/*
 * Lets a logged-in user publish a "special" goods entry with up to nine photos, a name, an item
 * number, a description and a property list. imageList holds the chosen photo paths followed by
 * the PATH_ADD sentinel, so the grid always ends with an add tile; the adapter, the drag callback
 * and the click listener all read and change this one list. The name and number come back from a
 * text-edit screen through onActivityResult under request codes 201 and 200, and the property list
 * comes from a dialog listener. The action button checks the input, uploads the photos, attaches
 * the returned URLs to a Goods sent with addGoods, and on success posts an event and closes.
 */
package com.cydelio.shoe.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelio.shoe.R;
import com.cydelio.shoe.adapter.PostArticleImgAdapter;
import com.cydelio.shoe.data.Goods;
import com.cydelio.shoe.data.GoodsProperty;
import com.cydelio.shoe.data.RepoDataSource;
import com.cydelio.shoe.data.SimpleCallback;
import com.cydelio.shoe.manager.UserManager;
import com.cydelio.shoe.utils.AppDialog;
import com.cydelio.shoe.utils.AppEvent;
import com.cydelio.shoe.utils.AppUtils;
import com.cydelio.shoe.utils.MyCallBack;
import com.cydelio.shoe.utils.OnRecyclerItemClickListener;
import com.cydelio.shoe.view.ActionSimpleView;
import com.yanzhenjie.album.Album;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EActivity(R.layout.activity_publish_nine)
public class PublishNineActivity extends BaseActivity implements ActionSimpleView.OnActionListener {

    @ViewById(R.id.publish_action)
    protected ActionSimpleView actionSimpleView;
    @ViewById(R.id.publish_info_container)
    protected LinearLayout infoContainer;
    @ViewById(R.id.publish_goods_name)
    protected TextView tvGoodsName;
    @ViewById(R.id.publish_goods_number)
    protected TextView tvGoodsNumber;
    @ViewById(R.id.publish_goods_price)
    protected TextView tvGoodsPrice;
    /**
     * A hint bar that is visible only while a tile is dragged and that shows the delete state.
     */
    @ViewById(R.id.tv)
    protected TextView tvDeleteHint;
    @ViewById(R.id.rcv_img)
    protected RecyclerView rcvImg;
    @ViewById(R.id.publish_edit)
    protected EditText editContent;

    /**
     * The last element is always PATH_ADD. The adapter and MyCallBack hold this same instance, so
     * after any change here the adapter must be notified.
     */
    private final List<String> imageList = new ArrayList<>();
    /**
     * Filled only by GoodsPriceChangeListener; onAction refuses to publish while it is empty.
     */
    private final List<GoodsProperty> goodsPropertyList = new ArrayList<>();
    private String goodsNumber = "";
    private String goodsName = "";

    private PostArticleImgAdapter postArticleImgAdapter;
    private ItemTouchHelper itemTouchHelper;
    private static final int ACTIVITY_REQUEST_SELECT_PHOTO = 100;
    /**
     * A sentinel entry standing for the add tile rather than a file path.
     */
    private static final String PATH_ADD = "add";


    @AfterViews
    protected void onLoad() {
        actionSimpleView.setActionListener(this);
        actionSimpleView.setActionRight("发布");

        // The incoming paths are copied and PATH_ADD is appended, so two paths [a, b] become [a,
        // b, "add"]; when there is no extra, the list is just ["add"].
        List<String> imageList = getIntent().getStringArrayListExtra("imageList");
        if (imageList == null) imageList = new ArrayList<>();
        imageList.add(PATH_ADD);
        this.imageList.addAll(imageList);

        postArticleImgAdapter = new PostArticleImgAdapter(this, this.imageList);
        // Three columns, matching the divide-by-3 row count in adjustInfoView.
        rcvImg.setLayoutManager(new StaggeredGridLayoutManager(3, OrientationHelper.VERTICAL));
        rcvImg.setAdapter(postArticleImgAdapter);
        // The callback gets the shared list, so drag reorders and removals change imageList
        // directly.
        MyCallBack callback = new MyCallBack(postArticleImgAdapter, this.imageList);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(rcvImg);

        tvGoodsPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppDialog.showGoodsPriceDialog(PublishNineActivity.this,goodsPropertyList,new GoodsPriceChangeListener());
            }
        });
        tvGoodsNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SPTextFieldViewActivity.startTextEditActivity(PublishNineActivity.this,200,goodsNumber);
            }
        });
        tvGoodsName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SPTextFieldViewActivity.startTextEditActivity(PublishNineActivity.this, 201,goodsName);
            }
        });

        rcvImg.addOnItemTouchListener(new OnRecyclerItemClickListener(rcvImg) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // The tapped position indexes imageList: the add tile opens the album picker and
                // any photo opens the viewer at that position.
                int adapterPosition = vh.getAdapterPosition();
                String path = PublishNineActivity.this.imageList.get(adapterPosition);
                if (PATH_ADD.equals(path)) onPhoto();
                else showPhoto(adapterPosition);


            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                // A long press on the add tile returns early, so the sentinel never starts a drag
                // and stays last.
                int layoutPosition = vh.getLayoutPosition();
                String path = PublishNineActivity.this.imageList.get(layoutPosition);
                if (PATH_ADD.equals(path)) return;
                itemTouchHelper.startDrag(vh);
            }
        });
        callback.setDragListener(new MyCallBack.DragListener() {
            @Override
            public void deleteState(boolean isDelete) {
                // When isDelete is true, the bar turns dark red with the post_delete_tv_s text;
                // otherwise it is light red with post_delete_tv_d.
                if (isDelete) {
                    tvDeleteHint.setBackgroundResource(R.color.holo_red_dark);
                    tvDeleteHint.setText(getResources().getString(R.string.post_delete_tv_s));
                } else {
                    tvDeleteHint.setText(getResources().getString(R.string.post_delete_tv_d));
                    tvDeleteHint.setBackgroundResource(R.color.holo_red_light);
                }
            }

            @Override
            public void dragState(boolean isStart) {
                if (isStart) tvDeleteHint.setVisibility(View.VISIBLE);
                else tvDeleteHint.setVisibility(View.GONE);
            }

            @Override
            public void clearView() {
                // The list size may have changed during the drag, so the info block is moved first
                // and then the whole grid is redrawn.
                adjustInfoView();
                postArticleImgAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRemoved() {
                // A removal reduces the row count, so the info block margin is computed again.
                adjustInfoView();
            }
        });
    }

    private void showPhoto(int currentItem) {
        if (imageList.size() >= 2) {
            ArrayList<String> imageFileList = new ArrayList<>();
            for (String image : imageList) {
                if (!PATH_ADD.equals(image)) {
                    imageFileList.add("file://" + image);
                }
            }
            ImagePagerActivity.startImagePager(this, imageFileList, currentItem);
        }
    }

    private void adjustInfoView() {
        int curSize = imageList.size();
        float marginTop = getResources().getDimension(R.dimen.publish_info_margin_top);
        float left = getResources().getDimension(R.dimen.dp_15);

        // Rows are counted from the entries including the add tile, capped at 3. For example, 4
        // entries give (3)/3+1 = 2 rows, so the block moves down by one photoSize plus one dp_10
        // gap; 10 entries give 4, which is capped to 3.
        int row = (curSize - 1) / 3 + 1;
        if (row > 3) row = 3;
        float photoSize = getResources().getDimension(R.dimen.article_post_image_size);
        float photoHeight = (row - 1) * photoSize + (row - 1) * getResources().getDimension(R.dimen.dp_10);

        marginTop = marginTop + photoHeight;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) infoContainer.getLayoutParams();
        // The cast requires infoContainer to sit inside a FrameLayout; only the top and side
        // margins are set and the bottom is 0.
        lp.setMargins((int) left, (int) marginTop, (int) left, 0);
        infoContainer.setLayoutParams(lp);
    }

    public void onPhoto() {
        // The picker limit is 9 minus the real photos already chosen. For example, 4 entries (3
        // photos plus add) allow 6 more.
        int maxCount = 9 - (imageList.size() - 1);
        Album.startAlbum(this, ACTIVITY_REQUEST_SELECT_PHOTO, maxCount, ContextCompat.getColor(this, R.color.pub_selector_title),
                ContextCompat.getColor(this, R.color.pub_selector_title));
    }

    @Override
    public void onAction() {
        // The checks run in this order: properties, number, name, photos. The first one that fails
        // shows a toast and stops the publish.
        if (AppUtils.isEmpty(goodsPropertyList)) {
            showToast("缺少商品信息");
            return;
        }
        if (AppUtils.isEmpty(goodsNumber)) {
            showToast("请输入货号");
            return;
        }
        if (AppUtils.isEmpty(goodsName)) {
            showToast("请输入商品名称");
            return;
        }

        // Fewer than two entries means only the add sentinel is present.
        if (imageList.size() < 2) {
            showToast("请选择图片");
            return;
        }
        int uid = UserManager.getInstance().getUid();
        Goods goods = new Goods();
        goods.setPropertyList(goodsPropertyList);
        goods.setGoodsType("special");
        goods.setGoodsDesc(AppUtils.filterCharToNormal(editContent.getText().toString()));
        goods.setGoodsName(AppUtils.filterCharToNormal(goodsName));
        goods.setGoodsNumber(AppUtils.filterCharToNormal(goodsNumber));
        UIShowProgress(false);
        // Photos are uploaded first, and addGoods runs only inside the upload success, so the
        // goods always carries the returned URLs. Either error path hides the progress, and
        // success finishes the screen instead.
        // The add tile is no photo, so it is left out of the upload.
        List<String> photoList = new ArrayList<>(imageList);
        photoList.remove(PATH_ADD);
        RepoDataSource.getInstance().uploadImage(photoList, new SimpleCallback<List<String>>(this) {
            @Override
            public void onSuccess(final List<String> urlList) {
                goods.setGoodsImageList(urlList);
                RepoDataSource.getInstance().addGoods(uid, goods, new SimpleCallback<String>(PublishNineActivity.this) {
                    @Override
                    public void onSuccess(String data) {
                        showToast("已经上传");
                        // Tells EventBus subscribers of AppEvent.GoodsSpecial that a new entry
                        // exists.
                        EventBus.getDefault().post(new AppEvent.GoodsSpecial());
                        finish();
                    }

                    @Override
                    public void onError(Exception e) {
                        showToast(e);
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
        // Cancelled results are ignored for all three request codes.
        if (resultCode != Activity.RESULT_OK)
            return;
        if (requestCode == ACTIVITY_REQUEST_SELECT_PHOTO) {
            onAlbumSelect(data);
        }
        // 200 and 201 match the codes passed by the number and name click listeners. The edited
        // text comes back in the "value" extra.
        if (requestCode == 200 && data != null) {
            goodsNumber = data.getStringExtra("value");
            tvGoodsNumber.setText("货号：" + goodsNumber);
        }
        if (requestCode == 201 && data != null) {
            goodsName = data.getStringExtra("value");
            tvGoodsName.setText("商品名称：" + goodsName);
        }
    }

    public void onAlbumSelect(Intent data) {
        List<String> pathList = Album.parseResult(data);
        if (!AppUtils.isEmpty(pathList)) {
            int position = 0;
            // New paths are inserted just before the sentinel, so [a, add] plus picks [b, c] uses
            // position 1 and gives [a, b, c, add].
            if (imageList.size() > 0) position = imageList.size() - 1;
            imageList.addAll(position, pathList);
            postArticleImgAdapter.notifyDataSetChanged();
            adjustInfoView();
        }
    }

    /**
     * When no user is logged in, this opens login and returns false without starting the screen. A
     * null imageList is allowed because onLoad replaces it with an empty list.
     */
    public static boolean startPublishActivityNine(Context context, ArrayList<String> imageList) {
        if (!UserManager.getInstance().isLogin()) {
            LoginActivity.startLogin(context);
            return false;
        }
        Intent intent = new Intent(context, PublishNineActivity_.class);
        intent.putStringArrayListExtra("imageList", imageList);
        context.startActivity(intent);
        return true;
    }


    private class GoodsPriceChangeListener implements AppDialog.OnOkListener<List<GoodsProperty>>{

        @Override
        public void onOk(List<GoodsProperty> data) {
            // The dialog result replaces the earlier properties rather than adding to them; an
            // empty result leaves the list empty, which blocks publishing.
            goodsPropertyList.clear();
            if(!AppUtils.isEmpty(data))
                goodsPropertyList.addAll(data);
        }
    }
}
