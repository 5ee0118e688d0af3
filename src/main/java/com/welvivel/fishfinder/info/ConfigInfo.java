/*
 * Process-wide settings and live device state kept as static fields that any caller reads and
 * writes. They cover connection type and state, device type, view layout, sonar zoom and channel,
 * map type, level and angle, ship sensor and accessory states, and share-preview values. The map
 * wrappers read nMapModel, nMapLevel and nMapDegrees when they set up or move the camera.
 */
package com.welvivel.fishfinder.info;

import com.welvivel.fishfinder.tsbk.enums.EConnState;
import com.welvivel.fishfinder.tsbk.enums.EConnType;
import com.welvivel.fishfinder.tsbk.enums.EDevType;
import com.welvivel.fishfinder.tsbk.enums.EMapType;
import com.welvivel.fishfinder.tsbk.enums.ESmallViewType;
import com.welvivel.fishfinder.tsbk.enums.ESonarUIModel;
import com.welvivel.fishfinder.tsbk.enums.EViewType;

public class ConfigInfo {
	/**
	 * The hard-coded app data directory ends in a slash, so file names can be appended directly.
	 */
	public static final String sPkgPath = "/data/data/com.welvivel.fishfinder.tsbk/";
	public static String sDeviceSn;
	
	public static EConnType eConnType = EConnType.demo;
	public static EConnState eConnState = EConnState.disconnect;
	public static String sConnMac = "";
	/**
	 * Stays null until a connection stores the MAC bytes.
	 */
	public static byte[] mConnMac = null;
	public static int isMasterDevice = 0; //是否是主设备
	public static int isMasterConfig = 0; //是否得到主设备配置
	
	public static EDevType nDeviceType = EDevType.unknown;
	public static int nGetDeviceFail = 0 ;
	
	public static EViewType mBigView = EViewType.sonar;
	public static EViewType eSonarSmallView = EViewType.map;
	public static EViewType eMapSmallView = EViewType.sonar;
	public static EViewType eVideoSmallView = EViewType.sonar;
	
	/**
	 * Maps a large view to its paired small view: sonar to eSonarSmallView, map to eMapSmallView,
	 * video to eVideoSmallView. Any other value, null included, yields sonar. With the defaults,
	 * getCurSmallView(map) returns sonar.
	 */
	public static EViewType getCurSmallView(EViewType view){
		EViewType v = EViewType.sonar;
		if( view == EViewType.sonar) v = eSonarSmallView;
		else if(view == EViewType.map) v = eMapSmallView;
		else if(view == EViewType.video) v = eVideoSmallView;
		return v;
	}
	
	public static EDevType eDemoShowType = EDevType.SHIP;
	public static ESmallViewType mSmallStatus = ESmallViewType.hide;
	public static double nSonarViewXZoom = 1.0;
	public static double nSonarViewYZoom = 1.0;
	public static int nSonarChannel = 1;
	public static int nLanCurrentId = 0;	//记录上次wifi连接的Id
	public static ESonarUIModel eSonarUIModel = ESonarUIModel.common;
	
	public static double[] mLatLon = new double[2];
	public static int isOpenMapAdjust = 0;
	/**
	 * Used as the camera bearing by GoogleMapInfo.onMapLoc.
	 */
	public static int nMapDegrees = 0;	//底图初始角度 （北向角度）
	/**
	 * Used as the zoom by both GoogleMapInfo.onMapLoc and BaiduMapInfo.onMapLoc.
	 */
	public static float nMapLevel = 16;	//底图级别 （5-21）
	
	public static int nShipGpsState	= 0;//小船GPS状态 （0-无GPS，1-GPS可用）
	public static int nShipCompassState = 0;//小船当前方向和指南针状态 （0-无指南/GPS，1-指南针可用,>=2-GPS方向可用）
	public static int nShipCompassAdjustState = 0;	//小船指南针状态 （0-未校准、1-需要校准、2-无效，3-校准中、4-校准成功、5-校准失败）
	public static int nShipCompassAdjustBtnState = 0;	//小船指南针校准Ui状态 （0-没显示，1-正在校准，2-校准成功，3-校准失败，...）
	public static int nShipBaitOneState = -1;	//鱼群一仓的窝料状态（0-关 1-开）
	public static int nShipBaitTwoState = -1;	//鱼群二仓的窝料状态（0-关 1-开）
	public static int nShipHookOneState = -1;	//鱼群一号鱼钩状态（0-关 1-开）
	public static int nShipHookTwoState = -1;	//鱼群二号鱼钩状态（0-关 1-开）
	public static int nSetHomeBtnState = 0;	//设置起航点按钮状态（0-无 1-正在设置 2-不在起航点 ... ）
	public static int nShipInit = 1;															//1-正在初始化
	public static boolean autoConn = true;
	public static boolean bLockMapMove = false;
	/**
	 * Read by BaiduMapInfo.init: 1 is normal tiles, 2 is satellite.
	 */
	public static int nMapModel = 1;										//平面/卫星地图
	
	public static int nFDConnDevId = -1;									//鱼群锁定连接的AP ID
	public static int nAccelerator = 50;									//鱼群行驶加速度
		
	
	public static EMapType  eMapType = EMapType.google;	//地图类型
	public static int nMapStyle = 0;										//googlemap主题（没有2D 0 和 3D 1） 为 0 时 2D 1时3D
	
	public static int nWXFishCount = 0;	//微信分享 小鱼群数量
	public static int nWXShareType = 0;  // 微信分享 1.普通预览 2.小鱼群预览 3.水温和深度 4.小鱼群水温和深度
	public static String sWxWaterDepth = ""; //微信分享预览 深度
	public static String sWxWaterTemp = "";  //微信分享预览 温度
	public static boolean bUpdatePointData = true;	//更新点标注数据（轨迹、航路、标点）
	
}
