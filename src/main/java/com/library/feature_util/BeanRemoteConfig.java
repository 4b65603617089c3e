/*
 * Carries remote settings: version cap aev and comma-separated ad id lists.
 */
package com.library.feature_util;

public class BeanRemoteConfig {
    public String iC;
    public int aev;
    public String inter_idList;
    public String reward_idList;
    public String splash_idList;
    public String native_idList;
}
