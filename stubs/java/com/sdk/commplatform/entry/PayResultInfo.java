// Stand-in for the InTouch payment platform SDK's order result (a billing service that can't be had here).
package com.sdk.commplatform.entry;

public class PayResultInfo {
    public String orderSerial;
    public String goodsId;

    public String getOrderSerial() { return orderSerial; }
    public String getGoodsId() { return goodsId; }
}
