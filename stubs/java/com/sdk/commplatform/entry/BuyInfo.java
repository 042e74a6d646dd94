// Stand-in for the InTouch payment platform SDK's order (a billing service that can't be had here).
package com.sdk.commplatform.entry;

public class BuyInfo {
    public String serial;
    public String productId;
    public String productName;
    public double productPrice;
    public double productOrginalPrice;
    public int count;
    public String payDescription;

    public void setSerial(String serial) { this.serial = serial; }
    public String getSerial() { return serial; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getProductId() { return productId; }
    public void setProductName(String productName) { this.productName = productName; }
    public void setProductPrice(double productPrice) { this.productPrice = productPrice; }
    public void setProductOrginalPrice(double productOrginalPrice) { this.productOrginalPrice = productOrginalPrice; }
    public void setCount(int count) { this.count = count; }
    public void setPayDescription(String payDescription) { this.payDescription = payDescription; }
}
