/*
 * Keeps computing the scale separate from reading the scale in use, and converts sizes to either
 * int or float.
 */
package com.obterex.fptickets.views;

/**
 * 按设计稿缩放比例换算尺寸
 */
public interface ICalRealScale {

    /** 根据屏幕计算缩放比例 */
    float calculateScale();

    /** 当前使用的缩放比例 */
    float currentScale();

    int realSize(float size);

    float realSizeF(float size);
}
