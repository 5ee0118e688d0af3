package com.baidu.mapapi.map;

// Stand-in for the Baidu map SDK's map POI (the plain surface shows none).
public class MapPoi {
}
