// Stand-in for the native xz decoder: decodes through org.tukaani:xz.
package com.facebook.xzdecoder;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.tukaani.xz.XZInputStream;

public class XzInputStream extends FilterInputStream {
    public XzInputStream(InputStream in) throws IOException {
        super(new XZInputStream(in));
    }
}
