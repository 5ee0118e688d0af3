/*
 * Holds display labels for device-information fields and the Bluetooth LE UUIDs used to talk to a
 * module. It defines three private UART-style service sets, each with one write and one notify
 * characteristic. It also lists standard Device Information and Generic Access characteristics.
 */
package com.melrelix.modulekit.constants;

import java.util.UUID;

public class Constants {

	public static final String MINEWTECH = "Minew Tech";
	public static final String SERIALNUMBER = "Mac Address";
	public static final String HARDWARE_VERSION = "Hardware Version";
	public static final String FIRMWARE_VERSION = "Firmware Version";
	public static final String SOFTWARE_VERSION = "Software Version";
	public static final String MODLENUMBER = "Model";
	public static final String MANUFACTURER = "Manufacturer";

	/**
	 * Standard Client Characteristic Configuration Descriptor (0x2902). Writing to it on a notify
	 * characteristic turns notifications on.
	 */
	public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public static final UUID NORDIC_SERVICE = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
	public static final UUID NORDIC_WRITE = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
	public static final UUID NORDIC_NOTIFY = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
	/**
	 * Each triple is ordered service, notify, write, not in declaration order, so index 0 is the
	 * service, 1 notify and 2 write.
	 */
	public static final UUID[] NORDIC_UUIDS = new UUID[]{NORDIC_SERVICE, NORDIC_NOTIFY, NORDIC_WRITE};
	
	public static final UUID TI_SERVICE_UUID=UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID TI_WRITE=UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	public static final UUID TI_NOTIFY=UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	public static final UUID[] TI_UUIDS = new UUID[]{TI_SERVICE_UUID,TI_NOTIFY,TI_WRITE};
	
	public static final UUID TR_SERVICE = UUID.fromString("6E40FFF0-B5A3-F393-E0A9-E50E24DCCA9E");
	public static final UUID TR_WRITE = UUID.fromString("6E40FFF1-B5A3-F393-E0A9-E50E24DCCA9E");
	public static final UUID TR_NOTIFY = UUID.fromString("6E40FFF2-B5A3-F393-E0A9-E50E24DCCA9E");
	public static final UUID[] TR_UUIDS = new UUID[]{TR_SERVICE, TR_NOTIFY, TR_WRITE};
	
	/**
	 * Groups the three triples so a caller can try each vendor set in turn. Every inner array
	 * keeps the service, notify, write order.
	 */
	public static final UUID[][] PRIVATE_UUIDS = {TI_UUIDS, NORDIC_UUIDS, TR_UUIDS};
	
	// Device information	
	public static final UUID SYSINFO_SERVICE_UUID=UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
	/**
	 * Standard Device Information characteristics: 0x2A29 manufacturer name, 0x2A24 model number,
	 * 0x2A25 serial number string.
	 */
	public static final UUID MANUFACTURER_CHARACTER_UUID=UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");
	public static final UUID MODLENUMBER_CHARACTER_UUID=UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
	public static final UUID SERIALNUMBER_CHARACTER_UUID=UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");

	/**
	 * 0x2A27 hardware revision, 0x2A26 firmware revision, 0x2A28 software revision, all in the
	 * 0x180A service.
	 */
	public static final UUID HARDWARE_CHARACTER_UUID=UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
	public static final UUID FIRMWARE_CHARACTER_UUID=UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
	public static final UUID SOFTWARE_CHARACTER_UUID=UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
	/**
	 * 0x2A23 is the standard System ID characteristic, whatever the field name says.
	 */
	public static final UUID FIRMWARE_SUPPORTDIS_CHARACTER_UUID=UUID.fromString("00002a23-0000-1000-8000-00805f9b34fb");
	/**
	 * Generic Access service 0x1800 and its Peripheral Preferred Connection Parameters
	 * characteristic 0x2A04.
	 */
	public static final UUID readConnIntervalService=UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
	public static final UUID readConnIntervalCharact=UUID.fromString("00002a04-0000-1000-8000-00805f9b34fb");

}
