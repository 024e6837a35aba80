// Stand-in for the Baidu map SDK's MapPoi: a place on the map's base layer; the stand-in draws none.
package com.baidu.mapapi.map;

/**
 * Empty here; the Baidu SDK's MapPoi carries the place's name and position.
 */
public class MapPoi {
}
