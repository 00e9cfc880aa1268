/*
 * Static key-value store shared by every caller in the process; entries last as long as the class
 * stays loaded, and get returns null both for absent keys and for stored nulls.
 */
package com.beltario.user.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用内部缓存，内存缓存，全局缓存
 */
public class PostCache { 
	 
	public static Map<String,Object> PostSession = new HashMap<String, Object>();  
	
	public static void put(String key,Object value) {
		PostSession.put(key, value);
	}
	
	public static Object get(String key) {
		return PostSession.get(key);
	}
	
	public static void clear() {
		PostSession.clear();
	}
	
	public static void remove(String key) {
		PostSession.remove(key);
	}

}
