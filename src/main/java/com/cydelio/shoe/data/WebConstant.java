/*
 * Collects the server base address and the relative path of each web request as compile-time
 * String constants. javac inlines such constants into the classes that read them, so changing a
 * value means those callers must be recompiled as well.
 */
package com.cydelio.shoe.data;

public class WebConstant {

    //WEB请求相关URL
    public static final String BASE_URL = "https://203.0.113.10/shoe/";
    /**
     * The paths carry no leading slash, while BASE_URL ends with one, so plain concatenation, as
     * PAY_NOTIFY uses, yields exactly one separator. Keep that form when adding paths.
     */
    public static final String USER_LOGIN = "user/login";
    /**
     * Spellings such as regist go into the request path exactly as written, so change them only
     * together with the routes they name.
     */
    public static final String USER_REGISTER = "user/regist";
    public static final String USER_ADDRESS_DEL = "user/delMyAddress";
    public static final String USER_ADDRESS_UPDATE = "user/changeMyAddress";
    public static final String USER_ADDRESS_SAVE = "user/addMyAddress";
    public static final String USER_UPDATE = "user/updateSelfInfomation";
    public static final String USER_ADDRESS = "user/getMyAddressList";
    public static final String GOODS_OPTIONS = "goods/getGoodsClassify";
    public static final String AD_LIST = "advertise/getList";
    public static final String GOODS_LIST = "goods/getGoodsList";
    public static final String CART_ADD = "order/addToShoppingCar";
    public static final String CART_DELETE = "order/cancelShoppingCar";
    public static final String GOODS_DETAIL = "goods/getGoodsDetail";
    public static final String COLLECT_ADD = "favorite/addToFavorite";
    public static final String GOODS_COMMENT_LIST = "goods/getGoodsCommentList";
    public static final String GOODS_COMMENT_ADD = "goods/commentGoods";
    public static final String ORDER_CANCEL = "order/cancelOrder";
    public static final String ORDER_ADD = "order/addToOrder";
    public static final String ORDER_LIST = "order/getMyOrder";
    public static final String CART_LIST = "order/getShoppingCarList";
    /**
     * Unlike the other paths, this one has no module segment in front of it.
     */
    public static final String COMMON_UPLOAD_IMAGE = "uploadImage";
    public static final String ORDER_DELIVER_TYPE = "order/getSendType";
    public static final String GOODS_ADD = "goods/insertSpeicalGoods";
    public static final String PAY_SIGN_WX = "pay/weiXinPay";
    public static final String PAY_CHECK = "pay/weiXinPay";
    public static final String COUPON_LIST_AVAILABLE = "couponCard/getApplyableCoupon";
    public static final String COUPON_APPLY = "couponCard/applyCoupon";
    public static final String COUPON_USE = "couponCard/useCoupon";
    public static final String COUPON_MINE = "couponCard/getMyCouponCardList";
    public static final String COLLECT_REMOVE = "favorite/cancelFavorite";
    public static final String PASSWORD_MODIFY = "user/changePwd";
    public static final String COLLECT_LIST = "favorite/getMyFavorite";
    public static final String GOODS_COMMENT_ALLOW_CHECK = "goods/isBuyGoods";
    public static final String THIRD_LOGIN = "user/thirdLogin";
    public static final String ORDER_COUNTS = "order/getOrderCounts";
    public static final String ORDER_CONFORM = "order/receivedGoods";
    public static final String ORDER_COMMENT = "goods/commentOrderGoods";
    public static final String PAY_SIGN_ALI = "pay/getAliPaySign";
    /**
     * Besides BASE_URL, this is the only full URL. It is built here by concatenation, so it
     * follows any change to BASE_URL, and it is still a compile-time constant.
     */
    public static final String PAY_NOTIFY = BASE_URL+"staticpage/pay/alipay_notify_url.jsp";




}
