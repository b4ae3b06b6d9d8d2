package com.cydelio.shoe.data;

import java.io.Serializable;

/**
 * 根信息，服务器请求返回信息根数据
 */
public class BaseInfo implements Serializable {
}
