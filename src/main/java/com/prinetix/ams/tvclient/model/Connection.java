/*
 * Mutable holder of connection settings: address, port, credentials, channel tag, selection flag,
 * wol_ fields and a streaming port.
 */
package com.prinetix.ams.tvclient.model;

public class Connection {

    public long id;

    public String name;

    public String address;

    public int port;

    public String username;

    public String password;

    public int channelTag;

    public boolean selected;

    public String wol_address;

    public int wol_port;

    public boolean wol_broadcast;
 public int streaming_port;
}
