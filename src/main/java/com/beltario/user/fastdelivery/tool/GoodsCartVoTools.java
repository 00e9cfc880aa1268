/*
 * Copies a cart item's fields onto the given GoodsCartVo and returns that same object; the four
 * limit and bought-count fields are copied only when present.
 */
package com.beltario.user.fastdelivery.tool;

import com.beltario.user.fastdelivery.vo.GoodsCartVo;

public class GoodsCartVoTools {
	/**
	 * 往GoodsCartVo里添加数据
	 */
	public static GoodsCartVo setDataToGoodsCartVo(GoodsCartVo vo,
			String id, String nums, String price, String name, String pic,
			String limit_num, String stock,String limit_price,String limit_status,String buyedNumCount) {
		vo.setId(id);
		vo.setNums(nums);
		vo.setPrice(price);
		// A value that is null or the literal text "null" leaves the field as it was, so a reused
		// vo keeps its earlier value, while id, nums, price, stock, name and pic are always
		// overwritten, even with null.
		if(limit_price!=null&&!"null".equals(limit_price)){
			vo.setLimit_price(limit_price);
		}
		if(limit_num!=null&&!"null".equals(limit_num)){
			vo.setLimit_num(limit_num);
		}
		if(limit_status!=null&&!"null".equals(limit_status)){
			vo.setLimit_status(limit_status);
		}
		if(buyedNumCount!=null&&!"null".equals(buyedNumCount)){
			vo.setBuyedNumCount(buyedNumCount);
		}
		vo.setStock(stock);
		vo.setName(name);
		vo.setPic(pic);
		return vo;
	}
}
