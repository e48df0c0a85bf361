// Stand-in for the external link-resolver service that Myfetch hands restricted videos to. That
// service can't be had here, so this finds no links.
package com.garralia.raino.netowrking;

import com.garralia.raino.model.VideoData;

import java.util.ArrayList;
import java.util.List;

class resolver {

    static List<VideoData> DownloadWebPagefex(String url, String tit, String len) {
        return new ArrayList<VideoData>();
    }
}
