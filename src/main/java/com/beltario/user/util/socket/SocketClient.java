/*
 * Fire-and-forget entry point: each call starts a new MyThread and returns at once, and the reply
 * or error arrives later through the listeners on that thread.
 */
package com.beltario.user.util.socket;

public class SocketClient {

    /**
     * 发送数据
     * @param ip
     * @param port
     * @param content
     * @param socketResponeListen
     * @param socketErrorListen
     */
    public static void postSocketData(String ip, int port, String content,
                                      SocketResponeListen socketResponeListen,
                                      SocketErrorListen socketErrorListen){
        MyThread socketThread = new MyThread(ip,port,content,socketResponeListen,socketErrorListen);
        socketThread.start();
    }
}
