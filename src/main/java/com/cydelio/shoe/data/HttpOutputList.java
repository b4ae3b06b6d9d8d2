package com.cydelio.shoe.data;

import java.util.List;

/**
 * 数据为列表的服务器应答
 */
public class HttpOutputList<T> extends HttpOutput<List<T>> {
}
