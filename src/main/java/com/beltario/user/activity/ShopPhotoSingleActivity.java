package com.beltario.user.activity;

/**
 * 商城网页里选一张图片: 同 PhotoSingleActivity, 返回 samllPath 和 imageId
 */
public class ShopPhotoSingleActivity extends PhotoSingleActivity {
}
