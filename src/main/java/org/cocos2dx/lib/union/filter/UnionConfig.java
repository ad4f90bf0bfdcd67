/*
 * Holds one eagerly created shared instance, reached through getInstance.
 */
package org.cocos2dx.lib.union.filter;

public class UnionConfig {

    private static final UnionConfig instance = new UnionConfig();

    public static UnionConfig getInstance() {
        return instance;
    }
}
