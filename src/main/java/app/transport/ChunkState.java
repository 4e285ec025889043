package app.transport;

public interface ChunkState {
    /**
     * The interval is in minutes and the battery threshold in percent, both held in longs; the
     * cellular, low-battery and update switches are separate flags.
     */
    void setUpdateIntervalMinutes(long value);
    void setUpdateEnabled(boolean enabled);
    boolean isUpdateEnabled();
    long getUpdateIntervalMinutes();
    void setLowBatteryThreshold(long value);
    void setCellularNetworkEnabled(boolean value);
    long getLowBatteryThreshold();
    void setLowBatteryEnabled(boolean b);
    boolean isLowBatteryEnabled();
    boolean isCellularNetworkEnabled();
}
