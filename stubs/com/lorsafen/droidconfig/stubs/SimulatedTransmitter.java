package com.lorsafen.droidconfig.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.lang.reflect.Proxy;
import java.util.Collections;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the USB transmitter (or RHT device), which these machines lack. It keeps its own
 * identification, configuration and present reading, and answers the app's ASCII commands
 * (ID?, CFG?, CFG;..., VAL?, each ended by '\r') from that state. TransmitterConnection hands it
 * the app's bulk transfers.
 */
public class SimulatedTransmitter {

    /** The device that the connections of this run talk to. */
    public static SimulatedTransmitter attached;

    public String serial = "TX-0001";
    public String firmware = "1.05";
    public int sensorType = 9;
    public int unitType = 0;
    public int outputType = 0;
    public int outputErrorAction = 0;
    public String lowest = "0.0";
    public String highest = "100.0";
    public String zero = "0.0";
    public double reading = 21.5;
    /** When set, the device takes commands but never answers. */
    public boolean silent = false;

    private final StringBuilder command = new StringBuilder();
    private byte[] reply = new byte[0];
    private int replied = 0;

    /** Takes bytes from the OUT endpoint; a '\r' ends the command and prepares its reply. */
    public void receive(byte[] data, int length) {
        command.append(new String(data, 0, length));
        int end = command.indexOf("\r");
        if (end >= 0) {
            String answer = answer(command.substring(0, end));
            command.delete(0, end + 1);
            reply = silent || answer == null ? new byte[0] : (answer + "\r").getBytes();
            replied = 0;
        }
    }

    /** Gives the pending reply to the IN endpoint; -1, as a timed-out transfer, when there is none. */
    public int send(byte[] buffer, int length) {
        int count = Math.min(length, reply.length - replied);
        if (count <= 0) {
            return -1;
        }
        System.arraycopy(reply, replied, buffer, 0, count);
        replied += count;
        return count;
    }

    private String answer(String line) {
        String[] fields = line.split(";", -1);
        if (line.equals("ID?")) {
            return "ID;" + serial + ";" + firmware;
        }
        if (line.equals("CFG?")) {
            return "CFG;" + sensorType + ";" + unitType + ";" + outputType + ";" + outputErrorAction
                    + ";" + lowest + ";" + highest + ";" + zero;
        }
        if (line.equals("VAL?")) {
            return "VAL;" + reading;
        }
        if (fields[0].equals("CFG") && fields.length == 8) {
            sensorType = Integer.parseInt(fields[1]);
            unitType = Integer.parseInt(fields[2]);
            outputType = Integer.parseInt(fields[3]);
            outputErrorAction = Integer.parseInt(fields[4]);
            lowest = fields[5];
            highest = fields[6];
            zero = fields[7];
            return "OK";
        }
        return null;
    }

    /**
     * Plugs a device with vendor id 8260 and the given product id in: interface 0, then interface
     * 1 with a bulk IN and a bulk OUT endpoint. It also lists the app's own process as running,
     * as Android does.
     */
    public static SimulatedTransmitter attach(Context context, int productId, boolean permission) {
        attached = new SimulatedTransmitter();
        UsbInterface data = new UsbInterface(1, 0, "data", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        data.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbInterface control = new UsbInterface(0, 0, "control", UsbConstants.USB_CLASS_COMM, 0, 0);
        control.setEndpoints(new Parcelable[0]);
        UsbConfiguration configuration = new UsbConfiguration(1, "default", 0x80, 50);
        configuration.setInterfaces(new Parcelable[] {control, data});
        IUsbSerialReader serialReader = (IUsbSerialReader) Proxy.newProxyInstance(
                IUsbSerialReader.class.getClassLoader(), new Class<?>[] {IUsbSerialReader.class},
                (proxy, method, args) -> null);
        UsbDevice device = ReflectionHelpers.callConstructor(UsbDevice.class,
                ClassParameter.from(String.class, "/dev/bus/usb/001/002"),
                ClassParameter.from(int.class, 8260),
                ClassParameter.from(int.class, productId),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(String.class, "maker"),
                ClassParameter.from(String.class, "transmitter"),
                ClassParameter.from(String.class, "1.0"),
                ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[] {configuration}),
                ClassParameter.from(IUsbSerialReader.class, serialReader),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false));
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, permission);
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo();
        own.processName = context.getPackageName();
        own.pid = android.os.Process.myPid();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(own));
        return attached;
    }
}
