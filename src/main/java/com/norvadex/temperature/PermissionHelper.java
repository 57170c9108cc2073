/*
 * Gets coarse location permission before the temperature service starts. requestPermission starts
 * the service at once if the permission is already granted; otherwise it asks the activity to
 * explain first, or asks the system directly. Both request paths use code 0, which
 * handlePermissionResult maps to starting the service or to showing the failure message.
 */
package com.norvadex.temperature;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * 蓝牙扫描所需定位权限的请求辅助类
 */
final class PermissionHelper {
    private static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };
    static void requestPermission(TemperatureActivity activity) {
        boolean hasPermission = PermissionUtils.hasSelfPermissions(activity, LOCATION_PERMISSIONS);

        // After an earlier denial, the activity shows its explanation and the callback below
        // decides whether to ask again.
        if (!hasPermission) {
            boolean shouldShowRationale = PermissionUtils.shouldShowRequestPermissionRationale(activity, LOCATION_PERMISSIONS);
            if (shouldShowRationale) {
            	activity.requestBluetoothPermission(new WeakPermissionCallback(activity));
            } else {
                ActivityCompat.requestPermissions(activity,
                        LOCATION_PERMISSIONS, 0);
            }
        } else {
        	activity.startTemperatureService();
        }
    }

    static void handlePermissionResult(TemperatureActivity activity, int requestCode, int[] grantResults) {
        // Only request code 0 is handled; any other code is ignored.
        switch (requestCode) {
            case 0:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                	activity.startTemperatureService();
                } else {
                	activity.showBluetoothPermissionFailed();
                }
                return;
        }
    }

    /**
     * Holds the activity weakly so a pending explanation prompt does not keep it alive; once the
     * activity is collected, proceed and cancel do nothing.
     */
    private static final class WeakPermissionCallback implements PermissionRequest {
    	private final WeakReference<TemperatureActivity> activityRef;
    	
    	private WeakPermissionCallback(TemperatureActivity activity) {
			activityRef = new WeakReference<TemperatureActivity>(activity);
		}
    	
		@Override
		public void proceed() {
			TemperatureActivity activity = activityRef.get();
			if (activity != null) {
				ActivityCompat.requestPermissions(activity,
                        LOCATION_PERMISSIONS, 0);
			}
		}

		@Override
		public void cancel() {
			TemperatureActivity activity = activityRef.get();
			if (activity != null) {
				activity.showBluetoothPermissionFailed();
			}
		}
    	
    }
}
