/*
 * Base fragment that gives subclasses permission name constants, a check that splits permissions
 * into granted and not granted, and a result handler for requests made with permissionRequestCode.
 * Granted permissions from each result are added to grantedPermissions and the whole list is
 * passed to callback.
 */
package cn.norvovik.pccn.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionFragment extends Fragment
{
    protected String storagePermission = Manifest.permission.READ_EXTERNAL_STORAGE;
    protected String callPermission = Manifest.permission.CALL_PHONE;
    protected String smsPermission = Manifest.permission.SEND_SMS;
    protected String contactsPermission = Manifest.permission.READ_CONTACTS;
    protected String locationPermission = Manifest.permission.ACCESS_FINE_LOCATION;
    protected String cameraPermission = Manifest.permission.CAMERA;
    protected String recordAudioPermission = Manifest.permission.RECORD_AUDIO;

    //权限回调
    PermissionCallback callback;
    /**
     * Created on the first grant and only ever appended to, so each callback call receives every
     * permission granted since then: granting CAMERA in one result and SEND_SMS in a later one
     * delivers both the second time.
     */
    List<String> grantedPermissions;

    /**
     * Results carrying any other request code go to the superclass and are otherwise ignored.
     */
    int permissionRequestCode = 888;
    //将权限按是否被授予进行分组
    final Map<String, List<String>> groupByGrant(List<String> permissions)
    {
        // Both lists are always put, possibly empty, under "noPermissions" and "allowPermissions";
        // the check needs an attached activity.
        List<String> noPermissions = new ArrayList<>();
        List<String> allowPermissions = new ArrayList<>();

        for (String p : permissions)
        {
            if(android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), p) != PackageManager.PERMISSION_GRANTED)
            {
                noPermissions.add(p);
            }
            else
            {
                allowPermissions.add(p);
            }
        }

        Map<String, List<String>> retval = new HashMap<>();
        retval.put("noPermissions", noPermissions);
        retval.put("allowPermissions", allowPermissions);
        return retval;
    }

    protected interface PermissionCallback
    {
        public void onPermissionsGranted(List<String> permissions);
    }

    /**
     * 申请权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            List<String> list = new ArrayList<>();
            // An empty result, as when the request is cancelled, adds nothing; permissions[i]
            // pairs with grantResults[i].
            if (grantResults.length > 0
                    && permissions.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        list.add(permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED){
                        if(grantedPermissions == null)
                        {
                            grantedPermissions = new ArrayList<>();
                        }
                        grantedPermissions.add(permissions[i]);
                    }
                }
            }

            if(callback != null)
            {
                // The callback fires only when at least one permission has been granted so far; a
                // result with only denials calls it only if earlier grants remain in the list.
                if(grantedPermissions != null && grantedPermissions.size()>0)
                {
                    callback.onPermissionsGranted(grantedPermissions);
                }
                // denied permissions are collected but not reported
                list.size();
            }
        }
    }
}
