// Stand-in for the permission requester library (com.hexin.permission, not served here): the outcome of a
// request, read by callers both as properties and as calls.
package com.hexin.permission.requester;

import java.util.List;

public final class PermissionResult {
    private final List<String> denied;
    private final List<String> alwaysDenied;

    public PermissionResult(List<String> denied, List<String> alwaysDenied) {
        this.denied = denied;
        this.alwaysDenied = alwaysDenied;
    }

    public boolean isAllGranted() {
        return denied.isEmpty();
    }

    /** Every denied permission is denied for good: the system no longer asks the user. */
    public boolean isAllAlwaysDenied() {
        return !denied.isEmpty() && alwaysDenied.size() == denied.size();
    }
}
