package com.beltario.user.online_customer_service.fragment;

/**
 * 在线客服: 周边服务, 与物业服务同一张咨询表单 (问题类型, 图片, 语音, 提交)
 */
public class VicinityServiceFragment extends PropertyServiceFragment {
}
