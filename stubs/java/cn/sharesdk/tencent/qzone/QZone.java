// Stand-in for ShareSDK: the QZone share target's name and share parameters.
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone {
    public static final String NAME = "QZone";

    public static class ShareParams extends Platform.ShareParams {
    }
}
