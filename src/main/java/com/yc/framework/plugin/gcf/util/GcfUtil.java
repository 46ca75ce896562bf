package com.yc.framework.plugin.gcf.util;

/**
 * @ClassName: GcfUtil
 * @Description:AppCore持有的GCF工具（AppCore.setGcfUtil/getGcfUtil）
 */
public final class GcfUtil {
}
