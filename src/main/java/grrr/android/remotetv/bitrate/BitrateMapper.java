package grrr.android.remotetv.bitrate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class BitrateMapper {

    // Maps a frame width to the quality level of the nearest known width
    public int bitrateForWidth(int width) {

        // Keys are frame widths and values are quality levels; the map is rebuilt on every call.
        HashMap<Integer, Integer> bitrateWidthMap = new HashMap<Integer, Integer>();

        bitrateWidthMap.put(192, 1);
        bitrateWidthMap.put(240, 3);
        bitrateWidthMap.put(480, 4);
        bitrateWidthMap.put(614, 5);
        bitrateWidthMap.put(1024, 6);

        Integer lastKey = -1;

        List<Integer> bitrates = new ArrayList<Integer>(bitrateWidthMap.keySet());
        Collections.sort(bitrates);
        // Example: width 200 lies between 192 and 240 and is nearer 192, so it gets 1. A tie such
        // as 216 goes to the lower width.
        for (Integer key : bitrates) {
            if (lastKey != -1 && width < key && width > lastKey) {
                int ret;
                if (Math.abs(key - width) < Math.abs(lastKey - width)) {
                    ret = bitrateWidthMap.get(key);
                } else {
                    ret = bitrateWidthMap.get(lastKey);
                }

                return ret;
            }

            // Widths up to 192 reach this on the first key and get 1; a known width gets its own level.
            if (width <= key) {
                return bitrateWidthMap.get(key);
            }

            lastKey = key;
        }

        // Widths above 1024 end up here.
        return 6;
    }
}
