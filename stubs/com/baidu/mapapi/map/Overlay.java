// Stand-in for com.baidu.mapapi.map.Overlay (Baidu map SDK, not served by any registry): what a
// MapView's overlay list holds. Nothing is drawn.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
