/*
 * Static factory and conversion helpers that build app-side data objects. They produce default
 * shop-cart entries and a placeholder advertisement, turn a GoodsDetail into a Goods, and map a
 * Goods list to ExploreGoods for the explore feed. No state is kept; each call returns a fresh
 * object, and list and object references are passed on to the new instance rather than copied
 * here.
 */
package com.cydelio.shoe.data;

import com.cydelio.shoe.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class AppModel {

    /**
     * Fixed defaults: count 1, the color literal shown and size "1"; price, goods and cart id stay
     * at their field defaults.
     */
    public static ShopCart createShopCart() {
        ShopCart shopCart = new ShopCart();
        shopCart.setCount(1);
        shopCart.setColor("红色");
        shopCart.setSize("1");

        return shopCart;
    }

    /**
     * goodsDetail must be non-null because it is dereferenced right away. createTime and goodsDesc
     * are set to "" instead of being copied, and the detail's price properties travel only inside
     * propertyList.
     */
    public static Goods fromDetail(int mGoodsID, String mGoodsType, GoodsDetail goodsDetail) {
        Goods info = new Goods();

        info.setGoodsType(mGoodsType);
        info.setGoodsId(mGoodsID);
        info.setPropertyList(goodsDetail.getPropertyList());
        info.setCreateTime("");
        info.setDiscount(goodsDetail.getDiscount());
        info.setGoodsDesc("");
        info.setGoodsImageList(goodsDetail.getGoodsImageList());
        // Example: images [a, b] give logo a; an empty list leaves the logo unset.
        if (!AppUtils.isEmpty(goodsDetail.getGoodsImageList())) {
            info.setGoodsLogo(goodsDetail.getGoodsImageList().get(0));
        }
        info.setGoodsName(goodsDetail.getGoodsName());

        return info;
    }

    /**
     * A null input yields an empty list, never null; each element maps one-to-one in order, so
     * three Goods give three ExploreGoods.
     */
    public static List<ExploreGoods> fromGoodsList(List<Goods> data) {
        List<ExploreGoods> exploreGoodsList = new ArrayList<>();

        if (data != null) {
            for (Goods goods : data) {
                exploreGoodsList.add(fromGoods(goods));
            }
        }

        return exploreGoodsList;
    }

    /**
     * Publisher name fills both username and publisherName, publisher header fills both headUrl
     * and publisherHeader, and goodsDesc fills both comment and goodsDesc; uid is forced to 0.
     */
    private static ExploreGoods fromGoods(Goods goods) {
        ExploreGoods info = new ExploreGoods();

        info.setGoodsImageList(goods.getGoodsImageList());
        info.setCreateTime(goods.getCreateTime());
        info.setUsername(goods.getPublisherName());
        info.setPublisherName(goods.getPublisherName());
        info.setPublisherHeader(goods.getPublisherHeader());
        info.setGoodsType(goods.getGoodsType());
        info.setComment(goods.getGoodsDesc());
        info.setHeadUrl(goods.getPublisherHeader());
        info.setUid(0);
        info.setDiscount(goods.getDiscount());
        info.setGoodsDesc(goods.getGoodsDesc());
        info.setGoodsId(goods.getGoodsId());
        info.setGoodsLogo(goods.getGoodsLogo());
        info.setGoodsName(goods.getGoodsName());
        info.setIsAddShoppingCar(goods.getIsAddShoppingCar());
        info.setPropertyList(goods.getPropertyList());
        info.setIsFavorite(goods.getIsFavorite());

        return info;
    }

    /**
     * Default advertisement for use when no real one is available: goods id "0", with empty image
     * and link.
     */
    public static Advertisement createPlaceholder() {
        Advertisement ad = new Advertisement();

        ad.setGoodsType("common");
        ad.setTitle("舶来悦品");
        ad.setCreateTime("");
        ad.setDesc("舶来悦品");
        ad.setGoodsId("0");
        ad.setImageUrl("");
        ad.setLink("");

        return ad;
    }

    /**
     * Builds a one-item cart line from the chosen property: price, size and color come from
     * property, count is fixed at 1, cart id 0 and time "0".
     */
    public static ShopCart createShopCart(GoodsProperty property, GoodsDetail detail) {
        ShopCart shopCart = new ShopCart();

        shopCart.setPrice(property.getPrice());
        shopCart.setCount(1);
        shopCart.setSize(property.getSize());
        shopCart.setColor(property.getColor());
        shopCart.setShoppingCarId(0);
        shopCart.setTime("0");
        shopCart.setGoods(detail);

        return shopCart;
    }
}
