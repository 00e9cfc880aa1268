/*
 * Holds a single app-wide instance with the photo pick limit, which is 6 until setNumber changes
 * it.
 */
package com.beltario.user.base;

/**
 * 选择图片时最多可选的张数
 */
public class PhotoNumsBean {

	private static final PhotoNumsBean instant = new PhotoNumsBean();
	private int number = 6;

	public static PhotoNumsBean getInstant() {
		return instant;
	}

	public void setNumber(int number) {
		this.number = number;
	}
}
