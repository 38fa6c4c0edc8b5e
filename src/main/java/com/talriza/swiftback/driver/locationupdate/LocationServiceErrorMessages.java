/*
 * Turns an integer connection error code into a user-facing message taken from the app's string
 * resources, through one static method on a class that cannot be instantiated. Each code from 1 to
 * 11 selects its own string resource, and any other value falls back to the unknown-error string.
 */
package com.talriza.swiftback.driver.locationupdate;

import android.content.Context;
import android.content.res.Resources;

import com.talriza.swiftback.driver.R;

/**
 * Maps connection error codes to a string message.
 */
public class LocationServiceErrorMessages {

    // Don't allow instances of this class.
    private LocationServiceErrorMessages() {
    }

    /**
     * Returns an error message given an error code by retrieving the appropriate string from
     * the resources.
     * @param errorCode The connection error code
     * @return The error message string.
     */
    public static String getErrorString(Context mContext, int errorCode) {
        // Strings are read through the passed Context, so the text follows that context's current
        // locale and configuration; the context must not be null.
        Resources mResources = mContext.getResources();
        String errorString;

        // Cases are listed out of numeric order, so read the mapping case by case: for example
        // errorCode 7 returns connection_error_network and errorCode 4 returns
        // connection_error_sign_in_required.
        switch (errorCode) {
            case 10:
                errorString = mResources.getString(R.string.connection_error_misconfigured);
                break;

            case 8:
                errorString = mResources.getString(R.string.connection_error_internal);
                break;

            case 5:
                errorString = mResources.getString(R.string.connection_error_invalid_account);
                break;

            case 11:
                errorString = mResources.getString(R.string.connection_error_license_check_failed);
                break;

            case 7:
                errorString = mResources.getString(R.string.connection_error_network);
                break;

            case 6:
                errorString = mResources.getString(R.string.connection_error_needs_resolution);
                break;

            case 3:
                errorString = mResources.getString(R.string.connection_error_disabled);
                break;

            case 9:
                errorString = mResources.getString(R.string.connection_error_invalid);
                break;

            case 1:
                errorString = mResources.getString(R.string.connection_error_missing);
                break;

            case 2:
                errorString = mResources.getString(R.string.connection_error_outdated);
                break;

            case 4:
                errorString = mResources.getString(R.string.connection_error_sign_in_required);
                break;

            // Any unlisted code, such as 0, 12 or -1, lands here, so every int input maps to some
            // resource string.
            default:
                errorString = mResources.getString(R.string.connection_error_unknown);
                break;
        }

        return errorString;
    }
}
