// Stand-in for the shop's backend service (which can't be had): the records the replacement shop
// server keeps in memory. Written from the app's data classes (com.cydelio.shoe.data); public
// fields carry the same JSON names, @JsonIgnore marks what only the server knows.
package shopserver;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

final class ShopModel {

    private ShopModel() {
    }

    /** 商品规格：尺码、颜色、库存（字符串）、单价 */
    static class Prop {
        public int price;
        public String count, color, size;
    }

    /** 商品；isFavorite / isAddShoppingCar 按用户在输出时补上 */
    static class Goods {
        public int goodsId, discount;
        public String goodsType, goodsName, goodsLogo, goodsDesc, goodsNumber, createTime;
        public List<String> goodsImageList = new ArrayList<>();
        public List<Prop> propertyList = new ArrayList<>();
        public String publisherName, publisherHeader;
        @JsonIgnore public String personType, brandType, instruction;
    }

    /** 用户；密码和第三方绑定不输出 */
    static class User {
        public int uid, points, level = 1;
        public String phone, username, nickName, headImage, sex = "未知", shoeSize = "0", levelName = "普通会员";
        @JsonIgnore public String password, thirdKey;
    }

    /** 收货地址（app 的 ShopReceiveAddress 不忽略未知字段，所以只输出它有的属性） */
    static class Address {
        public int addressId, isDefault;
        public String name, contact, province, city, district, town, detail;
        @JsonIgnore public int uid;

        public String getAddress() {
            return province == null || province.isEmpty() ? ""
                    : province + "," + city + "," + district + "," + town + "," + detail;
        }
    }

    static class Comment {
        public int goodsCommentId, uid;
        public String userName, userHead, time, content;
        @JsonIgnore public int goodsId, score;
    }

    static class Cart {
        public int shoppingCarId, count, price;
        public String size, color, time;
        @JsonIgnore public int uid;
        @JsonIgnore public Goods goods;
    }

    static class Fav {
        public int favoriteId;
        public String createTime;
        @JsonIgnore public int uid;
        @JsonIgnore public Goods goods;
    }

    /** 商城发放的优惠券：cashCoupon 值为元，discountCoupon 值为折（9 = 九折） */
    static class Coupon {
        public int couponId, couponValue;
        public String couponType, description;
    }

    /** 用户领取的一张优惠券；state unused / used */
    static class Holding {
        int uid;
        Coupon coupon;
        String state = "unused", tradeId;
    }

    static class Deliver {
        public String deliverType, deliverNo;
        public int deliverPay;
    }

    static class Order {
        public int orderId, price, state;
        public Integer count;
        public String orderNo, size, color, from;
        public Goods goods;
    }

    /** 交易；state: waitPay -> waitSend -> waitReceive -> waitComment -> done */
    static class Trade {
        public String tradeId, createTime, state, leaveMessage, receiverName, receiverPhone, receiverAddress;
        public Integer uid;
        public List<Order> orderList = new ArrayList<>();
        public Deliver deliverType;
        public int discountMoney, sumMoney;
    }

    static class Ad {
        public String goodsId, goodsType, title, desc, imageUrl, link, createTime;
    }
}
