/* Stand-in for the channel SDK (com.quicksdk), which no registry serves: only the members that JSMainPlatform calls. */
package com.quicksdk.entity;

/**
 * Holds an order's details set by the caller, but only the order ID and extras can be read back.
 */
public class OrderInfo {
    private String cpOrderID, goodsName, goodsID, goodsDesc, extrasParams;
    private int count;
    private double amount, price;

    public void setCpOrderID(String cpOrderID) { this.cpOrderID = cpOrderID; }
    public void setGoodsName(String goodsName) { this.goodsName = goodsName; }
    public void setGoodsID(String goodsID) { this.goodsID = goodsID; }
    public void setGoodsDesc(String goodsDesc) { this.goodsDesc = goodsDesc; }
    public void setCount(int count) { this.count = count; }
    public void setAmount(double amount) { this.amount = amount; }
    public void setPrice(double price) { this.price = price; }
    public void setExtrasParams(String extrasParams) { this.extrasParams = extrasParams; }

    public String getCpOrderID() { return cpOrderID; }
    public String getExtrasParams() { return extrasParams; }
}
