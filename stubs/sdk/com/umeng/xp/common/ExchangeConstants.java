// Stand-in for the Umeng exchange (app recommendation ads) SDK: its settings flag.
package com.umeng.xp.common;

public class ExchangeConstants {
    public static boolean CONTAINER_AUTOEXPANDED = false;
}
