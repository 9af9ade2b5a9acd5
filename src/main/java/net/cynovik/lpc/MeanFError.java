/*
 * Maps MeanFError codes to short descriptions; the map is rebuilt on each lookup and an unknown
 * code yields null, which /meanferror replaces with a not-found message.
 */
package net.cynovik.lpc;

import java.util.HashMap;
import java.util.Map;

public class MeanFError {
    public static String getErrorDescription(String code) {
        Map<String, String> errd = new HashMap<>();
        errd.put("LPC000C0", "Unable to find channel data | Context: Chat Message Send");
        errd.put("LPC001C0", "Insufficient permissions | Context: Chat Message Send");
        errd.put("LPC002C0", "No suitable config found | Context: Chat Message Send");
        errd.put("LPC000C1", "No global channel found | Context: Start-up");
        errd.put("LPCG0", "Configuration error");
        return errd.getOrDefault(code, null);
    }
}
