package com.fenvezo.engine.ics.aidl;

public class PublicCommands {

    /**
     * Commands that are sent without a signature check
     */
    public static final String[] publicCommands = {

            "GetInfo"

    };
}
