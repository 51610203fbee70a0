package com.pelrerix.common;

/** Интерфейс "слушателя" сообщений
 */
public interface MessageListener {

	/** Обработка полученного сообщения
	 */
	public void onMessage(String sender, Object message);
	
}
