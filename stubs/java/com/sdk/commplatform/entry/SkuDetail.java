// Stand-in for the InTouch payment platform SDK's product listing (a billing service that can't be had here).
package com.sdk.commplatform.entry;

public class SkuDetail {
    public String productId;
    public String title;
    public String description;
    public double price_amount;
    public String price;
    public String price_currency_code;
}
