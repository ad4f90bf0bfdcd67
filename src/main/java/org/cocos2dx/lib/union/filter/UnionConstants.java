/*
 * Keeps a mutable static channel name that stays empty until something assigns it.
 */
package org.cocos2dx.lib.union.filter;

public class UnionConstants {

    public static String channelName = "";
}
