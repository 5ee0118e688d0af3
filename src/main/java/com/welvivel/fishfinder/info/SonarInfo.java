/*
 * One sonar reading: raw and shown depth, reading state, temperature, and the unit flags.
 */
package com.welvivel.fishfinder.info;

public class SonarInfo {
	public float water_depth_origional_reading;
	public int depth_reading_state;//0:no_reading,1:reading_but_no_valid,2:reading_is_valid,3:reading_is_off_range,-1:reading_is_idle
	public float water_depth;
	public float temperature;
	public int IsMetricUnit;	//1:meter，   0:feet
	public int IsCelsiusUnit;   //1:C      0:F
}
