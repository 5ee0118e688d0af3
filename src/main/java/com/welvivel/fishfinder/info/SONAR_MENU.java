/*
 * Integer codes for sonar menu commands and option indexes. Command codes 0–4 choose the
 * operation. Option indexes 0–22 are contiguous, and OPTION_COUNT (23) is SN plus one, so an
 * OPTION_COUNT-sized array covers SENSITIVITY through SN.
 */
package com.welvivel.fishfinder.info;

public class SONAR_MENU {
	 public static final int CMD_MenuOptionInit = 0; 
	 public static final int CMD_MenuOptionGetOptionCount=1;
	 public static final int CMD_MenuOptionGetOption=2;
	 public static final int CMD_MenuOptionCheckOption = 3;
	 public static final int CMD_MenuOptionSetOption = 4; 
	 
	 public static final int OPTION_COUNT = 23; 
	 public static final int SENSITIVITY = 0;
	 public static final int DEPTH_RANGE = 1;
	 public static final int DEPTH_UPPER_LIMIT = 2;
	 public static final int DEPTH_LOWER_LIMIT = 3;
	 public static final int FISH_SYMBOLS = 4;
	 public static final int DEPTH_CURSOR = 5;
	 public static final int SIMULATOR = 6;
	 /**
	  * Per its own note, 0 means meters and 1 feet, so the raw value cannot be used directly as an
	  * enum ordinal.
	  */
	 public static final int UNIT = 7;   //唯一一个特殊的，因为0是米，1是英尺，但是Enum中英尺在前
	 public static final int CONTRAST = 8;
	 public static final int CHART_SPEED = 9;
	 public static final int FISH_ALARM = 10; //数字和语音都只有一个，合并。0：off，1：buzzer，2：voice
	 public static final int DEPTH_ALARM = 11;  //数字和语音都只有一个，合并。0：off，1：200，2：400，3：800，4：1600，5：all
	 public static final int VOLTAGE_ALARM = 12; //数字和语音都只有一个，合并。0：off，1：buzzer，2：voice
	 public static final int TRANSPARENCY = 13; 
	 public static final int KEEL_OFFSET = 14;
	 public static final int SONAR_CHART_MODE = 15;
	 public static final int SURFACE_CLUTTER = 16;
	 public static final int NOISE_REJECTION = 17;
	 public static final int LANGUAGE = 18;
	 public static final int AUTO_SENSITIVITY = 19;
	 public static final int AUTO_DEPTH_RANGE = 20;
	 public static final int BOTTOM_LOCK = 21;
	 public static final int SN = 22;
	 /**
	  * These sit at 100 and 101, outside 0–22, so any loop or array bounded by OPTION_COUNT skips
	  * them.
	  */
	 public static final int SHARE_TRACKS = 100;
	 public static final int TEMP_OFFSET = 101;
}
