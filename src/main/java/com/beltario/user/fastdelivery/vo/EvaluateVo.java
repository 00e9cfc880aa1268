/*
 * Holds one product review as strings: reviewer name and head picture, level, spec text, review
 * text and time. Everything is stored as set, so the level and the time stay text and are never
 * parsed here. A new instance has every field null.
 */
package com.beltario.user.fastdelivery.vo;

/**
 * 商品的一条评价
 */
public class EvaluateVo {

	private String evalId;
	private String evalManName;
	private String evalManHead;
	private String evalLevel;
	private String evalSpecContent;
	private String evalContent;
	private String evalTime;

	public void setEvalId(String evalId) {
		this.evalId = evalId;
	}

	public String getEvalManName() {
		return evalManName;
	}

	public void setEvalManName(String evalManName) {
		this.evalManName = evalManName;
	}

	public String getEvalManHead() {
		return evalManHead;
	}

	public void setEvalManHead(String evalManHead) {
		this.evalManHead = evalManHead;
	}

	public void setEvalLevel(String evalLevel) {
		this.evalLevel = evalLevel;
	}

	public String getEvalSpecContent() {
		return evalSpecContent;
	}

	public void setEvalSpecContent(String evalSpecContent) {
		this.evalSpecContent = evalSpecContent;
	}

	public String getEvalContent() {
		return evalContent;
	}

	public void setEvalContent(String evalContent) {
		this.evalContent = evalContent;
	}

	public String getEvalTime() {
		return evalTime;
	}

	public void setEvalTime(String evalTime) {
		this.evalTime = evalTime;
	}
}
