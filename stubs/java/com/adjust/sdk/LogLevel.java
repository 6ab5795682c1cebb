// Stand-in for the Adjust SDK's LogLevel: the levels this project and the stand-in use (INFO is the default).
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE,
    INFO
}
