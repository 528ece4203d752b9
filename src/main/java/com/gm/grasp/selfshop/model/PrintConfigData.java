/*
 * A wrapper that DataManager saves as JSON; billPrintConfig stays null until a config is set.
 */
package com.gm.grasp.selfshop.model;

public class PrintConfigData {
    private BillPrintConfig billPrintConfig;

    public BillPrintConfig getBillPrintConfig() {
        return billPrintConfig;
    }

    public void setBillPrintConfig(BillPrintConfig billPrintConfig) {
        this.billPrintConfig = billPrintConfig;
    }
}
