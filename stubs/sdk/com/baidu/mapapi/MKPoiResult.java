// Stand-in for the Baidu map SDK's MKPoiResult: the result type of a POI search, which this stand-in never runs.
package com.baidu.mapapi;

public class MKPoiResult {
}
