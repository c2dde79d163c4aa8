/*
 * Declares two custom permission name strings in a nested permission class, one for a data-set
 * provider and one for JPush messages.
 */
package com.talverio.frontiermedic;

public final class Manifest {
    public static final class permission {
        public static final String DATASETPROVIDER="com.talverio.frontiermedic.utils.DATASETPROVIDER";
        public static final String JPUSH_MESSAGE="com.talverio.frontiermedic.permission.JPUSH_MESSAGE";
    }
}
