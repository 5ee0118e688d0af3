/*
 * Holds a device's reported type, master flags and serial-number bytes.
 */
package com.welvivel.fishfinder.info;

public class DeviceInfo {
	public int device_type ;
	public int is_master_device ;
	public int is_master_config ;
	public byte[] serial_number;
	
}
