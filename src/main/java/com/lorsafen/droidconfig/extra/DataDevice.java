/*
 * Android Application subclass that also holds the state of one attached USB device: its identity
 * strings, the claimed interface, the IN and OUT endpoints, the open connection, a type code, and
 * ConfigStructure and USB objects. Android creates one Application instance per process, so
 * components that reach this instance share these fields. onCreate also publishes the instance
 * through a static context getter. Every field stays null or zero until its setter is called.
 */
package com.lorsafen.droidconfig.extra;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

public class DataDevice extends Application {

    /**
     * Set only in onCreate, so getContext returns null if it is called before the application has
     * been created.
     */
    private static Context mContext;

    private String uid;
    private String manufacturer;
    private String productName;
    private UsbInterface usbInterface;
    private UsbEndpoint usbEndpointIN;
    private UsbEndpoint usbEndpointOUT;
    private UsbDeviceConnection usbDeviceConnection;
    private int deviceType;
    private UsbDevice deviceFound = null;
    /**
     * Package-private, so classes in this package can read or replace these two fields without
     * going through the getters and setters.
     */
    ConfigStructure configuracao;
    USB usb;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stores the Application itself, which lives as long as the process, so code without its
        // own Context can still get one.
        mContext = this;
    }

    public static Context getContext(){
        return mContext;
    }

    public void setUid(String uid) {
        // Removes only plain spaces, so "AB 12 CD" becomes "AB12CD" while tabs stay; a null
        // argument throws NullPointerException.
        this.uid = uid.replace(" ", "");
    }

    public String getUid() {
        return uid;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductName() {
        return productName;
    }

    public UsbInterface getUsbInterface() {
        return usbInterface;
    }

    public void setUsbInterface(UsbInterface usbInterface) {
        this.usbInterface = usbInterface;
    }

    public UsbEndpoint getUsbEndpointIN() {
        return usbEndpointIN;
    }

    public void setUsbEndpointIN(UsbEndpoint usbEndpointIN) {
        this.usbEndpointIN = usbEndpointIN;
    }

    public UsbEndpoint getUsbEndpointOUT() {
        return usbEndpointOUT;
    }

    public void setUsbEndpointOUT(UsbEndpoint usbEndpointOUT) {
        this.usbEndpointOUT = usbEndpointOUT;
    }

    public UsbDeviceConnection getUsbDeviceConnection() {
        return usbDeviceConnection;
    }

    public void setUsbDeviceConnection(UsbDeviceConnection usbDeviceConnection) {
        this.usbDeviceConnection = usbDeviceConnection;
    }

    public UsbDevice getDeviceFound() {
        return deviceFound;
    }

    public void setDeviceFound(UsbDevice deviceFound) {
        this.deviceFound = deviceFound;
    }
    
    public ConfigStructure getConfiguracao() {
        return configuracao;
    }

    public void setConfiguracao(ConfigStructure configuracao) {
        this.configuracao = configuracao;
    }

    public USB getUSB() {
        return usb;
    }

    public void setUSB(USB usb) {
        this.usb = usb;
    }

    public int getDeviceType() {
        return deviceType;
    }

    /**
     * No range check is made; any int is stored as given.
     */
    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
}
