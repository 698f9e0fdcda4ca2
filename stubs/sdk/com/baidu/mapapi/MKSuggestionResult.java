// Stand-in for the Baidu map SDK's MKSuggestionResult: the result type of a suggestion search, which this stand-in never runs.
package com.baidu.mapapi;

public class MKSuggestionResult {
}
