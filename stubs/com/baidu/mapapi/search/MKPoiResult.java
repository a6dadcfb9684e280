// Stand-in for com.baidu.mapapi.search.MKPoiResult (Baidu map search, not served by any registry): a search
// result type the callers' MKSearchListener names. The stand-in MKSearch never produces one.
package com.baidu.mapapi.search;

public class MKPoiResult {
}
