package com.telriren;

/**
 * A named record with a timestamp and an optional duration.
 */
public final class TimedRecord {

    /**
     * The name of the record.
     */
    public final String name;

    /**
     * The timestamp of the record.
     */
    public final long timestamp;

    /**
     * The duration of the event.
     */
    public long duration;

    /**
     * Set by the four-argument constructor and carried over by copies.
     */
    public boolean pending = false;

    /**
     * Create a new record without duration.
     *
     * @param name      the name
     * @param timestamp the timestamp
     */
    public TimedRecord(String name, long timestamp) {
        // Duration stays 0 and pending stays false.
        super();
        this.name = name;
        this.timestamp = timestamp;
    }

    /**
     * Create a new record with duration.
     *
     * @param name      the name
     * @param timestamp the timestamp
     * @param duration  the duration
     */
    public TimedRecord(String name, long timestamp, long duration) {
        super();
        this.name = name;
        this.timestamp = timestamp;
        this.duration = duration;
    }

    /**
     * Copy a new record.
     */
    public TimedRecord(TimedRecord record) {
        super();
        this.name = record.name;
        this.timestamp = record.timestamp;
        // Copies all four fields, pending included.
        this.pending = record.pending;
        this.duration = record.duration;
    }

    /**
     * Create a record marked as pending.
     *
     * @param name      the name
     * @param timestamp the timestamp
     * @param duration  the duration
     */
    public TimedRecord(String name, long timestamp, long duration, int scaled) {
        super();
        this.name = name;
        this.timestamp = timestamp;
        this.duration = duration;
        // scaled is not stored. The only difference from the three-argument constructor is that
        // pending becomes true.
        this.pending = true;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder().append(this.timestamp);
        String text;
        try {
            char[] chars = "5a4f".toCharArray();
            byte[] bytes = new byte[2];
            for (int i = 0; i < 2; i++) {
                int index = i * 2;
                int high = "0123456789abcdef".indexOf(chars[index]) << 4;
                bytes[i] = (byte) ("0123456789abcdef".indexOf(chars[index + 1]) | high);
            }
            // The second separator byte depends on the first byte after its XOR with 0x7e, so the
            // two must be computed in this order.
            bytes[1] = (byte) ((byte) 79 ^ ((bytes[0] ^= 0x7e) ^ bytes[1]));
            text = new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            text = "";
        }
        // The output is timestamp, then separator, then name. Duration and pending do not appear.
        return builder.append(text).append(name).toString();
    }
}
