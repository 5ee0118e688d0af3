/*
 * Dispatches init and destroy to the Baidu or Google wrapper by map type; any other type does
 * nothing.
 */
package com.welvivel.fishfinder.info;

import com.welvivel.fishfinder.tsbk.enums.EMapType;

public class MapInfo {
	public BaiduMapInfo bd;
	public GoogleMapInfo gl;
	
	public void onInit(EMapType type){
		if(type == EMapType.baidu)	bd.init();
		else if(type == EMapType.google)	gl.init();
	}
	public void onDestroy(EMapType type){
		if(type == EMapType.baidu)	bd.destroy();
		else if(type == EMapType.google)	gl.destroy();
	}
}
