/*
 * Static helpers for a shoe-shop Android app. They hold the application context, check and parse
 * strings and lists with fallback values, total up order, delivery and trade prices, summarise
 * prices and stock over goods properties, work out coupon cuts, and map codes and times to Chinese
 * display text. init must run before getContext, or getContext throws. Most helpers are pure
 * functions of their arguments; the exceptions read shared Android state (system services,
 * application resources, the clock).
 */
package com.cydelio.shoe.utils;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cydelio.shoe.data.CouponInfo;
import com.cydelio.shoe.data.Goods;
import com.cydelio.shoe.data.GoodsProperty;
import com.cydelio.shoe.data.ShopCart;
import com.cydelio.shoe.data.ShopOrder;
import com.cydelio.shoe.data.ShopReceiveAddress;
import com.cydelio.shoe.data.ShopTrade;
import com.cydelio.shoe.global.SPMobileApplication;
import com.cydelio.shoe.manager.PrefManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * 常用工具类，大部分接口是静态的
 */
public class AppUtils {

    /**
     * Set only by init and kept for the life of the process; holding the application context
     * rather than an Activity avoids keeping a screen alive.
     */
    private static Context applicationContext;

    /**
     * Call once at startup, before getContext or any PrefManager use, since it also hands the
     * Application to the PrefManager singleton.
     */
    public static void init(@NonNull Application application) {
        applicationContext = application.getApplicationContext();
        PrefManager.getInstance().setContext(application);
    }

    public static Context getContext() {
        if (applicationContext == null) {
            throw new NullPointerException("application null");
        }
        return applicationContext;
    }

    /**
     * Does not trim, so a string of spaces counts as not empty.
     */
    public static boolean isEmpty(String text) {
        return text == null || "".equals(text);
    }

    public static boolean isEmpty(List list) {
        return list == null || list.isEmpty();
    }

    /**
     * Matches whole strings starting 13, 15 (not 154) or 18 (180, 185-189) followed by eight
     * digits; a null argument throws from Pattern.matcher.
     */
    public static boolean isMobile(String mobiles) {
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    public static String safeGetter(String str) {
        if (str == null) {
            return "";
        }
        return str;
    }

    public static String safeGetter(String str, String defaultValue) {
        if (str == null) {
            return defaultValue;
        }
        return str;
    }

    public static String getFullAddress(ShopReceiveAddress shopReceiveAddress) {
        return shopReceiveAddress == null ? ""
                : shopReceiveAddress.getProvince() + shopReceiveAddress.getCity() + shopReceiveAddress.getDistrict()
                + shopReceiveAddress.getTown();
    }

    /**
     * Goods total plus the delivery fee; delivery is added only when the trade has orders.
     * Example: orders 2 x 10 and 1 x 5 give 25, plus a delivery fee of 8 gives 33. A null trade or
     * empty order list gives 0.
     */
    public static float getTotalPay(ShopTrade shopTrade) {
        float total = 0.0f;
        if (shopTrade != null && !AppUtils.isEmpty(shopTrade.getOrderList())) {
            total += getGoodsPay(shopTrade.getOrderList());
            if (shopTrade.getDeliverType() != null) {
                total += shopTrade.getDeliverType().getDeliverPay();
            }
        }
        return total;
    }

    public static String getTotalPayFormat(ShopTrade shopTrade) {
        // ".00" sets no minimum integer digits, so 33 prints as "33.00" but 0.5 prints as ".50"
        // and 0 as ".00"; rounding is DecimalFormat's default half-even.
        DecimalFormat decimalFormat = new DecimalFormat(".00");
        return decimalFormat.format(getTotalPay(shopTrade));
    }

    /**
     * Sums count times the goods' per-unit discount, skipping orders whose count or goods is null;
     * e.g. 3 pairs with discount 20 give 60.
     */
    public static float getTotalCut(List<ShopOrder> shopOrderList) {
        float cut = 0.0f;
        if (!AppUtils.isEmpty(shopOrderList)) {
            for (ShopOrder order : shopOrderList) {
                if (order.getCount() != null && order.getGoods() != null) {
                    cut += order.getCount() * order.getGoods().getDiscount();
                }
            }
        }
        return cut;
    }

    /**
     * Uses each order's own price, not the goods' price, and skips orders with a null count.
     */
    public static float getGoodsPay(List<ShopOrder> shopOrderList) {
        float goodPay = 0.0f;
        if (!AppUtils.isEmpty(shopOrderList)) {
            for (ShopOrder order : shopOrderList) {
                if (order.getCount() != null) {
                    goodPay += order.getCount() * order.getPrice();
                }
            }
        }
        return goodPay;
    }

    public static String getCurrentTime() {
        // A new formatter on each call, because a shared SimpleDateFormat would be used from
        // several threads at once.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return sdf.format(new Date());
    }

    /**
     * Copies goods, price, size, color and count from the cart line; order number, id and state
     * get fixed starting values. A null cart gives null.
     */
    public static ShopOrder createFromShopCart(ShopCart shopCart) {
        ShopOrder order;
        if (shopCart == null) {
            order = null;
        } else {
            order = new ShopOrder();
            order.setGoods(shopCart.getGoods());
            order.setPrice(shopCart.getPrice());
            order.setOrderNo("");
            order.setSize(shopCart.getSize());
            order.setOrderId(0);
            order.setColor(shopCart.getColor());
            order.setCount(shopCart.getCount());
            order.setState(1);
        }
        return order;
    }

    public static float getTotalPay(List<ShopTrade> trades) {
        float total = 0.0f;
        if (!isEmpty(trades)) {
            for (ShopTrade trade : trades) {
                total += getTotalPay(trade);
            }
        }
        return total;
    }

    /**
     * Scans all property prices for the lowest and highest; prices 199, 259, 199 give "￥199-259",
     * all equal give "￥199". Null goods or no properties give "".
     */
    public static String getPriceSpan(Goods item) {
        String s;
        if (item == null || isEmpty(item.getPropertyList())) {
            s = "";
        } else {
            int min = Integer.MAX_VALUE;
            int max = Integer.MIN_VALUE;
            for (GoodsProperty pro : item.getPropertyList()) {
                if (pro.getPrice() < min) {
                    min = pro.getPrice();
                }
                if (pro.getPrice() > max) {
                    max = pro.getPrice();
                }
            }
            if (min == max) {
                s = "￥" + min;
            } else {
                s = "￥" + min + "-" + max;
            }
        }
        return s;
    }

    /**
     * Same min/max scan as the Goods overload, for a property list given directly.
     */
    public static String getPriceSpan(List<GoodsProperty> propertyList) {
        String s;
        if (isEmpty(propertyList)) {
            s = "";
        } else {
            int min = Integer.MAX_VALUE;
            int max = Integer.MIN_VALUE;
            for (GoodsProperty pro : propertyList) {
                if (pro.getPrice() < min) {
                    min = pro.getPrice();
                }
                if (pro.getPrice() > max) {
                    max = pro.getPrice();
                }
            }
            if (min == max) {
                s = "￥" + min;
            } else {
                s = "￥" + min + "-" + max;
            }
        }
        return s;
    }

    /**
     * Null or non-numeric text (e.g. "12a") logs a stack trace and gives 0, so failure can't be
     * told apart from a real "0".
     */
    public static int strToInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static float strToFloat(String text) {
        try {
            return Float.parseFloat(text);
        } catch (Exception e) {
            e.printStackTrace();
            return 0.0f;
        }
    }

    /**
     * Labels are size, color, stock and price; a null property throws.
     */
    public static String propertyToString(GoodsProperty property) {
        return "尺码：" + property.getSize() + "，颜色：" + property.getColor() + "，库存：" + property.getCount() + "，价格：" + property.getPrice();
    }

    /**
     * Cash coupons give their value directly. Discount coupons store the tenths of the price that
     * are paid (9 = 九折), so the cut is the rest, truncated: value 8 on 199 gives 199 * 2 / 10 = 39.
     * Unknown types give 0.
     */
    public static int getCouponFee(CouponInfo couponInfo, int totalPay) {
        int couponFee = 0; // 优惠券金额
        if (couponInfo != null) {
            if ("cashCoupon".equals(couponInfo.getCouponType())) {
                couponFee = couponInfo.getCouponValue();
            } else if ("discountCoupon".equals(couponInfo.getCouponType())) {
                couponFee = totalPay * (10 - couponInfo.getCouponValue()) / 10;
            }
        }
        return couponFee;
    }

    public static String getCouponText(int couponFee) {
        // Only a positive fee gets a minus sign; zero or negative shows "0".
        return couponFee > 0 ? "-" + couponFee : "0";
    }

    public static String getVersionName() {
        return "1.2";
    }

    public static int getVersionCode() {
        return 5;
    }

    /**
     * Empty or null state gives "", and any unrecognised state falls through to the generic "查看"
     * label.
     */
    public static String getOrderStateText(String state) {
        return isEmpty(state) ? ""
                : "waitPay".equals(state) ? "待支付"
                : "waitSend".equals(state) ? "待发货"
                : "waitReceive".equals(state) ? "待收货"
                : "waitComment".equals(state) ? "待评论" : "查看";
    }

    /**
     * Prefers the logo and falls back to the first gallery image; null when the goods are null or
     * have neither.
     */
    public static String getGoodsThumlUrl(Goods product) {
        String s = null;
        if (product != null) {
            if (!isEmpty(product.getGoodsLogo())) {
                s = product.getGoodsLogo();
            } else if (!isEmpty(product.getGoodsImageList())) {
                s = product.getGoodsImageList().get(0);
            }
        }
        return s;
    }

    public static int getPixelById(int dimensionId) {
        // Reads resources through SPMobileApplication rather than the stored context;
        // getDimensionPixelSize rounds to whole pixels.
        return SPMobileApplication.getInstance().getResources().getDimensionPixelSize(dimensionId);
    }

    /**
     * False for a null context or when there is no active network at all.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Keeps only common CJK ideographs (U+4E00 to U+9FA5), ASCII digits and ASCII letters, so "Ab
     * 1!鞋" becomes "Ab1鞋". It works char by char, so both halves of a surrogate pair are dropped;
     * null input throws.
     */
    public static String filterCharToNormal(String oldString) {
        StringBuilder stringBuilder = new StringBuilder();
        char codePoint;

        for (int i = 0, len = oldString.length(); i < len; i++) {
            codePoint = oldString.charAt(i);
            if (codePoint >= 0x4E00 && codePoint <= 0x9FA5 || codePoint >= 0x0030 && codePoint <= 0x0039
                    || codePoint >= 0x0041 && codePoint <= 0x005A || codePoint >= 0x0061 && codePoint <= 0x007A) {
                stringBuilder.append(codePoint);
            }
        }
        return stringBuilder.toString();
    }

    // 打印日志
    public static void log(String msg) {
        Log.d("shoe", msg);
    }

    public static String convertTimeToFormat(long timeMills) {
        Calendar calendar = Calendar.getInstance();
        long curTime = calendar.getTimeInMillis();
        // Elapsed whole seconds; a future or equal time makes this zero or negative and falls to
        // the final "刚刚".
        long time = (curTime - timeMills) / 1000;
        // Buckets by seconds, using 30-day months and 360-day years, all within int range.
        // Example: 7,200,000 ms ago gives 7200 s, which lands in the hour bucket as "2小时前".
        return time > 0 && time < 60 ? "刚刚"
                : time >= 60 && time < 3600 ? time / 60 + "分钟前"
                : time >= 3600 && time < 3600 * 24 ? time / 3600 + "小时前"
                : time >= 3600 * 24 && time < 3600 * 24 * 30 ? (time / 3600) / 24 + "天前"
                : time >= 3600 * 24 * 30 && time < 3600 * 24 * 30 * 12 ? (time / 3600) / 24 / 30 + "个月前"
                : time >= 3600 * 24 * 30 * 12 ? (time / 3600) / 24 / 30 / 12 + "年前" : "刚刚";
    }

    /**
     * Always returns a new list, never null, keeping input order; empty when the list or size is
     * null or empty.
     */
    public static List<GoodsProperty> getPropertyWithSameSize(List<GoodsProperty> propertyList, String size) {
        List<GoodsProperty> sameSizeList = new ArrayList<>();
        if (!isEmpty(propertyList) && !isEmpty(size)) {
            for (GoodsProperty p : propertyList) {
                if (size.equals(p.getSize())) {
                    sameSizeList.add(p);
                }
            }
        }
        return sameSizeList;
    }

    /**
     * Returns the first property matching both size and color, or null when none matches or any
     * argument is empty.
     */
    public static GoodsProperty getSelectedProperty(List<GoodsProperty> propertyList, String size, String color) {
        if (!isEmpty(propertyList) && !isEmpty(size) && !isEmpty(color)) {
            for (GoodsProperty property : propertyList) {
                if (size.equals(property.getSize()) && color.equals(property.getColor())) {
                    return property;
                }
            }
        }
        return null;
    }

    /**
     * Stock counts are strings parsed with strToInt, so unreadable ones count as 0: "3", "x", "2"
     * give "5". No properties or a zero total give "暂无存货".
     */
    public static String getCountSpan(List<GoodsProperty> propertyList) {
        String s;
        if (AppUtils.isEmpty(propertyList)) {
            s = "暂无存货";
        } else {
            int totalCount = 0;
            for (GoodsProperty pro : propertyList) {
                totalCount += AppUtils.strToInt(pro.getCount());
            }
            if (totalCount == 0) {
                s = "暂无存货";
            } else {
                s = totalCount + "";
            }
        }
        return s;
    }
}
