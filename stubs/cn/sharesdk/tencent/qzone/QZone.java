// Stand-in for ShareSDK (cn.sharesdk, not served): the QZone platform name.
package cn.sharesdk.tencent.qzone;

public final class QZone {
    public static final String NAME = "QZone";

    private QZone() {
    }
}
