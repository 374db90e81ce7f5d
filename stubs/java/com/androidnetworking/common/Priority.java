// A small stand-in written for this project from its callers, standing for the library Fast Android Networking.
package com.androidnetworking.common;

public enum Priority {
    MEDIUM,
    HIGH
}
