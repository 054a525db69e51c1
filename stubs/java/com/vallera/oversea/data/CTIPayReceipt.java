// Stand-in for the pay hub that hosts the channel plug-in (its framework classes can't be had here): a receipt of a paid product.
package com.vallera.oversea.data;

public class CTIPayReceipt {
    public String sku;
    public String receipt;
    public String receipt_sig;
}
