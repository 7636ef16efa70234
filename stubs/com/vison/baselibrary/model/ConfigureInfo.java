// Stand-in for the maker's SDK settings: with checkTcp, a silent TCP link counts as dropped.
package com.vison.baselibrary.model;

public class ConfigureInfo {
    public static boolean checkTcp = true;
}
