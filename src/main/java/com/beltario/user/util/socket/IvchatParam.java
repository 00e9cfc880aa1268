/*
 * Key and value pair that OneKeyPacket writes as one param element.
 */
package com.beltario.user.util.socket;

public class IvchatParam {
		public String key;
		public String value;
		public IvchatParam(String key,String value){
			this.key = key;
			this.value = value;
		}
}
