/*
 * Shared numeric codes: task and return codes, event kinds, ship extension commands, PWM IDs and
 * button codes. The fields are not final, so a switch cannot use them as case labels.
 */
package com.welvivel.fishfinder.info;

public class Define {
	public static int TASK_MAIN = 1;
	public static int TASK_MASTER= 2;
	public static int TASK_SLAVE = 3;
	public static int TASK_STATEMENT = 4;
	/**
	 * Return codes 16–19 sit above task codes 1–4, so the two sets never collide.
	 */
	public static int RET_NORMAL = 16;
	public static int RET_NOWIFI = 17;
	public static int RET_MASTER=18;
	public static int RET_STATEMENT_AGREE=19;
	
	public static short EVENT_CLICK = 1;
	public static short EVENT_TOUCH = 2;
	public static int SHIP_EXT_EAR_ONE = 1;
	public static int SHIP_EXT_EAR_TWO = 2;
	public static int SHIP_EXT_HOOK_ONE = 3;
	public static int SHIP_EXT_HOOK_TWO = 4;
	public static int SHIP_EXT_ADJUST_COMPASS = 8;
	
	public static int PWMID_FISH = 0x300;
	public static int PWMID_WATER = 0x600;
	public static int PWMID_KEYBD = 0x100;
	public static int PWMID_POWER = 0x200;
	
	public static short BTN_MENU = 0x71;
	public static short BTN_ZOOM = 0x0D;
	public static short BTN_PLAY = 0x72;
	public static short BTN_ESC = 0x1B;
	public static short BTN_UP = 0x26;
	public static short BTN_DOWN = 0x28;
	public static short BTN_LEFT = 0x25;
	public static short BTN_RIGHT = 0x27;
}
