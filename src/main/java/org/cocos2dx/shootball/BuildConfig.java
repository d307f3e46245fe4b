package org.cocos2dx.shootball;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
