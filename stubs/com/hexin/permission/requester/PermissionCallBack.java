// Stand-in for the permission requester library (com.hexin.permission, not served here): the result callback.
package com.hexin.permission.requester;

public interface PermissionCallBack {
    void onResult(PermissionResult permissionResult);

    void onException(Exception exception);
}
