/*
 * Carries one user's profile, balances and withdrawal bank details as string fields, and is
 * serializable so it can be passed whole. Fields are public and can also be reached through
 * getters and setters. The getters for coins and redpacket normalize their field in place, so
 * reading them can change the stored value. Every other accessor passes its value through
 * unchanged.
 */
package com.quasarix.androidpeiyin.util.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class UserEntity implements Serializable {

    //头像地址
    public String face;
    public String nickName;
    //性别
    public String gender;
    public String userName;
    public String token;
    //状态
    public String state;
    //钻石
    public String coins;
    //红包
    public String redpacket;
    //等级名称
    public String levelname;
    //当前经验
    public String experience;
    //总级经验
    public String maxexperience;
    //累计赚取
    public String commission;

    //===========提现设置===========
    public String bankname = "";//银行名称
    /**
     * The three bank fields start as empty strings, while every other field starts as null until
     * it is set.
     */
    public String bankno = "";//银行卡号
    public String bankuser = "";//银行户名

    @Override
    public String toString() {
        // Lists the profile and balance fields, including token, but leaves out the three bank
        // fields. Fields are read directly, so coins and redpacket print as stored, for example
        // null, rather than the 0 their getters would return.
        return "UserEntity{" +
                "face='" + face + '\'' +
                ", nickName='" + nickName + '\'' +
                ", gender='" + gender + '\'' +
                ", userName='" + userName + '\'' +
                ", token='" + token + '\'' +
                ", state='" + state + '\'' +
                ", coins='" + coins + '\'' +
                ", redpacket='" + redpacket + '\'' +
                ", levelname='" + levelname + '\'' +
                ", experience='" + experience + '\'' +
                ", maxexperience='" + maxexperience + '\'' +
                ", commission='" + commission + '\'' +
                '}';
    }

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getBankno() {
        return bankno;
    }

    public void setBankno(String bankno) {
        this.bankno = bankno;
    }

    public String getBankuser() {
        return bankuser;
    }

    public void setBankuser(String bankuser) {
        this.bankuser = bankuser;
    }

    public String getCoins() {
        // A missing value and the literal text null are treated alike: both first become an empty
        // string. The result is written back, so after this call the field itself holds the
        // normalized value.
        if (coins == null || "null".equals(coins)) {
            this.coins = "";
        }

        // Any empty value then becomes 0. So null, the text null and an empty string all end as 0,
        // while a value such as 12 is returned unchanged.
        if (TextUtils.isEmpty(this.coins)){
            this.coins = "0";
        }

        return coins;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public String getRedpacket() {
        // Same normalization as getCoins: null, the text null or an empty value is stored and
        // returned as 0.
        if (redpacket == null || "null".equals(redpacket)) {
            this.redpacket = "";
        }

        if (TextUtils.isEmpty(this.redpacket)){
            this.redpacket = "0";
        }

        return redpacket;
    }

    public void setRedpacket(String redpacket) {
        this.redpacket = redpacket;
    }

    public String getLevelname() {
        return levelname;
    }

    public void setLevelname(String levelname) {
        this.levelname = levelname;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public String getMaxexperience() {
        return maxexperience;
    }

    public void setMaxexperience(String maxexperience) {
        this.maxexperience = maxexperience;
    }

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }


}
