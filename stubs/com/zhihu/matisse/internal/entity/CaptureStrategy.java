// Stand-in for Matisse: com.zhihu.matisse.internal.entity.CaptureStrategy
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public CaptureStrategy(boolean isPublic, String authority, String directory) {
    }
}
