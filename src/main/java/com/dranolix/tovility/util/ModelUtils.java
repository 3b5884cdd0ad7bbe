/*
 * Flattens a channel tree by depth-first pre-order recursion, skipping null children. Each channel
 * comes before its subchannels, so a root with children A and B, where A has child C, yields root,
 * A, C, B.
 */
package com.dranolix.tovility.util;

import java.util.LinkedList;
import java.util.List;

import se.lublin.humla.model.IChannel;

public class ModelUtils {
    public static List<IChannel> getChannelList(IChannel rootChannel) {
        List<IChannel> channelList = new LinkedList<IChannel>();
        getChannelList(rootChannel, channelList);
        return channelList;
    }

    private static void getChannelList(IChannel rootChannel, List<IChannel> out) {
        out.add(rootChannel);
        for (IChannel child : rootChannel.getSubchannels()) {
            if (child != null) {
                getChannelList(child, out);
            }
        }
    }
}
