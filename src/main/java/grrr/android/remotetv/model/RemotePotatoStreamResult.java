/*
 * Holds a streaming result's frame size, codes and flags. isValid accepts it only when
 * StreamingUrlSection is non-empty and both Successful and Completed are true.
 */
package grrr.android.remotetv.model;

import android.text.TextUtils;

public class RemotePotatoStreamResult {

    public long FrameHeight;
    public long FrameWidth;
    public String ResultCode;
    public boolean Completed;
    public long StreamerId;
    public String StreamingUrlSection;
    public boolean Successful;
    public String ErrorText;

    public boolean isValid() {
        return !TextUtils.isEmpty(StreamingUrlSection) && Successful && Completed;
    }
}
