// Stand-in for the performance sequence logger's SequenceDefinition (another product's library).
package com.facebook.sequencelogger;

public class SequenceDefinition {
    private final String name;

    public SequenceDefinition(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
