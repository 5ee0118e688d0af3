package com.baidu.mapapi.map;

// Stand-in for the Baidu map SDK's view options.
public class BaiduMapOptions {
}
