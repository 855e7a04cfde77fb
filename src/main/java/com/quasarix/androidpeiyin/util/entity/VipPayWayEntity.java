/*
 * A mutable holder for one payment method. configId, configName and payType can be read; payScene
 * can only be set.
 */
package com.quasarix.androidpeiyin.util.entity;

/**
 * 支付方式（/pay/getPayTypeList 的一项）：payType 1 微信，2 支付宝。
 */
public class VipPayWayEntity {
    /**
     * The id of this payment configuration, separate from payType, which says which payment
     * channel it uses.
     */
    private int configId;
    private String configName;
    private int payType;
    /**
     * Has a setter only, so nothing can read it back from this object.
     */
    private int payScene;

    public int getConfigId() {
        return configId;
    }

    public void setConfigId(int configId) {
        this.configId = configId;
    }

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setPayScene(int payScene) {
        this.payScene = payScene;
    }
}
