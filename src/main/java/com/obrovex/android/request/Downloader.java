package com.obrovex.android.request;

/**
 * File (APK) downloader for the web page screen; held as a field only, nothing calls it yet.
 */
public class Downloader {
}
