package com.zenlelio.app.a1.utils;

/**
 * The app's logger: the level-filtered logger of com.zenlelio.stpcwrapper under the package the
 * app's files import.
 */
public class Log extends com.zenlelio.stpcwrapper.Log {
}
