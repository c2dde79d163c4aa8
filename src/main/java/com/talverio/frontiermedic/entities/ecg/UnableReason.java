/*
 * Pairs a catalogue id with its display name. Both are final and set once by the constructor, and
 * there are no setters.
 */
package com.talverio.frontiermedic.entities.ecg;

/**
 * A reason from the tag catalogue: why an ECG can't be read, or a finding of a read one.
 */
public class UnableReason {
    private final int id;
    private final String name;

    public UnableReason(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
