/*
 * Holds the receipt printer choice and the connection details each printer type needs. DataManager
 * stores it as JSON inside PrintConfigData. Gson maps fields by name, so renaming a field makes
 * saved values read back as defaults.
 */
package com.gm.grasp.selfshop.model;

/** The receipt printer: type 0 none, 1 IP, 2 Bluetooth, 3 USB, 4 SUNMI. */
public class BillPrintConfig {
    /**
     * Reads as 0 when it is missing from saved JSON.
     */
    private int type;
    private String ip;
    private int port;
    private String bleAddress;
    private String blueName;
    private String usbDeviceName;
    private int deviceVendorId;
    private int deviceProductId;
    private boolean paper80mm;

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getIp() { return ip; }
    public void setIp(String ip) { this.ip = ip; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
    public String getBleAddress() { return bleAddress; }
    public void setBleAddress(String bleAddress) { this.bleAddress = bleAddress; }
    public String getBlueName() { return blueName; }
    public void setBlueName(String blueName) { this.blueName = blueName; }
    public String getUsbDeviceName() { return usbDeviceName; }
    public void setUsbDeviceName(String usbDeviceName) { this.usbDeviceName = usbDeviceName; }
    public int getDeviceVendorId() { return deviceVendorId; }
    public void setDeviceVendorId(int deviceVendorId) { this.deviceVendorId = deviceVendorId; }
    public int getDeviceProductId() { return deviceProductId; }
    public void setDeviceProductId(int deviceProductId) { this.deviceProductId = deviceProductId; }
    /**
     * Gson uses the field paper80mm, not this accessor, so the getter's name does not affect
     * storage.
     */
    public boolean is80mm() { return paper80mm; }
    public void setPaper80mm(boolean paper80mm) { this.paper80mm = paper80mm; }
}
