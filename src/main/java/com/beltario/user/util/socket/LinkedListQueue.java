/*
 * A synchronized FIFO. put appends at the tail, and get removes from the head, returning null on
 * an empty queue instead of waiting.
 */
package com.beltario.user.util.socket;

import java.util.LinkedList;

/**
 * 待发送队列 (先进先出), 可在多个线程中使用
 */
public class LinkedListQueue<T> {

	private LinkedList<T> list = new LinkedList<T>();

	public synchronized void put(T item) {
		list.addLast(item);
	}

	/**
	 * 取出队首, 队列为空时返回 null
	 */
	public synchronized T get() {
		return list.pollFirst();
	}
}
