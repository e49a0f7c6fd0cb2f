package com.dranevex.qxh.util;

import com.dranevex.qxh.bean.Merchant;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Merchant的List的类型标记
 */
final class MerchantListType extends TypeToken<List<Merchant>> {
}
