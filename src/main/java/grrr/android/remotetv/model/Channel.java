/*
 * Serializable holder for a channel's name, numeric id, image URI and number, all set by the
 * constructor and exposed as public mutable fields.
 */
package grrr.android.remotetv.model;

import java.io.Serializable;

public class Channel implements Serializable {
    private static final long serialVersionUID = 1L;

    public String Name;
    public long ChannelId;
    public String ImageUri;
    public int ChannelNumber;

    public Channel(String name, long channelId, String imageUri, int channelNumber) {
        Name = name;
        ChannelId = channelId;
        ImageUri = imageUri;
        ChannelNumber = channelNumber;
    }
}
