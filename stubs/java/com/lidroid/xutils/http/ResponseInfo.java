/*
 * Stand-in for the xUtils 2 HTTP answer (not served by any registry): handed to onSuccess when a
 * request has ended well (the downloaded file is where the caller asked).
 */
package com.lidroid.xutils.http;

/**
 * Carries nothing here, unlike xUtils 2, whose ResponseInfo holds the result and the status code.
 */
public class ResponseInfo<T> {
}
