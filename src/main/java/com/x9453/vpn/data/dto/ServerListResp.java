/*
 * Wraps only the server_list array of node entries and reads it through camel-case accessors.
 */
package com.x9453.vpn.data.dto;

import java.util.ArrayList;

public class ServerListResp {
    private ArrayList<NodeData> server_list;

    public ArrayList<NodeData> getServerList() {
        return server_list;
    }

    public void setServerList(ArrayList<NodeData> server_list) {
        this.server_list = server_list;
    }
}
