/*
 * Sends one UDP datagram with a fixed probe payload to a given address, on the port AppNetwork
 * reports as its web-socket port; each call opens and closes its own socket.
 */
package com.zenrivio.anydroid.radar;

import app.session.AppNetwork;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class SocketBroadcast {
    private final byte[] findDeviceData = "finddevice".getBytes();
    /**
     * Read once when the object is built, so a later port change is not seen by an existing
     * instance.
     */
    private final int raderPort=AppNetwork.getInstance().getWsPort();
    public void sendBroadcast(InetAddress netAddresses){
        try (DatagramSocket datagramSocket = new DatagramSocket()) {
            datagramSocket.setBroadcast(true);

            DatagramPacket datagramPacket = new DatagramPacket(findDeviceData,findDeviceData.length,netAddresses,raderPort);
            datagramSocket.send(datagramPacket);
        } catch (Exception e) {
            // Every failure is only printed with its message, and the caller gets no signal that
            // the send failed.
            System.out.println("雷达发现设备失败，失败原因："+e.getMessage());
        }
    }
}
