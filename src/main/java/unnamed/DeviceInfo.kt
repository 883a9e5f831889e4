package unnamed

/** Hardware facts that go with a login's device info (AuthManager.getDeviceInfo). */
class DeviceInfo(val mac: String)
