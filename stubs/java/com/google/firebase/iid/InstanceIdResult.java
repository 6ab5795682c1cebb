// Stand-in for Firebase's InstanceIdResult: the answer of FirebaseInstanceId.getInstanceId().
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
