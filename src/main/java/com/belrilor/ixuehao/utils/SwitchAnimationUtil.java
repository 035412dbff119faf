package com.belrilor.ixuehao.utils;

/**
 * 列表切换动画工具；调用方只创建它，不调用任何方法。
 */
public class SwitchAnimationUtil {
}
