/*
 * Plain event classes passed between components. Some carry a payload together with an action
 * string such as ACTION_DELETE, and the empty ones signal by their type alone.
 */
package com.cydelio.shoe.utils;

import com.cydelio.shoe.data.CollectInfo;
import com.cydelio.shoe.data.ShopCart;

public class AppEvent {
    // 动作类型
    public final static  String ACTION_DELETE = "DEL";


    public static class ShopCartEvent {
        public ShopCart shopCart;
        public String action;
    }

    // 侦听登录的广播
    public static class LoginEvent {
    }

    // 侦听注册的广播
    public static class RegisterEvent {
        public String username;
        public String password;
    }

    public static class CollectEvent {
        public CollectInfo info;
        public String action;

    }


    public static class OrderStatusEvent {
    }

    // 侦听评价的广播
    public static class Comment {
    }

    public static class GoodsSpecial {
    }

    public static class PaySuccess {
    }

}
