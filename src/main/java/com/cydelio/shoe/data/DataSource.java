package com.cydelio.shoe.data;

import java.util.List;

/**
 * Every call is asynchronous and answers through its DataCallback rather than a return value.
 */
public interface DataSource {

    /**
     * 登录接口
     * @param phoneNum
     * @param password
     * @param callback
     */
    void login(String phoneNum, String password, DataCallback<UserInfo> callback);

    /**
     * 第三方登录接口
     * @param info
     */
    void thirdLogin(ThirdUserInfo info, DataCallback<UserInfo> callback);

    /**
     * 注册接口
     * @param phoneNum
     * @param password
     * @param callback
     */
    void registerUser(String phoneNum, String password, DataCallback<UserInfo> callback);

    /**
     * 找回密码：为已验证的手机号设置新密码
     */
    void resetPassword(String phoneNum, String newPassword, DataCallback<String> callback);

    /**
     * 获取指定商品信息
     * @param goodsId
     * @param callback
     */
    void getGoodsById(int goodsId, DataCallback<Goods> callback);

    /**
     * 获取广告列表-首页
     * @param callback
     */
    void getAdList(DataCallback<List<Advertisement>> callback);

    /**
     * 获取体验商品列表
     * @param callback
     */
    void getExploreGoodsList(int lastItemId, DataCallback<List<ExploreGoods>> callback);

    /**
     * 获取商品列表
     * @param goodsFilter
     * @param callback
     */
    void getGoodsList(GoodsFilter goodsFilter, DataCallback<List<Goods>> callback);

    /**
     * 获取商品详细
     * @param goodsId
     * @param callback
     */
    void getGoodsDetailById(int goodsId, String goodsType, DataCallback<GoodsDetail> callback);

    /**
     * 获取商品评论列表
     * @param goodsId
     * @param callback
     */
    void getGoodsCommentList(int goodsId, String goodsType, int lastCommentId, DataCallback<List<CommentInfo>> callback);

    /**
     * 获取商品筛选选项
     * @param callback
     */
    void getShoeFilterOptions(String goodsType, DataCallback<FilterOptions> callback);

    /**
     * 添加商品到购物车
     * @param shopCart
     * @param callback
     */
    void addShopCart(int userID, ShopCart shopCart, DataCallback<ShopCart> callback);

    /**
     * 获取用户收货地址列表
     * @param userID
     * @param callback
     */
    void getReceiveAddressList(int userID, DataCallback<List<ShopReceiveAddress>> callback);

    /**
     * Callbacks here and in other calls are raw types, so the success payload is untyped.
     */
    void saveReceiveAddress(int userID, ShopReceiveAddress shopReceiveAddress, DataCallback callback);

    /**
     * addressId picks the address to remove for this user.
     */
    void deleteReceiveAddress(int userID, int addressId, DataCallback callback);

    /**
     * Cart list for one user.
     */
    void getShopCartList(int userID, DataCallback<List<ShopCart>> callback);

    //从购物车中移除指定商品
    void deleteShopCart(int userID, int shoppingCarId, DataCallback callback);

    /**
     * Creates a trade; the callback receives the trade object.
     */
    void addShopTrade(ShopTrade shopTrade, DataCallback<ShopTrade> callback);
    /**
     * Trades are looked up by their Alipay trade id string.
     */
    void getTradeDetail(String aliTradeId, DataCallback<ShopTrade> callback);
    /**
     * Single-path upload; the list overload below gives one result per path.
     */
    void uploadImage(String path, DataCallback<String> callback);
    void uploadImage(List<String> paths, DataCallback<List<String>> callback);
    /**
     * Saves the profile; the callback carries no typed result.
     */
    void saveUserInfo(UserInfo userInfo, DataCallback callback);

    //获取物流费用列表
    void getDeliverType(String address, DataCallback<List<DeliverType>> callback);
    /**
     * Takes no user id, unlike the address list call.
     */
    void getDefaultShopAddress(DataCallback<ShopReceiveAddress> callback);
    void getCouponList(int userID, DataCallback<List<CouponInfo>> callback);
    /**
     * Pages on after lastTradeId; tradeState narrows the user's trade list.
     */
    void getTradeList(int userID, String lastTradeId, String tradeState, DataCallback<List<ShopTrade>> callback);

    //获取订单状态数量
    void getOrderCounts(int userID, DataCallback<OrderCounts> callback);

    //收货确认
    void receiveConform(int userID, String aliTradeId, DataCallback<String> callback);

    //评论的请求接口
    void commentOrder(int userID, String content, String aliTradeId, float score, DataCallback<String> callback);

    //添加收藏
    void addFavorite(int userID, Goods goods, DataCallback<CollectInfo> callback);
    /**
     * Paged like the explore and comment lists.
     */
    void getCollectList(int userID, int lastFavoriteId, DataCallback<List<CollectInfo>> callback);
    /**
     * Publishes goods for a user.
     */
    void addGoods(int userID, Goods goods, DataCallback<String> callback);
    /**
     * Applies a coupon to a trade.
     */
    void useCoupon(int userID, int couponID, int tradeId, DataCallback<String> callback);
    /**
     * Fetches the signed string needed to start an Alipay payment for a trade.
     */
    void getAliPaySign(String tradeID, DataCallback<AliSignInfo> callback);
    /**
     * Both the old and the new password are sent.
     */
    void passwordModify(int userID, String pwdOld, String pwdNew, DataCallback<String> callback);
    void myCouponList(int userID, String status, DataCallback<List<CouponInfo>> callback);
    /**
     * The state is looked up by trade id and pay type.
     */
    void getWXPayState(String tradeId, String payType, DataCallback<String> callback);
    /**
     * Trades are cancelled by trade number.
     */
    void cancelShopTrade(int userID, String tradeNo, DataCallback<String> callback);
    /**
     * Returns WXPayInfo for the given trade.
     */
    void getPaySign(String tradeId, DataCallback<WXPayInfo> callback);
    /**
     * Claims a coupon for a user, separate from using one.
     */
    void applyCoupon(int userID, int couponID, DataCallback<String> callback);
    /**
     * The callback receives an OutputInfo for this user and goods.
     */
    void commentAllowCheck(int userID, int goodsID, DataCallback<OutputInfo> callback);
    /**
     * Adds the user's comment to a goods item.
     */
    void commentAdd(int goodsId, String goodsType, int userID, String content, DataCallback<String> callback);
    /**
     * The goods is passed along with the favorite id.
     */
    void removeCollectionInfo(int uid, int favoriteId, Goods goods, DataCallback<String> callback);
}
