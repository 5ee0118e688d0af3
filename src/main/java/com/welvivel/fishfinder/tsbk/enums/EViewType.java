/*
 * Main view choices: sonar, video, map, or sonar and map together.
 */
package com.welvivel.fishfinder.tsbk.enums;

public enum EViewType {
	sonar,
	video,
	map,
	sonar_map
}
