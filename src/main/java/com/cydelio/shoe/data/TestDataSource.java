/*
 * Supplies canned, in-memory data behind the DataSource interface so screens can run without a
 * server. One eagerly built instance is shared through getInstance, and the class keeps no state
 * between calls. Implemented methods build fresh objects from the private create helpers and pass
 * them to the callback synchronously, on the caller's thread, before the method returns.
 * Write-style calls just report success with a null payload. Arguments such as uid, filters and
 * paging ids are mostly ignored, so repeated calls return the same data.
 */
package com.cydelio.shoe.data;

import java.util.ArrayList;
import java.util.List;

public class TestDataSource implements DataSource {

    /**
     * Built during class initialization, so getInstance never returns null and needs no locking;
     * the private constructor stops other code from creating more instances.
     */
    private static TestDataSource testDataSource = new TestDataSource();

    /**
     * Typed as DataSource, so callers see only the interface methods.
     */
    public static DataSource getInstance() {
        return testDataSource;
    }

    private TestDataSource() {
    }


    @Override
    public void registerUser(String phone, String password, DataCallback<UserInfo> callback) {
        UserInfo info = new UserInfo();
        info.setUsername("tester");
        info.setPassword("password");
        callback.onDataSuccess(info);
    }

    @Override
    public void resetPassword(String phone, String newPassword, DataCallback<String> callback) {
        // Success carries null, so a callback here must not dereference its data; the same holds
        // for every method below that passes null.
        callback.onDataSuccess(null);
    }

    @Override
    public void login(String username, String password, DataCallback<UserInfo> callback) {
        UserInfo info = new UserInfo();
        info.setUsername("tester");
        info.setPassword("password");
        info.setHeadImage("http://img2.woyaogexing.com/2017/11/12/388b0f8bd23be3b6!400x400_big.jpg");
        info.setNickName("demo_nick");
        info.setPhone("13000000000");
        info.setPoints(100);
        info.setShoeSize("100");
        info.setLevelName("会员");
        info.setLevel(1);
        callback.onDataSuccess(info);
    }



    @Override
    public void getCollectList(int uid, int lastFavoriteId, DataCallback<List<CollectInfo>> simpleCallback) {
        List<CollectInfo> data = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            CollectInfo info = new CollectInfo();
            info.setFavoriteId(i + lastFavoriteId);
            info.setCreateTime("2017-11-19");
            info.setGoods(createDefaultGoods());
            data.add(info);
        }
        simpleCallback.onDataSuccess(data);
    }


    @Override
    public void getReceiveAddressList(int uid, DataCallback<List<ShopReceiveAddress>> callback) {
        List<ShopReceiveAddress> data = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            ShopReceiveAddress address = new ShopReceiveAddress();
            address.setAddress("广东省深圳市南山区西丽镇");
            address.setProvince("广东省");
            address.setCity("深圳市");
            address.setDistrict("南山区");
            address.setTown("西丽镇");
            address.setAddressId(i);
            address.setContact("13000000000");
            address.setIsDefault(0);
            address.setName("流浪的小狗");
            // Only index 1 is flagged as default, so exactly one of the ten has isDefault 1 and
            // the rest keep 0.
            if (i == 1) {
                address.setIsDefault(1);
            }
            data.add(address);
        }
        callback.onDataSuccess(data);

    }

    @Override
    public void saveReceiveAddress(int uid, ShopReceiveAddress consignee, DataCallback callback) {
        callback.onDataSuccess(null);
    }

    @Override
    public void deleteReceiveAddress(int uid, int addressId, DataCallback callback) {
        callback.onDataSuccess(null);
    }

    @Override
    public void saveUserInfo(UserInfo mUser, DataCallback callback) {
        callback.onDataSuccess(null);
    }


    @Override
    public void getShoeFilterOptions(String type, DataCallback<FilterOptions> callback) {
        FilterOptions options = new FilterOptions();
        List<String> shoeClassOptions = new ArrayList<>();
        for(int i=0;i<8;i++){
            shoeClassOptions.add("鞋子"+i);
        }
        List<String> shoeBrandOptions = new ArrayList<>();
        for(int i=0;i<8;i++){
            shoeBrandOptions.add("品牌"+i);
        }
        options.setBrandTypeList(shoeBrandOptions);
        options.setPersonTypeList(shoeClassOptions);
        callback.onDataSuccess(options);
    }

    @Override
    public void getAdList(DataCallback<List<Advertisement>> callback) {
        List<Advertisement> data=new ArrayList<>();
        for(int i=0;i<5;i++){
            Advertisement ad=new Advertisement();
            ad.setTitle("广告，你好"+i);
            ad.setGoodsType("goods");
            ad.setLink("www.shop-ads.example");
            ad.setDesc("这是一条鞋子广告");
            ad.setGoodsId(""+i);
            ad.setImageUrl("http://img2.woyaogexing.com/2017/11/12/388b0f8bd23be3b6!400x400_big.jpg");
            data.add(ad);
        }
        callback.onDataSuccess(data);
    }


    @Override
    public void getGoodsList(GoodsFilter goodsFilter, DataCallback<List<Goods>> callback) {
        List<Goods> goodsList = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            goodsList.add(createDefaultGoods());
        }
        callback.onDataSuccess(goodsList);
    }


    @Override
    public void addShopCart(int uid, ShopCart cart, DataCallback callback) {
        callback.onDataSuccess(null);
    }

    @Override
    public void getGoodsById(int mGoodsID, DataCallback<Goods> callback) {
        callback.onDataSuccess(createDefaultGoods());
    }


    @Override
    public void getGoodsDetailById(int mGoodsID, String goodType, DataCallback<GoodsDetail> callback) {
        callback.onDataSuccess(createGoodsDetail());
    }

    @Override
    public void addFavorite(int uid, Goods goods, DataCallback<CollectInfo> callback) {
        callback.onDataSuccess(null);
    }


    @Override
    public void getGoodsCommentList(int goodId, String goodType, int lastId, DataCallback<List<CommentInfo>> callback) {
        List<CommentInfo> list = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            list.add(createCommentInfo(i));
        }
        callback.onDataSuccess(list);
    }

    @Override
    public void commentAdd(int goodsId, String goodsType, int uid, String content, DataCallback<String> callback) {
        callback.onDataSuccess(null);
    }

    @Override
    public void getTradeDetail(String mOrderId, DataCallback<ShopTrade> callback) {
        ShopTrade trade = createShopTrade();
        callback.onDataSuccess(trade);
    }

    /**
     * The index becomes the uid; every other field is fixed.
     */
    private CommentInfo createCommentInfo(int i) {
        CommentInfo info = new CommentInfo();
        info.setContent("你好，我要退货");
        info.setTime("2017-11-11");
        info.setUid(i);
        info.setUserHead("http://img2.woyaogexing.com/2017/11/12/388b0f8bd23be3b6!400x400_big.jpg");
        info.setUserName("tester");
        return info;
    }

    private GoodsDetail createGoodsDetail() {
        GoodsDetail detail = new GoodsDetail();
        detail.setCommentCount(100);
        detail.setDiscount(7);
        detail.setGoodsImageList(createUrlList());
        detail.setGoodsName("大美女一个，先买");
        detail.setGoodsNumber("120");
        detail.setInstruction("这个商品是虚拟对的，你想要吗？");
        return detail;
    }


    private List<String> createColorList() {
        List<String> colorList = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            colorList.add("红色");
        }
        return colorList;
    }

    /**
     * The loop bound is exclusive, so the labels cover sizes 40 through 44, five in all.
     */
    private List<String> createSizeList() {
        List<String> sizeList = new ArrayList<>();
        for (int i = 40; i < 45; i++) {
            sizeList.add(i + "码");
        }
        return sizeList;
    }

    /**
     * Eight copies of one image URL, matching what createImageList(8) would give.
     */
    private List<String> createUrlList() {
        List<String> urlList = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            urlList.add("http://img2.woyaogexing.com/2017/11/12/388b0f8bd23be3b6!400x400_big.jpg");
        }
        return urlList;
    }

    @Override
    public void getTradeList(int uid, String lastId, String state, DataCallback<List<ShopTrade>> simpleCallback) {
        List<ShopTrade> data = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            ShopTrade trade = createShopTrade();
            data.add(trade);
        }
        simpleCallback.onDataSuccess(data);
    }

    @Override
    public void getDefaultShopAddress(DataCallback<ShopReceiveAddress> callback) {
        ShopReceiveAddress address = createShopReceiveAddress();
        callback.onDataSuccess(address);
    }

    @Override
    public void addShopTrade(ShopTrade shopTrade, DataCallback<ShopTrade> callback) {
        callback.onDataSuccess(null);
    }

    @Override
    public void cancelShopTrade(int uid, String tradeId, DataCallback<String> callback) {
        callback.onDataSuccess(null);
    }

    @Override
    public void getExploreGoodsList(int lastItemId, DataCallback<List<ExploreGoods>> callback) {
        List<ExploreGoods> list = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            list.add(createExploreGoods());
        }
        callback.onDataSuccess(list);
    }

    @Override
    public void uploadImage(String filePath, DataCallback<String> callback) {
        callback.onDataSuccess("http://img2.woyaogexing.com/2017/11/12/388b0f8bd23be3b6!400x400_big.jpg");
    }

    @Override
    public void uploadImage(List<String> filePathList, DataCallback<List<String>> callback) {

    }

    @Override
    public void getDeliverType(String targetAddress, DataCallback<List<DeliverType>> callback) {

    }

    @Override
    public void addGoods(int uid, Goods goods, DataCallback<String> simpleCallback) {

    }

    @Override
    public void getPaySign(String tradeId, DataCallback<WXPayInfo> simpleCallback) {

    }

    @Override
    public void getWXPayState(String tradeId, String payType, DataCallback<String> simpleCallback) {

    }

    @Override
    public void getAliPaySign(String tradeId, DataCallback<AliSignInfo> simpleCallback) {

    }

    @Override
    public void getCouponList(int uid, DataCallback<List<CouponInfo>> callback) {

    }

    @Override
    public void applyCoupon(int uid, int couponId, DataCallback<String> callback) {

    }

    @Override
    public void useCoupon(int uid, int couponId, int tradeId, DataCallback<String> callback) {

    }

    @Override
    public void myCouponList(int uid, String state, DataCallback<List<CouponInfo>> callback) {

    }

    @Override
    public void removeCollectionInfo(int uid, int favoriteId, Goods goods, DataCallback<String> callback) {

    }

    @Override
    public void passwordModify(int myId, String oldPassword, String newPassword, DataCallback<String> callback) {

    }

    @Override
    public void commentAllowCheck(int uid, int goodsId, DataCallback<OutputInfo> simpleCallback) {

    }

    @Override
    public void thirdLogin(ThirdUserInfo thirdUserInfo, DataCallback<UserInfo> repoCallback) {

    }

    @Override
    public void getOrderCounts(int uid, DataCallback<OrderCounts> callback) {

    }

    @Override
    public void receiveConform(int uid, String tradeId, DataCallback<String> callback) {

    }

    @Override
    public void commentOrder(int uid, String content, String tradeId, float star, DataCallback<String> callback) {

    }

    /**
     * Every item gets goodsId 123 and six images from createImageList.
     */
    private ExploreGoods createExploreGoods() {
        ExploreGoods goods = new ExploreGoods();
        goods.setComment("你好啊，混蛋");
        goods.setGoodsId(123);
        goods.setGoodsImageList(createImageList(6));
        goods.setHeadUrl("http://img2.woyaogexing.com/2017/11/12/388b0f8bd23be3b6!400x400_big.jpg");
        goods.setUsername("二货");
        return goods;
    }


    @Override
    public void getShopCartList(int uid, DataCallback<List<ShopCart>> callback) {
        List<ShopCart> cartList = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            cartList.add(createShopCart());
        }
        callback.onDataSuccess(cartList);
    }

    @Override
    public void deleteShopCart(int uid, int shoppingCarId, DataCallback callback) {
        callback.onDataSuccess(null);
    }

    private ShopCart createShopCart() {
        ShopCart cart = new ShopCart();
        cart.setGoods(createDefaultGoods());
        cart.setColor("蓝色");
        cart.setCount(2);
        cart.setShoppingCarId(1);
        cart.setSize("42");
        cart.setTime("2017-11-11");
        return cart;
    }

    private ShopReceiveAddress createShopReceiveAddress() {
        ShopReceiveAddress address = new ShopReceiveAddress();
        address.setIsDefault(0);
        address.setName("tester");
        address.setProvince("广东");
        address.setContact("13000000000");
        address.setAddress("留仙洞村");
        address.setAddressId(1);
        address.setCity("深圳市");
        address.setDistrict("南山区");
        address.setTown("西丽镇");
        return address;
    }


    private ShopTrade createShopTrade() {
        ShopTrade trade = new ShopTrade();
        trade.setTradeId("trade_");
        trade.setLeaveMessage("这是订单留言");
        trade.setOrderList(new ArrayList<ShopOrder>());
        // The list is assigned before this loop because the loop appends through getOrderList; the
        // trade ends up with five orders.
        for (int j = 0; j < 5; j++) {
            trade.getOrderList().add(createShopOrder());
        }
        trade.setReceiverAddress("这是收获地址");
        trade.setReceiverName("收货人");
        trade.setReceiverPhone("13000000000");
        trade.setTradeId("");
        return trade;
    }

    /**
     * Every order gets orderId 1, size 42 and its own default goods.
     */
    private ShopOrder createShopOrder() {
        ShopOrder info = new ShopOrder();
        DeliverType type = new DeliverType();
        type.setDeliverPay(100);
        type.setDeliverType("快递");
        info.setGoods(createDefaultGoods());
        info.setSize("42");
        info.setColor("蓝色");
        info.setOrderId(1);
        info.setOrderNo("no");
        return info;
    }

    /**
     * Each call makes a new Goods with id 1 and a fresh, empty property list, so adding properties
     * to one goods never affects another.
     */
    private Goods createDefaultGoods() {
        Goods goods = new Goods();
        goods.setCreateTime("2017-11-19");
        goods.setDiscount(7);
        goods.setGoodsDesc("则是一个测试商品");
        goods.setGoodsId(1);
        goods.setGoodsLogo("http://img2.woyaogexing.com/2017/11/12/388b0f8bd23be3b6!400x400_big.jpg");
        goods.setGoodsName("美女一个");
        goods.setGoodsType("特性");
        goods.setPropertyList(new ArrayList<GoodsProperty>());
        return goods;
    }

    /**
     * Returns count copies of one URL; a count of zero or less gives an empty list.
     */
    private List<String> createImageList(int count) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add("http://img2.woyaogexing.com/2017/11/12/388b0f8bd23be3b6!400x400_big.jpg");
        }
        return list;
    }

}
