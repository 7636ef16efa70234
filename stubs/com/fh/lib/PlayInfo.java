// Stand-in for the maker's video player state: decoder type, the craft's firmware (null until
// the player learns it) and which of the craft's two streams is shown.
package com.fh.lib;

public class PlayInfo {
    public static int decodeType = 1;
    public static String firmwareVer;
    public static int streamMode = 0;
}
