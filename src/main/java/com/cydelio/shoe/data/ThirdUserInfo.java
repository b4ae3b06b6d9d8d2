/*
 * Carries the profile a third-party login returns (open id, a type string, nickname and head) into
 * UserManager.thirdLogin, which sends it to RepoDataSource and on success stores the resulting
 * UserInfo as the session.
 */
package com.cydelio.shoe.data;

import com.cydelio.shoe.utils.AppUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 第三方登录用户信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ThirdUserInfo implements Serializable {

    private String openId;
    private String type;
    private String nickName;
    private String head;

    public String getOpenId() {
        return AppUtils.safeGetter(openId);
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getType() {
        return AppUtils.safeGetter(type);
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNickName() {
        return AppUtils.safeGetter(nickName);
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHead() {
        return AppUtils.safeGetter(head);
    }

    public void setHead(String head) {
        this.head = head;
    }
}
