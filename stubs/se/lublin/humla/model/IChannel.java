// Stand-in for the Humla library's IChannel (the voice-chat client, not to be had here): only the
// subchannel tree that ModelUtils walks.
package se.lublin.humla.model;

import java.util.List;

public interface IChannel {
    List<? extends IChannel> getSubchannels();
}
