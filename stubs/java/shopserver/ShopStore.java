// Stand-in for the shop's backend service (which can't be had): the in-memory store and the
// handler of every API path the app calls (written from com.cydelio.shoe.data.RepoDataSource).
// Each handler takes the request body (HttpInput params at top level, setData object under "data")
// and returns the value for "data"; a failure throws ApiError with the Chinese text the app toasts.
package shopserver;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import shopserver.ShopModel.*;

final class ShopStore {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** 支付签名（HMAC-SHA256）的服务器密钥 */
    static final String SIGN_KEY = "shoe-shop-server-key";
    static final String PHONE = "13800138000", PASSWORD = "123456";
    private static final int PAGE = 10;
    private static final List<String> REMOTE = Arrays.asList("新疆", "西藏", "青海", "内蒙古", "宁夏", "甘肃");
    private static final String[] STATES = {"waitPay", "waitSend", "waitReceive", "waitComment"};

    /** 失败：code 1（或 404 接口不存在）加中文提示 */
    static class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }

        ApiError(String msg) {
            this(1, msg);
        }
    }

    interface Api {
        Object call(JsonNode in) throws ApiError;
    }

    final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private final Map<String, Api> routes = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final TreeMap<Integer, User> users = new TreeMap<>();
    private final TreeMap<Integer, Goods> goods = new TreeMap<>();
    private final TreeMap<Integer, Address> addresses = new TreeMap<>();
    private final TreeMap<Integer, Comment> comments = new TreeMap<>();
    private final TreeMap<Integer, Cart> carts = new TreeMap<>();
    private final TreeMap<Integer, Fav> favs = new TreeMap<>();
    private final TreeMap<Integer, Trade> trades = new TreeMap<>();
    private final Map<Integer, Coupon> coupons = new LinkedHashMap<>();
    private final List<Holding> holdings = new ArrayList<>();
    private final List<Ad> ads = new ArrayList<>();
    private int nextUid = 1, nextGoods = 1, nextAddress = 1, nextComment = 1, nextCart = 1, nextFav = 1;
    private int nextTrade = 100001, nextOrder = 1, nextImage = 1;
    private String baseUrl;

    ShopStore() {
        routes.put("user/regist", this::regist);
        routes.put("user/login", this::login);
        routes.put("user/thirdLogin", this::thirdLogin);
        routes.put("user/changePwd", this::changePwd);
        routes.put("user/resetPwd", this::resetPwd);
        routes.put("user/updateSelfInfomation", this::updateSelfInfo);
        routes.put("user/getMyAddressList", in -> Collections.singletonMap("addressList", addressesOf(user(in).uid)));
        routes.put("user/addMyAddress", in -> saveAddress(in, false));
        routes.put("user/changeMyAddress", in -> saveAddress(in, true));
        routes.put("user/delMyAddress", this::delAddress);
        routes.put("advertise/getList", in -> ads);
        routes.put("goods/getGoodsClassify", this::classify);
        routes.put("goods/getGoodsList", this::goodsList);
        routes.put("goods/getGoodsDetail", this::goodsDetail);
        routes.put("goods/insertSpeicalGoods", this::insertSpecial);
        routes.put("goods/getGoodsCommentList", this::commentList);
        routes.put("goods/commentGoods", in -> String.valueOf(
                addComment(user(in), goodsOf(num(in, "goodsId")), str(in, "content"), 5).goodsCommentId));
        routes.put("goods/isBuyGoods", this::isBuy);
        routes.put("goods/commentOrderGoods", this::commentOrder);
        routes.put("favorite/addToFavorite", this::addFavorite);
        routes.put("favorite/getMyFavorite", this::favoriteList);
        routes.put("favorite/cancelFavorite", this::cancelFavorite);
        routes.put("order/addToShoppingCar", this::addCart);
        routes.put("order/getShoppingCarList", this::cartList);
        routes.put("order/cancelShoppingCar", this::cancelCart);
        routes.put("order/getSendType", this::sendType);
        routes.put("order/addToOrder", this::addOrder);
        routes.put("order/getMyOrder", this::orderList);
        routes.put("order/cancelOrder", this::cancelOrder);
        routes.put("order/receivedGoods", this::receivedGoods);
        routes.put("order/getOrderCounts", this::orderCounts);
        routes.put("couponCard/getApplyableCoupon", in -> holdingsOf(user(in).uid, "unused"));
        routes.put("couponCard/getMyCouponCardList", in -> holdingsOf(user(in).uid, opt(in, "state")));
        routes.put("couponCard/applyCoupon", this::applyCoupon);
        routes.put("couponCard/useCoupon", this::useCoupon);
        routes.put("pay/weiXinPay", this::weiXinPay);
        routes.put("pay/getAliPaySign", this::aliPaySign);
    }

    /** 调用一个接口，返回转换好的 data（在锁内转换，输出时数据不会再变） */
    synchronized JsonNode call(String path, JsonNode in) throws ApiError {
        Api api = routes.get(path);
        if (api == null) {
            throw new ApiError(404, "接口不存在");
        }
        return mapper.valueToTree(api.call(in));
    }

    /** 保存上传的图片，返回按请求 Host 拼出的绝对地址 */
    synchronized String upload(String name, byte[] bytes, String host) throws ApiError {
        check(bytes != null && bytes.length > 0, "上传失败");
        String safe = name == null ? "" : name.replaceAll("[^A-Za-z0-9._-]", "");
        String stored = "u" + (nextImage++) + "_" + (safe.contains(".") ? safe : safe + ".png");
        images.put(stored, bytes);
        return "http://" + host + "/shoe/images/" + stored;
    }

    synchronized byte[] image(String name) {
        return images.get(name);
    }

    // ---------------------------------------------------------------- 工具

    private static void check(boolean ok, String msg) throws ApiError {
        if (!ok) {
            throw new ApiError(msg);
        }
    }

    private static JsonNode obj(JsonNode in, String key) throws ApiError {
        check(in.path(key).isObject(), "参数错误");
        return in.get(key);
    }

    private static String opt(JsonNode in, String key) {
        JsonNode v = in.get(key);
        return v == null || v.isNull() || v.isContainerNode() ? "" : v.asText().trim();
    }

    private static String str(JsonNode in, String key) throws ApiError {
        String s = opt(in, key);
        check(!s.isEmpty(), "参数错误");
        return s;
    }

    private static int num(JsonNode in, String key) throws ApiError {
        try {
            return in.path(key).isNumber() ? in.get(key).asInt() : Integer.parseInt(str(in, key));
        } catch (NumberFormatException e) {
            throw new ApiError("参数错误");
        }
    }

    private static int optNum(JsonNode in, String key) throws ApiError {
        return opt(in, key).isEmpty() ? 0 : num(in, key);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private User user(JsonNode in, String key) throws ApiError {
        int uid = num(in, key);
        check(uid > 0, "请先登录");
        check(users.containsKey(uid), "用户不存在");
        return users.get(uid);
    }

    private User user(JsonNode in) throws ApiError {
        return user(in, "uid");
    }

    private Goods goodsOf(int id) throws ApiError {
        check(goods.containsKey(id), "商品不存在");
        return goods.get(id);
    }

    /** u 为 null 时不查归属（支付接口不带 uid） */
    private Trade tradeOf(User u, String tradeId) throws ApiError {
        Trade t = tradeId.matches("\\d{1,9}") ? trades.get(Integer.parseInt(tradeId)) : null;
        check(t != null && (u == null || t.uid == u.uid), "订单不存在");
        return t;
    }

    private interface Filter<T> {
        boolean test(T t) throws ApiError;
    }

    /** 游标分页：新的在前，cursor > 0 时只取 id 小于 cursor 的 */
    private static <T> List<T> page(TreeMap<Integer, T> all, int cursor, Filter<T> filter) throws ApiError {
        List<T> out = new ArrayList<>();
        for (T item : (cursor > 0 ? all.headMap(cursor, false) : all).descendingMap().values()) {
            if (out.size() < PAGE && filter.test(item)) {
                out.add(item);
            }
        }
        return out;
    }

    private static <T> List<T> select(Iterable<T> all, Predicate<T> filter) {
        List<T> out = new ArrayList<>();
        for (T item : all) {
            if (filter.test(item)) {
                out.add(item);
            }
        }
        return out;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String hmac(String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGN_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(content.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- 用户

    private User byPhone(String phone) {
        List<User> found = select(users.values(), u -> phone.equals(u.phone));
        return found.isEmpty() ? null : found.get(0);
    }

    private User newUser(String phone, String password, String nickName, String head) {
        User u = new User();
        u.uid = nextUid++;
        u.phone = phone;
        u.password = password;
        u.username = phone.isEmpty() ? nickName : phone;
        u.nickName = nickName;
        u.headImage = head;
        users.put(u.uid, u);
        return u;
    }

    private Object regist(JsonNode in) throws ApiError {
        String phone = str(in, "phone"), pwd = str(in, "password");
        check(phone.matches("1\\d{10}"), "手机号格式不正确");
        check(byPhone(phone) == null, "该手机号已注册");
        return newUser(phone, pwd, "用户" + phone.substring(7), "");
    }

    private Object login(JsonNode in) throws ApiError {
        String phone = str(in, "phone"), pwd = str(in, "password");
        User u = byPhone(phone);
        check(u != null, "用户不存在");
        check(pwd.equals(u.password), "密码错误");
        return u;
    }

    /** 第三方登录：找到或新建绑定 type + openId 的用户 */
    private Object thirdLogin(JsonNode in) throws ApiError {
        JsonNode data = obj(in, "data");
        String key = str(data, "type") + ":" + str(data, "openId");
        for (User u : users.values()) {
            if (key.equals(u.thirdKey)) {
                return u;
            }
        }
        String nick = opt(data, "nickName");
        User u = newUser("", "", nick.isEmpty() ? "用户" + nextUid : nick, opt(data, "head"));
        u.thirdKey = key;
        return u;
    }

    private Object changePwd(JsonNode in) throws ApiError {
        User u = user(in);
        String pwd = str(in, "newPassword");
        check(str(in, "password").equals(u.password), "原密码错误");
        u.password = pwd;
        return "ok";
    }

    private Object resetPwd(JsonNode in) throws ApiError {
        User u = byPhone(str(in, "phone"));
        String pwd = str(in, "newPassword");
        check(u != null, "用户不存在");
        u.password = pwd;
        return "ok";
    }

    /** 修改 data.uid 的昵称、性别、鞋码、头像；空值不改 */
    private Object updateSelfInfo(JsonNode in) throws ApiError {
        JsonNode data = obj(in, "data");
        User u = user(data);
        u.nickName = opt(data, "nickName").isEmpty() ? u.nickName : opt(data, "nickName");
        u.sex = opt(data, "sex").isEmpty() ? u.sex : opt(data, "sex");
        u.shoeSize = opt(data, "shoeSize").isEmpty() ? u.shoeSize : opt(data, "shoeSize");
        u.headImage = opt(data, "headImage").isEmpty() ? u.headImage : opt(data, "headImage");
        return "ok";
    }

    // ---------------------------------------------------------------- 收货地址

    private List<Address> addressesOf(int uid) {
        return select(addresses.values(), a -> a.uid == uid);
    }

    /** 每个用户只有一个默认地址：新的默认清掉其余；没有默认时第一个成为默认 */
    private void keepOneDefault(int uid, Address chosen) {
        List<Address> mine = addressesOf(uid);
        for (Address a : mine) {
            a.isDefault = chosen != null && chosen.isDefault == 1 ? (a == chosen ? 1 : 0) : a.isDefault;
        }
        if (!mine.isEmpty() && select(mine, a -> a.isDefault == 1).isEmpty()) {
            mine.get(0).isDefault = 1;
        }
    }

    private Object saveAddress(JsonNode in, boolean change) throws ApiError {
        User u = user(in);
        Address a = mapper.convertValue(obj(in, "data"), Address.class);
        check(!blank(a.name) && !blank(a.contact) && !blank(a.province) && !blank(a.detail), "请填写完整的收货地址");
        if (change) {
            Address old = addresses.get(a.addressId);
            check(old != null && old.uid == u.uid, "地址不存在");
        } else {
            a.addressId = nextAddress++;
        }
        a.uid = u.uid;
        a.isDefault = a.isDefault == 1 ? 1 : 0;
        addresses.put(a.addressId, a);
        keepOneDefault(u.uid, a);
        return String.valueOf(a.addressId);
    }

    private Object delAddress(JsonNode in) throws ApiError {
        User u = user(in);
        Address a = addresses.get(num(in, "addressId"));
        check(a != null && a.uid == u.uid, "地址不存在");
        addresses.remove(a.addressId);
        keepOneDefault(u.uid, null);
        return "ok";
    }

    // ---------------------------------------------------------------- 商品

    /** 商品加上该用户的收藏、购物车状态 */
    private ObjectNode goodsNode(Goods g, int uid) {
        ObjectNode n = mapper.valueToTree(g);
        n.put("isFavorite", select(favs.values(), f -> f.uid == uid && f.goods == g).isEmpty() ? 0 : 1);
        n.put("isAddShoppingCar", select(carts.values(), c -> c.uid == uid && c.goods == g).isEmpty() ? 0 : 1);
        return n;
    }

    private Object classify(JsonNode in) {
        String type = opt(in, "goodsType");
        Set<String> persons = new LinkedHashSet<>(), brands = new LinkedHashSet<>();
        for (Goods g : select(goods.values(), g -> type.isEmpty() || type.equals(g.goodsType))) {
            if (!blank(g.personType)) {
                persons.add(g.personType);
            }
            if (!blank(g.brandType)) {
                brands.add(g.brandType);
            }
        }
        return map("personTypeList", persons, "brandTypeList", brands);
    }

    private Object goodsList(JsonNode in) throws ApiError {
        JsonNode f = in.has("data") ? obj(in, "data") : mapper.createObjectNode();
        String type = opt(f, "goodsType"), person = opt(f, "personType"), brand = opt(f, "brandType");
        String key = opt(f, "keyStr");
        List<ObjectNode> out = new ArrayList<>();
        for (Goods g : page(goods, optNum(f, "goodsId"), g -> (type.isEmpty() || type.equals(g.goodsType))
                && (person.isEmpty() || person.equals(g.personType))
                && (brand.isEmpty() || brand.equals(g.brandType))
                && (key.isEmpty() || g.goodsName.contains(key) || (g.brandType != null && g.brandType.contains(key))))) {
            out.add(goodsNode(g, optNum(in, "uid")));
        }
        return out;
    }

    /** 商品不存在时 data 为 null（code 0），app 显示“访问商品不存在” */
    private Object goodsDetail(JsonNode in) throws ApiError {
        Goods g = goods.get(num(in, "goodsId"));
        if (g == null) {
            return null;
        }
        ObjectNode n = goodsNode(g, optNum(in, "uid"));
        n.put("commentCount", select(comments.values(), c -> c.goodsId == g.goodsId).size());
        n.put("instruction", g.instruction);
        return n;
    }

    private Object insertSpecial(JsonNode in) throws ApiError {
        User u = user(in, "publisherId");
        Goods g = mapper.convertValue(obj(in, "data"), Goods.class);
        check(!blank(g.goodsName), "请填写商品名称");
        g.goodsImageList = select(g.goodsImageList == null ? new ArrayList<>() : g.goodsImageList, s -> !blank(s));
        g.propertyList = g.propertyList == null ? new ArrayList<>() : g.propertyList;
        g.goodsId = nextGoods++;
        g.goodsType = "special";
        g.goodsLogo = g.goodsImageList.isEmpty() ? "" : g.goodsImageList.get(0);
        g.instruction = g.goodsDesc;
        g.createTime = now();
        g.publisherName = u.nickName;
        g.publisherHeader = u.headImage;
        goods.put(g.goodsId, g);
        return String.valueOf(g.goodsId);
    }

    private Comment addComment(User u, Goods g, String content, int score) {
        Comment c = new Comment();
        c.goodsCommentId = nextComment++;
        c.goodsId = g.goodsId;
        c.uid = u.uid;
        c.userName = u.nickName;
        c.userHead = u.headImage;
        c.time = now();
        c.content = content;
        c.score = score;
        comments.put(c.goodsCommentId, c);
        return c;
    }

    private Object commentList(JsonNode in) throws ApiError {
        int goodsId = num(in, "goodsId");
        return page(comments, optNum(in, "goodsCommentId"), c -> c.goodsId == goodsId);
    }

    /** 用户的订单里有这件商品时 isBuy 为 1 */
    private Object isBuy(JsonNode in) throws ApiError {
        User u = user(in);
        int goodsId = num(in, "goodsId");
        boolean buy = false;
        for (Trade t : select(trades.values(), t -> t.uid == u.uid)) {
            buy |= !select(t.orderList, o -> o.goods.goodsId == goodsId).isEmpty();
        }
        return Collections.singletonMap("isBuy", buy ? 1 : 0);
    }

    /** 评价订单：给订单里每件商品加一条评论，订单 waitComment -> done */
    private Object commentOrder(JsonNode in) throws ApiError {
        User u = user(in);
        Trade t = tradeOf(u, str(in, "tradeId"));
        String content = str(in, "content");
        check("waitComment".equals(t.state), "该订单不能评价");
        Set<Goods> done = new LinkedHashSet<>();
        for (Order o : t.orderList) {
            if (done.add(o.goods)) {
                addComment(u, o.goods, content, Math.max(0, Math.min(5, optNum(in, "score"))));
            }
        }
        t.state = "done";
        return "ok";
    }

    // ---------------------------------------------------------------- 收藏

    private ObjectNode favNode(Fav f) {
        return mapper.<ObjectNode>valueToTree(f).set("goods", goodsNode(f.goods, f.uid));
    }

    /** 已收藏时返回原有的收藏 */
    private Object addFavorite(JsonNode in) throws ApiError {
        User u = user(in);
        Goods g = goodsOf(num(obj(in, "goods"), "goodsId"));
        List<Fav> had = select(favs.values(), f -> f.uid == u.uid && f.goods == g);
        if (!had.isEmpty()) {
            return favNode(had.get(0));
        }
        Fav f = new Fav();
        f.favoriteId = nextFav++;
        f.uid = u.uid;
        f.goods = g;
        f.createTime = now();
        favs.put(f.favoriteId, f);
        return favNode(f);
    }

    private Object favoriteList(JsonNode in) throws ApiError {
        int uid = user(in).uid;
        List<ObjectNode> out = new ArrayList<>();
        for (Fav f : page(favs, optNum(in, "favoriteId"), f -> f.uid == uid)) {
            out.add(favNode(f));
        }
        return out;
    }

    /** 按 favoriteId 取消；favoriteId 为 0 时按 goods.goodsId */
    private Object cancelFavorite(JsonNode in) throws ApiError {
        User u = user(in);
        int fid = optNum(in, "favoriteId");
        int goodsId = in.path("goods").isObject() ? optNum(in.get("goods"), "goodsId") : 0;
        List<Fav> found = select(favs.values(),
                f -> f.uid == u.uid && (fid > 0 ? f.favoriteId == fid : f.goods.goodsId == goodsId));
        check(!found.isEmpty(), "收藏不存在");
        favs.remove(found.get(0).favoriteId);
        return "ok";
    }

    // ---------------------------------------------------------------- 购物车

    private ObjectNode cartNode(Cart c) {
        return mapper.<ObjectNode>valueToTree(c).set("goods", goodsNode(c.goods, c.uid));
    }

    /** 同一商品、尺码、颜色合并数量；单价取商品对应规格的价格 */
    private Object addCart(JsonNode in) throws ApiError {
        User u = user(in);
        JsonNode data = obj(in, "data");
        Goods g = goodsOf(num(obj(data, "goods"), "goodsId"));
        String size = opt(data, "size"), color = opt(data, "color");
        int count = Math.max(1, optNum(data, "count"));
        List<Cart> had = select(carts.values(),
                c -> c.uid == u.uid && c.goods == g && c.size.equals(size) && c.color.equals(color));
        if (!had.isEmpty()) {
            had.get(0).count += count;
            return cartNode(had.get(0));
        }
        Cart c = new Cart();
        c.shoppingCarId = nextCart++;
        c.uid = u.uid;
        c.goods = g;
        c.size = size;
        c.color = color;
        c.count = count;
        c.price = optNum(data, "price");
        for (Prop p : g.propertyList) {
            c.price = size.equals(p.size) && color.equals(p.color) ? p.price : c.price;
        }
        c.price = c.price <= 0 && !g.propertyList.isEmpty() ? g.propertyList.get(0).price : c.price;
        c.time = now();
        carts.put(c.shoppingCarId, c);
        return cartNode(c);
    }

    private Object cartList(JsonNode in) throws ApiError {
        int uid = user(in).uid;
        List<ObjectNode> out = new ArrayList<>();
        for (Cart c : select(carts.descendingMap().values(), c -> c.uid == uid)) {
            out.add(cartNode(c));
        }
        return out;
    }

    private Object cancelCart(JsonNode in) throws ApiError {
        User u = user(in);
        Cart c = carts.get(num(in, "shoppingCarId"));
        check(c != null && c.uid == u.uid, "购物车中没有该商品");
        carts.remove(c.shoppingCarId);
        return c.shoppingCarId;
    }

    // ---------------------------------------------------------------- 订单

    private Deliver deliver(String type, String no, int pay) {
        return mapper.convertValue(map("deliverType", type, "deliverNo", no, "deliverPay", pay), Deliver.class);
    }

    /** 运送方式：偏远省份运费高一些 */
    private Object sendType(JsonNode in) throws ApiError {
        String address = opt(in, "address");
        check(!address.isEmpty(), "请选择收货地址");
        boolean remote = !select(REMOTE, address::startsWith).isEmpty();
        return Arrays.asList(deliver("顺丰速运", "", remote ? 22 : 12), deliver("圆通速递", "", remote ? 15 : 8));
    }

    /** 下单：分配 tradeId（递增）、订单项编号，状态 waitPay；商品换成商城里的商品 */
    private Object addOrder(JsonNode in) throws ApiError {
        Trade t = mapper.convertValue(obj(in, "data"), Trade.class);
        User u = t.uid != null && users.containsKey(t.uid) ? users.get(t.uid) : user(in);
        check(t.orderList != null && !t.orderList.isEmpty(), "订单中没有商品");
        check(t.deliverType != null && !blank(t.deliverType.deliverType), "请选择运送方式");
        for (Order o : t.orderList) {
            o.goods = goodsOf(o.goods == null ? 0 : o.goods.goodsId);
        }
        int id = nextTrade++, sum = 0;
        t.tradeId = String.valueOf(id);
        t.uid = u.uid;
        t.createTime = now();
        t.state = "waitPay";
        for (int i = 0; i < t.orderList.size(); i++) {
            Order o = t.orderList.get(i);
            o.count = o.count == null || o.count <= 0 ? 1 : o.count;
            o.orderId = nextOrder++;
            o.orderNo = t.tradeId + "-" + (i + 1);
            sum += o.price * o.count;
        }
        t.sumMoney = t.sumMoney > 0 ? t.sumMoney : Math.max(0, sum + t.deliverType.deliverPay - t.discountMoney);
        trades.put(id, t);
        return t;
    }

    /** 我的订单：state 为空时全部；tradeId 为游标（"0" 第一页） */
    private Object orderList(JsonNode in) throws ApiError {
        User u = user(in);
        String state = opt(in, "state"), cursor = opt(in, "tradeId");
        check(cursor.matches("\\d{0,9}"), "参数错误");
        return page(trades, cursor.isEmpty() ? 0 : Integer.parseInt(cursor),
                t -> t.uid == u.uid && (state.isEmpty() || state.equals(t.state)));
    }

    /** 只能取消待支付的订单；用在它上面的优惠券退回 */
    private Object cancelOrder(JsonNode in) throws ApiError {
        Trade t = tradeOf(user(in), str(in, "tradeId"));
        check("waitPay".equals(t.state), "只有待支付的订单可以取消");
        trades.remove(Integer.parseInt(t.tradeId));
        for (Holding h : select(holdings, h -> t.tradeId.equals(h.tradeId))) {
            h.state = "unused";
            h.tradeId = null;
        }
        return "ok";
    }

    private Object receivedGoods(JsonNode in) throws ApiError {
        Trade t = tradeOf(user(in), str(in, "tradeId"));
        check("waitReceive".equals(t.state), "该订单不能确认收货");
        t.state = "waitComment";
        return "ok";
    }

    private Object orderCounts(JsonNode in) throws ApiError {
        User u = user(in);
        Map<String, Object> counts = new LinkedHashMap<>();
        for (String s : STATES) {
            counts.put(s + "Count", select(trades.values(), t -> t.uid == u.uid && s.equals(t.state)).size());
        }
        return counts;
    }

    // ---------------------------------------------------------------- 优惠券

    private List<ObjectNode> holdingsOf(int uid, String state) {
        List<ObjectNode> out = new ArrayList<>();
        for (Holding h : select(holdings, h -> h.uid == uid && (state.isEmpty() || state.equals(h.state)))) {
            out.add(mapper.<ObjectNode>valueToTree(h.coupon).put("state", h.state));
        }
        return out;
    }

    /** 领取商城的优惠券，每种只能领一次 */
    private Object applyCoupon(JsonNode in) throws ApiError {
        User u = user(in);
        Coupon c = coupons.get(num(in, "couponId"));
        check(c != null, "优惠券不存在");
        check(select(holdings, h -> h.uid == u.uid && h.coupon == c).isEmpty(), "已经领取过该优惠券");
        hold(u, c);
        return "ok";
    }

    private void hold(User u, Coupon c) {
        Holding h = new Holding();
        h.uid = u.uid;
        h.coupon = c;
        holdings.add(h);
    }

    private Object useCoupon(JsonNode in) throws ApiError {
        User u = user(in);
        int couponId = num(in, "couponId");
        Trade t = tradeOf(u, str(in, "tradeId"));
        List<Holding> usable = select(holdings,
                h -> h.uid == u.uid && h.coupon.couponId == couponId && "unused".equals(h.state));
        check(!usable.isEmpty(), "优惠券不可用");
        usable.get(0).state = "used";
        usable.get(0).tradeId = t.tradeId;
        return "ok";
    }

    // ---------------------------------------------------------------- 支付

    private Trade unpaid(String tradeId) throws ApiError {
        Trade t = tradeOf(null, tradeId);
        check("waitPay".equals(t.state), "订单已支付");
        return t;
    }

    /** 只带 tradeId：微信支付参数；再带 payType：支付状态 SUCCESS / NOTPAY */
    private Object weiXinPay(JsonNode in) throws ApiError {
        String tradeId = str(in, "tradeId");
        if (!opt(in, "payType").isEmpty()) {
            // The status comes from the trade's own state in this store; nothing is asked of
            // WeChat Pay.
            return "waitPay".equals(tradeOf(null, tradeId).state) ? "NOTPAY" : "SUCCESS";
        }
        Trade t = unpaid(tradeId);
        String nonce = hmac(tradeId + System.nanoTime()).substring(0, 32);
        String stamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The prepay id is made here from the trade id and the time rather than issued by WeChat
        // Pay's order service. The sign uses this server's own key. So the WeChat client cannot
        // complete a real payment with these fields.
        String prepay = "wx" + t.tradeId + stamp;
        String content = "appid=shoeshop&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1000000001&prepayid="
                + prepay + "&timestamp=" + stamp;
        return map("appId", "shoeshop", "partnerId", "1000000001", "prepayId", prepay, "packageValue", "Sign=WXPay",
                "nonceStr", nonce, "timeStamp", stamp, "sign", hmac(content).toUpperCase());
    }

    /** 支付宝签名串：trade=<id>&amount=<sumMoney>&sign=<hmac> */
    private Object aliPaySign(JsonNode in) throws ApiError {
        Trade t = unpaid(str(in, "signContent"));
        // Alipay's app payment expects a parameter string signed with the merchant's RSA key. This
        // string is signed with HMAC-SHA256 under SIGN_KEY instead, so the Alipay SDK cannot pay
        // with it.
        String content = "trade=" + t.tradeId + "&amount=" + t.sumMoney;
        return Collections.singletonMap("signContent", content + "&sign=" + hmac(content));
    }

    // ---------------------------------------------------------------- 初始数据

    private String addImage(String name, Color color, int w, int h) {
        images.put(name, ShopServer.png(color, w, h));
        return baseUrl + "images/" + name;
    }

    private Goods seedGoods(String type, String brand, String person, String name, int price, String... colors) {
        Goods g = new Goods();
        g.goodsId = nextGoods++;
        g.goodsType = type;
        g.brandType = brand;
        g.personType = person;
        g.goodsName = brand + " " + name;
        g.goodsNumber = String.format("SH%05d", g.goodsId);
        g.goodsDesc = brand + person + "，" + name + "，舒适透气，日常百搭。";
        g.instruction = "品牌：" + brand + "\n适用人群：" + person + "\n鞋面：网布/合成革\n鞋底：橡胶\n"
                + "尺码请按平时穿着选择，脚背高可选大一码。";
        g.discount = g.goodsId % 4 == 0 ? 10 : 0;
        g.createTime = LocalDateTime.now().minusDays(30 - g.goodsId).format(TIME);
        String[] sizes = "男鞋".equals(person) ? new String[]{"40", "41", "42", "43"}
                : "女鞋".equals(person) ? new String[]{"36", "37", "38", "39"} : new String[]{"30", "32", "34"};
        for (int i = 0; i < 2 + g.goodsId % 3 && i < sizes.length; i++) {
            g.propertyList.add(mapper.convertValue(map("size", sizes[i], "color", colors[i % colors.length],
                    "count", String.valueOf(5 + (g.goodsId * 7 + i * 3) % 20), "price", price + (i >= 2 ? 20 : 0)), Prop.class));
        }
        for (int i = 0; i < 2 + g.goodsId % 2; i++) {
            g.goodsImageList.add(addImage("g" + g.goodsId + "_" + i + ".png",
                    Color.getHSBColor(g.goodsId * 0.13f % 1f, 0.6f, 0.95f - i * 0.2f), 240, 240));
        }
        g.goodsLogo = g.goodsImageList.get(0);
        goods.put(g.goodsId, g);
        return g;
    }

    private void seedTrade(User u, Address a, int goodsId, String state, String deliverNo) {
        Goods g = goods.get(goodsId);
        Prop p = g.propertyList.get(0);
        Trade t = new Trade();
        int id = nextTrade++;
        Order o = new Order();
        o.orderId = nextOrder++;
        o.orderNo = id + "-1";
        o.goods = g;
        o.price = p.price;
        o.count = 1;
        o.size = p.size;
        o.color = p.color;
        o.state = 1;
        o.from = "";
        t.orderList.add(o);
        t.tradeId = String.valueOf(id);
        t.uid = u.uid;
        t.createTime = LocalDateTime.now().minusDays(100010 - id).format(TIME);
        t.state = state;
        t.leaveMessage = "";
        t.receiverName = a.name;
        t.receiverPhone = a.contact;
        t.receiverAddress = a.getAddress();
        t.deliverType = deliver("顺丰速运", deliverNo, 12);
        t.discountMoney = g.discount;
        t.sumMoney = p.price - g.discount + 12;
        trades.put(id, t);
    }

    /** 商品目录、广告、优惠券和现成账号（带地址和各种状态的订单） */
    void seed(String baseUrl) {
        this.baseUrl = baseUrl;
        User u = newUser(PHONE, PASSWORD, "小鞋迷", addImage("head_1.png", new Color(0x4A90D9), 96, 96));
        u.sex = "男";
        u.shoeSize = "42";
        u.points = 120;
        Address a = mapper.convertValue(map("addressId", nextAddress++, "name", "张三", "contact", PHONE, "isDefault", 1,
                "province", "广东省", "city", "深圳市", "district", "南山区", "town", "粤海街道", "detail", "科技园路1号"), Address.class);
        a.uid = u.uid;
        addresses.put(a.addressId, a);

        String c = "common";
        seedGoods(c, "耐克", "男鞋", "Air Zoom 缓震跑鞋", 599, "黑色", "白色", "蓝色");
        seedGoods(c, "耐克", "女鞋", "Revolution 女子跑鞋", 459, "粉色", "白色");
        seedGoods(c, "耐克", "童鞋", "Court 儿童板鞋", 299, "白色", "红色");
        seedGoods(c, "耐克", "男鞋", "Air Max 气垫鞋", 899, "黑色", "灰色");
        seedGoods(c, "阿迪达斯", "男鞋", "Ultra 缓震跑鞋", 799, "黑色", "白色", "灰色");
        seedGoods(c, "阿迪达斯", "女鞋", "三叶草贝壳头板鞋", 599, "白色", "黑色");
        seedGoods(c, "阿迪达斯", "童鞋", "儿童魔术贴运动鞋", 269, "蓝色", "粉色");
        seedGoods(c, "阿迪达斯", "女鞋", "Stan 小白鞋", 529, "白色", "绿色");
        seedGoods(c, "安踏", "男鞋", "氢跑 男子跑鞋", 369, "黑色", "红色", "白色");
        seedGoods(c, "安踏", "女鞋", "女子休闲鞋", 259, "米色", "白色");
        seedGoods(c, "安踏", "童鞋", "儿童篮球鞋", 199, "红色", "蓝色");
        seedGoods(c, "贵人鸟", "男鞋", "男子帆布鞋", 159, "黑色", "藏青色");
        seedGoods(c, "贵人鸟", "女鞋", "女子轻便跑鞋", 179, "紫色", "白色");
        seedGoods(c, "贵人鸟", "童鞋", "儿童运动鞋", 129, "黄色", "蓝色");
        for (Goods g : Arrays.asList(seedGoods("special", "耐克", "男鞋", "九成新 Air Jordan 篮球鞋", 680, "红黑"),
                seedGoods("special", "阿迪达斯", "男鞋", "闲置 Boost 跑鞋 只穿过两次", 420, "白色"))) {
            g.publisherName = u.nickName;
            g.publisherHeader = u.headImage;
            g.discount = 0;
        }

        String[][] adRows = {{"4", "耐克气垫 新品上市", "Air Max 气垫鞋限时直降"},
                {"6", "阿迪达斯 经典贝壳头", "三叶草经典款，百搭之选"}, {"9", "安踏 氢跑", "轻量跑鞋，畅跑每一天"}};
        for (String[] row : adRows) {
            ads.add(mapper.convertValue(map("goodsId", row[0], "goodsType", c, "title", row[1], "desc", row[2], "link", "",
                    "imageUrl", addImage("ad_" + row[0] + ".png", Color.getHSBColor(ads.size() * 0.3f, 0.5f, 0.8f), 720, 320),
                    "createTime", now()), Ad.class));
        }

        String[][] couponRows = {{"cashCoupon", "10", "满100元可用，立减10元"}, {"discountCoupon", "9", "全场商品9折"}};
        for (String[] row : couponRows) {
            Coupon coupon = mapper.convertValue(map("couponId", coupons.size() + 1, "couponType", row[0],
                    "couponValue", Integer.parseInt(row[1]), "description", row[2]), Coupon.class);
            coupons.put(coupon.couponId, coupon);
            hold(u, coupon);
        }

        seedTrade(u, a, 12, "done", "SF1000000001");
        seedTrade(u, a, 2, "waitComment", "SF1000000002");
        seedTrade(u, a, 9, "waitReceive", "SF1000000003");
        seedTrade(u, a, 5, "waitSend", "");
        seedTrade(u, a, 1, "waitPay", "");
        addComment(u, goods.get(12), "鞋子很轻，穿着舒服，性价比高。", 5);
        addComment(u, goods.get(1), "缓震不错，跑了十公里脚不累。", 5);
        addComment(u, goods.get(1), "尺码标准，颜色和图片一样。", 4);
        addComment(u, goods.get(5), "做工精细，就是价格有点贵。", 4);
    }
}
