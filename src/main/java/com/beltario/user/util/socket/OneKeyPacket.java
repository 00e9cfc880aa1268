/*
 * Turns a common value and an ordered list of key and value pairs into the ivchatpacket text that
 * MyThread sends. MyThread's read loop waits for this packet's closing tag.
 */
package com.beltario.user.util.socket;

import java.util.ArrayList;
import java.util.List;

public class OneKeyPacket {
	private String rootElementStart = "<ivchatpacket>";
	private String rootElementEnd = "</ivchatpacket>";
	private String commonElementStart = "<common>";
	private String commonElementEnd = "</common>";
	private String paramlistElementStart = "<paramlist>";
	private String paramlistElementEnd = "</paramlist>";
	private String paramElementStart = "<param>";
	private String paramElementEnd = "</param>";
	private String paramkeyElementStart = "<key>";
	private String paramkeyElementEnd = "</key>";
	private String paramvalueElementStart = "<value>";
	private String paramvalueElementEnd = "</value>";
	public String common;
	public List<IvchatParam> paramlist = new ArrayList<IvchatParam>();
	
	@Override
	public String toString() {
		// Tags are joined without spaces and values go in as given; for common "11" and one pair
		// a/b the result is
		// <ivchatpacket><common>11</common><paramlist><param><key>a</key><value>b</value></param></paramlist></ivchatpacket>.
		// A null common becomes the text "null".
		StringBuffer sb = new StringBuffer();
		sb.append(rootElementStart);
		sb.append(commonElementStart);
		sb.append(common);
		sb.append(commonElementEnd);
		sb.append(paramlistElementStart);
		// A null or empty list still yields an empty paramlist element.
		if(paramlist!=null&&paramlist.size()>0){
			for(IvchatParam ivchatParam : paramlist){
				sb.append(paramElementStart);
				sb.append(paramkeyElementStart);
				sb.append(ivchatParam.key);
				sb.append(paramkeyElementEnd);
				sb.append(paramvalueElementStart);
				sb.append(ivchatParam.value);
				sb.append(paramvalueElementEnd);
				sb.append(paramElementEnd);
			}
		}
		sb.append(paramlistElementEnd);
		sb.append(rootElementEnd);
		return sb.toString();
	}
	
	String test = "<ivchatpacket><common>11</common><paramlist><param><key>password</key><value>password</value> </param><param><key>newpassword</key><value>5200</value> </param></paramlist></ivchatpacket>";
	
}
