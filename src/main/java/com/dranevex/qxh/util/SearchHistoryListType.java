package com.dranevex.qxh.util;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * String的List的类型标记
 */
final class SearchHistoryListType extends TypeToken<List<String>> {
}
