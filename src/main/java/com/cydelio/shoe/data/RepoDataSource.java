/*
 * Implements the app's data source by posting requests to a web API on a background executor and
 * handing each result or exception back through the caller's callback on the main thread. A
 * single, eagerly created instance owns the main-thread Handler and the WebApi client that the
 * request methods share. Most public methods only fill an HttpInput with keys or a data object.
 * They pass it, with a Jackson TypeReference describing the response envelope, to processPost for
 * single values or to processListPost for lists. Image upload compresses files before sending
 * them. Receive-address calls also record the default address in preferences, so
 * getDefaultShopAddress can read it back without a request.
 */
package com.cydelio.shoe.data;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.cydelio.shoe.manager.PrefManager;
import com.cydelio.shoe.manager.StorageManager;
import com.cydelio.shoe.manager.UserManager;
import com.cydelio.shoe.utils.AppUtils;
import com.fasterxml.jackson.core.type.TypeReference;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Data source backed by the web API; requests run in the background and
 * results are delivered on the main thread.
 */
public class RepoDataSource implements  DataSource {
    private static final boolean TEST = false;
    /**
     * Created when the class loads, so getInstance never returns null and every caller shares the
     * same Handler and WebApi.
     */
    private static  DataSource inst = new RepoDataSource();
    /**
     * Bound to the main looper; every result of a background request is posted through it, so
     * callbacks can touch the UI directly.
     */
    private Handler mainHandler;
    private WebApi webApi;

    public static DataSource getInstance() {
        return inst;
    }

    private RepoDataSource() {
        // The looper is given explicitly rather than taken from the current thread, so
        // construction works from any thread, including one without a looper.
        mainHandler = new Handler(Looper.getMainLooper());
        // Endpoint paths in this class are relative, such as user/login; each one is handed to
        // this WebApi together with its input.
        webApi = new WebApi("https://203.0.113.10/shoe/");
    }

    /**
     * The callback fires twice on the normal path: first synchronously on the caller's thread with
     * a one-item list from AppModel.createPlaceholder, then later on the main thread with the
     * server's list or with an error. Callers must therefore expect a second call and replace what
     * the first one showed.
     */
    @Override
    public void getAdList(final DataCallback<List<Advertisement>> callback)  {
        HttpInput httpInput =  new HttpInput();
        List<Advertisement> placeholderList = new ArrayList<>();
        placeholderList.add(AppModel.createPlaceholder());
        callback.onDataSuccess(placeholderList);
        // The ad list request sends an input with no keys and no data object.
        processListPost("advertise/getList", httpInput,callback, new TypeReference<HttpOutputList<Advertisement>>() {
        });
    }

    @Override
    public void getGoodsList(GoodsFilter goodsFilter, DataCallback<List<Goods>> callback) {
        // The filter travels as the input's data object, and the current user's uid is added as a
        // separate key taken from UserManager rather than from a parameter.
        HttpInput<GoodsFilter> httpInput =  new HttpInput();
        httpInput.setData(goodsFilter);
        httpInput.put("uid", UserManager.getInstance().getUid());
        processListPost("goods/getGoodsList", httpInput,callback, new TypeReference<HttpOutputList<Goods>>() {
        });
    }

    @Override
    public void getGoodsById(int mGoodsID, DataCallback<Goods> callback) {

    }

    @Override
    public void getGoodsDetailById(int mGoodsID,String goodsType,  DataCallback<GoodsDetail> simpleCallback) {
        // The goods type is sent alongside the id, and the uid comes from UserManager, so the
        // request reflects whoever is logged in at call time.
        HttpInput httpInput =  new HttpInput();
        httpInput.put("goodsId", mGoodsID);
        httpInput.put("goodsType",goodsType);
        httpInput.put("uid",  UserManager.getInstance().getUid());
        processPost("goods/getGoodsDetail", httpInput,simpleCallback, new TypeReference<HttpOutput<GoodsDetail>>() {
        });
    }

    @Override
    public void addGoods(int uid,Goods goods, final DataCallback<String> simpleCallback) {
        // The goods object is the data payload, and the publisher uid is sent as a separate key
        // rather than inside the object.
        HttpInput<Goods> httpInput =  new HttpInput();
        httpInput.setData(goods);
        httpInput.put("publisherId", uid);
        processPost("goods/insertSpeicalGoods", httpInput,simpleCallback, new TypeReference<HttpOutput<String>>() {
        });
    }

    @Override
    public void getReceiveAddressList(int uid,final DataCallback<List<ShopReceiveAddress>> simpleCallback) {
        HttpInput  httpInput =  new HttpInput();
        httpInput.put("uid",uid);
        // Wraps the caller's callback so the address list can be inspected before it is passed on;
        // errors go straight through unchanged.
        DataCallback<HttpAddressList> callback = new RepoCallback<HttpAddressList>() {
            @Override
            public void onSuccess(HttpAddressList data) {
                if(data!=null){
                    if(!AppUtils.isEmpty(data.getAddressList())){
                        // Each address flagged 1 overwrites the stored default. If the server
                        // flags several, the last one in list order is what getDefaultShopAddress
                        // later returns.
                        for (ShopReceiveAddress address:data.getAddressList()){
                            if(address.getIsDefault()==1){
                                PrefManager.getInstance().put("default_address",address);
                            }
                        }
                    }
                    // The list is passed on even when empty; the emptiness check only guards the
                    // loop.
                    simpleCallback.onDataSuccess(data.getAddressList());
                } else {
                    // A null response body is reported as a success with a null list, not as an
                    // error.
                    simpleCallback.onDataSuccess(null);
                }
            }

            @Override
            public void onError(Exception e) {
                simpleCallback.onDataError(e);
            }
        };
        processPost("user/getMyAddressList", httpInput,callback, new TypeReference<HttpOutput<HttpAddressList>>() {
        });
    }

    @Override
    public void saveReceiveAddress(int uid, ShopReceiveAddress consignee, DataCallback simpleCallback) {
        // The address is the data object and the uid rides as a separate key; the same input shape
        // serves both the add and the change endpoint.
        HttpInput<ShopReceiveAddress>  httpInput =  new HttpInput();
        httpInput.setData(consignee);
        httpInput.put("uid",uid);
        String url = "user/addMyAddress";
        // A positive id means the address already exists on the server: addressId 0 posts to
        // user/addMyAddress, while 12 posts to user/changeMyAddress.
        if(consignee.getAddressId()>0){
            url = "user/changeMyAddress";
        }
        // The default is written to preferences before the request is sent, so it stays stored
        // even if the request later fails.
        if(consignee.getIsDefault()==1){
            PrefManager.getInstance().put("default_address",consignee);
        }
        processPost(url, httpInput,simpleCallback, new TypeReference<HttpOutput<String>>() {
        });
    }

    @Override
    public void deleteReceiveAddress(int uid, int addressId, DataCallback simpleCallback) {
        HttpInput  httpInput =  new HttpInput();
        httpInput.put("uid",uid);
        httpInput.put("addressId",addressId);
        processPost("user/delMyAddress", httpInput,simpleCallback, new TypeReference<HttpOutput<String>>() {
        });
    }

    @Override
    public void saveUserInfo(UserInfo mUser, DataCallback callback) {
        // Only the user object is sent; no separate uid key is added, unlike the other user calls.
        HttpInput<UserInfo>  httpInput =  new HttpInput();
        httpInput.setData(mUser);
        processPost("user/updateSelfInfomation", httpInput, callback, new TypeReference<HttpOutput<String>>() {
        });
    }

    @Override
    public void getPaySign(String tradeId, final DataCallback<WXPayInfo> simpleCallback) {
        HttpInput  httpInput =  new HttpInput();
        httpInput.put("tradeId",tradeId);
        processPost("pay/weiXinPay", httpInput,simpleCallback, new TypeReference<HttpOutput<WXPayInfo>>() {
        });
    }

    @Override
    public void getWXPayState(String tradeId,String payType, final DataCallback<String> simpleCallback) {
        HttpInput  httpInput =  new HttpInput();
        httpInput.put("tradeId",tradeId);
        httpInput.put("payType",payType);
        processPost("pay/weiXinPay", httpInput,simpleCallback, new TypeReference<HttpOutput<String>>() {
        });
    }

    @Override
    public void getAliPaySign(String tradeId, final DataCallback<AliSignInfo> simpleCallback) {
        HttpInput  httpInput =  new HttpInput();
        httpInput.put("signContent",tradeId);
        processPost("pay/getAliPaySign", httpInput,simpleCallback, new TypeReference<HttpOutput<AliSignInfo>>() {
        });
    }

    @Override
    public void getDeliverType(String targetAddress,DataCallback<List<DeliverType>> callback) {
        // Delivery types come back as a list for the given address text.
        HttpInput  httpInput =  new HttpInput();
        httpInput.put("address",targetAddress);
        processListPost("order/getSendType", httpInput,callback, new TypeReference<HttpOutputList<DeliverType>>() {
        });
    }

    @Override
    public void getShopCartList(int uid,DataCallback<List<ShopCart>> callback) {
        HttpInput  httpInput =  new HttpInput();
        httpInput.put("uid",uid);
        // A shoppingCarId of 0 is always sent with the uid for this list call.
        httpInput.put("shoppingCarId",0);
        processListPost("order/getShoppingCarList", httpInput,callback, new TypeReference<HttpOutputList<ShopCart>>() {
        });
    }

    @Override
    public void addShopCart(int uid,ShopCart cart,DataCallback<ShopCart> callback) {
        // The cart entry is the data object and the server's response is parsed back into a
        // ShopCart.
        HttpInput<ShopCart>  httpInput =  new HttpInput();
        httpInput.setData(cart);
        httpInput.put("uid",uid);
        processPost("order/addToShoppingCar", httpInput,callback, new TypeReference<HttpOutput<ShopCart>>() {
        });
    }

    @Override
    public void deleteShopCart(int uid,int shoppingCarId,DataCallback  callback) {
        HttpInput  httpInput =  new HttpInput();
        httpInput.put("uid", uid);
        httpInput.put("shoppingCarId", shoppingCarId);
        processPost("order/cancelShoppingCar", httpInput,callback, new TypeReference<HttpOutput<Integer>>() {
        });
    }

    @Override
    public void addShopTrade(ShopTrade shopTrade, DataCallback<ShopTrade> callback) {
        // The trade is sent whole as the data object; the result is parsed back into a ShopTrade.
        HttpInput<ShopTrade>  httpInput =  new HttpInput();
        httpInput.setData(shopTrade);
        processPost("order/addToOrder", httpInput,callback, new TypeReference<HttpOutput<ShopTrade>>() {
        });
    }

    @Override
    public void getTradeDetail(String mOrderId, DataCallback<ShopTrade> callback) {

    }

    @Override
    public void getShoeFilterOptions(String type,DataCallback<FilterOptions> callback) {
        HttpInput  httpInput =  new HttpInput();
        httpInput.put("goodsType",type);
        processPost("goods/getGoodsClassify", httpInput,callback, new TypeReference<HttpOutput<FilterOptions>>() {
        });
    }


    @Override
    public void uploadImage(String filePath, final DataCallback<String> callback) {
        // Uploads the file as it is, without the compression the list overload applies; the
        // blocking upload runs on the background executor and the outcome is delivered on the main
        // thread.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String url = webApi.upload(filePath,"uploadImage");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A returned URL that AppUtils.isEmpty reports as empty is turned into an
                        // error here, whereas the list overload records an empty string for the
                        // same case.
                        if(AppUtils.isEmpty(url)){
                            callback.onDataError(new RepoException("上传失败"));
                        }else{
                            callback.onDataSuccess(url);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void uploadImage(final List<String> filePathList, final DataCallback<List<String>> callback) {
        // An empty list is rejected synchronously on the caller's thread, before any background
        // work is scheduled.
        if (AppUtils.isEmpty(filePathList)){
            callback.onDataError(new RepoException("参数不能空"));
            return;
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<String> result = new ArrayList<>();
                // One compressor is built per batch: images are scaled to fit within 1280 by 720,
                // re-encoded as WEBP at quality 60, and written into the app's cache directory.
                Compressor compressor = new Compressor(AppUtils.getContext())
                        .setMaxWidth(1280)
                        .setMaxHeight(720)
                        .setQuality(60)
                        .setCompressFormat(Bitmap.CompressFormat.WEBP)
                        .setDestinationDirectoryPath(StorageManager.getInstance().getCacheDir().getAbsolutePath());
                for (String path:filePathList){
                    // Empty paths are skipped without adding an entry, so the result can be
                    // shorter than the input and positions may not match: for input [a, "", b] the
                    // result holds two entries.
                    if(!AppUtils.isEmpty(path)){
                        // newPath starts as the original file and is replaced only by a non-null
                        // compressed file, so if compression throws or returns null the original
                        // file is uploaded instead.
                        String newPath = path;
                        try {
                            File compressedFile =   compressor.compressToFile(new File(path));
                            if (compressedFile!=null){
                                newPath = compressedFile.getAbsolutePath();
                                // deleteOnExit removes the compressed copy only when the virtual
                                // machine ends normally, so copies remain in the cache directory
                                // while the process runs.
                                compressedFile.deleteOnExit();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String uploadedUrl = webApi.upload(newPath,"uploadImage");
                        // A failed upload keeps its slot as an empty string so callers can tell
                        // which file failed, for example [url1, "", url3] when the second of three
                        // uploads fails.
                        if(AppUtils.isEmpty(uploadedUrl)){
                            result.add("");
                        }else{
                            result.add(uploadedUrl);
                        }
                    }
                }
                // The batch reports success even when every upload failed; per-file failures show
                // up only as empty strings in the list.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDataSuccess(result);
                    }
                });
            }
        });
    }

    @Override
    public void getExploreGoodsList(int lastItemId, DataCallback<List<ExploreGoods>> callback) {

    }

    @Override
    public void commentAdd(int goodsId, String goodsType, int uid, String content, DataCallback<String> callback) {
        // All comment fields travel as plain keys; there is no data object.
        HttpInput input = new HttpInput<>();
        input.put("goodsId", goodsId);
        input.put("goodsType", goodsType);
        input.put("uid", uid);
        input.put("content", content);
        processPost("goods/commentGoods", input, callback, new TypeReference<HttpOutput<String>>() {
        });
    }

    @Override
    public void getGoodsCommentList(int goodId, String goodType, int commentId, DataCallback<List<CommentInfo>> simpleCallback) {
        HttpInput input = new HttpInput<>();
        input.put("goodsId", goodId);
        input.put("goodsType", goodType);
        // The caller's commentId is sent under the key goodsCommentId.
        input.put("goodsCommentId", commentId);
        processListPost("goods/getGoodsCommentList", input, simpleCallback, new TypeReference<HttpOutputList<CommentInfo>>() {
        });
    }

    @Override
    public void addFavorite(int uid, Goods goods, DataCallback<CollectInfo> callback) {
        HttpInput input = new HttpInput<>();
        input.put("uid", uid);
        // The whole goods object is sent under the key goods next to the uid, rather than as the
        // input's data object.
        input.put("goods", goods);
        processPost("favorite/addToFavorite", input, callback, new TypeReference<HttpOutput<CollectInfo>>() {
        });
    }


    @Override
    public void getCollectList(int uid, int lastId,final DataCallback< List<CollectInfo>> callback) {
        HttpInput<?> input = new HttpInput<>();
        input.put("uid", uid);
        input.put("favoriteId", lastId);
        processListPost("favorite/getMyFavorite", input,callback, new TypeReference<HttpOutputList<CollectInfo>>() {
        });

    }

    @Override
    public void getTradeList(int uid,String lastTradeId,String state, DataCallback<List<ShopTrade>> simpleCallback) {
        HttpInput  httpInput =  new HttpInput();
        httpInput.put("uid", uid);
        httpInput.put("tradeId",lastTradeId);
        httpInput.put("state",state);
        processListPost("order/getMyOrder", httpInput, simpleCallback, new TypeReference<HttpOutputList<ShopTrade>>() {
        });
    }

    @Override
    public void cancelShopTrade(int uid,String tradeId,DataCallback<String> callback) {
        HttpInput  httpInput =  new HttpInput();
        httpInput.put("uid", uid);
        httpInput.put("tradeId", tradeId);
        processPost("order/cancelOrder", httpInput,callback, new TypeReference<HttpOutput<String>>() {
        });
    }

    @Override
    public void getDefaultShopAddress(DataCallback<ShopReceiveAddress> callback) {
        // Reads only local preferences, with no network call. It answers synchronously on the
        // caller's thread with whatever getReceiveAddressList or saveReceiveAddress last stored
        // under the same key.
        ShopReceiveAddress addressObject =  PrefManager.getInstance().getObject("default_address",ShopReceiveAddress.class);
        callback.onDataSuccess(addressObject);
    }

    @Override
    public void getCouponList(int uid, DataCallback<List<CouponInfo>> callback) {
        HttpInput  httpInput =  new HttpInput();
        httpInput.put("uid", uid);
        processListPost("couponCard/getApplyableCoupon", httpInput,callback, new TypeReference<HttpOutputList<CouponInfo>>() {
        });
    }

    @Override
    public void applyCoupon(int uid, int couponId, DataCallback<String> callback) {
        HttpInput  httpInput =  new HttpInput();
        httpInput.put("uid", uid);
        httpInput.put("couponId", couponId);
        processPost("couponCard/applyCoupon", httpInput,callback, new TypeReference<HttpOutput<String>>() {
        });
    }

    @Override
    public void useCoupon(int uid, int couponId, int tradeId, DataCallback<String> callback) {
        HttpInput  httpInput =  new HttpInput();
        httpInput.put("uid", uid);
        httpInput.put("couponId", couponId);
        httpInput.put("tradeId", tradeId);
        processPost("couponCard/useCoupon", httpInput,callback, new TypeReference<HttpOutput<String>>() {
        });
    }

    @Override
    public void myCouponList(int uid, String state, DataCallback<List<CouponInfo>> callback) {
        HttpInput  httpInput =  new HttpInput();
        httpInput.put("uid", uid);
        httpInput.put("state", state);
        processListPost("couponCard/getMyCouponCardList", httpInput,callback, new TypeReference<HttpOutputList<CouponInfo>>() {
        });
    }

    @Override
    public void removeCollectionInfo(int uid, int favoriteId,Goods goodsInfo, DataCallback<String> callback) {
        HttpInput  httpInput =  new HttpInput();
        httpInput.put("uid", uid);
        httpInput.put("favoriteId", favoriteId);
        // Both the favorite id and the full goods object are sent together with the uid.
        httpInput.put("goods", goodsInfo);
        processPost("favorite/cancelFavorite", httpInput,callback, new TypeReference<HttpOutput<String>>() {
        });
    }

    @Override
    public void passwordModify(int myId, String oldPassword, String newPassword,DataCallback<String> simpleCallback) {
        HttpInput  httpInput =  new HttpInput();
        httpInput.put("uid",myId);
        httpInput.put("password", oldPassword);
        httpInput.put("newPassword", newPassword);
        processPost("user/changePwd", httpInput,simpleCallback, new TypeReference<HttpOutput<String>>() {
        });
    }

    @Override
    public void commentAllowCheck(int uid, int goodsId, DataCallback<OutputInfo> callback ) {
        HttpInput  httpInput =  new HttpInput();
        httpInput.put("uid",uid);
        httpInput.put("goodsId", goodsId);
        processPost("goods/isBuyGoods", httpInput,callback, new TypeReference<HttpOutput<OutputInfo>>() {
        });

    }

    @Override
    public void thirdLogin(ThirdUserInfo thirdUserInfo, final DataCallback<UserInfo> simpleCallback) {
        HttpInput<ThirdUserInfo> httpInput = new HttpInput<>();
        // The third-party user info is the data object, and the response is parsed into the app's
        // own UserInfo.
        httpInput.setData(thirdUserInfo);
        processPost("user/thirdLogin", httpInput,simpleCallback, new TypeReference<HttpOutput<UserInfo>>() {
        });
    }

    @Override
    public void getOrderCounts(int uid, DataCallback<OrderCounts> callback) {
        HttpInput httpInput = new HttpInput<>();
        httpInput.put("uid", uid);
        processPost("order/getOrderCounts", httpInput,callback, new TypeReference<HttpOutput<OrderCounts>>() {
        });
    }

    @Override
    public void receiveConform(int uid, String tradeId, DataCallback<String> simpleCallback) {
        HttpInput  httpInput =  new HttpInput();
        httpInput.put("uid",uid);
        httpInput.put("tradeId", tradeId);
        processPost("order/receivedGoods", httpInput,simpleCallback, new TypeReference<HttpOutput<String>>() {

        });
    }

    @Override
    public void commentOrder(int uid, String content, String tradeId, float star, DataCallback<String> simpleCallback) {
        HttpInput  httpInput =  new HttpInput();
        httpInput.put("uid",uid);
        httpInput.put("tradeId", tradeId);
        httpInput.put("content", content);
        // The star rating is truncated toward zero before sending, so 4.5 becomes 4 and 0.9
        // becomes 0.
        httpInput.put("score", (int)star);
        // The goods id and type are fixed to 0 and common for every order comment; only the trade
        // id, content and score vary.
        httpInput.put("goodsId", 0);
        httpInput.put("goodsType", "common");
        processPost("goods/commentOrderGoods", httpInput,simpleCallback, new TypeReference<HttpOutput<String>>() {

        });
    }

    @Override
    public void login(String username, String password,DataCallback<UserInfo> simpleCallback) {
        HttpInput  httpInput =  new HttpInput();
        httpInput.put("phone", username);
        httpInput.put("password", password);
        processPost("user/login", httpInput,simpleCallback, new TypeReference<HttpOutput<UserInfo>>() {

        });
    }

    @Override
    public void registerUser(String phone, String password, DataCallback<UserInfo> simpleCallback) {
        HttpInput  httpInput =  new HttpInput();
        httpInput.put("phone", phone);
        httpInput.put("password", password);
        processPost("user/regist", httpInput,simpleCallback, new TypeReference<HttpOutput<UserInfo>>() {
        });
    }

    @Override
    public void resetPassword(String phone, String newPassword, DataCallback<String> simpleCallback) {
        HttpInput  httpInput =  new HttpInput();
        httpInput.put("phone", phone);
        httpInput.put("newPassword", newPassword);
        processPost("user/resetPwd", httpInput,simpleCallback, new TypeReference<HttpOutput<String>>() {
        });
    }

    /**
     * Runs one request off the main thread. webApi.webPost receives the envelope type in typeRef
     * and returns a T, which goes to onDataSuccess; any exception it throws goes to onDataError
     * instead. Both outcomes are posted to mainHandler, so the callback never runs on the
     * background thread.
     */
    private <T> void processPost(final String url,final HttpInput input, final DataCallback<T> callback,final TypeReference<HttpOutput<T>> typeRef) {
        // A null url or input is reported synchronously on the caller's thread, not through
        // mainHandler, and no request is scheduled.
        if(input==null || url==null){
            callback.onDataError(new RepoException("参数不能空"));
            return;
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final T output =  webApi.webPost(url, input, typeRef);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDataSuccess(output);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDataError(e);
                        }
                    });
                    // The stack trace is printed on the background thread after the error has been
                    // queued for the callback.
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Same background-then-main-thread flow as processPost, but webApi.webPostList takes an
     * HttpOutputList envelope type and returns a List<T> for the callback.
     */
    private <T> void processListPost(final String url,final HttpInput input, final DataCallback<List<T>> callback,final TypeReference<HttpOutputList<T>> typeRef) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<T> list =  webApi.webPostList(url, input, typeRef);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDataSuccess(list);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDataError(e);
                        }
                    });
                    e.printStackTrace();
                }
            }
        });
    }
}
