/*
 * Sonar screen modes, common or scene, each tied to an int code via getValue.
 */
package com.welvivel.fishfinder.tsbk.enums;

public enum ESonarUIModel {
	common(0),
	scene(1);
	private ESonarUIModel(int n){
		value = n;
	}
	int value;
	public int getValue(){
		return value;
	}
}
