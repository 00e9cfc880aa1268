/*
 * Stand-in for xUtils 2's cache file names (com.lidroid.xutils.cache.MD5FileNameGenerator): the
 * MD5 of the picture's address, as universal-image-loader's generator makes it.
 */
package com.lidroid.xutils.cache;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

public class MD5FileNameGenerator extends Md5FileNameGenerator {
}
