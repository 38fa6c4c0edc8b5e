/* Stand-in for the Simple Facebook library's OnLoginListener: the outcome of a Facebook sign-in. */
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

import java.util.List;

public interface OnLoginListener {

    void onLogin(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions);

    void onCancel();

    void onException(Throwable throwable);

    void onFail(String reason);
}
