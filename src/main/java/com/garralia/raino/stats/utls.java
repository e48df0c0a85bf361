/*
 * Process-wide static slots: the interact connection and the shared download adapter.
 */
package com.garralia.raino.stats;

import com.garralia.raino.adabter.DownlodItem;
import com.garralia.raino.interfaces.interact;

public class utls {
    public static interact controler;
    public static DownlodItem downloads;
}
