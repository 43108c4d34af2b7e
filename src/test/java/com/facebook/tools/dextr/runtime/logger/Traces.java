package com.facebook.tools.dextr.runtime.logger;

import java.util.ArrayList;
import java.util.List;

public class Traces {
    /** The kept trace, one "TYPE name site" per entry. */
    public static List<String> kept(TraceManager m) {
        List<String> out = new ArrayList<>();
        for (LogEntry e : m.getLastTrace()) {
            out.add(e.getType() + " " + e.getName() + " " + e.getVirtualBitNumber());
        }
        return out;
    }
}
