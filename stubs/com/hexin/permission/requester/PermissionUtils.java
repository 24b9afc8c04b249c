// Stand-in for the permission requester library (com.hexin.permission, not served here): requests runtime
// permissions, or sends the user to the app's system settings page, through a hidden fragment of the
// FragmentActivity, and reports the result once the user is back.
package com.hexin.permission.requester;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PermissionUtils {
    private final List<String> permissions = new ArrayList<>();

    private PermissionUtils() {
    }

    public static PermissionUtils of() {
        return new PermissionUtils();
    }

    public PermissionUtils permissions(String... names) {
        permissions.addAll(Arrays.asList(names));
        return this;
    }

    /** Asks the user for the permissions not granted yet. */
    public void request(FragmentActivity activity, PermissionCallBack callBack) {
        RequestFragment fragment = attach(activity, callBack);
        List<String> missing = fragment.denied(activity);
        if (missing.isEmpty()) {
            fragment.report(activity, new ArrayList<>());
        } else {
            fragment.requestPermissions(missing.toArray(new String[0]), 1);
        }
    }

    /** Opens the app's settings page; the result is checked when the user comes back. */
    public void jumpSettingPage(FragmentActivity activity, PermissionCallBack callBack) {
        RequestFragment fragment = attach(activity, callBack);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        fragment.startActivityForResult(intent, 2);
    }

    private RequestFragment attach(FragmentActivity activity, PermissionCallBack callBack) {
        RequestFragment fragment = new RequestFragment(permissions, callBack);
        activity.getSupportFragmentManager().beginTransaction().add(fragment, RequestFragment.class.getName()).commitNow();
        return fragment;
    }

    public static final class RequestFragment extends Fragment {
        private final List<String> permissions;
        private final PermissionCallBack callBack;

        public RequestFragment(List<String> permissions, PermissionCallBack callBack) {
            this.permissions = permissions;
            this.callBack = callBack;
        }

        List<String> denied(FragmentActivity activity) {
            List<String> denied = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
            return denied;
        }

        /** A denied permission is denied for good when the system would no longer show its dialog. */
        void report(FragmentActivity activity, List<String> alwaysDenied) {
            List<String> denied = denied(activity);
            alwaysDenied.retainAll(denied);
            activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            try {
                callBack.onResult(new PermissionResult(denied, alwaysDenied));
            } catch (Exception e) {
                callBack.onException(e);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
            List<String> alwaysDenied = new ArrayList<>();
            for (int i = 0; i < names.length; i++) {
                if (results[i] != PackageManager.PERMISSION_GRANTED && !shouldShowRequestPermissionRationale(names[i])) {
                    alwaysDenied.add(names[i]);
                }
            }
            report(requireActivity(), alwaysDenied);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            report(requireActivity(), denied(requireActivity()));
        }
    }
}
