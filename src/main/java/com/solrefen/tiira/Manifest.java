package com.solrefen.tiira;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Permission names declared by this application.
     */
    public static final class permission {
        /**
         * Permission that allows the app to receive the
         * map messages required to use the Google Maps Android API.
         */	
        public static final String MAPS_RECEIVE = "com.solrefen.tiira.permission.MAPS_RECEIVE";
    }  
}
