/*
 * Holds one user's profile and credentials, filled in through setters or by Jackson from JSON.
 * Every String getter passes its field through AppUtils.safeGetter, and sex and shoeSize also pass
 * a second argument ("0" for shoe size). The int fields are returned as they are and stay 0 when
 * never set.
 */
package com.cydelio.shoe.data;

import com.cydelio.shoe.utils.AppUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Unknown JSON properties are skipped instead of failing deserialization, so extra server fields
 * do not break parsing. Serializable lets the object go through standard Java serialization, and
 * every field here is a String or an int.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfo implements Serializable {
    private String username;
    private String password;
    private String headImage;
    private String nickName;
    private String sex;
    private String shoeSize;
    private String phone;
    private int points;
    private String levelName;
    private int level;
    /**
     * Because uid is an int, a value that is absent from the JSON or never set reads as 0, not
     * null.
     */
    private int uid;


    public String getUsername() {
        return AppUtils.safeGetter(username);
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return AppUtils.safeGetter(password);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getHeadImage() {
        return AppUtils.safeGetter(headImage);
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getNickName() {
        return AppUtils.safeGetter(nickName);
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSex() {
        return AppUtils.safeGetter(sex,"未知");
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getShoeSize() {
        return AppUtils.safeGetter(shoeSize,"0");
    }

    public void setShoeSize(String shoeSize) {
        this.shoeSize = shoeSize;
    }

    public String getPhone() {
        return AppUtils.safeGetter(phone);
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getLevelName() {
        return AppUtils.safeGetter(levelName);
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
