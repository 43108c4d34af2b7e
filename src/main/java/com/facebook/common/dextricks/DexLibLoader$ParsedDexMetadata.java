/*
 * Holds a list of program dex specs and a root-relative flag.
 */
package com.facebook.common.dextricks;

import java.util.ArrayList;

final class DexLibLoader$ParsedDexMetadata {
    public ArrayList<DexLibLoader$ProgramDexSpec> specs;
    public boolean rootRelative;

    DexLibLoader$ParsedDexMetadata(byte b) {
    }
}
