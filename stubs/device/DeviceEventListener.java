/* Stand-in for the renamed media engine that MediaPlayerManager is written against: device volume events. */
package device;

public interface DeviceEventListener {
    void onDeviceVolumeChanged(int volume, boolean muted);

    void onDeviceInfoChanged();
}
