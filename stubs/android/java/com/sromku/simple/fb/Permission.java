/* Stand-in for the Simple Facebook library's Permission: the Facebook permissions the app asks for, and their kinds. */
package com.sromku.simple.fb;

public enum Permission {

    PUBLIC_PROFILE,
    EMAIL;

    public enum Type {
        READ,
        PUBLISH
    }
}
