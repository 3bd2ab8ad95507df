// Plain stand-in for the Baidu location SDK's geofence client: only declared as a field type.
package com.baidu.location;

public class GeofenceClient {
}
